/*
 * Static helpers for handwritten-notebook storage and display. Paths are built by joining the
 * notebook root with the book name, then either the note file (.hwn or .pdf) or the NotePageBitmap
 * folder and note name. Deletion always acts on the parent directory of a note path, either inline
 * or on a background thread that reports to a Handler. The remaining helpers load and save page
 * images, rotate bitmaps, and build a matrix that fits a picture into a drawing area. They also
 * store the page-turn type preference and forward bitmap parsing to NoteBitmapParser.
 */
package com.torbedor.iReader.handwrite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.handwrite.engine.NotePage;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class NoteFileHelper {
    public static String PAGE_TURN_TYPE_KEY = "notebook_page_turn_type";
    public static int DEFAULT_PAGE_TURN_TYPE = 1;

    /**
     * 获取pdf 本地路径
     */
    public static String getNotePDFSavedPath(String bookname, String notename) {
        // An empty book or note name gives an empty string instead of a partial path.
        if (TextUtils.isEmpty(bookname) || TextUtils.isEmpty(notename)) {
            return "";
        }
        String localpath = AppPaths.getEinkNotebook();
        // The root is used as returned, with no separator added before the book name.
        localpath += bookname + File.separator;
        // The extension is added only when it is missing, and the check is case-sensitive: "a"
        // becomes "a.pdf", "a.pdf" stays as it is, and "A.PDF" becomes "A.PDF.pdf".
        if (notename.endsWith(".pdf"))
            localpath += notename;
        else
            localpath += notename + ".pdf";
        return localpath;
    }

    public static String getNoteSavedPath(String bookname, String notename) {
        if (TextUtils.isEmpty(bookname) || TextUtils.isEmpty(notename)) {
            return "";
        }
        String localpath = AppPaths.getEinkNotebook();
        localpath += bookname + File.separator;
        if (notename.endsWith(".hwn")) {
            localpath += notename;
        } else {
            localpath += notename + ".hwn";
        }
        return localpath;
    }

    public static String getNotePageImagePath(String bookname, String notename) {
        if (TextUtils.isEmpty(bookname) || TextUtils.isEmpty(notename)) {
            return "";
        }
        String localpath = AppPaths.getEinkNotebook();
        // Unlike the two methods above, this path gets no extension.
        localpath += bookname + File.separator + "NotePageBitmap" + File.separator + notename;
        return localpath;
    }

    /**
     * Both branches act on the directory that contains path. folder=true deletes that directory
     * itself, while false deletes only the files inside it.
     */
    public static void deleteNotebookFile(String path, boolean folder) {
        File file = new File(path);
        if (folder) {
            FileUtil.deleteDirectorySafe(file.getParentFile());
        } else {
            FileUtil.deleteFilesInDirectorySafe(file.getParentFile());
        }
    }

    public static void deleteNotebookFile(String noteFilePath) {
        deleteNotebookFile(noteFilePath, false);
    }

    public static void deleteNotebookFileOnThread(String noteFilePath) {
        deleteNotebookFileOnThread(noteFilePath, null, 0);
    }

    /**
     * Deletes the note's parent directory on a new thread. If a Handler is given, it receives
     * message 110204 before the deletion and 110205 after it, each with the path as obj and arg as
     * arg1. With a null Handler the deletion runs without any notice.
     */
    public static void deleteNotebookFileOnThread(final String path, final Handler handler, final int arg) {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                if (handler != null) {
                    Message msg = handler.obtainMessage(110204, path);
                    msg.arg1 = arg;
                    handler.sendMessage(msg);
                }
                FileUtil.deleteDirectorySafe(new File(path).getParentFile());

                if (handler != null) {
                    Message msg = handler.obtainMessage(110205, path);
                    msg.arg1 = arg;
                    handler.sendMessage(msg);
                }
            }
        });

        thread.start();

    }

    public static Bitmap getNotePageImageFromSD(String bookname, String notename) {
        Bitmap bitmap = null;
        String localpath = getNotePageImagePath(bookname, notename);
        File file = new File(localpath);
        // Returns null when the file is missing or cannot be decoded.
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(localpath);
        }
        return bitmap;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // Written as PNG, which is lossless; the quality value of 100 is passed along.
        return saveBitmap(bitmap, Bitmap.CompressFormat.PNG, 100, path);
    }

    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String path) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(path);
        File folder = file.getParentFile();
        // Missing parent folders are created first; if that fails, nothing is written.
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                return false;
            }
        }
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // Returns compress's own success flag; the stream is closed in finally either way.
            return bitmap.compress(format, quality, fos);
        } catch (FileNotFoundException e) {
            LogUtil.e(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
        }

        return false;
    }

    public static Bitmap rotateBitmap(Bitmap srcBitmap, int rotateDegree) {
        if (srcBitmap == null) {
            return null;
        }
        if (rotateDegree == 0) {
            // With no rotation the same instance is returned, so the caller must not recycle one
            // without checking whether it is the other.
            return srcBitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotateDegree, srcBitmap.getWidth() / 2.0f, srcBitmap.getHeight() / 2.0f);
        // For nonzero angles a new bitmap is created, rotated around its centre and sized to the
        // rotated bounds, so a 100×50 bitmap at 90 degrees becomes 50×100.
        return Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
    }

    /**
     * 计算绘图要旋转的角度
     * 
     * @param picOri
     *            图片原始方向
     * @param scrOri
     *            当前机器方向
     * @return 绘图时Canvas要旋转的角度
     */
    public static int getPicRotateDegree(int picOri, int scrOri) {
        // Returns 90 for (screen 0, pic 1) and for (screen 2, pic 0), and −90 for (screen 0, pic
        // 2) and for (screen 1, pic 0); every other pair gives 0.
        switch (scrOri) {
            case 0:
                if (picOri == 1)
                    return 90;
                else if (picOri == 2)
                    return -90;
                else
                    return 0;
            case 1:
                if (picOri == 0)
                    return -90;
                else
                    return 0;
            case 2:
                if (picOri == 0)
                    return 90;
            // Screen case 2 with picOri other than 0 falls through to here and returns 0.
            default:
                return 0;
        }
    }

    public static void adjustMatrix(NotePage.PicInfo pic, int areaW, int areaH, int orientation, Matrix matrix) {
        // With no bitmap the matrix is left as it was. Otherwise setScale replaces its previous
        // contents.
        if (pic.bitmap == null)
            return;
        int rotateDegree = NoteFileHelper.getPicRotateDegree(pic.picOri, orientation);
        if (rotateDegree == 0) {
            // Scales uniformly to fit inside the area: a 200×100 bitmap in a 400×400 area gets
            // min(2, 4) = 2.
            float scale = Math.min(areaW / (float) pic.bitmap.getWidth(), areaH / (float) pic.bitmap.getHeight());
            matrix.setScale(scale, scale);
        } else if (rotateDegree == 90) {
            // Width and height are swapped because of the rotation. Example: a 200×100 bitmap in a
            // 400×300 area gets min(400/100, 300/200) = 1.5, giving a 300×150 image. Rotating by
            // 90 about the origin moves x into the range −150 to 0. Shifting by areaW then places
            // the picture against the area's right edge.
            float scale = Math.min(areaW / (float) pic.bitmap.getHeight(), areaH / (float) pic.bitmap.getWidth());
            matrix.setScale(scale, scale);
            matrix.postRotate(90);
            matrix.postTranslate(areaW, 0);
        } else if (rotateDegree == -90) {
            float scale = Math.min(areaW / (float) pic.bitmap.getHeight(), areaH / (float) pic.bitmap.getWidth());
            matrix.setScale(scale, scale);
            matrix.postRotate(-90);
            // Rotating by −90 moves y into the negative range, from −scaled width to 0. Shifting
            // by areaH places the picture against the area's bottom edge.
            matrix.postTranslate(0, areaH);
        }
    }

    /**
     * Stored in SocketPreferences under PAGE_TURN_TYPE_KEY; 1 when never set.
     */
    public static int getPageTurnType() {
        return SocketPreferences.getInstance().getInt(PAGE_TURN_TYPE_KEY, DEFAULT_PAGE_TURN_TYPE);
    }

    public static void setPageTurnType(int type) {
        // Saved under the same key that getPageTurnType reads.
        SocketPreferences.getInstance().setInt(PAGE_TURN_TYPE_KEY, type);
    }

    public static Bitmap parseNoteBitmap(String path) {
        return NoteBitmapParser.parseNoteBitmap(path);
    }

}
