/*
 * Immutable set of three strings with accessors that turn null into a default value.
 */
package app.model;

public class Label {
    public final String primary;
    public final String secondary;
    public final String tertiary;

    public Label(String primary, String secondary, String tertiary) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    /** primary read as a number; 0 when it is null. */
    public long getPrimaryLong() {
        // A primary that is not a valid long throws NumberFormatException.
        return (primary == null) ? 0 : Long.parseLong(primary);
    }

    public String getTertiary() {
        return (tertiary == null) ? "" : tertiary;
    }

    public String getSecondaryText() {
        // Appends an x, so "2" gives "2x"; null gives "".
        return (secondary != null) ? secondary + "x" : "";
    }
}
