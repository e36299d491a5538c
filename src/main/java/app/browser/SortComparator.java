/*
 * Supplies the sortMode that BaseSortComparator.compare reads by casting itself: 0 key, 1 last
 * modified, 2 name, any other value size.
 */
package app.browser;

public class SortComparator extends BaseSortComparator
{

    // ====================================================================== //
    // ====================================================================== //

    public final int sortMode;

    // ====================================================================== //
    // ====================================================================== //

    public SortComparator(boolean ascending, int sortMode)
    {
        super(ascending);

        this.sortMode = sortMode;
    }
}
