package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The read-ahead cache (ChapCacheManager): a chapter after the one being read is fee-checked
 * (type 7) and cached, and the fee answer sets how many more may be cached; a paid chapter is not
 * cached and sets the limit to 0.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapCacheManagerTest {

    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
        // Six chapters, the first three free.
        Ebk3DownloadManagerTest.book(server, 21, 6, 3);
    }

    private boolean requested(String path, String query) {
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path) && r.query != null && r.query.contains(query)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void nextChapterIsCachedUpToTheLimitTheFeeAnswerSets() throws Exception {
        final ChapCacheManager cache = ChapCacheManager.getInstance();
        // Reading chapter index 0: the next one (index 1, the book's chapter 2) is cached.
        final File next = new File(AppPaths.getChapPathName(21, 1));
        assertEquals(next.getPath(), cache.startTask(21, 1));
        Ebk3DownloadManagerTest.await("cached chapter", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return next.isFile() && cache.getTaskCount() == 0;
            }
        });
        assertEquals("cap2", new String(Files.readAllBytes(next.toPath()), "UTF-8"));
        // One more free chapter follows chapter 2.
        assertEquals(1, cache.getNextCacheChapMaxNum());

        // The book's chapter 4 is paid: its fee check stops the cache and nothing is fetched.
        cache.startTask(21, 3);
        Ebk3DownloadManagerTest.await("paid chapter refused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cache.getNextCacheChapMaxNum() == 0 && cache.getTaskCount() == 0;
            }
        });
        assertFalse(new File(AppPaths.getChapPathName(21, 3)).exists());
        assertFalse(requested("/download/ebk3/chapter", "cp=4"));
    }
}
