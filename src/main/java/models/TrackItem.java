/*
 * Holds a track's id, title and artist with the id of its album, all final and set only by the
 * constructor.
 */
package models;

/** A track in the audio search results. */
public class TrackItem {
    public final long id;
    public final String title;
    public final String artist;
    public final long albumId;

    public TrackItem(long id, String title, String artist, long albumId) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.albumId = albumId;
    }
}
