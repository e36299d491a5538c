/*
 * Shows one dialog at a time for each missing requirement: storage before system-settings access.
 * askNext decides the step, and the storage permission result comes back to
 * onRequestPermissionsResult, which calls askNext again. Cancel on any dialog finishes the
 * activity.
 */
package videoplayer.mediaplayer.hdplayer.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ManageSettingsClickListener;
import app.listeners.RequestPermissionClickListener;
import app.media.helpers.MusicUtils;
import permissions.PermissionUtils;
import videoplayer.mediaplayer.hdplayer.R;

/**
 * Asks for what setting a ringtone needs: storage access first, then leave to modify system
 * settings. It closes when nothing is missing or the user declines.
 */
public class PermissionActivityn extends AppCompatActivity {
    public static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Before Android 11 storage is these runtime permissions; from 11 on, the app's all-files access. */
    public boolean needsStorage() {
        // From Android 11 on this is always false, so the storage step is skipped there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !PermissionUtils.hasPermissions(this, storagePermissions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is restored from saved state, so a recreation does not ask
        // again.
        if (savedInstanceState == null) askNext();
    }

    public void askNext() {
        if (needsStorage()) {
            show(R.string.sd_permi, new RequestPermissionClickListener(this));
        } else if (!MusicUtils.canWriteSettings(this)) {
            show(R.string.mus_write_settings, new ManageSettingsClickListener(this));
        } else {
            finish();
        }
    }

    public void show(int message, DialogInterface.OnClickListener grant) {
        // Not cancelable, so only the two buttons can dismiss it.
        new AlertDialog.Builder(this).setTitle(R.string.prem_required).setMessage(message)
                .setPositiveButton(android.R.string.ok, grant)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored.
        if (requestCode != 2424) return;
        // A granted storage permission moves on to the settings step; a refusal closes the screen.
        if (!needsStorage()) askNext();
        else finish();
    }
}
