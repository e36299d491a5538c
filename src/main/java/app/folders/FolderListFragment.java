/*
 * Shows the device's video folders in a RecyclerView and lets the user open a folder, select
 * several folders for a batch action, change the sort order or toggle hidden files. onCreate shows
 * the last folder list saved as JSON in shared preferences straight away. onViewCreated then
 * starts a LoadFoldersTask, whose background scan saves a fresh list and passes it to showFolders.
 * Only the newest task counts: startLoad flags an unfinished earlier task as cancelled, so that
 * task's result is dropped. Selection state lives in selectedPositions, a list the adapter shares
 * and that the item clicks, the action-mode callback and getSelectedPaths all read or change.
 */
package app.folders;

import android.content.Context;
import android.content.SharedPreferences;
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
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import app.player.adapter.FolderAdapter;
import app.browser.CancelDialogListener;
import app.browser.FolderSortClickListener;
import app.browser.MediaFileUtils;
import app.browser.SortPreferences;
import app.ui.fragments.BaseFragment;
import app.media.helpers.MediaUtils;
import app.model.MediaRecord;
import app.billing.RecyclerItemClickSupport;
import tasks.BackgroundTask;
import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.activity.MainActivity;
import videoplayer.mediaplayer.hdplayer.video.custom.MediaWrapperJTN;
import org.greenrobot.eventbus.Subscribe;

public class FolderListFragment
    extends BaseFragment {
    public FolderAdapter adapter;
    /**
     * Set while the contextual action bar is open and nulled when it closes; taps, long presses
     * and the back key check it to choose between open mode and selection mode.
     */
    public ActionMode actionMode;
    public SharedPreferences prefs;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * The most recent load; an earlier task is only flagged cancelled, and this field then points
     * at the new one.
     */
    public LoadFoldersTask loadTask;
    /**
     * Adapter positions of the selected folders, in the order they were picked. The adapter holds
     * this same list object, so it must be changed in place, never replaced.
     */
    public ArrayList<Integer> selectedPositions;
    public TextView warnText;
    /**
     * When true, the next LoadFoldersTask shows the refresh spinner and resets the flag. onCreate
     * clears it when a saved list exists, so that cached list appears without a spinner.
     */
    public boolean forceReload=true;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the adapter, the selection and loadTask across configuration
        // changes; only the view is rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());


        selectedPositions = new ArrayList<>();
        ArrayList<MediaRecord> mediaRecords = null;
        // The adapter starts with no items; the cached list is set further down, once it is
        // parsed.
        adapter=new FolderAdapter(getContext(),null,selectedPositions);
        try {


            Gson gson = new Gson();
            // JSON written by saveFolders after an earlier load, or empty when nothing was saved.
            String json = prefs.getString("saveKey", "");

            // A saved list suppresses the spinner for the first load. Without one, hasSavedFolders
            // becomes false, so the first LoadFoldersTask fetches folders once before its full
            // scan.
            if (json!=null & !json.equals("")){
                forceReload=false;
            } else {
                hasSavedFolders= false ;
            }
            // Any parse failure is caught below and leaves mediaRecords null.
            mediaRecords = gson.fromJson(json,
                    new FolderListTypeToken(this).getType());

        }
        catch (Exception e){
             e.printStackTrace();
        }
        // Shows the cached folders, or null after a failed parse, before any load runs. The line
        // after requires the host to be a MainActivity.
        adapter.setItems(mediaRecords);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.folders));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        menuInflater.inflate(R.menu.jtn_mnu_video_folder, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View localView = inflater.inflate(R.layout.jtnlt_fragment_swipe_recycler, container, false);

        recyclerView = localView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            // In selection mode a tap toggles that row. Otherwise position 0 switches the activity
            // to another fragment, and any other row opens its folder by path and name.
            RecyclerItemClickSupport.of(recyclerView).onItemClickListener = new RecyclerItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, int position, View v) {
                    if (adapter != null) {
                        if (actionMode != null) {

                            // Position 0 is never selectable; select-all skips it too.
                            if (position == 0) return;

                            toggleSelection(FolderListFragment.this, position);
                            // Redraws only the toggled row, so its check mark matches
                            // selectedPositions.
                            adapter.notifyItemChanged(position);

                        } else {

                            if (getActivity() instanceof MainActivity) {
                                try {
                                    if (position == 0) {
                                        ((MainActivity) getActivity()).switchFragment(11);
                                    } else {

                                        // The tapped position indexes adapter.items directly; a
                                        // position outside the list throws, and the exception is
                                        // only logged.
                                        MediaRecord folderrecord = adapter.items.get(position);
                                        String path = folderrecord.getPath();
                                        String name = folderrecord.getFileName();

                                        ((MainActivity) getActivity()).openFolder(path, name);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }


            };
        // A long press opens selection mode with the pressed row as its first selection, unless a
        // mode is already open or the row is position 0.
        RecyclerItemClickSupport.of(recyclerView).onItemLongClickListener = new RecyclerItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
                if (actionMode == null) {

                    if (position == 0) return false;

                    // The mode must start before the toggle, because toggleSelection sets the
                    // action mode title and needs actionMode set.
                    actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);
                    if (selectedPositions != null) {
                        toggleSelection(FolderListFragment.this, position);
                        adapter.notifyItemChanged(position);
                    }
                    MediaUtils.tintActionModeBar(getActivity());
                    return true;
                } else {
                    return false; // don't consume as another action mode is already active for example
                }
            }
        };

        warnText = localView.findViewById(R.id.txt_warn);
        swipeRefresh=localView.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull always shows the spinner for the load it starts.
                forceReload =true ;
                startLoad();

            }
        });

        recyclerView.setAdapter(adapter);

        // The root view takes focus so that its key listener receives the back key.
        localView.setFocusableInTouchMode(true);
        localView.requestFocus();
        localView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // While selection mode is open, this view consumes the back key's
                        // ACTION_DOWN; other keys and states fall through.
                        if (actionMode != null) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });

       // Clears any views already in the container before this layout is attached.
       container.removeAllViews();
        return  localView;

    }

    /**
     * Cancels an unfinished load and starts a new one.
     */
    public final void startLoad() {
        // The replaced task is not stopped. It keeps running, but with cancelled set it skips
        // saving its scan result and skips showFolders.
        if (loadTask != null) {
            if (loadTask.status != BackgroundTask.FINISHED) {
                loadTask.cancelled = true;
            }
        }
        loadTask = new LoadFoldersTask();
        loadTask.execute(null);
    }

    @Override
    public void onDestroy()
    {
        // Only an unfinished task is flagged and dropped; a finished one stays in loadTask.
        if (loadTask!= null){
            if (loadTask.status != BackgroundTask.FINISHED) {
                loadTask.cancelled = true;
                loadTask=null ;
            }
        }
        super.onDestroy();
    }
    @Override
    public void onDestroyView()
    {
        // Runs on every view teardown of this retained fragment, so a rotation also abandons an
        // unfinished load. onViewCreated starts a new one only if dataLoaded is still false.
        if (loadTask!= null){
            if (loadTask.status != BackgroundTask.FINISHED) {
                loadTask.cancelled = true;
                loadTask=null ;
            }
        }
        super.onDestroyView();
    }

    /**
     * Receives plain string messages from EventBus on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final String message) {
        if (message == null) {
            return;
        }else if (message.equals("thmclr")) {
            // The thmclr message retints the rows with the current secondary colour, whatever the
            // load state. It then falls through to the checks below, none of which match it.
            if (adapter != null) {
                adapter.tintColor= MyApplication.secondaryColor;
                adapter.notifyDataSetChanged();
            }
        }
        // The reload messages are ignored unless MediaUtils.isReadyState accepts the current
        // loadTask.
        if (!MediaUtils.isReadyState(loadTask))
            return;
        // filedel, fileren and fldrsrtordchng each start a fresh load. forceReload is not set
        // here, so the spinner shows only if it was already pending.
        if (message.equals("filedel") || message.equals("fileren")) {
            startLoad();

        }
        if (message.equals("fldrsrtordchng")) {
            startLoad();
        }



    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Every menu item, handled here or not, arms the spinner for the next load.
        forceReload=true;
        final  int itemId = item.getItemId();
        if (itemId == R.id.action_sort_by_folder) {

           // The same SortPreferences object goes to both button listeners.
           final SortPreferences sp = new SortPreferences() ;

            Context context = getActivity() ;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

// Inflate and set the layout for the dialog
// Pass null as the parent view because its going in the dialog layout
            View view = inflater.inflate(R.layout.jtnlt_sort_dialog_folder, null);

            builder.setView(view);

            // The dialog view uses the app's secondary colour as its background.
            view.setBackgroundColor(MyApplication.secondaryColor);

            builder.setView(view);

           final RadioButton titleRd = view.findViewById(R.id.sort_title);
            final RadioButton countRd = view.findViewById(R.id.sort_count);
            final RadioButton dateRd = view.findViewById(R.id.sort_date);
            final RadioButton ascendingRd = view.findViewById(R.id.sort_asnd);
            final RadioButton descendingRd = view.findViewById(R.id.sort_dsnd);
            final TextView cancel = view.findViewById(R.id.cancel);
            final TextView ok = view.findViewById(R.id.ok);
            final RadioGroup sortMethodGroup = view.findViewById(R.id.sort_method);
            final RadioGroup sortTypeGroup = view.findViewById(R.id.sort_type);


            // Preselects the stored folder sort order. Each of the six codes checks one method
            // button (title, date or count) and one direction button; for example, 103 checks date
            // and descending. Any other value leaves both groups unchecked.
            switch(  SortPreferences.getSortOrder(context, 4)){

                case  100:
                    titleRd.setChecked(true);
                    ascendingRd.setChecked(true);
                    break ;

                case  101:

                    titleRd.setChecked(true);
                    descendingRd.setChecked(true);
                    break ;

                case  102:

                    dateRd.setChecked(true);
                    ascendingRd.setChecked(true);
                    break ;

                case  103:

                    dateRd.setChecked(true);
                    descendingRd.setChecked(true);
                    break ;

                case  104:

                    countRd.setChecked(true);
                    ascendingRd.setChecked(true);
                    break ;

                case  105:
                    countRd.setChecked(true);
                    descendingRd.setChecked(true);
                    break ;
            }

            final AlertDialog dialog = builder.create();


            dialog.show();


            cancel.setOnClickListener(new CancelDialogListener(sp,dialog));
            ok.setOnClickListener(new FolderSortClickListener(sp,sortMethodGroup,
                    sortTypeGroup,context,dialog));

            // Consumes the sort item; the hidden-files branch falls through to return false.
            return true;
        }

        else if (itemId == R.id.action_showHiden) {

            // The current setting is read, inverted and committed synchronously, so the write
            // finishes before the reload below starts.
            final boolean isShowHidden = MediaFileUtils.isShowHiddenFiles(getContext());

            SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).edit();
            editor.putBoolean(getContext().getApplicationContext().getString(R.string.pref_show_hidenvid), !isShowHidden)
                    .commit();

            // Keeps the menu check mark in step with the new value; onPrepareOptionsMenu reads the
            // setting again each time the menu is prepared.
            item.setChecked(!isShowHidden);

            startLoad();

        }

        return false;
    }

    /**
     * False only when onCreate found no saved folder list; the first LoadFoldersTask then fetches
     * folders once and sets it back to true.
     */
    public boolean hasSavedFolders =true;
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        try {
            // Any failure, such as the item being absent from the menu, is logged and the menu is
            // left as it is.
            MenuItem showHiddenItem = menu.findItem(R.id.action_showHiden);

            final boolean isShowHidden = MediaFileUtils.isShowHiddenFiles(getContext());

            showHiddenItem.setChecked(isShowHidden);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Each resume sets the toolbar title to the video string.
            activity.setToolbarTitle(activity.getResources().getString(R.string.video));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Only whether selection mode was open is saved; the selected positions are not written to
        // the bundle.
        outState.putBoolean("actnmd",actionMode!=null);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // showFolders sets dataLoaded, so a retained instance whose list was already shown skips
        // reloading when its view is rebuilt.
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

    /**
     * Loads the folder list off the UI thread; startLoad and the teardown methods read its status
     * and cancelled fields.
     */
    public class LoadFoldersTask
        extends BackgroundTask {

        /**
         * The fragment this task loads folders for.
         */
        FolderListFragment getFragment() {
            return FolderListFragment.this;
        }

        @Override
        public void onPreExecute() {
            // Only a load with forceReload set shows the spinner, and that load resets the flag;
            // later loads show it only if something sets the flag again.
            if (FolderListFragment.this.swipeRefresh != null)
                if(forceReload){
                    forceReload =false;
                    FolderListFragment.this.swipeRefresh.setRefreshing(true);
                }
        }

        @Override
        public Object doInBackground(Object... voids) {

            ArrayList<MediaRecord> objectMediaRecords=null;

            try {

                // The first-fetch path runs only with no saved list and the ldfrmedistr preference
                // still true, which is its default. After a successful pass that preference is
                // committed false, so later instances skip this path even with an empty cache.
                if (!hasSavedFolders && prefs.getBoolean("ldfrmedistr",true)) {
                    try {
                        ArrayList<MediaRecord> tmpfolders =
                                MediaFileUtils.getVideoFolders(requireContext(),this);
                        if (tmpfolders != null) {
                            saveFolders(FolderListFragment.this, tmpfolders);
                        }
                        // Posts this quick result to the UI thread, so folders appear before the
                        // full scan below runs; a null list is posted too.
                        getActivity().runOnUiThread(new FolderListUpdater(this, tmpfolders));
                        hasSavedFolders = true;
                        prefs.edit().putBoolean("ldfrmedistr",false).commit();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // The full scan runs on every load, and its result goes to onPostExecute.
                ArrayList<MediaRecord>  dbfolders =
                        MediaFileUtils.scanFolders(this, getContext() , false );
               // A task replaced by startLoad or torn down does not overwrite the cache with its
               // result.
               if (!cancelled) {
                    saveFolders(FolderListFragment.this, dbfolders);
                }
                objectMediaRecords=dbfolders;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Null when the scan threw.
            return objectMediaRecords;
        }

        @Override
        public void onPostExecute(Object objRet) {

                ArrayList<MediaRecord> dbfolders = (ArrayList<MediaRecord>)objRet;
            // A cancelled task's list is dropped, so only the newest load reaches the adapter.
            if(!cancelled){
                showFolders(FolderListFragment.this, dbfolders);
            }
        }


        }

    /**
     * Serializes the list with Gson and stores it under saveKey. apply writes it to disk
     * asynchronously, and a later instance's onCreate reads it back through FolderListTypeToken.
     */
    public static void saveFolders(FolderListFragment fragment, final ArrayList<MediaRecord> arrayList) {
        try {
            SharedPreferences.Editor editor = fragment.prefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(arrayList);
            editor.putString("saveKey", json);
            editor.apply();
        }
        catch (Exception e){
            e.printStackTrace();

        }
    }

    /**
     * Stops the spinner and hands the list to the adapter. An empty list shows the warning text
     * and one or more folders hide it; for example, 0 folders gives VISIBLE. A null list leaves
     * the warning unchanged but still marks the data as loaded.
     */
    public static void showFolders(FolderListFragment fragment, ArrayList<MediaRecord> dbfolders){
        if (fragment.swipeRefresh != null)
            fragment.swipeRefresh.setRefreshing(Boolean.FALSE);
        if (fragment.adapter!=null) {
            try {
                fragment.adapter.setItems(dbfolders);
                if (dbfolders != null) {
                    fragment.warnText.setVisibility(dbfolders.size() < 1 ? View.VISIBLE : View.GONE);
                }
                fragment.dataLoaded=true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    //---------Action mode -----------------------------------------





    public boolean allSelected=false ;

    /**
     * Drives selection mode. It builds the menu, keeps the select-all checkbox in step with
     * allSelected, runs the chosen batch action on the media inside the selected folders, and
     * clears the selection when the mode ends.
     */
    public final ActionMode.Callback actionCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.jtn_mnu_frg_action_mod_v_folder, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            CheckBox checkbox = (CheckBox) menu.findItem(R.id.action_selectall).getActionView();
            // The listener is removed before setChecked, so restoring the box does not fire the
            // select-all handler.
            checkbox.setOnCheckedChangeListener(null);
            checkbox.setChecked(allSelected);
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    allSelected = checked;
                    // Select-all rebuilds the list from scratch with every position except 0. For
                    // example, 5 adapter rows give positions 1 to 4 and a title of 4 plus the
                    // selected text. Unchecking leaves the list empty.
                    selectedPositions.clear();
                    if (checked) {
                        int vSize = adapter.getItemCount();
                        for (int i = 0; i < vSize; i++) {
                            if (i != 0)
                                selectedPositions.add(i);
                        }
                    }

                    FolderListFragment.this.actionMode.setTitle(
                            + selectedPositions.size() + " "
                                    + getString(R.string.selected));
                    adapter.notifyDataSetChanged();
                }
            });

            // False tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

          try {

              // Paths follow the order of selectedPositions.
              String[] selectedPaths = getSelectedPaths();

              // The batch action works on the media files inside the selected folders, not on the
              // folders themselves.
              ArrayList<MediaWrapperJTN> vList = MediaFileUtils.getMediaFilesInPaths(null ,
                      getContext(),
                      selectedPaths,
                      4,false);


                // The callback closes the mode when the action reports it is done. The mode is
                // also finished right after this call, whatever the action does.
                MediaFileUtils.handleMenuAction(getContext(), vList, menuItem.getItemId(), new MediaFileUtils.ActionCallback() {
                    @Override
                    public void onAction() {
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                });


            if (actionMode != null) {
                actionMode.finish();
            }
          } catch (Exception e){
              e.printStackTrace();
          }

            // The item counts as handled even when collecting the files threw.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Clearing actionMode makes taps open folders again; the selection is emptied and all
            // rows are redrawn without their check marks.
            FolderListFragment.this.actionMode = null;

            if (selectedPositions != null){
                selectedPositions.clear();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }

    };


    /**
     * Maps each selected position to its folder path. Returns null when the items or the selection
     * are null. If a position lies past the end of the list, the exception is logged and the array
     * comes back with null entries from that point on.
     */
    public String[] getSelectedPaths() {
        String[] selectedPaths = null;
        try {
            ArrayList<MediaRecord> folders = adapter.items;
            if(folders !=null && selectedPositions!=null) {
                selectedPaths =  new String[selectedPositions.size()];

                for (int i = 0; i < selectedPositions.size(); i++) {
                    selectedPaths[i] = folders.get(selectedPositions.get(i)).getPath();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedPaths;
    }

    public static void toggleSelection(FolderListFragment fragment, int position) {
        if (fragment.selectedPositions.contains(position)) {
            // Integer.valueOf makes remove drop the matching element rather than the element at
            // that index.
            fragment.selectedPositions.remove(Integer.valueOf(position));
            // Deselecting any row while select-all is on turns select-all off and invalidates the
            // mode, so onPrepareActionMode redraws the checkbox unchecked.
            if (fragment.allSelected && fragment.actionMode != null) {
                fragment.allSelected = Boolean.FALSE;
                fragment.actionMode.invalidate();
            }
        } else {
            fragment.selectedPositions.add(position);
        }
        // Requires actionMode to be set. The title shows the count, for example 3 plus the
        // selected text.
        fragment.actionMode.setTitle(fragment.selectedPositions.size() + " " + fragment.getString(R.string.selected));
    }

}
