/*
 * Reads a serialized EPUB whose chapters live in separate files and are fetched on demand. The
 * chapter list comes from a SerializedEpubChapterListXML created on the first getChapterList or
 * requestChapterList call, right after loadBookInfo fills bookItem from the core's book property;
 * later calls reuse it and only replace its live-data listener. downLoadChapByCache walks a range
 * of chapter indexes, skipping chapters already on disk and handing the first missing one to the
 * dispatcher; ChapDownCallback then resumes the walk from the next index, so chapters are fetched
 * one at a time in order. Resources are served over the in-app HTTP server with the same range
 * handling as the media stream below.
 */
package com.torbedor.ReadComponent.CommonLayer.JniEngine.Book;

import android.net.Uri;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskManager;
import com.torbedor.ReadComponent.ReadModule.ChapDown.SerializedEpubChapterListXML;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.MsgLiveData;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.task.serial.Observable2;
import com.torbedor.iReader.task.serial.Observer2;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.net.httpserver.HttpConnection;
import com.torbedor.net.httpserver.IHttpStream;
import com.torbedor.utils.dao.DBAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SerializedEpubBook extends BookBase {
    /**
     * Null until the first chapter-list request; several getters return defaults until then.
     */
    SerializedEpubChapterListXML chapterListXml;
    protected InputStream resStream;

    public SerializedEpubBook(String filePath, String extra) {
        super(filePath, extra);
    }

    /**
     * Walks indexes from chapIndex to lastChap inclusive. Chapters whose file already exists are
     * skipped through direct recursion, one nested call per skipped chapter; the first missing
     * chapter goes to the dispatcher and the walk stops there until ChapDownCallback restarts it
     * at the next index.
     */
    private static void downloadChapRange(int bookId, int chapIndex, int lastChap) {
        if(chapIndex > lastChap) {
            return;
        }
        else if(FileUtil.isExist(AppPaths.getSerializedEpubChapPathName(bookId, chapIndex))) {
            SerializedEpubBook.downloadChapRange(bookId, chapIndex + 1, lastChap);
            return;
        }
        else {
            ReadOrderTaskDispatcher.getInstance().chapFee(bookId, chapIndex, new ChapDownCallback(bookId, chapIndex, lastChap), new ChapFeeCallback(bookId, chapIndex, lastChap), true);
            return;
        }
    }

    private void loadBookInfo() {
        // Runs only while bookProperty is still null, so after one successful load later calls do
        // nothing; if getBookProperty returns null, the next call tries again.
        if (core != null && bookProperty == null) {
            bookProperty = getBookProperty();
            if (bookProperty != null) {
                bookItem.mAuthor = bookProperty.getBookAuthor();
                bookItem.mName = bookProperty.getBookName();
                bookItem.mBookID = bookProperty.getBookId();
                // fineBook follows the property's fromEbk3 flag, which is also passed to the
                // layout core when one exists.
                fineBook = bookProperty.fromEbk3;
                if (getLayoutCore() != null) {
                    getLayoutCore().setFineBook(bookProperty.fromEbk3);
                }
                DBAdapter.getInstance().updateBook(bookItem);
            }
        }
    }

    @Override
    public void downLoadChapByCache(int index) {  // 按缓存章节数下载后续章节
        // Does nothing until book info is loaded.
        if (bookProperty == null) {
            return;
        }
        // The range starts after the current chapter and spans the cache count plus one chapter.
        // Example: index 4 with a cache of 3 gives chapters 5 through 8.
        int firstChap = index + 1;
        int lastChap = ReadOrderTaskManager.getInstance().getCacheChapNum() + firstChap;
        SerializedEpubBook.downloadChapRange(bookProperty.getBookId(), firstChap, lastChap);
    }

    @Override
    public ArrayList<ChapterItem> getChapterList(boolean isOnlineRead) {
        // The first call returns the result of init(); later calls ask for chapters with the
        // current count and core type. No listener is attached on this path.
        if(this.chapterListXml == null) {
            this.loadBookInfo();
            this.chapterListXml = new SerializedEpubChapterListXML(bookItem);
            this.chapterListXml.mMsgLiveData = null;
            return this.chapterListXml.init();
        }

        this.chapterListXml.mMsgLiveData = null;
        return this.chapterListXml.getChapters(isOnlineRead, this.getChapterCount(), this.isUICore());
    }

    @Override
    public int getChapterPvs() {
        // Zero until the chapter list has been created.
        return this.chapterListXml == null ? 0 : this.chapterListXml.mChapListPvs;
    }

    @Override
    public int getChapterVs() {
        int version = 0;
        if(this.chapterListXml == null) {
            return version;
        }

        // The server version wins when positive, otherwise the local one is used. Example: server
        // 0 and local 7 gives 7.
        version = this.chapterListXml.mServerChapListVersion > 0 ? this.chapterListXml.mServerChapListVersion : this.chapterListXml.mLocalChapListVersion;
        return version;
    }

    public boolean getIsCompleted() {
        // Needs chapterListXml, so call it only after a chapter-list request has created it.
        return chapterListXml.getIsCompleted();
    }

    @Override
    public IHttpStream getMediaStream() {
        if(this.mediaStream == null) {
            this.mediaStream = new IHttpStream() {
                @Override
                public boolean acceptRange() {
                    return true;
                }

                @Override
                public boolean isOpen() {
                    return core.isBookOpened();
                }

                @Override
                public boolean writeStream(OutputStream out, String url, int rangeStart, int rangeEnd) throws IOException {
                    boolean result = false;
                    String path = Uri.parse(url).getQueryParameter("path");
                    // Null and empty paths both fall through to the 404 response.
                    if(path != null && !path.equals("")) {
                        String contentType = HttpConnection.getContentType(path);
                        byte[] buffer = new byte[10240];
                        // One new resource stream per request; the field keeps the latest stream,
                        // while the local copy is closed in the finally block.
                        resStream = core.createResStream(path);
                        InputStream openedStream = resStream;
                        try {
                        int count;
                        // Without a range the full resource is sent, with its size taken from
                        // available() before reading.
                        if(rangeStart < 0) {
                            count = resStream.available();
                            HttpConnection.sendOkResponse(out, resStream.available(), contentType);
                            do {
                                count = resStream.read(buffer);
                                if(count <= 0) {
                                    break;
                                }

                                out.write(buffer, 0, count);
                            }
                            while(true);

                            out.flush();
                            out.close();
                            return result;
                        }

                        // After skipping to the start, the end is capped at the available length.
                        // Example: 1000 available, range 200 to 500 sends 300 bytes.
                        count = resStream.available();
                        int start = rangeStart;
                        resStream.skip(start);
                        if(rangeEnd <= count) {
                            count = rangeEnd;
                        }

                        count -= start;
                        HttpConnection.sendOkResponse(out, count, contentType, start, start + count, resStream.available());
                        while(count > 0) {
                            // Each read is bounded by the buffer size and the bytes left in the
                            // range.
                            int read = resStream.read(buffer, 0, Math.min(buffer.length, count));
                            out.write(buffer, 0, read);
                            count -= read;
                        }

                        out.flush();
                        out.close();
                        return result;
                        } finally {
                            openedStream.close();
                        }
                    }

                    HttpConnection.send404Response(out, url);
                    return result;
                }
            };
        }

        return this.mediaStream;
    }

    public boolean needDownloadChap(int index) {
        // No core means false; otherwise true when the core lacks that catalog chapter.
        return core == null ? false : !core.hasCatalogChapter(index);
    }

    @Override
    public boolean openPosition() {
        if(core == null) {
            return false;
        }

        // Book info must be loaded before the recommendations and the core open.
        this.loadBookInfo();
        initRecommend();
        this.initHighlightTable();
        return core.openPosition(this.openBookPosition, this.openByOnlineRead);
    }

    @Override
    public ArrayList<ChapterItem> requestChapterList(boolean isOnlineRead, MsgLiveData<ArrayList<ChapterItem>> msgLiveData) {
        // Same lazy creation as getChapterList, but the given listener is attached and replaces
        // any earlier one on each call.
        if(this.chapterListXml == null) {
            this.loadBookInfo();
            this.chapterListXml = new SerializedEpubChapterListXML(bookItem);
            this.chapterListXml.mMsgLiveData = msgLiveData;
            return this.chapterListXml.init();
        }

        this.chapterListXml.mMsgLiveData = msgLiveData;
        return this.chapterListXml.getChapters(isOnlineRead, this.getChapterCount(), this.isUICore());
    }

    @Override
    public void save(float cpOffset, float pageFraction) {
        // The new-chapter count is cleared before the base class persists the reading position.
        bookItem.mNewChapCount = 0;
        super.save(cpOffset, pageFraction);
    }

    @Override
    public boolean canBookRecomend() {
        // Serialized EPUBs are never offered for recommendation.
        return false;
    }

    @Override
    public int getDefaultBookType() {
        return 24;
    }


    /**
     * Keeps the download walk going: whatever the outcome, it moves to the next index and calls
     * downloadChapRange again, so a failed chapter is passed over rather than retried.
     */
    static class ChapDownCallback implements Observer2 {
        private int bookId;
        private int chapIndex;
        private int lastChap;

        ChapDownCallback(int bookId, int chapIndex, int lastChap) {
            super();
            this.bookId = bookId;
            this.chapIndex = chapIndex;
            this.lastChap = lastChap;
        }

        @Override
        public void update(Observable2 observable, boolean success, Object data) {
            ++this.chapIndex;
            SerializedEpubBook.downloadChapRange(this.bookId, this.chapIndex, this.lastChap);
        }
    }


    /**
     * Reports the fee step's outcome as an app message carrying the book id and chapter index,
     * with one message code for success and another for failure.
     */
    static class ChapFeeCallback implements Observer2 {
        private int bookId;
        private int chapIndex;

        ChapFeeCallback(int bookId, int chapIndex, int lastChap) {
            super();
            this.bookId = bookId;
            this.chapIndex = chapIndex;
        }

        @Override
        public void update(Observable2 observable, boolean success, Object data) {
            if(success) {
                AppState.sendMessage(91073, this.bookId, this.chapIndex);
                return;
            }

            AppState.sendMessage(90072, this.bookId, this.chapIndex);
        }
    }
}
