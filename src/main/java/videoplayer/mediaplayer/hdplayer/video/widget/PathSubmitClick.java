/*
 * On click, opens whatever path is currently typed in the FolderPath's path editor.
 */
package videoplayer.mediaplayer.hdplayer.video.widget;

import android.view.View;

public class PathSubmitClick implements View.OnClickListener {

    public final FolderPath path;

    public PathSubmitClick(FolderPath path) {
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        path.openPath(path.pathEditor.getText().toString());
    }
}
