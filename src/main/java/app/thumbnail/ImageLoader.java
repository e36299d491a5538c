/*
 * Loads video thumbnails into ImageViews on background tasks so that a reused view ends up with
 * the thumbnail of its latest request. load binds a ThumbnailTask to a view through a placeholder
 * ThumbnailDrawable that holds the task weakly, while the tasks list holds it strongly; a later
 * load on the same view finds that task through taskFor and cancels it unless it serves the same
 * path. The task tries the MediaStore thumbnail, then a MediaMetadataRetriever frame, then an
 * FFmpegMeta frame, stores the result in ThumbnailCache, and onPostExecute sets it only if the
 * task is still bound to the view.
 */
package app.thumbnail;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.admob.ads.FFmpegMeta;

import app.browser.MediaFileUtils;
import thumbnail.ThumbnailCache;
import util.ColorUtils;
import tasks.BackgroundTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import videoplayer.mediaplayer.hdplayer.R;

public class ImageLoader {
    public static ImageLoader instance;

    // 任务
    public List<BackgroundTask> tasks = new ArrayList<>();

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Returns null for a null view, for a drawable that is not a ThumbnailDrawable (for example
     * after onPostExecute set a plain bitmap), or when the weak reference was cleared.
     */
    public final ThumbnailTask taskFor(ImageView view) {
        if (view instanceof ImageView) {
            Drawable drawable = view.getDrawable();

            if (drawable instanceof ThumbnailDrawable) {
                return ((ThumbnailDrawable) drawable).taskRef.get();
            }
        }
        return null;
    }

    public void load(Context context, String path, ImageView view) {
        // 是否新建任务
        boolean startTask = true;

        ThumbnailTask boundTask = taskFor(view);

        if (boundTask != null) {
            String viewPath = boundTask.path;

            // path is compared by reference and is set only once doInBackground starts, so a bound
            // task that has not run yet never counts as a match and is replaced.
            if (viewPath != null && viewPath == path) {
                startTask = false;
            }
            else {
                // 队列删除
                tasks.remove(boundTask);
                // 取消任务
                boundTask.cancelled = true;
            }
        }

        if (startTask) {
            // 当前任务
            ThumbnailTask task = new ThumbnailTask(view, context);

            // 加入队列
            tasks.add(task);

            // The placeholder replaces any earlier drawable, so from here taskFor(view) returns
            // this task and any older task fails the check in onPostExecute.
            Drawable drawable = new ThumbnailDrawable(context.getResources(), task);

            view.setImageDrawable(drawable);

            // 加载图片
            task.execute(new String[] { path });
        }
    }

    public class ThumbnailDrawable extends BitmapDrawable {
        // 任务
        public final WeakReference<ThumbnailTask> taskRef;

        public ThumbnailDrawable(Resources res, ThumbnailTask task) {
            super(res);
            taskRef = new WeakReference<>(task);
        }
    }

    public class ThumbnailTask extends BackgroundTask {
        // 容器
        public WeakReference<ImageView> target;
        public Context context;

        // 图片
        public String path;

        public ThumbnailTask(ImageView target, Context context) {
            this.target = new WeakReference<>(target);
            this.context = context;
        }

        @Override
        public Object doInBackground(Object[] params) {
            // cancelled is rechecked after each slow step, so a replaced task stops early and
            // returns null, which onPostExecute ignores.
            if (cancelled) {
                return null;
            }
            path = (String) params[0];

            // 容器
            Bitmap frame = null;

            // 宽度
            int width = context.getResources().getDimensionPixelSize(R.dimen.grid_card_thumb_width);
            int height = context.getResources().getDimensionPixelSize(R.dimen.grid_card_thumb_height);

            try {
                String localPath = path;
                // -1 marks no MediaStore match; a failed query leaves it unchanged, so the
                // retriever and FFmpegMeta steps run instead.
                long id = -1;

                ContentResolver resolver = context.getContentResolver();

                try {
                    // Looks up the video row whose _data column matches path with LIKE, keeping
                    // only the first row's _id.
                    Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data LIKE ?", new String[] { localPath }, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            id = cursor.getLong(cursor.getColumnIndex("_id"));
                        }
                        // 关闭游标
                        cursor.close();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Only ids above zero are looked up; the MediaStore thumbnail is then passed
                // through ColorUtils.scaleToWidth with the grid width.
                if (id > 0) {
                    // 图片获得
                    frame = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);

                    if (cancelled) {
                        return null;
                    }
                    frame = ColorUtils.scaleToWidth(frame, width);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            if (cancelled) {
                return null;
            }

            // 容器
            MediaMetadataRetriever retriever = null;

            // Runs only when MediaStore gave no frame; the grab time comes from
            // MediaFileUtils.parseSizeLimit applied to the duration string.
            if (frame == null)
            try {
                // 容器
                retriever = new MediaMetadataRetriever();

                // 读取本地
                retriever.setDataSource(path);

                // 时长
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long position = MediaFileUtils.parseSizeLimit(time);

                if (cancelled) {
                    return null;
                }

                // 加载图片
                frame = ColorUtils.scaleToWidth(retriever.getFrameAtTime(position), width);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // Released however the grab ends: with a frame, cancelled or failed.
                try {
                    if (retriever != null)
                        retriever.release();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (cancelled) {
                return null;
            }

            // 容器
            FFmpegMeta ffmpeg = null;

            // Last fallback, built like the retriever step: FFmpegMeta reads its own duration
            // entry, the frame goes through scaleToWidth, and the finally block releases the
            // decoder however the step ends.
            if (frame == null)
            try {
                // 容器
                ffmpeg = new FFmpegMeta();

                // 读取本地
                ffmpeg.setDataSource(path);

                // 时长
                String time = ffmpeg.extractMeta("duration");
                long position = MediaFileUtils.parseSizeLimit(time);

                if (cancelled) {
                    return null;
                }

                // 加载图片
                frame = ColorUtils.scaleToWidth(ffmpeg.getPicAtTime(position), width);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try {
                    if (ffmpeg != null)
                        ffmpeg.release();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (cancelled) {
                return null;
            }

            // The frame is stored under its file URI string and whatever the cache returns for
            // that key is returned; if either call throws, the uncached frame is returned below
            // instead.
            if (frame != null)
            try {
                // 容器
                Uri uri = Uri.fromFile(new File(path));

                // 缓存缩略图
                ThumbnailCache.getInstance().getCache().put(uri.toString(), frame);

                // 图片获得
                return ThumbnailCache.getInstance().getBitmap(uri.toString());
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            if (cancelled) {
                return null;
            }
            return frame;
        }

        @Override
        public void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;

            // A null result comes from a cancelled task or from all three sources failing; either
            // way the placeholder stays in the view.
            if (cancelled || bitmap == null) {
                return;
            }

            if (target != null) {
                ImageView view = target.get();

                if (view != null) {
                    // Only the task still bound to the view may draw; after setImageBitmap the
                    // view no longer holds a ThumbnailDrawable, so the next load on it starts a
                    // new task.
                    if (this == taskFor(view)) {
                        // 显示图片
                        view.setImageBitmap(bitmap);
                    }
                }
            }
        }

        @Override
        public void onCancelled() {
        }
    }

    public void cancelAll() {
        // 安全遍历
        for (BackgroundTask task : tasks) {
            // Only tasks whose status is RUNNING are flagged; the rest are just dropped when the
            // list is cleared.
            if (task != null && task.status == BackgroundTask.RUNNING) {
                task.cancelled = true;
            }
        }
        tasks.clear();
    }

    public void clearQueue() {
        cancelAll();
    }

    /**
     * Like clearQueue, this only cancels and drops tasks; ThumbnailCache entries are not touched
     * here.
     */
    public void clearCache() {
        cancelAll();
    }

    public void loadThumbnail(Context context, String path, ImageView view) {
        load(context, path, view);
    }
}
