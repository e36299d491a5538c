/*
 * On click, sends the folder view to the file-system root by opening "/".
 */
package videoplayer.mediaplayer.hdplayer.video.widget;

import android.view.View;

public class RootFolderClick implements View.OnClickListener {

    public final FolderPath path;

    public RootFolderClick(FolderPath path) {
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        path.openPath("/");
    }
}
