/*
 * Shows the playback queue as a list of file paths, each row with its file name, a thumbnail and a
 * drag handle. Binding highlights the row at selectedPosition in blue and attaches a
 * DragTouchListener to the handle. When the touch helper reports a move, onRowMoved reorders the
 * shared path list and shifts selectedPosition with movedIndex, so the highlight stays on the same
 * item.
 */
package app.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import app.billing.FileUtils;
import touch.DragStartListener;
import touch.ItemMoveAdapter;
import app.thumbnail.ImageLoader;
import thumbnail.ThumbnailCache;

import videoplayer.mediaplayer.hdplayer.R;

public class QueueAdapter extends RecyclerView.Adapter implements ItemMoveAdapter {
    public final Context context;
    public final ArrayList<String> paths;
    public int selectedPosition = 0;
    public final DragStartListener dragListener;

    /**
     * The path list is kept, not copied, so the reorders in onRowMoved also change the caller's
     * list.
     */
    public QueueAdapter(Context context, ArrayList<String> paths, DragStartListener dragListener) {
        this.paths = paths;
        this.context = context;
        this.dragListener = dragListener;
    }

    @Override
    public int getItemCount() {
        if (paths != null)
            return paths.size();

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        QueueViewHolder hol = (QueueViewHolder) holder;

        String name = FileUtils.getFileName(paths.get(position));

        hol.titleView.setText(name);

        if (selectedPosition == position)
            hol.titleView.setTextColor(context.getResources().getColor(R.color.material_blue_500));
        else
            hol.titleView.setTextColor(Color.WHITE);

        // The cached thumbnail is looked up by the file's URI string. When no cached file exists
        // on disk, the loader works from the raw path instead.
        Uri imgUri = Uri.fromFile(new File(paths.get(position)));
        File file = ThumbnailCache.getInstance().getCachedFiles().get(imgUri.toString());
        if (file != null && file.exists())
            ThumbnailCache.getInstance().displayThumbnail(imgUri.toString(), hol.thumbnailView);
        else
            ImageLoader.getInstance().loadThumbnail(context, paths.get(position), hol.thumbnailView);

        hol.dragHandle.setOnTouchListener(new DragTouchListener(this, hol));
    }

    public static class QueueViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnailView, dragHandle;
        public final TextView titleView;

        public QueueViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(androidx.media.R.id.title);
            dragHandle = itemView.findViewById(R.id.img);
            thumbnailView = itemView.findViewById(R.id.img_cover);
        }
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Removing first and then inserting at toPosition leaves the item exactly at toPosition:
        // for [A,B,C,D], moving 1 to 3 gives [A,C,D] and then [A,C,D,B].
        paths.add(toPosition, paths.remove(fromPosition));
        selectedPosition = movedIndex(selectedPosition, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /** Where the row at index ends up when the row at from is moved to to. */
    public static int movedIndex(int index, int from, int to) {
        // With from 1 and to 3, index 1 becomes 3, indexes 2 and 3 step back by one, and index 0
        // stays. With from 3 and to 1, indexes 1 and 2 step forward by one.
        if (index == from) return to;
        if (from < index && index <= to) return index - 1;
        if (to <= index && index < from) return index + 1;
        return index;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.jtnlt_row_vid_queue, parent, false);
        return new QueueViewHolder(v);
    }


}
