/*
 * Holder for three public lists of FileItem, each null until a caller assigns it.
 */
package app.model;

import java.util.List;

public class FileGroups {
    public List<FileItem> primaryList;
    public List<FileItem> secondaryList;
    public List<FileItem> tertiaryList;
}
