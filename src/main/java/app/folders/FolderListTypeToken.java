/*
 * Captures the ArrayList of MediaRecord type so Gson can rebuild saved folder lists.
 */
package app.folders;

import java.util.ArrayList;

import app.model.MediaRecord;

class FolderListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<MediaRecord>> {
    public FolderListTypeToken(FolderListFragment fragment) {

    }
}
