/*
 * Shows the device's audio tracks in a list, reading them into a cursor on a LoadTracksTask and
 * handing that cursor to the shared adapter. Tapping a row plays the whole list from that row,
 * while a long press opens a contextual action bar. In that bar, taps toggle row positions in
 * selectedIds, the list the adapter was built with, and menu actions apply to the tracks at those
 * positions. The adapter's own click callback opens a per-track popup menu. Swipe-to-refresh,
 * first view creation and the "filedel" bus event all start a reload, and each reload flags the
 * previous unfinished task as cancelled.
 */
package app.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import app.library.adapters.TrackListAdapter;
import org.greenrobot.eventbus.Subscribe;
import app.media.helpers.MediaUtils;
import app.media.helpers.MusicUtils;
import app.billing.RecyclerItemClickSupport;
import tasks.BackgroundTask;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.audio.service.MusicPlayServiceJTN;

public class TrackListFragment extends BaseFragment implements TrackListAdapter.ItemClickListener {

    public static final int defaultPosition = 0;
    /**
     * Adapter positions of the checked rows, not track ids; this list was handed to the adapter in
     * onCreate, and every change here is followed by a notify call so rows redraw.
     */
    public ArrayList<Integer> selectedIds;
    /**
     * Mirrors the select-all checkbox in the action bar; deselecting any row or closing the bar
     * resets it to false.
     */
    public boolean selectAll = false;
    public TrackListAdapter adapter;
    public RecyclerView recycler;
    public ProgressBar progressBar;
    /**
     * Non-null only while the contextual bar is open; set on long press or state restore, and
     * nulled in onDestroyActionMode.
     */
    public ActionMode actionMode;
    /**
     * Newest load task; older unfinished ones stay running but are flagged cancelled.
     */
    public LoadTracksTask loadTask;
    public SwipeRefreshLayout swipeRefresh;
    public final ActionMode.Callback actionCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            // With no cursor loaded yet the click is consumed and nothing happens. Otherwise the
            // selected positions are mapped to track ids through the cursor, and finishing the
            // mode on completion triggers onDestroyActionMode, which empties the selection.
            Cursor cursor = ((TrackListAdapter) recycler.getAdapter()).cursor;
            if (null == cursor) return true;
            MusicUtils.handleMenuAction(getActivity(), MusicUtils.getSelectedTrackIds(cursor, selectedIds), menuItem.getItemId(), false, new MusicUtils.CompletionListener() {
                @Override
                public void onComplete() {
                    if (actionMode != null) actionMode.finish();
                }
            });
            return true;
        }

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.jtn_mnu_frg_action_mod, menu);
            return true;
        }

        // Called when the action mode is destroyed
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the bar closes (back, action done, select-all cleared), so selection
            // state and row highlights are always reset together.
            actionMode = null;
            selectAll = false;
            if (null != selectedIds) {
                selectedIds.clear();
                recycler.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuItem menuItem = menu.findItem(R.id.action_selectall);
            CheckBox actionView = (CheckBox) menuItem.getActionView();
            // The listener is removed before setChecked so syncing the box to selectAll does not
            // fire the handler below and rebuild the selection.
            actionView.setOnCheckedChangeListener(null);
            actionView.setChecked(selectAll);
            actionView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    selectAll = b;
                    // The selection is rebuilt from scratch: checked with 3 rows gives [0, 1, 2],
                    // unchecked gives an empty list.
                    selectedIds.clear();

                    if (b) {
                        int itemCnt = adapter.getItemCount();
                        if (0 < itemCnt) {
                            for (int i = 0; i < itemCnt; i++) {
                                selectedIds.add(i);
                            }
                        }
                    }

                    actionMode.setTitle(selectedIds.size() + " " + getString(R.string.selected));
                    adapter.notifyDataSetChanged();
                }
            });

            // Returning false tells the framework the menu itself was not changed; only the
            // checkbox state was synced.
            return false;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps adapter, selectedIds and the loaded cursor across
        // configuration changes, so this setup runs once per fragment.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        selectedIds = new ArrayList<Integer>();

        // Starts with no cursor; LoadTracksTask.onPostExecute supplies one.
        adapter =new TrackListAdapter(getActivity(), null, selectedIds);
        adapter.listener = TrackListFragment.this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.jtnlt_fragment_swipe_recycler, container, false);
        recycler = v.findViewById(R.id.rv);
        progressBar = v.findViewById(R.id.progressBar2);

        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(adapter);

        RecyclerItemClickSupport.of(recycler).onItemClickListener = new RecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, int position, View v) {
                // In selection mode a tap toggles the row; otherwise playback of every track in
                // the cursor starts at the tapped position, posted to run on a later pass of the
                // current thread's message loop.
                if (actionMode != null) {
                    if (null != selectedIds) {
                        toggleSelection(TrackListFragment.this, position);
                        recycler.getAdapter().notifyItemChanged(position);
                    }

                } else {

                    final TrackListAdapter adapter = (TrackListAdapter) recycler.getAdapter();
                    final Cursor cursor = adapter.cursor;

                    if (cursor != null) {

                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                MusicUtils.playAll(getActivity(), MusicUtils.getTrackIds(cursor), position, false);
                            }
                        });
                    }
                }
            }
        };

        RecyclerItemClickSupport.of(recycler).onItemLongClickListener = new RecyclerItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView parent, int position, View v) {
                // Returning false while the bar is already open leaves the long press unhandled
                // here.
                if (actionMode != null) return false;

                // Start the CAB using the ActionMode.Callback defined above
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);

                // The pressed row becomes the first selection, which also sets the bar title to "1
                // selected".
                if (null != selectedIds) {
                    toggleSelection(TrackListFragment.this, position);
                    recycler.getAdapter().notifyItemChanged(position);
                }
                MediaUtils.tintActionModeBar(getActivity());

                return true;
            }
        };

        //setup refresh layout
        swipeRefresh = v.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadTracks();
            }
        });

        // The root view must hold focus for the key listener below to receive the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        // Consume back presses while the action mode is active
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {

                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (null != actionMode) return true;
                    }
                }
                return false;
            }
        });

        return v;
    }

    /**
     * Precondition: frag.actionMode is non-null, because the title is updated unconditionally at
     * the end. The cast makes remove() work by value rather than index: with [5, 2] and position
     * 2, remove((Integer) 2) leaves [5], whereas remove(2) would throw out of range.
     */
    public static void toggleSelection(TrackListFragment frag, int position) {
        if (frag.selectedIds.contains(position)) {frag.selectedIds.remove((Integer) position);
            // Unchecking one row breaks select-all, so the flag drops and invalidate re-runs
            // onPrepareActionMode, which unchecks the box without firing its listener.
            if(frag.selectAll && frag.actionMode != null){// no longer everything selected
                frag.selectAll = false;
                frag.actionMode.invalidate();
            }
        }
        else frag.selectedIds.add(position);
        frag.actionMode.setTitle(frag.selectedIds.size() + " " + frag.getString(R.string.selected));
    }

    @Override
    public void onItemClick(View view, final int position) {
        // Opens a popup for one row; with no cursor or zero rows nothing is shown.
        final Cursor cursor = ((TrackListAdapter) recycler.getAdapter()).cursor;
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() < 1) {
            return;
        }
        try {
            cursor.moveToPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The track id is read from the MediaStore _ID column of the row the cursor was moved to,
        // and captured for the menu actions below.
        final long trackId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));

        final PopupMenu popupMenu = new PopupMenu(getContext(), view.findViewById(R.id.img_menu));
        popupMenu.inflate(R.menu.jtn_mnu_context_music_track);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_play:

                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Plays a one-track list starting at its index 0.
                                MusicUtils.playAll(getContext(), new long[]{trackId}, 0, false);
                            }
                        });

                        break;
                    case R.id.action_playnext:
                        // NEXT and LAST choose where in the play queue the single track is
                        // inserted.
                        MusicUtils.addToQueue(getContext(), new long[]{trackId}, MusicPlayServiceJTN.NEXT);
                        break;

                    case R.id.action_addtoqueue_all:

                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Queues every track in the loaded cursor, not just the row whose
                                // menu was opened.
                                MusicUtils.addToQueue(getContext(), MusicUtils.getTrackIds(cursor), MusicPlayServiceJTN.LAST);
                            }
                        });

                        break;
                    case R.id.action_addtoqueue:
                        MusicUtils.addToQueue(getContext(), new long[]{trackId}, MusicPlayServiceJTN.LAST);
                        break;

                    case R.id.action_details:
                        MusicUtils.showDetails(getContext(), trackId);
                        break;

                    case R.id.action_share:
                        MusicUtils.shareTracks(getContext(), new long[]{trackId}, false);
                        break;

                    case R.id.action_setring:
                        MusicUtils.setRingtone(getContext(), trackId);
                        break;
                    case R.id.action_search:
                        MusicUtils.searchTrack(getActivity(), trackId, 103);
                        break;
                    case R.id.action_delete:
                        MusicUtils.deleteTracks(getActivity(), new long[]{trackId});
                        break;

                }
                return true;
            }
        });

        popupMenu.show();
    }

    public final void reloadTracks() {

        // A task not yet finished is flagged cancelled. Its onPostExecute then drops its
        // cursor, so only the newest load reaches the adapter.
        if (null != loadTask && loadTask.status != BackgroundTask.FINISHED) {
            loadTask.cancelled = true;
        }

        // The old task is not stopped, only flagged; its result is closed in onPostExecute.
        loadTask = new LoadTracksTask();
        loadTask.execute(null);
    }

    @Override
    public void onDestroyView() {

        // With the view gone, a pending result must be discarded; nulling the reference lets the
        // next view start a fresh load since dataLoaded is still false.
        if (null != loadTask && loadTask.status != BackgroundTask.FINISHED) {
            loadTask.cancelled = true;
            loadTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        if (null != loadTask && loadTask.status != BackgroundTask.FINISHED) {
            loadTask.cancelled = true;
            loadTask = null;
        }
        // swapCursor closes the loaded cursor.
        adapter.swapCursor(null);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {

        // Events are ignored unless MediaUtils.isReadyState accepts the current load task.
        if (!MediaUtils.isReadyState(loadTask)) return;

        if (null == event) return;
        switch (event) {
            case "filedel":
                // A deleted file changes the track set, so the cursor is re-queried.
                reloadTracks();
                break;

            case "thmclr":
                // Only redraws rows; the cursor is kept.
                adapter.notifyDataSetChanged();
                break;

            case "com.android.music.metachanged_aby":
                if (null != adapter) {
                    // The adapter reloads its current track id and redraws so the rows reflect the
                    // track change.
                    adapter.loadCurrentTrackId();
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only whether the bar was open is saved; selectedIds lives on in the retained instance,
        // and onViewCreated reopens the bar from this flag.
        outState.putBoolean("actnmd", actionMode != null);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // dataLoaded is set only by a load that was not cancelled, so a retained fragment that
        // already holds a cursor skips the query when its view is recreated.
        if (!this.dataLoaded) reloadTracks();

        // Restore state
        if (null != savedInstanceState) {
            boolean wasInActionMode = savedInstanceState.getBoolean("actnmd", false);
            if (wasInActionMode) {
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);
                MediaUtils.tintActionModeBar(getActivity());
            }
        }
    }

    /**
     * Inner class, so it reads and writes the fragment's progressBar, swipeRefresh, adapter and
     * dataLoaded.
     */
    public class LoadTracksTask extends BackgroundTask {

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object... params) {
            return MusicUtils.queryTracks(getContext());
        }

        @Override
        public void onPostExecute(Object result) {

            // The spinner is hidden even for a cancelled task.
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            if (cancelled) {
                // A cancelled result never reaches the adapter, so it is closed here or it would
                // never be closed.
                if (result != null) ((Cursor) result).close();
                return;
            }
            // Stops the pull-to-refresh indicator if the load came from a swipe.
            if (null != swipeRefresh) swipeRefresh.setRefreshing(false);
            // Replaces the adapter's cursor with the fresh one, which, as in onDestroy, closes the
            // one it held.
            adapter.swapCursor((Cursor) result);
            dataLoaded = true;
        }
    }
}
