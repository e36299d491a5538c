// Stand-in for the OpenSubtitles client: searches a local folder (system property subtitles.dir, default <external storage>/Subtitles) instead of the service.
package com.github.subsrt.impl;

import android.os.Environment;

import com.github.subsrt.api.OpenSubtitlesClient;
import com.github.subsrt.response.SubtitleFile;
import com.github.subsrt.response.SubtitleInfo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

public class OpenSubtitlesClientImpl implements OpenSubtitlesClient {
    /** The setting naming the folder searched for subtitle files. */
    public static final String DIR_PROPERTY = "subtitles.dir";
    private static final String[] FORMATS = {"srt", "ass", "ssa", "vtt", "sub"};

    /** Results handed out so far; a result's id is its index here. */
    private final List<SubtitleInfo> found = new ArrayList<>();

    /** The service address is not used: the search is local. */
    public OpenSubtitlesClientImpl(URL serverUrl) {
    }

    /** The folder searched: the setting, else Subtitles on external storage. */
    public static File subtitlesDir() {
        String dir = System.getProperty(DIR_PROPERTY);
        return dir != null && !dir.isEmpty() ? new File(dir) : new File(Environment.getExternalStorageDirectory(), "Subtitles");
    }

    /** The search is local, so a session holds nothing: login always succeeds. */
    @Override
    public boolean login(String user, String password, String language, String userAgent) {
        return true;
    }

    @Override
    public void logout() {
    }

    @Override
    public List<SubtitleInfo> searchSubtitles(String language, String query, String season, String episode) throws IOException {
        List<String> words = words(query);
        if (season != null && !season.isEmpty()) words.add(season);
        if (episode != null && !episode.isEmpty()) words.add(episode);
        return search(language, words);
    }

    @Override
    public List<SubtitleInfo> searchSubtitles(String language, File video) throws IOException {
        String name = video.getName();
        int dot = name.lastIndexOf('.');
        return search(language, words(dot > 0 ? name.substring(0, dot) : name));
    }

    @Override
    public List<SubtitleFile> downloadSubtitles(int subtitleFileId) throws IOException {
        SubtitleInfo info;
        synchronized (found) {
            if (subtitleFileId < 0 || subtitleFileId >= found.size()) throw new IOException("No subtitle file " + subtitleFileId);
            info = found.get(subtitleFileId);
        }
        return Collections.singletonList(new SubtitleFile(info.file));
    }

    /** Subtitle files under the folder whose name holds every word and whose language tag (if any) matches. */
    private List<SubtitleInfo> search(String language, List<String> words) throws IOException {
        File dir = subtitlesDir();
        if (!dir.isDirectory()) throw new IOException("No subtitle folder " + dir);
        List<File> files = new ArrayList<>();
        collect(dir, files);
        Collections.sort(files);
        List<SubtitleInfo> result = new ArrayList<>();
        synchronized (found) {
            for (File file : files) {
                String name = file.getName();
                String base = name.substring(0, name.lastIndexOf('.'));
                String fileLanguage = languageTag(base);
                if (!fileLanguage.isEmpty() && language != null && !language.isEmpty() && !fileLanguage.equals(language)) continue;
                List<String> nameWords = words(base);
                if (!nameWords.containsAll(words)) continue;
                SubtitleInfo info = new SubtitleInfo(found.size(), file, fileLanguage);
                found.add(info);
                result.add(info);
            }
        }
        return result;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else if (formatOf(child.getName()) != null) {
                out.add(child);
            }
        }
    }

    /** The format (extension) of a subtitle file name, or null when it is no subtitle file. */
    public static String formatOf(String name) {
        int dot = name.lastIndexOf('.');
        if (dot <= 0) return null;
        String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String format : FORMATS) {
            if (format.equals(ext)) return format;
        }
        return null;
    }

    /** The language of a name like "movie.en" or "movie.eng" as ISO 639-2, or "" when it has no tag. */
    private static String languageTag(String base) {
        int dot = base.lastIndexOf('.');
        if (dot < 0) return "";
        String tag = base.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (tag.length() < 2 || tag.length() > 3 || !tag.chars().allMatch(Character::isLetter)) return "";
        try {
            return new Locale(tag).getISO3Language();
        } catch (MissingResourceException e) {
            return "";
        }
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        if (text == null) return words;
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) words.add(w);
        }
        return words;
    }
}
