package com.torbedor.iReader.bookshelf.item;

import com.torbedor.iReader.tools.FileUtil;

import java.io.File;

/**
 * A local file, and the book types (BookItem.mType) by file extension. The codes are the ones BookUtil names: 1 txt,
 * 2 umd, 3 chm, 4 htm, 5 epub, 8 ebk2, 9 ebk3, 12 pdf, 14-16 word, 17-18 excel, 20-21 ppt,
 * 24 zyepub, 25 mobi.
 */
public class FileItem {
    public File mFile;

    public FileItem(File file) {
        mFile = file;
    }

    public String getFullPath() {
        return mFile.getAbsolutePath();
    }

    public boolean isPDF() {
        return isPDF(getInitBookType(getFullPath()));
    }

    public boolean isOffice() {
        return isOffice(getInitBookType(getFullPath()));
    }

    /**
     * The type of an extension, without the dot and in any case; 9 for an unknown one, as
     * BitmapUtil.loadBookType does.
     */
    public static int getBookType(String ext) {
        if (ext == null) {
            return 9;
        }
        ext = ext.toLowerCase();
        switch (ext) {
            case "txt":
                return 1;
            case "umd":
                return 2;
            case "chm":
                return 3;
            case "htm":
            case "html":
                return 4;
            case "epub":
                return 5;
            case "ebk2":
                return 8;
            case "ebk3":
                return 9;
            case "pdf":
                return 12;
            case "doc":
                return 14;
            case "docx":
                return 15;
            case "wps":
                return 16;
            case "xls":
                return 17;
            case "xlsx":
                return 18;
            case "ppt":
                return 20;
            case "pptx":
                return 21;
            case "zyepub":
                return 24;
            case "mobi":
                return 25;
            default:
                return 9;
        }
    }

    /**
     * The type of a file, from its path's extension.
     */
    public static int getInitBookType(String path) {
        return getBookType(FileUtil.getExt(path));
    }

    public static boolean isPDF(int type) {
        return type == 12;
    }

    public static boolean isOffice(int type) {
        return type >= 14 && type <= 21 && type != 19;
    }
}
