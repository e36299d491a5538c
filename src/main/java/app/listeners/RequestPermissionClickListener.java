/*
 * Dialog button handler that dismisses the dialog and asks the system for the permissions in
 * PermissionActivityn.storagePermissions.
 */
package app.listeners;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import videoplayer.mediaplayer.hdplayer.activity.PermissionActivityn;

public class RequestPermissionClickListener implements DialogInterface.OnClickListener {
    public final PermissionActivityn activity;

    public RequestPermissionClickListener(PermissionActivityn activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The result comes back to the activity's onRequestPermissionsResult with request code
        // 2424, which tells this request apart from others.
        ActivityCompat.requestPermissions(activity, PermissionActivityn.storagePermissions, 2424);
    }
}
