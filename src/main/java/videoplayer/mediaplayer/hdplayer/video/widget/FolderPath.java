/*
 * Shows a folder path in one of two pages: a breadcrumb bar of path pieces, or a text box where a
 * path can be typed and submitted. openFolderWithEntry is the central step. It checks that the
 * target is an existing directory, rebuilds the bar through FolderPathButton.showPath, refreshes
 * the editor text and stores a Point under the parent folder's path. The listener hears about
 * every open attempt and gets the Point stored for that folder, so going back up hands back what
 * was recorded on the way down.
 */
package videoplayer.mediaplayer.hdplayer.video.widget;

import android.content.Context;
import android.os.Environment;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.model.Point;
import videoplayer.mediaplayer.hdplayer.R;

/**
 * Child 0 is the breadcrumb page and child 1 the edit page, in the order the constructor adds
 * them; setDisplayedChild calls here and in FolderPathButton depend on that order, and mode must
 * be kept in step with them.
 */
public class FolderPath extends ViewFlipper{

    public static interface FolderListener {
        /**
         * Called once per openFolderWithEntry call, even when the folder was rejected; openedEntry
         * is the Point stored for that folder's path, or null.
         */
        void onFolderOpened(File openedFolder, Point openedEntry);
    }

    /**
     * Changes only when a path passes the exists and isDirectory checks, so a failed open leaves
     * the previous folder in place.
     */
    public File currentFolder = null;
    public int mode = 1; //1: normal mode, 2: edit mode
    public File rootFolder = null;
    /**
     * Entries are never removed, and a later entry for the same parent replaces the earlier one.
     */
    public Map<String, Point> pathEntries = new HashMap<>();  //<folder path, entry>
    public ImageButton editButton = null;
    public FolderPathButton pathBar = null;
    public HorizontalScrollView scrollView = null;
    public EditText pathEditor = null;
    public ImageButton goButton = null;
    /**
     * Starts as a no-op so openFolderWithEntry can call it without a null check; assign another to
     * receive open events.
     */
    public FolderListener listener = new FolderListener() {
        @Override
        public void onFolderOpened(File openedFolder, Point openedEntry) { }
    };

    public FolderPath(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The constructor does not call showPath, so the breadcrumb bar stays empty until a folder
        // is opened or updateCurrentPath succeeds.
        currentFolder = Environment.getExternalStorageDirectory();
        rootFolder = Environment.getExternalStorageDirectory();
        setInAnimation(getContext(), R.anim.ani_fade_in);
        setOutAnimation(getContext(), R.anim.ani_fade_out);

        // Normal mode view
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        addView(layout);
        // edit button
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        editButton = new ImageButton(getContext());
        editButton.setLayoutParams(rlp);
        editButton.setId(R.id.folder_edit_btn);
        editButton.setVisibility(View.GONE);
        layout.addView(editButton);
        // root folder button
        ImageButton rootButton = new ImageButton(getContext());
        RelativeLayout.LayoutParams rtrlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        rtrlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rootButton.setLayoutParams(rtrlp);
        rootButton.setId(R.id.folder_root_btn);
        rootButton.setImageResource(R.drawable.jtnp_ic_home);
        rootButton.setScaleType(ScaleType.CENTER_INSIDE);
        rootButton.setOnClickListener(new RootFolderClick(this));
        rootButton.setVisibility(View.GONE);
        layout.addView(rootButton);
        // horizontal scroll view
        scrollView = new HorizontalScrollView(getContext());
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        scrollParams.addRule(RelativeLayout.LEFT_OF, editButton.getId());
        scrollParams.addRule(RelativeLayout.RIGHT_OF, rootButton.getId());
        // With alignWithParent set, RelativeLayout uses the parent edge in place of a GONE anchor,
        // so while the edit and root buttons are hidden the scroll view spans from edge to edge.
        scrollParams.alignWithParent = true;
        scrollView.setLayoutParams(scrollParams);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setHorizontalFadingEdgeEnabled(true);
        layout.addView(scrollView);
        // path button bar
        pathBar = new FolderPathButton(getContext());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        pathBar.setLayoutParams(llp);
        // showPath reads owner for its context, resources and click handlers, so it must be set
        // before any folder is opened.
        pathBar.owner = this;
        scrollView.addView(pathBar);

        // Edit mode view
        RelativeLayout secondView = new RelativeLayout(getContext());
        secondView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        addView(secondView);
        // go button
        RelativeLayout.LayoutParams goParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        goParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        goButton = new ImageButton(getContext());
        goButton.setLayoutParams(goParams);
        goButton.setId(R.id.folder_go_btn);
        goButton.setScaleType(ScaleType.CENTER_INSIDE);
        goButton.setOnClickListener(new PathSubmitClick(this));
        secondView.addView(goButton);
        // edit text
        pathEditor = new EditText(getContext());
        RelativeLayout.LayoutParams editorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        editorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        editorParams.alignWithParent = true;
        editorParams.addRule(RelativeLayout.LEFT_OF, goButton.getId());
        pathEditor.setLayoutParams(editorParams);
        pathEditor.setInputType(InputType.TYPE_TEXT_VARIATION_URI); 
        pathEditor.setImeOptions(EditorInfo.IME_ACTION_GO);
        pathEditor.setId(R.id.folder_editext);
        pathEditor.setOnEditorActionListener(new PathEditorAction(this));
        secondView.addView(pathEditor);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling does not hide the path: it switches to the edit page with the editor disabled
        // and the go button gone, so the path shows read-only; enabling returns to the breadcrumb
        // page.
        if (enabled)
            showNormalMode();
        else {
            setDisplayedChild(1);
            mode = 2;
        }
        pathEditor.setEnabled(enabled);
        goButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        super.setEnabled(enabled);
    }

    public boolean openFolder(File f) {
        return openFolderWithEntry(f, null);
    }

    /**
     * f must be non-null. An entry given when opening f is stored for f's parent, ready for when
     * that parent is opened again. Returns whether f was an existing directory.
     */
    public boolean openFolderWithEntry(File f, Point entry) {
        boolean ok = true;
        ok &= f.exists();
        ok &= f.isDirectory();
        if (ok) {
            currentFolder = f;
            pathBar.showPath(currentFolder);
            if (entry != null)
                pathEntries.put(f.getParentFile().getAbsolutePath(), entry);
            // Posted so the scroll runs on a later pass of the UI thread, after the bar rebuilt by
            // showPath has been measured; it scrolls right by getMaxScrollAmount, toward the
            // deepest folder.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(scrollView.getMaxScrollAmount(), scrollView.getTop());
                }
            });
            pathEditor.setText(f.getAbsolutePath());
        }

        // Looked up even when f failed the checks; with nothing stored for that path the listener
        // gets null.
        Point hEntry = pathEntries.get(f.getAbsolutePath()) != null ? pathEntries.get(f.getAbsolutePath()) : null;
        listener.onFolderOpened(f, hEntry);

        return ok;
    }

    public boolean openPath(String path) {
        return openFolderWithEntry(new File(path), null);
    }

    /**
     * On success hides the soft keyboard and returns to the breadcrumb page; on failure stays in
     * edit mode so the typed path can be corrected. openPath has already told the listener in both
     * cases.
     */
    public boolean submitPath(String path) {
        boolean ok = openPath(path);
        if (ok) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);   //hide soft keyboard
            showNormalMode();
        }
        return ok;
    }

    /**
     * Same directory check as openFolderWithEntry, but only currentFolder and the bar change: no
     * editor text, scroll, stored entry or listener call.
     */
    public void updateCurrentPath(String path) {
        File f = new File(path);
        boolean ok = true;
        ok &= f.exists();
        ok &= f.isDirectory();
        if (ok) {
            currentFolder = f;
            pathBar.showPath(currentFolder);
        }
    }

    public void showNormalMode() {
        setDisplayedChild(0);
        mode = 1;
    }

}
