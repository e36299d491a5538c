/*
 * Renders video on a SurfaceView and sizes itself through a VideoSizeMeasurer fed by the size,
 * sample aspect ratio, rotation and scale mode setters, each of which requests a new layout.
 * HolderCallback receives the surface lifecycle from the view's holder, keeps the latest holder,
 * size and format, and forwards each event to the registered SurfaceListeners. addRenderCallback
 * replays the current state to a listener added late. Listeners receive SurfaceWrapper objects,
 * whose bindPlayer points a MediaPlayerEngine at the holder.
 */
package videoplayer.mediaplayer.hdplayer.video.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.browser.VideoSizeMeasurer;
import engine.MediaPlayerEngine;
import player.SurfaceAttachable;
import video.VideoSurface;

public class SurfaceRenderView extends SurfaceView implements VideoSurface {
    public VideoSizeMeasurer measureState;
    public SurfaceRenderView.HolderCallback holderCallback;

    public SurfaceRenderView(Context context) {
        super(context);
        this.init();
    }

    public SurfaceRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public SurfaceRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    public final void init() {
        this.measureState = new VideoSizeMeasurer(this);
        this.holderCallback = new SurfaceRenderView.HolderCallback(this);
        // Registered in init so the state that addRenderCallback reads exists from construction
        // on.
        this.getHolder().addCallback(this.holderCallback);
        this.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class name to accessibility services instead of SurfaceView's.
        event.setClassName(SurfaceRenderView.class.getName());
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(SurfaceRenderView.class.getName());
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isSurfaceReady() {
        // Returns true whatever the holder state; the actual state reaches callers through the
        // listener calls.
        return true;
    }

    @Override
    public void addRenderCallback(VideoSurface.SurfaceListener callback) {
        // The map serves as a set, so adding the same listener twice keeps one entry;
        // ConcurrentHashMap rejects a null listener with NullPointerException.
        this.holderCallback.listeners.put(callback, callback);
        SurfaceWrapper surfaceWrapper = null;
        // A live holder yields onSurfaceCreated with the last known size, which is 0 by 0 until
        // surfaceChanged has run; a ready surface then also yields onSurfaceChanged.
        if (this.holderCallback.holder != null) {
            surfaceWrapper = new SurfaceWrapper(this.holderCallback.viewRef.get(), this.holderCallback.holder);
            callback.onSurfaceCreated(surfaceWrapper, this.holderCallback.width, this.holderCallback.height);
        }

        if (this.holderCallback.ready) {
            if (surfaceWrapper == null) {
                surfaceWrapper = new SurfaceWrapper(this.holderCallback.viewRef.get(), this.holderCallback.holder);
            }

            callback.onSurfaceChanged(surfaceWrapper, this.holderCallback.format, this.holderCallback.width, this.holderCallback.height);
        }
    }

    @Override
    public void removeRenderCallback(VideoSurface.SurfaceListener callback) {
        this.holderCallback.listeners.remove(callback);
    }

    @Override
    public void setAspectRatioMode(int mode) {
        this.measureState.scaleMode = mode;
        this.requestLayout();
    }

    @Override
    public void setVideoSize(int width, int height) {
        // Non-positive sizes are ignored. setFixedSize sets the surface buffer to the video size,
        // while onMeasure decides the on-screen size of the view.
        if (width > 0 && height > 0) {
            this.measureState.videoWidth = width;
            this.measureState.videoHeight = height;
            this.getHolder().setFixedSize(width, height);
            this.requestLayout();
        }

    }

    @Override
    public void setVideoSampleAspectRatio(int num, int den) {
        // Ignored unless both parts are positive, so a zero denominator never reaches the
        // measurer.
        if (num > 0 && den > 0) {
            this.measureState.sarNum = num;
            this.measureState.sarDen = den;
            this.requestLayout();
        }

    }

    @Override
    public void setVideoRotation(int degree) {
        this.measureState.rotation = degree;
        this.requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measurer combines the specs with the state set above and leaves its result in
        // measuredWidth and measuredHeight.
        this.measureState.measure(widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension(this.measureState.measuredWidth, this.measureState.measuredHeight);
    }

    public static final class HolderCallback implements SurfaceHolder.Callback {
        public SurfaceHolder holder;
        /**
         * True only between surfaceChanged and the next surfaceCreated or surfaceDestroyed; width,
         * height and format are 0 outside that span.
         */
        public boolean ready;
        /**
         * ConcurrentHashMap lets listeners be added or removed during delivery without
         * ConcurrentModificationException; a running loop may or may not see the change.
         */
        public final Map<VideoSurface.SurfaceListener, Object> listeners = new ConcurrentHashMap<>();
        /**
         * Held weakly so this callback does not by itself keep the view reachable.
         */
        public final WeakReference<SurfaceRenderView> viewRef;
        public int width, height, format;

        public HolderCallback(@NonNull SurfaceRenderView renderView) {
            this.viewRef = new WeakReference(renderView);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            this.holder = holder;
            this.ready = true;
            this.width = width;
            this.height = height;
            this.format = format;

            VideoSurface.SurfaceWrapperProvider surfaceWrapperProvider = new SurfaceWrapper(this.viewRef.get(), holder);
            final Iterator iterator = this.listeners.keySet().iterator();

            while(iterator.hasNext()) {
                VideoSurface.SurfaceListener listener = (VideoSurface.SurfaceListener)iterator.next();
                listener.onSurfaceChanged(surfaceWrapperProvider, format, width, height);
            }

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            this.holder = holder;
            // A new surface has no size yet, so listeners get 0 by 0 until surfaceChanged reports
            // one.
            this.ready = false;
            this.width = 0;
            this.height = 0;
            this.format = 0;

            VideoSurface.SurfaceWrapperProvider surfaceWrapperProvider = new SurfaceWrapper(this.viewRef.get(), holder);
            final Iterator iterator = this.listeners.keySet().iterator();

            while(iterator.hasNext()) {
                VideoSurface.SurfaceListener listener = (VideoSurface.SurfaceListener)iterator.next();
                listener.onSurfaceCreated(surfaceWrapperProvider, 0, 0);
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The holder is cleared before the wrapper is built, so listeners receive a wrapper
            // with a null holder; binding a player with it passes null to setDisplay.
            this.holder = null;
            this.ready = false;
            this.width = 0;
            this.height = 0;
            this.format = 0;

            VideoSurface.SurfaceWrapperProvider surfaceWrapperProvider = new SurfaceWrapper(this.viewRef.get(), this.holder);
            final Iterator iterator = this.listeners.keySet().iterator();

            while(iterator.hasNext()) {
                VideoSurface.SurfaceListener listener = (VideoSurface.SurfaceListener)iterator.next();
                listener.onSurfaceDestroyed(surfaceWrapperProvider);
            }

        }
    }

    public static final class SurfaceWrapper implements VideoSurface.SurfaceWrapperProvider {
        public final SurfaceRenderView renderView;
        public final SurfaceHolder surfaceHolder;

        public SurfaceWrapper(@NonNull SurfaceRenderView renderView, @Nullable SurfaceHolder surfaceHolder) {
            this.renderView = renderView;
            this.surfaceHolder = surfaceHolder;
        }

        @NonNull
        @Override
        public VideoSurface getRenderView() {
            return renderView;
        }

        @Override
        public void bindPlayer(MediaPlayerEngine bindTo) {
            // A player that can also draw to a texture has that target cleared first, so the
            // holder becomes its only output.
            if (bindTo instanceof SurfaceAttachable) {
                ((SurfaceAttachable)bindTo).setSurfaceTexture(null);
            }
            bindTo.setDisplay(surfaceHolder);
        }
    }
}
