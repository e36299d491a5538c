/*
 * Orders FileItem objects for the file lists. compare casts both arguments to FileItem and swaps
 * them when ascending is false, so every mode reverses. It then picks the compared field by the
 * sortMode of the SortComparator subclass, so every instance must be a SortComparator or the cast
 * in compare throws ClassCastException.
 */
package app.browser;

import app.model.FileItem;

import java.util.Comparator;

public abstract class BaseSortComparator implements Comparator
{

    // ====================================================================== //
    // ====================================================================== //

    public boolean ascending = true;

    // ====================================================================== //
    // ====================================================================== //

    public BaseSortComparator(boolean ascending)
    {
        this.ascending = ascending;
    }

    // ====================================================================== //
    // ====================================================================== //

    @Override public int compare(Object obj1, Object obj2)
    {
        int result = 0;

        FileItem file1 = (FileItem) obj1;
        FileItem file2 = (FileItem) obj2;

        FileItem first = ascending ? file1 : file2;
        FileItem second = ascending ? file2 : file1;

        // Mode 2 compares lowercased names, so "b.mp4" sorts after "A.mp4". Mode 1 uses
        // lastModified, mode 0 the key, and any other value compares file length. A switch matches
        // labels, not order, so 0 still reaches the key comparison below default.
        switch (((SortComparator) this).sortMode)
        {
            case 2:
                result = first.getName().toLowerCase()
                        .compareTo(second.getName().toLowerCase());
                break;

            case 1:
                result = ((Long) first.file.lastModified()).compareTo(
                        (Long) second.file.lastModified());
                break;

            default:
                result = ((Long) first.file.length()).compareTo(
                        (Long) second.file.length());
                break;

            case 0:
                result = first.key.compareTo(second.key);
                break;
        }

        return result;
    }
}
