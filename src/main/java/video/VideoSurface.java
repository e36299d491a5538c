package video;

import android.view.View;

import engine.MediaPlayerEngine;

/**
 * A view the video is rendered on; SurfaceRenderView implements it.
 */
public interface VideoSurface {

    View getView();

    boolean isSurfaceReady();

    /**
     * Callbacks added here hear of the surface's creation, changes and destruction until they are
     * removed.
     */
    void addRenderCallback(SurfaceListener callback);

    void removeRenderCallback(SurfaceListener callback);

    void setAspectRatioMode(int mode);

    void setVideoSize(int width, int height);

    /**
     * The video's pixel aspect, as the fraction num/den.
     */
    void setVideoSampleAspectRatio(int num, int den);

    void setVideoRotation(int degree);

    /** One surface of the view, able to bind a player to itself. */
    interface SurfaceWrapperProvider {
        VideoSurface getRenderView();

        /**
         * Binds the player to this surface so its frames are drawn here.
         */
        void bindPlayer(MediaPlayerEngine player);
    }

    interface SurfaceListener {
        void onSurfaceCreated(SurfaceWrapperProvider holder, int width, int height);

        void onSurfaceChanged(SurfaceWrapperProvider holder, int format, int width, int height);

        void onSurfaceDestroyed(SurfaceWrapperProvider holder);
    }
}
