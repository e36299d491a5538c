package requests;

import java.io.File;

/** Gives the file a new name in its own folder. */
public class RenameRequest extends FileRequest {
    /**
     * The new name alone; the folder stays that of file.
     */
    public final String newName;

    public RenameRequest(File file, String newName) {
        super(file);
        this.newName = newName;
    }
}
