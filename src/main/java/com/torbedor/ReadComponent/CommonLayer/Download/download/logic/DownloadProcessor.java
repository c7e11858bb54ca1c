/*
 * Base class for a per-type download backend. Subclasses supply the FileManager and PathProvider,
 * and implement book and chapter loading through PluginBridge callbacks, asset queries, bookshelf
 * insertion and fee requests. The constructor records type and source and binds mainHandler to the
 * main looper, so subclasses can post results to the main thread from any thread.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.voice.base.FeeCallback;
import com.torbedor.iReader.voice.fee.FeeResult;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloadProcessor {

    protected int source;
    protected int type;
    protected Handler mainHandler;

    public DownloadProcessor(int type, int source) {
        this.type = type;
        this.source = source;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @NonNull
    public abstract FileManager getFileManager();

    @NonNull
    public abstract PathProvider getStroageManager();

    /**
     * Empty by default, so a subclass that does not override it does nothing on resume.
     */
    public void resume() {

    }

    /**
     * Empty by default, like resume.
     */
    public void pause() {

    }

    public abstract void loadChapterList(int bookId, PluginBridge.ChapterListCallback chapterListCallback);

    public abstract void loadBookInfo(int bookId, PluginBridge.BookInfoCallback bookInfoCallback);

    public abstract void queryAsset(FeeCallback<List<Integer>> callback);

    public abstract void loadChapterListFromJson(int bookId, int mFeeType, String json, PluginBridge.ChapterListCallback chapterListCallback);

    public abstract boolean queryBookExist(int bookId, int chapterId);

    public abstract void insertBookShelf(int bookId, String bookName, int availReadTime, String author);

    /**
     * Fee request for a list of chapter ids. The overload below takes a single chapter id instead.
     */
    public abstract void fee(boolean isBatch, ArrayList<Integer> params, String bookName, int bookId, FeeCallback<FeeResult> feeCallback);

    public abstract void fee(boolean isBatch, int bookId, String bookName, int chapterId, FeeCallback<FeeResult> feeCallback);
}
