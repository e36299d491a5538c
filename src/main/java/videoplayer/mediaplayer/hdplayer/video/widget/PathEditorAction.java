/*
 * Opens the typed path when the keyboard sends Go, or when Enter or D-pad center is pressed down.
 */
package videoplayer.mediaplayer.hdplayer.video.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class PathEditorAction implements TextView.OnEditorActionListener {

    public final FolderPath path;

    public PathEditorAction(FolderPath path) {
        this.path = path;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // openPath runs only for those actions, and the event counts as handled only if openPath
        // returns true; key-up events and other actions return false.
        return ((actionId == EditorInfo.IME_ACTION_GO) ||
                ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                                (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)))) &&
                path.openPath(v.getText().toString());
    }
}
