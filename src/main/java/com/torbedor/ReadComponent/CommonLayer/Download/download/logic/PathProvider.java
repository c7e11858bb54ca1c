/*
 * Maps book and chapter ids to file locations under one base directory: info files, chapter
 * resources and their temp files, tokens, URL caches and covers. The legacy paths are used only
 * when migrating older files. DownloadManager holds one implementation per type code, and
 * DefaultPathProvider is one of them.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

import java.util.List;

public interface PathProvider {

    String getBasePath();

    String getFilesPath();

    List<String> getBookInfoPathList();

    @Deprecated
    List<String> getLegacyBookInfoPathList();

    String getBookInfoPath(String bookId);

    String getChaptersInfoPath(String bookId);

    String getResourcePath(String bookId, int chapterId);

    String getResourceTempPath(String bookId, int chapterId);

    List<Integer> getResourceIdList(String bookId);

    String getCoverPath(int bookId);

    @Deprecated
    String getLegacyBookInfoPath(int bookId);

    @Deprecated
    String getLegacyChaptersInfoPath(int bookId);

    String getPlayTaskPath(String bookId);

    @Deprecated
    String getLegacyPlayTaskPath(int bookId);

    @Deprecated
    String getLegacyDownloadListPath();

    String getTokenPath(String bookId, int chapterId);

    String getUrlCachePath(String bookId, int chapterId);
}
