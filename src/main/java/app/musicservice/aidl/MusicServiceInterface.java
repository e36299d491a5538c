package app.musicservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Calls into the music playback service. The service runs in the app's own process, so Stub is a
 * plain local Binder and asInterface hands back the object itself.
 */
public interface MusicServiceInterface extends IInterface {

    /** Replaces the queue with list and makes position current (-1: the first track). */
    void open(long[] list, int position) throws RemoteException;

    /** action 2 puts the tracks after the current one, 3 appends them to the end. */
    void enqueue(long[] list, int action) throws RemoteException;

    long[] getQueue() throws RemoteException;

    int getQueuePosition() throws RemoteException;

    void setQueuePosition(int index) throws RemoteException;

    void moveQueueItem(int from, int to) throws RemoteException;

    /** Removes the queue entries first..last (inclusive) and returns how many went. */
    int removeTrackRange(int first, int last) throws RemoteException;

    /** Removes every queue entry holding one of these track ids and returns how many went. */
    int removeTracks(long[] ids) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void stop() throws RemoteException;

    void skipToNext() throws RemoteException;

    void skipToPrevious() throws RemoteException;

    long getDuration() throws RemoteException;

    long getPosition() throws RemoteException;

    long seekTo(long position) throws RemoteException;

    long getAudioId() throws RemoteException;

    long getAlbumId() throws RemoteException;

    long getArtistId() throws RemoteException;

    String getTrackName() throws RemoteException;

    String getArtistName() throws RemoteException;

    String getAlbumName() throws RemoteException;

    String getPath() throws RemoteException;

    int getShuffleMode() throws RemoteException;

    void setShuffleMode(int mode) throws RemoteException;

    int getRepeatMode() throws RemoteException;

    void setRepeatMode(int mode) throws RemoteException;

    abstract class Stub extends Binder implements MusicServiceInterface {
        /**
         * Must stay the same string used by attachInterface and queryLocalInterface.
         */
        public static final String DESCRIPTOR = "app.musicservice.aidl.MusicServiceInterface";

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on it returns this;
            // asInterface finds nothing without it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Only a binder from this process with DESCRIPTOR attached yields an object. Any other
         * binder, such as a proxy from another process, gives null, since there is no proxy class
         * here.
         */
        public static MusicServiceInterface asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof MusicServiceInterface ? (MusicServiceInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The object is its own binder, so asBinder().queryLocalInterface(DESCRIPTOR) gives it
            // back.
            return this;
        }
    }
}
