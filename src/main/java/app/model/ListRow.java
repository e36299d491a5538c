/*
 * Pairs a list position with the item shown there.
 */
package app.model;

import java.util.Locale;

import entries.FileEntry;
import items.ListItem;

public class ListRow {
    public final int position;
    public final ListItem item;

    public ListRow(int position, ListItem item) {
        this.position = position;
        this.item = item;

        // The cast makes construction throw when item is null or is not a FileEntry.
        String log = String.format(Locale.US, "# %d: %s", position, ((FileEntry) item).getTitle());
    }
}
