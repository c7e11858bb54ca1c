/*
 * Base class for one entry in a batch download list, typed by its concrete subclass so that
 * checkEquals compares like items. Subclasses supply IDs, names and type, while check status and
 * download status are shared public fields. The asset and download-state hooks do nothing unless a
 * subclass overrides them.
 */
package com.torbedor.iReader.batch.model;

/**
 * 下载每项的抽象类
 *
 */
public abstract class BatchItem<T> {

    public int mCheckStatus = 0;

    public int downloadStatus;

    public abstract boolean checkEquals(T t);

    public abstract boolean checkEquals(String bookId, int chapterId);

    public boolean checkEquals(int id, int id2) {
        return false;
    }

    public abstract String getBookName();

    public abstract String getBookId();

    public abstract String getChapterName();

    public abstract int getChapterId();

    public abstract int getType();

    public String getFileSize() {
        return "";
    }

    public boolean isAsset(){
        return false;
    }

    public void setAsset(boolean isAsset){

    }

    public void setDownloaded() {

    }

    public void setNeedsDownload() {

    }


    public int getCheckedStatus() {
        return mCheckStatus;
    }


    public void setCheckStatus(int status) {
        mCheckStatus = status;
    }
}
