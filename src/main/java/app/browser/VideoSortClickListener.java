/*
 * Stores the sort choice of the video list dialog. onClick maps the checked field and order radio
 * buttons to a code and saves it under section 5 via SortPreferences.saveSortOrder, with the
 * activity as context. It then cancels the dialog and logs an analytics event.
 */
package app.browser;

import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import analytics.Analytics;
import videoplayer.mediaplayer.hdplayer.R;

public class VideoSortClickListener implements View.OnClickListener
{

    // ====================================================================== //
    // ====================================================================== //

    public final AlertDialog dialog;
    public final RadioGroup sortFieldGroup;
    public final RadioGroup sortOrderGroup;
    public final FragmentActivity activity;

    // ====================================================================== //
    // ====================================================================== //

    public VideoSortClickListener(SortPreferences sortPref,
            RadioGroup sortFieldGroup, RadioGroup sortOrderGroup,
                                  FragmentActivity activity, AlertDialog dialog)
    {
        this.sortFieldGroup = sortFieldGroup;
        this.sortOrderGroup = sortOrderGroup;
        this.activity = activity;
        this.dialog = dialog;
    }

    // ====================================================================== //
    // ====================================================================== //

    @Override public void onClick(View view)
    {
        int sortField = sortFieldGroup.getCheckedRadioButtonId();
        int sortOrder = sortOrderGroup.getCheckedRadioButtonId();
        // Reduces to sortOrder != R.id.sort_dsnd: ascending unless descending is checked,
        // including when no order button is checked.
        boolean asndSort = sortOrder == R.id.sort_asnd
                || sortOrder != R.id.sort_dsnd;

        // Each field maps to an even ascending code and the following odd descending one: title
        // 106/107, date 108/109, size 110/111, location 112/113. Code 108 (date ascending) is also
        // the section 5 default in getSortOrder. An unmatched field saves nothing yet still closes
        // the dialog and logs the event.
        switch (sortField)
        {
            case R.id.sort_title:
                if (asndSort)
                    SortPreferences.saveSortOrder(activity, 106, 5);
                else
                    SortPreferences.saveSortOrder(activity, 107, 5);
                break;

            case R.id.sort_date:
                if (asndSort)
                    SortPreferences.saveSortOrder(activity, 108, 5);
                else
                    SortPreferences.saveSortOrder(activity, 109, 5);
                break;

            case R.id.sort_size:
                if (asndSort)
                    SortPreferences.saveSortOrder(activity, 110, 5);
                else
                    SortPreferences.saveSortOrder(activity, 111, 5);
                break;

            case R.id.sort_location:
                if (asndSort)
                    SortPreferences.saveSortOrder(activity, 112, 5);
                else
                    SortPreferences.saveSortOrder(activity, 113, 5);
                break;
        }

        dialog.cancel();
        Analytics.getInstance().logEvent("vdsrtordchng");
    }
}
