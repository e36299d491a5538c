/*
 * Deletes or renames audio tracks that the launching intent names by MediaStore id. onCreate reads
 * the ids and an operation code, resolves them to file paths and calls handleOperation.
 * handleOperation opens the delete dialog or the rename dialog when the path is in external
 * storage or reachable through a granted document tree, and otherwise opens the access dialog.
 * After a tree is granted, onActivityResult records it and reruns handleOperation with the saved
 * operation. Deletion runs in DeleteTask off the UI thread and finishes the activity when it is
 * done; rename finishes after a short delay.
 */
package videoplayer.mediaplayer.hdplayer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import analytics.Analytics;
import app.billing.FileUtils;
import app.listeners.FileAccessAudioFinisher;
import app.media.helpers.MediaUtils;
import app.media.helpers.MusicUtils;
import app.musicservice.aidl.MusicServiceInterface;
import tasks.BackgroundTask;
import util.ColorUtils;
import storage.AccessDialogFragment;
import storage.StorageHelper;

import java.io.File;
import java.util.ArrayList;

import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;

public class fayalaccessaudioJTN extends AppCompatActivity {
    public static final int OPERATION_NONE = 0;
    /**
     * Created in onCreate; rename, delete and getDocumentFile all use it to reach paths outside
     * external storage through the granted tree.
     */
    public StorageHelper accessHelper;
    /**
     * Resolved from itemIds in onCreate. Rename uses only the first entry, while DeleteTask walks
     * all of them.
     */
    public ArrayList<String> filePaths;
    /**
     * Kept so that onActivityResult can repeat the same operation once tree access has been
     * granted.
     */
    public int operation;
    public long[] itemIds;
    /**
     * The path that the delete branch of handleOperation checks for access. It starts as the first
     * path, and DeleteTask moves it to the path that stopped its loop.
     */
    public String currentPath;
    public DeleteTask deleteTask;

    /**
     * Posts to the UI thread because DeleteTask calls this from its background thread. The context
     * must be an Activity, since it is cast to one.
     */
    public static void showAccessDialog(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AccessDialogFragment().show(((Activity) context).getFragmentManager(), "");
            }
        });
    }

    public final void showDeleteDialog(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.jtnlt_layout_delete_dialog, null);
        view.setBackgroundColor(ColorUtils.darkerShade(MyApplication.primaryColor, 0.2));
        alert.setView(view);

        final TextView title_txt = view.findViewById(R.id.dlt_nw_title);
        final TextView msg_txt = view.findViewById(R.id.dlt_nw_msg);
        final TextView cancel_btn = view.findViewById(R.id.dlt_nw_cancel);
        final TextView ok_btn = view.findViewById(R.id.dlt_nw_ok);

        title_txt.setText(getString(R.string.delete));

        // delete_desc is used as a format string, and trackNames fills its placeholder at the
        // String.format call below.
        String message = getString(R.string.delete_desc);
        String trackNames = null;
        // When itemIds is null, trackNames stays null and the query is skipped.
        if (itemIds != null) {
            try {
                if (itemIds.length >= 1) {
                    String tracksLabel = getString(R.string.tracks);
                    // Builds the selection from the ids; for example, ids {3, 7} give "_id IN
                    // (3,7)".
                    StringBuilder where = new StringBuilder();
                    where.append("_id IN (");
                    for (int i = 0; i < itemIds.length; i++) {
                        where.append(itemIds[i]);
                        if (i < itemIds.length - 1) {
                            where.append(",");
                        }
                    }
                    where.append(")");
                    Cursor cursor = MusicUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            new String[]{"title"}, where.toString(), null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int count = cursor.getCount();
                        StringBuilder names = new StringBuilder();
                        // The count prefix appears only for more than one row. Two titles A and B
                        // give "(2 tracks)", two line separators, "1.A", a separator and "2.B". A
                        // single title gives two separators and then "1.A".
                        if (count > 1) {
                            names.append("(" + count + " " + tracksLabel + ")");
                        }
                        names.append(System.getProperty("line.separator"));
                        // numbered list of the selected track titles
                        int i = 0;
                        while (i < count) {
                            names.append(System.getProperty("line.separator"));
                            i++;
                            names.append(i + "." + cursor.getString(0));
                            cursor.moveToNext();
                        }
                        cursor.close();
                        trackNames = names.toString();
                    } else {
                        trackNames = "";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                trackNames = "";
            }
        }
        msg_txt.setText(String.format(message, trackNames));

        final AlertDialog dialog = alert.create();
        dialog.show();

        // Dismisses the dialog first, then starts a fresh DeleteTask over filePaths.
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Cancels a still-running earlier task so two deletions never run over the same
                // list.
                if (deleteTask != null && deleteTask.status != BackgroundTask.FINISHED)
                    deleteTask.cancelled = true;

                deleteTask = new DeleteTask();
                deleteTask.execute(null);
            }
        });

        // Cancelling closes the whole activity, not only the dialog.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * isDocument selects whether the rename goes through DocumentFile (tree access) or
     * java.io.File (external storage).
     */
    public final void showRenameDialog(final Context context, final String path, final boolean isDocument) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        final EditText editText = new EditText(context);

        String fileName = FileUtils.getFileName(path);
        final String extension = FileUtils.getFileExtension(path);

        // When an extension is found, the edit box shows the name without the text from its last
        // dot onward. The extension is added back on OK, so the user edits only the base name.
        editText.setText(extension != null ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName);

        builder.setTitle(getString(R.string.rename));
        builder.setView(editText);

        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String name = editText.getText().toString();
                File file = new File(path);
                // The document branch renames in place through the tree's DocumentFile and asks
                // the media scanner to rescan its URI.
                if (isDocument) {
                    DocumentFile documentFile = accessHelper.findDocumentFile(null, file);
                    documentFile.renameTo(extension != null ? name + "." + extension : name);

                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, documentFile.getUri()));

                    // finish after a short delay
                    new Handler().postDelayed(new FileAccessAudioFinisher(fayalaccessaudioJTN.this), 300);
                } else {
                    // The new file stays in the same directory, with the original extension
                    // appended when there was one.
                    File destination = new File(file.getParent(), extension != null ? name + "." + extension : name);
                    // If a file with the new name already exists, a toast is shown, nothing is
                    // renamed and the activity is not finished.
                    if (destination.exists()) {
                        Toast.makeText(context, R.string.already_avail, Toast.LENGTH_LONG).show();
                    } else {
                        file.renameTo(destination);

                        // The scan broadcast uses the new path, so the media index picks up the
                        // renamed file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destination)));

                        // finish after a short delay
                        new Handler().postDelayed(new FileAccessAudioFinisher(fayalaccessaudioJTN.this), 300);
                    }
                }
            }
        });

        // Cancelling finishes the activity, as in the delete dialog.
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        builder.show();
    }

    /**
     * Returns null when the path cannot be reached through the granted tree; handleOperation
     * treats a non-null result as access.
     */
    public final DocumentFile getDocumentFile(String path) {
        return accessHelper.findDocumentFile(null, new File(path));
    }

    /**
     * Code 502 deletes and code 501 renames. Any other code does nothing and leaves the activity
     * open.
     */
    public final void handleOperation(int operation) {
        switch (operation) {
            case 502: // delete
                // Only currentPath is checked here. The other paths are checked one by one inside
                // DeleteTask.
                if (MediaUtils.isInExternalStorage(currentPath) || getDocumentFile(currentPath) != null)
                    showDeleteDialog(this);
                else {
                    showAccessDialog(this);
                }
                break;
            case 501: // rename
                // Rename acts on the first resolved path only.
                String filePath = filePaths.get(0);
                if (MediaUtils.isInExternalStorage(filePath))
                    showRenameDialog(this, filePath, false);
                else {
                    // Document mode needs both a granted tree and a document found for this path;
                    // otherwise the access dialog is shown.
                    if (accessHelper.hasAccess() && accessHelper.findDocumentFile(null, new File(filePath)) != null)
                        showRenameDialog(this, filePath, true);
                    else
                        showAccessDialog(this);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK finishes the activity. The method still goes on to call super.
        if (resultCode != RESULT_OK)
            finish();

        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case StorageHelper.REQUEST_TREE:
                    Uri treeUri = data.getData();

                    // The result is handed to accessHelper before the operation reruns, so that
                    // findDocumentFile can see the newly granted tree.
                    accessHelper.handleResult(data);

                    // Persists read and write permission on the tree, so access is kept beyond
                    // this activity's lifetime.
                    getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // Repeats the saved operation, which now takes the access path instead of
                    // opening the access dialog again.
                    handleOperation(operation);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jtnlt_activity_file_access);

        // Any touch on the root layout closes the activity, which lets the user dismiss it by
        // tapping outside the dialogs.
        findViewById(R.id.layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });

        accessHelper = new StorageHelper(this);

        Bundle extras = getIntent().getExtras();
        // The extras carry the track ids under "items" and the operation code under "oprtn".
        itemIds = extras.getLongArray("items");
        operation = extras.getInt("oprtn");

        // Without ids or resolved paths, no operation starts and the activity waits until it is
        // touched or closed.
        if (itemIds == null || itemIds.length < 1)
            return;

        filePaths = MusicUtils.getTrackPaths(this, itemIds);

        if (filePaths == null || filePaths.size() < 1)
            return;

        // The first path becomes the one that handleOperation checks before deleting.
        currentPath = filePaths.get(0);

        handleOperation(operation);
    }

    @Override
    public void onDestroy() {
        // A running task is only flagged as cancelled; its loop checks the flag before each file
        // and stops there.
        if (deleteTask != null && deleteTask.status != BackgroundTask.FINISHED) {
            deleteTask.cancelled = true;
            deleteTask = null;
        }

        super.onDestroy();
    }

    /**
     * Holds the per-run results: how many files were deleted, their paths, and whether the run
     * stopped to wait for access.
     */
    public class DeleteTask extends BackgroundTask {
        public int deletedCount = 0;
        /**
         * Used after the loop to look up the MediaStore ids of the files that were actually
         * deleted.
         */
        public ArrayList<String> deletedPaths = new ArrayList<>();
        public boolean waitingForAccess;

        @Override
        public Object doInBackground(Object[] params) {

            // Removes all selected ids from the music service before any file is touched. Service
            // errors are ignored so that deletion still goes ahead.
            MusicServiceInterface service = null;
            try {
                service = MusicUtils.service;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (service != null) {
                try {
                    service.removeTracks(itemIds);
                } catch (Exception ignored) {
                }
            }

            // Only a file whose delete succeeds counts as deleted. When a path is neither in
            // external storage nor reachable through granted tree access, the access dialog is
            // shown and the loop stops early, leaving the rest of the list untouched; the rows of
            // the files already deleted still go, and the result is false so the dialog stays.
            for (String filePath : filePaths) {
                // A cancelled run returns at once and skips the MediaStore cleanup below. Its
                // result is true only if some file was already deleted.
                if (cancelled)
                    return (deletedCount > 0);
                else if (MediaUtils.isInExternalStorage(filePath)) {
                    try {
                        File file = new File(filePath);
                        if (file.delete()) {
                            deletedCount++;
                            deletedPaths.add(filePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Outside external storage, a file is deleted through the document tree when
                    // that tree is granted and resolves the path.
                    if (accessHelper.hasAccess() && accessHelper.findDocumentFile(null, new File(filePath)) != null) {
                        try {
                            if (accessHelper.findDocumentFile(null, new File(filePath)).delete()) {
                                deletedCount++;
                                deletedPaths.add(filePath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Records the blocked path, so that the rerun after access is granted
                        // checks that path in handleOperation.
                        currentPath = filePath;
                        showAccessDialog(fayalaccessaudioJTN.this);
                        waitingForAccess = true;
                        break;
                    }
                }
            }

            try {
                // The MediaStore rows of the deleted files are removed once at least one file was
                // deleted, also when the loop stopped early. For example, ids {4, 9} give the
                // clause "_id IN (4,9)".
                if (deletedCount > 0) {
                    // Ids are looked up from the deleted paths rather than taken from itemIds, so
                    // the rows of files that were not deleted stay.
                    long[] deletedIds = MusicUtils.getTrackIds(fayalaccessaudioJTN.this, deletedPaths.toArray(new String[0]));
                    StringBuilder where = new StringBuilder();
                    where.append(MediaStore.Audio.Media._ID + " IN (");
                    for (int q = 0; q < deletedIds.length; q++) {
                        where.append(deletedIds[q]);
                        if (q < deletedIds.length - 1) {
                            where.append(",");
                        }
                    }
                    where.append(")");
                    // Deletes only the rows that the clause names, using the same "_id IN (...)"
                    // shape as the dialog query.
                    getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where.toString(), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // True unless the access dialog waits, so onPostExecute notifies listeners and
            // finishes, even when deletedCount is zero.
            return !waitingForAccess;
        }

        @Override
        public void onPostExecute(Object result) {
            if ((Boolean) result) {
                Analytics.getInstance().logEvent("filedel");
                getContentResolver().notifyChange(Uri.parse("content://media"), null);
                finish();
            }
        }

        /**
         * Cancellation is handled through the cancelled flag that doInBackground checks, so this
         * method has nothing to do.
         */
        @Override
        public void onCancelled() {
        }
    }
}
