/*
 * Drives a music player screen whose controls all work through the static MusicUtils.service,
 * which stays null until the bound service connects. That is why every handler returns early on
 * null. On connect the queue fragment is added and the track display is filled. Later, string
 * events for metadata or play-state changes refresh it. While the activity is resumed,
 * progressUpdater polls the position every 500 ms, except while the user drags the seek bar.
 * Holding previous or next scans through the track through ScanListener.
 */
package videoplayer.mediaplayer.hdplayer.audio.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import analytics.Analytics;
import app.media.helpers.MusicUtils;
import app.musicservice.aidl.MusicServiceInterface;
import app.ui.fragments.QueueFragment;
import thumbnail.ThumbnailCache;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.audio.service.MusicPlayServiceJTN;
import videoplayer.mediaplayer.hdplayer.widgets.RepeatingImageButton;

/**
 * The music player screen: the current track, seek bar, play controls, shuffle and repeat, and the
 * queue below them.
 */
public class AudioPlayerActivityJTN extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    public MusicUtils.MusicServiceBinding binding;
    public TextView trackView;
    public TextView artistView;
    public TextView albumView;
    public ImageView coverView;
    public TextView currentTimeView;
    public TextView totalTimeView;
    public SeekBar seekBar;
    public ImageButton playButton;
    public Button shuffleButton;
    public Button repeatButton;
    /**
     * The position at which the current hold on previous or next began, measured from there.
     */
    public long seekStart;
    /**
     * Set while the user drags the seek bar, so polling does not move the thumb under the finger.
     */
    public boolean tracking;
    public final Handler handler = new Handler();

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The queue list needs the service, so it is added once the service is there.
            if (getSupportFragmentManager().findFragmentById(R.id.mus_queue_container) == null) {
                // Adding the fragment only when the container is empty avoids a duplicate after
                // recreation. Allowing state loss lets the commit run even if the connection
                // arrives after the state was saved.
                getSupportFragmentManager().beginTransaction().replace(R.id.mus_queue_container, new QueueFragment())
                        .commitNowAllowingStateLoss();
            }
            updateTrackInfo();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Without the service no control works, so the screen closes.
            finish();
        }
    };

    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself every 500 ms until onPause removes it.
            handler.postDelayed(this, 500);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity_player);
        Toolbar toolbar = findViewById(R.id.mus_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.music);
        trackView = findViewById(R.id.mus_track);
        artistView = findViewById(R.id.mus_artist);
        albumView = findViewById(R.id.mus_album);
        coverView = findViewById(R.id.mus_cover);
        currentTimeView = findViewById(R.id.mus_time_current);
        totalTimeView = findViewById(R.id.mus_time_total);
        seekBar = findViewById(R.id.mus_seek);
        seekBar.setOnSeekBarChangeListener(this);
        playButton = findViewById(R.id.mus_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MusicServiceInterface service = MusicUtils.service;
                    if (service == null) return;
                    if (service.isPlaying()) service.pause();
                    else service.play();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        RepeatingImageButton prev = findViewById(R.id.mus_prev);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (MusicUtils.service != null) MusicUtils.service.skipToPrevious();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        prev.repeatListener = new ScanListener(false);
        RepeatingImageButton next = findViewById(R.id.mus_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (MusicUtils.service != null) MusicUtils.service.skipToNext();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        next.repeatListener = new ScanListener(true);
        shuffleButton = findViewById(R.id.mus_shuffle);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MusicServiceInterface service = MusicUtils.service;
                    if (service == null) return;
                    service.setShuffleMode(service.getShuffleMode() == MusicPlayServiceJTN.SHUFFLE_NONE
                            ? MusicPlayServiceJTN.SHUFFLE_NORMAL : MusicPlayServiceJTN.SHUFFLE_NONE);
                    updateModes();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        repeatButton = findViewById(R.id.mus_repeat);
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MusicServiceInterface service = MusicUtils.service;
                    if (service == null) return;
                    // off, then all, then the current track, then off again
                    int mode = service.getRepeatMode();
                    service.setRepeatMode(mode == MusicPlayServiceJTN.REPEAT_NONE ? MusicPlayServiceJTN.REPEAT_ALL
                            : mode == MusicPlayServiceJTN.REPEAT_ALL ? MusicPlayServiceJTN.REPEAT_CURRENT : MusicPlayServiceJTN.REPEAT_NONE);
                    updateModes();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        Analytics.getInstance().register(this);
        // The binding is kept so onDestroy can unbind exactly this connection.
        binding = MusicUtils.bindMusicService(this, connection);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(progressUpdater);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(progressUpdater);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Registration and unregistration pair across onCreate and onDestroy, so string events
        // reach onMessageEvent only while the activity exists.
        Analytics.getInstance().unregister(this);
        MusicUtils.unbindMusicService(binding);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // Only these two event strings trigger a refresh; all others are ignored.
        if ("com.android.music.metachanged_aby".equals(event) || "com.android.music.playstatechanged_aby".equals(event)) {
            updateTrackInfo();
        }
    }

    public void updateTrackInfo() {
        MusicServiceInterface service = MusicUtils.service;
        if (service == null) return;
        try {
            // A negative audio id is read as an empty queue.
            if (service.getAudioId() < 0) {
                // The queue is empty: nothing left to show.
                finish();
                return;
            }
            trackView.setText(service.getTrackName());
            artistView.setText(service.getArtistName());
            albumView.setText(service.getAlbumName());
            // The cover loads asynchronously through the thumbnail cache, which resolves album-art
            // URIs to a track of that album.
            ThumbnailCache.getInstance().displayImage("content://media/external/audio/albumart/" + service.getAlbumId(), coverView);
            playButton.setImageResource(service.isPlaying() ? R.drawable.vec_pause : R.drawable.vec_play);
            // The duration is divided by 1000, so getDuration is passed whole seconds.
            totalTimeView.setText(MusicUtils.getDuration(this, service.getDuration() / 1000));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // These run even after a RemoteException above, so the modes and progress still refresh.
        updateModes();
        updateProgress();
    }

    public void updateModes() {
        MusicServiceInterface service = MusicUtils.service;
        if (service == null) return;
        try {
            shuffleButton.setText(service.getShuffleMode() == MusicPlayServiceJTN.SHUFFLE_NONE ? R.string.shuffle : R.string.mus_shuffle_on);
            int mode = service.getRepeatMode();
            repeatButton.setText(mode == MusicPlayServiceJTN.REPEAT_ALL ? R.string.mus_repeat_all
                    : mode == MusicPlayServiceJTN.REPEAT_CURRENT ? R.string.mus_repeat_one : R.string.mus_repeat_none);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void updateProgress() {
        MusicServiceInterface service = MusicUtils.service;
        if (service == null || tracking) return;
        try {
            long duration = service.getDuration();
            long position = service.getPosition();
            currentTimeView.setText(MusicUtils.getDuration(this, position / 1000));
            // Progress is in thousandths of the duration. For example, position 50000 of 200000
            // gives 250. A zero duration gives 0 instead of dividing by zero.
            seekBar.setProgress(duration > 0 ? (int) (position * 1000 / duration) : 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        MusicServiceInterface service = MusicUtils.service;
        // Only user drags seek. Updates from setProgress in updateProgress arrive with fromUser
        // false and are skipped.
        if (!fromUser || service == null) return;
        try {
            // The reverse of the progress mapping: progress 250 of duration 200000 seeks to 50000.
            // Multiplying before dividing keeps the precision.
            long position = service.getDuration() * progress / 1000;
            service.seekTo(position);
            currentTimeView.setText(MusicUtils.getDuration(this, position / 1000));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        tracking = false;
    }

    /** Holding previous or next scans through the track, faster the longer it is held. */
    public class ScanListener implements RepeatingImageButton.RepeatListener {
        public final boolean forward;

        public ScanListener(boolean forward) {
            this.forward = forward;
        }

        @Override
        public void onRepeat(View view, long held, int count) {
            MusicServiceInterface service = MusicUtils.service;
            // Negative counts are ignored.
            if (service == null || count < 0) return;
            try {
                // The first repeat records the start point, and every later step is measured from
                // it, not from the last seek.
                if (count == 0) seekStart = service.getPosition();
                // For the first 5000 of hold time the offset grows 10 times as fast as the hold.
                // After that it grows 40 times as fast, starting from 50000. For example, a 3000
                // hold gives 30000, and a 7000 hold gives 50000 + 2000 * 40 = 130000.
                long delta = held < 5000 ? held * 10 : 50000 + (held - 5000) * 40;
                service.seekTo(forward ? seekStart + delta : seekStart - delta);
                updateProgress();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
