/*
 * Background loop that keeps a preview ImageView showing the frame of dataPath at position. Each
 * pass creates a MediaMetadataRetriever or FFmpegMeta object if needed, opens dataPath when it
 * differs from lastPath, and grabs a new frame only when position has moved far enough from
 * lastPosition. A failed open or a null frame from the platform retriever switches useFfmpeg on,
 * and the loop never clears it. The fields are public and read fresh on every pass, so changes to
 * dataPath or position take effect on the next pass. stopped starts out true, so it must be
 * cleared before run is called; ReleaseTask sets it again and frees both decoders.
 */
package app.thumbnail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.admob.ads.FFmpegMeta;

import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;

public class FrameLoader implements Runnable {
    // MediaMetadataRetriever
    public MediaMetadataRetriever retriever;

    // FFmpeg
    public FFmpegMeta ffmpeg;

    // 关闭
    public volatile boolean stopped = true;
    public boolean useFfmpeg = false;

    // 容器
    public final Context context;
    public ImageView imageView;

    // 路径
    public String dataPath;
    public long position = 0;

    // 上次路径
    public String lastPath = "";
    /**
     * When true, the next pass builds a new decoder object; run unboxes it, so it must not be
     * null.
     */
    public Boolean needsReset = Boolean.FALSE;

    // 数据
    public Bitmap frame = null;
    /**
     * Position of the frame last sent to the view; it starts at 0, so a position within 300 of
     * zero draws nothing until it moves further.
     */
    public long lastPosition = 0;
    public Thread thread;

    public FrameLoader(Context context) {
        this.context = context;
    }

    public final void releaseRetriever() {
        try {
            if (retriever != null)
                retriever.release();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // java.lang.Runnable
    public void run() {
        while (!stopped) {
            // Sizes are reread every pass, but only the FFmpegMeta call scales to them; the
            // platform retriever call takes no size.
            final int width = MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.video_preview_width);
            final int height = MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.video_preview_height);

            try {
                if (useFfmpeg) {
                    if (ffmpeg == null || needsReset) {
                        ffmpeg = new FFmpegMeta();
                    }
                }
                else if (retriever == null || needsReset) {
                    retriever = new MediaMetadataRetriever();
                }
                needsReset = Boolean.FALSE;

                // A failed FFmpegMeta open still records lastPath, so that path is not reopened
                // until dataPath or lastPath changes.
                if (!lastPath.equals(dataPath)) {
                    try {
                        if (useFfmpeg) {
                            ffmpeg.setDataSource(dataPath);
                        }
                        else {
                            retriever.setDataSource(dataPath);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();

                        if (!useFfmpeg) {
                            // 重试对象
                            useFfmpeg = true;
                            lastPath = "";

                            // 释放检索
                            releaseRetriever();
                            // The next pass opens the source with FFmpeg; useFfmpeg stays true, so
                            // any later run goes straight to FFmpeg.
                            continue;
                        }
                    }
                    // 上次路径
                    lastPath = dataPath;
                }

                // Example: lastPosition 800 and position 1000 give 200, so nothing is fetched;
                // position 1200 gives 400, so a frame is read and lastPosition becomes 1200.
                if (Math.abs(position - lastPosition) > 300) {
                    if (useFfmpeg) {
                        // 加载图片
                        frame = ffmpeg.getScaledPicAtTime(position, width, height);
                    }
                    else {
                        // 加载图片
                        frame = retriever.getFrameAtTime(position);
                    }

                    // 系统检索失败时改用FFmpeg
                    if (frame == null && !useFfmpeg) {
                        // 重试对象
                        useFfmpeg = true;
                        lastPath = "";

                        // 释放检索
                        releaseRetriever();
                        continue;
                    }

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            if (imageView != null)
                                imageView.setImageBitmap(frame);
                        }
                    });

                    // 上次位置
                    lastPosition = position;
                }
            }
            catch (Exception e) {
                // Any failure, such as an FFmpegMeta call on a source it could not open, is logged
                // and the loop goes on to the next pass.
                e.printStackTrace();
            }
        }
    }
}
