/*
 * Binds the video_grid_card2 layout to one video item: it holds references to the card's views,
 * stores the values set on it and pushes them into those views in executeBindings. Each setter
 * records a dirty bit and asks for a rebind, and executeBindings clears the bits and updates only
 * the views whose bits were set. The holder's own binding is observed through local field slot 0,
 * so a change there also re-runs the thumbnail load. Card and menu clicks go through two listener
 * objects that are reused and forward to the holder.
 */
package videoplayer.mediaplayer.hdplayer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.gui.helpers.AsyncImageLoader;
import videoplayer.mediaplayer.hdplayer.gui.video.VideoGroupAdapter;
import videoplayer.mediaplayer.hdplayer.media.MediaWrapper;

public class VideoGridCard2Binding extends ViewDataBinding {
    /**
     * No included layouts, so mapBindings receives null for them.
     */
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps the layout_item id to index 7, the only view here found by its id rather than by a
     * binding tag.
     */
    private static final SparseIntArray sViewsWithIds;
    public final CardView cardView;
    public final ImageView itemMore;
    public final LinearLayout layoutItem;
    public final ProgressBar mlItemProgress;
    public final TextView mlItemResolution;
    public final ImageView mlItemThumbnail;
    public final TextView mlItemTime;
    public final TextView mlItemTitle;
    private OnClickListenerImpl mMoreClickListener;
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces this with 0x200.
     */
    private long mDirtyFlags = -1;

    private ImageView.ScaleType mScaleType;
    private OnClickListenerImpl1 mCardClickListener;
    private VideoGroupAdapter.ViewHolder mHolder2;
    private MediaWrapper mMedia;
    private int mMax;
    private int mProgress;
    private String mTime;
    private String mResolution;
    private BitmapDrawable mCover;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_item, 7);
    }

    public VideoGridCard2Binding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the number of observed local fields; slot 0 holds the holder's binding.
        super(bindingComponent, root, 1);
        // Finds the layout's 8 views; indices 0 to 7 line up with the casts below.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.cardView = (CardView) bindings[0];
        this.itemMore = (ImageView) bindings[3];
        // Clears the tag that mapBindings used to find this view.
        this.itemMore.setTag(null);
        this.layoutItem = (LinearLayout) bindings[7];
        this.mlItemProgress = (ProgressBar) bindings[6];
        this.mlItemProgress.setTag(null);
        this.mlItemResolution = (TextView) bindings[5];
        this.mlItemResolution.setTag(null);
        this.mlItemThumbnail = (ImageView) bindings[1];
        this.mlItemThumbnail.setTag(null);
        this.mlItemTime = (TextView) bindings[4];
        this.mlItemTime.setTag(null);
        this.mlItemTitle = (TextView) bindings[2];
        this.mlItemTitle.setTag(null);
        // Stores this binding on the root view, so the binding can later be found from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x200 is part of every mask tested in executeBindings, so the next pass rewrites
            // every view.
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // Each variable id goes to its setter, and unknown ids return false. A value of the
            // wrong type throws ClassCastException, and a null Integer for max or progress throws
            // when it is unboxed.
            case 5 :
                setCover((BitmapDrawable) variable);
                break;
            case 11 :
                setHolder2((VideoGroupAdapter.ViewHolder) variable);
                break;
            case 14 :
                setMax((Integer) variable);
                break;
            case 15 :
                setMedia((MediaWrapper) variable);
                break;
            case 19 :
                setProgress((Integer) variable);
                break;
            case 21 :
                setResolution((String) variable);
                break;
            case 22 :
                setScaleType((ImageView.ScaleType) variable);
                break;
            case 25 :
                setTime((String) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    /**
     * Same pattern for every setter: store the value, set its own bit (here 0x2), notify, request
     * a rebind; the view changes only on the next executeBindings.
     */
    public void setScaleType(ImageView.ScaleType ScaleType) {
        this.mScaleType = ScaleType;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    public ImageView.ScaleType getScaleType() {
        return mScaleType;
    }

    public void setHolder2(VideoGroupAdapter.ViewHolder Holder2) {
        this.mHolder2 = Holder2;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    public VideoGroupAdapter.ViewHolder getHolder2() {
        return mHolder2;
    }

    public void setMedia(MediaWrapper Media) {
        this.mMedia = Media;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    public MediaWrapper getMedia() {
        return mMedia;
    }

    public void setMax(int Max) {
        this.mMax = Max;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    public int getMax() {
        return mMax;
    }

    public void setProgress(int Progress) {
        this.mProgress = Progress;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setTime(String Time) {
        this.mTime = Time;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    public String getTime() {
        return mTime;
    }

    public void setResolution(String Resolution) {
        this.mResolution = Resolution;
        synchronized (this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    public String getResolution() {
        return mResolution;
    }

    public void setCover(BitmapDrawable Cover) {
        this.mCover = Cover;
        synchronized (this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    public BitmapDrawable getCover() {
        return mCover;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBindingHolde((ViewDataBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 marks bit 0x1 for a rebind; other field ids return false and leave the flags
     * unchanged.
     */
    private boolean onChangeBindingHolde(ViewDataBinding BindingHolde, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and reset under the lock, so a setter running during this pass sets
        // fresh bits for the next pass and is not lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int boolMlItemProgressMaxInt0VISIBLEInvisible = 0;
        ImageView.ScaleType scaleType = null;
        String mediaTitle = null;
        View.OnClickListener moreClickListener = null;
        VideoGroupAdapter.ViewHolder holder = null;
        View.OnClickListener cardClickListener = null;
        MediaWrapper media = null;
        int max = 0;
        int progress = 0;
        ViewDataBinding bindingHolde = null;
        String time = null;
        String resolution = null;
        BitmapDrawable cover = null;

        boolean boolMaxInt0 = false;

        scaleType = mScaleType;
        holder = mHolder2;
        media = mMedia;
        max = mMax;
        progress = mProgress;
        time = mTime;
        resolution = mResolution;
        cover = mCover;

        // 0x20d combines bits 0x1 (holder binding changed), 0x4 (holder), 0x8 (media) and 0x200
        // (all).
        if ((dirtyFlags & 0x20dL) != 0) {

                if ((dirtyFlags & 0x204L) != 0) {
                    // With a null holder both listeners stay null, and the null listeners set
                    // below remove the click handlers.
                    if (holder != null) {
                                // A listener is created once and re-pointed at the current holder
                                // on later passes.
                                if (mMoreClickListener == null) {
                                        mMoreClickListener = new OnClickListenerImpl();
                                }
                        moreClickListener = mMoreClickListener.setValue(holder);
                                if (mCardClickListener == null) {
                                        mCardClickListener = new OnClickListenerImpl1();
                                }
                        cardClickListener = mCardClickListener.setValue(holder);
                    }
                }
            if (holder != null) {
                bindingHolde = holder.binding;
            }
            // Observes holder.binding in slot 0 so that its changes reach onFieldChange; a null
            // value drops the registration.
            updateRegistration(0, bindingHolde);
            if ((dirtyFlags & 0x208L) != 0) {
                if (media != null) {
                    mediaTitle = media.getTitle();
                }
            }
        }
        if ((dirtyFlags & 0x210L) != 0) {
            // Example: max 0 gives View.INVISIBLE, and max 100 gives View.VISIBLE.
            boolMaxInt0 = ((max) == (0));
            if((dirtyFlags & 0x210L) != 0) {
                if(boolMaxInt0) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
        // read (max) == (0)
        boolMlItemProgressMaxInt0VISIBLEInvisible = ((boolMaxInt0) ? (View.INVISIBLE) : (View.VISIBLE));
        }

        if ((dirtyFlags & 0x204L) != 0) {
                this.cardView.setOnClickListener(cardClickListener);
                this.itemMore.setOnClickListener(moreClickListener);
            }

        if ((dirtyFlags & 0x210L) != 0) {
                // Max is set before progress in the same pass, so ProgressBar clamps the new
                // progress against the new max rather than the old one.
                this.mlItemProgress.setMax(max);
                this.mlItemProgress.setVisibility(boolMlItemProgressMaxInt0VISIBLEInvisible);
        }
        if ((dirtyFlags & 0x220L) != 0) {
                // Runs with only the 0x20 bit as well, and then the existing max applies: with max
                // 100, a progress of 250 shows as 100.
                this.mlItemProgress.setProgress(progress);
        }
        if ((dirtyFlags & 0x280L) != 0) {
                TextViewBindingAdapter.setText(this.mlItemResolution, resolution);
        }
        if ((dirtyFlags & 0x202L) != 0) {
                // Scale type is applied before the cover drawable and the thumbnail load that
                // follow.
                this.mlItemThumbnail.setScaleType(scaleType);
        }
        if ((dirtyFlags & 0x300L) != 0) {
                // The cover goes in first, then loadPicture runs in this same pass when the
                // holder, media or holder binding changed.
                ImageViewBindingAdapter.setImageDrawable(this.mlItemThumbnail, cover);
        }
        if ((dirtyFlags & 0x20dL) != 0) {
                // Gets the media and the holder's binding read above, which is null when no holder
                // is set.
                AsyncImageLoader.loadPicture(this.mlItemThumbnail, media, bindingHolde);
        }
        if ((dirtyFlags & 0x240L) != 0) {
                TextViewBindingAdapter.setText(this.mlItemTime, time);
        }
        if ((dirtyFlags & 0x208L) != 0) {
                // The title comes from media.getTitle(), and a null media leaves the text null.
                TextViewBindingAdapter.setText(this.mlItemTitle, mediaTitle);
        }
    }
    /**
     * These overloads use the default binding component.
     */
    public static VideoGridCard2Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static VideoGridCard2Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns its binding.
        return DataBindingUtil.<VideoGridCard2Binding>inflate(inflater, R.layout.video_grid_card2, root, attachToRoot, bindingComponent);
    }
    public static VideoGridCard2Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static VideoGridCard2Binding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates the layout with no parent and without attaching it, then binds the new root
        // view.
        return bind(inflater.inflate(R.layout.video_grid_card2, null, false), bindingComponent);
    }
    public static VideoGridCard2Binding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static VideoGridCard2Binding bind(View view, DataBindingComponent bindingComponent) {
        // Only the root view of video_grid_card2 carries this tag, and any other view is rejected
        // with a RuntimeException.
        if (!"layout/video_grid_card2_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new VideoGridCard2Binding(bindingComponent, view);
    }

    /**
     * Forwards a card click to the holder's onClick.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private VideoGroupAdapter.ViewHolder value;
        public OnClickListenerImpl1 setValue(VideoGroupAdapter.ViewHolder value) {
            this.value = value;
            // Returns null for a null holder, so a null listener is set rather than one whose
            // onClick would fail on a null value.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0);
        }
    }
    /**
     * Forwards a click on the more icon to the holder's onMoreClick.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private VideoGroupAdapter.ViewHolder value;
        public OnClickListenerImpl setValue(VideoGroupAdapter.ViewHolder value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onMoreClick(arg0);
        }
    }
}
