/*
 * Runs a media store search each time the search text changes, listing music tracks matched by
 * title, then albums and artists matched by name, each group under a section header string. Each
 * change marks the previous SearchTask cancelled and starts a new one on the trimmed query. Only a
 * task that is still current, with the activity not finishing, writes its list into the
 * TrackListHost adapter. showDetail stacks a MusicDetailsFragment in a container over the results,
 * and the back stack listener shows that container only while a detail is stacked. Event strings
 * received in onMessageEvent refresh the marked playing track, and a file deletion runs the
 * current query again.
 */
package videoplayer.mediaplayer.hdplayer.audio.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;
import app.library.adapters.TrackListHost;
import app.media.helpers.MusicUtils;
import app.ui.fragments.MusicDetailsFragment;
import models.AlbumItem;
import models.ArtistItem;
import models.TrackItem;
import tasks.BackgroundTask;
import videoplayer.mediaplayer.hdplayer.R;

/**
 * Searches the music: tracks by title, albums and artists by name. An album or artist opens its
 * tracks over the results.
 */
public class AudioSearchActivityJTN extends AppCompatActivity {
    public EditText searchText;
    public TrackListHost adapter;
    public View detailContainer;
    /**
     * The latest search; older tasks are only flagged, so they still run their queries but their
     * results are dropped in onPostExecute.
     */
    public SearchTask searchTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity_search);
        Toolbar toolbar = findViewById(R.id.mus_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        RecyclerView results = findViewById(R.id.mus_search_results);
        results.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TrackListHost(this);
        results.setAdapter(adapter);
        detailContainer = findViewById(R.id.mus_search_detail);
        // The container shows whenever the back stack holds an entry, so going back past the last
        // detail hides it again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                detailContainer.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        searchText = findViewById(R.id.mus_search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, clearing the box included, starts a search; an empty query yields an
                // empty list, which clears the results.
                search(s.toString());
            }
        });
        searchText.requestFocus();
        Analytics.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        Analytics.getInstance().unregister(this);
        // The flag keeps a late result from reaching the adapter once the screen is gone.
        if (searchTask != null) searchTask.cancelled = true;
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

    public void search(String query) {
        if (searchTask != null) searchTask.cancelled = true;
        // The query is trimmed, e.g. "  abc " searches for "abc", and the queries run with the
        // application context.
        searchTask = new SearchTask(getApplicationContext(), query.trim());
        // The cast makes null a single varargs element instead of a null array.
        searchTask.execute((Object) null);
    }

    /** Opens the tracks of an album (type 101) or artist (100) over the results. */
    public void showDetail(String id, int type) {
        // The id goes in under "bucketname"; replace swaps out a shown detail while addToBackStack
        // keeps each step, so back returns through them.
        Bundle args = new Bundle();
        args.putString("bucketname", id);
        args.putInt("type", type);
        MusicDetailsFragment detail = new MusicDetailsFragment();
        detail.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.mus_search_detail, detail)
                .addToBackStack("detail").commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // A track change only reloads the playback state so the playing row is marked again; no
        // query is run.
        if ("com.android.music.metachanged_aby".equals(event)) {
            adapter.loadPlaybackState();
            adapter.notifyDataSetChanged();
        } else if ("filedel".equals(event)) {
            // After a deletion the current text is searched again so the deleted track drops out
            // of the list.
            search(searchText.getText().toString());
        }
    }

    /**
     * Builds one mixed list: header strings followed by TrackItem, AlbumItem or ArtistItem
     * objects, from three media store queries in a fixed order.
     */
    public class SearchTask extends BackgroundTask<Object, Void, List<Object>> {
        public final Context context;
        public final String query;

        public SearchTask(Context context, String query) {
            this.context = context;
            this.query = query;
        }

        @Override
        public List<Object> doInBackground(Object... params) {
            List<Object> items = new ArrayList<>();
            // Returns before any query, so an empty box gives an empty list.
            if (query.isEmpty()) return items;
            // One LIKE pattern serves all three queries: "rock" becomes "%rock%" and matches
            // anywhere in the name; a typed % or _ acts as a wildcard.
            String[] args = {"%" + query + "%"};
            // Only entries flagged as music are searched, sorted by title.
            Cursor c = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "title", "artist", "album_id"}, "is_music != 0 AND title LIKE ?", args, "title");
            if (c != null) {
                // A header goes in only when its group has rows; e.g. two matching tracks and no
                // albums give header, track, track, then the artist group if it has rows.
                if (c.getCount() > 0) items.add(context.getString(R.string.mus_tab_tracks));
                while (c.moveToNext()) items.add(new TrackItem(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3)));
                c.close();
            }
            c = MusicUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "album", "artist"}, "album LIKE ?", args, "album");
            if (c != null) {
                if (c.getCount() > 0) items.add(context.getString(R.string.mus_tab_albums));
                while (c.moveToNext()) items.add(new AlbumItem(c.getLong(0), c.getString(1), c.getString(2)));
                c.close();
            }
            c = MusicUtils.query(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "artist", "number_of_tracks", "number_of_albums"}, "artist LIKE ?", args, "artist");
            if (c != null) {
                if (c.getCount() > 0) items.add(context.getString(R.string.mus_tab_artists));
                while (c.moveToNext()) items.add(new ArtistItem(c.getLong(0), c.getString(1), c.getInt(2), c.getInt(3)));
                c.close();
            }
            return items;
        }

        @Override
        public void onPostExecute(List<Object> items) {
            // A superseded task, or one finishing after the screen closed, drops its list here, so
            // only the latest query reaches the adapter.
            if (cancelled || isFinishing()) return;
            // The adapter's list is replaced, never added to.
            adapter.items = items;
            // Reloaded with each new list so the row of the playing track is marked.
            adapter.loadPlaybackState();
            adapter.notifyDataSetChanged();
        }
    }
}
