package app.media.filter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** File extensions by media kind, lower case with the leading dot. */
public class FileExtensions {
    public static final Set<String> videoExtensions = set(".3g2", ".3gp", ".3gpp", ".asf", ".avi", ".divx",
            ".f4v", ".flv", ".m2ts", ".m2v", ".m4v", ".mkv", ".mov", ".mp4", ".mpeg", ".mpg", ".mts", ".ogm",
            ".ogv", ".rm", ".rmvb", ".ts", ".vob", ".webm", ".wmv");
    public static final Set<String> audioExtensions = set(".aac", ".ac3", ".aif", ".aiff", ".amr", ".ape",
            ".flac", ".m4a", ".mid", ".mka", ".mp3", ".oga", ".ogg", ".opus", ".wav", ".wma");
    /**
     * Declared after the two sets it joins: static fields initialise in text order, and placed
     * earlier it would read them as null.
     */
    public static final Set<String> mediaExtensions = union(videoExtensions, audioExtensions);

    /**
     * These names share the same set objects as the fields they point to; no copies are made.
     */
    public static final Set<String> VIDEO = videoExtensions;
    public static final Set<String> AUDIO = audioExtensions;
    /** Playlists. */
    public static final Set<String> OTHER = set(".m3u", ".m3u8", ".pls");
    /**
     * Left out of storage scans: ".ts" also names the segment files of saved streams, which
     * would flood the lists.
     */
    public static final Set<String> EXCLUDED = set(".ts");
    /** Every video kind, the excluded ones included. */
    public static final Set<String> LOCKED = VIDEO;

    /**
     * Unmodifiable, so a caller can't change these shared sets; add or remove throws
     * UnsupportedOperationException. Lookups are case-sensitive: ".MP4" is not found, so callers
     * must lower-case first.
     */
    private static Set<String> set(String... extensions) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(extensions)));
    }

    private static Set<String> union(Set<String> a, Set<String> b) {
        Set<String> all = new HashSet<>(a);
        all.addAll(b);
        return Collections.unmodifiableSet(all);
    }
}
