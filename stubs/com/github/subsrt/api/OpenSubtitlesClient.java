// Stand-in for the OpenSubtitles client: the calls of a subtitle search service.
package com.github.subsrt.api;

import com.github.subsrt.response.SubtitleFile;
import com.github.subsrt.response.SubtitleInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface OpenSubtitlesClient {
    boolean login(String user, String password, String language, String userAgent);

    void logout();

    /** Subtitles in the given language (ISO 639-2, or empty for any) whose name matches the query. */
    List<SubtitleInfo> searchSubtitles(String language, String query, String season, String episode) throws IOException;

    /** Subtitles in the given language for the given video file. */
    List<SubtitleInfo> searchSubtitles(String language, File video) throws IOException;

    List<SubtitleFile> downloadSubtitles(int subtitleFileId) throws IOException;
}
