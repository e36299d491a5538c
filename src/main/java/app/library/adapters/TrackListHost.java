/*
 * Feeds a RecyclerView from a mixed list of search results: String headers and TrackItem,
 * AlbumItem and ArtistItem entries. Each element is mapped to a numeric view type, and that type
 * drives both view creation and binding. Binding fills the title, subtitle and album art, shows a
 * playing marker when the row's id matches an id captured from the music service by
 * loadPlaybackState, and attaches a per-row menu listener. Row clicks play a track or ask the
 * hosting search activity to show album or artist detail. The public items list is shared with
 * ItemMenuListener, which reads it by position.
 */
package app.library.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.helpers.MusicUtils;
import imageoptions.DisplayHelper;
import thumbnail.ThumbnailCache;
import app.musicservice.aidl.MusicServiceInterface;

import java.util.Collections;
import java.util.List;

import models.AlbumItem;
import models.ArtistItem;
import models.TrackItem;

import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.audio.activity.AudioSearchActivityJTN;

/**
 * Raw adapter type, so holders arrive as RecyclerView.ViewHolder and are cast to ResultViewHolder
 * when bound.
 */
public class TrackListHost extends RecyclerView.Adapter {

    public Activity activity;
    /**
     * Starts as an empty list, so there are no rows until callers assign a list; elements of any
     * type other than the four handled ones get view type 109.
     */
    public List items = Collections.<String>emptyList();
    /**
     * Snapshot of the service's playing ids, taken in the constructor and again whenever
     * loadPlaybackState is called; only rows bound afterwards reflect a new snapshot.
     */
    public long playingAlbumId = -1;
    public long playingArtistId = -1;
    public long playingTrackId = -1;

    public TrackListHost(Activity activity) {
        this.activity = activity;
        loadPlaybackState();
    }

    public void loadPlaybackState() {
        // every id stays -1 when there is no service or the call fails
        MusicServiceInterface mService = MusicUtils.service;
        this.playingAlbumId = -1;
        if (mService != null) {
            try {
                this.playingAlbumId = mService.getAlbumId();
            } catch (Exception e) {
            }
        }
        // The service reference is read again before each call, and each call has its own try, so
        // one failing call leaves the other ids as fetched.
        mService = MusicUtils.service;
        this.playingArtistId = -1;
        if (mService != null) {
            try {
                this.playingArtistId = mService.getArtistId();
            } catch (Exception e) {
            }
        }
        mService = MusicUtils.service;
        this.playingTrackId = -1;
        if (mService != null) {
            try {
                this.playingTrackId = mService.getAudioId();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    // view types: 99 track, 100 artist, 101 album, 108 header, 109 no data
    @Override
    public int getItemViewType(int position) {
        if (items == null)
            return 109;
        else if (items.get(position) instanceof TrackItem)
            return 99;
        else if (items.get(position) instanceof AlbumItem)
            return 101;
        else if (items.get(position) instanceof ArtistItem)
            return 100;
        else if (items.get(position) instanceof String)
            return 108;
        else
            return 109;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Every view type is created as a ResultViewHolder in onCreateViewHolder, which makes this
        // cast hold.
        final ResultViewHolder resultHolder = (ResultViewHolder) holder;
        // Type 109 has no case here, so such rows show the inflated layout unchanged.
        switch (getItemViewType(position)) {
            case 101: {
                AlbumItem mAlbum = ((AlbumItem) items.get(position));
                resultHolder.title.setText(mAlbum.name);
                resultHolder.subtitle.setText(mAlbum.artist);
                DisplayHelper.ImageOptionsBuilder options = new DisplayHelper.ImageOptionsBuilder();
                options.cacheInMemory = true;
                options.cacheOnDisk = true;
                options.resetViewBeforeLoading = true;
                ThumbnailCache.getInstance().displayImage(
                        "content://media/external/audio/albumart/" + mAlbum.id,
                        resultHolder.thumbnail, options.build());
                if (mAlbum.id == playingAlbumId) {
                    resultHolder.playingIndicator.setVisibility(View.VISIBLE);
                } else {
                    resultHolder.playingIndicator.setVisibility(View.INVISIBLE);
                }
                // The listener captures the position at bind time; true makes its menu query
                // tracks by album.
                resultHolder.menuButton.setOnClickListener(new ItemMenuListener(TrackListHost.this, true, position));
                break;
            }
            case 100: {

                ArtistItem mArtist = ((ArtistItem) items.get(position));
                resultHolder.title.setText(mArtist.name);

                String songs = mArtist.trackCount + " " + activity.getString(R.string.tracks);
                String albums = mArtist.albumCount + " " + activity.getString(R.string.album);

                // merge_string takes the album text first and the track text second, so an artist
                // with 3 albums and 27 tracks passes "3 " plus the album label and "27 " plus the
                // tracks label.
                resultHolder.subtitle.setText(String.format(activity.getResources().getString(R.string.merge_string), albums, songs));

                if (mArtist.id == playingArtistId) {
                    resultHolder.playingIndicator.setVisibility(View.VISIBLE);
                } else {
                    resultHolder.playingIndicator.setVisibility(View.INVISIBLE);
                }
                resultHolder.menuButton.setOnClickListener(new ItemMenuListener(TrackListHost.this, false, position));
                break;
            }
            case 99: {
                TrackItem mTrack = ((TrackItem) items.get(position));
                resultHolder.title.setText(mTrack.title);
                resultHolder.subtitle.setText(mTrack.artist);
                DisplayHelper.ImageOptionsBuilder options = new DisplayHelper.ImageOptionsBuilder();
                options.cacheInMemory = true;
                options.cacheOnDisk = true;
                options.resetViewBeforeLoading = true;
                // Track rows show their album's art, keyed by albumId rather than by the track's
                // own id.
                ThumbnailCache.getInstance().displayImage(
                        "content://media/external/audio/albumart/" + mTrack.albumId,
                        resultHolder.thumbnail, options.build());
                if (mTrack.id == playingTrackId) {
                    resultHolder.playingIndicator.setVisibility(View.VISIBLE);
                } else {
                    resultHolder.playingIndicator.setVisibility(View.INVISIBLE);
                }
                // Track rows use TrackMenuClickListener rather than ItemMenuListener for their
                // menu.
                resultHolder.menuButton.setOnClickListener(new TrackMenuClickListener(TrackListHost.this, position));
                break;
            }
            case 108: {
                // Headers bind only their text, taken straight from the String element.
                resultHolder.title.setText((String) items.get(position));
                break;
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        View view;
        // Only headers (108) get their own layout; tracks, albums, artists and any other type
        // share the track row layout.
        switch (viewType) {
            case 99: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jtnlt_row_item_track, parent, false);
                result = new ResultViewHolder(view);
                break;
            }
            case 101: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jtnlt_row_item_track, parent, false);
                result = new ResultViewHolder(view);
                break;
            }
            case 100: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jtnlt_row_item_track, parent, false);
                result = new ResultViewHolder(view);
                break;
            }
            case 108: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jtnlt_row_header_search, parent, false);
                result = new ResultViewHolder(view);
                break;
            }
            default: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jtnlt_row_item_track, parent, false);
                result = new ResultViewHolder(view);
                break;
            }
        }
        return result;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    /**
     * Holds the views of one row and registers itself as the click listener of the whole row in
     * its constructor.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public TextView subtitle;
        public ImageView thumbnail;
        public ImageView menuButton;
        public ImageView playingIndicator;


        public ResultViewHolder(View layout) {
            super(layout);
            title = layout.findViewById(R.id.ad_headline);
            subtitle = layout.findViewById(R.id.txt_subtitle);
            thumbnail = layout.findViewById(R.id.img_thumb);
            menuButton = layout.findViewById(R.id.img_menu);
            playingIndicator = layout.findViewById(R.id.indi_play);
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Switches on the holder's own view type, fixed when it was created, so no item is
            // read for unhandled types.
            switch (getItemViewType()) {
                case 99: {
                    // Plays only the clicked track, 100 ms later on the current looper. The
                    // position is read inside the Runnable, so it is the holder's position at that
                    // moment, and any exception thrown there is printed and dropped.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MusicUtils.playAll(activity,
                                        new long[] { ((TrackItem) getOuter().items.get(getBindingAdapterPosition())).id }, 0, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                    break;
                }
                case 101: {
                    // Detail is shown only when the host is AudioSearchActivityJTN; the album id
                    // is passed as a string along with view type 101.
                    if (activity instanceof AudioSearchActivityJTN) {
                        final AlbumItem mAlbum = ((AlbumItem) getOuter().items.get(getBindingAdapterPosition()));
                        ((AudioSearchActivityJTN) activity).showDetail(String.valueOf(mAlbum.id), 101);
                    }

                    break;
                }
                case 100: {
                    // Same as the album case, passing the artist id as a string with view type
                    // 100.
                    if (activity instanceof AudioSearchActivityJTN) {
                        final ArtistItem mArtist = ((ArtistItem) getOuter().items.get(getBindingAdapterPosition()));
                        ((AudioSearchActivityJTN) activity).showDetail(String.valueOf(mArtist.id), 100);
                    }
                    break;
                }
            }

        }

        /**
         * Gives the click code an explicit handle to the enclosing adapter, whose items list it
         * indexes.
         */
        final TrackListHost getOuter() {
            return TrackListHost.this;
        }
    }
}
