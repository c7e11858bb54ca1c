/*
 * Static Android bitmap helpers for decoding, resizing, masking, rendering and encoding images,
 * plus mappings from book file types to integer codes, cover icons and labels. Decoding accepts
 * resource ids, URLs, streams and path strings, where a "/res/raw/" or "/assets/" prefix selects
 * packaged data and other paths are read as files. Shape helpers draw onto new ARGB_8888 canvases
 * and use SRC_IN compositing to keep source pixels only inside a white mask. The class keeps no
 * state of its own, but several methods recycle or close what they are given, so callers must not
 * reuse that bitmap or stream afterward.
 */
package com.torbedor.iReader.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.cache.BitmapCache;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.widget.ImageBlur;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class BitmapUtil {
    /**
     * Encodes as PNG first. If the result is larger than maxSize kilobytes, it re-encodes as JPEG
     * at quality 100, 90 and so on down to 20, stopping as soon as the output fits. Quality 10 is
     * never tried, so the result can still be over the limit. For example, maxSize 32 sets a limit
     * of 32768 bytes. The bitmap is recycled only after every encoding pass has finished.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, int maxSize, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        int options = 100;
        while (output.toByteArray().length > 1024 * maxSize) {
            if (options == 10) {
                break;
            }
            output.reset(); // 清空output后按更低质量重新压缩
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, output);
            options -= 10;
        }
        if (needRecycle) {
            bitmap.recycle();
        }
        // The bytes are copied out before the stream is closed, so the returned array does not
        // depend on the stream afterward.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            LogUtil.E(e);
        } finally {
            FileUtil.close(output);
        }
        return result;
    }

    /**
     * Expects options already filled by a bounds-only decode. The first guess divides the source's
     * shorter side by the matching requested side and rounds it. Example: a 4000x3000 source with
     * 800x600 requested is landscape, so round(3000/600) = 5. Then 12,000,000/25 = 480,000 is not
     * above 2×800×600 = 960,000, so the result is 5.
     */
    public static final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            final float totalPixels = width * height;
            final float maxTotalPixels = reqWidth * reqHeight * 2;

            // Raises the factor until the decoded pixel count is at most twice the requested area.
            // A rounded guess of 0 also gets raised here, because dividing by zero in float gives
            // infinity, which exceeds the limit.
            while (totalPixels / (inSampleSize * inSampleSize) > maxTotalPixels) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Writes JPEG at quality 100 through the three-argument overload. Returns the path, or "" on
     * failure.
     */
    public static final String compress(Bitmap bitmap, String path) {
        return compress(bitmap, path, 100);
    }

    /**
     * Returns null instead of throwing when decoding fails or memory runs out.
     */
    public static Bitmap decode(Resources res, int resid) {
        try {
            return BitmapFactory.decodeResource(res, resid);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Opens the URL and reads it on the calling thread. The finally block closes the stream
     * whether or not decoding succeeds. Malformed URLs and IO errors are logged, while an
     * OutOfMemoryError is dropped without logging; every one of these cases returns null.
     */
    public static final Bitmap decodeStreamURL(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                FileUtil.close(in);
            }
        } catch (MalformedURLException e) {
            LogUtil.E(e);
        } catch (OutOfMemoryError err) {

        } catch (IOException e) {
            LogUtil.E(e);
        }
        return null;
    }

    /**
     * Uses RGB_565 for opaque drawables to halve memory, and ARGB_8888 otherwise so alpha is kept.
     * The drawable must report a positive intrinsic width and height, because createBitmap rejects
     * sizes of zero or less.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable
                .getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Setting bounds is required, since a drawable draws only inside its bounds and would
        // otherwise paint nothing.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes a file in two passes: the first reads only dimensions, and the second decodes
     * subsampled pixels. It then scales to the exact size and, when crop is set, cuts out the
     * centre. Throughout, the width argument is compared with the source height and sets the
     * output's pixel height, and the height argument does the same for the source width and output
     * pixel width. Returns null for an empty path, non-positive sizes, an undecodable file or an
     * out-of-memory error.
     */
    public static Bitmap extractThumbNail(String path, int width, int height, boolean crop) {
        if (!(path != null && !path.equals("") && width > 0 && height > 0)) {
            return null;
        }

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight. The
            // recycle branch handles a decoder that returns a bitmap anyway.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

            // Crop keeps the smaller ratio so the image covers the target, and fit keeps the
            // larger so it lies inside it. Example: a 3000x1000 source with both arguments 200
            // gives ratios 5 and 15, so crop samples by 5 and fit samples by 15.
            double beWidth = options.outHeight * 1.0 / width;
            double beHeight = options.outWidth * 1.0 / height;
            double be = 1.0;
            if (crop) {
                be = (beWidth < beHeight) ? beWidth : beHeight;
            } else {
                be = (beWidth > beHeight) ? beWidth : beHeight;
            }
            // Truncates the ratio. Anything below 1 becomes 1, meaning no subsampling.
            options.inSampleSize = (int) be;
            if (options.inSampleSize <= 1) {
                options.inSampleSize = 1;
            }

            // Divides the pixel product by the factor itself, not by its square, until the value
            // is at or under the fixed limit. BitmapFactory may round the factor down to a power
            // of two, so the decode can come out larger. The scaling step below fixes the final
            // size anyway.
            while (options.outHeight * options.outWidth / options.inSampleSize > 2764800) {
                options.inSampleSize += 1;
            }
            // Picks a scaled size that keeps the source aspect ratio. For crop, the side with the
            // smaller ratio is pinned to its argument so the other side overflows. For fit, the
            // side with the larger ratio is pinned. Example: 3000x1000 with arguments 200 and crop
            // gives 600x200, while fit gives 200x66.
            int newHeight = width;
            int newWidth = height;
            if (crop) {
                if (beWidth > beHeight) {
                    newHeight = (int) (height * 1.0 * options.outHeight / options.outWidth);
                    newWidth = height;
                } else {
                    newHeight = width;
                    newWidth = (int) (width * 1.0 * options.outWidth / options.outHeight);
                }
            } else {
                if (beWidth < beHeight) {
                    newHeight = (int) (height * 1.0 * options.outHeight / options.outWidth);
                    newWidth = height;
                } else {
                    newHeight = width;
                    newWidth = (int) (width * 1.0 * options.outWidth / options.outHeight);
                }
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);

            if (bitmap == null) {
                return null;
            }

            if (crop) {
                // createScaledBitmap can return its input when no change is needed. Comparing the
                // two references stops the method from recycling the bitmap it is about to return.
                Bitmap bm = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                if (bm != null && bm != bitmap) {
                    bitmap.recycle();
                    bitmap = bm;
                }

                // Shifting right by one halves the overflow to centre the window. In the 600x200
                // example this gives x = 200 and y = 0, so the output is 200x200.
                int x = (bitmap.getWidth() - height) >> 1;
                int y = (bitmap.getHeight() - width) >> 1;
                bm = Bitmap.createBitmap(bitmap, x, y, height, width);
                if (bm != null && bm != bitmap) {
                    bitmap.recycle();
                    bitmap = bm;
                }
            } else {
                Bitmap bm = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                if (bm != null && bm != bitmap) {
                    bitmap.recycle();
                    bitmap = bm;
                }
            }

        } catch (OutOfMemoryError e) {
            // An out-of-memory error in any decode or scale step makes the method return null.
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Truncates the float sizes and scales without filtering, giving nearest-neighbour output. Any
     * Throwable, including one from a zero size, is logged and results in null.
     */
    public static Bitmap getBitmap(Bitmap bitmap, float toWidth, float toHeight) {
        int width = (int) toWidth;
        int height = (int) toHeight;
        Bitmap newBitmap = null;
        try {
            newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        } catch (Throwable e) {
            LogUtil.E(e);
        }
        return newBitmap;
    }

    /**
     * Makes a square whose side is the shorter source side, draws an opaque white disc on it, and
     * then draws the source with SRC_IN so only pixels inside the disc remain. The source is drawn
     * at the origin, so the top-left square is used. A 300x200 source gives a 200x200 circle that
     * leaves out columns 200 to 299.
     */
    public static Bitmap getOvalBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        float r = size / 2f;

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);

        Bitmap circleBitmap;

        try {
            circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(circleBitmap);
            canvas.drawCircle(r, r, r, paint);
            // The xfermode is set only after the disc is drawn, so the disc itself is drawn
            // normally and acts as the mask.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0, 0, paint);
        } catch (OutOfMemoryError err) {
            circleBitmap = null;

        }
        return circleBitmap;
    }

    /**
     * Grows the canvas by the stroke on every side and fills a full disc in the given colour. It
     * then draws the source at (strokeWidth, strokeWidth) with no mask. Example: a 100x100 source
     * with stroke 4 gives a 108x108 canvas and a disc of radius 54. The colour shows only outside
     * the source's area or through its transparent pixels.
     */
    public static Bitmap getOvalBitmapWithCircle(Bitmap bitmap, int strokeWidth, int color) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height) + strokeWidth * 2;
        float r = size / 2f;

        Bitmap outBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawCircle(r, r, r, paint);

        canvas.drawBitmap(bitmap, strokeWidth, strokeWidth, null);
        return outBitmap;
    }

    /**
     * A view with no measured size is first given fill-width/wrap-height params, replacing its
     * existing ones. It is then measured at exactly the display width with unbounded height, and
     * laid out at that size. If rendering fails after allocation, the partly drawn bitmap is still
     * returned. Running out of memory while allocating logs the error, requests a GC and returns
     * null.
     */
    public static Bitmap getPicture(View view) {
        Bitmap bitmap = null;
        if (view == null) {
            return null;
        }
        try {
            if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                view.measure(View.MeasureSpec.makeMeasureSpec(PluginBridge.getDisplayWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            // A measured height of zero makes createBitmap throw. The outer Throwable handler
            // catches that and the method returns null.
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            try {
                Drawable bgDrawable = view.getBackground();
                if (bgDrawable != null) {
                    bgDrawable.draw(canvas);
                }
                view.draw(canvas);
            } catch (Throwable e) {
                LogUtil.E(e);
            }
        } catch (OutOfMemoryError err) {
            LogUtil.E(err);
            System.gc();
        } catch (Throwable e) {
            LogUtil.E(e);
        }
        return bitmap;
    }

    /**
     * Applies one factor to both sides so the aspect ratio is kept. Example: 400x300 scaled to
     * height 150 uses 0.5 and gives 200x150. The source must have a non-zero height.
     */
    public static Bitmap getScaledBitmapForHeight(Bitmap bitmap, float toHeight) {
        float scaleHeight = toHeight / bitmap.getHeight();
        int width = (int) (bitmap.getWidth() * scaleHeight);
        int height = (int) (bitmap.getHeight() * scaleHeight);
        Bitmap newBitmap = null;
        try {
            newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        } catch (Throwable e) {
            LogUtil.E(e);
        }
        return newBitmap;
    }

    /**
     * Treats null the same as recycled, so callers need only this one check before using a bitmap.
     */
    public static final boolean isRecycle(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    /**
     * The extension is matched in lower case. ebk2, ebk3 and any unknown extension all map to 9.
     * These codes are the keys used by loadCoverType and loadCoverTypeStr, and loadCoverTypeStr
     * has no case for 4, so an htm book gets the unknown label there.
     */
    public static int loadBookType(String path) {
        int bookType;
        String ext = FileUtil.getExt(path).toLowerCase();// 不区分大小写
        if (ext.equals("ebk2") || ext.equals("ebk3")) {
            bookType = 9;
        } else if (ext.equals("epub")) {
            bookType = 5;
        } else if (ext.equals("chm")) {
            bookType = 3;
        } else if (ext.equals("htm")) {
            bookType = 4;
        } else if (ext.equals("txt")) {
            bookType = 1;
        } else if (ext.equals("pdf")) {
            bookType = 12;
        } else if (ext.equals("umd")) {
            bookType = 2;
        } else {
            bookType = 9;
        }
        return bookType;
    }

    /**
     * 书籍封面背景
     *
     * @param view
     * @param filePath
     * @param alpha
     */
    public static void loadCoverBlur(View view, Bitmap filePath, int alpha) {
        // Skips null or recycled covers before blurring, leaving the background unchanged.
        if (BitmapUtil.isRecycle(filePath)) {
            return;
        }
        // Passes the cover to ImageBlur.doBlur with fixed parameters, and wraps whatever it
        // returns as the new background.
        Bitmap bitmap = ImageBlur.doBlur(filePath, 30, 40, 5);
        Drawable drawableBg = new BitmapDrawable(bitmap);
        // Alpha ranges from 0, fully transparent, to 255, opaque.
        drawableBg.setAlpha(alpha);
        view.setBackgroundDrawable(drawableBg);
    }

    /**
     * 书籍封面
     *
     * @param type
     * @return
     */
    public static Bitmap loadCoverType(int type) {
        // Several codes share an icon: 4 uses the chm cover, and 8, 9 and 10 all use the ebk
        // cover. Unmatched codes use a transparent drawable, so a bitmap is still returned.
        int bookTypeResid = 0;
        switch (type) {
            case 1: // txt
                bookTypeResid = R.drawable.cover_type_txt;
                break;

            case 2: // umd
                bookTypeResid = R.drawable.cover_type_umd;
                break;

            case 3: // chm
                bookTypeResid = R.drawable.cover_type_chm;
                break;

            case 4: // htm
                bookTypeResid = R.drawable.cover_type_chm;
                break;

            case 5: // epub
                bookTypeResid = R.drawable.cover_type_epub;
                break;

            case 8: // ebk
            case 9:
            case 10:
                bookTypeResid = R.drawable.cover_type_ebk;
                break;

            case 12: // pdf
                bookTypeResid = R.drawable.cover_type_pdf;
                break;

            case 14: // doc
                bookTypeResid = R.drawable.cover_type_doc;
                break;

            case 15: // docx
                bookTypeResid = R.drawable.cover_type_docx;
                break;

            case 16: // wps
                bookTypeResid = R.drawable.cover_type_wps;
                break;

            case 17: // xls
                bookTypeResid = R.drawable.cover_type_xls;
                break;

            case 18: // xlsx
                bookTypeResid = R.drawable.cover_type_xlsx;
                break;

            case 19: // et
                bookTypeResid = R.drawable.cover_type_et;
                break;

            case 20: // ppt
                bookTypeResid = R.drawable.cover_type_ppt;
                break;

            case 21: // pptx
                bookTypeResid = R.drawable.cover_type_pptx;
                break;

            case 22: // dps
                bookTypeResid = R.drawable.cover_type_dps;
                break;
            case 25: // mobi
                bookTypeResid = R.drawable.cover_type_mobi;
                break;
            default:
                bookTypeResid = R.drawable.transparent;
                break;
        }
        // Loads the icon through the shared BitmapCache by resource id, using the application
        // context.
        return BitmapCache.getInstance().get(AppState.getAppContext(), bookTypeResid);
    }

    /**
     * 所有类型的 int -> str
     *
     * @param bookType
     * @return
     */
    public static String loadCoverTypeStr(int bookType, String bookPath) {
        // The initial label is kept only for codes 26 and 27, which break without assigning one.
        String typeName = "有声";
        switch (bookType) {
            case 1:
                // Code 1 shows the file's own extension in upper case. TextUtils.isEmpty also
                // treats null as empty, and both fall back to "TXT".
                typeName = FileUtil.getExt(bookPath);
                if (!TextUtils.isEmpty(typeName)) {
                    return typeName.toUpperCase();
                } else {
                    return "TXT";
                }
            case 2:
                typeName = "UMD";
                break;

            case 26:
            case 27:
                break;

            case 3:
                typeName = "CHM";
                break;

            case 5:
            case 24:
                typeName = "EPUB";
                break;

            case 8:
            case 9:
            case 10:
                typeName = "EBK";
                break;

            case 12: // pdf
            case 30:
                typeName = "PDF";
                break;

            case 14: // doc
                typeName = "DOC";
                break;

            case 15: // docx
                typeName = "DOCX";
                break;

            case 16: // wps
                typeName = "WPS";
                break;

            case 17: // xls
                typeName = "XLS";
                break;

            case 18: // xlsx
                typeName = "XLSX";
                break;

            case 19: // et
                typeName = "ET";
                break;

            case 20: // ppt
                typeName = "PPT";
                break;

            case 21: // pptx
                typeName = "PPTX";
                break;

            case 22: // dps
                typeName = "DPS";
                break;
            case 25:
                typeName = "MOBI";
                break;
            case 29:
                typeName = "HWN";
                break;
            default:
                // Unmatched codes get a localized string from the app's resources.
                typeName = AppState.getResources().getString(R.string.book_detail_unknow_info);
                break;
        }
        return typeName;
    }

    /**
     * Picks the source from the path prefix. A "/res/raw/" path is tried on the classpath first,
     * then as an asset with the prefix removed. A "/assets/" path is opened as an asset, so
     * "/assets/covers/a.png" reads "covers/a.png". Anything else opens as a file. Every exception
     * is swallowed and gives null, and the caller owns and must close any stream returned.
     */
    public static final InputStream readBMStream(String filePath) {
        InputStream isr = null;
        try {
            if (filePath.startsWith("/res/raw/")) {
                isr = BitmapUtil.class.getResourceAsStream(filePath);
                if (isr == null) {
                    isr = AppState.getAppContext().getAssets().open(filePath.substring("/res/raw/".length()));
                }
            } else if (filePath.startsWith("/assets/")) {
                isr = AppState.getAppContext().getAssets().open(filePath.substring("/assets/".length()));
            } else {
                isr = new FileInputStream(filePath);
            }
        } catch (Exception e) {
        }
        return isr;
    }

    /**
     * Guards against null and double recycling, so it can be called on any reference.
     */
    public static final void recycle(Bitmap b) {
        if (b != null && !b.isRecycled())
            b.recycle();
    }

    /**
     * 回收Drawable
     *
     * @param d
     */
    public static void recycleDrawable(Drawable d) {
        // Only BitmapDrawables are handled. Recycling affects every other drawable or view that
        // shares the same Bitmap. The callback is cleared only when there is no bitmap.
        if (d != null && d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            if (b != null) {
                b.recycle();
            } else {
                // Clean up the Drawable
                d.setCallback(null);
            }
        }
    }

    /**
     * 回收ImageView
     *
     * @param view
     */
    public static void recycleImageView(ImageView view) {
        if (view != null) {
            Drawable d = view.getDrawable();
            // The view lets go of the drawable before its bitmap is recycled, so the view will not
            // try to draw a recycled bitmap.
            view.setImageDrawable(null);
            recycleDrawable(d);
        }
    }

    /**
     * Unlike getPicture, this does no measuring or layout, so the view must already have a
     * non-zero measured size. A zero size throws, is logged, and gives null.
     */
    public static Bitmap screenPicture(View view) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            try {
                Drawable bgDrawable = view.getBackground();
                if (bgDrawable != null) {
                    bgDrawable.draw(canvas);
                }
                view.draw(canvas);
            } catch (Throwable e) {
                LogUtil.E(e);
            }
        } catch (OutOfMemoryError err) {
            LogUtil.E(err);
            System.gc();
        } catch (Throwable e) {
            LogUtil.E(e);
        }
        return bitmap;
    }

    /**
     * Wraps the text to maxWidth minus a 10dp padding. A positive maxLines caps the line count,
     * while zero or less keeps all lines. Each line advances by the font height plus 10 px.
     * Example: padding 20 px, top -20 and bottom 5 give a line height of 35; three lines make 3×35
     * + 40 = 145 px, and the first baseline sits at 20 + 20 = 40.
     */
    public static final Bitmap text2Bitmap(String str, TextPaint paint, int bgColor, int maxLines, int maxWidth) {
        if (paint == null || StringUtil.isEmptyNull(str)) {
            return null;
        }
        int padding = Util.dipToPixel(AppState.getAppContext(), 10);
        ArrayList<String> list = StringUtil.parser(paint, str, maxWidth - padding);
        int size = list == null ? 0 : list.size();
        if (maxLines > 0) {
            size = maxLines > size ? size : maxLines;
        }
        if (size == 0) {
            return null;
        }
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        int l = fmi.bottom - fmi.top + 10;
        Bitmap bitmap = Bitmap.createBitmap(maxWidth, l * size + (padding << 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        for (int i = 0; i < size; i++) {
            // Subtracting the negative top moves the baseline down by the ascent, so glyphs start
            // inside the padding. Text has left padding only and ends at most at the right edge.
            canvas.drawText(list.get(i), padding, i * l + padding - fmi.top, paint);
        }
        return bitmap;
    }

    /**
     * Always recycles the input. The quality setting has no effect on PNG, which is lossless.
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        bitmap.recycle();
        return output.toByteArray();
    }

    /**
     * Clears to transparent and draws a white rounded rectangle with the given corner radius on
     * both axes. SRC_IN then keeps only the source pixels that fall inside that shape.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xffffffff;
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Scales both axes by one factor with filtering. Values below 1 shrink the image and values
     * above 1 enlarge it.
     */
    public static Bitmap zoom(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); // 长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns "" for a null or recycled bitmap or any exception, and otherwise returns the path.
     * The target file is created empty first, and the stream is closed in finally on every path.
     * JPEG has no alpha channel, so transparency is lost.
     */
    public static final String compress(Bitmap bitmap, String path, int quality) {
        BufferedOutputStream os = null;
        try {
            if (isRecycle(bitmap)) {
                return "";
            }
            FileUtil.createEmptyFile(path);
            os = new BufferedOutputStream(new FileOutputStream(path));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            return path;
        } catch (Exception e) {
            return "";
        } finally {
            FileUtil.close(os);
        }
    }

    /**
     * The options pass through unchanged, so a bounds-only request returns null and still fills
     * the out fields.
     */
    public static Bitmap decode(Resources res, int resid, BitmapFactory.Options opts) {
        try {
            return BitmapFactory.decodeResource(res, resid, opts);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Closes the stream it is given in every outcome, so callers must not read from it afterward.
     */
    public static final Bitmap decode(InputStream path, BitmapFactory.Options opts) {
        try {
            return BitmapFactory.decodeStream(path, null, opts);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            return null;
        } finally {
            FileUtil.close(path);
        }
    }

    /**
     * Scales width and height independently, so the aspect ratio can change.
     */
    public static Bitmap zoom(Bitmap bitmap, float toWidthScale, float toHeightScale) {
        Matrix matrix = new Matrix();
        matrix.postScale(toWidthScale, toHeightScale); // 长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Checks sources in order: an existing file, then a "/assets/" path, then a "/res/raw/"
     * classpath resource, with no asset fallback here. A path that matches none of these leaves
     * the stream null, and decodeStream returns null for a null stream.
     */
    public static final Bitmap decode(String filePath, BitmapFactory.Options opts) {
        if (StringUtil.isEmptyNull(filePath)) {
            return null;
        }
        InputStream in = null;
        try {
            if (FileUtil.isExist(filePath)) {
                in = new BufferedInputStream(new FileInputStream(filePath));
                // The inner decode closes the stream, and the finally block closes it again.
                return BitmapUtil.decode(in, opts);
            } else if (filePath.startsWith("/assets/")) {
                in = AppState.getResources().getAssets().open(filePath.substring("/assets/".length()));
            } else if (filePath.startsWith("/res/raw/")) {
                in = BitmapUtil.class.getResourceAsStream(filePath);
            }
            return BitmapUtil.decode(in, opts);
        } catch (Exception e) {
            return null;
        } finally {
            FileUtil.close(in);
        }
    }

    /***
     * Bitmap转为PNG字节数组
     *
     * @param orginBitmap
     * @return
     */
    public static byte[] bmpToByteArray(Bitmap orginBitmap, boolean needRecycle) {
        // Encodes to PNG before any recycling, so the bytes are complete even when needRecycle is
        // true.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        orginBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            orginBitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            LogUtil.E(e);
        } finally {
            FileUtil.close(output);
        }
        return result;
    }

    public static final Bitmap text2Bitmap(String str, int maxWidth) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(18f);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        // Passes -1 as maxLines, so every wrapped line is drawn, in black 18 px text on white.
        return text2Bitmap(str, paint, Color.WHITE, -1, maxWidth);
    }

    public static final Bitmap text2Bitmap(String str, int bgColor, int fontColor, int fontSize, int maxLines, int maxWidth) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fontColor);
        // The int size is used directly as a pixel text size.
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        return text2Bitmap(str, paint, bgColor, maxLines, maxWidth);
    }
}
