package documents;

import android.content.Context;
import android.content.UriPermission;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * Maps files to the document trees the user granted through the storage access framework.
 * Document ids follow the external storage provider: "primary:Movies/a.mp4" for the shared
 * storage, "1A2B-3C4D:Movies/a.mp4" for a volume mounted at /storage/1A2B-3C4D.
 */
public class SafDocumentUtils {

    /** The document id the file has on its volume, or null when it is on none. */
    public static String documentPathOf(File file, Context context) {
        // Example: with primary at /storage/emulated/0, "/storage/emulated/0/Movies/a.mp4" gives
        // "primary:Movies/a.mp4", and the root itself gives "primary:".
        String path = file.getAbsolutePath();
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The added "/" keeps a sibling such as "/storage/emulated/01" from matching the primary
        // prefix.
        if (path.equals(primary) || path.startsWith(primary + "/")) {
            return "primary:" + trim(path.substring(primary.length()));
        }
        // Any other volume is the first segment under /storage. For example, "/storage/1A2B-3C4D"
        // alone gives "1A2B-3C4D:".
        if (path.startsWith("/storage/")) {
            String rest = path.substring("/storage/".length());
            int slash = rest.indexOf('/');
            String volume = slash < 0 ? rest : rest.substring(0, slash);
            return volume + ":" + (slash < 0 ? "" : trim(rest.substring(slash)));
        }
        return null;
    }

    /**
     * Drops one leading slash only, so "" stays "".
     */
    private static String trim(String relative) {
        return relative.startsWith("/") ? relative.substring(1) : relative;
    }

    /** True when the document id lies in the tree (or is its root). */
    public static boolean isInTree(String documentPath, DocumentFile tree) {
        if (documentPath == null || tree == null) return false;
        String treeId = DocumentsContract.getTreeDocumentId(tree.getUri());
        if (documentPath.equals(treeId)) return true;
        // A volume-root tree id such as "primary:" already ends in its separator. "primary:Movies"
        // becomes "primary:Movies/", so "primary:MoviesOld/x" does not match.
        String prefix = treeId.endsWith(":") || treeId.endsWith("/") ? treeId : treeId + "/";
        return documentPath.startsWith(prefix);
    }

    /** The document of the file in a granted tree, or null. */
    public static DocumentFile findDocument(Context context, File file) {
        if (file == null) return null;
        String documentPath = documentPathOf(file, context);
        // Tries every persisted grant in turn. The first tree that holds the path and resolves
        // every segment wins. A null documentPath matches no tree.
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            DocumentFile tree = DocumentFile.fromTreeUri(context, permission.getUri());
            if (!isInTree(documentPath, tree)) continue;
            String treeId = DocumentsContract.getTreeDocumentId(permission.getUri());
            DocumentFile document = tree;
            // The remainder may start with "/". For example, tree "primary:Movies" and
            // "primary:Movies/a.mp4" leave "/a.mp4", whose empty first segment is skipped.
            for (String name : documentPath.substring(treeId.length()).split("/")) {
                if (name.isEmpty()) continue;
                document = document.findFile(name);
                // A missing segment abandons this tree only; the next grant is still tried.
                if (document == null) break;
            }
            if (document != null) return document;
        }
        return null;
    }

    /**
     * Creates the file (or folder when mimeType is null) in a granted tree and returns it; the
     * missing parent folders are made too when createParents is set. An existing document is
     * returned as it is.
     */
    public static DocumentFile createDocument(Context context, File file, String mimeType, boolean createParents) {
        // Recursion climbs parents until one is found in a granted tree, then creates folders on
        // the way back down. It stops with null at a path that has no parent.
        DocumentFile existing = findDocument(context, file);
        if (existing != null) return existing;
        File parentFile = file.getParentFile();
        if (parentFile == null) return null;
        DocumentFile parent = createParents ? createDocument(context, parentFile, null, true)
                : findDocument(context, parentFile);
        // The parent exists but is a file, so nothing can be created under it.
        if (parent == null || !parent.isDirectory()) return null;
        return mimeType == null ? parent.createDirectory(file.getName())
                : parent.createFile(mimeType, file.getName());
    }

    /** Deletes through the plain file API. */
    public static boolean deleteFile(File file) {
        return file.delete();
    }
}
