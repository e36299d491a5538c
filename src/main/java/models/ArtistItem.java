/*
 * Holds one artist's id and name with its track and album counts, all final and set only by the
 * constructor.
 */
package models;

/** An artist in the audio search results. */
public class ArtistItem {
    public final long id;
    public final String name;
    public final int trackCount;
    public final int albumCount;

    public ArtistItem(long id, String name, int trackCount, int albumCount) {
        this.id = id;
        this.name = name;
        this.trackCount = trackCount;
        this.albumCount = albumCount;
    }
}
