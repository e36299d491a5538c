package videoplayer.mediaplayer.hdplayer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import android.text.TextUtils;

import storage.StorageHelper;

import java.io.File;
import java.util.ArrayList;

import videoplayer.mediaplayer.hdplayer.R;

/**
 * Short-lived activity that checks Storage Access Framework access for the paths in its extras,
 * off the UI thread.
 */
public class FileAccessAsynchActivityJTN extends AppCompatActivity {

    public static final int DEFAULT_STATE = 0;

    /**
     * Operation codes passed in the "oprtn" extra. Any other value goes to the default branch and
     * reports granted.
     */
    static final int DEF_OP_AVAIL = 501;
    static final int APPR_GRANT = 502;

    public FileAccessTask accessTask;

    // Operation to run
    public int operation;
    // List of file paths (if any)
    public ArrayList<String> paths;
    // With some operations only first path is needed instead of full list.
    public String firstPath;

    // Utility class for storage access framework related operations
    public StorageHelper storageAccess;

    // Cancels a running task and starts a new one.
    public final void startAccessTask() {
        // Only one task runs at a time. A newer request supersedes an unfinished one, which is
        // cancelled with interrupt.
        if (accessTask != null && accessTask.getStatus() != AsyncTask.Status.FINISHED)
            accessTask.cancel(true);
        accessTask = new FileAccessTask();
        // The thread pool executor lets this run alongside other AsyncTasks instead of queueing
        // behind them on the serial executor.
        accessTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Async usage of SAF functions to handle operations
    // that might block UI thread.
    public class FileAccessTask extends AsyncTask<Void, Void, Integer> {

        public int resultDenied = 44;
        public int resultGranted = 55;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Always fails with a NullPointerException.
            throw null;
        }

        @Override
        public Integer doInBackground(Void... voids) {
            switch (operation) {
                // Reads paths.get(0), which relies on onCreate only starting the task when paths
                // holds at least one entry.
                case DEF_OP_AVAIL: {
                    String path = paths.get(0);

                    // Only checks that access is granted for this path.
                    if (TextUtils.isEmpty(path)) {
                        return resultGranted;
                    } else if ((storageAccess.hasAccess()
                            && findDocumentFile(FileAccessAsynchActivityJTN.this, this, path) != null)) {
                        return resultGranted;
                    }
                    return resultDenied;
                }

                // An empty firstPath skips the lookup. A found document falls through to break and
                // the final granted result.
                case APPR_GRANT: {
                    if (!TextUtils.isEmpty(firstPath)
                            && findDocumentFile(FileAccessAsynchActivityJTN.this, this, firstPath) == null)
                        return resultDenied;
                }
                break;

                default:
                    break;
            }

            return resultGranted;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Always fails with a NullPointerException.
            throw null;
        }
    }

    /**
     * A result code other than OK finishes the activity, but the super call below still runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (resultCode != RESULT_OK) finish();

        if (resultCode == RESULT_OK && result != null) {
            // Permission was granted
            switch (requestCode) {
                case StorageHelper.REQUEST_TREE: {
                    // Tree URI chosen by the user in the SAF picker.
                    Uri treeUri = result.getData();

                    storageAccess.handleResult(result);

                    // Keep the granted access for this tree
                    getContentResolver().takePersistableUriPermission(
                            treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    );

                    // Re-runs the check with the new grant, using the operation and paths kept
                    // from onCreate.
                    startAccessTask();
                }
                break;

            }
        }
        super.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.jtnlt_activity_file_access);

        // Close on any touch of the layout
        findViewById(R.id.layout).
            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    finish();
                    return true;
                }
            });

        // Initiate storage access framework utility class
        storageAccess = new StorageHelper(this);


        Bundle bundle = getIntent().getExtras();

        // getExtras is not null-checked, so the launching intent must carry extras. A missing
        // "oprtn" reads as 0, which matches no operation.
        paths = bundle.getStringArrayList("paths");
        operation = bundle.getInt("oprtn");

        // With no paths, no task starts and the activity just waits for a touch or an activity
        // result.
        if (paths == null) return;
        if (paths.size() < 1) return;

        firstPath = paths.get(0);

        startAccessTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels an unfinished task so it does not outlive the activity.
        if (accessTask != null && accessTask.getStatus() != AsyncTask.Status.FINISHED) {
            accessTask.cancel(true);
            accessTask = null;
        }
    }

    /**
     * Static helper taking the activity explicitly, so the inner task reaches storageAccess
     * through the instance it belongs to.
     */
    public static DocumentFile findDocumentFile(FileAccessAsynchActivityJTN activity, AsyncTask task, String path) {
        return activity.storageAccess.findDocumentFile(task, new File(path));
    }

}
