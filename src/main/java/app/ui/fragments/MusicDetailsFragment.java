/*
 * Shows the tracks of one bucket, named by the "bucketname" and "type" arguments and loaded by
 * loadCursor into a TrackListAdapter whose cursor the click handlers and the action mode read. A
 * tap plays the list from the tapped row, a long press starts an action mode for multi-select, and
 * the row menu hands the chosen track to TrackMenuListener. selectedIds is shared by reference
 * with the adapter and holds row positions, which MusicUtils maps to track ids through the cursor
 * only when an action runs. String events redraw the list, reload it after a deletion, or refresh
 * the marker for the playing track.
 */
package app.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import app.billing.RecyclerItemClickSupport;
import analytics.Analytics;
import org.greenrobot.eventbus.Subscribe;
import app.library.adapters.TrackListAdapter;
import app.media.helpers.MediaUtils;
import app.media.helpers.MusicUtils;
import videoplayer.mediaplayer.hdplayer.R;

public class MusicDetailsFragment extends BaseFragment implements TrackListAdapter.ItemClickListener
{
    /**
     * Holds row positions, not track ids; the adapter receives this same list, so changes made
     * here show up after a notify call.
     */
    public ArrayList<Integer> selectedIds;
    public TrackListAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Mirrors the select-all checkbox and is cleared when any row is deselected, so the box can be
     * unchecked.
     */
    public boolean selectAll = false;

    /**
     * Non-null while multi-select is active; the click handlers and the back key branch on it.
     */
    public ActionMode actionMode;

    public String bucketName;
    public int mediaType;

    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback()
    {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.jtn_mnu_frg_action_mod, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuItem selectAllItem  = menu.findItem(R.id.action_selectall);
            CheckBox v = (CheckBox) selectAllItem.getActionView();
            // The listener is removed before setChecked, so syncing the box from selectAll does
            // not fire the handler and rewrite the selection.
            v.setOnCheckedChangeListener(null);
            v.setChecked(selectAll);
            v.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectAll = isChecked;
                    selectedIds.clear();
                    // Checking the box selects every row by position; for example, 5 rows give [0,
                    // 1, 2, 3, 4] and a title of 5 followed by the selected string.
                    if(isChecked)
                    {
                        int itemCount = adapter.getItemCount();
                        for (int i = 0; i < itemCount; i++)
                            selectedIds.add(i);
                    }

                    actionMode.setTitle(selectedIds.size() + " " + getString(R.string.selected));

                    adapter.notifyDataSetChanged();
                }
            });
            // Returning false tells the framework that the menu itself was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

            final TrackListAdapter adapt = (TrackListAdapter) recyclerView.getAdapter();
            final Cursor c = adapt.cursor;

            if(c!=null) {
                FragmentActivity act = getActivity();
                // Positions are turned into track ids through the adapter's cursor at the moment
                // the item is clicked.
                long[] selectedTrackIds = MusicUtils.getSelectedTrackIds(c, selectedIds);
                // The helper calls back when it is done, and finishing the mode runs
                // onDestroyActionMode, which clears the selection.
                MusicUtils.CompletionListener completionCallback = new MusicUtils.CompletionListener() {
                    @Override
                    public void onComplete() {
                        ActionMode actionMode = mode;
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                };
                MusicUtils.handleMenuAction(act, selectedTrackIds, item.getItemId(), false, completionCallback);
            }
            // The item counts as handled even when no cursor is loaded.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selectAll = false;

            // Clearing the list and redrawing removes the highlight from every row once the mode
            // ends.
            if (selectedIds != null) {
                selectedIds.clear();
                adapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retained so the adapter, its cursor and the selection outlive configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        selectedIds = new ArrayList<>();
        // The adapter starts with no cursor; loadCursor swaps one in.
        adapter = new TrackListAdapter(getContext(), null, selectedIds);
        adapter.listener = this;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.jtnlt_fragment_music_details, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview_details);


        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // Arguments are required here, because getArguments() is used without a null check.
        bucketName = getArguments().getString("bucketname");
        mediaType = getArguments().getInt("type");

        // The local variable shadows the field until this point; the listeners read the field.
        this.recyclerView = recyclerView;

        RecyclerItemClickSupport.of(recyclerView).onItemClickListener = new RecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, final int position, View v) {
                // In action mode a tap toggles the row's selection instead of playing.
                if (actionMode != null) {
                    toggleSelection(MusicDetailsFragment.this, position);
                    TrackListAdapter adapt = (TrackListAdapter) MusicDetailsFragment.this.recyclerView.getAdapter();
                    adapt.notifyItemChanged(position);
                    return;
                }


                final TrackListAdapter adapt = (TrackListAdapter) MusicDetailsFragment.this.recyclerView.getAdapter();
                final Cursor c = adapt.cursor;

                if (c != null)
                {
                    // Playback is posted so it runs after the click callback returns; it plays
                    // every track of the cursor captured at tap time, starting at the tapped
                    // position.
                    Handler handler = new Handler();
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            FragmentActivity activity = getActivity();
                            long[] ids = MusicUtils.getTrackIds(c);
                            MusicUtils.playAll(activity, ids, position, false);
                        }
                    });
                }
            }
        };

        RecyclerItemClickSupport.of(recyclerView).onItemLongClickListener = new RecyclerItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView parent, final int position, View v) {
                // A long press during action mode is left unhandled rather than starting a second
                // mode.
                if (actionMode != null)
                {
                    return false;
                }

                actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(actionModeCallback);

                // toggleSelection sets the title through actionMode, so it must run after the mode
                // has started.
                if (selectedIds != null) {
                    toggleSelection(MusicDetailsFragment.this, position);
                    TrackListAdapter adapt = (TrackListAdapter) MusicDetailsFragment.this.recyclerView.getAdapter();
                    adapt.notifyItemChanged(position);
                }

                MediaUtils.tintActionModeBar(getActivity());

                return true;
            }
        };

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // While action mode is active, the back key's down event is consumed by this view.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

                    if(actionMode != null)
                        return true;
                }

                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // swapCursor closes the loaded cursor.
        adapter.swapCursor(null);
        // Later events and loadCursor check adapter for null after this point.
        adapter = null;
        // The screen-close event is recorded after the cursor is released.
        Analytics.getInstance().trackScreen("audio_Srch_frg_cls");
    }

    /**
     * Loads the cursor for the given type: 100 and 101 by bucket name, 102 by genre id parsed from
     * name, 105 all tracks. Any other type swaps in null, leaving the list empty.
     */
    public void loadCursor(String name, int type)
    {
        Cursor cursor = null;
        switch (type) {

            case 100: {
                cursor = MusicUtils.getCursorForBucket(getActivity(), name, type);
                break;
            }
            case 101:
            {
                cursor = MusicUtils.getCursorForBucket(getActivity(), name, type);
                break;
            }
            case 102:
            {
                // For type 102 the name must be numeric; for example, " 42 " trims to 42, while
                // non-numeric text makes Long.valueOf throw NumberFormatException.
                long genreId = Long.valueOf(name.trim());
                cursor = MusicUtils.getCursorForGenreId(getActivity(), genreId);
                break;
            }
            case 105:
            {
                cursor = MusicUtils.queryTracks(getContext());
                break;
            }

            default:
            {

            }
        }

        // The adapter is null after onDestroy, and in that case the cursor is not handed on.
        if (adapter != null) {
            adapter.swapCursor(cursor);
        }

        // Set even for unknown types, so onViewCreated does not retry.
        dataLoaded = true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads on the first view only; a retained instance keeps its cursor for later views.
        if (!dataLoaded)
            loadCursor(bucketName, mediaType);

        // Restores the action mode from the flag saved in onSaveInstanceState; the selection list
        // is kept by the retained instance, not by the bundle.
        if((savedInstanceState!=null) && savedInstanceState.getBoolean("actnmd", false))
        {
            actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(actionModeCallback);
            MediaUtils.tintActionModeBar(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if (outState != null)
        {
            // Only whether multi-select was active is saved.
            outState.putBoolean("actnmd", actionMode != null);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Flips one position into or out of the selection and updates the action mode title, so
     * frag.actionMode must be non-null.
     */
    public static void toggleSelection(MusicDetailsFragment frag, int pos) {

        // For example, with [2, 5] selected, toggling 5 gives [2] and toggling 7 gives [2, 7].
        if (frag.selectedIds.contains(pos)) {
            // Integer.valueOf makes this remove(Object), which removes the value pos rather than
            // the element at index pos.
            frag.selectedIds.remove((Integer.valueOf(pos)));
            // Deselecting any row under select-all clears the flag, and invalidate reruns
            // onPrepareActionMode so the box is unchecked.
            if(frag.selectAll && frag.actionMode!=null)
            {
                frag.selectAll = false;
                frag.actionMode.invalidate();
            }

        } else {
            frag.selectedIds.add(pos);
        }

        frag.actionMode.setTitle(frag.selectedIds.size() + " " + frag.getString(R.string.selected));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String msg)
    {
        // Messages that match no case are ignored.
        if(msg == null)
            return;

        switch (msg) {
            case "thmclr": {

                TrackListAdapter adapt = this.adapter;
                if (adapt != null) {
                    adapt.notifyDataSetChanged();
                }

                break;
            }
            case "filedel": {
                // A deletion reloads the same bucket with the same type.
                loadCursor(bucketName, mediaType);
                break;
            }

            case "com.android.music.metachanged_aby": {
                TrackListAdapter adapt = this.adapter;
                if (adapt != null) {
                    // Refreshes which track the adapter marks as current before redrawing.
                    adapt.loadCurrentTrackId();
                    adapt.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Opens the per-track overflow menu. The cursor is moved to the row first so _id is read from
     * that row.
     */
    @Override
    public void onItemClick(View v, int position)
    {
        TrackListAdapter adapt = this.adapter;
        final Cursor c = adapt.cursor;
        // With no cursor, or an empty one, there is no row to act on.
        if (adapt.cursor == null) {
            return;
        }

        if (c.getCount() < 1)
            return;

        try {
            // This moves the adapter's own cursor, which stays at this row afterwards.
            c.moveToPosition(position);
        } catch (Exception ed) {
            ed.printStackTrace();
            return;
        }

        // The _id column of that row becomes the menu's track id.
        final long id = c.getLong(c.getColumnIndex("_id"));

        PopupMenu popupMenu = new PopupMenu(getContext(), v.findViewById(R.id.img_menu));
        popupMenu.inflate(R.menu.jtn_mnu_context_music_track);

        // The listener also receives the cursor so that add-all can queue every row.
        popupMenu.setOnMenuItemClickListener(new TrackMenuListener(this, id, position, c));

        popupMenu.show();
    }
}
