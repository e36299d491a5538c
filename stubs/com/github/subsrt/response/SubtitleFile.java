// Stand-in for the OpenSubtitles client: a downloaded subtitle, saved beside the app's other subtitles.
package com.github.subsrt.response;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SubtitleFile {
    private final File source;
    private String videoPath;
    private String subtitleFormat;

    public SubtitleFile(File source) {
        this.source = source;
    }

    /** The video the subtitle is for; it names the saved file. */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setSubtitleFormat(String format) {
        subtitleFormat = format;
    }

    /** The saved subtitle: <external storage>/subtitle/<video file name>_dwn.srt, or .<format> for other formats. */
    public File target() {
        String name = videoPath == null ? source.getName() : new File(videoPath).getName();
        String format = subtitleFormat == null ? "srt" : subtitleFormat;
        String suffix = "srt".equalsIgnoreCase(format) ? "_dwn.srt" : "." + format;
        return new File(Environment.getExternalStorageDirectory(), "subtitle/" + name + suffix);
    }

    public Content getContent() {
        return new Content();
    }

    /** Writing the subtitle's content to its target. */
    public class Content {
        /** Copies the content; true when the file was written. */
        public Boolean getContent() throws IOException {
            File target = target();
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) return false;
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return true;
        }
    }
}
