/*
 * Applies a playlist rename from a dialog. The new name is looked up in MediaStore, and a
 * different playlist already holding it is deleted. This playlist's name is then updated, the
 * dialog closes and the host fragment reloads its playlists.
 */
package app.media.helpers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.ui.fragments.PlaylistDialogHost;

public class RenamePlaylistClickListener implements View.OnClickListener {
    private final ContentResolver resolver;
    private final String originalName;
    private final long playlistId;
    private final PlaylistUtils.PlaylistCallback callback;
    private final EditText nameEditText;
    private final AlertDialog dialog;

    public RenamePlaylistClickListener(EditText nameEditText, String originalName, AlertDialog dialog, ContentResolver contentResolver, long playlistId, PlaylistUtils.PlaylistCallback callback) {
        this.nameEditText = nameEditText;
        this.originalName = originalName;
        this.dialog = dialog;
        resolver = contentResolver;
        this.playlistId = playlistId;
        this.callback = callback;
    }

    public void onClick(View view) {
        String newName = nameEditText.getText().toString();
        // The dialog closes here, but the method goes on. When the stored name matches, the lookup
        // below returns this playlist's own id and no write is made.
        if (originalName.equals(newName)) {
            dialog.dismiss();
        }
        ContentResolver contentResolver = resolver;
        long id = playlistId;
        long existingId = PlaylistUtils.getPlaylistId(contentResolver, newName);
        // E.g. renaming playlist 3 to Road while playlist 8 is named Road deletes 8, then renames
        // 3. With no Road yet, the lookup gives -1 and only the update runs.
        if (existingId != id) {
            if (existingId != -1L) contentResolver.delete(ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, existingId), null, null);
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("name", newName);
            contentResolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, contentValues, "_id=" + id, null);
        }

        dialog.dismiss();
        if (callback != null ) {
            PlaylistDialogHost dialogHost = (PlaylistDialogHost) callback;
            dialogHost.dialogScope.listScope.fragment.reloadPlaylists();
       }
    }
}
