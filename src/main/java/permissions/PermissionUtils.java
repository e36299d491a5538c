/*
 * Checks and asks for storage access, choosing by Android version: below 11 it checks the read and
 * write runtime permissions through EasyPermissions, and from 11 on it checks all-files access and
 * opens that settings screen. requestStoragePermission reports through ResultCallback at once when
 * nothing needs asking; otherwise it may first show a dialog. The settings screen is started for a
 * result when the context is an activity, and handlePermissionResult forwards runtime results to
 * EasyPermissions receivers.
 */
package permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import videoplayer.mediaplayer.hdplayer.R;

/**
 * Storage permission helpers over EasyPermissions: runtime read/write permissions below
 * Android 11, all-files access from Android 11 on (its settings screen answers with request
 * code 16061).
 */
public class PermissionUtils {
    /**
     * Reuses the EasyPermissions settings request code, so the host tells this result apart in
     * onActivityResult by that value.
     */
    public static final int MANAGE_STORAGE_REQUEST = AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE;

    public interface PermissionCallbacks extends EasyPermissions.PermissionCallbacks {
    }

    /** Told whether access is already held when a request is made. */
    public interface ResultCallback {
        /**
         * Empty by default, so a caller that needs no answer can pass an empty anonymous class.
         */
        default void onResult(boolean granted) {
        }
    }

    public static boolean hasPermissions(Context context, String... perms) {
        return EasyPermissions.hasPermissions(context, perms);
    }

    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Same check as hasStoragePermission; below Android 11 that means both runtime permissions are
     * held.
     */
    public static boolean hasAllFilesAccess(Context context) {
        return hasStoragePermission(context);
    }

    /** Hands a permission result to the receivers' callbacks and @AfterPermissionGranted methods. */
    public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults,
                                              Object... receivers) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, receivers);
    }

    public static void requestManageStorage(Activity activity, boolean direct, ResultCallback callback) {
        requestStoragePermission(activity, direct, callback);
    }

    /**
     * Opens the all-files access screen for this app. When direct is false the user is told why
     * first and may decline.
     */
    public static void requestStoragePermission(final Context context, boolean direct, final ResultCallback callback) {
        // Below Android 11 nothing is requested here; only the current state is reported, and the
        // same happens when access is already held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || hasStoragePermission(context)) {
            if (callback != null) callback.onResult(hasStoragePermission(context));
            return;
        }
        // Without an activity there is nothing to show a dialog on, so the settings screen opens
        // at once; the callback is not called on this path.
        if (direct || !(context instanceof Activity)) {
            openAllFilesSettings(context);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.prem_required)
                .setMessage(R.string.sd_permi)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAllFilesSettings(context);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a decline reports back; after OK, the answer is left to the result
                        // of the settings screen.
                        if (callback != null) callback.onResult(false);
                    }
                })
                .show();
    }

    private static void openAllFilesSettings(Context context) {
        // Tries this app's own access screen first, then falls back to the general all-files list
        // when no activity handles it.
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        try {
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            start(context, new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
        }
    }

    private static void start(Context context, Intent intent) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, MANAGE_STORAGE_REQUEST);
        } else {
            // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, and it
            // gets no result back.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
