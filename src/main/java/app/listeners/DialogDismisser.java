/*
 * Click listener that dismisses the dialog it was built with on any click, whatever view is
 * passed.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import videoplayer.mediaplayer.hdplayer.activity.MainActivity;

public class DialogDismisser implements View.OnClickListener {
    public final Dialog dialog;

    public DialogDismisser(MainActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
