/*
 * Renames a file in its own folder, trying File.renameTo first and the granted document tree
 * second, then updates the media store for the old and new paths.
 */
package fileops;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import documents.SafDocumentUtils;
import requests.FileRequest;
import requests.RenameRequest;

/** Renames the file of a RenameRequest within its folder. */
public class RenameOperation extends FileOperation {

    public RenameOperation(Context context) {
        super(context);
    }

    @Override
    public boolean run(FileRequest request) {
        RenameRequest rename = (RenameRequest) request;
        // The target stays in the same folder, with newName used as the file's bare name.
        File target = new File(rename.file.getParentFile(), rename.newName);
        boolean renamed = rename.file.renameTo(target);
        if (!renamed) {
            DocumentFile document = SafDocumentUtils.findDocument(context, rename.file);
            renamed = document != null && document.renameTo(rename.newName);
        }
        if (renamed) {
            // The old path's media store row is removed and the new path scanned, so the store
            // lists the new name in place of the old one.
            forget(rename.file);
            scan(target);
        }
        return renamed;
    }
}
