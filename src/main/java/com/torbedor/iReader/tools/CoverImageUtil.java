/*
 * Produces book cover images. fillet masks a bitmap to chosen rounded corners, and the
 * loadImageQuick and setCover methods pass cover URLs to PluginBridge.loadImage for download and
 * display. fillet draws a black rounded-rect mask, squares off the corners not selected, then
 * composites the source bitmap into that mask. In the view-based loaders a null view returns at
 * once, and an empty URL clears the view tag and shows a default. Otherwise a target or listener
 * receives the result, and ImageLoadCallback lets callers without a view get the bitmap or the
 * error.
 */
package com.torbedor.iReader.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.batch.ui.view.CoverViewTarget;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginBridge;

public class CoverImageUtil {

    /**
     * 返回圆角对象
     *
     * @param bitmap 要进行修改的图片
     * @param radius 圆角半径
     * @param corner 圆角位置  1为左上角圆角 2为右上角圆角 4为左下角圆角 8为右下角圆角
     */
    public static Bitmap fillet(Bitmap bitmap, int radius, int corner) {
        // Any exception, including one from a null bitmap, returns the input bitmap unchanged
        // instead of a masked copy.
        try {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // The output starts fully transparent in ARGB_8888, so everything outside the mask
            // keeps alpha 0.
            Bitmap outBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outBitmap);
            canvas.drawARGB(0, 0, 0, 0);
            final int color = Color.BLACK;
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color);
            RectF rectF = new RectF(0, 0, bitmapWidth, bitmapHeight);
            //绘制圆角
            canvas.drawRoundRect(rectF, radius, radius, paint);
            // XOR with 0x0f flips the four corner bits to give the corners that must stay square.
            // For example, corner = 3 (top-left 1 + top-right 2) gives 0x0c, so only the two
            // bottom corners are filled square; corner = 15 gives 0 and keeps all four round.
            int notRoundedCorners = corner ^ 0x0f;
            //左上角非圆角
            if ((notRoundedCorners & 0x01) != 0x00) {
                drawTopLeftCorner(canvas, paint, radius, bitmapWidth, bitmapHeight);
            }
            //右上角非圆角
            if ((notRoundedCorners & 0x02) != 0x00) {
                drawTopRightCorner(canvas, paint, radius, bitmapWidth, bitmapHeight);
            }
            //左下角非圆角
            if ((notRoundedCorners & 0x04) != 0x00) {
                drawBottomLeftCorner(canvas, paint, radius, bitmapWidth, bitmapHeight);
            }
            //右下角非圆角
            if ((notRoundedCorners & 0x08) != 0x00) {
                drawBottomRightCorner(canvas, paint, radius, bitmapWidth, bitmapHeight);
            }
            // SRC_IN keeps source pixels only where the mask already drawn is opaque, so the
            // bitmap takes the mask's shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Rect src = new Rect(0, 0, bitmapWidth, bitmapHeight);
            Rect dst = new Rect(src);
            canvas.drawBitmap(bitmap, src, dst, paint);

            return outBitmap;
        }catch (Exception e){
            return bitmap;
        }
    }
    //左上角非圆角
    private static void drawTopLeftCorner(Canvas canvas, Paint paint, int cornerRadius, int bitmapWidth, int bitmapHeight) {
        // Fills a radius-by-radius square over this corner, covering the rounded arc so the corner
        // becomes square in the mask.
        int left = 0, top = 0, right = cornerRadius, bottom = cornerRadius;
        Rect specifiedCornerRect = new Rect(left, top, right, bottom);
        canvas.drawRect(specifiedCornerRect, paint);
    }

    //右上角非圆角
    private static void drawTopRightCorner(Canvas canvas, Paint paint, int cornerRadius, int bitmapWidth, int bitmapHeight) {
        // Same square at the top right, spanning x from width minus radius to width.
        int left = bitmapWidth - cornerRadius, top = 0, right = bitmapWidth, bottom = cornerRadius;
        Rect specifiedCornerRect = new Rect(left, top, right, bottom);
        canvas.drawRect(specifiedCornerRect, paint);
    }

    //左下角非圆角
    private static void drawBottomLeftCorner(Canvas canvas, Paint paint, int cornerRadius, int bitmapWidth, int bitmapHeight) {
        // Same square at the bottom left, spanning y from height minus radius to height.
        int left = 0, top = bitmapHeight - cornerRadius, right = cornerRadius, bottom = bitmapHeight;
        Rect specifiedCornerRect = new Rect(left, top, right, bottom);
        canvas.drawRect(specifiedCornerRect, paint);
    }

    //右下角非圆角
    private static void drawBottomRightCorner(Canvas canvas, Paint paint, int cornerRadius, int bitmapWidth, int bitmapHeight) {
        // Same square at the bottom right, offset by the radius on both axes.
        int left = bitmapWidth - cornerRadius, top = bitmapHeight - cornerRadius, right = bitmapWidth, bottom = bitmapHeight;
        Rect specifiedCornerRect = new Rect(left, top, right, bottom);
        canvas.drawRect(specifiedCornerRect, paint);
    }

    /**
     * Result callback for loadImageQuick(String, ImageLoadCallback); onError also receives a
     * constructed exception when the URL is empty.
     */
    public interface ImageLoadCallback {
        void onError(Exception exception, String url, Drawable errorDrawable);

        void onSuccess(Bitmap bitmap, String url, boolean isFromCache);
    }

    /**
     * 加载封面图优化下载加载逻辑
     *
     * @param view      必须，绑定的view
     * @param picUrl    必须，封面存放服务器地址
     * @param decodeCfg 可选，图片解码格式
     */
    public static void loadImageQuick(CoverView view, String picUrl, @Nullable Bitmap.Config decodeCfg) {
        if (view == null) {
            return;
        }
        // The cover is reset before loading so the view does not keep a previous image while the
        // new one is fetched.
        view.resetCover();
        if (!TextUtils.isEmpty(picUrl)) {
            CoverViewTarget mTarget = new CoverViewTarget(view);
            // decodeCfg is passed through exactly as given, null included; unlike the ImageView
            // overload, no RGB_565 default is applied.
            PluginBridge.loadImage(mTarget, picUrl, 0, 0, decodeCfg);
        } else {
            view.setTag("");
            view.setCoverDefault();
        }
    }

    public static void setCover(CoverView view, String picUrl) {
        if (view == null) {
            return;
        }
        view.resetCover();
        if (!TextUtils.isEmpty(picUrl)) {
            // Before loading, the tag is set to the hash code derived from the URL's download
            // path; the CoverView loadImageQuick leaves the tag unchanged in this branch.
            view.setTag(PluginBridge.getDownloadFullIconPathHashCode(picUrl));
            CoverViewTarget mTarget = new CoverViewTarget(view);
            mTarget.setImageListener(new ZyImageLoaderListener() {
                @Override
                public void onError(Exception exception, String url, Drawable errorDrawable) {
                    // On failure the view returns to its reset state rather than to the default
                    // cover.
                    view.resetCover();
                }

                @Override
                public void onResponse(Bitmap bitmap, String url, boolean isFromCache) {
                    // The second argument is true only when the image was not served from cache.
                    view.setImageBitmap(bitmap, !isFromCache);
                }
            });
            PluginBridge.loadImage(mTarget, picUrl, 0, 0, Bitmap.Config.ARGB_8888);
        } else {
            view.setTag("");
            view.setCoverDefault();
        }
    }

    /**
     * 加载封面图优化下载加载逻辑
     *
     * @param view              必须，绑定的view
     * @param picUrl            必须，封面存放服务器地址
     * @param allowCutHeight    可选，是否允许裁剪图片
     * @param defaultCoverResId 可选，默认封面样式，
     * @param decodeCfg         可选，图片解码格式，为null时使用RGB_565
     */
    public static void loadImageQuick(ImageView view, String picUrl, int allowCutHeight, Drawable defaultCoverResId, @Nullable Bitmap.Config decodeCfg) {
        if (view == null) {
            return;
        }
        if (!TextUtils.isEmpty(picUrl)) {
            if (decodeCfg == null) {
                // A missing format falls back to RGB_565 here, while setCover always requests
                // ARGB_8888.
                decodeCfg = Bitmap.Config.RGB_565; // 默认解码格式
            }
            PluginBridge.loadImage(view, picUrl, 0, 0, allowCutHeight, defaultCoverResId, decodeCfg);
        } else {
            view.setTag("");
            // With no URL, the given drawable is shown directly and is passed to setImageDrawable
            // as is, even when null.
            view.setImageDrawable(defaultCoverResId);
        }
    }

    /**
     * 加载封面图优化下载加载逻辑，仅在主线程调用时生效
     *
     * @param picUrl   必须，封面存放服务器地址
     * @param listener 可选，回调
     */
    public static void loadImageQuick(String picUrl, final ImageLoadCallback listener) {

        // Off the main thread the method returns without loading and without invoking the
        // listener, so the caller gets no callback at all.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        if (!TextUtils.isEmpty(picUrl)) {
            // The anonymous listener adapts loader results to ImageLoadCallback, forwarding
            // onResponse as onSuccess; with a null listener the load still runs but its result is
            // dropped.
            PluginBridge.loadImage(picUrl, new ZyImageLoaderListener() {
                @Override
                public void onError(Exception exception, String url, Drawable errorDrawable) {

                    if (listener != null) {
                        listener.onError(exception, url, errorDrawable);
                    }
                }

                @Override
                public void onResponse(Bitmap response, String imageUrl, boolean isFromCache) {
                    if (listener != null) {
                        listener.onSuccess(response, imageUrl, isFromCache);
                    }
                }
            }, 0, 0, Bitmap.Config.ARGB_8888);
        } else if (listener != null) {
            // An empty URL is reported as an error carrying the original picUrl and a null
            // drawable.
            listener.onError(new Exception("picUrl is null"), picUrl, null);
        }
    }
}
