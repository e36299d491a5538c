/*
 * Runnable that hands a folder list from a background load to FolderListFragment.showFolders, so
 * the list can be posted to the UI thread.
 */
package app.folders;

import java.util.ArrayList;

public class FolderListUpdater implements Runnable{

    public final FolderListFragment.LoadFoldersTask task ;
    public final ArrayList folders ;
    public FolderListUpdater(FolderListFragment.LoadFoldersTask task, ArrayList folders) {
        this.task = task;
        this.folders = folders;
    }

    @Override
    public void run() {
        FolderListFragment.showFolders(task.getFragment(), folders);
    }

}
