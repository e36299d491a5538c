/*
 * Describes one media file by its path, name, file URI, modification time and size, and carries it
 * between Android components as a Parcelable. The path constructor reads the name, time and size
 * from the file system. writeToParcel writes five values in a fixed order, and the Parcel
 * constructor reads them back in that same order. title is not sent in the parcel: both
 * constructors set it from fileName.
 */
package videoplayer.mediaplayer.hdplayer.video.custom;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

public class MediaWrapperJTN implements Serializable, Parcelable
{
	public String fileName;
	public String path;
	public Uri uri;
	public String title;
	public long lastModified = 0L;
	public long size = 0L;
		
	/**
	 * Throws NullPointerException for a null path. For a path that does not exist, File reports 0
	 * for both lastModified and length, so both fields are 0.
	 */
	public MediaWrapperJTN(String uri)
	{
		Objects.requireNonNull(uri, "uri was null");
		
		File file = new File(uri);
		
		this.uri = Uri.fromFile(file);
		this.fileName = file.getName();
		this.title = this.fileName;
		this.path = uri;
		this.lastModified = file.lastModified();
		this.size = file.length();
	}
	
	public Long getLastModified()
	{
		return this.lastModified;
	}
	
	public Long getSize()
	{
		return this.size;
	}
	
	/**
	 * uri must be non-null here, because its string form is written. The order of these writes is
	 * the order the Parcel constructor reads.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{		
		dest.writeString(this.fileName);
		dest.writeString(this.path);
		dest.writeString(this.uri.toString());
		dest.writeLong(this.lastModified);
		dest.writeLong(this.size);
	}
	
	public MediaWrapperJTN (Parcel in){
		
		this.fileName = in.readString();
		this.title = this.fileName;
		this.path = in.readString();
		this.uri = Uri.parse(in.readString());
		this.lastModified = in.readLong();
		this.size = in.readLong();
    }
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public MediaWrapperJTN createFromParcel(Parcel in) {
            return new MediaWrapperJTN(in); 
        }
 
        public MediaWrapperJTN[] newArray(int size) {
            return new MediaWrapperJTN[size];
        }
    };
	
	@Override public int describeContents(){return 0;}
}
