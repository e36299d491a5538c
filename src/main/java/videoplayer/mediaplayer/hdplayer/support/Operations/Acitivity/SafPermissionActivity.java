/*
 * Asks the user to pick a directory tree through the storage access framework and takes
 * persistable read and write permission on it. onCreate finishes at once when no app handles
 * ACTION_OPEN_DOCUMENT_TREE. Otherwise it shows a dialog whose grant button launches the picker
 * with request code 1. onActivityResult records the outcome in permissionGranted and finishes, and
 * onDestroy broadcasts that flag locally. A cancelled dialog or a missing picker therefore reports
 * false.
 */
package videoplayer.mediaplayer.hdplayer.support.Operations.Acitivity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import videoplayer.mediaplayer.hdplayer.R;

/**
 * Starts an {@link Intent} requesting write access for external storage.
 * </p>
 * Listen for a result using a {@link android.content.BroadcastReceiver} registered with a
 * {@link LocalBroadcastManager}. Use the action 'com.jithlayer.SAF_RESULT' to get the {@link Intent}
 * and 'com.jithlayer.SAF_GRANTED' a boolean {@code true} if read/write permission was granted.
 */
public class SafPermissionActivity extends AppCompatActivity {
    public static final int DEFAULT_CODE = 0;
    /**
     * Starts false and turns true only when the picker returns RESULT_OK with a tree URI;
     * onDestroy sends whatever value it holds at that point.
     */
    public boolean permissionGranted = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Only the picker's request code is handled; any other result goes to super and leaves the
        // activity open.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && resultData.getData() != null) {
                Uri rootUri = resultData.getData();
                // Persisting the grant keeps access to the tree after this activity finishes and
                // across restarts, not only for this one result.
                getContentResolver().takePersistableUriPermission(rootUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                permissionGranted = true;
            } else {
                permissionGranted = false;
            }
            // Finishing leads to onDestroy, which is where the result broadcast is sent.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        if (intent.resolveActivity(getPackageManager()) != null) {

            new AlertDialog.Builder(this).setTitle(R.string.write_access)
                    .setMessage(R.string.saf_msge)
                    .setNeutralButton(R.string.help, new DialogInterface.OnClickListener() {
                        // Opens a help video through the app URI scheme and falls back to a web
                        // URL when no activity handles that scheme. Cancelling the dialog then
                        // fires the cancel listener below, which finishes the activity.
                        public void onClick(DialogInterface dialog, int id) {
                            final String VIDEO_ID = "7hYf954AycA";
                            Context context = SafPermissionActivity.this;

                            Intent intentYoutube =
                                    new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + VIDEO_ID));
                            Intent intentBrowser = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://www.youtube.com/watch?v=" + VIDEO_ID));
                            try {
                                context.startActivity(intentYoutube);
                            } catch (ActivityNotFoundException ex) {
                                context.startActivity(intentBrowser);
                            }
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(R.string.grant_access,
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // This button dismisses the dialog rather than cancelling it, so the
                            // cancel listener does not run and the activity stays open until
                            // onActivityResult finishes it.
                            startActivityForResult(intent, 1);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            finish();
                        }
                    })
                    .show();
        } else
            finish();
    }

    @Override
    public void onDestroy() {
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        final Intent intentPermission = new Intent("com.jithlayer.SAF_RESULT");
        // Receivers read the flag under this extra key. It is sent on every destruction, including
        // the early finish paths.
        intentPermission.putExtra("com.jithlayer.SAF_GRANTED", permissionGranted);
        localBroadcastManager.sendBroadcast(intentPermission);

        super.onDestroy();
    }
}
