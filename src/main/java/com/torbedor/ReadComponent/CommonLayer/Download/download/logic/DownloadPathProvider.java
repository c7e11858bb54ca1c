/*
 * Builds every on-disk path under PluginBridge.getWorkDir() plus "ting/", computing it again on
 * each call. The info/ folder holds per-book metadata, both current (_bk.a, _cp.a, _playtasker.i)
 * and legacy (_book.info, _chapters.info, _playtasker.info). The files/<bookId>/ folder holds
 * per-chapter .abk, .abk.tmp, .token and .online2 files, and cover/ holds one jpg per book.
 * getCoverPath creates the cover folder if needed, and the three list methods read the file
 * system; the other methods only build strings.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

import com.torbedor.iReader.plugin.PluginBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class DownloadPathProvider implements PathProvider {

    DownloadPathProvider() {
    }

    @Override
    public String getBasePath() {
        // For example, a work dir of "W/" gives "W/ting/"; the work dir is expected to end with a
        // separator, since nothing is inserted.
        return PluginBridge.getWorkDir() + "ting/";
    }

    @Deprecated
    @Override
    public String getLegacyDownloadListPath() {
        return getBasePath() + "downlist.info";
    }

    @Override
    public String getBookInfoPath(String bookId) {
        // For example, bookId "42" gives "W/ting/info/42_bk.a".
        return getBasePath() + "info/" + bookId + "_bk.a";
    }

    @Override
    public String getChaptersInfoPath(String bookId) {
        return getBasePath() + "info/" + bookId + "_cp.a";
    }

    @Override
    public String getTokenPath(String bookId, int chapterId) {
        return getBasePath() + "files/" + bookId + "/" + chapterId + ".token";
    }

    @Override
    public String getUrlCachePath(String bookId, int chapterId) {
        return getBasePath() + "files/" + bookId + "/" + chapterId + ".online2";
    }

    @Override
    public String getResourceTempPath( String bookId, int chapterId) {
        return getBasePath() + "files/" + bookId + "/" + chapterId + ".abk.tmp";
    }

    @Override
    public String getResourcePath( String bookId, int chapterId) {
        // For example, bookId "42" and chapter 7 give "W/ting/files/42/7.abk"; the temp path is
        // this plus ".tmp".
        return getBasePath() + "files/" + bookId + "/" + chapterId + ".abk";
    }

    @Override
    public String getPlayTaskPath( String bookId) {
        return getBasePath() + "info/" + bookId + "_playtasker.i";
    }

    @Override
    public String getCoverPath(int bookId) {
        // mkdir creates only the last folder and its result is ignored; the returned path is built
        // the same way either way.
        File file = new File(getBasePath() + "cover");
        if (!file.exists()) {
            //文件夹不存在 创建
            file.mkdir();
        }
        return getBasePath() + "cover/" + bookId + ".jpg";
    }

    @Deprecated
    @Override
    public String getLegacyBookInfoPath(int bookId) {
        return getBasePath() + "info/" + bookId + "_book.info";
    }

    @Override
    public List<String> getBookInfoPathList() {
        List<String> list = new ArrayList<>();
        String infoPath = getBasePath() + "info/";
        File fp = new File(infoPath);
        // A missing or non-directory info folder yields an empty list.
        if (!fp.isDirectory()) {
            return list;
        }

        for (File file : fp.listFiles()) { //遍历每一本书式资源的info

            if (file.getName().endsWith("_bk.a")) {

                list.add(file.getPath());
            }

        }
        return list;
    }

    @Override
    public List<Integer> getResourceIdList(String bookId) {
        List<Integer> list = new ArrayList<Integer>();
        String bookPath = getBasePath() + "files/" + bookId;//书式资源文件夹
        File fp = new File(bookPath);
        if (!fp.isDirectory()) {
            return list;
        }

        for (File item : fp.listFiles()) { //遍历每本书的音频资源文件

            // The stem before the last dot is parsed as the chapter id, and a non-numeric stem
            // makes parseInt throw.
            if (item.getName().endsWith(".abk")) {
                String resourceIds = item.getName().substring(0, item.getName().lastIndexOf("."));
                list.add(Integer.parseInt(resourceIds));
            }

        }


        return list;
    }

    @Deprecated
    @Override
    public List<String> getLegacyBookInfoPathList() {
        List<String> list = new ArrayList<>();
        String infoPath = getBasePath() + "info/";
        File fp = new File(infoPath);
        if (!fp.isDirectory()) {
            return list;
        }

        for (File file : fp.listFiles()) { //遍历每一本书式资源的info

            if (file.getName().endsWith("_book.info")) {

                list.add(file.getPath());
            }

        }
        return list;
    }

    @Override
    public String getLegacyPlayTaskPath( int bookId) {
        return getBasePath() + "info/" + bookId + "_playtasker.info";
    }

    @Deprecated
    @Override
    public String getLegacyChaptersInfoPath(int bookId) {
        return getBasePath() + "info/" + bookId + "_chapters.info";
    }

    @Override
    public String getFilesPath() {
        return getBasePath() + "files/";
    }
}
