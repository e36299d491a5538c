// Stand-in for Firebase Remote Config: no server; a fetch completes and the values are the defaults the app sets.
package remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Keeps the defaults read from an XML resource and an active map. Unlike the Firebase library,
 * whose fetch goes to a server, fetch here copies the defaults into the active map at once on the
 * caller's thread and completes its task with whether anything changed. The getters look in the
 * active map first, then in the defaults.
 */
public class RemoteConfig {
    /** Work is local and short, so it runs on the caller's thread. */
    public final Executor executor = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    RemoteConfig(Context context) {
        this.context = context;
    }

    /** Reads the defaults from an XML resource: defaultsMap / entry / key, value. */
    public void setDefaults(int xmlResId) {
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(xmlResId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        read.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(read);
        }
    }

    /** Fetches and activates: with no server, the activated values are the defaults. */
    public Task<Boolean> fetch() {
        Task<Boolean> task = new Task<>();
        boolean changed;
        synchronized (this) {
            changed = !active.equals(defaults);
            active.clear();
            active.putAll(defaults);
        }
        task.setResult(changed);
        return task;
    }

    private synchronized String value(String key) {
        String v = active.get(key);
        return v != null ? v : defaults.get(key);
    }

    public long getLong(String key) {
        String v = value(key);
        if (v == null) return 0L;
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public boolean getBoolean(String key) {
        String v = value(key);
        if (v == null) return false;
        switch (v.toLowerCase(java.util.Locale.ROOT)) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return true;
            default:
                return false;
        }
    }
}
