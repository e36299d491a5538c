/*
 * Record for one media path that Gson maps to short JSON keys, tracking a count, a new flag with
 * its date, a total file size and a type. The count and size only grow through incrementCount and
 * addSize, and getFileName derives a display name from the path.
 */
package app.model;

import java.io.File;

import com.google.gson.annotations.SerializedName;

public class MediaRecord {
    @SerializedName("pth")
    private String path;

    @SerializedName("cnt")
    private int count;

    @SerializedName("neww")
    private boolean isNew;

    @SerializedName("nwdte")
    private long newDate;
    @SerializedName("fsize")
    private long fileSize;

    /**
     * Stays 1 when the five-argument constructor is used, since that constructor does not set it.
     */
    @SerializedName("tpe")
    private int type = 1;


    public void addSize(long size) {
        // Adds to the running total, so calling it once per file gives their combined size.
        fileSize += size;
    }

    /**
     * count, isNew, newDate and fileSize start at zero or false.
     */
    public MediaRecord(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileName() {
        String name = "";
        try {
            // Drops every dot from the last path segment, so /media/clip.mp4 gives clipmp4; a null
            // path throws inside the try, which leaves the name empty.
            name = new File(path).getName().replace(".", "");
        } catch (Exception e){
            e.printStackTrace();
        }

        return name;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * Boxes the stored long, so the result is never null.
     */
    public Long getNewDate() {
        return newDate;
    }

    public String getPath() {
        return path;
    }


    public void incrementCount() {
        ++count;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setNewDate(long newDate) {
        this.newDate = newDate;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public MediaRecord(String path, int count, boolean isNew, long newDate, long fileSize) {
        this.path = path;
        this.count = count;
        this.isNew = isNew;
        this.newDate = newDate;
        this.fileSize = fileSize;
    }
}
