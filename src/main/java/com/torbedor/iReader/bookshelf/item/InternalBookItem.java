package com.torbedor.iReader.bookshelf.item;

/**
 * A book shipped in the app's assets that InternalBookManager puts on the shelf.
 */
public class InternalBookItem {
    public String bookId;
    public String fileName;
    public String bookAssetPath;
    public String coverAssetPath;
    /** "1" for a built-in book. */
    public String internalFlag;
    public int resourceType;
    public int resourceId;
    public String resourceName;
    /** 1 hides the book on the shelf. */
    public int shelfHide;
}
