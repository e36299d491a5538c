/*
 * Holds the state of one folder view of the file browser: the directory, its files split into
 * folders and videos, the icons drawn for them, view and selection flags, and scan state. The
 * constructor sets only the directory, context, storage root and icons. The lists, counts and
 * flags keep Java defaults (null, zero or false) until other code fills them.
 */
package app.browser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.util.List;

import app.model.FileItem;
import videoplayer.mediaplayer.hdplayer.R;

public class FileBrowserModel
{

    // ====================================================================== //
    // ====================================================================== //

    public Context context;
    public File directory;
    public File[] files;
    public List<FileItem> allEntries;
    public List<FileItem> folders;
    public List<FileItem> videoFiles;
    public Drawable folderIcon;
    public Drawable defaultIcon;
    public Drawable videoThumbnail;
    public String rootPath;
    public int viewMode;
    public boolean showHidden;
    public boolean selectionMode;
    public int checkedCount;
    public int selectedCount;
    // Scan state of FolderBrowserFragment's loader: storage roots offered, counts of the folder
    // being looked at, and the flag a newer reload sets to stop the running scan.
    public List<FileItem> storageRoots;
    public int fileCount, folderCount, mediaCount;
    public boolean empty;
    public volatile boolean cancelled;

    // ====================================================================== //
    // ====================================================================== //

    public FileBrowserModel(File dirPath, Context con)
    {
        this.directory = dirPath;
        this.context = con;
        // The absolute path of primary external storage is read once here, so a storage change
        // after construction is not seen.
        this.rootPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        // folderIcon and defaultIcon come from the same drawable resource; the video thumbnail
        // uses its own.
        this.folderIcon = con.getResources().getDrawable(
                R.drawable.jtnp_ic_dir_default);
        this.defaultIcon = con.getResources().getDrawable(
                R.drawable.jtnp_ic_dir_default);
        this.videoThumbnail = con.getResources().getDrawable(
                R.drawable.ic_thumb_vid);
    }

}
