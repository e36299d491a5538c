/*
 * Passes Android permission results to EasyPermissions, which calls back into this activity. If a
 * denied permission is permanently denied, an AppSettingsDialog points the user to the app's
 * settings; otherwise the activity finishes. When the user returns from that settings screen with
 * both storage permissions held, the activity requests them again with request code 123.
 */
package videoplayer.mediaplayer.hdplayer.activity;

import android.content.Intent;
import android.text.TextUtils;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;

import videoplayer.mediaplayer.hdplayer.R;

public class PermissionActivityJTN extends AdsActivityJTN implements EasyPermissions.PermissionCallbacks {
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any exception thrown by EasyPermissions or by these callbacks is caught and only
        // printed, so it does not end the activity.
        try {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens when permissions are granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            String title = null;
            // Each TextUtils.isEmpty(null) test is true, so the rationale, title and button labels
            // all come from string resources.
            String rationale = TextUtils.isEmpty(null) ? getString(R.string.sd_permi) : null;
            if (TextUtils.isEmpty(null)) {
                title = getString(R.string.prem_required);
            }
            String positiveText = TextUtils.isEmpty(null) ? getString(android.R.string.ok) : null;
            String negativeText = TextUtils.isEmpty(null) ? getString(android.R.string.cancel) : null;
            // The request code is checked in onActivityResult when the user returns from settings.
            new AppSettingsDialog.Builder(PermissionActivityJTN.this).setRationale(rationale).setTitle(title).setPositiveButton(positiveText).setNegativeButton(negativeText).setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).build().show();
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The dialog's request code matches this result to the return from settings.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE && EasyPermissions.hasPermissions(this, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            EasyPermissions.requestPermissions(this, getString(R.string.sd_permi), 123, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }
}
