package cast;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.google.android.gms.cast.MediaInfo;

import java.io.File;
import java.util.Locale;

import connection.ConnectionManager;

/**
 * Describes local files for a cast device, which fetches them from the app's HTTP server on this
 * device's Wi-Fi address.
 */
public class CastMediaHelper extends ConnectionManager {
    /** Port of the casting HTTP server. */
    public static final int PORT = 8089;

    /** Title, type, length and server address of a local file. */
    public Bundle getMediaInfo(Context context, String path) {
        Bundle meta = new Bundle();
        File file = new File(path);
        meta.putString("title", file.getName());
        // Passed as a file URI so characters such as spaces are escaped and the extension can
        // still be found. A name without an extension gives "", and then mime may be null.
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // If the file cannot be read, the title stays the file name, the mime stays the one from
        // the extension, and no duration is stored.
        try {
            retriever.setDataSource(path);
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if (title != null) meta.putString("title", title);
            String type = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            if (type != null) mime = type;
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The value is in milliseconds. Text that is not a number throws, and the catch below
            // handles it.
            if (duration != null) meta.putLong("duration", Long.parseLong(duration));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        meta.putString("mime", mime);
        // Slashes are kept and everything else is escaped, e.g. "/music/My Song.mp3" becomes
        // "/music/My%20Song.mp3". The path must begin with "/" because none follows the port.
        meta.putString("url", "http://" + wifiAddress(context) + ":" + PORT + Uri.encode(path, "/"));
        return meta;
    }

    /**
     * The cast description of a file from getMediaInfo. A video without a known type is sent as
     * video/mp4, other files as audio/mpeg; the single flag tells an item cast on its own from one
     * of a queue, which needs nothing different here.
     */
    public static MediaInfo buildCastMediaInfo(Bundle meta, String path, boolean video, boolean single) {
        String mime = meta.getString("mime");
        if (mime == null) mime = video ? "video/mp4" : "audio/mpeg";
        return new MediaInfo.Builder(meta.getString("url"))
                .setContentType(mime)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setStreamDuration(meta.getLong("duration", -1))
                .setTitle(meta.getString("title", new File(path).getName()))
                .build();
    }

    private static String wifiAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager the address is 0.0.0.0.
        int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        return String.format(Locale.ROOT, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }
}
