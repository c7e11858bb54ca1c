/*
 * Storage operations for one type of downloaded book, covering download checks, deletion,
 * timestamps and per-chapter order info. DownloadManager holds one implementation for each type
 * code.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

import com.torbedor.iReader.voice.entity.OrderInfo;

import java.util.List;

public interface FileManager {
    boolean isDownloaded(int bookId, int bitId) throws Exception;

    List<Integer> checkListDownloaded(int bookId, List<Integer> chapterIds);

    void deleteBook(String bookId);

    void deleteChapter(String bookId, int chapterId);

    void updateBookTimeStamp(String bookId, BatchDownloaderManager.TimeStampUpdateListener listener);

    void saveOrderInfo(OrderInfo orderInfo);

    OrderInfo getOrderInfo(int bookId, int chapterId);

    @Deprecated
    void migrateDataSilently();
}
