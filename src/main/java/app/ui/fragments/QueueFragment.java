package app.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.MediaStore;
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

import app.library.adapters.QueueAdapter;
import app.musicservice.aidl.MusicServiceInterface;
import queue.QueueCursor;
import dragsort.DragSortController;
import org.greenrobot.eventbus.Subscribe;
import app.media.helpers.MediaUtils;
import app.media.helpers.MusicUtils;
import tasks.BackgroundTask;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.support.drag.DragSortListView;

// Fragment/UI handle when the user is viewing a list of upcoming music in the queue
public class QueueFragment extends BaseFragment {

	// Columns required
	public final String[] projection = new String[]{
			BaseColumns._ID,
			MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ALBUM_ID,
			MediaStore.Audio.Media.DURATION
	};

	public ActionMode actionMode;
	public DragSortListView listView;
	public QueueAdapter adapter;

	public QueueLoadTask loadTask;
	public boolean restoreScroll = true;
	public boolean selectAll = false;

	public final static int defaultFlags = 0;


	// Create a cursor instance to iterate over the queue
	public final QueueCursor createQueueCursor(){
		try{
			// Any failure while building the queue cursor is logged and turned into null. Callers
			// check for null before binding.
			return new QueueCursor(getContext(), MusicUtils.service, projection);
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}

	// Execute a task to retrieve the data for the queue
	public final void reloadCursor(){
		// An unfinished earlier load is flagged so its onPostExecute drops its result. The new
		// task then becomes the only one that can bind.
		if(loadTask != null && loadTask.status != BackgroundTask.FINISHED)
			loadTask.cancelled = true;
		loadTask = new QueueLoadTask();
		loadTask.execute(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);
		setHasOptionsMenu(true);

		// The instance is retained, so an existing adapter and its cursor are reused after a
		// configuration change.
		if(adapter == null){
			adapter = new QueueAdapter(getContext(), null, new String[]{}, new int[]{});
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.jtn_mnu_frg_queue, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.jtnlt_fragment_music_drapdrop, container, false);

		listView = view.findViewById(android.R.id.list);

		// Bind the adapter if not null
		if(adapter != null){
			listView.setAdapter(adapter);
		}

		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);

		DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				if (from != to){
					if(adapter == null) return;

					// The adapter's cursor is assumed to be a QueueCursor, because only
					// createQueueCursor supplies it.
					QueueCursor cursor = (QueueCursor)adapter.getCursor();

					// Move the item in the service queue and refresh the cursor data
					try {
						// The service queue is the source of truth. The item is moved there, and
						// the cursor's cached queue is then refreshed from the service before the
						// views are redrawn.
						cursor.service.moveQueueItem(from, to);
						cursor.queue = cursor.service.getQueue();
						cursor.onMove(-1, cursor.position);
					} catch (RemoteException e) {}

					adapter.notifyDataSetChanged();
					listView.invalidateViews();

					// A fresh cursor is built and swapped in after the in-place refresh, so row
					// data follows the new service order.
					QueueCursor newcursor = createQueueCursor();
					if(newcursor != null && adapter != null){
						adapter.changeCursor(newcursor);
					}
				}
			}
		};

        DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
            public void remove(int which) {
                //Nothing to do here
            }
        };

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

		view.setFocusableInTouchMode(true);
		view.requestFocus();

		// Disable back button from action mode
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// While selection mode is open, the back key-down is consumed here. Otherwise it
				// passes through.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					return actionMode != null;
				}
				return false;
			}
		});

		return view;
	}

	@Override
	public void onDestroy() {

		// Cancel the task and drop its reference
		if(loadTask != null && loadTask.status != BackgroundTask.FINISHED){
			loadTask.cancelled = true;
			loadTask = null;
		}

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {

		// Cancel the task and drop its reference
		if(loadTask != null && loadTask.status != BackgroundTask.FINISHED){
			loadTask.cancelled = true;
			loadTask = null;
		}

		super.onDestroyView();
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The queue is loaded on a fresh start, and after recreation when the retained adapter holds
		// no cursor yet (a first load cut off by the view's teardown).
		if(savedInstanceState == null || adapter.getCursor() == null){
			// Run a query for the cursor and swap the cursors
			reloadCursor();
		}

		// Restore action mode
		if(savedInstanceState != null){
			// Selection mode is reopened from the saved flag. The selected positions are kept in
			// the retained adapter.
			if(savedInstanceState.getBoolean("actnmd", false)){
				actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(actionModeCallback);
				MediaUtils.tintActionModeBar(getActivity());
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String action) {

		// Events are ignored until MediaUtils.isReady accepts the current load task.
		if(!MediaUtils.isReadyState(loadTask)){
			return;
		}

		if(action == null){
			return;
		}

		switch (action) {
			// A changed queue or a deleted file needs a new cursor. Play-state and metadata
			// changes only need the rows redrawn.
			case "com.android.music.queuechanged":
			case "filedel":
				reloadCursor();
				break;
			case "com.android.music.playstatechanged_aby":
			case "com.android.music.metachanged_aby":
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
		}
	}

	// onClick Item to play music
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(adapter != null){
				if(actionMode != null){
					toggleItem(QueueFragment.this, position);
				}else{

					Cursor cursor = adapter.getCursor();

					if(cursor.getCount() == 0) return;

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
				// When selection mode is already open, the long click is not consumed.
				return false;
			}

			actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(actionModeCallback);
			if(adapter != null){
				toggleItem(QueueFragment.this, position);
			}

			MediaUtils.tintActionModeBar(getActivity());

			return true;
		}
	};

	public static void toggleItem(QueueFragment fragment, int position){

		if(fragment.adapter != null){
			boolean selected = true;
			// Deselecting deletes the key, so the size of selectedSet always equals the number of
			// selected rows.
			if(fragment.adapter.selectedSet.get(position, false)){
				selected = false;
				fragment.adapter.selectedSet.delete(position);
			}else{
				fragment.adapter.selectedSet.put(position, true);
			}

			fragment.adapter.notifyDataSetChanged();

			// If an unselected item occurs and selectAll was enabled, disable it
			if(!selected && fragment.selectAll){
				fragment.selectAll = false;
				fragment.actionMode.invalidate();
			}

			fragment.actionMode.setTitle(fragment.adapter.selectedSet.size()+" "+fragment.getString(R.string.selected));
		}
	}

	// Handle the options menu items
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		if(itemId == R.id.action_save_playlist){
			// The playlist is saved from the ids held by the current cursor.
			MusicUtils.saveAsPlaylist(getContext(), MusicUtils.getTrackIds(adapter.getCursor()));
			return true;
		}else if(itemId == R.id.action_clear_playlist){
			try {
				// The range 0 to Integer.MAX_VALUE covers every queue position, so the whole queue
				// is removed. Service errors are ignored.
				MusicUtils.service.removeTrackRange(0, Integer.MAX_VALUE);
			} catch (Exception e) {}
			return true;
		}else if(itemId == R.id.action_shuffle){
			long[] ids;
			try {
				// The current service queue is replayed through playAll with shuffle set to true.
				ids = MusicUtils.service.getQueue();
				MusicUtils.playAll(getContext(), ids, -1, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	// ActionMode Callback
	public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		// Called when some action bar item is clicked
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			long[] ids;
			if(item.getItemId() == R.id.action_remove){

				// Collect the ids of the selected queue items
				ids = null;
				Cursor cursor = adapter.getCursor();
				if(cursor != null && adapter.selectedSet != null){
					// There is one slot per selected position. A position the cursor cannot reach
					// contributes 0.
					ids = new long[adapter.selectedSet.size()];
					for(int i=0; i<adapter.selectedSet.size(); i++){
						if(cursor.moveToPosition(adapter.selectedSet.keyAt(i))){
							ids[i] = cursor.getLong(adapter.idColumn);
						}else{
							ids[i] = 0;
						}
					}
				}

				MusicServiceInterface service = MusicUtils.service;
				if(service != null){
					try {
						// Nothing is removed when the service is unavailable, and errors from the
						// service are ignored.
						service.removeTracks(ids);
					} catch (Exception e) {}
				}

				// Finishing the mode runs onDestroyActionMode, which clears the selection.
				if(mode != null) mode.finish();
			}
			return true;
		}

		// Called when the action mode is created; startActionMode was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.jtn_mnu_action_mod_m_queue, menu);
			return true;
		}

		// Called when an action mode is about to be exited and destroyed
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			actionMode = null;
			selectAll = false;
			// The adapter can be null here, so the selection is cleared only when it exists.
			if(adapter != null){
				adapter.selectedSet.clear();
				adapter.notifyDataSetChanged();
			}
		}

		// Called to refresh an action mode's action menu whenever it is invalidated
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			MenuItem item = menu.findItem(R.id.action_selectall);
			CheckBox selectAllcheckBox = (CheckBox)item.getActionView();
			// The listener is detached first so that restoring the checked state does not re-run
			// select-all.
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
							int count = adapter.getCount();
							// Selection keys are positions. With 4 rows, select-all stores keys 0
							// to 3.
							for(int i=0; i<count; i++){
								adapter.selectedSet.put(i, true);
							}
						}

						adapter.notifyDataSetChanged();
						// The title is refreshed after select-all. For example, 4 rows give "4 "
						// followed by the selected string.
						actionMode.setTitle(adapter.selectedSet.size()+" "+getString(R.string.selected));
					}
				}
			});
			// Returning false reports that the menu itself was not changed.
			return false;
		}
	};


	public class QueueLoadTask extends BackgroundTask{

		@Override
		public Object doInBackground(Object... params) {
			// A task flagged before it starts skips building the cursor.
			if(cancelled) return null;

			return createQueueCursor();
		}

		@Override
		public void onPostExecute(Object result) {

			// A superseded or torn-down load discards its cursor.
			if(cancelled) return;

			if (result != null) {

				// No cursor is bound while the activity is finishing.
				if(getActivity().isFinishing()){
					return;
				}

				if(adapter != null){
					adapter.changeCursor((Cursor)result);
					// restoreScroll starts true and is reset only after a successful setSelection,
					// so the jump happens on the first completed load only.
					if(restoreScroll){
						try{
							// Scroll to the position reported by the service on the first load
							int selectPosition = 0;
							try {
								// The service value is used only when the service exists.
								// Otherwise the list stays at position 0.
								if (MusicUtils.service != null) selectPosition = MusicUtils.service.getQueuePosition();
							} catch (Exception e) {}
							listView.setSelection(selectPosition);
							restoreScroll = false;

						}catch(Exception e){
							e.printStackTrace();
						}
					}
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
			// Only whether selection mode is open is saved, not which rows are selected.
			outState.putBoolean("actnmd", (actionMode != null));
		}

		super.onSaveInstanceState(outState);
	}
}
