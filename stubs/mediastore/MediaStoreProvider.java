// Stand-in for the phone's media store: a ContentProvider for authority "media" over SQLite that indexes the audio and video files under external storage.
package mediastore;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Answers content://media/&lt;volume&gt;/... as a phone does: audio/media, video/media,
 * images/media, file, audio/albums, audio/artists, audio/genres (+ members), audio/playlists
 * (+ members, with insert, delete and the "move" update) and audio/albumart. Selections and sort
 * orders are SQL over the MediaStore column names and are passed through. All volumes share one
 * index. scan(Context) indexes the files under external storage; a
 * ACTION_MEDIA_SCANNER_SCAN_FILE broadcast re-indexes one file or folder.
 */
public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    public static final String METHOD_SCAN = "scan";

    static final int TYPE_IMAGE = 1, TYPE_AUDIO = 2, TYPE_VIDEO = 3;
    static final String UNKNOWN = "<unknown>";

    /** Columns of an indexed file, in table order. */
    static final String[] FILE_COLUMNS = {"_data", "_display_name", "title", "_size", "mime_type", "media_type",
            "date_added", "date_modified", "datetaken", "duration", "width", "height", "resolution", "bucket_id",
            "bucket_display_name", "artist_id", "album_id", "artist", "album", "album_artist", "genre", "track",
            "year", "composer", "description", "is_music", "is_ringtone", "is_alarm", "is_notification", "is_podcast"};

    private static final List<String> TEXT_COLUMNS = Arrays.asList("_display_name", "title", "mime_type", "resolution",
            "bucket_display_name", "artist", "album", "album_artist", "genre", "composer");

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[][] types = {
                {"mp3", "audio/mpeg"}, {"m4a", "audio/mp4"}, {"aac", "audio/aac"}, {"ogg", "audio/ogg"},
                {"oga", "audio/ogg"}, {"opus", "audio/ogg"}, {"wav", "audio/x-wav"}, {"flac", "audio/flac"},
                {"amr", "audio/amr"}, {"mid", "audio/midi"}, {"midi", "audio/midi"}, {"wma", "audio/x-ms-wma"},
                {"mka", "audio/x-matroska"},
                {"mp4", "video/mp4"}, {"m4v", "video/mp4"}, {"3gp", "video/3gpp"}, {"3g2", "video/3gpp2"},
                {"mkv", "video/x-matroska"}, {"webm", "video/webm"}, {"avi", "video/avi"}, {"mov", "video/quicktime"},
                {"flv", "video/x-flv"}, {"wmv", "video/x-ms-wmv"}, {"ts", "video/mp2ts"}, {"mpg", "video/mpeg"},
                {"mpeg", "video/mpeg"}, {"vob", "video/mpeg"}, {"rmvb", "application/vnd.rn-realmedia-vbr"},
                {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"webp", "image/webp"}, {"bmp", "image/bmp"}};
        for (String[] t : types) MIME_TYPES.put(t[0], t[1]);
    }

    private SQLiteOpenHelper helper;

    /** Indexes the audio and video files under external storage, as the phone's scanner does. */
    public static void scan(Context context) {
        context.getContentResolver().call(Uri.parse("content://" + AUTHORITY), METHOD_SCAN, null, null);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media_store.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder files = new StringBuilder("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (String column : FILE_COLUMNS) {
                    files.append(", ").append(column).append(column.equals("_data") ? " TEXT UNIQUE" : TEXT_COLUMNS.contains(column) ? " TEXT" : " INTEGER");
                }
                db.execSQL(files.append(")").toString());
                db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)");
                db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, genre_id INTEGER, UNIQUE(audio_id, genre_id))");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT, date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER NOT NULL, playlist_id INTEGER NOT NULL, play_order INTEGER NOT NULL)");
                db.execSQL("CREATE VIEW images AS SELECT * FROM files WHERE media_type=" + TYPE_IMAGE);
                db.execSQL("CREATE VIEW audio AS SELECT * FROM files WHERE media_type=" + TYPE_AUDIO);
                db.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type=" + TYPE_VIDEO);
                // The album_key here, and artist_key in the next view, hold the plain names,
                // unlike Android, whose keys are normalised sort keys made by
                // MediaStore.Audio.keyFor.
                db.execSQL("CREATE VIEW album_info AS SELECT album_id AS _id, album, album AS album_key, MAX(artist) AS artist,"
                        + " MAX(artist_id) AS artist_id, COUNT(*) AS numsongs, COUNT(*) AS number_of_songs,"
                        + " MIN(year) AS minyear, MAX(year) AS maxyear, MIN(year) AS first_year, MAX(year) AS last_year"
                        + " FROM audio WHERE is_music=1 GROUP BY album_id");
                db.execSQL("CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, artist AS artist_key,"
                        + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                        + " FROM audio WHERE is_music=1 GROUP BY artist_id");
                db.execSQL("CREATE VIEW genre_info AS SELECT _id, name FROM genres WHERE _id IN (SELECT genre_id FROM audio_genres_map)");
                db.execSQL("CREATE VIEW genre_members AS SELECT audio.*, audio._id AS audio_id, audio_genres_map.genre_id AS genre_id"
                        + " FROM audio_genres_map JOIN audio ON audio_genres_map.audio_id=audio._id");
                StringBuilder members = new StringBuilder("CREATE VIEW playlist_members AS SELECT audio_playlists_map._id AS _id,"
                        + " audio_playlists_map.audio_id AS audio_id, playlist_id, play_order");
                for (String column : FILE_COLUMNS) members.append(", audio.").append(column);
                db.execSQL(members.append(" FROM audio_playlists_map JOIN audio ON audio_playlists_map.audio_id=audio._id").toString());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                if (data != null && data.getPath() != null) scanPath(new File(data.getPath()));
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, filter);
        }
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (METHOD_SCAN.equals(method)) {
            scanPath(Environment.getExternalStorageDirectory());
            return Bundle.EMPTY;
        }
        return super.call(method, arg, extras);
    }

    // ------------------------------------------------------------------ URIs

    /** What a URI names: the view or table, and the conditions its path adds. */
    private static final class Target {
        String table;
        int mediaType;
        final List<String> where = new ArrayList<>();
        final List<String> args = new ArrayList<>();
        boolean albumArt;
        long playlistId = -1;
        long itemId = -1;

        void is(String column, String value) {
            where.add(column + "=?");
            args.add(value);
        }
    }

    private static Target parse(Uri uri) {
        List<String> s = uri.getPathSegments();
        Target t = new Target();
        if (s.size() < 2) throw new IllegalArgumentException("Unknown URI " + uri);
        String kind = s.get(1);
        String sub = s.size() > 2 ? s.get(2) : null;
        String id = null;
        if (kind.equals("file")) {
            t.table = "files";
            id = s.size() > 2 ? s.get(2) : null;
        } else if ((kind.equals("audio") || kind.equals("video") || kind.equals("images")) && "media".equals(sub)) {
            t.table = kind;
            t.mediaType = kind.equals("audio") ? TYPE_AUDIO : kind.equals("video") ? TYPE_VIDEO : TYPE_IMAGE;
            id = s.size() > 3 ? s.get(3) : null;
        } else if (kind.equals("audio") && "albums".equals(sub)) {
            t.table = "album_info";
            id = s.size() > 3 ? s.get(3) : null;
        } else if (kind.equals("audio") && "artists".equals(sub)) {
            t.table = "artist_info";
            id = s.size() > 3 ? s.get(3) : null;
        } else if (kind.equals("audio") && "albumart".equals(sub) && s.size() > 3) {
            t.albumArt = true;
            t.table = "audio";
            t.is("album_id", String.valueOf(Long.parseLong(s.get(3))));
        } else if (kind.equals("audio") && "genres".equals(sub)) {
            if (s.size() > 4 && "members".equals(s.get(4))) {
                t.table = "genre_members";
                t.is("genre_id", String.valueOf(Long.parseLong(s.get(3))));
            } else {
                t.table = "genre_info";
                id = s.size() > 3 ? s.get(3) : null;
            }
        } else if (kind.equals("audio") && "playlists".equals(sub)) {
            if (s.size() > 4 && "members".equals(s.get(4))) {
                t.table = "playlist_members";
                t.playlistId = Long.parseLong(s.get(3));
                t.is("playlist_id", String.valueOf(t.playlistId));
                id = s.size() > 5 ? s.get(5) : null;
            } else {
                t.table = "playlists";
                id = s.size() > 3 ? s.get(3) : null;
            }
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (id != null) {
            t.itemId = Long.parseLong(id);
            t.is("_id", String.valueOf(t.itemId));
        }
        return t;
    }

    /** The URI's own conditions, then the caller's selection; arguments in the same order. */
    private static String selection(Target t, String selection) {
        List<String> parts = new ArrayList<>(t.where);
        if (selection != null && !selection.trim().isEmpty()) parts.add("(" + selection + ")");
        return parts.isEmpty() ? null : String.join(" AND ", parts);
    }

    private static String[] arguments(Target t, String[] selectionArgs) {
        List<String> all = new ArrayList<>(t.args);
        if (selectionArgs != null) all.addAll(Arrays.asList(selectionArgs));
        return all.toArray(new String[0]);
    }

    // ------------------------------------------------------------------ query

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = parse(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(t.table);
        String limit = uri.getQueryParameter("limit");
        Cursor c = qb.query(helper.getReadableDatabase(), projection, selection(t, selection), arguments(t, selectionArgs),
                null, null, sortOrder, limit);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        Target t = parse(uri);
        if (t.mediaType != 0 && t.itemId >= 0) {
            try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
                if (c.moveToFirst()) return c.getString(0);
            }
        }
        // Collection URIs and the playlist, album, artist and genre tables get null here, unlike
        // Android, which answers with vnd.android.cursor.dir/... and vnd.android.cursor.item/...
        // types.
        return null;
    }

    // ------------------------------------------------------------------ insert

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = parse(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        Uri inserted;
        if (t.table.equals("playlists")) {
            ContentValues v = new ContentValues(values);
            long now = System.currentTimeMillis() / 1000;
            if (!v.containsKey("date_added")) v.put("date_added", now);
            v.put("date_modified", now);
            inserted = ContentUris.withAppendedId(uri, db.insertOrThrow("playlists", null, v));
        } else if (t.table.equals("playlist_members")) {
            ContentValues v = new ContentValues(values);
            v.put("playlist_id", t.playlistId);
            if (!v.containsKey("play_order")) {
                v.put("play_order", longFor(db, "SELECT IFNULL(MAX(play_order) + 1, 0) FROM audio_playlists_map WHERE playlist_id=?",
                        String.valueOf(t.playlistId)));
            }
            inserted = ContentUris.withAppendedId(uri, db.insertOrThrow("audio_playlists_map", null, v));
        } else if (t.mediaType != 0 || t.table.equals("files")) {
            String path = values.getAsString("_data");
            File file = path != null ? new File(path) : newFile(values, t.mediaType);
            ContentValues v = file.isFile() ? describe(file) : new ContentValues();
            v.putAll(values);
            if (t.mediaType != 0) v.put("media_type", t.mediaType);
            inserted = ContentUris.withAppendedId(uri, store(db, v));
        } else {
            throw new UnsupportedOperationException("Insert not supported on " + uri);
        }
        notifyChange(uri);
        return inserted;
    }

    /** As on Android 10+: an insert without _data gets a new, empty file in the folder its kind goes to. */
    private static File newFile(ContentValues values, int mediaType) {
        String dir = values.getAsString("relative_path");
        if (dir == null) {
            dir = Boolean.TRUE.equals(values.getAsBoolean("is_ringtone")) ? "Ringtones"
                    : Boolean.TRUE.equals(values.getAsBoolean("is_notification")) ? "Notifications"
                    : mediaType == TYPE_AUDIO ? "Music" : mediaType == TYPE_VIDEO ? "Movies" : mediaType == TYPE_IMAGE ? "Pictures" : "Download";
        }
        String name = values.getAsString("_display_name") != null ? values.getAsString("_display_name") : values.getAsString("title");
        if (name == null) name = String.valueOf(System.currentTimeMillis());
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        int dot = name.lastIndexOf('.');
        File file = new File(folder, name);
        for (int n = 1; file.exists(); n++) {
            file = new File(folder, dot > 0 ? name.substring(0, dot) + " (" + n + ")" + name.substring(dot) : name + " (" + n + ")");
        }
        try {
            if (!file.createNewFile()) throw new IllegalStateException("Cannot create " + file);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot create " + file, e);
        }
        return file;
    }

    // ------------------------------------------------------------------ delete

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = parse(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = selection(t, selection);
        String[] args = arguments(t, selectionArgs);
        int count;
        if (t.table.equals("playlists")) {
            db.beginTransaction();
            try {
                db.execSQL("DELETE FROM audio_playlists_map WHERE playlist_id IN (SELECT _id FROM playlists"
                        + (where == null ? "" : " WHERE " + where) + ")", args);
                count = db.delete("playlists", where, args);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else if (t.table.equals("playlist_members")) {
            count = db.delete("audio_playlists_map", "_id IN (SELECT _id FROM playlist_members" + (where == null ? "" : " WHERE " + where) + ")", args);
            renumber(db, t.playlistId);
        } else if (t.mediaType != 0 || t.table.equals("files")) {
            // Only the index rows go; the files stay on disk, unlike Android, where deleting a
            // media row also deletes its file.
            count = db.delete("files", "_id IN (SELECT _id FROM " + t.table + (where == null ? "" : " WHERE " + where) + ")", args);
            dropOrphans(db);
        } else {
            throw new UnsupportedOperationException("Delete not supported on " + uri);
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    // ------------------------------------------------------------------ update

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = parse(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = selection(t, selection);
        String[] args = arguments(t, selectionArgs);
        int count;
        if (t.table.equals("playlist_members") && "true".equals(uri.getQueryParameter("move"))) {
            // MediaStore.Audio.Playlists.Members.moveItem: the last segment is the position moved from
            Integer to = values.getAsInteger("play_order");
            count = to != null && move(db, t.playlistId, (int) t.itemId, to) ? 1 : 0;
        } else if (t.table.equals("playlists")) {
            ContentValues v = new ContentValues(values);
            v.put("date_modified", System.currentTimeMillis() / 1000);
            count = db.update("playlists", v, where, args);
        } else if (t.table.equals("playlist_members")) {
            count = db.update("audio_playlists_map", values, "_id IN (SELECT _id FROM playlist_members" + (where == null ? "" : " WHERE " + where) + ")", args);
        } else if (t.mediaType != 0 || t.table.equals("files")) {
            ContentValues v = new ContentValues(values);
            if (v.containsKey("artist")) v.put("artist_id", keyOf(db, "artists", "artist", v.getAsString("artist")));
            if (v.containsKey("album")) v.put("album_id", keyOf(db, "albums", "album", v.getAsString("album")));
            count = db.update("files", v, "_id IN (SELECT _id FROM " + t.table + (where == null ? "" : " WHERE " + where) + ")", args);
        } else {
            throw new UnsupportedOperationException("Update not supported on " + uri);
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    /** Moves the member at position from to position to; play orders become 0..n-1. */
    private static boolean move(SQLiteDatabase db, long playlistId, int from, int to) {
        List<Long> ids = memberIds(db, playlistId);
        if (from < 0 || from >= ids.size() || to < 0 || to >= ids.size()) return false;
        ids.add(to, ids.remove(from));
        writeOrder(db, ids);
        return true;
    }

    private static void renumber(SQLiteDatabase db, long playlistId) {
        writeOrder(db, memberIds(db, playlistId));
    }

    private static List<Long> memberIds(SQLiteDatabase db, long playlistId) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT _id FROM audio_playlists_map WHERE playlist_id=? ORDER BY play_order, _id",
                new String[]{String.valueOf(playlistId)})) {
            while (c.moveToNext()) ids.add(c.getLong(0));
        }
        return ids;
    }

    private static void writeOrder(SQLiteDatabase db, List<Long> ids) {
        db.beginTransaction();
        try {
            for (int i = 0; i < ids.size(); i++) {
                db.execSQL("UPDATE audio_playlists_map SET play_order=? WHERE _id=?", new Object[]{i, ids.get(i)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ------------------------------------------------------------------ album art and files

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target t = parse(uri);
        if (t.albumArt) return ParcelFileDescriptor.open(albumArt(t), ParcelFileDescriptor.MODE_READ_ONLY);
        if ((t.mediaType != 0 || t.table.equals("files")) && t.itemId >= 0) {
            try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
                if (c.moveToFirst()) return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
            }
        }
        throw new FileNotFoundException("No file for " + uri);
    }

    /** The album's cover: the picture in one of its files, else a cover image beside them. */
    private File albumArt(Target t) throws FileNotFoundException {
        List<String> paths = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT _data FROM audio WHERE " + selection(t, null),
                arguments(t, null))) {
            while (c.moveToNext()) paths.add(c.getString(0));
        }
        File cache = new File(getContext().getCacheDir(), "albumart/" + t.args.get(0) + ".img");
        for (String path : paths) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture != null) {
                    cache.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(cache)) {
                        out.write(picture);
                    }
                    return cache;
                }
            } catch (Exception ignored) {
                // no readable picture in this file
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            File dir = new File(path).getParentFile();
            for (String name : new String[]{"AlbumArt.jpg", "cover.jpg", "folder.jpg", "cover.png", "folder.png"}) {
                File image = new File(dir, name);
                if (image.isFile()) return image;
            }
        }
        throw new FileNotFoundException("No album art for album " + t.args.get(0));
    }

    // ------------------------------------------------------------------ scanning

    /** Indexes a file, or every media file under a folder; drops the entries of files gone from it. */
    synchronized void scanPath(File root) {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<File> found = new ArrayList<>();
        if (root.isDirectory()) {
            collect(root, found);
        } else if (root.isFile() && mediaTypeOf(root.getName()) != 0) {
            found.add(root);
        }
        db.beginTransaction();
        try {
            for (File file : found) {
                try (Cursor c = db.rawQuery("SELECT date_modified, _size FROM files WHERE _data=?", new String[]{file.getAbsolutePath()})) {
                    if (c.moveToFirst() && c.getLong(0) == file.lastModified() / 1000 && c.getLong(1) == file.length()) continue;
                }
                store(db, describe(file));
            }
            String prefix = root.getAbsolutePath();
            List<Long> gone = new ArrayList<>();
            try (Cursor c = db.rawQuery("SELECT _id, _data FROM files WHERE _data=? OR _data LIKE ? ESCAPE '\\'",
                    new String[]{prefix, escapeLike(prefix) + "/%"})) {
                while (c.moveToNext()) {
                    if (!new File(c.getString(1)).exists()) gone.add(c.getLong(0));
                }
            }
            for (long id : gone) db.delete("files", "_id=?", new String[]{String.valueOf(id)});
            dropOrphans(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(Uri.parse("content://" + AUTHORITY + "/external"));
    }

    private static void collect(File dir, List<File> out) {
        if (new File(dir, ".nomedia").exists()) return;
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.getName().startsWith(".")) continue;
            if (child.isDirectory()) {
                collect(child, out);
            } else if (mediaTypeOf(child.getName()) == TYPE_AUDIO || mediaTypeOf(child.getName()) == TYPE_VIDEO) {
                out.add(child);
            }
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    static int mediaTypeOf(String name) {
        String mime = MIME_TYPES.get(extension(name));
        if (mime == null) return 0;
        if (mime.startsWith("audio/")) return TYPE_AUDIO;
        if (mime.startsWith("image/")) return TYPE_IMAGE;
        return TYPE_VIDEO;
    }

    /** The columns of a file, read from the file system and its metadata. */
    static ContentValues describe(File file) {
        ContentValues v = new ContentValues();
        String name = file.getName();
        int type = mediaTypeOf(name);
        File parent = file.getAbsoluteFile().getParentFile();
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", name);
        v.put("_size", file.length());
        v.put("mime_type", MIME_TYPES.get(extension(name)));
        v.put("media_type", type);
        v.put("date_added", System.currentTimeMillis() / 1000);
        v.put("date_modified", file.lastModified() / 1000);
        v.put("datetaken", file.lastModified());
        v.put("bucket_id", parent == null ? 0 : parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        v.put("bucket_display_name", parent == null ? "" : parent.getName());
        int dot = name.lastIndexOf('.');
        String title = dot > 0 ? name.substring(0, dot) : name;
        String artist = null, album = null, albumArtist = null, genre = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            title = orElse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE), title);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            albumArtist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            v.put("composer", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER));
            String mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            if (mime != null) v.put("mime_type", mime);
            v.put("duration", number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            // The track column keeps only the leading track number, unlike Android, which also
            // encodes the disc number in it (1xxx for disc one, 2xxx for disc two).
            v.put("track", number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER)));
            v.put("year", number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)));
            // Width, height and resolution are filled only for videos, unlike Android, which
            // stores them for images too.
            if (type == TYPE_VIDEO) {
                Long width = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                Long height = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                v.put("width", width);
                v.put("height", height);
                if (width != null && height != null) v.put("resolution", width + "x" + height);
            }
            Long taken = date(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));
            if (taken != null) v.put("datetaken", taken);
        } catch (Exception e) {
            // unreadable metadata: the file-system values stay
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        v.put("title", title);
        if (type == TYPE_AUDIO) {
            String lower = file.getAbsolutePath().toLowerCase(Locale.ROOT);
            boolean ringtone = lower.contains("/ringtones/"), notification = lower.contains("/notifications/"),
                    alarm = lower.contains("/alarms/"), podcast = lower.contains("/podcasts/");
            v.put("artist", orElse(artist, UNKNOWN));
            v.put("album", orElse(album, parent == null ? UNKNOWN : parent.getName()));
            v.put("album_artist", albumArtist);
            v.put("genre", genre);
            v.put("is_ringtone", ringtone ? 1 : 0);
            v.put("is_notification", notification ? 1 : 0);
            v.put("is_alarm", alarm ? 1 : 0);
            v.put("is_podcast", podcast ? 1 : 0);
            v.put("is_music", ringtone || notification || alarm || podcast ? 0 : 1);
        }
        return v;
    }

    /** Writes a file's row (a new one, or over the row of the same path) with its artist, album and genre keys. */
    private static long store(SQLiteDatabase db, ContentValues values) {
        ContentValues v = new ContentValues(values);
        Integer type = v.getAsInteger("media_type");
        if (type != null && type == TYPE_AUDIO) {
            if (v.getAsString("artist") == null) v.put("artist", UNKNOWN);
            if (v.getAsString("album") == null) v.put("album", UNKNOWN);
            if (v.getAsInteger("is_music") == null) v.put("is_music", 1);
            v.put("artist_id", keyOf(db, "artists", "artist", v.getAsString("artist")));
            v.put("album_id", keyOf(db, "albums", "album", v.getAsString("album")));
        }
        String path = v.getAsString("_data");
        long id = longFor(db, "SELECT IFNULL(MAX(_id), -1) FROM files WHERE _data=?", path);
        if (id >= 0) {
            v.remove("date_added");
            db.update("files", v, "_id=?", new String[]{String.valueOf(id)});
        } else {
            id = db.insertOrThrow("files", null, v);
        }
        db.delete("audio_genres_map", "audio_id=?", new String[]{String.valueOf(id)});
        String genre = v.getAsString("genre");
        if (type != null && type == TYPE_AUDIO && genre != null && !genre.trim().isEmpty()) {
            ContentValues map = new ContentValues();
            map.put("audio_id", id);
            map.put("genre_id", keyOf(db, "genres", "name", genre.trim()));
            db.insert("audio_genres_map", null, map);
        }
        return id;
    }

    /** Removes what points at files no longer indexed. */
    private static void dropOrphans(SQLiteDatabase db) {
        db.execSQL("DELETE FROM audio_playlists_map WHERE audio_id NOT IN (SELECT _id FROM files)");
        db.execSQL("DELETE FROM audio_genres_map WHERE audio_id NOT IN (SELECT _id FROM files)");
    }

    private static long keyOf(SQLiteDatabase db, String table, String column, String value) {
        long id = longFor(db, "SELECT IFNULL(MAX(_id), -1) FROM " + table + " WHERE " + column + "=?", value);
        if (id >= 0) return id;
        ContentValues v = new ContentValues();
        v.put(column, value);
        return db.insertOrThrow(table, null, v);
    }

    private static long longFor(SQLiteDatabase db, String sql, String arg) {
        try (Cursor c = db.rawQuery(sql, new String[]{arg})) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    private static String orElse(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value;
    }

    /** The leading number of a value such as "3" or "3/12"; null when there is none. */
    private static Long number(String value) {
        if (value == null) return null;
        int end = 0;
        String s = value.trim();
        while (end < s.length() && Character.isDigit(s.charAt(end))) end++;
        return end == 0 ? null : Long.parseLong(s.substring(0, end));
    }

    /** A metadata date such as 20240131T101500.000Z, in milliseconds. */
    private static Long date(String value) {
        if (value == null || value.length() < 15) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value.substring(0, 15)).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    private static String escapeLike(String s) {
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        List<String> s = uri.getPathSegments();
        if (!s.isEmpty()) {
            getContext().getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/" + s.get(0)), null);
        }
    }
}
