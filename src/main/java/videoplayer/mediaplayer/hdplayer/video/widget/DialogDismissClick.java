/*
 * Click listener that closes the AlertDialog it was built with.
 */
package videoplayer.mediaplayer.hdplayer.video.widget;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class DialogDismissClick implements View.OnClickListener {

    public final AlertDialog dialog;

    public DialogDismissClick(ABVideoView view, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
