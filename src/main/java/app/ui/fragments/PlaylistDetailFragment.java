/*
 * Shows the songs of one MediaStore playlist in a drag-sortable list, where the user can play
 * them, reorder them, and select them to act on. PlaylistLoadTask runs queryMembers off the main
 * thread and swaps the cursor into a PlaylistDetailAdapter that is created once and kept, because
 * the instance is retained. A drop moves the member in MediaStore and then requeries at once. A
 * long click starts an action mode whose selection lives in the adapter's selectedSet, keyed by
 * list position. String events from the event bus either repaint the list or reload it.
 */
package app.ui.fragments;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import org.greenrobot.eventbus.ThreadMode;

import app.library.adapters.PlaylistDetailAdapter;
import dragsort.DragSortController;
import org.greenrobot.eventbus.Subscribe;
import app.media.helpers.MediaUtils;
import app.media.helpers.MusicUtils;
import app.media.helpers.PlaylistUtils;
import tasks.BackgroundTask;
import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.support.drag.DragSortListView;

// Fragment to display the list of songs of a playlist
public class PlaylistDetailFragment extends BaseFragment {
	
	/**
	 * Removal reads adapter.idColumn and every other action reads adapter.audioIdColumn, so both
	 * _ID and AUDIO_ID are fetched.
	 */
	public final String[] projection = new String[]{
			BaseColumns._ID, 
			MediaStore.Audio.Media.TITLE, 
			MediaStore.Audio.Media.ALBUM_ID, 
			MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Playlists.Members.AUDIO_ID
			};
	
	public PlaylistDetailAdapter adapter;
	/**
	 * Mirrors the action-mode checkbox; it is reset when the mode ends or when any item is
	 * unselected after select-all.
	 */
	public boolean selectAll = false;
	
	/**
	 * Falls back to 0 when the arguments carry no "playlistId".
	 */
	public long playlistId;
	/**
	 * Holds only the latest load; reloadCursor flags any earlier, unfinished one as cancelled.
	 */
	public PlaylistLoadTask loadTask;
	
	/**
	 * Non-null exactly while selection mode is on; item clicks and the back key branch on it.
	 */
	public ActionMode actionMode;
	public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		// Called when the action bar is displayed to give us a place to put our items
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.jtn_mnu_action_mod_m_playlist_det, menu);
			return true;
		}
		
		// Called when the action bar is displayed to monitor users's changes for update our items
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			MenuItem item = menu.findItem(R.id.action_selectall);
			CheckBox selectAllcheckBox = (CheckBox)item.getActionView();
			// The listener is detached before setChecked so that restoring the state does not fire
			// onCheckedChanged and rebuild the selection.
			selectAllcheckBox.setOnCheckedChangeListener(null);
			selectAllcheckBox.setChecked(selectAll);
			selectAllcheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					selectAll = isChecked;
					
					if(adapter != null){
						
						// Clear any previous selection
						adapter.selectedSet.clear();
						
						// Iterate through all items and select them
						if(isChecked){
							// With 5 rows, keys 0 to 4 are put, so selectedSet.size() becomes 5.
							int count = adapter.getCount();
							for(int i=0; i<count; i++){
								adapter.selectedSet.put(i, true);
							}
						}
						
						adapter.notifyDataSetChanged();
					}
				}
			});
			
			// Returning false reports that the menu itself was not changed; only the checkbox
			// state was updated.
			return false;
		}
	
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			
			// With no adapter there is nothing to act on, but the click is still consumed.
			if(adapter == null) return true;
			
			if(item.getItemId() == R.id.action_remove){
				
				ContentResolver resolver = getContext().getContentResolver();
				
				// Get selected set for deletion
				long[] ids = null;
				Cursor cursor = adapter.getCursor();
				if(cursor != null && adapter.selectedSet != null){
					// The array matches the selection size; a position the cursor cannot reach
					// leaves 0. For example, selection {2, 7} on a 5-row cursor gives {id of row
					// 2, 0}.
					ids = new long[adapter.selectedSet.size()];
					for(int i=0; i<adapter.selectedSet.size(); i++){
						if(cursor.moveToPosition(adapter.selectedSet.keyAt(i))){
							ids[i] = cursor.getLong(adapter.idColumn);
						}else{
							ids[i] = 0;
						}
					}
				}
				
				PlaylistUtils.removeSongsFromPlaylist(resolver, ids, playlistId);
				clearSelection(PlaylistDetailFragment.this);
				
			}else{
				
				// Get selected set
				long[] ids = null;
				Cursor cursor = adapter.getCursor();
				if(cursor != null && adapter.selectedSet != null){
					ids = new long[adapter.selectedSet.size()];
					for(int i=0; i<adapter.selectedSet.size(); i++){
						if(cursor.moveToPosition(adapter.selectedSet.keyAt(i))){
							ids[i] = cursor.getLong(adapter.audioIdColumn);
						}else{
							ids[i] = 0;
						}
					}
				}
				
				// Other menu items get song ids rather than member ids, and the selection is
				// cleared only once the action reports completion.
				MusicUtils.handleMenuAction(getContext(), ids, item.getItemId(), false, new MusicUtils.CompletionListener() {

					@Override
					public void onComplete() {
						clearSelection(PlaylistDetailFragment.this);
						
					}
				});
			}
			
			return true;
		}
	
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			actionMode = null;
			selectAll = false;
			clearSelection(PlaylistDetailFragment.this);
		}
		
	};
	
	
	// onClick Item to play music
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(adapter != null){
				if(actionMode != null){
					toggleItem(PlaylistDetailFragment.this, position);
				}else{
					
					Cursor cursor = adapter.getCursor();
					
					if(cursor.getCount() == 0) return;
					
					// The tapped row's position becomes the start index within the same cursor.
					MusicUtils.playFromCursor(getContext(), cursor, position);
				}
			}
		}
	};
	
	
	// onLongClick Item to start the selection mode
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			
			if(actionMode != null){
				// Returning false while a mode is already active leaves the long press unhandled.
				return false;
			}
			
			// This must come before toggleItem, which calls setTitle on actionMode and would fail
			// if it were null.
			actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(actionModeCallback);
			toggleItem(PlaylistDetailFragment.this, position);
			
			MediaUtils.tintActionModeBar(getActivity());
			
			return true;
		}
	};

	// Execute a task to load all the songs to the list
	public final void reloadCursor() {
		// A flagged task closes its cursor in onPostExecute instead of binding it, so only the
		// newest result reaches the adapter.
		if(loadTask != null && loadTask.status != BackgroundTask.FINISHED){
			loadTask.cancelled = true;
		}
		loadTask = new PlaylistLoadTask();
		loadTask.execute(null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Retaining the instance keeps the adapter, selection and dataLoaded across recreation;
		// the null check below stops a second adapter from being built.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		Bundle bundle = getArguments();
		if(bundle != null){
			playlistId = bundle.getLong("playlistId", 0);
		}
		
		// Create adapter
		if(adapter == null){
			// The adapter starts without a cursor and with empty column mappings; the load task
			// supplies the cursor later.
			adapter = new PlaylistDetailAdapter(getContext(), null, new String[]{}, new int[]{}, playlistId);
			
			// Apply the current theme color
			int mediaThemedColor = MyApplication.secondaryColor;
			if(adapter.tintColor != mediaThemedColor){
				adapter.tintColor = mediaThemedColor;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.jtnlt_fragment_music_drapdrop, container, false);
		
		DragSortListView listView = view.findViewById(android.R.id.list);
		
		// Bind the adapter if not null
		if(adapter != null){
			listView.setAdapter(adapter);
		}
	
		// To enable music playing on itemClicked
		listView.setOnItemClickListener(onItemClickListener);

		// To enable selection on itemLongClicked
		listView.setOnItemLongClickListener(onItemLongClickListener);

		DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				if (from != to){
					// After moveItem, the members are queried again on the main thread.
					// changeCursor then closes the old cursor, so positions match the new order.
					MediaStore.Audio.Playlists.Members.moveItem(getContext().getContentResolver(), playlistId, from, to);
					
					//Query all the members of the list again
					Cursor cursor = queryMembers(playlistId, null);
					if(cursor != null && adapter != null){
						adapter.changeCursor(cursor);
					}
				}
			}
		};

        DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
            public void remove(int which) {
                // Nothing to do here
            }
        };
		
		// The controller serves as both float-view manager and touch listener. Because removal is
		// disabled and sorting enabled, a drag can only reorder rows.
		DragSortController controller = new DragSortController(listView, 0, DragSortController.ON_DOWN, DragSortController.FLING_REMOVE, 0, 0);
		controller.dragHandleId = androidx.media.R.id.icon;
		controller.removeEnabled = false;
		controller.sortEnabled = true;
		controller.dragInitMode = DragSortController.ON_DRAG;

		listView.floatViewManager = controller;
        listView.setOnTouchListener(controller);

        // Set the drop and remove listeners of the list
        listView.dropListener = onDrop;
        listView.removeListener = onRemove;
		
		listView.dragEnabled = true;
		listView.setDivider(null);

		// The root view must hold focus to receive the back key in the listener below.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		
		// Disable back button from action mode
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Returning true consumes back presses while selection mode is active;
					// otherwise the key passes through.
					return actionMode != null;
				}
				return false;
			}
		});
		
		return view;
	}

	@Override
	public void onDestroy() {
		if(loadTask != null && loadTask.status != BackgroundTask.FINISHED){
			loadTask.cancelled = true;
			loadTask = null;
		}
		// changeCursor closes the bound cursor.
		if(adapter != null) adapter.changeCursor(null);
		
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		// Only the load is cancelled here; the retained adapter keeps its cursor, and onDestroy
		// releases it later.
		if(loadTask != null && loadTask.status != BackgroundTask.FINISHED){
			loadTask.cancelled = true;
			loadTask = null;
		}
		
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Run a query for the cursor and swap the cursors
		if(!dataLoaded){
			// dataLoaded becomes true only after a cursor is bound. An interrupted first load is
			// therefore retried on the next view.
			reloadCursor();
		}

		// "actnmd" is written by onSaveInstanceState. The retained adapter still holds
		// selectedSet, so only the mode needs restarting.
		if (savedInstanceState != null && savedInstanceState.getBoolean("actnmd", false)) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
            MediaUtils.tintActionModeBar(getActivity());
        }
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String action) {
		
		// Events are ignored until MediaUtils.isReadyState accepts the current loadTask.
		if(!MediaUtils.isReadyState(loadTask)){
			return;
		}
		
		if(action == null){
			return;
		}
		
		switch (action) {
		// Play-state and metadata changes only repaint rows; the cursor stays.
		case "com.android.music.playstatechanged_aby":
		case "com.android.music.metachanged_aby":

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;

		// These two events change the rows, so the members are queried again.
		case "playslschnged":
		case "filedel":
			reloadCursor();
			break;

		// A theme color change updates the adapter's tint, then repaints.
		case "thmclr":
			if(adapter != null){
				
				// Apply the current theme color
				int mediaThemedColor = MyApplication.secondaryColor;
				if(adapter.tintColor != mediaThemedColor){
					adapter.tintColor = mediaThemedColor;
				}
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}
	
	/**
	 * Flips one position in selectedSet and retitles the mode, for example "3 " plus the selected
	 * string. The caller must already have started actionMode.
	 */
	public static void toggleItem(PlaylistDetailFragment fragment, int position){

		if(fragment.adapter != null){
			boolean selected = true;
			if(fragment.adapter.selectedSet.get(position, false)){
				selected = false;
				fragment.adapter.selectedSet.delete(position);
			}else{
				fragment.adapter.selectedSet.put(position, true);
			}

			fragment.adapter.notifyDataSetChanged();
			
			// If an unselected item occurs and selectAll was enabled, disable it
			if(!selected && fragment.selectAll){
				// invalidate reruns onPrepareActionMode, which unchecks the select-all box to
				// match.
				fragment.selectAll = false;
				fragment.actionMode.invalidate();
			}
			
			fragment.actionMode.setTitle(fragment.adapter.selectedSet.size()+" "+fragment.getString(R.string.selected));
		}
	}

	public static void clearSelection(PlaylistDetailFragment fragment){
		if(fragment.adapter != null){
			fragment.adapter.selectedSet.clear();
			fragment.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs on the caller's thread: the load task calls it in the background and the drop listener
	 * on the main thread. A non-empty searchString adds an encoded "filter" query parameter.
	 */
	public final Cursor queryMembers(long id, String searchString){
		
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);

		if(!TextUtils.isEmpty(searchString))
			uri = uri.buildUpon().appendQueryParameter("filter", Uri.encode(searchString)).build();
		
		String sortString = MusicUtils.getSortOrder(getContext(), 107);
		
		return MusicUtils.query(getContext(), uri, projection, null, null, sortString);
	}
	
	/**
	 * An inner class, so it reads playlistId and adapter from the fragment at the time it runs.
	 */
	public class PlaylistLoadTask extends BackgroundTask{

		@Override
		public Object doInBackground(Object... params) {
			return queryMembers(playlistId, null);
		}

		@Override
		public void onPostExecute(Object result) {
			// A load that was superseded or flagged on teardown closes and discards its result.
			if(cancelled){ if(result != null) ((Cursor)result).close(); return; }
			
			// A null result leaves the adapter unchanged and dataLoaded false.
			if (result != null) {

				// A cursor arriving while the activity is finishing is closed, not bound.
				if(getActivity().isFinishing()){
					((Cursor)result).close();
					return;
				}
				
				if(adapter != null){
					adapter.changeCursor((Cursor)result);
					// Set only after a successful bind, which lets onViewCreated skip the query
					// when the view is recreated.
					dataLoaded = true;
				}
			}
		}

		@Override
		public void onCancelled() {
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(outState != null){
			// Read back in onViewCreated to restart selection mode.
			outState.putBoolean("actnmd", (actionMode != null));
		}
		
		super.onSaveInstanceState(outState);
	}
}
