package app.ui.fragments;

import app.media.helpers.PlaylistUtils;

/**
 * The callback the playlist dialogs get; through it they reach the playlist list to reload it.
 */
public class PlaylistDialogHost implements PlaylistUtils.PlaylistCallback {
    /**
     * The dialogs reach the fragment through dialogScope.listScope.fragment. Both links are fixed
     * at construction.
     */
    public final DialogScope dialogScope;

    public PlaylistDialogHost(PlaylistFragment fragment) {
        dialogScope = new DialogScope(new ListScope(fragment));
    }

    public static class DialogScope {
        public final ListScope listScope;

        public DialogScope(ListScope listScope) {
            this.listScope = listScope;
        }
    }

    public static class ListScope {
        public final PlaylistFragment fragment;

        public ListScope(PlaylistFragment fragment) {
            this.fragment = fragment;
        }
    }
}
