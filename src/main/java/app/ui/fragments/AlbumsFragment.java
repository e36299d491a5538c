/*
 * Runs a retained fragment that shows either genres or albums in one RecyclerView, chosen once in
 * onCreate from the "type" argument. Loading goes from loadAlbums to an AlbumLoadTask, whose
 * doInBackground returns a Cursor for albums or a list of IdLabelPair for genres, and whose
 * onPostExecute hands that result to the matching adapter. Only one task is current: starting
 * another flags the old one as cancelled, and its result is then dropped. Taps open a bucket in
 * MainActivity, long presses on genres open a play, queue, share and delete menu, and string
 * events trigger a recolor or a reload.
 */
package app.ui.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import app.billing.IdLabelPair;
import app.billing.RecyclerItemClickSupport;
import app.library.adapters.AlbumAdapter;
import org.greenrobot.eventbus.Subscribe;
import app.library.adapters.GenreAdapter;
import app.media.helpers.MediaUtils;
import app.media.helpers.MusicUtils;
import tasks.BackgroundTask;
import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.activity.MainActivity;
import videoplayer.mediaplayer.hdplayer.audio.service.MusicPlayServiceJTN;

/**
 * Lists genres with their track counts, or with the argument type 101 the albums; loading runs in
 * a background task that can be cancelled and replaced.
 */
public class AlbumsFragment extends BaseFragment implements AlbumAdapter.AlbumSelectionListener
{
	public static final int DEFAULT_TYPE;
	/**
	 * The current load, replaced on each loadAlbums call and nulled when the fragment or its view
	 * is destroyed while it is still running.
	 */
	public AlbumLoadTask loadTask;
	public ProgressBar progressBar;
	/**
	 * Backing list of the genre adapter; it is cleared and refilled in place so the adapter keeps
	 * the same reference.
	 */
	public ArrayList<IdLabelPair> genres;
	public GenreAdapter adapter;
	public SwipeRefreshLayout swipeRefreshLayout;
	public AlbumAdapter albumAdapter;
	/**
	 * 101 selects albums; 102 and any other value take the genre paths in onCreate, onCreateView
	 * and doInBackground.
	 */
	public int listType = 102;

	static
    {
        DEFAULT_TYPE = 0;
    }

    public final void loadAlbums()
	{
	    // Cancelling only sets a flag that the old task polls; it can still reach onPostExecute,
	    // which then drops its result.
	    if(loadTask!=null && loadTask.status != BackgroundTask.FINISHED)
            loadTask.cancelled = true;

		loadTask = new AlbumLoadTask();
        loadTask.execute(null);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The retained instance keeps genres, adapters and dataLoaded across configuration
		// changes, so onViewCreated does not reload.
		setRetainInstance(true);
				
		genres = new ArrayList<IdLabelPair>();
		adapter = new GenreAdapter(getActivity(), genres);
		if (getArguments() != null) listType = getArguments().getInt("type", 102);
		if (listType == 101) {
			// The album adapter exists only in album mode, so other code guards it by listType or
			// by a null check.
			albumAdapter = new AlbumAdapter(getActivity(), null, null);
			albumAdapter.listener = this;
		}
	}


	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.jtnlt_fragment_swipe_recycler, container, false);

        RecyclerView rv = root.findViewById(R.id.rv);

        progressBar = root.findViewById(R.id.progressBar2);

		rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(listType == 101 ? albumAdapter : adapter);

        // Positions index the adapter that matches listType, so the album branch reads from
        // albumAdapter and the genre branch from genres.
        RecyclerItemClickSupport.of(rv).onItemClickListener = new RecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, int position, View v)
            {
                if (listType == 101) {
                    String id = albumAdapter.getAlbumIdAt(position);
                    // A null album id, or a host that is not MainActivity, makes the tap do
                    // nothing.
                    if (id != null && getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).openBucket(id, 101, true);
                    return;
                }
                // Clicking opens the genre as type 102, whose id is parsed back from the string in
                // the details fragment.
                long genreId = genres.get(position).id;

                if(getActivity() instanceof MainActivity)
                    ((MainActivity)getActivity()).openBucket(String.valueOf(genreId), 102, true);
            }
        };

        RecyclerItemClickSupport.of(rv).onItemLongClickListener = new RecyclerItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView parent, int position, View v)
            {
                // Album rows have their own menu button.
                if (listType == 101) return false;
                long genreId = genres.get(position).id;
                String label = genres.get(position).label;

				// The genre's track ids are read here only to decide whether to show the menu;
				// each action reads them again when chosen.
				long[] ids = MusicUtils.getGenreTrackIds(getActivity(), genreId);

				// Returning true still consumes the long press even though no menu appears.
				if(label == null || ids == null)	return true;

                PopupMenu popupMenu = new PopupMenu(getContext(), v.findViewById(R.id.img_menu));
				popupMenu.inflate(R.menu.jtn_mnu_context_music_album);

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						switch (item.getItemId())
						{
							case R.id.action_play:
							{
								// Play, add to queue and play next are posted to a Handler on the
								// current thread's looper, so they run after the menu callback
								// returns; share and delete run at once.
								Handler handler = new Handler();
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										// Plays the genre from its first track.
										MusicUtils.playFromCursor(getActivity(), MusicUtils.getCursorForGenreId(getActivity(), genreId), 0);
									}
								});

								break;
							}

							case R.id.action_addtoqueue: {
								Handler handler = new Handler();
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										long[] ids    = MusicUtils.getGenreTrackIds(getActivity(), genreId);
										MusicUtils.addToQueue(getActivity(), ids, MusicPlayServiceJTN.LAST);
									}
								});

								break;
							}
							case R.id.action_playnext:
							{
								Handler handler = new Handler();
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										long[] ids    = MusicUtils.getGenreTrackIds(getActivity(), genreId);
										MusicUtils.addToQueue(getActivity(), ids, MusicPlayServiceJTN.NEXT);
									}
								});

								break;
							}
							case R.id.action_share: {
								long[] ids    = MusicUtils.getGenreTrackIds(getActivity(), genreId);
								MusicUtils.shareTracks(getActivity(), ids, false);
								break;
							}
							case R.id.action_delete: {
								long[] ids = MusicUtils.getGenreTrackIds(getActivity(), genreId);
								MusicUtils.deleteTracks(getActivity(), ids);
								break;
							}
						}


						// Every item, including an id that matches no case, is reported as
						// handled.
						return true;
					}
				});

				popupMenu.show();

				return true;
            }
        };



        swipeRefreshLayout = root.findViewById(R.id.swiperefresh);
		// A pull to refresh starts a fresh load and cancels any running one.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAlbums();
            }
        });

		return root;
	}

    @Override
    public void onDestroy()
    {
        // Cancels an unfinished load so its result is dropped rather than applied to a destroyed
        // fragment.
        if(loadTask!=null && loadTask.status != BackgroundTask.FINISHED)
        {
            loadTask.cancelled = true;
            loadTask = null;
        }
        // swapCursor closes the album cursor.
        if (albumAdapter != null) albumAdapter.swapCursor(null);

        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        // Same cancel as in onDestroy, because the views the task updates go away here while the
        // retained instance lives on.
        if(loadTask!=null && loadTask.status != BackgroundTask.FINISHED)
        {
            loadTask.cancelled = true;
            loadTask = null;
        }
        super.onDestroyView();
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String msg)
    {
    	// Messages are ignored unless MediaUtils.isReadyState accepts the current load task.
    	if(!MediaUtils.isReadyState(loadTask))
            return;

        if(msg == null)
        	return;

        switch (msg) {
            case "thmclr": {

                GenreAdapter adapt = this.adapter;
                if (adapt != null) {
                    // On a theme change the genre adapter takes the current secondary color, and
                    // then all rows redraw.
                    int tint = MyApplication.secondaryColor;
                    if(adapt.tintColor != tint)
                        adapt.tintColor = tint;
                }
                adapter.notifyDataSetChanged();

                break;
            }
            // A deleted file can change both lists and track counts, so either mode reloads.
            case "filedel": {
                loadAlbums();
                break;
            }
        }
    }

    /**
     * Runs one load; its cancelled flag is set from outside and is checked at the start, once per
     * genre row, and before the result is applied.
     */
    public class AlbumLoadTask extends BackgroundTask
	{
		@Override
        public void onPreExecute() {

            progressBar.setVisibility(View.VISIBLE);
        }

		@Override
		public Object doInBackground(Object... params)
		{
		    // An early cancel skips the query entirely.
		    if(cancelled)
		        return null;

			// In album mode the cursor itself is the result, and onPostExecute either hands it to
			// the adapter or closes it.
			if (listType == 101) return MusicUtils.queryBuckets(getActivity(), 101);
			Cursor c = MusicUtils.queryBuckets(getActivity(), 102);

			if (c != null)
			{
				ArrayList<IdLabelPair> genreList = new ArrayList<IdLabelPair>();
				// Columns 0 and 1 of the genre query are read as the id and the name.
				while (c.moveToNext())
				{
                    // Checked on each row so a replaced load stops the per-genre member queries
                    // early and still closes the genre cursor.
                    if(cancelled) {
                        c.close();
                        return null;
                    }

					IdLabelPair pair = null;
					try
					{
						long genreId = c.getLong(0);
						pair = new IdLabelPair(genreId, c.getString(1));

						// Counts a genre's members by querying them on the external volume with a
						// single column; for example, 12 member rows give index 12, while an empty
						// result leaves index as the constructor set it.
						Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
						String[] columns = new
								String[]{MediaStore.Files.FileColumns.DISPLAY_NAME};

						Cursor trackCur = getContext().getContentResolver().query(uri, columns, null, null, null);
						if (trackCur != null)
						{
							if (trackCur.moveToFirst())
								pair.index = trackCur.getCount();

							trackCur.close();
							trackCur = null;
						}
					}
					catch (Exception ed)
					{
						// A failing row is logged and still added, so one bad genre does not abort
						// the whole list.
						ed.printStackTrace();
					}

					genreList.add(pair);
				}

				c.close();
				c = null;

				return genreList;
			}

			// A null genre cursor yields null, and onPostExecute then keeps the old list but still
			// marks the data as loaded.
			return null;
		}

		@Override
        public void onPostExecute(Object result)
        {
		    // The spinner is hidden even when the task was cancelled.
		    if(progressBar!=null)
		        progressBar.setVisibility(View.INVISIBLE);

		    if(cancelled) {
		        // No adapter takes ownership of a cancelled album cursor, so it is closed here.
		        if (result instanceof Cursor) ((Cursor) result).close();
		        return;
		    }

            // The refresh indicator stops only for a task whose result is applied.
            if(swipeRefreshLayout!=null)
                swipeRefreshLayout.setRefreshing(false);

            if (result instanceof Cursor) {
                albumAdapter.swapCursor((Cursor) result);
                dataLoaded = true;
                return;
            }

            if(result!=null)
            {
                genres.clear();
                // Unchecked cast; doInBackground returns only a Cursor, a list of this type, or
                // null.
                genres.addAll((ArrayList<IdLabelPair>) result);
            }

            adapter.notifyDataSetChanged();
            dataLoaded = true;
        }
	}

	@Override
    public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Loads only once per retained instance; later view recreations reuse the loaded data.
		if (!dataLoaded) {
			loadAlbums();
		}
	}

}
