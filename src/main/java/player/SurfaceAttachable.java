package player;

import android.graphics.SurfaceTexture;

/**
 * A player that can render into a SurfaceTexture.
 */
public interface SurfaceAttachable {
    /**
     * The texture this player is to render into from this call on.
     */
    void setSurfaceTexture(SurfaceTexture texture);
}
