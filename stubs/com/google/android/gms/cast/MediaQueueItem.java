// Stand-in for Google Cast: one item of a cast queue.
package com.google.android.gms.cast;

/**
 * Has no getters, unlike the Cast SDK class (getMedia, getAutoplay, getPreloadTime).
 */
public class MediaQueueItem {
    private final MediaInfo media;
    private boolean autoplay = true;
    private double preloadTime;

    MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public static class Builder {
        private final MediaQueueItem item;

        public Builder(MediaInfo media) {
            item = new MediaQueueItem(media);
        }

        public Builder setAutoplay(boolean autoplay) {
            item.autoplay = autoplay;
            return this;
        }

        public Builder setPreloadTime(double seconds) {
            item.preloadTime = seconds;
            return this;
        }

        public MediaQueueItem build() {
            return item;
        }
    }
}
