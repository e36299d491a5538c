/*
 * Keeps a label in step with a playlist name field. The label is hidden while the field is empty;
 * otherwise it shows OK or an overwrite text, depending on whether a MediaStore playlist already
 * has that exact name. Only onTextChanged does work, querying MediaStore once per edit.
 */
package app.media.helpers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import videoplayer.mediaplayer.hdplayer.R;

public class PlaylistNameWatcher implements TextWatcher {
    private final TextView textView;
    private final Context context;

    public PlaylistNameWatcher(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    public void afterTextChanged(Editable editable) {

    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {

        String string = text.toString();
        if (string.equals(null) || string.equals("")) {
            // INVISIBLE keeps the label's layout space while the text is empty.
            textView.setVisibility(View.INVISIBLE);
        } else {
            try {
                textView.setVisibility(View.VISIBLE);
                int id = android.R.string.ok;
                // getPlaylistId gives -1 when no playlist has the name, so any other id means
                // saving would replace an existing playlist.
                if (PlaylistUtils.getPlaylistId(context.getContentResolver(), string) != -1L) {
                    id = R.string.overwrite;
                }
                textView.setText(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
