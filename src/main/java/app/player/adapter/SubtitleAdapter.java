/*
 * Lists subtitle results in a RecyclerView, one row per SubtitleInfo showing its file name and
 * language, from a public list the caller can replace.
 */
package app.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.subsrt.response.SubtitleInfo;

import java.util.List;

import videoplayer.mediaplayer.hdplayer.R;

public class SubtitleAdapter extends RecyclerView.Adapter {
    public List<SubtitleInfo> subtitles = null;

    /**
     * A null list shows no rows until subtitles is assigned.
     */
    public SubtitleAdapter(List<SubtitleInfo> subtitles) {
        this.subtitles = subtitles;
    }

    @Override
    public int getItemCount() {
        // Null counts as zero rows, so onBindViewHolder is never asked for a position in a null
        // list.
        return subtitles != null ? subtitles.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // There is only one view type and onCreateViewHolder always makes a SubtitleHolder, so
        // this cast always holds.
        SubtitleHolder subtitleHolder = (SubtitleHolder) holder;
        SubtitleInfo item = subtitles.get(position);
        subtitleHolder.titleView.setText(item.getFileName());
        subtitleHolder.languageView.setText(item.getLanguage());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jtnlt_row_subtle, parent, false);
        return new SubtitleHolder(view);
    }


    /**
     * Holds the title and language views, looked up once per inflated row so each bind only sets
     * text.
     */
    public static class SubtitleHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView languageView;

        public SubtitleHolder(View view) {
            super(view);
            ImageView iconView = itemView.findViewById(R.id.imageView);
            titleView = itemView.findViewById(R.id.ad_headline);

            languageView = itemView.findViewById(R.id.txt_subtitle);
        }
    }


}
