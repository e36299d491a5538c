/*
 * Shows a list of video files in a RecyclerView, plays them on tap, and lets a long press start a
 * selection mode for batch actions on the chosen videos. The fragment is retained, so its adapter
 * and loaded list outlive view rebuilds; onViewCreated starts a LoadVideosTask only until a load
 * has succeeded. The first load reads recent videos, and after a pull to refresh every later load
 * scans storage. Unlike the folder list, the adapter holds the selection state, and file deletion
 * or rename events trigger a reload.
 */
package app.folders;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import app.player.adapter.VideoListAdapter;
import app.browser.MediaFileUtils;
import app.ui.fragments.BaseFragment;
import app.media.helpers.MediaUtils;
import app.billing.RecyclerItemClickSupport;
import tasks.BackgroundTask;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.video.custom.MediaWrapperJTN;
import org.greenrobot.eventbus.Subscribe;

public class VideoListFragment
    extends BaseFragment {
    /**
     * Fetches videos off the UI thread and applies them in onPostExecute; startLoad and cancelLoad
     * read its status and cancelled fields.
     */
    public class LoadVideosTask
        extends BackgroundTask {

        @Override
        public Object doInBackground(Object... voids) {
            ArrayList<MediaWrapperJTN> videoList = null;
            // A task flagged before it starts skips the fetch and returns null.
            if (!cancelled)
                try {
                    // cacheFirst picks the source. While it is true, its initial value, loads read
                    // recent videos. After a pull to refresh it stays false, so every later load
                    // scans storage, including reloads started by events.
                    videoList = cacheFirst ? MediaFileUtils.getRecentVideos(this, getContext())
                                           : MediaFileUtils.getMediaFilesOnStorage(this, getContext());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            return videoList;
        }

        @Override
        public void onPostExecute(Object objRet) {
            ArrayList<MediaWrapperJTN> videoList = (ArrayList<MediaWrapperJTN>) objRet;
            if (!cancelled){

                // Items are replaced only outside a RecyclerView layout pass, and only with a
                // non-null list.
                if (recyclerView != null &&!recyclerView.isComputingLayout())
                    if (adapter != null && videoList != null)
                        adapter.setVideos(videoList);

                // Once set, onViewCreated no longer starts a load when the view is rebuilt, so the
                // retained adapter keeps the old list. A failed load (null) keeps the list shown and
                // is not counted as done.
                if (videoList != null) dataLoaded =true;

                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(Boolean.FALSE);
                }

                if (videoList != null || adapter.getItemCount() < 1){
                    // An empty list, or a failed load with nothing shown, shows the warning text;
                    // one or more videos hide it.
                    warnText.setVisibility(videoList == null || videoList.size()<1? View.VISIBLE : View.GONE);
                }
            }
        }
    }


    public RecyclerView recyclerView;
    public VideoListAdapter adapter;


    public LoadVideosTask loadTask ;


    public SwipeRefreshLayout swipeRefresh;

    public ActionMode actionMode;

    /**
     * Position of the last video played by a tap, or -1 when none has been; onResume redraws that
     * row.
     */
    public int lastPosition = -1;

    public boolean cacheFirst = true ;

    public TextView warnText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Created once here, so the retained instance keeps its list; onCreateView attaches it to
        // each new RecyclerView.
        adapter = new VideoListAdapter(getContext(),null);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.jtnlt_fragment_swipe_recycler, container, false);
        recyclerView = view.findViewById(R.id.rv);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(linearLayoutManager);


        RecyclerItemClickSupport.of(recyclerView).onItemClickListener = new RecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {

                if (adapter != null) {

                    // In selection mode a tap toggles that row. Otherwise the whole list plays,
                    // starting at the tapped position. Unlike the folder list, no position is
                    // excluded.
                    if (actionMode !=null){
                        VideoListFragment.onItemToggled(VideoListFragment.this, position);
                    }else {
                        MediaFileUtils.playVideos(getContext(),
                                MediaFileUtils.toPathList(adapter.videos), position);
                        lastPosition=position;
                    }

                }
            }
        };

        RecyclerItemClickSupport.of(recyclerView).onItemLongClickListener = new RecyclerItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
                if (actionMode ==null) {
                    // Opens selection mode with the pressed row as its first selection; while a
                    // mode is open, the long press is not consumed.
                    actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);
                    VideoListFragment.onItemToggled(VideoListFragment.this, position);
                    MediaUtils.tintActionModeBar(getActivity());
                    return true;
                }
                return false;
            }
        };

        warnText = view.findViewById(R.id.txt_warn);

        recyclerView.setAdapter(adapter);


        swipeRefresh=view.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Switches this load and all later ones to the storage scan.
                cacheFirst = false ;
                startLoad();

            }
        });

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK ) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN){
                        // The back key's ACTION_DOWN is consumed while selection mode is open;
                        // other keys fall through.
                        if(actionMode !=null){
                            return true ;
                        }
                    }
                }
                return false ;
            }
        });

        return view;
    }

    /**
     * Cancels an unfinished load and starts a new one.
     */
    public final void startLoad() {

        if (loadTask != null) {
            // Only an unfinished task is flagged. The old task keeps running but discards its
            // result.
            if (loadTask.status != BackgroundTask.FINISHED) {
                loadTask.cancelled = true;
            }
        }
        loadTask = new LoadVideosTask();
        loadTask.execute(null);
    }

    /**
     * Cancels an unfinished load and clears the adapter's image cache.
     */
    public final void cancelLoad() {

        // A finished task stays referenced; only an unfinished one is flagged and dropped.
        if (loadTask != null) {
            if (loadTask.status != BackgroundTask.FINISHED) {
                loadTask.cancelled = true;
                loadTask = null ;
            }
        }

        if (adapter != null)
            adapter.clearImageCache();

    }

    /**
     * Action Mode
     */


    public boolean allSelected = Boolean.FALSE;

    /**
     * Drives selection mode. The adapter holds the selection, and this callback keeps the
     * select-all checkbox, the title count and the batch action in step with it.
     */
    public final ActionMode.Callback actionCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.jtn_mnu_action_mod_v_list, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            CheckBox checkbox = (CheckBox) menu.findItem(R.id.action_selectall).getActionView();
            // Removed before setChecked, so restoring the box does not fire select-all.
            checkbox.setOnCheckedChangeListener(null);
            checkbox.setChecked(VideoListFragment.this.allSelected);
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    VideoListFragment.this.allSelected = checked;
                    // Select-all is handed to the adapter; the title then shows the adapter's
                    // selected count plus the selected text.
                    VideoListFragment.this.adapter.selectAll(checked);
                    VideoListFragment.this.actionMode.setTitle(
                            +VideoListFragment.this.adapter.getSelectedCount() + " "
                                    + getString(R.string.selected));
                }
            });

            // False tells the framework the menu was not changed.
            return Boolean.FALSE;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

            ArrayList<MediaWrapperJTN> vList = VideoListFragment.this.adapter.getSelectedVideos();

            MediaFileUtils.handleMenuAction(getContext(), vList, menuItem.getItemId(), new MediaFileUtils.ActionCallback() {
                @Override
                public void onAction() {
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                }
            });

            // The mode is finished right after the action starts, whether or not its callback has
            // run.
            if (actionMode != null) {
                actionMode.finish();
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Taps go back to playing videos, and the adapter drops its selection.
            VideoListFragment.this.actionMode = null;
            if (adapter != null) {
                VideoListFragment.this.adapter.clearSelection();
            }
        }

    };


    @Override
    public void onDestroy() {
        // Both teardown paths cancel, so a rotation also abandons an unfinished load;
        // onViewCreated restarts it only if no load has succeeded.
        cancelLoad();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        cancelLoad();
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final String message) {
        if (message == null) {
            return;
        }
        // Reloads on filedel and fileren only when MediaUtils.isReadyState accepts the current
        // loadTask.
        if (!MediaUtils.isReadyState(loadTask))
            return;
        if (message.equals("filedel") || message.equals("fileren")) {
            startLoad();

        }
    }

    /**
     * Toggles one row in the adapter. When toggleSelection returns false while select-all is on,
     * allSelected is cleared and the mode is invalidated, so the checkbox redraws unchecked.
     * Requires actionMode to be set for the title update.
     */
    public static void onItemToggled(VideoListFragment fragment, int position) {
        if (fragment.adapter != null) {
            boolean toggled = fragment.adapter.toggleSelection(position);
            if(fragment.allSelected && !toggled){
                fragment.allSelected = Boolean.FALSE ;
                fragment.actionMode.invalidate();
            }
            fragment.actionMode.setTitle(fragment.adapter.getSelectedCount() + " " + fragment.getString(R.string.selected));
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Redraws the last-played row each time the fragment resumes.
        if (adapter!=null && lastPosition>=0) {
            adapter.notifyItemChanged(lastPosition);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Only whether selection mode was open is saved; the selected rows are not written to the
        // bundle.
        outState.putBoolean("actnmd",actionMode!=null);
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Only a load that returns a list sets dataLoaded, so a load that returned null is retried
        // when the view is rebuilt.
        if(!dataLoaded) {
            startLoad();
        }

        if (savedInstanceState!=null &&
                savedInstanceState.getBoolean("actnmd",false)){
            // Reopens the contextual bar without toggling any row.
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);
            MediaUtils.tintActionModeBar(getActivity());
        }

    }
}
