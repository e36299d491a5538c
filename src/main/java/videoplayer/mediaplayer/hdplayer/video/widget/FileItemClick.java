/*
 * Opens the File held in the clicked view's tag through openFolderWithEntry, with null as the
 * second argument.
 */
package videoplayer.mediaplayer.hdplayer.video.widget;

import android.view.View;

import java.io.File;

public class FileItemClick implements View.OnClickListener {

    public final FolderPath path;

    public FileItemClick(FolderPath path) {
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a File or null, or the cast fails.
        path.openFolderWithEntry((File) v.getTag(), null);
    }
}
