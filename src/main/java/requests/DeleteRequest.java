package requests;

import java.io.File;
import java.util.List;

/** Deletes all files of the list; the first one stands for the location. */
public class DeleteRequest extends FileRequest {
    public final List<File> files;

    /**
     * file picks the storage location; files lists what is deleted.
     */
    public DeleteRequest(File file, List<File> files) {
        super(file);
        this.files = files;
    }
}
