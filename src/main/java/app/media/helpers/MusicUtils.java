/*
 * Static helpers shared by the music screens. They bind MusicPlayServiceJTN and keep its AIDL
 * handle in the static service field, which the playback helpers then drive. They also run the
 * playlist dialogs, start track actions as intents, and query MediaStore to map cursors, file
 * paths and folders to track ids and back. Until a binding connects, service is null, and the
 * playback helpers then do nothing, return false or show the no-tracks toast. The id/path lookups
 * batch their IN queries 500 at a time and return results in the caller's order.
 */
package app.media.helpers;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import app.browser.MediaFileUtils;
import app.musicservice.aidl.MusicServiceInterface;
import thumbnail.ThumbnailCache;
import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.activity.PermissionActivityn;
import videoplayer.mediaplayer.hdplayer.activity.fayalaccessaudioJTN;
import videoplayer.mediaplayer.hdplayer.audio.service.MusicPlayServiceJTN;

/**
 * The music side's helpers: the bound playback service, media store queries of tracks, albums,
 * artists, genres, folders and playlists, and the actions the track menus offer.
 */
public class MusicUtils {

    /** The bound music service; null while none is bound. */
    public static MusicServiceInterface service = null;
    /**
     * Returned instead of null by getTrackIds(Cursor) and getSelectedTrackIds when there is no
     * cursor.
     */
    public static final long[] EMPTY_IDS = new long[0];
    public static final String[] defaultPaths = new String[0];
    /** A cast picker shown over the player, if one is open. */
    public static CastDialog castDialog = null;
    /**
     * One entry per ContextWrapper made by bindMusicService. Each call makes a new wrapper, so
     * every binding is its own entry even for the same activity.
     */
    public static final HashMap<Context, ServiceConnectionWrapper> serviceConnections = new HashMap<>();

    /** Track list columns, in the order TrackListAdapter reads them. */
    public static final String[] TRACK_COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM};

    public interface CastDialog {
        void dismissDialog(boolean animate);
    }

    public interface CompletionListener {
        /**
         * Called by handleMenuAction after it hands an action on, and by createPlaylist after its
         * dialog closes.
         */
        void onComplete();
    }

    /**
     * The handle bindMusicService returns; pass it back to unbindMusicService.
     */
    public static class MusicServiceBinding {
        /**
         * Also the key into serviceConnections, so unbinding needs this same object.
         */
        public final ContextWrapper contextWrapper;

        public MusicServiceBinding(ContextWrapper contextWrapper) {
            this.contextWrapper = contextWrapper;
        }
    }

    /** Keeps service up to date and hands the connection on to the caller's. */
    public static class ServiceConnectionWrapper implements ServiceConnection {
        /**
         * May be null; the wrapper then only keeps the static handle.
         */
        public final ServiceConnection delegate;

        public ServiceConnectionWrapper(ServiceConnection delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // service is set before the delegate runs, so the caller's onServiceConnected can
            // already use it. A null binder leaves the previous handle in place.
            if (binder != null) service = MusicServiceInterface.Stub.asInterface(binder);
            if (delegate != null) delegate.onServiceConnected(name, binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The delegate is told while service still holds the old handle; it is cleared only
            // afterwards.
            if (delegate != null) delegate.onServiceDisconnected(name);
            service = null;
        }
    }

    // ---- the service ----

    public static MusicServiceBinding bindMusicService(Activity context, ServiceConnection connection) {
        // For an activity embedded in a parent, the binding is made on the parent, the outer
        // screen.
        Activity activity = context.getParent() != null ? context.getParent() : context;
        ContextWrapper wrapper = new ContextWrapper(activity);
        // Started as well as bound, so the music goes on when the screens unbind.
        wrapper.startService(new Intent(wrapper, MusicPlayServiceJTN.class));
        ServiceConnectionWrapper serviceConnection = new ServiceConnectionWrapper(connection);
        // Flags 0 means binding alone does not create the service; the startService call above
        // asks for that. On failure nothing is recorded and null is returned, which
        // unbindMusicService accepts.
        if (!wrapper.bindService(new Intent().setClass(wrapper, MusicPlayServiceJTN.class), serviceConnection, 0)) {
            return null;
        }
        serviceConnections.put(wrapper, serviceConnection);
        return new MusicServiceBinding(wrapper);
    }

    public static void unbindMusicService(MusicServiceBinding binding) {
        if (binding == null) return;
        // A binding that is unknown or already unbound finds no entry and is ignored, so unbinding
        // twice does nothing the second time.
        ServiceConnectionWrapper connection = serviceConnections.remove(binding.contextWrapper);
        if (connection == null) return;
        binding.contextWrapper.unbindService(connection);
        // The shared handle is dropped only when no binding is left. The service was also started,
        // so unbinding alone does not stop it.
        if (serviceConnections.isEmpty()) service = null;
    }

    public static boolean isMusicPlaying() {
        try {
            // A dead remote throws RemoteException, which is read here as not playing.
            return service != null && service.isPlaying();
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * A failure is only printed, and the call returns normally.
     */
    public static void stopPlayback() {
        try {
            if (service != null) service.stop();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** Video playback is about to start: the music pauses. */
    public static void prepareForVideo() {
        try {
            // isMusicPlaying checks service for null first, so pause is only reached with a bound
            // service.
            if (isMusicPlaying()) service.pause();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static boolean canWriteSettings(Context context) {
        // Before API 23 this permission is granted at install, so no runtime check is needed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /**
     * Fills the now-playing bar: the background video when one plays, else the current track,
     * and hides it when there is neither.
     */
    public static void updateNowPlaying(Activity activity, Object menuHelper, View view, Object extra) {
        // Nothing happens when there is no view to fill.
        if (view == null) return;
        // When isReady is true, the overlay setup replaces the track details and none of the code
        // below runs.
        if (MyApplication.instance != null && MyApplication.instance.isReady) {
            MediaFileUtils.setupOverlay(view);
            return;
        }
        // -1 means no track. It stays -1 when no service is bound, and the bar is then hidden.
        long id = -1;
        long albumId = -1;
        String title = null;
        String artist = null;
        boolean playing = false;
        try {
            if (service != null) {
                id = service.getAudioId();
                albumId = service.getAlbumId();
                title = service.getTrackName();
                artist = service.getArtistName();
                playing = service.isPlaying();
            }
        } catch (RemoteException e) {
            // A failure partway leaves some fields read, but resetting id hides the bar anyway.
            id = -1;
        }
        if (id < 0) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.artist)).setText(artist);
        ImageView playPause = view.findViewById(R.id.menu_playpause);
        // The icon shows pause while playing and play otherwise. The click listeners are set again
        // on every call, replacing earlier ones.
        playPause.setImageResource(playing ? R.drawable.vec_pause : R.drawable.vec_play);
        playPause.setOnClickListener(new PlayPauseClickListener());
        view.findViewById(R.id.menu_close).setOnClickListener(new PlaybackRestartClickListener());
        // The cover is requested through the albumart content URI built from the service's album
        // id.
        ThumbnailCache.getInstance().displayImage("content://media/external/audio/albumart/" + albumId,
                (ImageView) view.findViewById(R.id.cover));
    }

    // ---- playing ----

    /** Plays ids from position; shuffle turns shuffle on and starts anywhere in the list. */
    public static void playAll(Context context, long[] ids, int position, boolean shuffle) {
        // The toast also shows when no service is bound, not only for an empty list.
        if (ids == null || ids.length == 0 || service == null) {
            Toast.makeText(context, R.string.notracks, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Shuffle is switched on before open, so the list opens already in shuffle mode; this
            // method only ever turns shuffle on.
            if (shuffle) service.setShuffleMode(MusicPlayServiceJTN.SHUFFLE_NORMAL);
            // Example: tapping row 3 of a list that is already the queue, while row 1 plays, just
            // jumps to 3 without rebuilding the queue. Tapping the current row again, or passing a
            // negative position, resumes play.
            if (!shuffle && Arrays.equals(ids, service.getQueue())) {
                // The list is already queued: only the position changes.
                if (position >= 0 && position != service.getQueuePosition()) {
                    service.setQueuePosition(position);
                } else {
                    service.play();
                }
                return;
            }
            // With shuffle, -1 leaves the choice of the first track to the service.
            service.open(ids, shuffle ? -1 : position);
            service.play();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void playFromCursor(Context context, Cursor cursor, int position) {
        // The ids keep the cursor's row order, so position is a row index of the cursor.
        playAll(context, getTrackIds(cursor), position, false);
    }

    /** mode NEXT plays the tracks next, LAST adds them at the end of the queue. */
    public static void addToQueue(Context context, long[] ids, int mode) {
        // Unlike playAll, no toast is shown when nothing is queued or no service is bound.
        if (ids == null || ids.length == 0 || service == null) return;
        try {
            // mode goes straight to the service. The toast counts the ids handed over: for 3 ids,
            // the plural string is filled with 3.
            service.enqueue(ids, mode);
            Toast.makeText(context, context.getResources().getQuantityString(R.plurals.mus_added_queue, ids.length, ids.length),
                    Toast.LENGTH_SHORT).show();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** The multi-select actions of the track lists; listener hears when the action is handed on. */
    public static void handleMenuAction(Context context, long[] ids, int itemId, boolean shuffle, CompletionListener listener) {
        // An empty selection only shows a toast, but the listener is still told below.
        if (ids == null || ids.length == 0) {
            Toast.makeText(context, R.string.notracks, Toast.LENGTH_SHORT).show();
        } else if (itemId == R.id.action_play) {
            playAll(context, ids, 0, shuffle);
        } else if (itemId == R.id.action_playnext) {
            addToQueue(context, ids, MusicPlayServiceJTN.NEXT);
        } else if (itemId == R.id.action_addtoqueue) {
            addToQueue(context, ids, MusicPlayServiceJTN.LAST);
        } else if (itemId == R.id.action_addtoplaylist) {
            addToPlaylist(context, ids);
        } else if (itemId == R.id.action_share) {
            shareTracks(context, ids, false);
        } else if (itemId == R.id.action_delete) {
            // Deleting starts an activity from context, so context must be an Activity here; the
            // other actions accept any Context.
            deleteTracks((Activity) context, ids);
        }
        // The listener runs on every path, including the empty selection and unknown itemIds. It
        // runs as soon as the action is handed on, before any dialog it opened is finished.
        if (listener != null) listener.onComplete();
    }

    // ---- playlists ----

    /** A name dialog over jtnlt_edit_text; the caller sets what OK does. */
    public static AlertDialog showPlaylistNameDialog(Context context, int title, String name) {
        // Inflated without a parent because the dialog lays out the view.
        View view = LayoutInflater.from(context).inflate(R.layout.jtnlt_edit_text, null);
        EditText edit = view.findViewById(R.id.playlist_name);
        edit.setText(name);
        // OK gets a null listener so callers can set their own on the button after show. That
        // replaces the default one, which would close the dialog on every click.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DismissDialogClickListener()).create();
        // show comes first because getButton and findViewById on an AlertDialog return null until
        // it is shown.
        dialog.show();
        return dialog;
    }

    /** Saves the ids under a name; a playlist that has the name already is overwritten. */
    public static void saveAsPlaylist(final Context context, final long[] ids) {
        final AlertDialog dialog = showPlaylistNameDialog(context, R.string.save_playlist, "");
        final EditText edit = dialog.findViewById(R.id.playlist_name);
        // The OK button hides for an empty name and reads "overwrite" for a taken one.
        PlaylistNameWatcher watcher = new PlaylistNameWatcher(dialog.getButton(AlertDialog.BUTTON_POSITIVE), context);
        edit.addTextChangedListener(watcher);
        // The watcher is run once by hand so the OK button starts in the right state for the empty
        // initial text.
        watcher.onTextChanged(edit.getText(), 0, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edit.getText().toString().trim();
                // The name is trimmed, so a name of only spaces also leaves the dialog open.
                if (name.isEmpty()) return;
                // Songs are added only for a valid id and a non-empty ids; the event is still
                // posted and the dialog closed in every case past this point.
                long playlistId = PlaylistUtils.getOrCreatePlaylist(context.getContentResolver(), name);
                if (playlistId != -1 && ids != null && ids.length > 0) {
                    PlaylistUtils.addSongsToPlaylist(context, ids, playlistId);
                }
                // Subscribers to this event string are told even when no songs were added.
                MediaUtils.postEvent("playslschnged");
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks for the name of a new playlist and adds ids to it. An empty name or one another
     * playlist has is refused and the dialog stays.
     */
    public static AlertDialog createPlaylist(final Context context, final long[] ids, final CompletionListener listener) {
        final AlertDialog dialog = showPlaylistNameDialog(context, R.string.mus_new_playlist, "");
        final EditText edit = dialog.findViewById(R.id.playlist_name);
        // This replaces the default listener, so each early return keeps the dialog up for
        // correction.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edit.getText().toString().trim();
                ContentResolver resolver = context.getContentResolver();
                if (name.isEmpty()) {
                    Toast.makeText(context, R.string.mus_name_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The trimmed name is both what is looked up and what is stored.
                if (PlaylistUtils.getPlaylistId(resolver, name) != -1) {
                    Toast.makeText(context, R.string.already_avail, Toast.LENGTH_SHORT).show();
                    return;
                }
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Audio.Playlists.NAME, name);
                // The new playlist's id is the last path segment of the returned URI. A null URI
                // still closes the dialog, without adding songs.
                Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                if (uri != null && ids != null && ids.length > 0) {
                    PlaylistUtils.addSongsToPlaylist(context, ids, Long.parseLong(uri.getLastPathSegment()));
                }
                MediaUtils.postEvent("playslschnged");
                dialog.dismiss();
                // The listener runs only after a successful close, unlike in handleMenuAction.
                if (listener != null) listener.onComplete();
            }
        });
        return dialog;
    }

    /** Lets the user pick a playlist, or make a new one, for ids. */
    public static void addToPlaylist(final Context context, final long[] ids) {
        // playlistIds is one behind names, because row 0 of the dialog is the new-playlist entry.
        // Example: picking row 2 adds the ids to playlistIds.get(1).
        final ArrayList<Long> playlistIds = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>();
        names.add(context.getString(R.string.mus_new_playlist));
        // Column 0 is read as the playlist id and column 1 as its name.
        Cursor c = PlaylistUtils.queryPlaylists(context.getContentResolver());
        if (c != null) {
            while (c.moveToNext()) {
                playlistIds.add(c.getLong(0));
                names.add(c.getString(1));
            }
            c.close();
        }
        new AlertDialog.Builder(context).setTitle(R.string.mus_add_playlist)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new playlist gets no listener, so nothing is told when that dialog
                        // ends. Adding to an existing playlist happens at once.
                        if (which == 0) createPlaylist(context, ids, null);
                        else PlaylistUtils.addSongsToPlaylist(context, ids, playlistIds.get(which - 1));
                    }
                }).show();
    }

    // ---- actions on tracks ----

    /** Deletion goes through fayalaccessaudioJTN, which confirms and handles storage access. */
    public static void deleteTracks(Activity activity, long[] ids) {
        if (ids == null || ids.length == 0) return;
        // The ids and the operation code 502 travel as the extras items and oprtn.
        Intent intent = new Intent(activity, fayalaccessaudioJTN.class);
        intent.putExtra("items", ids);
        intent.putExtra("oprtn", 502);
        activity.startActivity(intent);
    }

    public static void shareTracks(Context context, long[] ids, boolean unused) {
        ArrayList<Uri> uris = new ArrayList<>();
        // Paths come back in ids order without ids the store doesn't know; files missing on disk
        // are skipped here too.
        for (String path : getTrackPaths(context, ids)) {
            try {
                File file = new File(path);
                // getUriForFile throws for a file outside the provider's configured paths; only
                // that file is then dropped.
                if (file.exists()) uris.add(FileProvider.getUriForFile(context, "videoplayer.mediaplayer.hdplayer.provider", file));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no file to offer, no chooser opens.
        if (uris.isEmpty()) return;
        Intent intent = new Intent();
        intent.setType("audio/*");
        // One file goes as a single stream with ACTION_SEND; several go as a list with
        // ACTION_SEND_MULTIPLE.
        if (uris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // The read grant lets the receiving app open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, Intent.createChooser(intent, context.getString(R.string.send)));
    }

    public static void showDetails(Context context, long id) {
        // The indexes read below follow this projection: 0 title, 1 artist, 2 album, 3 duration, 4
        // path, 5 size, 6 mime type.
        Cursor c = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "artist", "album", "duration", "_data", "_size", "mime_type"},
                "_id=?", new String[]{String.valueOf(id)}, null);
        if (c == null) return;
        String title;
        StringBuilder text = new StringBuilder();
        try {
            // An unknown id returns without a dialog, and finally still closes the cursor.
            if (!c.moveToFirst()) return;
            title = c.getString(0);
            String nl = System.getProperty("line.separator");
            // Duration is stored in ms and divided down to seconds for getDuration; for example,
            // 245000 becomes 4:05.
            text.append(context.getString(R.string.mus_artist)).append(" : ").append(c.getString(1)).append(nl)
                    .append(context.getString(R.string.mus_album)).append(" : ").append(c.getString(2)).append(nl)
                    .append(context.getString(R.string.duration)).append(" : ").append(getDuration(context, c.getLong(3) / 1000)).append(nl)
                    .append(context.getString(R.string.location)).append(" : ").append(c.getString(4)).append(nl)
                    .append(context.getString(R.string.size)).append(" : ").append(android.text.format.Formatter.formatFileSize(context, c.getLong(5))).append(nl)
                    .append(context.getString(R.string.mus_format)).append(" : ").append(c.getString(6));
        } finally {
            c.close();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.jtnlt_layout_audio_info, null);
        ((TextView) view.findViewById(R.id.audio_info_nw_title)).setText(title);
        ((TextView) view.findViewById(R.id.audio_info)).setText(text.toString());
        // The dialog has no buttons of its own; the cancel view in the layout closes it.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        dialog.show();
        view.findViewById(R.id.audio_info_nw_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /** Offers the track as ringtone or notification sound, once the app may write settings. */
    public static void setRingtone(Context context, long id) {
        // Without the grant, the user is sent to PermissionActivityn and nothing is offered; the
        // action must be started again afterwards.
        if (!canWriteSettings(context)) {
            start(context, new Intent(context, PermissionActivityn.class));
            return;
        }
        ArrayList<String> paths = getTrackPaths(context, new long[]{id});
        // An id the store doesn't know ends the call without a message.
        if (paths.isEmpty()) return;
        File file = new File(paths.get(0));
        // Each button passes the file and its RingtoneManager type to SetRingtoneClickListener.
        new AlertDialog.Builder(context).setTitle(R.string.set_ring).setMessage(file.getName())
                .setPositiveButton(R.string.mus_ringtone, new SetRingtoneClickListener(context, file, RingtoneManager.TYPE_RINGTONE))
                .setNeutralButton(R.string.mus_notification, new SetRingtoneClickListener(context, file, RingtoneManager.TYPE_NOTIFICATION))
                .setNegativeButton(android.R.string.cancel, new DismissDialogClickListener())
                .show();
    }

    /** Opens an app of the user's choice to search for the track. */
    public static void searchTrack(Context context, long id, int requestCode) {
        Cursor c = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"title", "artist", "album"},
                "_id=?", new String[]{String.valueOf(id)}, null);
        if (c == null) return;
        Intent intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
        String title;
        try {
            if (!c.moveToFirst()) return;
            title = c.getString(0);
            String artist = c.getString(1);
            // A missing or unknown artist leaves the title alone as the query. Otherwise artist
            // "A" and title "B" give "A B".
            String query = MediaStore.UNKNOWN_STRING.equals(artist) || artist == null ? title : artist + " " + title;
            intent.putExtra(SearchManager.QUERY, query);
            intent.putExtra(MediaStore.EXTRA_MEDIA_TITLE, title);
            intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, artist);
            intent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, c.getString(2));
            // The focus extra tells search apps that the query is about audio.
            intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "audio/*");
        } finally {
            c.close();
        }
        start(context, Intent.createChooser(intent, context.getString(R.string.search) + " " + title));
    }

    public static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity needs NEW_TASK, or the
        // platform throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- queries ----

    /** The resolver's answer, or null when the query can't be made. */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        try {
            // Any exception, such as a SecurityException without storage access, becomes null; the
            // callers in this class check for null before reading.
            return context.getContentResolver().query(uri, projection, selection, args, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Every music track. */
    public static Cursor queryTracks(Context context) {
        // IS_MUSIC != 0 leaves out ringtones, alarms and other non-music audio. Type 105 falls to
        // the default title order.
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, getSortOrder(context, 105));
    }

    /** The tracks of one artist (type 100) or album (101), given its id as text. */
    public static Cursor getCursorForBucket(Context context, String bucketName, int type) {
        // Any type other than 100 filters by album id.
        String column = type == 100 ? MediaStore.Audio.Media.ARTIST_ID : MediaStore.Audio.Media.ALBUM_ID;
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS,
                MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + column + "=?", new String[]{bucketName},
                getSortOrder(context, type));
    }

    /** The tracks of one genre (the lists of type 102). */
    public static Cursor getCursorForGenreId(Context context, long id) {
        // The per-genre members URI already limits the rows, so no selection is needed. Type 102
        // falls to title order.
        return query(context, MediaStore.Audio.Genres.Members.getContentUri("external", id), TRACK_COLUMNS,
                null, null, getSortOrder(context, 102));
    }

    public static long[] getGenreTrackIds(Context context, long id) {
        Cursor c = getCursorForGenreId(context, id);
        // A failed query gives null here, whereas getTrackIds(Cursor) itself returns EMPTY_IDS for
        // null.
        if (c == null) return null;
        long[] ids = getTrackIds(c);
        c.close();
        return ids;
    }

    /** The album (101), artist (100) or genre (102) lists. */
    public static Cursor queryBuckets(Context context, int type) {
        // Any type other than 101 or 100 returns genres.
        if (type == 101) {
            return query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Albums._ID,
                    MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST}, null, null, MediaStore.Audio.Albums.ALBUM);
        }
        if (type == 100) {
            return query(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Artists._ID,
                    MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
                    MediaStore.Audio.Artists.NUMBER_OF_ALBUMS}, null, null, MediaStore.Audio.Artists.ARTIST);
        }
        return query(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME}, null, null, MediaStore.Audio.Genres.NAME);
    }

    /** Sort order of a track list: playlist members (107) keep their play order, albums their track order. */
    public static String getSortOrder(Context context, int listType) {
        // Types 100, 102, 105 and any other value sort by title.
        switch (listType) {
            case 107:
                return MediaStore.Audio.Playlists.Members.PLAY_ORDER;
            case 101:
                return MediaStore.Audio.Media.TRACK;
            default:
                return MediaStore.Audio.Media.TITLE;
        }
    }

    /** Tracks up to this length (ms) are left out of album and artist lists; the app sets none. */
    public static int getMinDuration(Context context) {
        return 0;
    }

    /** All track ids of the cursor; playlist rows carry theirs in audio_id. */
    public static long[] getTrackIds(Cursor cursor) {
        if (cursor == null) return EMPTY_IDS;
        // In playlist member cursors, _id is the member row's id and not the track's, so audio_id
        // is tried first and _id is the fallback.
        int column = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        if (column < 0) column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        long[] ids = new long[cursor.getCount()];
        // The cursor is left on the last row read, so a caller that depends on its position must
        // move it again.
        for (int i = 0; i < ids.length && cursor.moveToPosition(i); i++) ids[i] = cursor.getLong(column);
        return ids;
    }

    public static long[] getSelectedTrackIds(Cursor cursor, ArrayList<Integer> positions) {
        if (cursor == null || positions == null) return EMPTY_IDS;
        int column = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        if (column < 0) column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        // Unreachable positions are skipped and the array is trimmed. Example: positions [0, 7, 2]
        // on a 5-row cursor give the ids of rows 0 and 2.
        long[] ids = new long[positions.size()];
        int n = 0;
        for (int position : positions) {
            if (cursor.moveToPosition(position)) ids[n++] = cursor.getLong(column);
        }
        return Arrays.copyOf(ids, n);
    }

    /** Track ids of these files, in the order of paths; files the store doesn't know are skipped. */
    public static long[] getTrackIds(Context context, String[] paths) {
        HashMap<String, Long> found = new HashMap<>();
        // Paths are queried 500 at a time so each IN list stays under SQLite's limit on bound
        // arguments. Example: 1200 paths make chunks of 500, 500 and 200.
        for (int start = 0; start < paths.length; start += 500) {
            String[] args = Arrays.copyOfRange(paths, start, Math.min(paths.length, start + 500));
            Cursor c = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"},
                    "_data IN (" + placeholders(args.length) + ")", args, null);
            // A failed chunk is skipped, and its paths just end up without ids.
            if (c == null) continue;
            while (c.moveToNext()) found.put(c.getString(1), c.getLong(0));
            c.close();
        }
        long[] ids = new long[paths.length];
        int n = 0;
        // Walking paths again restores the caller's order and drops unknown paths before copyOf
        // trims the array. A path given twice yields its id twice.
        for (String path : paths) {
            Long id = found.get(path);
            if (id != null) ids[n++] = id;
        }
        return Arrays.copyOf(ids, n);
    }

    /** Ids of the tracks right inside each folder (not in its subfolders), ordered by path. */
    public static long[] getTrackIdsInFolder(Context context, String[] folders) {
        ArrayList<Long> ids = new ArrayList<>();
        for (String folder : folders) {
            // The trailing slash keeps /Music/a from matching files under /Music/ab.
            String prefix = folder.endsWith("/") ? folder : folder + "/";
            Cursor c = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"},
                    "_data LIKE ?", new String[]{prefix + "%"}, "_data");
            if (c == null) continue;
            while (c.moveToNext()) {
                String path = c.getString(1);
                // Example: prefix /m/ keeps /m/x.mp3 but drops /m/sub/y.mp3, which has a slash
                // after the prefix.
                if (path != null && path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0) ids.add(c.getLong(0));
            }
            c.close();
        }
        // Ids are grouped by folder in the order given, and each group is sorted by path.
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) result[i] = ids.get(i);
        return result;
    }

    /** The id of the track at path, or -1. */
    public static long getTrackIdForPath(String path, Context context) {
        // Uses the batched lookup with one path and returns the first id found.
        long[] ids = getTrackIds(context, new String[]{path});
        return ids.length > 0 ? ids[0] : -1;
    }

    /** The file paths of the tracks, in the order of ids. */
    public static ArrayList<String> getTrackPaths(Context context, long[] ids) {
        ArrayList<String> paths = new ArrayList<>();
        if (ids == null) return paths;
        HashMap<Long, String> found = new HashMap<>();
        // Same 500-at-a-time batching as the path lookup, with each id turned into text for its
        // bound argument.
        for (int start = 0; start < ids.length; start += 500) {
            int end = Math.min(ids.length, start + 500);
            String[] args = new String[end - start];
            for (int i = start; i < end; i++) args[i - start] = String.valueOf(ids[i]);
            Cursor c = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"},
                    "_id IN (" + placeholders(args.length) + ")", args, null);
            if (c == null) continue;
            while (c.moveToNext()) found.put(c.getLong(0), c.getString(1));
            c.close();
        }
        // Unknown ids are dropped, so the list can be shorter than ids and its indexes then no
        // longer match.
        for (long id : ids) {
            String path = found.get(id);
            if (path != null) paths.add(path);
        }
        return paths;
    }

    public static String placeholders(int count) {
        StringBuilder s = new StringBuilder();
        // Example: 3 gives ?,?,?.
        for (int i = 0; i < count; i++) s.append(i == 0 ? "?" : ",?");
        return s.toString();
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on. */
    public static String getDuration(Context context, long seconds) {
        if (seconds < 3600) {
            // Example: 245 s gives 4:05, and 3725 s gives 1:02:05.
            return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
