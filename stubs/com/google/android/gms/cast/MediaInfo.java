// Stand-in for Google Cast: the description of a media item sent to a cast device.
package com.google.android.gms.cast;

/**
 * Has no getters, unlike the Cast SDK class (getContentId, getStreamType, getStreamDuration).
 */
public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private String contentType;
    private int streamType = STREAM_TYPE_BUFFERED;
    private long streamDuration = -1;
    private String title;

    MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setContentType(String type) {
            info.contentType = type;
            return this;
        }

        public Builder setStreamType(int type) {
            info.streamType = type;
            return this;
        }

        public Builder setStreamDuration(long durationMs) {
            info.streamDuration = durationMs;
            return this;
        }

        public Builder setTitle(String title) {
            info.title = title;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
