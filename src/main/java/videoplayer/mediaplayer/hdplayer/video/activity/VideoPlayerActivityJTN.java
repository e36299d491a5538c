/*
 * Drives a full-screen video player through a path list and index, choosing what plays next from
 * repeat mode, shuffle and a stack of visited indices. onCreate takes the list from saved state,
 * then from the application's pending paths, then from the background service, in that order. It
 * opens the chosen entry and starts a 500 ms progress loop. Each switch of video goes through
 * releasePlayer before openMedia, so the outgoing video's position is stored under its own path.
 * Track, subtitle and decoder dialogs act on the player's track list. Popup and background play
 * hand the list, and for background also the live player, to other components and close this
 * screen. Once handedOff is set, the pause, resume and destroy steps stop touching the player.
 */
package videoplayer.mediaplayer.hdplayer.video.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.Stack;

import analytics.Analytics;
import app.billing.FileUtils;
import app.browser.MediaFileUtils;
import app.folders.VideoQueueFragment;
import app.media.helpers.MediaUtils;
import app.model.ListRow;
import app.player.dialogs.AudioTrackListener;
import app.player.dialogs.DecoderChoiceListener;
import app.player.dialogs.PlayerDismissListener;
import app.player.dialogs.ResumeOnDismissListener;
import app.player.dialogs.SubtitleTrackListener;
import app.thumbnail.FrameLoader;
import app.thumbnail.ReleaseTask;
import app.thumbnail.VideoCaptureManager;
import engine.MediaPlayerEngine;
import entries.FileEntry;
import subtitles.SubtitleDialog;
import util.ColorUtils;
import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.video.services.VideoPlaybackServiceJTN;
import videoplayer.mediaplayer.hdplayer.video.widget.ABVideoView;

/**
 * The full-screen player. It plays MyApplication.pendingPaths from the extra "currentpos" in order
 * (or takes over the background service's list when opened from the now-playing bar), saves and
 * resumes positions, and offers the queue, track, decoder, subtitle, capture, popup and
 * background-play actions.
 */
public class VideoPlayerActivityJTN extends AppCompatActivity {

    public ABVideoView videoView;
    public SharedPreferences localPrefs;
    public SharedPreferences defaultPrefs;
    public ArrayList<String> playlist;
    public int currentIndex;
    /**
     * Kept alongside currentIndex so syncIndex can find the playing file again after the queue
     * reorders the list.
     */
    public String currentMedia;
    public String currentPath;
    public boolean paused;
    public boolean resumeAfterDialog;
    public boolean subtitlesEnabled = true;

    // Queue state handed to the background service: 0 no repeat, 1 repeat one, 2 repeat all.
    public Stack<Integer> history = new Stack<>();
    public int repeatMode = 0;
    public boolean shuffle = false;
    /**
     * Created on first use in chooseNext.
     */
    public Random random;

    public TextView titleView, timeCurrent, timeTotal, subtitleView;
    public SeekBar seekBar;
    public ImageButton playButton;
    public ImageView seekPreview, capturePreview;
    public View controls;
    public FrameLoader frameLoader;
    public MediaFileUtils.ServiceBinding serviceBinding;
    /**
     * Set once the background service has taken the player; from then on onPause, onResume and
     * onDestroy neither save, start nor release it.
     */
    public boolean handedOff;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reschedules itself every 500 ms until onDestroy clears the handler. It skips updates while
     * the seek bar is pressed, so the user's drag position is not overwritten.
     */
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView.isInPlaybackState() && !seekBar.isPressed()) {
                long position = videoView.getCurrentPosition();
                seekBar.setProgress((int) position);
                timeCurrent.setText(ColorUtils.formatDuration(position));
            }
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Hides the controls only while playing, so a paused video keeps its controls on screen.
     */
    public final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) controls.setVisibility(View.GONE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.jtnlt_activity_video_player);
        localPrefs = getSharedPreferences("localpref", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        videoView = findViewById(R.id.video_view);
        titleView = findViewById(R.id.video_title);
        timeCurrent = findViewById(R.id.time_current);
        timeTotal = findViewById(R.id.time_total);
        subtitleView = findViewById(R.id.subtitle_text);
        seekBar = findViewById(R.id.seek_bar);
        playButton = findViewById(R.id.btn_play);
        seekPreview = findViewById(R.id.seek_preview);
        capturePreview = findViewById(R.id.capture_preview);
        controls = findViewById(R.id.controls);
        frameLoader = new FrameLoader(this);
        frameLoader.imageView = seekPreview;
        setupListeners();
        Analytics.getInstance().register(this);

        // The value -1 means no saved position. Only a value above 0 is applied below.
        long startPosition = -1;
        MyApplication app = MyApplication.instance;
        // A saved list from a recreated activity wins over a new pending list or the service's
        // list. The saved paused flag is read only in this branch.
        if (savedInstanceState != null && savedInstanceState.getStringArrayList("paths") != null) {
            playlist = savedInstanceState.getStringArrayList("paths");
            currentIndex = savedInstanceState.getInt("currentpos");
            startPosition = savedInstanceState.getLong("position", -1);
            paused = savedInstanceState.getBoolean("paused");
        } else if (app.pendingPaths != null) {
            // The list comes through the application object; it is copied and let go so a later
            // start does not play it again (the caller's list itself is left as it is).
            playlist = new ArrayList<>(app.pendingPaths);
            app.pendingPaths = null;
            currentIndex = getIntent().getIntExtra("currentpos", 0);
        } else if (MediaFileUtils.playbackService != null && MediaFileUtils.playbackService.playlist != null) {
            // Opened from the now-playing bar: the background service saves its position and
            // stops, and playback continues here from that position.
            VideoPlaybackServiceJTN service = MediaFileUtils.playbackService;
            playlist = new ArrayList<>(service.playlist);
            currentIndex = Math.max(service.playlistIndex, 0);
            if (service.history != null) history = service.history;
            repeatMode = service.repeatMode;
            shuffle = service.shuffle;
            // isLocked makes the openMedia call below seek to the position stored for the path
            // instead of using the normal resume setting.
            app.isReady = false;
            Analytics.getInstance().post("video.player.music.action_savetime");
            app.isLocked = true;
        }
        if (playlist == null || playlist.isEmpty()) {
            finish();
            return;
        }
        // An index out of range falls back to the first entry; for example, currentpos 7 with 5
        // paths plays index 0.
        if (currentIndex < 0 || currentIndex >= playlist.size()) currentIndex = 0;
        openMedia(playlist.get(currentIndex));
        // Set after openMedia so a restored position overrides any seek openMedia chose from
        // stored progress.
        if (startPosition > 0) videoView.seekWhenPrepared = startPosition;
        // A restored paused state opens the video without starting it.
        if (!paused) startPlayback();
        handler.post(progressUpdater);
        showControls();
    }

    public void setupListeners() {
        videoView.onPreparedListener = new MediaPlayerEngine.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayerEngine mp) {
                // A negative duration is clamped to 0, giving a seek bar of zero length rather
                // than a negative max.
                long duration = mp.getDuration();
                seekBar.setMax((int) Math.max(duration, 0));
                timeTotal.setText(ColorUtils.formatDuration(Math.max(duration, 0)));
                // Saved track choices can only be applied once the player is prepared and its
                // track list exists.
                restoreTracks();
            }
        };
        videoView.onCompletionListener = new MediaPlayerEngine.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayerEngine mp) {
                // A finished video starts from the beginning next time.
                MediaFileUtils.clearProgress(currentPath, localPrefs, false);
                // Autoplay defaults to on. The screen closes when autoplay is off or playNext
                // reports the end of the list.
                if (defaultPrefs.getBoolean(getString(R.string.key_autoplaynxt), true) && playNext()) return;
                finish();
            }
        };
        videoView.onErrorListener = new MediaPlayerEngine.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayerEngine mp, int what, int extra) {
                Toast.makeText(VideoPlayerActivityJTN.this, R.string.vp_cannot_play, Toast.LENGTH_SHORT).show();
                return true;
            }
        };
        videoView.onTimedTextListener = new MediaPlayerEngine.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayerEngine mp, String text) {
                // Text arriving while subtitles are off, or null text, blanks the view instead of
                // showing it.
                subtitleView.setText(subtitlesEnabled && text != null ? text : "");
            }
        };
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controls.getVisibility() == View.VISIBLE) controls.setVisibility(View.GONE);
                else showControls();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The paused flag is set here so that onResume does not restart a video the user
                // paused.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    paused = true;
                    updatePlayButton();
                } else {
                    startPlayback();
                }
                showControls();
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });
        findViewById(R.id.btn_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPrevious();
            }
        });
        findViewById(R.id.btn_queue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQueue();
            }
        });
        findViewById(R.id.btn_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAudioTracks();
            }
        });
        findViewById(R.id.btn_subtitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubtitleTracks();
            }
        });
        findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(VideoPlayerActivityJTN.this, v);
                menu.inflate(R.menu.jtn_mnu_video_player);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return onMoreItem(item.getItemId());
                    }
                });
                menu.show();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (!fromUser) return;
                timeCurrent.setText(ColorUtils.formatDuration(progress));
                // The preview loader works in microseconds, as the retriever does.
                frameLoader.position = progress * 1000L;
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                handler.removeCallbacks(hideControls);
                // A preview thread starts only when the loader is stopped, so a second touch while
                // one runs does not start another. Nothing starts with no current path.
                if (currentPath == null || !frameLoader.stopped) return;
                frameLoader.dataPath = currentPath;
                frameLoader.stopped = false;
                seekPreview.setVisibility(View.VISIBLE);
                frameLoader.thread = new Thread(frameLoader);
                frameLoader.thread.start();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Setting stopped ends the preview loader, and the seek uses the bar's millisecond
                // progress.
                frameLoader.stopped = true;
                seekPreview.setVisibility(View.GONE);
                videoView.seekTo(bar.getProgress());
                showControls();
            }
        });
    }

    public boolean onMoreItem(int id) {
        if (id == R.id.action_vp_decoder) {
            // Item 1 is checked when the alternate decoder is in use. Passing false keeps playback
            // running while this dialog is open.
            int checked = videoView.alternateDecoder ? 1 : 0;
            showDialog(new AlertDialog.Builder(this).setTitle(R.string.vp_decoder)
                    .setSingleChoiceItems(R.array.vp_decoder_items, checked, new DecoderChoiceListener(this, checked)), false);
        } else if (id == R.id.action_vp_aspect) {
            // Cycles the mode through 0 to 5, so mode 5 wraps to 0. The toast indexes the aspect
            // names by the new mode, so that array needs six entries.
            videoView.setAspectRatio((videoView.aspectRatioMode + 1) % 6);
            Toast.makeText(this, getResources().getStringArray(R.array.vp_aspect_items)[videoView.aspectRatioMode], Toast.LENGTH_SHORT).show();
        } else if (id == R.id.action_vp_capture) {
            captureFrame();
        } else if (id == R.id.action_vp_subdownload) {
            SubtitleDialog.mediaPath = currentPath;
            new SubtitleDialog().show(getSupportFragmentManager(), "subtitle");
        } else if (id == R.id.action_vp_popup) {
            saveProgress();
            // The list and index are copied before the player is released and the screen closes,
            // so the popup gets its own list.
            ArrayList<String> paths = new ArrayList<>(playlist);
            int index = currentIndex;
            releasePlayer();
            MediaFileUtils.playInPopup(this, paths, index);
            finish();
        } else if (id == R.id.action_vp_background) {
            playInBackground();
        } else {
            // Returning false reports unknown menu ids as unhandled to the PopupMenu.
            return false;
        }
        return true;
    }

    /** Shows a dialog; with pauseWhileOpen playback pauses and resumes when it closes. */
    public void showDialog(AlertDialog.Builder builder, boolean pauseWhileOpen) {
        // resumeAfterDialog is true only when a pause was asked for and the video was actually
        // playing, so a paused video is not restarted on dismiss.
        resumeAfterDialog = pauseWhileOpen && videoView.isPlaying();
        if (resumeAfterDialog) videoView.pause();
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new PlayerDismissListener(this));
        dialog.show();
    }

    public void showControls() {
        controls.setVisibility(View.VISIBLE);
        // Clears any pending hide, so each call restarts the 3-second timer rather than stacking
        // hides.
        handler.removeCallbacks(hideControls);
        handler.postDelayed(hideControls, 3000);
    }

    public void updatePlayButton() {
        // Shows the play icon while paused and the pause icon while playing.
        playButton.setImageResource(paused ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
    }

    /** Opens path in the player; playback starts with startPlayback (or at once if not paused). */
    public void openMedia(String path) {
        currentMedia = path;
        currentPath = path;
        titleView.setText(FileUtils.getFileName(path));
        subtitleView.setText("");
        // Every newly opened video starts with subtitles visible, even if the previous one had
        // them turned off.
        setSubtitlesEnabled(true);
        seekBar.setProgress(0);
        timeCurrent.setText(ColorUtils.formatDuration(0));
        videoView.setVideoPath(path);
        MyApplication app = MyApplication.instance;
        // Clearing isLocked here means only the first open after a hand-off seeks to the stored
        // path+"prog" position. Later opens use the resume preference instead.
        if (app.isLocked) {
            // Coming from the popup or the background service: continue where it stopped.
            app.isLocked = false;
            videoView.seekWhenPrepared = localPrefs.getLong(path + "prog", 0);
        } else {
            videoView.resumeEnabled = defaultPrefs.getBoolean("save_resume_time", true);
        }
        videoView.openVideo();
        // The target state is set only when not paused, which is how a restored paused video stays
        // still after opening.
        if (!paused) videoView.targetState = 3;
    }

    public void startPlayback() {
        videoView.start();
        paused = false;
        updatePlayButton();
    }

    public void resumePlayback() {
        resumeAfterDialog = false;
        startPlayback();
    }

    public void saveProgress() {
        // Nothing is saved before the player reaches a playback state, or when the resume
        // preference (default on) is off.
        if (currentPath != null && videoView.isInPlaybackState() && defaultPrefs.getBoolean("save_resume_time", true)) {
            MediaFileUtils.saveProgress(currentPath, videoView.getCurrentPosition(), videoView.getDuration(), localPrefs, false);
        }
    }

    /** Saves the position of the current video and releases its player. */
    public void releasePlayer() {
        saveProgress();
        // Runs saveProgress first, while currentPath still names the outgoing video.
        videoView.release(true);
    }

    /** Steps to the next video; false when the list has ended. */
    public boolean playNext() {
        // A negative result means the list ended and nothing changes.
        int next = chooseNext();
        if (next < 0) return false;
        // The outgoing index goes onto history so playPrevious can return to it in shuffle mode,
        // and chooseNext can avoid replaying it.
        history.push(currentIndex);
        currentIndex = next;
        // Released before openMedia replaces currentPath, so the saved position goes to the old
        // video.
        releasePlayer();
        openMedia(playlist.get(currentIndex));
        startPlayback();
        return true;
    }

    public void playPrevious() {
        syncIndex();
        // In shuffle mode the last visited index is popped. Otherwise, or with empty history, the
        // previous entry in list order is used.
        int previous = shuffle && !history.isEmpty() ? history.pop() : currentIndex - 1;
        // At index 0, currentIndex - 1 gives -1, which is clamped to 0 and restarts the first
        // video.
        if (previous < 0 || previous >= playlist.size()) previous = 0;
        currentIndex = previous;
        releasePlayer();
        openMedia(playlist.get(currentIndex));
        startPlayback();
    }

    /** The next index after the current one, honouring repeat and shuffle; -1 at the end. */
    public int chooseNext() {
        syncIndex();
        int size = playlist.size();
        // Repeat-one returns the same index, so playNext restarts the current video and still
        // pushes it onto history.
        if (repeatMode == 1) return currentIndex;
        // Shuffle applies only to lists of three or more. With one or two entries, the sequential
        // rule below is used.
        if (shuffle && size > 2) {
            // All other entries have been visited once history holds size - 1 indices; for
            // example, 3 entries of history in a list of 4. Then no-repeat ends and repeat-all
            // starts a fresh round.
            if (history.size() + 1 >= size) {
                if (repeatMode == 0) return -1;
                history.clear();
            }
            if (random == null) random = new Random();
            int next;
            do {
                next = random.nextInt(size);
            } while (next == currentIndex || history.contains(next));
            return next;
        }
        // Sequential order: at the last of 5 entries (index 4), repeat-all gives 0 and no-repeat
        // gives -1.
        if (currentIndex + 1 < size) return currentIndex + 1;
        return repeatMode == 2 ? 0 : -1;
    }

    /** After a drag in the queue the playing file may sit at another index. */
    public void syncIndex() {
        // Example: a drag moves the playing file from index 2 to 0, so get(2) no longer matches
        // and indexOf gives 0. A file no longer in the list gives -1, clamped to 0.
        if (currentMedia != null && (currentIndex >= playlist.size() || !currentMedia.equals(playlist.get(currentIndex)))) {
            currentIndex = Math.max(playlist.indexOf(currentMedia), 0);
        }
    }

    public void showQueue() {
        syncIndex();
        VideoQueueFragment fragment = new VideoQueueFragment();
        Bundle args = new Bundle();
        // The queue edits this list itself, so a drag reorders what plays next.
        args.putStringArrayList("paths", playlist);
        args.putInt("currentpos", currentIndex);
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), "queue");
    }

    /** Rows for the tracks of type (2 audio, 3 timed text) of the current video. */
    public ArrayList<ListRow> tracksOf(int type) {
        ArrayList<ListRow> rows = new ArrayList<>();
        try {
            MediaPlayer.TrackInfo[] tracks = videoView.mediaPlayer.getTrackInfo();
            for (int i = 0; tracks != null && i < tracks.length; i++) {
                // Each row's position is the index in the player's full track array, which is what
                // selectTrack takes.
                if (tracks[i].getTrackType() != type) continue;
                String language = tracks[i].getLanguage();
                // Numbering counts only tracks of this type. Video, audio, audio yields rows at
                // positions 1 and 2 titled as tracks 1 and 2. A null or "und" language adds no
                // suffix.
                String title = getString(R.string.vp_track, rows.size() + 1)
                        + (language == null || "und".equals(language) ? "" : " (" + language + ")");
                rows.add(new ListRow(i, new FileEntry(title)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    public String[] titlesOf(ArrayList<ListRow> rows) {
        String[] titles = new String[rows.size()];
        // Assumes each row holds a FileEntry, as tracksOf builds them.
        for (int i = 0; i < titles.length; i++) titles[i] = ((FileEntry) rows.get(i).item).getTitle();
        return titles;
    }

    public int checkedRow(ArrayList<ListRow> rows, int type) {
        try {
            // Maps the player's selected track index to a row index; -1 when no row matches or the
            // call fails, which leaves no item checked.
            int selected = videoView.mediaPlayer.getSelectedTrack(type);
            for (int i = 0; i < rows.size(); i++) if (rows.get(i).position == selected) return i;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void showAudioTracks() {
        // Track lists exist only once the player is in a playback state, so the button does
        // nothing before that.
        if (!videoView.isInPlaybackState()) return;
        ArrayList<ListRow> rows = tracksOf(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.vp_audio_track);
        if (rows.isEmpty()) builder.setMessage(R.string.vp_no_tracks);
        else builder.setSingleChoiceItems(titlesOf(rows), checkedRow(rows, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO), new AudioTrackListener(this, rows));
        showDialog(builder, true);
    }

    public void showSubtitleTracks() {
        if (!videoView.isInPlaybackState()) return;
        ArrayList<ListRow> rows = tracksOf(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.vp_subtitles);
        // While subtitles are off, no row is checked even if the player still has a text track
        // selected.
        if (rows.isEmpty()) builder.setMessage(R.string.vp_no_tracks);
        else builder.setSingleChoiceItems(titlesOf(rows), subtitlesEnabled ? checkedRow(rows, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) : -1, new SubtitleTrackListener(this, rows));
        builder.setNeutralButton(R.string.vp_off, (dialog, which) -> setSubtitlesEnabled(false));
        builder.setPositiveButton(R.string.downsub, (dialog, which) -> onMoreItem(R.id.action_vp_subdownload));
        // Repeats showDialog's pause step by hand because this dialog uses ResumeOnDismissListener
        // rather than PlayerDismissListener.
        resumeAfterDialog = videoView.isPlaying();
        if (resumeAfterDialog) videoView.pause();
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new ResumeOnDismissListener(this));
        dialog.show();
    }

    public void selectTrack(int trackIndex, int trackType) {
        try {
            // Selects by the index in the full track array. Failures are only printed.
            videoView.mediaPlayer.selectTrack(trackIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSubtitlesEnabled(boolean enabled) {
        subtitlesEnabled = enabled;
        subtitleView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (!enabled) subtitleView.setText("");
    }

    /** Reapplies the audio and subtitle choices saved for this video, or a subtitle file beside it. */
    public void restoreTracks() {
        String path = currentPath;
        // Preferences are keyed by the video path plus a suffix; -1 means no audio choice was
        // saved.
        int audio = localPrefs.getInt(path + "audio_track", -1);
        if (audio >= 0) selectTrack(audio, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        String subtitle = localPrefs.getString(path + "subpathfile", null);
        // When the saved subtitle value is the "sbflemis" marker, the saved embedded text track
        // index is reselected instead of a file being loaded.
        if ("sbflemis".equals(subtitle)) {
            int track = localPrefs.getInt(path + "sub_track", -1);
            if (track >= 0) selectTrack(track, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
        } else {
            // A saved file is used only if it still exists; otherwise the file found by
            // MediaUtils.findSubtitleFile for the path is tried, and null loads nothing.
            loadSubtitleFile(subtitle != null && new File(subtitle).exists() ? subtitle : MediaUtils.findSubtitleFile(path));
        }
    }

    /** Adds an external .srt file to the player and shows it. */
    public void loadSubtitleFile(String file) {
        // Both a null file and a player not yet prepared make this a no-op.
        if (file == null || !videoView.isInPlaybackState()) return;
        try {
            videoView.mediaPlayer.addTimedTextSource(file, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
            ArrayList<ListRow> rows = tracksOf(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
            // Selects the last timed-text row, which it takes to be the source just added.
            if (!rows.isEmpty()) selectTrack(rows.get(rows.size() - 1).position, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
            setSubtitlesEnabled(true);
            // Stored so restoreTracks reloads this file the next time the video is prepared.
            localPrefs.edit().putString(currentPath + "subpathfile", file).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void captureFrame() {
        if (!videoView.isInPlaybackState()) return;
        capturePreview.setVisibility(View.VISIBLE);
        // The capture position is in microseconds: 12,345 ms becomes 12,345,000. The preview is
        // hidden after 3 seconds.
        VideoCaptureManager.getInstance(this).capture(currentPath, videoView.getCurrentPosition() * 1000L, capturePreview);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                capturePreview.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * Hands the playing player to VideoPlaybackServiceJTN, which keeps the sound going with a
     * notification and the mini bar, and closes this screen.
     */
    public void playInBackground() {
        final MediaPlayerEngine player = videoView.mediaPlayer;
        if (player == null || !videoView.isInPlaybackState()) return;
        // The play state, 3 when playing and 4 otherwise, is captured before binding and passed to
        // the service as is.
        final int state = player.isPlaying() ? 3 : 4;
        serviceBinding = MediaFileUtils.bindPlaybackService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // handedOff guards against a repeated connection attaching the player a second
                // time.
                if (handedOff) return;
                handedOff = true;
                // The view lets go of the player before the service takes it, so destroying this
                // screen does not release the player the service now owns.
                videoView.detachPlayer();
                VideoPlaybackServiceJTN service = ((VideoPlaybackServiceJTN.LocalBinder) binder).getService();
                service.attachPlayer(player, state, history, playlist, currentIndex, repeatMode, shuffle, currentPath);
                MyApplication.instance.isReady = true;
                Analytics.getInstance().post("vidobgconcted");
                finish();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
    }

    /**
     * Receives events because onCreate registers this activity with Analytics, and onDestroy
     * unregisters it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // SubtitleDialog announces a finished download; the file is found beside the video name.
        if ("subtitle_dwmld".equals(event) && currentPath != null) {
            loadSubtitleFile(MediaUtils.findSubtitleFile(currentPath));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones onCreate reads back; without a list nothing is stored, and a
        // recreated screen falls back to the other sources.
        if (playlist != null) {
            outState.putStringArrayList("paths", playlist);
            outState.putInt("currentpos", currentIndex);
            outState.putLong("position", videoView.getCurrentPosition());
            outState.putBoolean("paused", paused);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // After a hand-off the player belongs to the service, so nothing is saved or paused here.
        if (handedOff) return;
        saveProgress();
        if (videoView.isPlaying()) videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only if the user had not paused, since onPause pauses the view without touching
        // the paused flag.
        if (!paused && !handedOff && videoView.isInPlaybackState()) videoView.start();
    }

    @Override
    public void onDestroy() {
        // Removes the progress loop, the pending control hide and the capture-preview hide in one
        // call.
        handler.removeCallbacksAndMessages(null);
        Analytics.getInstance().unregister(this);
        // Not released after a hand-off, because the service is now playing through that player.
        if (videoView != null && !handedOff) releasePlayer();
        if (frameLoader != null) {
            frameLoader.stopped = true;
            // stopped is set first so the preview thread ends before ReleaseTask runs.
            new ReleaseTask(frameLoader).execute();
        }
        // The binding exists only if background play was requested.
        if (serviceBinding != null) MediaFileUtils.unbindPlaybackService(serviceBinding);
        super.onDestroy();
    }
}
