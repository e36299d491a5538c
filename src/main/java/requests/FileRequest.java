package requests;

import java.io.File;

/** What a file operation works on; its file decides which storage location needs access. */
public class FileRequest {
    /**
     * Its storage location is the one whose write access the operation needs.
     */
    public final File file;

    public FileRequest(File file) {
        this.file = file;
    }
}
