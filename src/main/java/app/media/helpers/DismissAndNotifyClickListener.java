/*
 * Click handler for a playlist dialog that closes the dialog. When a callback was given, it then
 * has the host fragment reload its playlists so the list shows what the dialog changed.
 */
package app.media.helpers;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.ui.fragments.PlaylistDialogHost;

public class DismissAndNotifyClickListener implements View.OnClickListener {


    private final PlaylistUtils.PlaylistCallback callback;
    private final AlertDialog dialog;

    public DismissAndNotifyClickListener(AlertDialog dialog, PlaylistUtils.PlaylistCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    public void onClick(View view) {
        dialog.dismiss();
        if (callback != null) {
            // Any non-null callback must be a PlaylistDialogHost, or this cast throws.
            PlaylistDialogHost dialogHost = (PlaylistDialogHost) callback;
            dialogHost.dialogScope.listScope.fragment.reloadPlaylists();
        }
    }
}
