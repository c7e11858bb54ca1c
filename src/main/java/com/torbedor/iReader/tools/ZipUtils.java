/*
 * Builds zip archives from file lists or folder trees, compresses byte arrays or strings into gzip
 * or single-entry zip form, and extracts zip archives to disk or into memory with filters by entry
 * name, prefix, regex, exact name or enclosing directory. Extractors either open the archive for
 * random access with ZipFile or read it in order with ZipInputStream. Most of them drop entries
 * whose name contains "../" or whose resolved target lies outside the output directory according
 * to isInsideDir. Failures are mostly logged and turned into false, null, "" or an empty list,
 * while ZipFiles and zipFolder throw to the caller.
 */
package com.torbedor.iReader.tools;

import com.torbedor.iReader.plugin.PluginUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The static helpers keep all their state in locals; only the instance methods unzip,
 * unzipForPlugin and unzipStreamToPath write fileList, and each clears it before extracting.
 */
public final class ZipUtils {
    // 解压后的文件列表
    ArrayList<String> fileList = new ArrayList<String>();

    /**
     * Writes a flat archive: each existing path becomes one entry named by FileUtil.getName, so
     * directory structure is dropped and two files with the same name give duplicate entry names,
     * which ZipOutputStream rejects with a ZipException. Paths that do not exist are skipped
     * silently. If no entry at all was written, the empty archive is deleted and a bare Exception
     * is thrown.
     */
    public static void ZipFiles(List<String> filePathList, String targetFilename) throws Exception {
        // Create an ouput stream for the file we want to create.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(targetFilename));
        // Becomes true after the first entry is fully copied; decides at the end whether the
        // archive is kept.
        boolean hasFile = false;
        try {
            for (int i = 0; i < filePathList.size(); i++) {
                String filePath = filePathList.get(i);
                // Create one zip entry per included file
                if (FileUtil.isExist(filePath) && filePath != null) {
                    String filename = FileUtil.getName(filePath);
                    if (filename != null) {
                        // Only the base name is used as the entry name, so a file under any folder
                        // lands at the archive root.
                        ZipEntry zipEntry = new ZipEntry(filename);
                        // Opened before putNextEntry so a missing or unreadable file fails before
                        // an entry header is written; the finally below closes it even when the
                        // copy throws.
                        FileInputStream fis = new FileInputStream(filePath);
                        try {
                            zos.putNextEntry(zipEntry);
                            // Read the content of the file and write to the ZipOutputStream
                            byte[] buffer = new byte[4096];
                            int bytesRead;
                            // Copies in 4096-byte chunks until read returns -1 at end of file.
                            while ((bytesRead = fis.read(buffer)) != -1) {
                                zos.write(buffer, 0, bytesRead);
                            }
                            // Close the zip entry
                            zos.closeEntry();
                        } finally {
                            fis.close();
                        }
                        hasFile = true;
                    }
                }
            }
            // finish writes the central directory; close runs in finally so the output file handle
            // is released even when an entry fails.
            zos.finish();
        } finally {
            zos.close();
        }
        // Runs after the stream is closed, so the file can be deleted. For example, a list of two
        // paths that both do not exist leaves an empty archive that is removed here before the
        // exception.
        if (!hasFile) {
            FileUtil.delete(targetFilename);
            throw new Exception();
        }
    }

    /**
     * @param sourcePath   压缩的文件所在目录（例如：/sdcard/）
     * @param entryName   压缩的文件实体路径（例如：aaa/bbb/a.txt）
     * @param zipOutputSteam   zipOutputStream
     */
    private static void addEntryToZip(String sourcePath, String entryName, ZipOutputStream zipOutputSteam) throws Exception {
        // A null stream makes the whole call a no-op rather than an error.
        if (zipOutputSteam == null) {
            return;
        }
        // sourcePath is concatenated directly, so it must end with a separator; zipFolder passes
        // the folder's parent plus File.separator.
        File file = new File(sourcePath + entryName);
        // Regular files get one entry holding their bytes; its entry is closed by the closeEntry
        // call at the end of the method.
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(entryName);
            FileInputStream fis = new FileInputStream(file);
            zipOutputSteam.putNextEntry(zipEntry);

            int len;
            byte[] buffer = new byte[4096];

            while ((len = fis.read(buffer)) != -1) {
                zipOutputSteam.write(buffer, 0, len);
            }
            fis.close();
        } else {
            String fileList[] = file.list();
            // 如果是空文件夹，那么创建它
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(entryName + File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }
            // 如果是文件夹，递归
            for (int i = 0; i < fileList.length; i++) {
                // Recurses with the child appended to the entry path. Example: sourcePath
                // "/sdcard/", entryName "docs" and child "a.txt" read /sdcard/docs/a.txt into
                // entry "docs/a.txt".
                addEntryToZip(sourcePath, entryName + File.separator + fileList[i], zipOutputSteam);
            }
        }
        // For a file this ends the data just written; after the directory branch each child has
        // already closed its own entry, and ZipOutputStream.closeEntry does nothing when no entry
        // is open.
        zipOutputSteam.closeEntry();
    }

    /**
     * Adds a file or a whole tree under the prefix zipPath; a blank or whitespace-only prefix
     * places the item at the archive root. Directories contribute entries only for the files
     * inside them, so empty folders produce nothing.
     */
    private static void addFileToZip(File fileToZip, ZipOutputStream zipOutputStream, String zipPath) throws IOException {
        BufferedInputStream bis = null;
        try {
            // The separator is added only for a non-blank prefix. Example: zipPath "" and file
            // "book" give "book"; a file "c.txt" inside it is then added with zipPath "book" and
            // becomes "book" + separator + "c.txt".
            String zipEntryStr = zipPath + (zipPath.trim().length() == 0 ? "" : File.separator) + fileToZip.getName();
            if (fileToZip.isDirectory() == false) {
                byte data[] = new byte[4096];
                // 读入需要下载的文件的内容，打包到zip文件
                bis = new BufferedInputStream(new FileInputStream(fileToZip), 4096);
                ZipEntry entry = new ZipEntry(zipEntryStr);

                zipOutputStream.putNextEntry(entry);
                int count;
                while ((count = bis.read(data)) != -1) {
                    zipOutputStream.write(data, 0, count);
                }
                // Flushes the compressed data before the entry is closed.
                zipOutputStream.flush();
                zipOutputStream.closeEntry();
            } else {
                File[] fileList = fileToZip.listFiles();
                // Each child is added with this item's entry path as its prefix, so nesting in the
                // archive mirrors nesting on disk.
                for (File file : fileList) {
                    addFileToZip(file, zipOutputStream, zipEntryStr);
                }
            }
        } finally {
            // bis is still null on the directory branch and when opening the file failed.
            FileUtil.close(bis);
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
     * target passes if it equals the base or starts with the base plus a separator; the added
     * separator stops "/data/out2/x" from passing for base "/data/out". The endsWith test covers a
     * canonical base that already ends in a separator, such as a root directory.
     */
    private static boolean isInsideDir(String baseDir, File target) throws IOException {
        String base = new File(baseDir + File.separator).getCanonicalPath();
        String dest = target.getCanonicalPath();
        return dest.equals(base) || dest.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * <p>
     * 方法名：gZip<br>
     * 功能：gZip压缩
     *
     * @param data 待压缩数据
     * @return byte[] 压缩后的数据
     */
    public static byte[] gZip(byte[] data) {
        // Stays null when compression throws, so callers get null instead of an exception.
        byte[] b = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            // finish writes the gzip trailer; without it the bytes taken from bos would be
            // incomplete.
            gzip.finish();
            gzip.close();
            b = bos.toByteArray();
            bos.close();
        } catch (Exception ex) {
            // The exception is only printed; the null result is the caller's only signal.
            ex.printStackTrace();
        }
        return b;
    }

    /**
     * Returns a snapshot of the entries or null when the archive cannot be opened. The entries are
     * copied into a list before the ZipFile is closed, so the returned enumeration can still be
     * walked after this method returns.
     */
    public static final Enumeration<?> getEntries(File file) throws IOException {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            // Collections.list drains the live enumeration while the ZipFile is still open.
            Enumeration<?> result = Collections.enumeration(Collections.list(zipFile.entries()));
            return result;
        } catch (Exception e) {
            return null;
        } finally {
            // Closes the archive in every case, after the result has been built.
            if (zipFile != null) {
                zipFile.close();
            }
        }
    }

    /**
     * Never throws: when getEntries returns null or a cast or read fails, the catch ends the loop
     * and whatever names were collected so far are returned, which is an empty list for an archive
     * that cannot be opened.
     */
    public static final ArrayList<String> getEntriesNames(File file) {
        ArrayList<String> names = new ArrayList<String>();
        try {
            Enumeration<?> entries = getEntries(file);
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                names.add(getEntryName(entry));
            }
        } catch (Exception e) {
        }
        return names;
    }

    /**
     * Returns the stored name unchanged; the declared exception cannot come from this body.
     */
    public static final String getEntryName(ZipEntry entry) throws UnsupportedEncodingException {
        return entry.getName();
    }

    /**
     * <p>
     * 方法名：unGZip<br>
     * 功能：unGZip解压
     *
     * @param data 待解压数据
     * @return byte[] 解压后的数据
     */
    public static byte[] unGZip(byte[] data) {
        // Stays null when the input is not valid gzip data or reading fails.
        byte[] b = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            GZIPInputStream gzip = new GZIPInputStream(bis);
            byte[] buf = new byte[1024];
            int num = -1;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Inflates 1024 bytes at a time until the gzip stream reports its end with -1.
            while ((num = gzip.read(buf, 0, buf.length)) != -1) {
                bos.write(buf, 0, num);
            }
            b = bos.toByteArray();
            bos.flush();
            bos.close();
            gzip.close();
            bis.close();
        } catch (Exception ex) {
            // Only printed; the null result tells the caller decompression failed.
            ex.printStackTrace();
        }
        return b;
    }

    /**
     * Extracts the files found under the archive folder dirPath into destPath, dropping each
     * entry's first path segment. A directory entry ending in dirPath + "/" switches the filter to
     * that entry's full name, and later file entries are kept only if their names contain the
     * current filter. Entries are read in archive order, so the switch affects only files that
     * follow the matching directory entry. On an I/O error the loop stops and the files written so
     * far are deleted; folders are left in place.
     */
    public static final boolean unZipDirFile(String srcPath, String destPath, String dirPath) {
        File srcFile = new File(srcPath);
        ZipFile zipFile;
        File pFile = new File(destPath);
        // The output root is created up front; the per-entry parents are created later.
        if (!pFile.exists()) {
            pFile.mkdirs();
        }
        try {
            // An unreadable or corrupt archive ends the call with false before any entry is
            // touched.
            zipFile = new ZipFile(srcFile);
        } catch (ZipException e) {
            LogUtil.e(e);
            return false;
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
        @SuppressWarnings("rawtypes")
        Enumeration emu = zipFile.entries();
        boolean result = true;
        ZipEntry zipEnt = null;
        InputStream is = null;
        File zipFileItem = null;
        OutputStream os = null;
        String imageStart = dirPath;
        ArrayList<File> list = new ArrayList<File>();
        // Ensures the filter ends with "/" so "img" cannot match "img2/..." as a prefix of a
        // folder name.
        if (!imageStart.endsWith("/")) {
            imageStart += "/";
        }
        // 目录条目按原始目录名匹配，文件条目按当前命中的目录匹配
        String dirSuffix = imageStart;
        while (emu.hasMoreElements()) {
            zipEnt = (ZipEntry) emu.nextElement();
            try {
                is = zipFile.getInputStream(zipEnt);
                String zipName = zipEnt.getName();
                // Drops the first path segment: "book/images/a.png" becomes "images/a.png"; a name
                // with no "/" stays as it is because indexOf gives -1 and the substring starts at
                // 0.
                String zipNameItem = zipName.substring(zipName.indexOf('/') + 1);
                String fileName = destPath + File.separator + zipNameItem;
                String gbk_name = fileName;
                // Entries that resolve outside destPath are skipped, closing the stream that was
                // opened for them.
                if (!isInsideDir(destPath, new File(gbk_name))) {
                    FileUtil.close(is);
                    continue;
                }
                // Runs for every entry that passes the containment check, before the directory and
                // filter checks below decide whether it is written.
                FileUtil.createDirWithFile(gbk_name);
                zipFileItem = new File(gbk_name);
                // Directory entries are never written; they only move the filter. Example: dirPath
                // "images" and entry "book/images/" make the filter "book/images/".
                if (zipEnt.isDirectory()) {
                    if (zipName.endsWith(dirSuffix)) {
                        imageStart = zipName;
                    }
                    continue;
                } else {
                    // Substring match, so the filter may occur anywhere in the entry name.
                    if (zipName.indexOf(imageStart) < 0) {
                        continue;
                    }
                    LogUtil.E("log", zipName + "  " + imageStart);
                }
                // Writes the entry over whatever file is already at that path.
                os = new BufferedOutputStream(new FileOutputStream(zipFileItem));
                byte[] buffer = new byte[4096];
                int readLen = 0;
                while ((readLen = is.read(buffer)) > 0) {
                    os.write(buffer, 0, readLen);
                }
                // Recorded once its copy has completed, so only files in this list are removed on
                // rollback.
                list.add(zipFileItem);
                is.close();
                os.close();
            } catch (IOException e) {
                LogUtil.e(e);
                result = false;
                // The first I/O error ends extraction; the remaining entries are not visited.
                break;
            }
        }
        // 如果出错，删除解压后的文件
        if (!result) {
            // Rollback deletes each recorded file that still exists.
            int len = list.size();
            for (int i = 0; i < len; i++) {
                File file = list.get(i);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        try {
            // A close failure is only logged and does not change the result.
            zipFile.close();
        } catch (IOException e) {
            LogUtil.e(e);
        }
        return result;
    }

    /**
     * <p>
     * 方法名：unZipFile<br>
     * 功能：unZipFile解压zip文件到其所在目录
     *
     * @param file zip文件
     * @return boolean 解压成功返回true，否则返回false
     */
    public static final boolean unZipFile(File file) {
        ZipFile zipFile;
        try {
            zipFile = new ZipFile(file);
        } catch (ZipException e) {
            LogUtil.e(e);
            return false;
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
        // Extracts next to the archive: its parent directory is the output root.
        String path = file.getParent();
        ArrayList<File> list = new ArrayList<File>();
        @SuppressWarnings("rawtypes")
        Enumeration emu = zipFile.entries();
        boolean result = true;
        ZipEntry zipEnt = null;
        InputStream is = null;
        File zipFileItem = null;
        OutputStream os = null;
        while (emu.hasMoreElements()) {
            zipEnt = (ZipEntry) emu.nextElement();
            try {
                is = zipFile.getInputStream(zipEnt);

                // The entry name keeps its full path, so folders inside the archive are recreated
                // under the parent directory.
                String zipItem = path + File.separator + zipEnt.getName();
                String gbk_name = zipItem;
                zipFileItem = new File(gbk_name);
                // Entries resolving outside the output root are skipped and their stream closed.
                if (!isInsideDir(path, zipFileItem)) {
                    FileUtil.close(is);
                    continue;
                }

                // Parent folders are created for new targets only; an existing target already has
                // them.
                if (!zipFileItem.exists()) {
                    File pFile = zipFileItem.getParentFile();
                    if (!pFile.exists())
                        pFile.mkdirs();
                }
                // Directory entries need no file; their folders appear as parents of the files
                // they hold.
                if (zipEnt.isDirectory())
                    continue;
                zipFileItem.createNewFile();
                // Recorded before the copy, so a file left partial by a failed copy is also
                // deleted on rollback.
                list.add(zipFileItem);
                os = new BufferedOutputStream(new FileOutputStream(zipFileItem));
                byte[] buffer = new byte[4096];
                int readLen = 0;
                while ((readLen = is.read(buffer)) > 0) {
                    os.write(buffer, 0, readLen);
                }
                FileUtil.close(is);
                FileUtil.close(os);
            } catch (IOException e) {
                LogUtil.e(e);
                result = false;
                break;
            }
        }
        // Removes only files created in this call; folders stay.
        if (!result) {
            for (File item : list) {
                if (item.exists()) {
                    item.delete();
                }
            }
        }
        try {
            zipFile.close();
        } catch (IOException e) {
            LogUtil.e(e);
        }
        return result;
    }

    /**
     * 根据正则表达式解zip包, 返回最后解出的文件路径
     *
     * @param zipFileStr 压缩文件绝对路径
     * @param zipPath    解压文件目录
     * @param pattern    正则表达式
     * @param isCreate   是否在解出第一个匹配的文件后返回
     */
    public static String unzipFileByReg(String zipFileStr, String zipPath, String pattern, boolean isCreate) {
        // Extracts entries whose zipPath-prefixed name matches the regex; the returned path is
        // that of the last file written, or the first when isCreate is true, and "" when none
        // matched.
        InputStream in = null;
        ZipInputStream zf = null;
        // 定义一个8KB的byte缓冲区(可以根据需求添加缓冲区)
        byte[] buf = new byte[8192];
        // The pattern is compiled once and its matcher reused for each entry through reset.
        Pattern p = Pattern.compile(pattern);
        Matcher matcher = p.matcher("");
        String path = "";
        try {
            File zipFile = new File(zipFileStr);
            in = new FileInputStream(zipFile);
            // ZipInputStream
            zf = new ZipInputStream(in);
            // 条目
            ZipEntry entry = null;
            while ((entry = zf.getNextEntry()) != null) {
                // 条目名称
                String entryName = entry.getName();
                //禁止zip文件名中出现跳目录存放
                if(entryName.contains("../")){
                    continue;
                }
                // The regex sees the output prefix too, so a pattern anchored at the start must
                // include zipPath.
                entryName = zipPath + entryName;
                // 匹配指定目录下的文件
                boolean result = matcher.reset(entryName).find();
                if (!result) {
                    // 不匹配则跳过
                    continue;
                }
                // When zipPath is an existing directory each match goes to zipPath + entryName
                // with its parents prepared; otherwise zipPath itself is the output file and each
                // match overwrites it.
                File temp = new File(zipPath);
                if (temp.isDirectory()) {
                    FileUtil.createDirWithFile(entryName);
                    temp = new File(entryName);
                }
                FileOutputStream out = new FileOutputStream(temp);
                int len = 0;
                // ZipInputStream.read returns -1 at the end of the current entry, not the whole
                // archive, so only this entry's bytes are copied.
                while ((len = zf.read(buf, 0, 8192)) != -1) {
                    out.write(buf, 0, len);
                }
                out.close(); // 释放完资源后记得关闭
                path = temp.getAbsolutePath();
                // Returning here still runs the finally block that closes both streams.
                if (isCreate) {
                    return path;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            try {
                in.close();
                zf.close();
            } catch (Exception e) {
            }
        }
        // Holds "" when no entry matched or the first open failed.
        return path;
    }

    /**
     * 解出zip包中以指定前缀开头的条目
     *
     * @param zipFileStr 压缩文件绝对路径
     * @param zipPath    解压文件目录
     * @param pattern    条目名前缀
     * @param conSuffix  生成最终so文件名用的后缀
     * @return 遍历完所有条目返回true，出错返回false
     */
    public static boolean unzipFileByRegForPlug(String zipFileStr, String zipPath, String pattern, String conSuffix) {
        // Extracts entries whose raw names start with the given prefix, writing each under the
        // name PluginUtil.getFinalSoName builds from zipPath + entryName and conSuffix. Returns
        // true once every entry has been visited, even if none matched, and false after any
        // exception.
        InputStream in = null;
        ZipInputStream zf = null;
        // 定义一个8KB的byte缓冲区
        byte[] buf = new byte[1024 * 8];
        boolean result = false;
        try {
            File zipFile = new File(zipFileStr);
            in = new FileInputStream(zipFile);
            // ZipInputStream
            zf = new ZipInputStream(in);
            // 条目
            ZipEntry entry = null;
            while ((entry = zf.getNextEntry()) != null) {
                // 条目名称
                String entryName = entry.getName();
                //禁止zip文件名中出现跳目录存放
                if(entryName.contains("../")){
                    continue;
                }
                // Computed for every entry not dropped by the "../" check, before the prefix test.
                String finalSoName = PluginUtil.getFinalSoName(zipPath + entryName, conSuffix);
                // 匹配指定目录下的文件
                boolean match = entryName.startsWith(pattern);
                if (!match) {
                    // 不匹配则跳过
                    continue;
                }
                // Same rule as unzipFileByReg: a directory zipPath gives one output file per
                // entry, otherwise zipPath itself is written each time.
                File temp = new File(zipPath);
                if (temp.isDirectory() ) {
                    FileUtil.createDirWithFile(finalSoName);
                    temp = new File(finalSoName);
                }
                FileOutputStream out = new FileOutputStream(temp);
                int len = 0;
                while ((len = zf.read(buf, 0, 8192)) != -1) {
                    out.write(buf, 0, len);
                }
                out.close(); // 释放完资源后记得关闭
            }
            // Reached only when the loop ran to the end without an exception.
            result = true;
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            try {
                in.close();
                zf.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Does the same work as unzipFileByRegForPlug but opens the archive with ZipFile, returning
     * false at once when the file does not exist. The final output name is computed only for
     * entries that pass the prefix test.
     */
    public static boolean unzipFileByRegForPlugOpt(String zipFile, String zipPath, String pattern, String conSuffix) {
        File temp;
        FileOutputStream out = null;
        InputStream inputStream = null;
        ZipFile zf = null;
        try {
            File file = new File(zipFile);
            if (!file.exists())
                return false;
            zf = new ZipFile(file);
            // 定义一个8KB的byte缓冲区
            byte[] buf = new byte[1024 * 8];
            boolean result = false;
            Enumeration<?> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // 条目名称
                String entryName = entry.getName();
                //禁止zip文件名中出现跳目录存放
                if (entryName.contains("../")) {
                    continue;
                }

                // 匹配指定目录下的文件
                boolean match = entryName.startsWith(pattern);
                if (!match) {
                    // 不匹配则跳过
                    continue;
                } else {
                    // Only matching entries are renamed; the name now includes zipPath.
                    entryName = PluginUtil.getFinalSoName(zipPath + entryName, conSuffix);
                }

                temp = new File(zipPath);
                if (temp.isDirectory()) {
                    FileUtil.createDirWithFile(entryName);
                    temp = new File(entryName);
                }

                // A fresh pair of streams is opened for each entry and closed at the end of the
                // iteration; after an exception the finally block closes the last pair.
                inputStream = zf.getInputStream(entry);
                out = new FileOutputStream(temp);
                int len;
                while ((len = inputStream.read(buf, 0, 8192)) != -1) {
                    out.write(buf, 0, len);
                }

                out.close(); // 释放完资源后记得关闭
                inputStream.close();
            }
            result = true;
            // Returns true after walking every entry, whether or not any matched.
            return result;
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            try {
                Util.close(inputStream);
                Util.close(out);
                if (zf != null) {
                    zf.close();
                }
            } catch (Exception e) {
            }
        }

        // Reached only after an exception was logged.
        return false;
    }

    /**
     * 解zip包中名称相同的条目, 返回ZIPentry文件压缩前的内容
     *
     * @param zipFileStr 压缩文件绝对路径
     * @param pattern    条目名称
     */
    public static String unzipFileStringByRegForPlug(String zipFileStr, String pattern) {
        // Returns the text of the first non-empty entry whose name equals pattern exactly, or null
        // when the archive is missing, no such entry has content, or an error occurs.
        String zipContent = null;
        InputStream in = null;
        ByteArrayOutputStream zo = null;
        ZipFile zf = null;
        // 定义一个8KB的byte缓冲区
        byte[] buf = new byte[1024 * 8];
        try {
            File zipFile = new File(zipFileStr);
            if (!zipFile.exists())
                return null;
            zf = new ZipFile(zipFile);
            Enumeration<?> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // 条目名称
                String entryName = entry.getName();
                boolean match = entryName.equals(pattern);
                if (!match) {
                    // 不匹配则跳过
                    continue;
                } else {
                    // A new buffer is used for each matching entry, so text from one match never
                    // mixes with another.
                    zo = new ByteArrayOutputStream();
                    in = zf.getInputStream(entry);
                    int len = 0, cnt = 0;
                    while ((len = in.read(buf, 0, 8192)) != -1) {
                        zo.write(buf, 0, len);
                        cnt += len;
                    }
                    // An empty matching entry does not stop the search; the loop moves on.
                    if (cnt > 0) {
                        // ByteArrayOutputStream.toString decodes with the platform default
                        // charset, unlike the UTF-8 decoding in unzipFileToStr.
                        zipContent = zo.toString();
                        break;
                    }
                }
            }
            return zipContent;
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            try {
                Util.close(in);
                Util.close(zo);
                if (zf != null) {
                    zf.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 将zip包中指定名称的条目解压到文件
     *
     * @param zipFileStr   压缩文件绝对路径
     * @param saveFileStr  保存的文件路径
     * @param zipEntryName 条目名称
     */
    public static boolean unzipFileToFile(String zipFileStr, String saveFileStr, String zipEntryName) {
        // An empty entry name can never match, so the archive is not opened.
        if ("".equals(zipEntryName)) {
            return false;
        }
        InputStream in = null;
        ZipInputStream zf = null;
        // 定义一个8KB的byte缓冲区
        byte[] buf = new byte[1024 * 8];
        //是否已经解压
        boolean isSucce = false;
        try {
            File zipFile = new File(zipFileStr);
            in = new FileInputStream(zipFile);
            // ZipInputStream
            zf = new ZipInputStream(in);
            // 条目
            ZipEntry entry = null;
            while ((entry = zf.getNextEntry()) != null) {
                // 条目名称
                String entryName = entry.getName();
                //禁止zip文件名中出现跳目录存放
                if(entryName.contains("../")){
                    continue;
                }
                // Exact, case-sensitive comparison with the stored name, including any folder
                // path.
                boolean isFind = zipEntryName.equals(entryName);
                if (!isFind) {
                    continue;
                } else {
                    // The parent folder of saveFileStr must already exist; otherwise
                    // FileOutputStream throws and the call returns false.
                    File temp = new File(saveFileStr);
                    FileOutputStream out = new FileOutputStream(temp);
                    int len = 0;
                    while ((len = zf.read(buf, 0, 8192)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.close(); // 释放完资源后记得关闭
                    isSucce = true;
                    // Only the first matching entry is written.
                    break;
                }
            }
            // false here means the archive was read but held no entry of that name.
            return isSucce;
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            try {
                in.close();
                zf.close();
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * Returns the list object itself, so its contents change when this instance runs another
     * extraction.
     */
    public final ArrayList<String> getFileList() {
        return fileList;
    }

    /**
     * <p>
     * 函数名：unzip<br>
     * 功能：解压zip文件 <br>
     *
     * @param zipFileString zip文件路径(带文件名)
     * @param outPathString 解压文件保存路径
     * @param isOverwrite   如果发现已存在相同文件名的文件，是否覆盖
     */
    public boolean unzip(String zipFileString, String outPathString, boolean isOverwrite) {
        int size;
        byte[] buf = new byte[1024 * 8];

        // fileList describes only this call's output.
        fileList.clear();

        InputStream in = null;
        ZipInputStream zf = null;
        boolean result = true;
        boolean hasFile = false;
        try {
            File zipFile = new File(zipFileString);
            in = new FileInputStream(zipFile);
            // ZipInputStream
            zf = new ZipInputStream(in);
            // 条目
            ZipEntry entry = null;
            while ((entry = zf.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (entryName.contains("../")) {
                    continue; //存在安全隐患的压缩包，不解压
                }
                try {
                    // Entry names keep their folder paths, so the archive tree is rebuilt under
                    // outPathString.
                    File temp = new File(outPathString + File.separator + entryName);
                    if (!entry.isDirectory()) {
                        boolean exists = temp.exists();
                        // Existing files are kept but still listed and counted as extracted.
                        if (!isOverwrite && exists) {//如果存在且参数 不覆盖则保留原文件
                            fileList.add(temp.getAbsolutePath());
                            hasFile = true;
                            continue;
                        }
                        // With overwrite on, the old file is replaced by a new empty file before
                        // the copy.
                        if (isOverwrite && exists) {//如果存在且参数 覆盖则删除后新建
                            temp.delete();
                            temp.createNewFile();
                        }
                        if (!exists) {
                            // New files get their whole parent chain created first.
                            temp.getParentFile().mkdirs(); // 如果存在多级目录则一起创建
                            temp.createNewFile();
                        }

                        FileOutputStream out = new FileOutputStream(temp);
                        try {
                            // Reads until ZipInputStream reports the end of the current entry.
                            while ((size = zf.read(buf, 0, 1024 * 8)) != -1) {
                                out.write(buf, 0, size);
                            }
                        } finally {
                            out.close();
                        }

                        // 添加文件名到fileList里
                        fileList.add(temp.getAbsolutePath());
                    } else {
                        // Directory entries become folders; a failed mkdirs is only logged.
                        if (!temp.exists()) {
                            if (!temp.mkdirs())
                                LogUtil.E("LOG", "unzipFile mkDirs Fail");
                        }
                    }
                    // Set for directory entries too, so an archive holding only folders still
                    // counts as extracted.
                    hasFile = true;
                } catch (IOException e) {
                    // The first I/O error stops extraction without removing files already written;
                    // fileList keeps what was added before it.
                    LogUtil.e(e);
                    result = false;
                    break;
                }
            }
            // Closed on the normal path here and passed again to FileUtil.close in finally.
            zf.close();
            in.close();
        } catch (Exception e) {
            LogUtil.e(e);
            result = false;
        } finally {
            FileUtil.close(zf);
            FileUtil.close(in);
        }
        // 出错或没有解出任何条目时返回false
        if (!result || !hasFile)
            result = false;
        else {
            // true only with no error and at least one entry handled; an archive whose entries
            // were all dropped by the "../" check gives false.
            result = true;
        }
        return result;
    }

    /**
     * <p>
     * 函数名：unzipFileToStr<br>
     * 功能：解压zip文件中的某个文件到内存中 <br>
     *
     * @param zipFileString zip文件路径(带文件名)
     * @param fileString    zip要解的文件路径
     * @return 文件内容（utf-8）
     */
    public String unzipFileToStr(String zipFileString, String fileString) {
        // Returns the entry's UTF-8 text, or "" when the entry is not found or reading fails.
        int size;
        byte[] buf = new byte[1024 * 8];
        String outString = "";
        InputStream in = null;
        ZipInputStream zf = null;
        try {
            File zipFile = new File(zipFileString);
            in = new FileInputStream(zipFile);
            // ZipInputStream
            zf = new ZipInputStream(in);
            // 条目
            ZipEntry entry = null;
            // Shared by the loop, but the break after the first match means only one entry's bytes
            // reach it.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((entry = zf.getNextEntry()) != null) {
                String entryName = entry.getName();
                //禁止zip文件名中出现跳目录存放
                if(entryName.contains("../")){
                    continue;
                }
                boolean isFind = fileString.equals(entryName);
                if (isFind) {
                    while ((size = zf.read(buf, 0, 1024 * 8)) != -1) {
                        bos.write(buf, 0, size);
                    }
                    byte[] dataEnc = bos.toByteArray();
                    // Decoded as UTF-8 regardless of the platform charset.
                    outString = new String(dataEnc, 0, dataEnc.length, "utf-8");

                    break;
                }
            }

        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            try {
                in.close();
                zf.close();
            } catch (Exception e) {
            }
        }
        return outString;
    }

    /**
     * Extracts the whole archive like unzip, except that any entry ending in ".apk" is written as
     * jarName + ".jar" at the output root. Existing files are never kept: when reWriteReadMe is
     * false the FileOutputStream below still truncates and rewrites them. fileList is rebuilt with
     * every file written.
     */
    public boolean unzipForPlugin(String zipName, String jarName, String zipFileString, String outPathString, boolean reWriteReadMe) {
        int size;
        byte[] buf = new byte[1024 * 8];

        fileList.clear();

        InputStream in = null;
        ZipInputStream zf = null;
        boolean result = true;
        boolean hasFile = false;
        try {
            File zipFile = new File(zipFileString);
            in = new FileInputStream(zipFile);
            // ZipInputStream
            zf = new ZipInputStream(in);
            // 条目
            ZipEntry entry = null;
            while ((entry = zf.getNextEntry()) != null) {
                String entryName = entry.getName();
                //禁止zip文件名中出现跳目录存放
                if(entryName.contains("../")){
                    continue;
                }
                if (entryName.endsWith(".apk")) {
                    // Replaces the entire name, folders included. Example: entry "lib/plugin.apk"
                    // with jarName "reader" is written to outPathString + separator +
                    // "reader.jar".
                    entryName = jarName + ".jar";
                }

                try {
                    File temp = new File(outPathString + File.separator + entryName);
                    if (!entry.isDirectory()) {
                        boolean exists = temp.exists();
                        // With the flag set, the old file is deleted and recreated empty before
                        // the copy.
                        if (reWriteReadMe && exists) {//如果存在且参数 覆盖则删除后新建
                            temp.delete();
                            temp.createNewFile();
                        }
                        if (!exists) {
                            temp.getParentFile().mkdirs(); // 如果存在多级目录则一起创建
                            temp.createNewFile();
                        }

                        FileOutputStream out = new FileOutputStream(temp);
                        try {
                            while ((size = zf.read(buf, 0, 1024 * 8)) != -1) {
                                out.write(buf, 0, size);
                            }
                        } finally {
                            out.close();
                        }

                        // 添加文件名到fileList里
                        fileList.add(temp.getAbsolutePath());
                    } else {
                        if (!temp.exists()) {
                            if (!temp.mkdirs())
                                LogUtil.E("LOG", "unzipFile mkDirs Fail");
                        }
                    }
                    // Directory entries count as handled, as in unzip.
                    hasFile = true;
                } catch (IOException e) {
                    LogUtil.e(e);
                    result = false;
                    break;
                }
            }
            zf.close();
            in.close();
        } catch (Exception e) {
            LogUtil.e(e);
            result = false;
        } finally {
            FileUtil.close(zf);
            FileUtil.close(in);
        }
        // 出错或没有解出任何条目时返回false
        if (!result || !hasFile)
            result = false;
        else {
            // true only when no error occurred and at least one entry was handled.
            result = true;
        }
        return result;
    }

    /**
     * <p>
     * 方法名：zipFiles<br>
     * 功能：zip压缩
     *
     * @param files   待压缩的文件集合
     * @param zipFile 压缩文件到指定zip
     */
    public static final boolean zipFiles(Collection<File> files, File zipFile, String zipComment) {
        // Each file or folder is added at the archive root through addFileToZip, with a 4 KB write
        // buffer.
        final int size = 1024 * 4;
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), size));
            for (File file : files) {
                addFileToZip(file, out, "");
            }

            // The comment is set only when non-empty; it is stored in the archive's end record
            // written on close, so it must be set before the stream is closed.
            if (!StringUtil.isEmptyNull(zipComment)) {
                out.setComment(zipComment);
            }
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        } finally {
            // Closing the ZipOutputStream writes the central directory; true is returned only when
            // no exception reached the catch above.
            FileUtil.close(out);
        }
        return true;
    }

    /**
     * The folder itself becomes the root entry. Example: "/sdcard/books" calls
     * addEntryToZip("/sdcard/" + separator, "books"), so its files appear as "books/...".
     */
    public static void zipFolder(String srcFolderPath, String dstFilePath) throws Exception {
        // Create an ouput stream for the file we want to create.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(dstFilePath));
        File folder = new File(srcFolderPath);
        addEntryToZip(folder.getParent() + File.separator, folder.getName(), zos);
        // finish writes the central directory before the file is closed.
        zos.finish();
        zos.close();
    }

    /**
     * 将流内容解压到目录中
     */
    public final boolean unzipStreamToPath(InputStream stream, String pathString, boolean overwrite) {
        // A null or empty target path is rejected before the stream is read.
        if (stream == null || pathString == null) {
            return false;
        }
        if ("".equals(pathString)) {
            return false;
        }
        int size;
        byte[] buf = new byte[1024 * 8];
        // fileList is rebuilt from scratch for this call.
        fileList.clear();

        ZipInputStream zf = null;
        boolean result = true;
        boolean hasFile = false;
        try {
            // Wraps the caller's stream; both are closed before returning, whatever the outcome.
            zf = new ZipInputStream(stream);
            ZipEntry entry = null;
            while ((entry = zf.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (entryName.contains("../")) {
                    continue; //存在安全隐患的压缩包，不解压
                }
                try {
                    File temp = new File(pathString + File.separator + entryName);
                    if (!entry.isDirectory()) {
                        boolean exists = temp.exists();
                        // Without overwrite an existing file is left untouched but still listed as
                        // extracted.
                        if (!overwrite && exists) {//如果存在且参数 不覆盖则保留原文件
                            fileList.add(temp.getAbsolutePath());
                            hasFile = true;
                            continue;
                        }
                        if (overwrite && exists) {//如果存在且参数 覆盖则删除后新建
                            temp.delete();
                            temp.createNewFile();
                        }
                        // Creates the parent chain for files that are new on disk.
                        if (!exists) {
                            temp.getParentFile().mkdirs(); // 如果存在多级目录则一起创建
                            temp.createNewFile();
                        }

                        FileOutputStream out = new FileOutputStream(temp);
                        try {
                            while ((size = zf.read(buf, 0, 1024 * 8)) != -1) {
                                out.write(buf, 0, size);
                            }
                        } finally {
                            out.close();
                        }

                        // 添加文件名到fileList里
                        fileList.add(temp.getAbsolutePath());
                    } else {
                        if (!temp.exists()) {
                            if (!temp.mkdirs())
                                LogUtil.E("LOG", "unzipFile mkDirs Fail");
                        }
                    }
                    // Directory entries also count toward a true result.
                    hasFile = true;
                } catch (IOException e) {
                    LogUtil.e(e);
                    // The first I/O error ends extraction; already written files remain on disk.
                    result = false;
                    break;
                }
            }
            zf.close();
            // The caller's stream is closed here and again through FileUtil.close in finally.
            stream.close();
        } catch (Exception e) {
            LogUtil.e(e);
            result = false;
        } finally {
            FileUtil.close(zf);
            FileUtil.close(stream);
        }
        // 出错或没有解出任何条目时返回false
        if (!result || !hasFile)
            result = false;
        else {
            // true requires no error and at least one handled entry.
            result = true;
        }
        return result;
    }

    /**
     * Returns null for content StringUtil.isEmpty reports as empty; otherwise gzips the UTF-8
     * bytes.
     */
    public static final byte[] gZip(String content) {

        if (StringUtil.isEmpty(content)) {
            return null;
        }

        final String charset = "UTF-8";
        try {
            return gZip(content.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * Wraps the UTF-8 bytes of the content in a one-entry zip archive; null when the content is
     * empty or compression fails.
     */
    public static final byte[] zip(String content) {
        if (StringUtil.isEmpty(content)) {
            return null;
        }
        final String charset = "UTF-8";
        try {
            return zip(content.getBytes(charset));
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * <p>
     * 方法名：zip<br>
     * 功能：zip压缩
     *
     * @param data 待压缩数据
     * @return byte[] 压缩后的数据
     * @throws IOException
     */
    public static byte[] zip(byte[] data) throws IOException {
        // Stays null when building the archive fails.
        byte[] b = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            //输出流
            ZipOutputStream zip = new ZipOutputStream(bos);
            // The single entry is always named "zip", so a reader must look it up by that name.
            ZipEntry entry = new ZipEntry("zip");
            // The declared size is checked by ZipOutputStream when the entry is closed; it matches
            // because the whole array is written in one call.
            entry.setSize(data.length);
            zip.putNextEntry(entry);
            zip.write(data);
            zip.closeEntry();
            // Closing writes the central directory, so the returned bytes are a complete zip
            // archive, not raw deflate data.
            zip.close();
            b = bos.toByteArray();
            bos.close();
        } catch (Exception ex) {
            LogUtil.e(ex);
        }
        return b;
    }

    /**
     * <p>
     * 方法名：zipFiles<br>
     * 功能：zip压缩
     *
     * @param files   待压缩的文件集合
     * @param zipFile 压缩文件到指定zip
     */
    public static final boolean zipFiles(Collection<File> files, File zipFile) {
        // Same as the overload with a comment, but the archive gets no comment.
        final int size = 1024 * 4;
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), size));
            for (File file : files) {
                addFileToZip(file, out, "");
            }
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        } finally {
            FileUtil.close(out);
        }
        return true;
    }

    /**
     * Extracts every entry under path, recreating the archive's folders and creating path if
     * needed.
     */
    public static final boolean unZipFile(File zipFile, String path) {
        //zipFile是压缩文件
        File pFile = new File(path);
        if (!pFile.exists()) {//目录不存在，创建目录
            pFile.mkdirs();
        }

        ZipFile zf;
        try {
            zf = new ZipFile(zipFile);
        } catch (ZipException e) {
            LogUtil.e(e);
            return false;
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
        // 读取压缩文件中的每一条记录
        @SuppressWarnings("rawtypes")
        Enumeration emu = zf.entries();
        boolean result = true;
        ZipEntry zipEnt = null;
        InputStream is = null;
        File zipFileItem = null;
        OutputStream os = null;
        while (emu.hasMoreElements()) {
            zipEnt = (ZipEntry) emu.nextElement();
            try {
                is = zf.getInputStream(zipEnt);

                String zipItem = path + File.separator + zipEnt.getName();
                // Round-trips the path through the platform default charset before building the
                // File.
                byte[] utf = zipItem.getBytes();
                String gbk_name = new String(utf);
                zipFileItem = new File(gbk_name);
                // Entries resolving outside path are skipped and their stream closed.
                if (!isInsideDir(path, zipFileItem)) {
                    FileUtil.close(is);
                    continue;
                }

                if (!zipFileItem.exists()) {
                    File parentDir = zipFileItem.getParentFile();
                    if (!parentDir.exists())
                        parentDir.mkdirs();
                }
                // Folders for directory entries appear only as parents of files inside them.
                if (zipEnt.isDirectory())
                    continue;
                zipFileItem.createNewFile();
                os = new BufferedOutputStream(new FileOutputStream(zipFileItem));
                byte[] buffer = new byte[4096];
                int readLen = 0;
                while ((readLen = is.read(buffer)) > 0) {
                    os.write(buffer, 0, readLen);
                }
                FileUtil.close(is);
                FileUtil.close(os);
            } catch (IOException e) {
                LogUtil.e(e);
                result = false;
                break;
            }
        }
        // On failure the whole target directory is passed to FileUtil.deleteDirectory, not a list
        // of extracted files as in the other extractors, so content that was there before the call
        // is affected too.
        if (!result) {
            FileUtil.deleteDirectory(new File(path));
        }
        try {
            zf.close();
        } catch (IOException e) {
            LogUtil.e(e);
        }
        return result;
    }

    /**
     * <p>
     * 方法名：unZipDirFile<br>
     * 功能：unZipDirFile解压zip包内指定目录下的文件到指定目录 <br>
     *
     * @param srcFile 准备解压的zip文件
     * @param path    解压到指定的目录，如果不存在，将会创建
     * @param dirPath zipFile压缩包内的目录
     * @return boolean 解压成功返回true，否则返回false
     */
    public static final boolean unZipDirFile(File srcFile, String path, String dirPath) {
        // Same folder filter as the String overload, but each output file is named by
        // FileUtil.getName of the entry name and written directly under path, without the
        // first-segment trimming done there.
        ZipFile zipFile;
        File pFile = new File(path);
        if (!pFile.exists()) {
            pFile.mkdirs();
        }
        try {
            zipFile = new ZipFile(srcFile);
        } catch (ZipException e) {
            LogUtil.e(e);
            return false;
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
        @SuppressWarnings("rawtypes")
        Enumeration emu = zipFile.entries();
        boolean result = true;
        ZipEntry zipEnt = null;
        InputStream is = null;
        File zipFileItem = null;
        OutputStream os = null;
        String imageStart = dirPath;
        ArrayList<File> list = new ArrayList<File>();

        // The trailing "/" keeps "img" from matching a folder named "img2".
        if (!imageStart.endsWith("/")) {
            imageStart += "/";
        }
        // 目录条目按原始目录名匹配，文件条目按当前命中的目录匹配
        String dirSuffix = imageStart;

        while (emu.hasMoreElements()) {
            zipEnt = (ZipEntry) emu.nextElement();
            try {
                is = zipFile.getInputStream(zipEnt);
                String zipName = zipEnt.getName();
                String fileName = FileUtil.getName(zipName);
                fileName = path + File.separator + fileName;
                String gbk_name = fileName;
                zipFileItem = new File(gbk_name);

                if (zipEnt.isDirectory()) {
                    // A matching directory entry widens the filter to its full name for the files
                    // that follow it.
                    if (zipName.endsWith(dirSuffix)) {
                        imageStart = zipName;
                    }
                    continue;
                } else {
                    // File entries are kept only if the current filter occurs somewhere in their
                    // name.
                    if (zipName.indexOf(imageStart) < 0) {
                        continue;
                    }
                    LogUtil.E("log", zipName + "  " + imageStart);
                }

                os = new BufferedOutputStream(new FileOutputStream(zipFileItem));
                byte[] buffer = new byte[4096];
                int readLen = 0;
                while ((readLen = is.read(buffer)) > 0) {
                    os.write(buffer, 0, readLen);
                }
                // Recorded after its copy completes; only recorded files are deleted on rollback.
                list.add(zipFileItem);
                FileUtil.close(is);
                FileUtil.close(os);
            } catch (IOException e) {
                LogUtil.e(e);
                result = false;
                break;
            }
        }
        if (!result) {
            // Rollback removes the files written in this call that still exist.
            int len = list.size();
            for (int i = 0; i < len; i++) {
                File file = list.get(i);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        try {
            zipFile.close();
        } catch (IOException e) {
            LogUtil.e(e);
        }
        return result;
    }

    /**
     * <p>
     * 方法名：unZipFile<br>
     * 功能：unZipFile解压zip包中名称包含指定字符串的条目到指定目录<br>
     *
     * @param file        zip文件
     * @param path        解压到的保存路径
     * @param zipFileName 条目名称需包含的字符串
     * @return ArrayList 解压出的文件列表
     */
    public static final ArrayList<File> unZipFile(File file, String path, String zipFileName) {
        // Collects the files actually written; returned even when the archive cannot be opened.
        ArrayList<File> fileList = new ArrayList<File>();
        File pFile = new File(path);
        if (!pFile.exists()) {
            // Creates only the final folder level; deeper parents are created per entry below.
            pFile.mkdir();
        }

        ZipFile zipFile;
        try {
            zipFile = new ZipFile(file);
        } catch (ZipException e) {
            LogUtil.e(e);
            return fileList;
        } catch (IOException e) {
            LogUtil.e(e);
            return fileList;
        }

        InputStream is = null;
        File zipFileItem = null;
        OutputStream os = null;
        byte[] buffer = null;
        @SuppressWarnings("rawtypes")
        Enumeration emu = zipFile.entries();
        ZipEntry zipEnt = null;
        while (emu.hasMoreElements()) {
            zipEnt = (ZipEntry) emu.nextElement();
            // Substring match on the full entry name. Example: "cover" selects both "a/cover.jpg"
            // and "cover/b.txt".
            if (zipEnt.getName().contains(zipFileName)) {

                try {
                    is = zipFile.getInputStream(zipEnt);
                    String zipItem = path + File.separator + zipEnt.getName();
                    String gbk_name = zipItem;
                    zipFileItem = new File(gbk_name);
                    // This continue still runs the finally block, which closes the entry stream.
                    if (!isInsideDir(path, zipFileItem)) {
                        continue;
                    }

                    if (!zipFileItem.exists()) {
                        File parentDir = zipFileItem.getParentFile();
                        if (!parentDir.exists())
                            parentDir.mkdirs();
                    }
                    if (zipEnt.isDirectory())
                        continue;
                    // Directory entries were skipped just above, so only file entries get here.
                    zipFileItem.createNewFile();
                    os = new FileOutputStream(zipFileItem);
                    buffer = new byte[4096];
                    int readLen = 0;
                    while ((readLen = is.read(buffer)) > 0) {
                        os.write(buffer, 0, readLen);
                    }
                    // Added only after the whole entry was copied.
                    fileList.add(zipFileItem);
                } catch (IOException e) {
                    // An I/O error drops only this entry; extraction goes on with the next one.
                    LogUtil.e(e);
                } finally {
                    // Streams are closed per entry so each output file is complete before the next
                    // entry starts.
                    FileUtil.close(is);
                    FileUtil.close(os);
                }
            }
        }
        try {
            // A close failure is logged and does not change the returned list.
            zipFile.close();
        } catch (IOException e) {
            LogUtil.e(e);
        }
        return fileList;
    }
}
