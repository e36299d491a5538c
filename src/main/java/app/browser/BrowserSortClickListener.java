/*
 * Turns the choice in the file browser sort dialog into a stored sort code. onClick reads the
 * checked field and order radio buttons and saves the matching code under section 6 through
 * SortPreferences.saveSortOrder. It then cancels the dialog and logs an analytics event. The
 * constructor must be given the two radio groups and the dialog that show this choice.
 */
package app.browser;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import analytics.Analytics;
import videoplayer.mediaplayer.hdplayer.R;

public class BrowserSortClickListener implements View.OnClickListener
{

    // ====================================================================== //
    // ====================================================================== //

    public final AlertDialog dialog;
    public final RadioGroup sortFieldGroup;
    public final RadioGroup sortOrderGroup;
    public final Context context;

    // ====================================================================== //
    // ====================================================================== //

    public BrowserSortClickListener(SortPreferences sortPref,
            RadioGroup sortFieldGroup, RadioGroup sortOrderGroup,
            Context context, AlertDialog dialog)
    {
        this.sortFieldGroup = sortFieldGroup;
        this.sortOrderGroup = sortOrderGroup;
        this.context = context;
        this.dialog = dialog;
    }

    // ====================================================================== //
    // ====================================================================== //

    @Override public void onClick(View view)
    {
        int sortField = sortFieldGroup.getCheckedRadioButtonId();
        int sortOrder = sortOrderGroup.getCheckedRadioButtonId();
        // Only a checked descending button gives false. With the ascending button or no button
        // checked (id -1), the sort is ascending.
        boolean asndSort = sortOrder == R.id.sort_asnd
                || sortOrder != R.id.sort_dsnd;

        // Each field has an even code for ascending and the next odd one for descending: title
        // 100/101, date 102/103, size 1006/1007, extension 1008/1009. An unmatched field id saves
        // nothing, but the dialog is still cancelled and the event logged.
        switch (sortField)
        {
            case R.id.sort_title:
                if (asndSort)
                    SortPreferences.saveSortOrder(context, 100, 6);
                else
                    SortPreferences.saveSortOrder(context, 101, 6);
                break;

            case R.id.sort_date:
                if (asndSort)
                    SortPreferences.saveSortOrder(context, 102, 6);
                else
                    SortPreferences.saveSortOrder(context, 103, 6);
                break;
            case R.id.sort_size:
                if (asndSort)
                    SortPreferences.saveSortOrder(context, 1006, 6);
                else
                    SortPreferences.saveSortOrder(context, 1007, 6);

                break;
            case R.id.sort_extension:
                if (asndSort)
                    SortPreferences.saveSortOrder(context, 1008, 6);
                else
                    SortPreferences.saveSortOrder(context, 1009, 6);

                break;
        }

        dialog.cancel();
        Analytics.getInstance().logEvent("fldrsrtordchng");
    }
}
