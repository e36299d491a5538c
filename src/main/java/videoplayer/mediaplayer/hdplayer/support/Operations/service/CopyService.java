/*
 * Service that turns the path list in a copy or move intent into File objects held in files, and
 * stops itself on a close action or when its clients unbind. onStartCommand stores the latest
 * start id, which both stop calls pass to stopSelf. It returns START_NOT_STICKY, so the system
 * does not restart it after killing it.
 */
package videoplayer.mediaplayer.hdplayer.support.Operations.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CopyService extends Service {
    public List<File> files;
    public final IBinder binder = new LocalBinder();
    /**
     * Stays -1 until the first start command. -1 is the id the no-argument stopSelf uses, so
     * unbinding before any start stops the service unconditionally.
     */
    public int startId = -1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recording every id means the stop calls below pass the most recent one, so stopSelf(int)
        // succeeds unless a newer start arrives in between.
        this.startId = startId;
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "video.player.music.action_close":
                        synchronized (this) {
                            stopSelf(this.startId);
                        }
                        break;
                    case "com.uplayer.action.COPY":
                        // The target directory comes from the path of the intent's data URI, and
                        // the sources come from the string list extra.
                        File targetLocation = new File(intent.getData().getPath());
                        List<String> copiedFilesFolder = intent.getStringArrayListExtra("com.uplayer.action.FILES");
                        // Each request replaces the list, so paths from an earlier copy or move
                        // are dropped.
                        files = new ArrayList<>();
                        for (String s : copiedFilesFolder) {
                            files.add(new File(s));
                        }
                        break;
                    case "com.uplayer.action.MOVE":
                        File targetLocationMove = new File(intent.getData().getPath());
                        List<String> movedFilesFolder = intent.getStringArrayListExtra("com.uplayer.action.FILES");
                        files = new ArrayList<>();
                        for (String s : movedFilesFolder) {
                            files.add(new File(s));
                        }
                        break;
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind (Intent intent) {
        synchronized (this) {
            stopSelf(this.startId);
        }
        // Returning true makes the system call onRebind when clients bind again after all had
        // unbound.
        return true;
    }

    @Override
    public void onRebind (Intent intent) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class LocalBinder extends Binder {
    }
}
