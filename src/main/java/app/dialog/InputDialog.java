package app.dialog;

/** Callbacks of the name-input dialogs. */
public class InputDialog {

    /** Told the new path after a rename. */
    public interface RenameCallback {
        /**
         * Receives the path the file has after the rename, not the old one.
         */
        void onRenamed(String newPath);
    }
}
