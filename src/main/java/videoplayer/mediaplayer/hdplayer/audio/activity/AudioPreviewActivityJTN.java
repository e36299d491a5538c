/*
 * Shows the name of an audio uri handed in by an intent and starts a preview of it. When the uri
 * resolves to a media store id, the title, artist and album id are looked up first, so the album
 * id is known before startPreview runs. With overlay permission the preview goes to
 * FloatingServiceJTN as a start intent carrying the uri and album id. Otherwise a local
 * MediaPlayer plays it under transient audio focus, which focusListener pauses on any loss. The
 * music service is bound in onCreate and unbound in onDestroy, and musicService follows the
 * connection.
 */
package videoplayer.mediaplayer.hdplayer.audio.activity;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.audio.listeners.AudioActionClickListener;
import app.audio.listeners.AudioPlayAndOpenClickListener;
import app.audio.listeners.AudioPlayClickListener;
import app.media.helpers.MediaUtils;
import app.media.helpers.MusicUtils;
import app.musicservice.aidl.MusicServiceInterface;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.audio.service.FloatingServiceJTN;

/**
 * Opens an audio file handed over by another app: the file plays as a preview, in the floating
 * player when the app may draw over others, and can be played in the app or deleted.
 */
public class AudioPreviewActivityJTN extends AppCompatActivity {
    /** The media store id of the file; below 1 when the store doesn't know it. */
    public long trackId = -1;
    public long albumId = -1;
    public MusicServiceInterface musicService;
    public MusicUtils.MusicServiceBinding binding;
    public MediaPlayer previewPlayer;
    public boolean floatingPreview;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The IBinder argument is not used; the interface is read from the static
            // MusicUtils.service.
            musicService = MusicUtils.service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };

    /** The preview pauses when other playback, such as the app's own player, takes over. */
    public final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int change) {
            // The negative focus values are the loss kinds (permanent, transient and can-duck), so
            // any loss pauses, and no gain ever restarts the preview.
            if (change < 0 && previewPlayer != null && previewPlayer.isPlaying()) previewPlayer.pause();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity_preview);
        Uri uri = getIntent().getData();
        // Without a data uri there is nothing to preview, so the screen closes at once.
        if (uri == null) {
            finish();
            return;
        }
        TextView title = findViewById(R.id.mus_preview_title);
        TextView artist = findViewById(R.id.mus_preview_artist);
        title.setText(uri.getLastPathSegment());
        resolveTrack(uri);
        // Only a positive id is looked up; resolveTrack leaves -1 for other uris or when the id
        // can't be read.
        if (trackId > 0) {
            Cursor c = MusicUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"title", "artist", "album_id"},
                    "_id=?", new String[]{String.valueOf(trackId)}, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    title.setText(c.getString(0));
                    artist.setText(c.getString(1));
                    // Kept for startPreview, which passes it to the floating service.
                    albumId = c.getLong(2);
                }
                c.close();
            }
        }
        findViewById(R.id.mus_preview_play).setOnClickListener(new AudioPlayClickListener(this));
        findViewById(R.id.mus_preview_open).setOnClickListener(new AudioPlayAndOpenClickListener(this));
        findViewById(R.id.mus_preview_delete).setOnClickListener(new AudioActionClickListener(this));
        binding = MusicUtils.bindMusicService(this, connection);
        // A recreated activity has a saved state, so the preview starts only on first creation and
        // a second one isn't started.
        if (savedInstanceState == null) startPreview(uri);
    }

    /** Finds the media store id of a media store or file uri. */
    public void resolveTrack(Uri uri) {
        try {
            if ("content".equals(uri.getScheme()) && MediaStore.AUTHORITY.equals(uri.getAuthority())) {
                trackId = ContentUris.parseId(uri);
            } else if ("file".equals(uri.getScheme())) {
                trackId = MusicUtils.getTrackIdForPath(uri.getPath(), this);
            }
        } catch (Exception e) {
            // A last segment that isn't a number makes parseId throw, and the id falls back to -1.
            trackId = -1;
        }
    }

    public void startPreview(Uri uri) {
        // floatingPreview records that the service, not this activity, plays the file, so
        // stopPreview knows to stop the service.
        if (MediaUtils.canDrawOverlays(this)) {
            floatingPreview = true;
            Intent intent = new Intent(this, FloatingServiceJTN.class);
            intent.setAction("video.activity_videoplayer.music.activity_videoplayer.ACTION_START");
            intent.putExtra("uri", uri.toString());
            // Sent as a string, "-1" when the store did not know the file.
            intent.putExtra("id", String.valueOf(albumId));
            startService(intent);
            return;
        }
        try {
            previewPlayer = new MediaPlayer();
            previewPlayer.setDataSource(this, uri);
            // prepare loads the file synchronously; if it or setDataSource throws, the catch
            // releases the player before any audio focus is asked for.
            previewPlayer.prepare();
            ((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            previewPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // floatingPreview is false on this path, so stopPreview only releases the half-built
            // player.
            stopPreview();
        }
    }

    public void stopPreview() {
        // Each part clears its field, so a second call finds nothing left to stop.
        if (previewPlayer != null) {
            previewPlayer.release();
            previewPlayer = null;
            ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(focusListener);
        }
        if (floatingPreview) {
            stopService(new Intent(this, FloatingServiceJTN.class));
            floatingPreview = false;
        }
    }

    @Override
    public void onDestroy() {
        // The floating player goes on by itself; the preview in this screen ends with it.
        if (previewPlayer != null) {
            previewPlayer.release();
            previewPlayer = null;
        }
        MusicUtils.unbindMusicService(binding);
        super.onDestroy();
    }
}
