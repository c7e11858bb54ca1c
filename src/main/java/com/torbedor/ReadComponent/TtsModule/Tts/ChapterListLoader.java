/*
 * Fetches a book's chapter list through requestChapterList and pushes it into the core engine's
 * catalog through the subclass's pushCatalog. The create method picks the subclass by book type:
 * 10 or 24, otherwise null. If the list is not available at once, the book is given
 * chapterLiveData, and its observer acts on later messages: message 1 retries loadChapters and
 * message 3 reports failure. The callback field is shared by the observer and both public entry
 * points, so it holds whichever callback was set last.
 */
package com.torbedor.ReadComponent.TtsModule.Tts;

import androidx.lifecycle.Observer;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.MsgLiveData;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ChapterListLoader {
    protected core engine;
    protected BaseBook book;
    protected ChapterListCallback callback;

    protected MsgLiveData<ArrayList<ChapterItem>> chapterLiveData;

    /**
     * Field initializers run before this body, so chapterObserver is already non-null when it is
     * registered below.
     */
    protected ChapterListLoader(BaseBook book) {
        this.book = book;
        book.getBookProperty();
        engine = book.getCore();
        chapterLiveData = new MsgLiveData<ArrayList<ChapterItem>>();
        // observeForever uses no lifecycle owner, so the observer gets every message posted to
        // chapterLiveData by any later request until it is removed.
        chapterLiveData.observeForever(chapterObserver);
    }

    public interface ChapterListCallback {

        public void onSuccess(List<ChapterItem> chapterItems);

        public void onFail(int errorCode, String desc);

        public void onUpdata(List<ChapterItem> chapterItems);
    };

    Observer<MsgLiveData.Msg<ArrayList<ChapterItem>>> chapterObserver = new Observer<MsgLiveData.Msg<ArrayList<ChapterItem>>>() {
        @Override
        public void onChanged(MsgLiveData.Msg<ArrayList<ChapterItem>> msg) {
            switch (msg.what) {
                // Message 1 triggers a fresh fetch and push. Messages other than 1 and 3 are
                // ignored.
                case 1:
                    loadChapters();
                    break;
                // A failure here passes the message text as the description, with error code 0.
                case 3:
                    if (callback != null) {
                        callback.onFail(0, msg.text);
                    }
                    break;
            }
        }
    };

    /**
     * A null book or null property falls through to null, so callers must check the result before
     * use.
     */
    public static ChapterListLoader create(BaseBook book) {
        if (book != null && book.getBookProperty() != null &&
                book.getBookProperty().getBookType() == 10) {
            return new Ebk3CatalogLoader(book);
        } else if (book != null && book.getBookProperty() != null &&
                book.getBookProperty().getBookType() == 24) {
            return new SerialEpubCatalogLoader(book);
        }
        return null;
    }

    /**
     * A new MsgLiveData with no observer is passed, so a null result here is reported at once as
     * failure with code 0 and empty text instead of being waited on.
     */
    protected void loadChapters() {
        MsgLiveData<ArrayList<ChapterItem>> liveData = new MsgLiveData<ArrayList<ChapterItem>>();
        ArrayList<ChapterItem> chapterlist = book.requestChapterList(false, liveData);
        if (chapterlist != null) {
            pushCatalog(chapterlist);
            if (callback != null) {
                callback.onSuccess(chapterlist);
            }
        } else {
            if (callback != null) {
                callback.onFail(0, "");
            }
        }
    }

    /**
     * Returns true when the list was available at once and pushed. In that case the caller's
     * callback is replaced by an internal one whose methods do nothing, so chapterCallback is
     * never called. Returns false when the list is pending, and stores chapterCallback for the
     * observer to use.
     */
    public boolean loadChapListToEngine(ChapterListCallback chapterCallback) {

        ArrayList<ChapterItem> chapterlist = book.requestChapterList(false, chapterLiveData);
        if (chapterlist != null) {
            pushCatalog(chapterlist);
            callback = new ChapterListCallback() {

                @Override
                public void onSuccess(List<ChapterItem> chapterItems) {
                    onUpdata(chapterItems);
                }

                @Override
                public void onFail(int errorCode, String desc) {

                }

                @Override
                public void onUpdata(List<ChapterItem> chapterItems) {

                }
            };
            return true;
        } else {
            callback = chapterCallback;
            return false;
        }

    }
    /**
     * Returns the list, or null while it is pending, without pushing it to the engine. The
     * callback is stored so later observer messages reach it.
     */
    public List<ChapterItem> requestBookChapList(ChapterListCallback chapterCallback) {
        callback = chapterCallback;
        return book.requestChapterList(false, chapterLiveData);
    }

    protected abstract boolean pushCatalog(List<ChapterItem> list);

}
