/*
 * Records each tick or untick in the fields dialog by moving the row index between the fragment's
 * checkedFields and uncheckedFields lists.
 */
package app.folders;

import android.content.DialogInterface;

public class FieldCheckListener implements DialogInterface.OnMultiChoiceClickListener {
    public final FolderVideoListFragment fragment;

    public FieldCheckListener(FolderVideoListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
        if (isChecked) {
            fragment.checkedFields.add(which);
            // Integer.valueOf makes remove delete the value which, not the element at position
            // which.
            fragment.uncheckedFields.remove(Integer.valueOf(which));
            return;
        }
        fragment.uncheckedFields.add(which);
        fragment.checkedFields.remove(Integer.valueOf(which));
    }
}
