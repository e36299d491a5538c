/*
 * Wraps a caller-supplied list of Size values, keeping the same list reference.
 */
package app.model;

import java.util.ArrayList;

public class FileListHolder {
    public ArrayList<Size> files;

    public FileListHolder(ArrayList<Size> files) {
        this.files = files;
    }
}
