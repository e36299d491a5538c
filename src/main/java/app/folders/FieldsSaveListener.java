/*
 * When OK is pressed in the fields dialog, writes the recorded row choices to shared preferences
 * under the matching fieldKeys. It then empties the adapter, has it reread its preferences and
 * reloads the folder, so the rows are rebuilt with the chosen fields.
 */
package app.folders;

import android.content.DialogInterface;
import android.content.SharedPreferences;

public class FieldsSaveListener implements DialogInterface.OnClickListener {
    public final FolderVideoListFragment fragment;

    public FieldsSaveListener(FolderVideoListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences.Editor editor = fragment.prefs.edit();
        int index = 0;
        while (index < fragment.checkedFields.size()) {
            // Row indices map straight to keys: row 0 writes filed_date, row 5 writes
            // progress_bar.
            editor.putBoolean(fragment.fieldKeys[fragment.checkedFields.get(index)], true);
            index++;
        }
        index = 0;
        while (index < fragment.uncheckedFields.size()) {
            // Unchecked writes go to the same editor after the checked ones, so an index found in
            // both lists is saved as false.
            editor.putBoolean(fragment.fieldKeys[(fragment.uncheckedFields.get(index))], false);
            index++;
        }
        editor.apply();
        fragment.adapter.videos.clear();
        fragment.adapter.notifyDataSetChanged();
        fragment.adapter.loadPreferences();
        fragment.loadFolder(fragment.folderPath);
    }
}
