/*
 * Stores the sort choice of the folder list dialog. onClick maps the checked field and order radio
 * buttons to a code and saves it under section 4 with SortPreferences.saveSortOrder. It then
 * cancels the dialog and logs an analytics event.
 */
package app.browser;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import analytics.Analytics;
import videoplayer.mediaplayer.hdplayer.R;

public class FolderSortClickListener implements View.OnClickListener
{

    // ====================================================================== //
    // ====================================================================== //

    public final AlertDialog dialog;
    public final RadioGroup sortFieldGroup;
    public final RadioGroup sortOrderGroup;
    public final Context context;

    // ====================================================================== //
    // ====================================================================== //

    public FolderSortClickListener(SortPreferences sortPref,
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
        // True unless the descending button is the checked one, so an order group with nothing
        // checked (id -1) sorts ascending.
        boolean asndSort = sortOrder == R.id.sort_asnd
                || sortOrder != R.id.sort_dsnd;

        // Codes come in pairs, even for ascending and odd for descending: title 100/101, date
        // 102/103, count 104/105. Code 100 is also what getSortOrder returns for section 4 when
        // nothing is stored. A field id outside these three saves nothing, though the dialog still
        // closes.
        switch (sortField)
        {
            case R.id.sort_title:
                if (asndSort)
                    SortPreferences.saveSortOrder(context, 100, 4);
                else
                    SortPreferences.saveSortOrder(context, 101, 4);
                break;

            case R.id.sort_date:
                if (asndSort)
                    SortPreferences.saveSortOrder(context, 102, 4);
                else
                    SortPreferences.saveSortOrder(context, 103, 4);
                break;
            case R.id.sort_count:
                if (asndSort)
                    SortPreferences.saveSortOrder(context, 104, 4);
                else
                    SortPreferences.saveSortOrder(context, 105, 4);

                break;
        }

        dialog.cancel();
        Analytics.getInstance().logEvent("fldrsrtordchng");
    }
}
