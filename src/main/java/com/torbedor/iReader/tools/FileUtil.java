package com.torbedor.iReader.tools;

import android.text.TextUtils;

import com.torbedor.iReader.app.AppPaths;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers over java.io. Paths are plain strings; a directory path normally ends with "/".
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    public static boolean isExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }

    public static boolean isDirExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isDirectory();
    }

    /**
     * Creates the directory of the path, with its parents. A path ending with "/" is a directory;
     * so is one whose last name has no extension (".chap" counts as a name). A last name with an
     * extension ("3.token") names a file, and only its directory is created.
     */
    public static boolean createDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (!path.endsWith("/")) {
            String name = dir.getName();
            if (name.lastIndexOf('.') > 0 && dir.getParentFile() != null) {
                dir = dir.getParentFile();
            }
        }
        if (dir.exists()) {
            return dir.isDirectory();
        }
        return dir.mkdirs();
    }

    /**
     * Creates the parent directories of a file path and returns the File for the path itself.
     */
    public static File createDirWithFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    public static boolean createEmptyFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = createDirWithFile(path);
        if (file.exists()) {
            return true;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            LogUtil.e(e);
            return false;
        }
    }

    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return delete(new File(path));
    }

    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            return deleteDirectory(file);
        }
        return file.delete();
    }

    /**
     * Deletes a file after renaming it, so a reader that still holds the old name does not see a
     * half-deleted file and a new file of that name can be created at once.
     */
    public static boolean deleteFileSafe(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteFileSafe(new File(path));
    }

    public static boolean deleteFileSafe(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File to = new File(file.getAbsolutePath() + "." + System.currentTimeMillis() + ".del");
        if (file.renameTo(to)) {
            return delete(to);
        }
        return delete(file);
    }

    /**
     * Deletes the directory with everything below it.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }

    public static boolean deleteDirectory(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        return deleteDirectory(new File(dir));
    }

    /**
     * Renames the directory first and then deletes the renamed tree.
     */
    public static boolean deleteDirectorySafe(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File to = new File(dir.getAbsolutePath() + "." + System.currentTimeMillis() + ".del");
        if (dir.renameTo(to)) {
            return deleteDirectory(to);
        }
        return deleteDirectory(dir);
    }

    /**
     * Like deleteDirectorySafe, but the renamed tree is deleted on a pool thread.
     */
    public static void deleteDirectorySafeAsync(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        final File to = new File(dir.getAbsolutePath() + "." + System.currentTimeMillis() + ".del");
        final File target = dir.renameTo(to) ? to : dir;
        com.torbedor.iReader.threadpool.ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                deleteDirectory(target);
            }
        });
    }

    /**
     * Deletes the plain files directly in the directory; sub-directories stay.
     */
    public static void deleteFilesInDirectorySafe(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                deleteFileSafe(file);
            }
        }
    }

    /**
     * Deletes the chapter files (chap2 and pack) of a book from both chapter directories.
     */
    public static void clearChapCache(long bookId) {
        String prefix = bookId + "_";
        String[] dirs = {AppPaths.getChapDir(), AppPaths.getChapDirInternal()};
        for (String d : dirs) {
            File[] files = new File(d).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && name.startsWith(prefix) && (name.endsWith(".chap2") || name.endsWith(".pack"))) {
                    file.delete();
                }
            }
        }
    }

    public static boolean rename(String from, String to) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        File src = new File(from);
        if (!src.exists()) {
            return false;
        }
        File dst = createDirWithFile(to);
        if (dst.exists() && !dst.equals(src)) {
            dst.delete();
        }
        return src.renameTo(dst);
    }

    public static long getSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        return file.exists() ? file.length() : 0;
    }

    /**
     * The file name after the last separator.
     */
    public static String getName(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf('/');
        return index >= 0 ? path.substring(index + 1) : path;
    }

    /**
     * The file name without its directory and without its last extension.
     */
    public static String getNameNoPostfix(String path) {
        String name = getName(path);
        int index = name.lastIndexOf('.');
        return index > 0 ? name.substring(0, index) : name;
    }

    /**
     * The extension after the last '.' of the file name, as written; "" when there is none.
     */
    public static String getExt(String path) {
        String name = getName(path);
        int index = name.lastIndexOf('.');
        if (index < 0 || index == name.length() - 1) {
            return "";
        }
        return name.substring(index + 1);
    }

    public static boolean isApk(String path) {
        return "apk".equalsIgnoreCase(getExt(path));
    }

    public static void chmod(String mode, String path) {
        try {
            Runtime.getRuntime().exec("chmod " + mode + " " + path).waitFor();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable e) {
            // closing errors are ignored
        }
    }

    /**
     * Copies the file; the number of bytes copied, or -1 when it failed.
     */
    public static long copy(String from, String to) {
        if (!isExist(from)) {
            return -1;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(from);
            return copy(in, to);
        } catch (IOException e) {
            LogUtil.e(e);
            return -1;
        } finally {
            close(in);
        }
    }

    /**
     * Writes the stream to the path through a temporary file and closes the stream; the number
     * of bytes written, or -1 when it failed.
     */
    public static long copy(InputStream in, String to) {
        if (in == null || TextUtils.isEmpty(to)) {
            close(in);
            return -1;
        }
        File tmp = createDirWithFile(to + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            long total = 0;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                total += len;
            }
            out.flush();
            close(out);
            out = null;
            File dst = new File(to);
            if (dst.exists()) {
                dst.delete();
            }
            return tmp.renameTo(dst) ? total : -1;
        } catch (IOException e) {
            LogUtil.e(e);
            tmp.delete();
            return -1;
        } finally {
            close(out);
            close(in);
        }
    }

    public static boolean writeFile(InputStream in, String path) {
        return copy(in, path) >= 0;
    }

    public static boolean copyFolder(String from, String to) {
        File src = new File(from);
        if (!src.isDirectory()) {
            return false;
        }
        if (!to.endsWith("/")) {
            to = to + "/";
        }
        createDir(to);
        File[] files = src.listFiles();
        boolean ok = true;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    ok &= copyFolder(file.getAbsolutePath(), to + file.getName());
                } else {
                    ok &= copy(file.getAbsolutePath(), to + file.getName()) >= 0;
                }
            }
        }
        return ok;
    }

    public static byte[] readToByte(String path) {
        if (!isExist(path)) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The whole file as UTF-8 text; null when it cannot be read.
     */
    public static String read(String path) {
        byte[] data = readToByte(path);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static String read(File file) {
        return file == null ? null : read(file.getAbsolutePath());
    }

    /**
     * length bytes from offset of the file; a negative length reads to the end. null when the
     * file cannot be read.
     */
    public static byte[] read(String path, long offset, int length) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            long available = Math.max(0, file.length() - offset);
            int size = (int) (length < 0 ? available : Math.min(length, available));
            byte[] data = new byte[size];
            file.seek(offset);
            file.readFully(data);
            return data;
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        } finally {
            close(file);
        }
    }

    public static String readPathContent(String path) {
        return read(path);
    }

    /**
     * Reads length bytes from offset of the file into buffer at start.
     */
    public static boolean readData(String path, long offset, int length, byte[] buffer, int start) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            file.seek(offset);
            file.readFully(buffer, start, length);
            return true;
        } catch (IOException e) {
            LogUtil.e(e);
            return false;
        } finally {
            close(file);
        }
    }

    /**
     * A little-endian 32-bit int from data at offset.
     */
    /** A little-endian int at offset; data that ends before it is an EOFException. */
    public static int readInt(byte[] data, int offset) throws IOException {
        if (offset < 0 || offset + 4 > data.length) {
            throw new java.io.EOFException("offset " + offset + " of " + data.length);
        }
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8) | ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 3] & 0xFF) << 24);
    }

    public static boolean writeFile(byte[] data, String path) {
        return writeFileReturnError(data, path) == null;
    }

    /**
     * Writes the bytes over the file and returns null, or the error's text when it fails.
     */
    public static String writeFileReturnError(byte[] data, String path) {
        if (data == null || TextUtils.isEmpty(path)) {
            return "empty data or path";
        }
        OutputStream out = null;
        try {
            File file = createDirWithFile(path);
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return null;
        } catch (Throwable e) {
            LogUtil.e(e);
            return e.toString();
        } finally {
            close(out);
        }
    }

    public static boolean writePathContent(String path, String content) {
        if (content == null) {
            return false;
        }
        return writeFile(content.getBytes(StandardCharsets.UTF_8), path);
    }

    /**
     * Version directories are sub-directories named by a number. -1 when there is none.
     */
    public static int getMaxVersion(String dirPath) {
        int max = -1;
        for (int version : listVersions(dirPath)) {
            max = Math.max(max, version);
        }
        return max;
    }

    /**
     * The path (ending with "/") of the highest version directory, or null.
     */
    public static String getMaxVersionDir(String dirPath) {
        int max = getMaxVersion(dirPath);
        if (max < 0) {
            return null;
        }
        return withSlash(dirPath) + max + "/";
    }

    /**
     * The paths of every version directory below the highest one.
     */
    public static List<String> getVersionDirBelowMax(String dirPath) {
        List<String> result = new ArrayList<>();
        int max = getMaxVersion(dirPath);
        for (int version : listVersions(dirPath)) {
            if (version < max) {
                result.add(withSlash(dirPath) + version + "/");
            }
        }
        return result;
    }

    private static String withSlash(String dirPath) {
        return dirPath.endsWith("/") ? dirPath : dirPath + "/";
    }

    private static List<Integer> listVersions(String dirPath) {
        List<Integer> versions = new ArrayList<>();
        if (TextUtils.isEmpty(dirPath)) {
            return versions;
        }
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return versions;
        }
        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }
            try {
                versions.add(Integer.parseInt(file.getName()));
            } catch (NumberFormatException e) {
                // not a version directory
            }
        }
        return versions;
    }
}
