/*
 * Shows artist rows from a cursor that a background task fetches with MusicUtils.queryBuckets.
 * Loading starts when the view is made and no data has come yet, on swipe-to-refresh, and on a
 * "filedel" event, subject to MediaUtils.isReadyState. Each new load flags the previous unfinished
 * task as cancelled, so only the latest result reaches the adapter. The adapter and dataLoaded
 * live on the retained instance, so a recreated view reuses them without a new query.
 */
package app.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.billing.RecyclerItemClickSupport;
import app.library.adapters.ArtistAdapter;
import app.media.helpers.MediaUtils;
import app.media.helpers.MusicUtils;
import tasks.BackgroundTask;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.activity.MainActivity;

/**
 * Lists the artists; a row opens the artist's tracks, its menu acts on all of them.
 */
public class ArtistsFragment extends BaseFragment implements ArtistAdapter.ArtistSelectionListener {
    public ArtistAdapter artistAdapter;
    public ArtistLoadTask loadTask;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, which is why onCreate builds the
        // adapter only once and onViewCreated can skip loading.
        setRetainInstance(true);
        // The adapter starts with no cursor; rows appear when onPostExecute swaps one in.
        artistAdapter = new ArtistAdapter(getActivity(), null, null);
        artistAdapter.listener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.jtnlt_fragment_swipe_recycler, container, false);
        RecyclerView rv = root.findViewById(R.id.rv);
        progressBar = root.findViewById(R.id.progressBar2);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(artistAdapter);
        RecyclerItemClickSupport.of(rv).onItemClickListener = new RecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, int position, View v) {
                String artistId = artistAdapter.getArtistIdAt(position);
                // A null id or a host other than MainActivity makes the tap do nothing; the 100
                // matches the value the load task queries with.
                if (artistId != null && getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).openBucket(artistId, 100, true);
            }
        };
        swipeRefresh = root.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadArtists();
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!dataLoaded) loadArtists();
    }

    public final void loadArtists() {
        // The old task is not stopped, only flagged: if it has already queried, its onPostExecute
        // closes the cursor instead of showing it.
        if (loadTask != null && loadTask.status != BackgroundTask.FINISHED) loadTask.cancelled = true;
        loadTask = new ArtistLoadTask();
        loadTask.execute((Object) null);
    }

    @Override
    public void onDestroyView() {
        // Flags the pending load so its result is not swapped into the adapter after the view is
        // gone.
        if (loadTask != null && loadTask.status != BackgroundTask.FINISHED) loadTask.cancelled = true;
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // Null events are dropped, and so is every event while MediaUtils.isReadyState rejects the
        // current task.
        if (!MediaUtils.isReadyState(loadTask) || event == null) return;
        if (event.equals("filedel")) loadArtists();
        else if (event.equals("thmclr")) artistAdapter.notifyDataSetChanged();
    }

    public class ArtistLoadTask extends BackgroundTask<Object, Void, Cursor> {
        /**
         * This is read when the task is constructed, so the fragment must be attached to an
         * activity at that moment; the query then runs against the application context.
         */
        public final Context context = getActivity().getApplicationContext();

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Cursor doInBackground(Object... params) {
            // The flag is checked only before the query; a cancel that arrives during the query is
            // handled in onPostExecute.
            return cancelled ? null : MusicUtils.queryBuckets(context, 100);
        }

        @Override
        public void onPostExecute(Cursor cursor) {
            if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
            if (cancelled) {
                if (cursor != null) cursor.close();
                return;
            }
            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
            artistAdapter.swapCursor(cursor);
            dataLoaded = true;
        }
    }
}
