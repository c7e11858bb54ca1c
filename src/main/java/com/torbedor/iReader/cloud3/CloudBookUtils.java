/*
 * Static helpers for cloud books. They build identity keys for books, highlights and bookmarks,
 * and parse the server's book JSON into CloudBook and BookFile objects. They also supply
 * comparators for sorting and de-duplicating notes, and start the book-info request behind a cloud
 * download. downloadBook is the entry point: it sends the request, BookInfoHttpListener parses the
 * reply with cloudBookjson2Obj, and results come back through CloudBookCallback. Every date parser
 * uses yyyy-MM-dd HH:mm:ss in the default time zone.
 */
package com.torbedor.iReader.cloud3;

import android.os.Handler;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.BookCatalog;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskManager;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.cloud3.vo.BookFile;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudValueHolder;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.utils.dao.BookItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CloudBookUtils {

    /**
     * Types 9 and 10 use the book id alone and give "" when it is 0. Types 5 and 24 use a nonzero
     * id, otherwise fall through. The fall-through and all other types use the MD5 of the local
     * file, or "" when the path is empty, the file is missing or hashing throws. Example: type 5
     * with id 1234 gives "1234"; type 5 with id 0 hashes the file.
     */
    public static String getFileUnique(BookItem book) {

        String sign = "";
        if (book == null) {
            return sign;
        }

        switch (book.mType) {
            case 9:
            case 10:
                sign = book.mBookID != 0 ? String.valueOf(book.mBookID) : "";
                return sign;
            case 5:
            case 24:
                if (book.mBookID != 0) {
                    sign = String.valueOf(book.mBookID);
                    return sign;
                }
                break;
            default:
                break;
        }

        try {
            if (StringUtil.isEmpty(book.mFile) || !FileUtil.isExist(book.mFile)) {
                return "";
            }
            // If getFileMD5 throws, sign keeps its initial empty value.
            sign = core.getFileMD5(book.mFile);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
        return sign;
    }

    /**
     * Returns null for null or empty input. An entry missing bookid, name, ctime or type, or with
     * a bad ctime, is logged and skipped while the rest are still parsed.
     */
    public static ArrayList<CloudBook> parseCloudBook(JSONArray jsonArray) {
        ArrayList<CloudBook> bookNameItemList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            bookNameItemList = new ArrayList<CloudBook>();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    CloudBook bookNameItem = new CloudBook();
                    bookNameItem.mBookId = obj.getInt("bookid");
                    bookNameItem.mFileName = obj.getString("name");
                    bookNameItem.mAuthor = obj.optString("author", "");
                    String ctime = obj.getString("ctime");
                    // Optional numbers default to 0 when absent.
                    bookNameItem.mLastestCid = obj.optInt("lcid");
                    bookNameItem.mResType = obj.getInt("type");
                    bookNameItem.mStatus = obj.optInt("status");
                    // Needs mFileName and mResType already set, so it must stay after those two
                    // assignments.
                    bookNameItem.mEpubSerial = checkEpubSerial(bookNameItem.mFileName, bookNameItem.mResType);
                    bookNameItem.mRelEbkId = obj.optInt("relEbkId");
                    // Stored as 1 or 0; an absent flag means 0.
                    bookNameItem.mIsAsset = obj.optBoolean("isAsset") ? 1 : 0;
                    bookNameItem.mUpdateTime = format.parse(ctime).getTime();
                    bookNameItemList.add(bookNameItem);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }
        return bookNameItemList;
    }

    /**
     * type为1且书籍目录下不存在该文件时返回1，否则返回0
     */
    private static int checkEpubSerial(String fileName, int resType) {
        // Checks the disk for every type-1 entry, so the result depends on which files exist at
        // parse time.
        int hashShelf = 0;
        if (resType == 1) {
            hashShelf = FileUtil.isExist(AppPaths.getBookDir() + fileName) ? 0 : 1;
        }
        return hashShelf;
    }

    /**
     * 生成高亮划线的唯一key
     */
    public static String getHighLight_Uni(String bookId, String start, String end) {
        // start and end are joined with no separator: ("12", "300", "450") gives "12_300450".
        StringBuilder builder = new StringBuilder();
        builder.append(bookId + "_");
        builder.append(start);
        builder.append(end);
        return builder.toString();
    }

    /**
     * 生成书签的唯一key
     */
    public static String getMark_Uni(String bookId, String sign) {
        // ("12", "abc") gives "12_abc".
        StringBuilder builder = new StringBuilder();
        builder.append(bookId + "_");
        builder.append(sign);
        return builder.toString();
    }

    /**
     * Only bookUniqueId is filled: it is the text before the first underscore, so "12_300450"
     * gives "12". A null key throws and yields null.
     */
    public static CloudValueHolder parserUnique(String uniquekey) {
        try {
            CloudValueHolder value = new CloudValueHolder();
            String[] key = uniquekey.split("_");
            String bid = key[0];
            value.bookUniqueId = bid;
            String rest = uniquekey.substring(bid.length());
            String[] parts = rest.split("#$$");
            if (parts.length == 2) {
                new StringBuilder().append(parts[0]).append("#$$").append(parts[1]);
            } else if (parts.length == 4) {
                new StringBuilder().append(parts[0]).append("#$$").append(parts[1]);
                new StringBuilder().append(parts[2]).append("#$$").append(parts[3]);
            }
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 按照时间升序排列
     */
    public static Comparator<BookHighLight> getComparatorNoteDate() {
        return new Comparator<BookHighLight>() {
            @Override
            public int compare(BookHighLight a, BookHighLight b) {
                // Compares the style field in ascending order, returning only -1, 0 or 1.
                long t1 = a.style;
                long t2 = b.style;
                return t1 == t2 ? 0 : (((t1 - t2) > 0) ? 1 : -1);
            }
        };
    }

    /**
     * 按照时间降序排列
     */
    public static Comparator<LocalIdeaBean> getComparatorHighLightDate() {
        return new Comparator<LocalIdeaBean>() {

            @Override
            public int compare(LocalIdeaBean a, LocalIdeaBean b) {
                // Compares style like getComparatorNoteDate but reversed, so larger values come
                // first.
                long t1 = a.style;
                long t2 = b.style;
                return t1 == t2 ? 0 : (((t1 - t2) > 0) ? -1 : 1);
            }
        };
    }
    /**
     * 按照时间降序排列
     */
    public static Comparator<NoteBook> getComparatorCloudNoteBookDate() {
        return new Comparator<NoteBook>() {

            @Override
            public int compare(NoteBook a, NoteBook b) {
                // Most recently updated notebook first.
                long t1 = a.mLastUpdateTime;
                long t2 = b.mLastUpdateTime;
                return t1 == t2 ? 0 : (((t1 - t2) > 0) ? -1 : 1);
            }
        };
    }
    /**
     * 按照时间降序排列
     */
    public static Comparator<BookFile> getComparatorCloudDownloadBook() {
        return new Comparator<BookFile>() {

            @Override
            public int compare(BookFile a, BookFile b) {
                // Most recently updated file first.
                long t1 = a.updateTime;
                long t2 = b.updateTime;
                return t1 == t2 ? 0 : (((t1 - t2) > 0) ? -1 : 1);
            }
        };
    }

    /**
     * 按照书签的唯一key排序，筛选
     */
    public static Comparator<BookMark> getComparatorMarkUnique() {
        return new Comparator<BookMark>() {

            @Override
            public int compare(BookMark a, BookMark b) {
                // The concatenated strings compare lexicographically, not numerically: bookID 2
                // position 5 gives "25", which sorts after "1100" from bookID 1 position 100.
                String t1 = a.bookID + "" + a.position;
                String t2 = b.bookID + "" + b.position;
                return t1.compareTo(t2);
            }
        };
    }

    /**
     * 按照划线的唯一key排序，筛选
     */
    public static Comparator<BookHighLight> getComparatorHighLightUnique() {
        return new Comparator<BookHighLight>() {

            @Override
            public int compare(BookHighLight a, BookHighLight b) {
                // Same string concatenation as the bookmark comparator, with start and end
                // positions appended without separators.
                String t1 = a.bookId + "" + a.positionS + "" + a.positionE;
                String t2 = b.bookId + "" + b.positionS + "" + b.positionE;
                return t1.compareTo(t2);
            }
        };
    }

    /**
     * 按照笔记中百分比类笔记的唯一key排序，筛选
     */
    public static Comparator<PercentIdeaBean> getComparatorPecentIdeaUnique() {
        return new Comparator<PercentIdeaBean>() {

            @Override
            public int compare(PercentIdeaBean a, PercentIdeaBean b) {
                // Book id followed by unique, compared as one string.
                String t1 = String.valueOf(a.bookId) + a.unique;
                String t2 = String.valueOf(b.bookId) + b.unique;
                return t1.compareTo(t2);
            }
        };
    }

    /**
     * Returns null if bookid, name, type, downloadUrl, updatetime or suffix is missing, or if
     * updatetime does not parse. updatetime is parsed last, so a bad date discards an otherwise
     * filled object.
     */
    public static BookFile cloudBookjson2Obj(JSONObject json) {
        BookFile item = null;
        try {
            item = new BookFile();
            item.bookId = json.getString("bookid");
            item.baseName = json.getString("name");
            json.getInt("type");
            item.bookPath = json.getString("downloadUrl");
            String updatetimeStr = json.getString("updatetime");
            item.extension = json.getString("suffix");
            // Version defaults to 0 and getDrmAuth to true; BookInfoHttpListener forwards both as
            // download extras.
            item.type = json.optInt("Version", 0);
            item.downloaded = json.optBoolean("getDrmAuth", true);
            json.optInt("noteCount", 0);
            json.optString("author", "");
            json.optInt("chapterId", 1);
            item.status = json.optInt("sid", 1);//用作连载下载的起始章节
            item.selected = false;
            // bookCatalog is a JSON string parsed with fastjson; when the result is null, selected
            // stays false.
            BookCatalog catalog = JSON.parseObject(json.optString("bookCatalog"), BookCatalog.class);
            item.catalog = catalog;
            if (catalog != null) {
                // Both flags must be 1 for BookInfoHttpListener to take the chapter-pack path.
                if (catalog.downloadType == 1 && catalog.bookType == 1) {
                    item.selected = true;
                }
            }
            item.updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(updatetimeStr).getTime();
        } catch (Exception e) {
            LogUtil.e(e);
            item = null;
        }
        return item;
    }

    /**
     * 下载
     */
    public static void downloadBook(final CloudBook cloudBook, final Handler mHandler, final ImageView animationView, final CloudBookCallback mCloudBookCallback) {
        // A null book or callback returns silently, with no dialog or request.
        if (cloudBook == null || mCloudBookCallback == null) {
            return;
        }
        //连载
        if (cloudBook.isEpubSerial()) {
            //已有任务则切换任务状态
            if (ReadOrderTaskManager.getInstance().getDownloadManager().isHaveTask(cloudBook.getFilePath())) {
                ReadOrderTaskManager.getInstance().getDownloadManager().changeTaskStatus(cloudBook.getFilePath());
                return;
            }
        }

        // A new channel per call; the listener carries all the state needed to finish the work.
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new BookInfoHttpListener(cloudBook, mHandler, mCloudBookCallback, animationView));
        // Example: bookId 1234 and lcid 5 give UrlBuilder.L + "?cloudType=1&bookId=1234&lcid=5"
        // before the common parameters are appended.
        String url = UrlBuilder.L + "?cloudType=1&bookId=" + cloudBook.mBookId +
                "&lcid=" + cloudBook.mLastestCid;
        url = UrlBuilder.appendURLParam(url);
        // Shown before the request; BookInfoHttpListener hides it on failure and on a completed
        // reply.
        AppState.showProgressDialog(AppState.getString(R.string.opening_tip));
        ch.getUrlString(url);
    }

    /**
     * Implemented by the caller; every method is invoked from runnables posted to the Handler
     * given to downloadBook. updateCloudAdapter(int, String) receives the book id and a corrected
     * path. updateCloudAdapter(int, CloudBook) receives the id the book had before it was
     * replaced.
     */
    public interface CloudBookCallback {
        /**
         * 下载完成的返回
         */
        public void onDownloadSuccess(String path, boolean isBookStore);

        /**
         * 更新
         */
        public void updateCloudAdapter(int whichItem, String cloudPath);

        /**
         * 更新
         */
        public void updateCloudAdapter(int whichItem, CloudBook book);

        /**
         * 打开
         */
        public void openBook(CloudBook book, ImageView animationView);
    }
}
