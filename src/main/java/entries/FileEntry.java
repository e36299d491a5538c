package entries;

import items.ListItem;

/**
 * A picker entry shown by its title, such as an audio or subtitle track of the playing video.
 */
public class FileEntry implements ListItem {
    /**
     * The title is the only state an entry carries; it is what the picker shows.
     */
    public final String title;

    public FileEntry(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
