/*
 * Sets a file as the default ringtone or notification sound when a dialog button is pressed. From
 * Android 10 it inserts a new MediaStore audio entry and copies the file's bytes into it; below
 * that it re-registers the file's own path in MediaStore. The resulting content URI goes to
 * RingtoneManager for the chosen type, and a toast names the file.
 */
package app.media.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import videoplayer.mediaplayer.hdplayer.R;

public class SetRingtoneClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final File file;
    /**
     * A RingtoneManager type constant; it picks the MediaStore flag below and which default is
     * replaced.
     */
    final int ringtoneType;

    public SetRingtoneClickListener(Context context, File file, int ringtoneType) {
        this.context = context;
        this.file = file;
        this.ringtoneType = ringtoneType;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Without write-settings access, nothing happens here and no message is shown.
        if (!MusicUtils.canWriteSettings(this.context)) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", this.file.getName());
        String mimeType = "audio/*";
        try {
            String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(this.file.getAbsolutePath());
            if (fileExtensionFromUrl != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        contentValues.put("mime_type", mimeType);
        int i = this.ringtoneType;
        // Only the ringtone and notification types get a flag; any other type is stored with
        // neither.
        if (RingtoneManager.TYPE_RINGTONE == i) {
            contentValues.put("is_ringtone", Boolean.TRUE);
        } else if (RingtoneManager.TYPE_NOTIFICATION == i) {
            contentValues.put("is_notification", Boolean.TRUE);
        }
        Uri uri = null;
        OutputStream outputStream;
        // From API 29 the file is copied into a new MediaStore entry instead of being referenced
        // by its path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = this.context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
            try {
                outputStream = this.context.getContentResolver().openOutputStream(uri);
                try {
                    // The whole file is read into one array sized by its length before being
                    // written out.
                    byte[] bytes = new byte[((int) this.file.length())];
                    BufferedInputStream bufferedInputStream = null;
                    try {
                        bufferedInputStream = new BufferedInputStream(new FileInputStream(this.file));
                        bufferedInputStream.read(bytes, 0, bytes.length);
                        bufferedInputStream.close();
                        outputStream.write(bytes);
                        outputStream.close();
                        outputStream.flush();
                    } catch (IOException e) {
                        // Both streams are closed before the error goes on to the outer catch,
                        // which removes the entry.
                        if (bufferedInputStream != null) bufferedInputStream.close();
                        outputStream.close();
                        throw e;
                    }
                } catch (Throwable th) {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    throw th;
                }
                outputStream.close();
            } catch (Exception e) {
                // The copy failed or no entry was made: the empty entry goes and the user is told.
                if (uri != null) this.context.getContentResolver().delete(uri, null, null);
                Toast.makeText(this.context, R.string.tryagain, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Below API 29 the entry points at the file through _data. Any earlier row for the
            // same path is deleted first, so the insert leaves a single row.
            contentValues.put("_data", this.file.getAbsolutePath());
            Uri contentUriForPath = MediaStore.Audio.Media.getContentUriForPath(this.file.getAbsolutePath());
            this.context.getContentResolver().delete(contentUriForPath, "_data=?", new String[]{this.file.getAbsolutePath()});
            uri = this.context.getContentResolver().insert(contentUriForPath, contentValues);
        }
        // An insert that made no entry sets no sound, and the user is told.
        if (uri == null) {
            Toast.makeText(this.context, R.string.tryagain, Toast.LENGTH_SHORT).show();
            return;
        }
        // Replaces the system default for this type, then formats the file name into the
        // confirmation text.
        RingtoneManager.setActualDefaultRingtoneUri(this.context, this.ringtoneType, uri);
        Toast.makeText(this.context, String.format(Locale.getDefault(), this.context.getString(R.string.ringtone_set), this.file.getName()), Toast.LENGTH_SHORT).show();
    }
}
