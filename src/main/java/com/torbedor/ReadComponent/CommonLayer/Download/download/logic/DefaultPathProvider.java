/*
 * Builds the on-disk layout for downloaded albums under PluginBridge's work directory plus
 * "album/": book info files in info/, per-chapter files in files/<bookId>/, and covers in cover/.
 * Single-path getters only join strings, except getCoverPath, which also creates the cover folder.
 * List getters scan a folder and return an empty list when it is missing. Legacy getters name the
 * older file formats that DownloadManager reads and converts to the current names.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

import com.torbedor.iReader.plugin.PluginBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class DefaultPathProvider implements PathProvider {

    public DefaultPathProvider() {}

    @Override
    public String getBasePath() {
        // Every other path is built from this one. No separator is added between the work
        // directory and "album/", so the work directory string must already end in one.
        return PluginBridge.getWorkDir() + "album/";
    }

    @Override
    public String getFilesPath() {
        return getBasePath() + "files/";
    }

    @Override
    public List<String> getBookInfoPathList() {
        // Returns the full paths of current-format book info files, those ending in "_bk.a", in
        // info/. Chapter lists ("_cp.a") and play-task files in the same folder are skipped.
        List<String> result = new ArrayList<>();
        String dirPath = getBasePath() + "info/";
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            return result;
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.getName().endsWith("_bk.a")) {
                result.add(file.getPath());
            }
        }
        return result;
    }

    @Deprecated
    @Override
    public List<String> getLegacyBookInfoPathList() {
        List<String> result = new ArrayList<>();
        String dirPath = getBasePath() + "info/";
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            return result;
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.getName().endsWith("_book.info")) {
                result.add(file.getPath());
            }
        }
        return result;
    }

    @Override
    public String getBookInfoPath(String bookId) {
        // For bookId "42" this gives <base>info/42_bk.a, which is the suffix getBookInfoPathList
        // matches.
        return getBasePath() + "info/" + bookId + "_bk.a";
    }

    @Override
    public String getChaptersInfoPath(String bookId) {
        return getBasePath() + "info/" + bookId + "_cp.a";
    }

    @Override
    public String getResourcePath(String bookId, int chapterId) {
        // For bookId "42" and chapterId 7 this gives <base>files/42/7.abk. The temp, token and
        // URL-cache paths below use the same folder and differ only by suffix.
        return getBasePath() + "files/" + bookId + "/" + chapterId + ".abk";
    }

    @Override
    public String getResourceTempPath(String bookId, int chapterId) {
        return getBasePath() + "files/" + bookId + "/" + chapterId + ".abk.tmp";
    }

    @Override
    public List<Integer> getResourceIdList(String bookId) {
        List<Integer> result = new ArrayList<>();
        String dirPath = getBasePath() + "files/" + bookId;
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            return result;
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.getName().endsWith(".abk")) {
                result.add(Integer.parseInt(file.getName().substring(0, file.getName().lastIndexOf("."))));
            }
        }
        return result;
    }

    @Override
    public String getCoverPath(int bookId) {
        // Creates the cover folder if it is absent, so callers can write to the returned path
        // directly. mkdir creates only this one level.
        File dir = new File(getBasePath() + "cover");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return getBasePath() + "cover/" + bookId + ".jpg";
    }

    @Deprecated
    @Override
    public String getLegacyBookInfoPath(int bookId) {
        return getBasePath() + "info/" + bookId + "_book.info";
    }

    @Deprecated
    @Override
    public String getLegacyChaptersInfoPath(int bookId) {
        return getBasePath() + "info/" + bookId + "_chapters.info";
    }

    @Override
    public String getPlayTaskPath(String bookId) {
        return getBasePath() + "info/" + bookId + "_playtasker.i";
    }

    @Override
    public String getLegacyPlayTaskPath(int bookId) {
        return getBasePath() + "info/" + bookId + "_playtasker.info";
    }

    @Override
    public String getTokenPath(String bookId, int chapterId) {
        return getBasePath() + "files/" + bookId + "/" + chapterId + ".token";
    }

    @Deprecated
    @Override
    public String getLegacyDownloadListPath() {
        return getBasePath() + "downlist.info";
    }

    @Override
    public String getUrlCachePath(String bookId, int chapterId) {
        return getBasePath() + "files/" + bookId + "/" + chapterId + ".online";
    }
}
