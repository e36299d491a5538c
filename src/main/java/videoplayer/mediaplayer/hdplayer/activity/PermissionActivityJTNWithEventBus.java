/*
 * Base activity that obtains storage access and reports the outcome through PermissionUtils
 * callbacks. Below Android 11 it requests read and write permissions; from Android 11 on it asks
 * for all-files access. When access already exists, a granted result is built by hand and fed to
 * handlePermissionResult, so callers take the same path as for a real grant. Denials lead to the
 * app-settings dialog when permanent, and otherwise to the onStoragePermissionDenied hook.
 */
package videoplayer.mediaplayer.hdplayer.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import permissions.PermissionUtils;

import permissionhelper.PermissionHelper;

import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;

import videoplayer.mediaplayer.hdplayer.R;

public class PermissionActivityJTNWithEventBus extends EventBusActivityJTN implements PermissionUtils.PermissionCallbacks {

	/**
	 * A single read permission. The Android 11+ path reports it as granted and onPermissionsDenied
	 * matches against it; the older path uses its own local pair.
	 */
	public static final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE"};
	/**
	 * Set when an all-files access request is launched, and cleared when that access is found
	 * already present.
	 */
	public boolean isRequesting;

	public PermissionActivityJTNWithEventBus() {
		isRequesting = false;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onStoragePermissionDenied() {}

	public void requestStoragePermission(boolean direct) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
				String rationale = getString(R.string.sd_permi);
				String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				PermissionHelper helper = PermissionHelper.newInstance(PermissionActivityJTNWithEventBus.this);
				final int TASK_STORAGE_PERMISSIONS = 123;

				if (!PermissionUtils.hasPermissions(helper.getContext(), storagePermissions)) {
					// Do not have permissions, request them now
					boolean showRationale = false;
					// One permission needing a rationale is enough to show the rationale for the
					// whole request.
					for (String perm : storagePermissions) {
						if (helper.shouldShowRationale(perm)) {
							showRationale = true;
							break;
						}
					}

					if (showRationale) {
						helper.requestPermissions(rationale, android.R.string.ok, android.R.string.cancel, TASK_STORAGE_PERMISSIONS, storagePermissions);
					} else {
						helper.requestPermissions(TASK_STORAGE_PERMISSIONS, storagePermissions);
					}
				} else {
					// Already granted: report every permission as granted
					Object host = helper.host;
					// One PERMISSION_GRANTED per requested permission, so both arrays have the
					// same length.
					int[] grantResults = new int[storagePermissions.length];
					for (int i = 0; i < storagePermissions.length; i++) {
						grantResults[i] = PackageManager.PERMISSION_GRANTED;
					}
					PermissionUtils.handlePermissionResult(TASK_STORAGE_PERMISSIONS, storagePermissions, grantResults, host);
				}
			} else {
				// When all-files access already exists nothing is requested: a granted result is
				// delivered directly, as below Android 11, and the request is over.
				if (!Environment.isExternalStorageManager()) {
					isRequesting = true;
					PermissionUtils.requestManageStorage(this, direct, new PermissionUtils.ResultCallback() {
					});
				} else {
					isRequesting = false;
					// The code 123 matches TASK_STORAGE_PERMISSIONS on the older path, so both
					// versions report under one request code.
					PermissionUtils.handlePermissionResult(123, storagePermissions, new int[]{PackageManager.PERMISSION_GRANTED}, this);
				}
			}
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		try {
			PermissionUtils.handlePermissionResult(requestCode, permissions, grantResults, this);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The all-files access request's result is checked for that access.
		if (requestCode == PermissionUtils.MANAGE_STORAGE_REQUEST) {
			// On return from the all-files settings screen, the request is rerun only if access
			// was given, which then reports the grant.
			if (PermissionUtils.hasAllFilesAccess(this)) {
				requestStoragePermission(true);
			}
		}
	}

	@Override public void onPermissionsGranted(int requestCode, List<String> perms) {
	}

	@Override public void onPermissionsDenied(int requestCode, List<String> perms) {
		if (perms.containsAll(Arrays.asList(storagePermissions))) {
			PermissionHelper helper = PermissionHelper.newInstance(this);
			boolean permanentlyDenied = false;

			for (String denied : perms) {
				// A denied permission with no rationale to show counts as permanently denied,
				// which sends the user to app settings.
				if (!helper.shouldShowRationale(denied)) {
					permanentlyDenied = true;
					break;
				}
			}

			if (permanentlyDenied) new AppSettingsDialog.Builder(this)
					.setRationale(R.string.sd_permi)
					.setTitle(R.string.prem_required)
					.build()
					.show();
			else onStoragePermissionDenied();
		} else {
			onStoragePermissionDenied();
		}
	}
}
