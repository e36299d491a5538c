/*
 * Adds item click and long-click callbacks to a RecyclerView by setting shared listeners on each
 * child view as it attaches to the window. The constructor stores the instance in the view's
 * item_click_support tag and registers the attach listener, so repeated of() calls return the same
 * instance. Callbacks receive the holder's binding-adapter position, looked up at click time.
 */
package app.billing;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import videoplayer.mediaplayer.hdplayer.R;

public class RecyclerItemClickSupport
{
    public final RecyclerView recyclerView;
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;
    public final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (onItemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                // The position can be RecyclerView.NO_POSITION (-1), and the callback must handle
                // that value.
                onItemClickListener.onItemClick(recyclerView, holder.getBindingAdapterPosition(), view);
            }
        }
    };
    public final View.OnLongClickListener longClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View view)
        {
            if (onItemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                return onItemLongClickListener.onItemLongClick(recyclerView, holder.getBindingAdapterPosition(), view);
            }
            // Returning false leaves the long click unconsumed when no callback is set.
            return false;
        }
    };
    public final RecyclerView.OnChildAttachStateChangeListener attachStateListener = new RecyclerView.OnChildAttachStateChangeListener()
    {
        @Override
        public void onChildViewAttachedToWindow(View view)
        {
            // Listeners are set only when a callback already exists at attach time, so a callback
            // set later reaches only children attached afterwards.
            if (onItemClickListener != null) {
                view.setOnClickListener(clickListener);
            }
            if (onItemLongClickListener != null) {
                view.setOnLongClickListener(longClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view)
        {
        }
    };


    public RecyclerItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
    }

    public static RecyclerItemClickSupport of(RecyclerView recyclerView)
    {
        RecyclerItemClickSupport support = (RecyclerItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (support == null)
        {
            support = new RecyclerItemClickSupport(recyclerView);
        }
        return support;
    }

    public interface OnItemClickListener
    {
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener
    {
        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }

}
