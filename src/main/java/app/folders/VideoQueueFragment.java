/*
 * Shows the player's queue from the "paths" argument in a dialog, highlighting and scrolling to
 * "currentpos". Tapping a row makes the hosting VideoPlayerActivityJTN open that entry and closes
 * the dialog. Drags go through an ItemTouchHelper built on ItemMoveCallback, and an adapter
 * observer mirrors each move onto the activity's playlist and currentIndex. Both teardown
 * callbacks clear the shared ImageLoader cache.
 */
package app.folders;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

import app.billing.RecyclerItemClickSupport;
import app.player.adapter.QueueAdapter;
import app.thumbnail.ImageLoader;
import touch.DragStartListener;
import touch.ItemMoveCallback;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.video.activity.VideoPlayerActivityJTN;

public class VideoQueueFragment extends BaseDialogFragment implements DragStartListener {
    public SharedPreferences prefs;
    public QueueAdapter adapter;
    public ItemTouchHelper itemTouchHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View root = inflater.inflate(R.layout.jtnlt_vid_queue, container, false);
        // Preferences are fetched only once per instance, even if the view is rebuilt.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
        root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view_ordr);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Uses the dialog's row position as the playlist index; a drag moves the same entry in
        // activity.playlist (see the observer below).
        RecyclerItemClickSupport.of(recyclerView).onItemClickListener = new RecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View itemView) {
                VideoPlayerActivityJTN activity = (VideoPlayerActivityJTN) getActivity();
                // This check sits outside the try, so a detached fragment throws here instead of
                // being swallowed.
                Objects.requireNonNull(activity);
                try {
                    activity.currentIndex = position;
                    activity.currentMedia = activity.playlist.get(position);
                    // The old player is released before the tapped entry is opened. Playback
                    // restarts only if the player was not paused, and any failure is printed
                    // before the dialog is dismissed.
                    activity.releasePlayer();
                    activity.openMedia(activity.currentMedia);
                    if (!activity.paused) {
                        activity.startPlayback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        };
        Bundle b = getArguments();
        ArrayList<String> queuePaths = b.getStringArrayList("paths");
        adapter = new QueueAdapter(getActivity(), queuePaths, this);
        int currentPos = b.getInt("currentpos");
        if (adapter != null) {
            // Highlights the entry that is playing when the dialog opens.
            adapter.selectedPosition = currentPos;
            adapter.notifyDataSetChanged();
        }
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                VideoPlayerActivityJTN activity = (VideoPlayerActivityJTN) getActivity();
                if (activity == null) return;
                // This is a reference comparison. When the playlist is the very list the adapter
                // moves, it is already reordered; otherwise the entry is moved, so a move from 1
                // to 3 turns [a,b,c,d] into [a,c,d,b].
                if ((Object) activity.playlist != adapter.paths) activity.playlist.add(to, activity.playlist.remove(from));
                // currentIndex is recomputed from the move with QueueAdapter.movedIndex.
                activity.currentIndex = QueueAdapter.movedIndex(activity.currentIndex, from, to);
            }
        });
        // ItemMoveCallback drives drag moves on the adapter, which in turn fire the observer
        // above.
        ItemTouchHelper.Callback callback = new ItemMoveCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        // Scrolls to the entry that was playing when the dialog opened.
        recyclerView.scrollToPosition(currentPos);
        return root;
    }

    @Override
    public void onDestroy() {
        // The thumbnail loader is global. Cancelling also stops loads other screens have queued.
        if (adapter != null) {
            ImageLoader.getInstance().clearCache();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // The cache is also cleared here, so it happens when the view is torn down even if
            // onDestroy comes later.
            ImageLoader.getInstance().clearCache();
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
