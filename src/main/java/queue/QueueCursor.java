/*
 * Reads the music service's queue of track ids and fetches the requested columns for them from the
 * external audio media store in batches. Each row is cached as strings under its track id. load
 * runs in the constructor and again on requery, and it rereads the queue after removing ids the
 * store did not return. Moving the cursor picks the row for that queue entry, and the numeric
 * getters parse its strings.
 */
package queue;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.MediaStore;

import java.util.HashMap;

import app.media.helpers.MusicUtils;
import app.musicservice.aidl.MusicServiceInterface;

/**
 * The music service's queue as a Cursor: one row per queue entry, in queue order, with the
 * requested MediaStore columns of that track. Ids gone from the media store are dropped from the
 * queue.
 */
public class QueueCursor extends AbstractCursor {
    public final Context context;
    public final MusicServiceInterface service;
    public final String[] columns;
    public long[] queue = new long[0];
    public int size;
    /** The row the cursor is on. */
    public int position = -1;
    /**
     * Row values by track id; if the queue holds an id more than once, each of those entries
     * shares one row.
     */
    public final HashMap<Long, String[]> rows = new HashMap<>();
    public String[] row;

    public QueueCursor(Context context, MusicServiceInterface service, String[] columns) {
        this.context = context;
        this.service = service;
        this.columns = columns;
        load();
    }

    public final void load() {
        rows.clear();
        try {
            queue = service.getQueue();
        } catch (RemoteException e) {
            // A failed call leaves an empty queue, so the cursor ends up with zero rows.
            queue = new long[0];
        }
        // Read in groups so the number of query arguments stays small.
        for (int start = 0; start < queue.length; start += 500) {
            int end = Math.min(queue.length, start + 500);
            StringBuilder where = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
            String[] args = new String[end - start];
            for (int i = start; i < end; i++) {
                where.append(i > start ? ",?" : "?");
                args[i - start] = String.valueOf(queue[i]);
            }
            Cursor c = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, where.append(')').toString(), args, null);
            if (c == null) continue;
            int idColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            while (c.moveToNext()) {
                String[] values = new String[columns.length];
                // Index k matches columns[k] because the requested column array was passed as the
                // projection.
                for (int k = 0; k < values.length; k++) values[k] = c.getString(k);
                rows.put(c.getLong(idColumn), values);
            }
            c.close();
        }
        long[] missing = new long[queue.length];
        int n = 0;
        // Collects queue ids that no batch returned, including every id of a batch whose query
        // came back null.
        for (long id : queue) if (!rows.containsKey(id)) missing[n++] = id;
        if (n > 0) {
            try {
                long[] gone = new long[n];
                System.arraycopy(missing, 0, gone, 0, n);
                service.removeTracks(gone);
                // Reread because removal changes the queue; if either call throws, the old queue
                // with its missing ids is kept and their rows stay null.
                queue = service.getQueue();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        size = queue.length;
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        if (newPosition < 0 || newPosition >= size) return false;
        row = rows.get(queue[newPosition]);
        position = newPosition;
        // Returns false for an entry without a row, yet position is still set and the getters then
        // give null or 0.
        return row != null;
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public String[] getColumnNames() {
        return columns;
    }

    @Override
    public String getString(int column) {
        return row == null ? null : row[column];
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        String value = getString(column);
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            // A value such as "3.7" fails the long parse and is read as a double, giving 3.
            return (long) getDouble(column);
        }
    }

    @Override
    public float getFloat(int column) {
        return (float) getDouble(column);
    }

    @Override
    public double getDouble(int column) {
        String value = getString(column);
        try {
            return value == null ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean isNull(int column) {
        return getString(column) == null;
    }

    @Override
    public boolean requery() {
        load();
        // Reloads before the base requery, which reports the change to observers.
        return super.requery();
    }
}
