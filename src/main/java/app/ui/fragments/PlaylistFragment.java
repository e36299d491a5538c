/*
 * Keeps a list of playlist id and name pairs read from the MediaStore, refilled whenever the view
 * is built and whenever a playlist change or file delete is announced. A tap opens
 * PlaylistDetailFragment for that id. A long press shows a menu: its play and queue actions first
 * read the playlist's track ids, and its rename and delete actions open dialogs. Those dialogs get
 * dialogHost, which carries a reference back to this fragment.
 */
package app.ui.fragments;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import app.billing.IdLabelPair;
import app.billing.RecyclerItemClickSupport;
import app.library.adapters.PlaylistAdapter;
import app.media.helpers.DismissAndNotifyClickListener;
import app.media.helpers.DismissDialogClickListener;
import app.media.helpers.MusicUtils;
import app.media.helpers.PlaylistNameWatcher;
import app.media.helpers.PlaylistUtils;
import app.media.helpers.RenamePlaylistClickListener;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.activity.MainActivity;
import videoplayer.mediaplayer.hdplayer.audio.service.MusicPlayServiceJTN;

/**
 * Lists the playlists. A row opens its tracks; its menu plays, queues, renames or deletes it.
 */
public class PlaylistFragment extends BaseFragment {
    /**
     * Final and filled in place; the row positions the click listeners receive index into it.
     */
    public final ArrayList<IdLabelPair> playlists = new ArrayList<>();
    public PlaylistAdapter adapter;
    public PlaylistDialogHost dialogHost;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new PlaylistAdapter(getActivity(), playlists);
        // Wraps this fragment so the rename and delete listeners can reach it.
        dialogHost = new PlaylistDialogHost(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.music_fragment_playlists, container, false);
        RecyclerView rv = root.findViewById(R.id.mus_playlists);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(adapter);
        RecyclerItemClickSupport.of(rv).onItemClickListener = new RecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, int position, View v) {
                // The adapter position indexes playlists directly, which holds as long as each
                // change to the list is followed by notifying the adapter.
                openPlaylist(playlists.get(position).id);
            }
        };
        RecyclerItemClickSupport.of(rv).onItemLongClickListener = new RecyclerItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView parent, int position, View v) {
                showMenu(v, playlists.get(position));
                return true;
            }
        };
        root.findViewById(R.id.mus_new_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtils.createPlaylist(getActivity(), null, null);
            }
        });
        // Runs each time the view is built, so a new view always starts from a fresh query.
        reloadPlaylists();
        return root;
    }

    public void reloadPlaylists() {
        playlists.clear();
        Cursor c = PlaylistUtils.queryPlaylists(getActivity().getContentResolver());
        // The id comes from column 0 and the name from column 1; a null cursor leaves the list
        // empty, and the adapter is notified either way.
        if (c != null) {
            while (c.moveToNext()) playlists.add(new IdLabelPair(c.getLong(0), c.getString(1)));
            c.close();
        }
        adapter.notifyDataSetChanged();
    }

    public void openPlaylist(long playlistId) {
        if (!(getActivity() instanceof MainActivity)) return;
        MainActivity activity = (MainActivity) getActivity();
        PlaylistDetailFragment detail = new PlaylistDetailFragment();
        Bundle args = new Bundle();
        args.putLong("playlistId", playlistId);
        detail.setArguments(args);
        // Replaces the whole container_body with the detail screen under the tag "frSub" and puts
        // it on the back stack, so Back returns here.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, detail, "frSub")
                .addToBackStack("detailfrag").commit();
        activity.fragmentCurrentIndex = 11;
    }

    /** The track ids of a playlist in play order. */
    public long[] getTrackIds(long playlistId) {
        // Reads only the AUDIO_ID column of the playlist's members on the "external" volume,
        // ordered by MusicUtils.getSortOrder for 107.
        Cursor c = MusicUtils.query(getActivity(), MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, MusicUtils.getSortOrder(getActivity(), 107));
        long[] ids = MusicUtils.getTrackIds(c);
        if (c != null) c.close();
        return ids;
    }

    public void showMenu(View anchor, final IdLabelPair playlist) {
        PopupMenu menu = new PopupMenu(getActivity(), anchor);
        menu.inflate(R.menu.music_menu_playlist);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.action_play) {
                    // Track ids are queried when the item is chosen, so the action uses the
                    // playlist as it is at that moment; play starts at index 0.
                    MusicUtils.playAll(getActivity(), getTrackIds(playlist.id), 0, false);
                } else if (id == R.id.action_addtoqueue) {
                    MusicUtils.addToQueue(getActivity(), getTrackIds(playlist.id), MusicPlayServiceJTN.LAST);
                } else if (id == R.id.action_rename) {
                    rename(playlist);
                } else if (id == R.id.action_delete) {
                    delete(playlist);
                }
                return true;
            }
        });
        menu.show();
    }

    public void rename(IdLabelPair playlist) {
        // getButton and findViewById below need a dialog that has already been shown; getButton
        // returns null before show().
        AlertDialog dialog = MusicUtils.showPlaylistNameDialog(getActivity(), R.string.rename, playlist.label);
        EditText edit = dialog.findViewById(R.id.playlist_name);
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // An empty name hides OK; a name another playlist has shows "overwrite".
        PlaylistNameWatcher watcher = new PlaylistNameWatcher(ok, getActivity());
        edit.addTextChangedListener(watcher);
        // Runs the watcher once by hand for the prefilled name, since addTextChangedListener does
        // not fire for text already there.
        watcher.onTextChanged(edit.getText(), 0, 0, 0);
        // Set on the button itself, so a tap goes only to this listener and not to the dialog's
        // default dismiss.
        ok.setOnClickListener(new RenamePlaylistClickListener(edit, playlist.label, dialog,
                getActivity().getContentResolver(), playlist.id, dialogHost));
    }

    public void delete(final IdLabelPair playlist) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.delete)
                .setMessage(getString(R.string.mus_delete_playlist, playlist.label))
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DismissDialogClickListener()).show();
        // Replacing the positive button's listener after show() skips AlertDialog's automatic
        // dismiss, so the dialog closes only through the listener below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentResolver resolver = getActivity().getContentResolver();
                // Deletes the playlist row by its id under the external playlists URI; the
                // returned row count is not checked.
                resolver.delete(ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist.id), null, null);
                // Dismissal and the notice through dialogHost run only after the delete call has
                // returned.
                new DismissAndNotifyClickListener(dialog, dialogHost).onClick(v);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // getView() is null before onCreateView and after onDestroyView; reloading is skipped
        // then, and onCreateView reloads anyway when the view is next built.
        if (("playslschnged".equals(event) || "filedel".equals(event)) && getView() != null) reloadPlaylists();
    }
}
