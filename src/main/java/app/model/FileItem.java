/*
 * Entry for one file in a list: it keeps the file's extension key, selection and hidden flags, two
 * caller-given integers, and the modification time read once at construction. Items sort by their
 * File, so order follows the abstract pathnames.
 */
package app.model;

import android.graphics.drawable.Drawable;

import java.io.File;

import app.billing.FileUtils;

public class FileItem implements Comparable {
    public long lastModified = 0L;
    public File file;
    public Boolean selected;
    public Boolean hidden;
    public String key;
    public int index;
    public int count;

    public FileItem(File file, Drawable drawable, boolean selected, boolean hidden, int index, int count) {
        this.file = file;
        // key is the extension of the name alone, not of the full path.
        this.key = FileUtils.getFileExtension(file.getName());
        this.selected = selected;
        this.hidden = hidden;
        this.index = index;
        this.count = count;
        // A snapshot: 0 if the file is missing or cannot be read, and later changes to the file
        // are not seen.
        this.lastModified = file.lastModified();
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    @Override
    public int compareTo(Object o) {
        // An argument that is not a FileItem throws ClassCastException, and null throws
        // NullPointerException.
        FileItem fileItem = (FileItem) o;
        return this.file.compareTo(fileItem.file);
    }

    @Override
    public String toString() {
        return super.toString() + "-" + getName();
    }
}
