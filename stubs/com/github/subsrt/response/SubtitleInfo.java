// Stand-in for the OpenSubtitles client: one search result (a local subtitle file).
package com.github.subsrt.response;

import com.github.subsrt.impl.OpenSubtitlesClientImpl;

import java.io.File;

public class SubtitleInfo {
    public final File file;
    private final int id;
    private final String language;

    public SubtitleInfo(int id, File file, String language) {
        this.id = id;
        this.file = file;
        this.language = language;
    }

    public int getSubtitleFileId() {
        return id;
    }

    public String getFileName() {
        return file.getName();
    }

    public String getFormat() {
        return OpenSubtitlesClientImpl.formatOf(file.getName());
    }

    public String getLanguage() {
        return language;
    }
}
