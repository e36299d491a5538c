/*
 * Carries out a rename or delete on the file paths passed in the intent. Paths that MediaUtils
 * reports as in external storage are handled with java.io.File; all others are handled as
 * DocumentFiles through StorageHelper. When document access is missing, an access dialog is shown.
 * After a granted tree, onActivityResult persists the permission and replays the same operation,
 * using the code and paths that onCreate stored in fields. Touching the background or cancelling
 * finishes the screen.
 */
package videoplayer.mediaplayer.hdplayer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import app.browser.MediaFileUtils;
import app.billing.FileUtils;
import app.listeners.FileAccessFinisher;
import app.media.helpers.MediaUtils;

import storage.AccessDialogFragment;
import util.ColorUtils;
import storage.StorageHelper;

import java.io.File;
import java.util.ArrayList;

import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;

import analytics.Analytics;

public class FileAccessActivityJTN extends AppCompatActivity {


	public StorageHelper storageHelper;
	public ArrayList<String> filePaths;
	public String currentPath;
	/**
	 * Operation code from the intent's "oprtn" extra: 501 runs rename, 502 runs delete, and any
	 * other value, such as NO_OPERATION, does nothing in performOperation.
	 */
	public int operation;
	public static final int NO_OPERATION = 0;

	/**
	 * Posts to the UI thread so it may be called from any thread. The context must be an Activity,
	 * or the cast throws.
	 */
	public static void showAccessDialog(final Context context) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override public void run() {
				AccessDialogFragment accessDialogFragment = new AccessDialogFragment();
				accessDialogFragment.show(((Activity) context).getFragmentManager(), "");
			}
		});
	}

	public final void showDeleteDialog(final Context context, final ArrayList<String> paths) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.jtnlt_layout_delete_dialog, null);
		view.setBackgroundColor(ColorUtils.darkerShade(MyApplication.primaryColor, 0.2));
		builder.setView(view);
		TextView title, desc, cancel, delete;
		title = view.findViewById(R.id.dlt_nw_title);
		desc = view.findViewById(R.id.dlt_nw_msg);
		cancel = view.findViewById(R.id.dlt_nw_cancel);
		delete = view.findViewById(R.id.dlt_nw_ok);
		title.setText(getString(R.string.delete));
		desc.setText(String.format(getString(R.string.delete_desc), MediaFileUtils.buildDeleteMessage(FileAccessActivityJTN.this, paths)));
		final AlertDialog dialog = builder.create();
		dialog.show();
		delete.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Paths are deleted in order. The first path with neither direct nor document
				// access stops the loop, is stored in currentPath and triggers the access dialog.
				// Earlier deletions stay done and the dialog stays open.
				for(String path : paths) {
					if(MediaUtils.isInExternalStorage(path)) {
						try {
							new File(path).delete();
						} catch(Exception e) {
							e.printStackTrace();
						}
					} else {
						if(storageHelper.hasAccess() && storageHelper.findDocumentFile(null, new File(path)) != null) {
							try {
								storageHelper.findDocumentFile(null, new File(path)).delete();
							} catch(Exception e) {
								e.printStackTrace();
							}
						} else {
							currentPath = path;
							showAccessDialog(FileAccessActivityJTN.this);
							Analytics.getInstance().logEvent("filedel");
							return;
						}
					}
				}
				// Reached only when every path was handled, so the event is logged once and the
				// screen closes.
				Analytics.getInstance().logEvent("filedel");
				dialog.dismiss();
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
	}

	public final void showRenameDialog(final Context context, final String path, final boolean isDocumentFile) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.jtnlt_layout_edittext, null);
		view.setBackgroundColor(ColorUtils.darkerShade(MyApplication.primaryColor, 0.2));
		builder.setView(view);
		final EditText nameField;
		final TextView cancel, rename, title;
		nameField = view.findViewById(R.id.pl_nw_name);
		cancel = view.findViewById(R.id.pl_nw_cancel);
		rename = view.findViewById(R.id.pl_nw_ok);
		title = view.findViewById(R.id.pl_nw_title);
		// With an extension, the field shows the name up to the last dot, so "clip.final.mp4"
		// shows "clip.final". The extension from FileUtils is added back when the rename is saved.
		final String fileName = FileUtils.getFileName(path);
		final String extension = FileUtils.getFileExtension(fileName);
		title.setText(getString(R.string.rename));
		if(extension != null) {
			nameField.setText(fileName.substring(0, fileName.lastIndexOf(".")));
		} else {
			nameField.setText(fileName);
		}
		rename.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				String editedName = nameField.getText().toString();
				File toRename = new File(path);
				// Document path: renames through the document URI, asks the media scanner to index
				// it, then posts FileAccessFinisher to run after 400 ms.
				if(isDocumentFile) {
					
					DocumentFile documentFile = storageHelper.findDocumentFile(null, toRename);
					documentFile.renameTo(extension != null ? editedName + "." + extension : editedName);
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(documentFile.getUri());
					sendBroadcast(intent);
					new Handler().postDelayed(new FileAccessFinisher(FileAccessActivityJTN.this), 400);
				} else {
					// Plain path: the new name is built in the same parent directory. An existing
					// file with that name blocks the rename with a toast and leaves the dialog
					// open.
					File newFile = new File(toRename.getParent(), extension != null ? editedName + "." + extension : editedName);
					if(newFile.exists()) {
						Toast.makeText(context, R.string.already_avail, Toast.LENGTH_LONG).show();
					} else {
						toRename.renameTo(newFile);
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile));
						//send broadcast
						sendBroadcast(intent);
						new Handler().postDelayed(new FileAccessFinisher(FileAccessActivityJTN.this), 400);
					}
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
		builder.create().show();
	}

	public final DocumentFile getDocumentFile(String path) {
		return storageHelper.findDocumentFile(null, new File(path));
	}

	public final void performOperation(int operation) {
		switch(operation) {
			case 501:
				// Rename acts only on the first path, even when several are passed.
				String path = filePaths.get(0);
				if(MediaUtils.isInExternalStorage(path)) {
					// Renamed directly through the file system
					showRenameDialog(this, path, false);
				} else {
					if(storageHelper.hasAccess() && storageHelper.findDocumentFile(null, new File(path)) != null) {
						showRenameDialog(this, path, true);
					} else {
						// Need to ask for access
						showAccessDialog(this);
					}
				}
				break;
			case 502:
				// Delete checks access only for currentPath, which is the first path or the one
				// that last stopped a delete. The dialog then checks each path on its own.
				if(MediaUtils.isInExternalStorage(currentPath) || getDocumentFile(currentPath) != null) {
					showDeleteDialog(this, filePaths);
				} else {
					showAccessDialog(this);
				}
		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// Any result other than RESULT_OK closes the screen.
		if (resultCode != RESULT_OK) finish();
		if(resultCode == RESULT_OK) {
			// The tree request's result carries a granted tree URI.
			if(requestCode == StorageHelper.REQUEST_TREE) {
				if(resultData != null) {
					Uri treeUri = resultData.getData();
					storageHelper.handleResult(resultData);
					// Persist access permissions
					getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					// Replays the operation code read in onCreate now that tree access was
					// granted.
					performOperation(operation);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, resultData);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jtnlt_activity_file_access);
		// Any touch on the root layout closes the screen, acting as a tap-outside dismiss.
		findViewById(R.id.layout).setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});
		storageHelper = new StorageHelper(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		filePaths = bundle.getStringArrayList("paths");
		operation = bundle.getInt("oprtn");
		// With no paths nothing runs, and the screen stays open until it is touched.
		if(filePaths == null) return;
		if(filePaths.size() < 1) return;
		currentPath = filePaths.get(0);
		performOperation(operation);
	}
}
