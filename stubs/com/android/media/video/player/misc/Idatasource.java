// Stand-in for the native player's data-source interface: random-access reads of a media source.
package com.android.media.video.player.misc;

import java.io.IOException;

public interface Idatasource {
    /** Reads up to size bytes at position into buffer; returns the count, or -1 at the end. */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
