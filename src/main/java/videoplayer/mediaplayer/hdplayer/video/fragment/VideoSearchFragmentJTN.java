/*
 * Lists device videos and filters them by a typed search. When the view is created, a
 * VideoScanTask gathers videos in two stages. It first publishes paths from MediaStore as an early
 * list and marks the fragment loaded. It then walks the storage mount points read from
 * /proc/mounts for files that MediaFileFilter accepts, and that walk's result replaces videos. A
 * query longer than one character starts a VideoFilterTask over videos, or waits in pendingQuery
 * until the scan finishes. Filter results go to the adapter, and file delete or rename events
 * rerun the last query.
 */
package videoplayer.mediaplayer.hdplayer.video.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.billing.FileUtils;
import app.billing.RecyclerItemClickSupport;
import app.browser.MediaFileUtils;
import app.browser.SortPreferences;
import app.media.filter.MediaFileFilter;
import app.player.adapter.VideoListAdapter;
import app.ui.fragments.BaseFragment;
import app.media.helpers.MediaUtils;

import util.ColorUtils;

import tasks.BackgroundTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;
import java.util.StringTokenizer;

import org.greenrobot.eventbus.ThreadMode;

import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.video.custom.MediaWrapperJTN;

import org.greenrobot.eventbus.Subscribe;

public class VideoSearchFragmentJTN extends BaseFragment
{
	public RecyclerView recyclerView;
	public VideoListAdapter adapter;	
	public VideoScanTask scanTask;
	public VideoFilterTask searchTask;
	public int selectedPosition = -1;
	public ArrayList<MediaWrapperJTN> videos;
	public boolean loaded;	
	public String pendingQuery;	
	public boolean queryPending = false;
	
	/**
	 * Cancellation is cooperative: the flag only stops a task's loops at their next check.
	 * Dropping the reference lets a later onViewCreated start a fresh scan. Finished tasks are
	 * kept, so a finished scan is not rerun.
	 */
	public final void cancelTasks(){
					
		if(this.scanTask != null && this.scanTask.status != BackgroundTask.FINISHED)
		{
			this.scanTask.cancelled = true;
			this.scanTask = null;
		}
		
		if(this.searchTask != null && this.searchTask.status != BackgroundTask.FINISHED)
		{
			this.searchTask.cancelled = true;
			this.searchTask = null;
		}
		
		if(this.adapter != null)
			adapter.clearImageCache();
	}
	
	/**
	 * A running filter is flagged but not awaited. Its late results are then dropped by the
	 * cancelled checks in its onPostExecute and onProgressUpdate, so only the newest query reaches
	 * the list.
	 */
	public final void startSearch(String str)
	{
		if(this.searchTask != null && this.searchTask.status != BackgroundTask.FINISHED)
			this.searchTask.cancelled = true;
		
		this.searchTask = new VideoFilterTask();
		this.searchTask.execute(new String[]{str});
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// A retained instance keeps videos, scanTask and loaded across configuration changes.
		// onViewCreated relies on this to skip a rescan.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		videos = new ArrayList<>();
				
		this.adapter = new VideoListAdapter(getContext(), null);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		inflater.inflate(R.menu.jtn_mnu_ac_v_search, menu);
		
		MenuItem searchMenuItem = menu.findItem(R.id.search);
				
		SearchView searchView = (SearchView) searchMenuItem.getActionView();
				
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				
				// Queries of zero or one character are ignored and leave the list as it is. Before
				// loading, only the latest query is kept, and the scan's onPostExecute runs it.
				if(newText!=null && newText.length()>1)
				{
					if(loaded)
					{
						startSearch(newText);
					}
					else
					{
						pendingQuery = newText;
						queryPending=true;
					}
				}
				return true;
			}
			@Override
			public boolean onQueryTextSubmit(String query) {return false;}
		});		
				
		searchView.setIconified(false);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.jtnlt_fragment_swipe_recycler, container, false);
		
		recyclerView = rootView.findViewById(R.id.rv);
		
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        RecyclerItemClickSupport.of(recyclerView).onItemClickListener = new RecyclerItemClickSupport.OnItemClickListener()
        {
			@Override
			public void onItemClick(RecyclerView parent, int position, View view) 
			{				
				if(adapter != null)
				{
					try
					{	
						ArrayList<String> media = new ArrayList<>();
						// position indexes the adapter's current filtered list, not videos. Only
						// the tapped file is played. An out-of-range index is caught and logged.
						media.add(adapter.videos.get(position).path);
						MediaFileUtils.playVideos(getContext(), media, 0);
						selectedPosition = position;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
        };
		
		SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh only hides the spinner and starts no rescan.
				swipeRefreshLayout.setRefreshing(false);
			}
		});
		
		recyclerView.setAdapter(adapter);
		
		return rootView;
	}
	
	@Override
	public void onDestroy(){
		
		cancelTasks();
		this.videos = null;
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView()
	{		
		cancelTasks();
		super.onDestroyView();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String message)
	{
		if(message!=null) {
			
			// File events are ignored unless MediaUtils reports the scan task ready.
			if(!MediaUtils.isReadyState(this.scanTask)) {				
				return;
			}
			
			// Reruns the last completed query, so a deleted file drops out through the exists
			// check in VideoFilterTask.
			if(message.equals("filedel") || message.equals("fileren")) {				
				if(this.pendingQuery != null)
					startSearch(this.pendingQuery);
			}		
		}		
	}

	@Override
	public void onResume() {
			
		super.onResume();
		
		if(this.adapter != null) {
			if(this.selectedPosition>=0)
				this.adapter.notifyItemChanged(this.selectedPosition);
		}		
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{	
		super.onViewCreated(view, savedInstanceState);				
		
		// The scan runs on first creation, and again when none is kept: after onDestroyView
		// cancelled an unfinished one, or when the fragment is restored as a new instance. A
		// finished scan's results are kept.
		if(savedInstanceState == null || this.scanTask == null)
		{
			// A scan still running is flagged before it is replaced, so its onPostExecute drops
			// its results.
			if(this.scanTask != null && this.scanTask.status != BackgroundTask.FINISHED) {
				this.scanTask.cancelled = true;
			}
			
			this.scanTask = new VideoScanTask();
			this.scanTask.execute((Void[]) null);
		}		
	}
		
	public class VideoScanTask extends BackgroundTask
	{
		@Override
		public Object doInBackground(Object[] params)
		{			
			android.content.Context ctx = requireContext();
			String storagePath = MediaFileUtils.externalStoragePath;
			
			ArrayList<MediaWrapperJTN> mediaWrapperJTNs = null;
			Cursor videoCursor = null;
			try
			{
				Uri mediaStoreUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				String[] projection = { MediaStore.Video.Media.DATA };
										
				videoCursor = ctx.getContentResolver().query( mediaStoreUri, projection, null, null, null);
				
				// A null cursor skips the MediaStore stage, so nothing is published and loaded
				// stays unchanged.
				if (videoCursor != null)
				{	
					mediaWrapperJTNs = new ArrayList<>();
					
					if(videoCursor.moveToFirst()) {
						
						int totalCount = videoCursor.getCount();
						int columnIndexVideo = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
								    	
						// Rows are read by count with moveToNext. Cancelling nulls the list so
						// that a partial list is never published.
						for (int i = 0; i < totalCount; i++)
						{
							if(cancelled)
							{
								mediaWrapperJTNs = null;
								break;
							}
								
							String location = videoCursor.getString(columnIndexVideo);
							mediaWrapperJTNs.add(new MediaWrapperJTN(location));
							videoCursor.moveToNext();
						}
					}
					
					videoCursor.close();						
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				mediaWrapperJTNs = null;
			}
			
			if (mediaWrapperJTNs != null){					
				// The MediaStore list is published early so searches can run before the slower
				// directory walk. loaded is set from the background thread.
				publishProgress(new ArrayList[]{mediaWrapperJTNs});
				loaded = true;
			}
				
			Context context = getContext();
			ArrayList<String> mountPoints = new ArrayList<>();
			// The primary storage path is listed first, so it is always walked if it exists.
			mountPoints.add(storagePath);
			BufferedReader reader = null;
			try
			{
				// collect the storage mount points listed in /proc/mounts
				reader = new BufferedReader(new FileReader("/proc/mounts"));		     
			    String line;		    	
		    	
			    while ((line = reader.readLine()) != null)
			    {
			    	if(cancelled)
						return null;
			        
			        // Each /proc/mounts line starts with the device, mount point and filesystem
			        // type, separated by spaces.
			        StringTokenizer tokens = new StringTokenizer(line, " ");
			        String device = tokens.nextToken();
			        String mountPoint = tokens.nextToken();
			        String fsType = tokens.nextToken();
			        
			        // A mount is kept only if it is new, its filesystem type is not ignored, its
			        // path is not excluded and its device matches a storage prefix. In addition,
			        // its type must be valid or its path must match a removable-mount prefix.
			        if (!mountPoints.contains(mountPoint) && !MediaFileUtils.ignoredFsTypes.contains(fsType)
							&& !ColorUtils.matchesAny(MediaFileUtils.excludedMountPaths, mountPoint)
							&& ColorUtils.matchesAny(MediaFileUtils.storageDevicePrefixes, device)
							&& (MediaFileUtils.validFsTypes.contains(fsType)
									|| ColorUtils.matchesAny(MediaFileUtils.removableMountPrefixes, mountPoint)))
					{
						// An earlier entry that indexOfMatch finds for this mount point's last
						// path segment is replaced by this mount point, so that name is not listed
						// twice.
						int index = ColorUtils.indexOfMatch(mountPoints, FileUtils.getFileName(mountPoint));
						if (index > -1)
							mountPoints.remove(index);
						mountPoints.add(mountPoint);
					}				        
			    }
			} 
			catch (IOException ignored) {} 
			finally {
				SortPreferences.closeQuietly(reader);
			}
			
			// The walk is depth-first using an explicit stack instead of recursion, and it starts
			// from each listed path that exists.
			Stack<File> stack = new Stack<>();
			for (String path : mountPoints)
			{					
				File f = new File(path);
				if (f.exists())
					stack.add(f);
			}
							
			Context appContext = context.getApplicationContext();
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
			boolean showHidden = sharedPreferences.getBoolean(appContext.getString(R.string.pref_show_hidenvid), false);
			MediaFileFilter mediaFileFilter = new MediaFileFilter("excludecomon", showHidden);											
			ArrayList<MediaWrapperJTN> files = new ArrayList<>();
			
			while (!stack.isEmpty())
			{	
				if(cancelled)
					return null;
				
				String currentPath;
				File dir = stack.pop();
				String dirPath = dir.getAbsolutePath();
				
				// Kernel pseudo-filesystems are skipped. This check uses the absolute path, before
				// canonicalization.
				if(dirPath.startsWith("/proc/") 
						|| dirPath.startsWith("/sys/") 
						|| dirPath.startsWith("/dev/"))
					continue;
									
				try
				{
					// Children are built from the canonical path. If canonicalization fails, the
					// absolute path is kept.
					dirPath = dir.getCanonicalPath();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}				
				
				currentPath = dirPath;						
				
				// Unless hidden videos are shown, a folder containing .nomedia is skipped along
				// with everything below it, since its subfolders are never pushed.
				if (!showHidden)
				{
					File nomedia = new File(dirPath + "/.nomedia");
					if (nomedia.exists())
						continue;
				}

				try 
				{
					String[] files_in_directory = dir.list();
					// list() returns null for an unreadable folder or a path that is not a folder.
					if (files_in_directory==null)
						continue;
					for (String file : files_in_directory) 
					{						
						if(cancelled)
							return null;
						
						File newFile = new File(currentPath, file);						
										
						// Only entries the filter accepts are added or descended into, so the
						// contents of a rejected folder are never visited.
						if (mediaFileFilter.accept(newFile))
						{
							if (newFile.isFile())
								files.add(new MediaWrapperJTN(newFile.getAbsolutePath()));
							else if (newFile.isDirectory())
								stack.push(newFile);
						}
					}
				}
				catch(Exception e){}
			}
			
			// This walk's list becomes the final videos in onPostExecute. The MediaStore list only
			// serves until then.
			return files;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(Object result)
		{
			ArrayList<MediaWrapperJTN> videoList = (ArrayList<MediaWrapperJTN>) result;
			if(!cancelled)
			{
				if(videoList != null)
				{
					// videos gets its own list, so later changes to it do not alter the task's
					// result.
					videos = (ArrayList<MediaWrapperJTN>) videoList.clone();
					loaded = true;
					
					if(queryPending) {
						queryPending=false;
						if(pendingQuery != null)
							startSearch(pendingQuery);
					}
				}
			}
		}
		
		@Override
		public void onCancelled() {
			videos.clear();
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onProgressUpdate(Object[] values)
		{
			ArrayList<MediaWrapperJTN> videoList = (ArrayList<MediaWrapperJTN>) values[0];
			
			try
			{
				videos = (ArrayList<MediaWrapperJTN>) videoList.clone();
			}
			catch (Exception e)
			{			
				e.printStackTrace();
			}
		}
	}
	
	public class VideoFilterTask extends BackgroundTask
	{
		@SuppressWarnings("unchecked")
		@Override
		public Object doInBackground(Object[] params)
		{
			String search = (String) params[0];
			int itemsCnt = 0;
			ArrayList<MediaWrapperJTN> filesFiltered = new ArrayList<>();
			
			try
			{
				if(videos!=null && videos.size()>0)
				{
					for(MediaWrapperJTN video : videos)
					{
						if(cancelled)
							return null;
						
						itemsCnt++;
						String path = video.path;
						
						// A null path ends the whole pass with null, which onPostExecute ignores,
						// leaving the shown list unchanged.
						if(path == null)
							return null;
						
						// Path and query are both lowercased, so matching ignores case.
						path = path.toLowerCase();
							
						File file = new File(video.path);
						// Files removed since the scan are left out (checked on the path as it
						// is, since storage may tell case apart).
						if(file.exists())
						{
							String token = search.toLowerCase();
							
							// Matching uses the full path, folder names included. The whole query
							// is tried first, then each space-separated word. For example, "cat
							// clip" fails as a whole against "/v/cat.mp4", but the word "cat" then
							// matches.
							if (path.contains(token))
							{
								// MediaWrapperJTN does not override equals, so contains compares
								// references and only skips the same object added twice.
								if (!filesFiltered.contains(video))
									filesFiltered.add(video);
							}
							else
							{
								String[] tempTokens = token.split(" ");
								
								if(tempTokens!=null && tempTokens.length>1)
								{
									for (String tempToken : tempTokens)
									{										
										if (path.contains(tempToken))
										{
											if (!filesFiltered.contains(video))
												filesFiltered.add(video);
											
											break;
										}
									}									
								}								
							}
														
							// Lists over 200 publish a copy of the partial results every quarter.
							// With 800 videos, updates come at items 200, 400, 600 and 800.
							if(videos.size()>200 && (itemsCnt % (videos.size()/4)==0))
								publishProgress(new ArrayList[]{new ArrayList<>(filesFiltered)});
						}
					}					
					
					// The last completed query is kept so that file events can rerun it.
					pendingQuery = search.toLowerCase();
				}				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
				
			return filesFiltered;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(Object result) 
		{			
			ArrayList<MediaWrapperJTN> videoList = (ArrayList<MediaWrapperJTN>) result;
			
			if(!cancelled && videoList!=null)
			{
				// While the RecyclerView is computing a layout the result is dropped, because
				// RecyclerView does not allow adapter changes during layout.
				if(recyclerView != null && !recyclerView.isComputingLayout())
				{					
					if(adapter != null)
					{
						adapter.setVideos(videoList);						
					}					
				}
			}			
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onProgressUpdate(Object[] values) 
		{
			ArrayList<MediaWrapperJTN> videoList = (ArrayList<MediaWrapperJTN>) values[0];
			try
			{
				if(!cancelled)
				{
					if(recyclerView != null && !recyclerView.isComputingLayout())
					{
						if(adapter != null)
							adapter.setVideos(videoList);
					}
				}
			}
			catch (Exception e)
			{					
				e.printStackTrace();
			}
		}
	}
}
