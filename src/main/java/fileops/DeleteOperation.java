/*
 * Deletes each file of a DeleteRequest, falling back to the granted document tree when the plain
 * delete fails, and returns whether every file went.
 */
package fileops;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import documents.SafDocumentUtils;
import requests.DeleteRequest;
import requests.FileRequest;

/** Deletes every file of a DeleteRequest. */
public class DeleteOperation extends FileOperation {

    public DeleteOperation(Context context) {
        super(context);
    }

    @Override
    public boolean run(FileRequest request) {
        boolean all = true;
        for (File file : ((DeleteRequest) request).files) {
            boolean deleted = SafDocumentUtils.deleteFile(file);
            if (!deleted) {
                // A file outside all persisted trees gives null here and counts as not deleted.
                DocumentFile document = SafDocumentUtils.findDocument(context, file);
                deleted = document != null && document.delete();
            }
            if (deleted) forget(file);
            // One failure makes the result false, but the loop still tries the remaining files.
            all &= deleted;
        }
        return all;
    }
}
