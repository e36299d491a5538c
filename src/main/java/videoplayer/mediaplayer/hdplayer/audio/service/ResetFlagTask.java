/*
 * Clears the service's busy flag when run, but only while the service's player field is non-null.
 */
package videoplayer.mediaplayer.hdplayer.audio.service;

public class ResetFlagTask implements Runnable {

    public final MusicPlayServiceJTN service;

    public ResetFlagTask(final MusicPlayServiceJTN svc) {
        service = svc;
    }

    @Override
    public void run() {
        if (service.player != null) {
            service.busy = false;
        }
    }
}
