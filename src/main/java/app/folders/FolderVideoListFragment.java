/*
 * Shows the videos of one folder, taken from the "folpath" argument, in a RecyclerView backed by a
 * VideoListAdapter, and lets the user play them, multi-select them and act on the selection. Every
 * loadFolder call starts a fresh LoadVideosTask and flags the previous one as cancelled. That task
 * publishes a first list as progress and then applies a second list only when its size differs. A
 * long press opens a contextual action mode whose selection lives in the adapter and in selectAll.
 * The options menu opens a row-fields dialog, backed by FieldCheckListener and FieldsSaveListener,
 * and a sort dialog.
 */
package app.folders;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import app.browser.DismissDialogListener;
import app.browser.MediaFileUtils;
import app.browser.SortPreferences;
import app.browser.VideoSortClickListener;
import app.billing.RecyclerItemClickSupport;
import app.media.helpers.MediaUtils;
import app.player.adapter.VideoListAdapter;
import app.ui.fragments.BaseFragment;
import tasks.BackgroundTask;
import util.ColorUtils;
import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.video.custom.MediaWrapperJTN;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("all")
public class FolderVideoListFragment extends BaseFragment {
    public static final int DEFAULT_INDEX = 0;
    public SwipeRefreshLayout swipeRefresh;
    public String folderPath;
    public RecyclerView recyclerView;
    public VideoListAdapter adapter;
    /**
     * Mirrors the action mode's select-all checkbox; refreshSelection clears it when a single row
     * is deselected.
     */
    public boolean selectAll = false;
    public LoadVideosTask loadTask;
    public ActionMode actionMode;
    public SharedPreferences prefs;
    /**
     * fieldNames, fieldChecked and fieldKeys are rebuilt each time the fields dialog opens, and
     * position n in each refers to the same row field.
     */
    public String[] fieldNames;
    public boolean[] fieldChecked;
    public String[] fieldKeys;
    /**
     * Row indices the user ticked or unticked in the fields dialog; the lists persist across
     * openings of the dialog.
     */
    public ArrayList<Integer> checkedFields;
    public ArrayList<Integer> uncheckedFields;
    /**
     * Stays -1 until a video is played from the list; after that it holds the tapped row so that
     * onResume redraws it.
     */
    public int lastPosition = -1;

    public FolderVideoListFragment() {
        checkedFields = new ArrayList<>();
        uncheckedFields = new ArrayList<>();
    }

    /**
     * Toggles row i in the adapter and retitles the action mode with the count, so three selected
     * rows give "3 " plus the selected string. If select-all was on and this row just became
     * unselected, the flag drops and invalidate lets onPrepareActionMode untick the checkbox.
     * Callers must have set actionMode, because it is used without a null check.
     */
    public static void refreshSelection(FolderVideoListFragment fragment, int i) {
        if (fragment.adapter != null) {
            boolean selected = fragment.adapter.toggleSelection(i);
            if (fragment.selectAll && !selected) {
                fragment.selectAll = false;
                fragment.actionMode.invalidate();
            }
            fragment.actionMode.setTitle(fragment.adapter.getSelectedCount() + " " + fragment.getString(R.string.selected));
        }
    }

    /**
     * The old task is not stopped here; its later callbacks check cancelled, so its lists never
     * reach the adapter, and the new task alone drives the list.
     */
    public final void loadFolder(String path) {
        // flag an unfinished previous load as cancelled
        if (loadTask != null && loadTask.status != BackgroundTask.FINISHED) {
            loadTask.cancelled = true;
        }
        loadTask = new LoadVideosTask();
        loadTask.execute(new String[]{path});
    }

    /**
     * Unlike loadFolder, this also drops the task reference. The adapter's image cache is cleared
     * even when no load was running.
     */
    public final void cancelLoad() {
        if (loadTask != null && loadTask.status != BackgroundTask.FINISHED) {
            loadTask.cancelled = true;
            loadTask = null;
        }
        if (adapter != null) {
            adapter.clearImageCache();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // A retained instance keeps its adapter and dataLoaded across activity recreation, so
        // onViewCreated can skip reloading a folder that is already shown.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Created here rather than in onCreateView, so a rebuilt view reattaches the same retained
        // adapter.
        adapter = new VideoListAdapter(getContext(), null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.jtn_mnu_video_list, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.jtnlt_fragment_swipe_recycler, viewGroup, false);
        recyclerView = rootView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // While an action mode is open, a tap toggles selection instead of playing. Otherwise
        // every listed video is handed to the player, starting at the tapped row.
        RecyclerItemClickSupport.of(recyclerView).onItemClickListener = new RecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int i, View view) {
                if (adapter != null) {
                    if (actionMode != null) {
                        refreshSelection(FolderVideoListFragment.this, i);
                        return;
                    }
                    MediaFileUtils.playVideos(getContext(), MediaFileUtils.toPathList(adapter.videos), i);
                    lastPosition = i;
                }
            }
        };
        RecyclerItemClickSupport.of(recyclerView).onItemLongClickListener = new RecyclerItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int i, View view) {
                // A long press only starts a mode; while one is already open it is left unconsumed
                // and taps handle selection.
                if (actionMode != null) {
                    return false;
                }
                // actionMode must be assigned before refreshSelection, which sets its title.
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);
                refreshSelection(FolderVideoListFragment.this, i);
                MediaUtils.tintActionModeBar(getActivity());
                return true;
            }
        };
        swipeRefresh = rootView.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFolder(folderPath);
            }
        });
        recyclerView.setAdapter(adapter);
        // The "folpath" argument must be present, because getArguments() is dereferenced without a
        // check.
        folderPath = getArguments().getString("folpath");
        // Taking focus lets the key listener receive keys.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only a back key-down is consumed, and only while an action mode is open; every
                // other key passes through.
                return i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN && actionMode != null;
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Called from both teardown callbacks. A load cut off by view teardown leaves dataLoaded
        // false, so the next onViewCreated loads the folder again.
        cancelLoad();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        cancelLoad();
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        // Runs on the main thread through the EventBus subscription. Each of the three listed
        // messages reloads the folder, but only when MediaUtils.isReadyState accepts the current
        // task.
        if (message != null) {
            if (!MediaUtils.isReadyState(loadTask)) return;

            if (message.equals("filedel") || message.equals("fileren")) {
                loadFolder(folderPath);
            }
            if (message.equals("vdsrtordchng")) {
                loadFolder(folderPath);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_fields:
                // Index order must match the dialog rows, because FieldsSaveListener turns a row
                // index straight into its preference key.
                fieldKeys = new String[6];
                (this.fieldKeys)[0] = "filed_date";
                (this.fieldKeys)[1] = "filed_size";
                (this.fieldKeys)[2] = "filed_length";
                (this.fieldKeys)[3] = "filed_resolution";
                (this.fieldKeys)[4] = "video_extension";
                (this.fieldKeys)[5] = "progress_bar";
                this.fieldNames = getActivity().getResources().getStringArray(R.array.field_items);
                // The array is sized from field_items but filled at indices 0 to 5, so that
                // resource needs at least six entries. With the defaults, date and extension start
                // unticked and the other four start ticked.
                this.fieldChecked = new boolean[this.fieldNames.length];
                (this.fieldChecked)[0] = this.prefs.getBoolean("filed_date", false);
                (this.fieldChecked)[1] = this.prefs.getBoolean("filed_size", true);
                (this.fieldChecked)[2] = this.prefs.getBoolean("filed_length", true);
                (this.fieldChecked)[3] = this.prefs.getBoolean("filed_resolution", true);
                (this.fieldChecked)[4] = this.prefs.getBoolean("video_extension", false);
                (this.fieldChecked)[5] = this.prefs.getBoolean("progress_bar", true);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.fields);
                // Ticks only update checkedFields and uncheckedFields; nothing is written until
                // OK.
                builder.setMultiChoiceItems(this.fieldNames, this.fieldChecked, new FieldCheckListener(this));
                // Not cancelable, so the back key does not close it; only OK or Cancel do.
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new FieldsSaveListener(this));
                builder.setNegativeButton(android.R.string.cancel, new DialogCancelListener(this));
                AlertDialog alertDialog = builder.create();
                alertDialog.setOnShowListener(new DialogShowListener(this, alertDialog));
                ColorDrawable colorDrawable = new ColorDrawable(ColorUtils.adjustColor(MyApplication.primaryColor, 0.2D));
                (alertDialog.getWindow()).setBackgroundDrawable(colorDrawable);
                alertDialog.show();
                return true;
            case R.id.action_sort_by:
                SortPreferences sortPreferences = new SortPreferences();
                FragmentActivity fragmentActivity = getActivity();
                AlertDialog.Builder sortBuilder = new AlertDialog.Builder(fragmentActivity);
                LayoutInflater layoutInflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.jtnlt_sort_dialog, null);
                view.setBackgroundColor(MyApplication.secondaryColor);
                sortBuilder.setView(view);
                RadioButton titleRd = view.findViewById(R.id.sort_title);
                RadioButton sizeRd = view.findViewById(R.id.sort_size);
                RadioButton locationRd = view.findViewById(R.id.sort_location);
                RadioButton dateRd = view.findViewById(R.id.sort_date);
                RadioButton ascendingRd = view.findViewById(R.id.sort_asnd);
                RadioButton descendingRd = view.findViewById(R.id.sort_dsnd);
                TextView cancel = view.findViewById(R.id.cancel);
                TextView ok = view.findViewById(R.id.ok);
                RadioGroup methodRadioGroup = view.findViewById(R.id.sort_method);
                RadioGroup typeRadioGroup = view.findViewById(R.id.sort_type);

                // The stored sort code picks which radios start checked. 106 ticks title with
                // ascending and 107 title with descending; 108/109 do the same for date, 110/111
                // for size and 112/113 for location. Any other code checks nothing.
                switch (SortPreferences.getSortOrder(fragmentActivity, 5)) {
                    default:
                        break;
                    case 109:
                        dateRd.setChecked(true);
                        descendingRd.setChecked(true);
                        break;
                    case 113:
                        locationRd.setChecked(true);
                        descendingRd.setChecked(true);
                        break;
                    case 112:
                        locationRd.setChecked(true);
                        ascendingRd.setChecked(true);
                        break;
                    case 110:
                        sizeRd.setChecked(true);
                        ascendingRd.setChecked(true);
                        break;
                    case 111:
                        sizeRd.setChecked(true);
                        descendingRd.setChecked(true);
                        break;
                    case 106:
                        titleRd.setChecked(true);
                        ascendingRd.setChecked(true);
                        break;
                    case 107:
                        titleRd.setChecked(true);
                        descendingRd.setChecked(true);
                        break;
                    case 108:
                        dateRd.setChecked(true);
                        ascendingRd.setChecked(true);
                        break;
                }
                AlertDialog sortDialog = sortBuilder.create();
                sortDialog.show();
                // The cancel and ok views are TextViews in the custom layout rather than dialog
                // buttons. Their listeners are attached after show(), and the ok listener receives
                // both radio groups so it can read the choice.
                cancel.setOnClickListener(new DismissDialogListener(sortPreferences, sortDialog));
                ok.setOnClickListener(new VideoSortClickListener(sortPreferences, methodRadioGroup, typeRadioGroup, fragmentActivity, sortDialog));
                return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the last played row is redrawn, not the whole list.
        if (adapter != null && lastPosition >= 0) {
            adapter.notifyItemChanged(lastPosition);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Only whether a mode was open is saved, not the selection.
        boolean hasActionMode = true;
        if (actionMode == null) hasActionMode = false;

        bundle.putBoolean("actnmd", hasActionMode);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // dataLoaded becomes true only when a load finishes without being cancelled, so a retained
        // instance that already shows its list skips the reload.
        if (!dataLoaded) {
            loadFolder(folderPath);
        }
        if (bundle != null && bundle.getBoolean("actnmd", false)) {
            // Unlike after a long press, refreshSelection is not called here, so the restored mode
            // gets no title from this code.
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);
            MediaUtils.tintActionModeBar(getActivity());
        }
    }

    public final ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onActionItemClicked(final ActionMode activeMode, MenuItem menuItem) {
            // The selection is read before finish(), because finishing runs onDestroyActionMode,
            // which clears the adapter's selection.
            ArrayList<MediaWrapperJTN> selectedVideos = adapter.getSelectedVideos();
            // The mode is finished here, right after handleMenuAction returns, and again from the
            // callback whenever MediaFileUtils invokes it.
            MediaFileUtils.handleMenuAction(getContext(), selectedVideos, menuItem.getItemId(), new MediaFileUtils.ActionCallback() {
                @Override
                public void onAction() {
                    if (activeMode != null) {
                        activeMode.finish();
                    }
                }
            });
            if (activeMode != null) {
                activeMode.finish();
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(final ActionMode actionMode, final Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.jtn_mnu_action_mod_v_list, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Clearing the field lets the next long press open a new mode and makes taps play
            // videos again.
            FolderVideoListFragment.this.actionMode = null;
            if (adapter != null) {
                adapter.clearSelection();
            }
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
            CheckBox checkBox = (CheckBox) menu.findItem(R.id.action_selectall).getActionView();
            // The listener is detached before setChecked, so syncing the box to selectAll does not
            // fire adapter.selectAll.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(selectAll);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                    // Any exception, for example from actionMode being null, is printed and
                    // swallowed.
                    try {
                        selectAll = isChecked;
                        adapter.selectAll(isChecked);
                        FolderVideoListFragment.this.actionMode.setTitle(adapter.getSelectedCount() + " " + getString(R.string.selected));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            return false;
        }
    };

    /**
     * Loads the folder in two passes. The getMediaFilesInFolders result is published as progress
     * so the list appears early. The getMediaFilesInPaths result is returned only if its size
     * differs from the first, and changed tells onPostExecute whether to apply it.
     */
    public class LoadVideosTask extends BackgroundTask<String, ArrayList<MediaWrapperJTN>, ArrayList<MediaWrapperJTN>> {
        public boolean changed = true;

        @Override
        public ArrayList<MediaWrapperJTN> doInBackground(String... paths) {
            ArrayList<MediaWrapperJTN> list = null;
            // Stays 0 if the first pass throws or returns null.
            int folderCount = 0;
            if (!cancelled) {
                try {
                    ArrayList<MediaWrapperJTN> folderList = MediaFileUtils.getMediaFilesInFolders(this, getContext(), new String[]{paths[0]}, 5, false);
                    if (folderList != null) {
                        publishProgress(new ArrayList[]{folderList});
                        folderCount = folderList.size();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!cancelled) {
                    try {
                        ArrayList<MediaWrapperJTN> pathList = MediaFileUtils.getMediaFilesInPaths(this, getContext(), new String[]{paths[0]}, 5, false);
                        // Only the sizes are compared. With 12 items from each pass, changed
                        // becomes false, the result is null and the first list stays shown. With
                        // 12 then 13, the 13-item list is returned. A null second list is returned
                        // as null with changed still true.
                        if (pathList != null && folderCount == pathList.size()) {
                            changed = false;
                        } else {
                            list = pathList;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return list;
        }

        @Override
        public void onCancelled() {
            changed = true;
        }

        @Override
        public void onPostExecute(ArrayList<MediaWrapperJTN> mediaWrapperJTNS) {
            // A task flagged by loadFolder or cancelLoad touches neither the spinner, the list nor
            // dataLoaded.
            if (!cancelled) {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                if (changed) {
                    setVideos(mediaWrapperJTNS);
                }
                // Reset so the flag does not stay false after a run where the sizes matched.
                changed = true;
                dataLoaded = true;
            }
        }

        @Override
        public void onProgressUpdate(ArrayList<MediaWrapperJTN>... arraylists) {
            if (!cancelled) {
                try {
                    setVideos(arraylists[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * The adapter is skipped until onCreateView has set recyclerView. Adapter exceptions are
     * printed, not thrown.
     */
    private void setVideos(ArrayList<MediaWrapperJTN> medias) {
        try {
            if (recyclerView != null && adapter != null) {
                adapter.setVideos(medias);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
