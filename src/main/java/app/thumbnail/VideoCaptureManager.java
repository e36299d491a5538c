/*
 * Grabs one video frame at a given time, shows it in an ImageView and saves it as a PNG registered
 * in the MediaStore image table. getInstance returns one shared manager and repoints its context
 * on every call; capture then starts a CaptureTask that reuses the manager's single
 * MediaMetadataRetriever. The task reads the frame, posts a BitmapUpdater through the manager's
 * current context, which must be an Activity, writes the file under external storage and inserts
 * its row through the task's own context. The result then reaches onPostExecute, which does
 * nothing with it.
 */
package app.thumbnail;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import tasks.BackgroundTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoCaptureManager {
    public static VideoCaptureManager instance;

    // 任务
    public List<BackgroundTask> tasks = new ArrayList<>();

    // 容器
    public Context context;

    // MediaMetadataRetriever
    public MediaMetadataRetriever retriever;

    public static VideoCaptureManager getInstance(Context context) {
        if (instance == null) instance = new VideoCaptureManager();
        // The frame is shown through this context, so it follows the latest activity.
        instance.context = context;
        return instance;
    }

    /** Captures the frame of path at timeUs, shows it in target and saves it. */
    public void capture(String path, long timeUs, ImageView target) {
        // Width and height are passed as 0 and not stored; the task keeps the context as it is
        // now, while the UI post uses whatever context the manager holds when the frame is ready.
        CaptureTask task = new CaptureTask(target, context, timeUs, 0, 0);
        tasks.add(task);
        task.execute(path);
    }

    public class CaptureDrawable extends BitmapDrawable {
        // 图片
        public final WeakReference<CaptureTask> taskRef;

        public CaptureDrawable(Resources res, CaptureTask task) {
            super(res);
            taskRef = new WeakReference<>(task);
        }
    }

    public class CaptureTask extends BackgroundTask {
        // 容器
        public WeakReference<ImageView> target;
        public Context context;

        // 位置
        public long time;

        // 图片
        public String path;
        public Bitmap frame = null;

        public CaptureTask(ImageView target, Context context, long time, int width, int height) {
            this.target = new WeakReference<>(target);
            this.context = context;
            this.time = time;
        }

        @Override
        public Object doInBackground(Object[] params) {
            if (cancelled) {
                return null;
            }
            path = (String) params[0];

            try {
                // A failed open or grab is logged and leaves frame null.
                if (retriever == null)
                    retriever = new MediaMetadataRetriever();

                // 读取本地
                retriever.setDataSource(path);

                // 加载图片
                frame = retriever.getFrameAtTime(time);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Nothing is shown, saved or registered when no frame could be read; the task then
            // returns null. A frame that cannot be saved is shown but not registered.
            if (frame != null) {
                // 显示图片
                if (target != null) {
                    ImageView view = target.get();

                    ((Activity) VideoCaptureManager.this.context).runOnUiThread(new BitmapUpdater(CaptureTask.this, view));
                }

                // 保存图片
                if (!new File(Environment.getExternalStorageDirectory() + "/video player hd/image capture").exists()) {
                    // mkdirs creates every missing parent directory; its result is not checked, so
                    // a failure surfaces as FileNotFoundException when the stream is opened below.
                    new File(Environment.getExternalStorageDirectory() + "/video player hd/image capture").mkdirs();
                }
                // Name runs from month to milliseconds, for example IMAGE_0314153045123.png.
                String name = "IMAGE_" + new SimpleDateFormat("MMddHHmmssSSS").format(new Date()) + ".png";
                File file = new File(Environment.getExternalStorageDirectory() + "/video player hd/image capture" + File.separator + name);
                try {
                    FileOutputStream stream = new FileOutputStream(file);
                    // PNG is lossless, so the 90 quality value has no effect on the output.
                    frame.compress(Bitmap.CompressFormat.PNG, 90, stream);
                    stream.close();
                }
                catch (FileNotFoundException e) {
                    // Nothing was saved, so nothing is registered.
                    return frame;
                }
                catch (IOException e) {
                    return frame;
                }

                // 加入媒体库
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                // Title and display name both use the generated file name, and _data points at the
                // saved file's path under external storage.
                values.put("title", name);
                values.put("_display_name", name);
                values.put("description", "");
                values.put("mime_type", "image/png");
                values.put("date_added", Long.valueOf(System.currentTimeMillis()));
                values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                values.put("_data", file.toString());
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return frame;
        }

        @Override
        public void onPostExecute(Object object) {
            // Display already happened through BitmapUpdater in doInBackground; nothing more is
            // done with the result here.
            Bitmap bitmap = (Bitmap) object;
        }

        @Override
        public void onCancelled() {
        }
    }
}
