/*
 * Closes the dialog when its cancel button is pressed; the fragment passed to the constructor is
 * not stored.
 */
package app.folders;

import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnClickListener {
    public DialogCancelListener(FolderVideoListFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
