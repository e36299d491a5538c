/*
 * Shows a list of SkuHolder items in a RecyclerView, each row being the platform's one-line list
 * layout. The adapter keeps the caller's list object itself, so changes the owner makes to it only
 * show once the owner notifies the adapter.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.SkuHolder;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer: one line of text per item, the label held in its sku field.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.Holder> {
    public final Context context;
    public final ArrayList<SkuHolder> items;

    public DrawerAdapter(Context context, ArrayList<SkuHolder> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets RecyclerView layout params, and attachToRoot is
        // false because RecyclerView adds the row itself.
        return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.label.setText(items.get(position).sku);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return items == null ? 0 : items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView label;

        public Holder(View view) {
            super(view);
            // text1 is the TextView id inside simple_list_item_1.
            label = view.findViewById(android.R.id.text1);
        }
    }
}
