/*
 * Opens a magazine-style book through the native core, makes sure a cover image exists on disk,
 * and serves the book's internal resources over an in-app HTTP server with byte-range support.
 * openBookFile runs first: it hooks the chapter footer callback when the core is the UI core, then
 * opens the file with the token path from getDrmTokenPath, then finds or extracts a cover.
 * openPosition later copies the core's book property into bookItem, persists it, inserts cover
 * pages and, for trial books on the UI core, a download page, then asks the core to jump to the
 * saved position. The media stream is built on first request and reused.
 */
package com.torbedor.ReadComponent.CommonLayer.JniEngine.Book;

import android.net.Uri;

import com.torbedor.ReadComponent.CommonLayer.Download.drm.DrmPaths;
import com.torbedor.ReadComponent.ReadModule.util.BookChapterFooterManager;
import com.torbedor.iReader.JNI.runtime.BookProperty;
import com.torbedor.iReader.JNI.runtime.ReaderController;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.net.httpserver.HttpConnection;
import com.torbedor.net.httpserver.IHttpStream;
import com.torbedor.utils.dao.DBAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MagazineBook extends BookBase {
    protected InputStream resStream;

    public MagazineBook(String filePath, String extra) {
        super(filePath, extra);
    }

    /**
     * Returns a DRM token file path, or null when there is none. An item with no book id first
     * takes the id from the file's property; a missing property or a zero id returns null before
     * any lookup. The token path is returned only when that file exists on disk.
     */
    private String getDrmTokenPath() {
        if (bookItem.mBookID == 0) {
            BookProperty fileBookProperty = ReaderController.getFileBookProperty(bookItem.mFile);
            if (fileBookProperty == null) {
                return null;
            }

            if (fileBookProperty.getBookId() == 0) {
                return null;
            }

            if (fileBookProperty.getBookId() != 0) {
                bookItem.mBookID = fileBookProperty.getBookId();
            }
        }

        String drmTokenPath = DrmPaths.getDRMTokenDownloadPath(((int) bookItem.mBookID));
        if (FileUtil.isExist(drmTokenPath)) {
            return drmTokenPath;
        }

        return null;
    }

    @Override
    protected int openBookFile() {
        // Any Throwable while wiring the footer callback is only logged, so opening the book still
        // proceeds.
        try {
            if (this.isUICore()) {
                if (chapterFooterManager == null) {
                    chapterFooterManager = new BookChapterFooterManager();
                }

                core.setChapterPatchLoadCallback(chapterFooterManager);
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }

        // A null token path goes to the core whenever no token file exists.
        int openResult = core.openBook(bookItem.mFile, this.getDrmTokenPath());
        // Cover work runs only when the item has no cover path yet; null and the empty string both
        // count as none.
        if (bookItem.mCoverPath == null || "".equals(bookItem.mCoverPath)) {
            String coverPathName = AppPaths.getCoverPathName(bookItem.mFile);
            if (!new File(coverPathName).exists()) {
                // The cover is extracted to a side file and renamed afterwards, so the final name
                // appears only after extractCover reports success; the cover path is recorded only
                // on that success path.
                String tmpPath = coverPathName + ".tmp";
                if (core.extractCover(bookItem.mFile, tmpPath)) {
                    try {
                        new File(tmpPath).renameTo(new File(coverPathName));
                        bookItem.mCoverPath = coverPathName;
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            } else {
                // An existing cover file is reused without extracting it again.
                bookItem.mCoverPath = coverPathName;
            }
        }

        // The raw core result is kept in openFailReason as well as returned.
        openFailReason = openResult;
        return openResult;
    }

    @Override
    public boolean canBookRecomend() {
        // Recommendations are allowed only when the item reports being a magazine.
        return bookItem.isMagazine();
    }

    @Override
    public IHttpStream getMediaStream() {
        // Built once per book and reused; the anonymous stream reaches core through the enclosing
        // instance on every call.
        if (mediaStream == null) {
            mediaStream = new IHttpStream() {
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
                    // The "path" query parameter names the resource inside the book; a missing or
                    // empty value falls through to the 404 response.
                    String path = Uri.parse(url).getQueryParameter("path");
                    if (path != null) {
                        if (!path.equals("")) {
                            String contentType = HttpConnection.getContentType(path);
                            byte[] buffer = new byte[10240];
                            // Each request opens a new resource stream and also stores it in
                            // resStream, so that field holds only the latest request's stream; the
                            // local copy is what the finally block closes.
                            resStream = core.createResStream(path);
                            InputStream openedStream = resStream;
                            try {
                            int count;
                            // A negative rangeStart means no range was asked for: the whole
                            // resource is sent, with its length taken from available() before any
                            // read.
                            if (rangeStart < 0) {
                                count = resStream.available();
                                HttpConnection.sendOkResponse(out, resStream.available(), contentType);
                                do {
                                    count = resStream.read(buffer);
                                    if (count <= 0) {
                                        break;
                                    }

                                    out.write(buffer, 0, count);
                                }
                                while (true);

                                out.flush();
                                out.close();
                                return result;
                            }

                            // Range case: skip to the start, cap the end at the available length,
                            // and send that many bytes. Example: 1000 available, range 200 to 500
                            // gives count 300 and header bounds 200 to 500; with rangeEnd 5000 the
                            // end is capped at 1000 and count is 800. The last header argument is
                            // read after the skip.
                            count = resStream.available();
                            int start = rangeStart;
                            resStream.skip(start);
                            if (rangeEnd <= count) {
                                count = rangeEnd;
                            }

                            count -= start;
                            HttpConnection.sendOkResponse(out, count, contentType, start, start + count, resStream.available());
                            while (count > 0) {
                                // Each read asks for at most the buffer size or the bytes left in
                                // the range, whichever is smaller.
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
                    }

                    HttpConnection.send404Response(out, url);
                    return result;
                }
            };
        }

        return mediaStream;
    }

    @Override
    public boolean isZYEpub() {
        // A null bookProperty yields false.
        return this.bookProperty != null && this.bookProperty.isZYEpub() ? true : false;
    }

    @Override
    public boolean isZYEpubTrail() {
        return this.bookProperty != null && this.bookProperty.isZYEpubTrail() ? true : false;
    }

    @Override
    public boolean openPosition() {
        // Without a core nothing is loaded or persisted and the open fails.
        if(core == null) {
            return false;
        }

        // Refreshing the bookProperty field here is what isZYEpub and isZYEpubTrail read
        // afterwards.
        bookProperty = this.getBookProperty();

        if(bookProperty != null) {
            bookItem.mAuthor = bookProperty.getBookAuthor();
            bookItem.mName = bookProperty.getBookName();
            bookItem.mBookID = bookProperty.getBookId();
            bookItem.mType = bookProperty.getBookType();
            bookItem.mResourceId = bookProperty.getBookMagazineId();
            bookItem.mResourceType = bookProperty.getZYBookType();
            bookItem.mResourceName = bookProperty.getBookMagazineName();
            // These two fields are reset to fixed values on every open before the item is written
            // to the database.
            bookItem.mNewChapCount = 0;
            bookItem.mBookOverStatus = 1;
            DBAdapter.getInstance().updateBook(bookItem);
        }

        // Two cover pages from the cover directory are inserted under indices 1 and 2.
        core.insertCover(1, AppPaths.getCoverDir() + "cover.xhtml");
        core.insertCover(2, AppPaths.getCoverDir() + "cover_vertical.xhtml");

        initRecommend();

        // The download page is added only for trial books on the UI core, and its link carries the
        // book id.
        if(this.isZYEpubTrail() && this.isUICore()) {
            core.insertEpubDownload(AppPaths.getCoverDir() + "totalbookdown.xhtml", "iReaderEpub://book?bookid=" + bookProperty.getBookId());
        }

        // The highlight table is set up before the core moves to the stored position.
        this.initHighlightTable();
        return core.openPosition(openBookPosition, openByOnlineRead);
    }

    @Override
    public int getDefaultBookType() {
        return 5;
    }
}
