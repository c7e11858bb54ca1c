/*
 * Feeds VoiceChapterFetcher from a StandInServer whose files each test writes, and checks what
 * reaches the PluginBridge callbacks. Result implements both callback interfaces and keeps the
 * latest data, chapter list or error in volatile fields, because the callbacks may arrive on
 * another thread while await polls on the test thread. The first test fetches album info and a
 * chapter list from the network and waits for the list's cache file. It then deletes the server's
 * album file and reads the list again from cache only, showing that no new request is made. The
 * other tests check an unknown album's errors and a two-chapter download's shelf entry.
 */
package com.torbedor.iReader.voice.fetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.BatchDownloaderManager;
import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadTask;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.app.TopTask;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.HttpChannel;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Album info and the chapter list of an audio book from the stand-in, the list cached and read
 * back from the cache; a downloaded album on the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceChapterFetcherTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
    }

    /**
     * Same polling as the fee tests: up to 500 rounds, 20 ms apart, draining the main looper each
     * round.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    private static class Result implements PluginBridge.BookInfoCallback, PluginBridge.ChapterListCallback {
        volatile String data;
        volatile List chapters;
        volatile Exception error;

        @Override
        public void onError(Exception e) {
            error = e;
        }

        @Override
        public void onFinish(int type, int bookId, String data) {
            this.data = data;
        }

        /**
         * The list callback also carries the chapters and sets both fields, so a wait on chapters
         * also sees data.
         */
        @Override
        public void onFinish(int type, int bookId, String data, List chapters) {
            this.data = data;
            this.chapters = chapters;
        }
    }

    @Test
    public void albumInfoAndChapterListComeFromTheServerAndTheListIsReadBackFromCache() throws Exception {
        // The server serves this file for album 501; its programList holds three chapters with ids
        // 11 to 13.
        File album = server.file("voice/501.json");
        album.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(album);
        out.write(("{\"name\":\"Sea Stories\",\"author\":\"A. Teller\",\"programList\":["
                + "{\"mChapterId\":11,\"mChapterName\":\"One\",\"mDuration\":60,\"isFree\":1},"
                + "{\"mChapterId\":12,\"mChapterName\":\"Two\",\"mDuration\":70,\"isFree\":0},"
                + "{\"mChapterId\":13,\"mChapterName\":\"Three\",\"mDuration\":80,\"isFree\":0}]}").getBytes("UTF-8"));
        out.close();

        final Result info = new Result();
        VoiceChapterFetcher.loadBookInfo(26, 501, 11, info);
        await(() -> info.data != null || info.error != null);
        JSONObject commonInfo = new JSONObject(info.data);
        // chapterCount is 3, one per programList entry, and mAlbumType echoes the 26 passed in.
        assertEquals(3, commonInfo.getInt("chapterCount"));
        assertEquals("Sea Stories", commonInfo.getString("name"));
        assertEquals(26, commonInfo.getInt("mAlbumType"));

        final Result net = new Result();
        // NET_ONLY makes this load go to the server; -1 and 0 are passed through as they are.
        VoiceChapterFetcher.loadChapterList(26, 501, -1, 0, net, HttpChannel.CacheMode.NET_ONLY.getRequstType());
        await(() -> net.chapters != null || net.error != null);
        assertEquals(3, net.chapters.size());
        ChapterBean second = (ChapterBean) net.chapters.get(1);
        assertEquals(12, second.mChapterId);
        assertEquals("Two", second.mChapterName);
        // mBookId comes from the call, not from the album file.
        assertEquals(501, second.mBookId);
        // Each chapter's file path is DownloadManager's resource path for type 26, built from the
        // album id "501" and the chapter id, here 12.
        assertEquals(DownloadManager.instance().createPath(26).getResourcePath("501", 12), second.mFilePath);

        final File cache = new File(DownloadManager.instance().createPath(26).getChaptersInfoPath("501"));
        // The cache file can appear after the callback, so the test waits until it has content
        // before relying on it.
        await(() -> cache.length() > 0);
        // Without the album file, a network fetch could not return these chapters, so the result
        // below must come from the cache.
        album.delete();
        int before = server.requests().size();
        final Result cached = new Result();
        VoiceChapterFetcher.loadChapterList(26, 501, -1, 0, cached, HttpChannel.CacheMode.CACHE_ONLE.getRequstType());
        await(() -> cached.chapters != null || cached.error != null);
        assertEquals(3, cached.chapters.size());
        assertEquals("Three", ((ChapterBean) cached.chapters.get(2)).mChapterName);
        // The request count is unchanged, so the cache-only load made no request.
        assertEquals(before, server.requests().size());
        assertEquals(3, VoiceChapterFetcher.getChapterCount(26, 501));
    }

    @Test
    public void unknownAlbumReportsAnErrorAndCachesNothing() throws Exception {
        final Result info = new Result();
        VoiceChapterFetcher.loadBookInfo(26, 502, 1, info);
        final Result list = new Result();
        VoiceChapterFetcher.loadChapterList(26, 502, -1, 0, list, HttpChannel.CacheMode.NET_ONLY.getRequstType());
        // Waits until both callbacks have reported, whether with a result or an error.
        await(() -> (info.data != null || info.error != null) && (list.chapters != null || list.error != null));
        assertTrue(info.error != null && info.data == null);
        assertTrue(list.error != null && list.chapters == null);
        // Gives any late cache write time to happen before checking that no cache file exists.
        Thread.sleep(200);
        assertTrue(!new File(DownloadManager.instance().createPath(26).getChaptersInfoPath("502")).exists());
    }

    /**
     * Two chapters of an album downloaded through the download queue, their media addresses set
     * by the test as a paid fee would give them: the album is on the shelf once, as a type-27 book.
     */
    @Test
    public void finishedAlbumDownloadPutsTheAlbumOnTheShelfOnce() throws Exception {
        // Registers the cache directory's file system with 100000 in each count, so free-space
        // checks during the download see room.
        ShadowStatFs.registerStats(new File(StorageUtil.getCacheSDCardDir()), 100000, 100000, 100000);
        // ActivityCartoon is marked as the top task and started before the download begins.
        TopTask.onTop(ActivityCartoon.class);
        Robolectric.buildActivity(ActivityCartoon.class).setup();
        List<DownloadTask> chapters = new ArrayList<DownloadTask>();
        for (int n = 1; n <= 2; n++) {
            File media = server.file("files/voice/43/" + n + ".abk");
            media.getParentFile().mkdirs();
            // 2048 bytes per chapter; only the file's presence and size matter here.
            Files.write(media.toPath(), new byte[2048]);
            DownloadTask task = new DownloadTask(43, "Night Tales", n, "Part " + n, 27);
            // The media address is set by hand and points at the file just written.
            task.mMediaUrl = server.baseUrl() + "/files/voice/43/" + n + ".abk";
            chapters.add(task);
        }
        BatchDownloaderManager.instance().startDownloadListWithCheckNetwork(chapters);
        // Starting the list shows an alert first; its positive button lets the downloads go ahead.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Done when the album is on the shelf as type 27 and chapter 2's task has left the queue.
        await(() -> VoiceChapterFetcher.queryBookExist(43, 27) && !BatchDownloaderManager.instance().isTaskExist(43, 2, 27));
        // Gives file writes from the last task time to finish before checking the file.
        Thread.sleep(300);
        assertTrue(new File(chapters.get(1).mMediaFilePath).exists());

        List<BookItem> shelved = new ArrayList<BookItem>();
        for (BookItem book : DBAdapter.getInstance().queryALLBook()) {
            if (book.mBookID == 43) {
                shelved.add(book);
            }
        }
        // Exactly one shelf entry for book 43, although two chapters finished.
        assertEquals(1, shelved.size());
        assertEquals(27, shelved.get(0).mType);
        assertEquals("Night Tales", shelved.get(0).mName);
    }
}
