/*
 * Styles both buttons of a finished AlertDialog once it appears on screen: each gets bold 14sp
 * text in the material blue colour. The fragment is kept only to reach its resources for that
 * colour, and the dialog is kept so the buttons can be looked up when the show callback fires.
 */
package app.folders;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;

import videoplayer.mediaplayer.hdplayer.R;

public class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final FolderVideoListFragment fragment;

    public DialogShowListener(FolderVideoListFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The buttons are looked up here, inside onShow, because the dialog has then been shown
        // and its buttons exist.
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(fragment.getResources().getColor(R.color.material_blue_500));
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(fragment.getResources().getColor(R.color.material_blue_500));
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
    }
}
