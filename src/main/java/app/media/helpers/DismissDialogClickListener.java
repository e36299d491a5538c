/*
 * Dialog button handler that only closes the dialog it was pressed in, whatever the button.
 */
package app.media.helpers;

import android.content.DialogInterface;

public class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
