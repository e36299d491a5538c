/*
 * Shuts the given dialog on click, leaving stored sort codes untouched.
 */
package app.browser;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class DismissDialogListener implements View.OnClickListener
{

    // ====================================================================== //
    // ====================================================================== //

    public final AlertDialog dialog;

    // ====================================================================== //
    // ====================================================================== //

    public DismissDialogListener(SortPreferences sortPref, AlertDialog dialog)
    {
        this.dialog = dialog;
    }

    // ====================================================================== //
    // ====================================================================== //

    @Override public void onClick(View v)
    {
        // Cancelling rather than only dismissing lets any cancel listener on the dialog react
        // before it closes.
        dialog.cancel();
    }
}
