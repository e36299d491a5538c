/*
 * Stops a FrameLoader on a background task and releases both its decoders; needsReset and lastPath
 * make a later run build new decoders and reopen the source.
 */
package app.thumbnail;

import com.admob.ads.FFmpegMeta;

import tasks.BackgroundTask;

public class ReleaseTask extends BackgroundTask {
    public final FrameLoader frameLoader;

    public ReleaseTask(FrameLoader frameLoader) {
        this.frameLoader = frameLoader;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // 重置状态并停止
        frameLoader.needsReset = Boolean.TRUE;
        frameLoader.lastPath = "";
        // The loop reads this volatile flag and ends after its current pass.
        frameLoader.stopped = true;

        // 释放数据
        frameLoader.releaseRetriever();
        try {
            FFmpegMeta ffmpeg = frameLoader.ffmpeg;
            if (ffmpeg != null)
                ffmpeg.release();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
