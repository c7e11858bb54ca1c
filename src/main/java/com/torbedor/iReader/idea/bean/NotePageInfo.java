/*
 * Keeps the paging numbers of one list answer, filled through setters. Only currentPage and
 * totalPage can be read back, which is enough to tell position from end: page 2 of 3 leaves one
 * page.
 */
package com.torbedor.iReader.idea.bean;

/**
 * Paging of the wonderful notes list.
 */
public class NotePageInfo {
    private int currentPage;
    private int pageSize;
    private int totalPage;
    private int totalRecord;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setTotalRecord(int totalRecord) {
        this.totalRecord = totalRecord;
    }
}
