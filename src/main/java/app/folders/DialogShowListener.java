package app.folders;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import videoplayer.mediaplayer.hdplayer.R;

/**
 * Styles the two dialog buttons once they exist. getButton returns null before the dialog is
 * shown.
 */
public class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final VideoListFragment2 fragment;

    public DialogShowListener(VideoListFragment2 fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // -2 is BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE. The text style is bold (1), and size 14
        // uses unit 2, which is sp.
        this.dialog.getButton(-2).setTextColor(fragment.getResources().getColor(R.color.material_blue_500));
        this.dialog.getButton(-2).setTypeface(null, 1);
        this.dialog.getButton(-2).setTextSize(2, 14.0f);
        this.dialog.getButton(-1).setTextColor(fragment.getResources().getColor(R.color.material_blue_500));
        this.dialog.getButton(-1).setTypeface(null, 1);
        this.dialog.getButton(-1).setTextSize(2, 14.0f);
    }
}
