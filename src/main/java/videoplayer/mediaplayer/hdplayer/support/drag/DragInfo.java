/*
 * Holds drag state for one ListView: the dragged row's position (-1 when none), plus its bitmap
 * and floating image view.
 */
package videoplayer.mediaplayer.hdplayer.support.drag;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;

public class DragInfo implements DragSortListView.DragViewHandler {
    public final ListView listView;
    public int position = -1;
    public Bitmap dragBitmap;
    public ImageView dragImage;

    public DragInfo(ListView listView) {
        this.listView = listView;
    }
}
