/*
 * Reads byte ranges from a local file for the player's data source interface. The constructor
 * opens the file read-only and caches its length, readAt seeks and reads, and close releases the
 * file. readAt must not be called after close, since the file field is then null.
 */
package app.browser;

import com.android.media.video.player.misc.Idatasource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileDataSource implements Idatasource
{

    // ====================================================================== //
    // ====================================================================== //

    public RandomAccessFile file;
    public long length;

    // ====================================================================== //
    // ====================================================================== //

    public FileDataSource(File file) throws IOException
    {
        this.file = new RandomAccessFile(file, "r");

        // getSize returns this cached length, so growth of the file after opening is not reported.
        this.length = this.file.length();
    }

    // ====================================================================== //
    // ====================================================================== //

    @Override
    public void close() throws IOException
    {
        this.length = 0;
        this.file.close();
        this.file = null;
    }

    @Override
    public long getSize() throws IOException
    {
        return this.length;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size)
            throws IOException
    {
        // Seeking only when the pointer differs lets sequential reads skip the seek. At end of
        // file, read returns -1.
        if (file.getFilePointer() != position)
        {
            file.seek(position);
        }

        // Data is written from offset in the buffer; a zero size returns zero without reading.
        return size == 0 ? 0 : file.read(buffer, offset, size);
    }
}
