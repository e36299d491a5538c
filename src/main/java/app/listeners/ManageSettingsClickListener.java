/*
 * Dialog button handler that closes the dialog, opens the system screen where the user can let
 * this app modify system settings, and finishes the PermissionActivityn.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import videoplayer.mediaplayer.hdplayer.activity.PermissionActivityn;

public class ManageSettingsClickListener implements DialogInterface.OnClickListener {
    public final PermissionActivityn activity;

    public ManageSettingsClickListener(PermissionActivityn activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package: URI opens the settings entry for this app itself rather than the full list
        // of apps.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
        // Finished right after starting settings, so this activity is not resumed when the user
        // comes back.
        activity.finish();
    }
}
