/*
 * Binds the player screen's header row: book details, action buttons, the cover image, and a
 * blurred, whitened copy of the cover used as the page background. A full bindHolder stores the
 * VoicePlay item, fills the layout, sets this holder as the click listener and starts a cover
 * download. When the cover arrives and none is shown yet, it is set on the views. Unless a blurred
 * copy is already held, a BlurBackgroundTask then builds one off the main thread and posts it back
 * to the presenter and to this holder. clearData cancels that task and drops the held copy, so the
 * next bind blurs again. The payload overload of bindHolder refreshes single fields without
 * reloading the cover.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;

import com.torbedor.ReadComponent.TtsModule.Tts.TTSPlayerPresenter;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.PlayInfo;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSPlayPage;
import com.torbedor.ReadComponent.TtsModule.Tts.holder.BaseHolder;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.CoverDrawable;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayerHeaderLayout;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class PlayerHeaderHolder extends BaseHolder<PlayerHeaderLayout>
        implements View.OnClickListener {
    /**
     * Blurred background delivered by BlurBackgroundTask on the main thread; while it is set and
     * not recycled, later cover responses do not start another blur.
     */
    private Bitmap blurredBitmap;
    /**
     * Item from the last full bind; while it is null, the shelf, open-book and listen actions do
     * nothing.
     */
    private TTSPlayPage.VoicePlay voicePlay;
    /**
     * Running blur job, kept so clearData can cancel it when the row is recycled.
     */
    private BlurBackgroundTask blurTask;

    /**
     * 封面尺寸
     */
    private static final int coverWidth = dipToPixel(PluginBridge.getAppContext(), 136.67f);
    /**
     * Both cover sizes are computed once at class load from the app context's density and are used
     * as the image-loading target size; at density 2.0, 136.67 dp becomes 273 px wide and 182 dp
     * becomes 364 px high.
     */
    private static final int coverHeight = dipToPixel(PluginBridge.getAppContext(), 182f);


    public PlayerHeaderHolder(Context context, BasePresenter presenter) {
        super(new PlayerHeaderLayout(context), presenter);
    }

    /**
     * Scales dp by the display density and adds 0.5 before truncating, which rounds to the nearest
     * pixel: at density 3.0, 136.67 dp gives 410.01 + 0.5, truncated to 410.
     */
    public static int dipToPixel(Context context, float dpValue) {
        Resources r = context.getResources();
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, r.getDisplayMetrics()) + 0.5f);
    }

    private void loadCover(String url) {
        PluginBridge.loadImage(url, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String imgUrl, boolean immediate) {
                // The response can arrive after the screen has gone or after the bitmap was
                // recycled, so it is used only while the presenter's view is attached and the
                // bitmap is live.
                if (presenter != null && presenter.isViewAttached()
                        && contentView != null
                        && bitmap != null
                        && !bitmap.isRecycled()) {
                    // The cover is applied only while BitmapUtil.isRecycle reports the cover
                    // view's current bitmap as recycled, so repeated responses after a live cover
                    // is shown are ignored.
                    if (BitmapUtil.isRecycle(contentView.cover.getCover())) {
                        contentView.cover.setImageBitmap(bitmap, true);
                        contentView.coverImage.setImageBitmap(bitmap);
                        // A blur starts only when no usable blurred copy is held, so the same
                        // holder does not blur again until clearData resets it.
                        if (BitmapUtil.isRecycle(blurredBitmap)) {
                            blurTask = new BlurBackgroundTask((TTSPlayerPresenter) presenter, PlayerHeaderHolder.this, coverWidth, coverHeight, contentView.coverBackground);
                            blurTask.execute(bitmap);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e, String imgUrl, Drawable errorDrawable) {

            }
        }, coverWidth, coverHeight, Bitmap.Config.RGB_565);
    }

    /**
     * If the book is already on the shelf, the button opens it instead. Otherwise the presenter is
     * asked to add it; on success the local flag and button state flip, so a second tap opens the
     * book. On failure an error toast is shown and the state is left unchanged.
     */
    private void addToShelf() {
        if (presenter != null && voicePlay != null) {
            if (voicePlay.isInBookShelf) {
                openBook();
            } else {
                // 那就添加bookshelf
                boolean ok = ((TTSPlayerPresenter) presenter).add2Bookshelf();
                if (ok) {
                    voicePlay.isInBookShelf = true;
                    contentView.updateAddToShelfStatus(true);
                } else {
                    PluginBridge.showToast("参数错误，请返回重试");

                }
            }

        }
    }

    /**
     * Needs both a presenter and a bound item, and does further work only for a TTSPlayerPresenter
     * that currently has a view.
     */
    private void openBook() {
        if (presenter == null || voicePlay == null) {
            return;
        }
        if (presenter instanceof TTSPlayerPresenter) {
            TTSPlayerPresenter presenter = (TTSPlayerPresenter) this.presenter;
            if (presenter.getView() != null) {
                Bundle res = new Bundle();
                res.putString("bookid", String.valueOf(voicePlay.bookId));
            }
        }
    }

    /**
     * Items that are not VoicePlay get only the base-class bind; a VoicePlay item is stored for
     * click handling, pushed into the layout, and its cover URL is loaded.
     */
    @Override
    public void bindHolder(PlayInfo data, int position) {
        super.bindHolder(data, position);
        if (data instanceof TTSPlayPage.VoicePlay) {
            voicePlay = (TTSPlayPage.VoicePlay) data;
            contentView.bindData(voicePlay);
            contentView.setViewOnClickListener(this);
            loadCover(voicePlay.bookCoverUrl);
        }
    }

    /**
     * Called when the row is recycled; cancel(true) requests interruption of the blur job, and
     * nulling blurredBitmap lets the next cover response start a fresh blur.
     */
    @Override
    public void clearData() {
        super.clearData();
        if (blurTask != null) {
            blurTask.cancel(true);
        }
        blurredBitmap = null;

    }

    /**
     * Acts only while the view is attached and the item has a positive manReadId; for a
     * TTSPlayerPresenter it pauses speech before finishing the hosting view, so playback stops
     * before the screen closes.
     */
    public void gotoListenBook() {
        if (presenter != null && presenter.isViewAttached() && voicePlay != null && voicePlay.manReadId > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("albumId", voicePlay.manReadId);
            bundle.putInt("reqType", 26);
            bundle.putInt("plugin_version", 0);
            bundle.putBoolean("isPlay", true);
            if (presenter instanceof TTSPlayerPresenter) {
                ((TTSPlayerPresenter) presenter).pauseTTS();
                if (((TTSPlayerPresenter) presenter).getView() != null) {
                    ((TTSPlayerPresenter) presenter).getView().finish();
                }
            }
        }
    }

    /**
     * Builds the page background from a cover bitmap on a worker thread. The presenter and holder
     * are held through weak references, so a pending job does not keep a closed screen or a
     * recycled holder reachable.
     */
    private static class BlurBackgroundTask extends AsyncTask<Bitmap, Object, Bitmap> {
        private final WeakReference<TTSPlayerPresenter> presenterRef;
        private final WeakReference<PlayerHeaderHolder> holderRef;
        /**
         * Bound to the main looper so the result can be handed to views from doInBackground, which
         * runs off the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        private BlurBackgroundTask(TTSPlayerPresenter presenter, PlayerHeaderHolder holder, int coverWidth, int coverHeight, CoverDrawable coverBackground) {
            this.presenterRef = new WeakReference<>(presenter);
            this.holderRef = new WeakReference<>(holder);
            WeakReference<CoverDrawable> drawRef = new WeakReference<>(coverBackground);

        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // A missing or recycled input returns null and leaves the background unchanged.
            if (params == null || BitmapUtil.isRecycle(params[0])) {
                return null;
            }

            final Bitmap bitmap = params[0];
            Bitmap scaledBitmap = null;

            // 压缩尺寸，保证计算模糊的时候Bitmap尺寸一定不会特别大
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so quality 0 does not degrade the bytes; the round trip only serves
            // to decode again with subsampling.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one sixteenth of width and height, so a 273x364 cover becomes roughly
            // 17x22 pixels, which keeps the blur cheap.
            options.inSampleSize = 16;
            byte[] data = stream.toByteArray();
            scaledBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);

            if (scaledBitmap == null) {
                return null;
            }

            // 计算模糊
            Bitmap blurredBitmap = Util.blur(scaledBitmap, 64, 8, true);
            // A failed blur leaves the background untouched.
            if (blurredBitmap == null) {
                return null;
            }
            // The blurred image is copied into a new ARGB_8888 bitmap of the same small size. It
            // is then overlaid with translucent black (alpha 0x33) and then mostly opaque white
            // (alpha 0xE6), which gives a pale, washed-out backdrop.
            Bitmap zoomedBitmap = Bitmap.createBitmap(blurredBitmap.getWidth(), blurredBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(zoomedBitmap);
            canvas.drawBitmap(blurredBitmap, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
            canvas.drawColor(0x33000000);
            canvas.drawColor(0xE6FFFFFF);
            // Both intermediates are recycled here, and only the copied result leaves the task.
            scaledBitmap.recycle();
            blurredBitmap.recycle();
            final Bitmap result = zoomedBitmap;

            // 背景设置
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread because the screen may have closed during
                    // the blur. The presenter receives the bitmap first; the holder keeps it only
                    // if still reachable, and that stops later responses from blurring again.
                    if (presenterRef != null && presenterRef.get() != null
                            && presenterRef.get().isViewAttached() &&
                            !BitmapUtil.isRecycle(result)) {
                        // 在holder里面保持一份模糊图
                        presenterRef.get().setBackgroundBlurBg(result, true);
                        if (holderRef != null && holderRef.get() != null) {
                            holderRef.get().blurredBitmap = result;
                        }
                    }
                }
            });

            return result;
        }
    }

    /**
     * Ignored while the view is detached or when Util.inQuickClick returns true. The clicked view
     * is matched by identity against the layout's buttons, and views not listed do nothing.
     */
    @Override
    public void onClick(View v) {
        if (presenter == null || !presenter.isViewAttached()) {
            return;
        }
        if (Util.inQuickClick()) {
            return;
        }
        if (v == contentView.shelfButton) {
            // 添加到了书架
            addToShelf();
        } else if (v == contentView.bookNameView || v == contentView.bookInfoLayout) {
            // 点击了书名
            openBook();
        } else if (v == contentView.voiceButton) {
            // 点击语音
            ((TTSPlayerPresenter) presenter).openVoiceMenu();
        } else if (v == contentView.humanReadButton) {
            gotoListenBook();
        } else if (v == contentView.readPageButton) {
            // 点击了阅读按钮
            ((TTSPlayerPresenter) presenter).onOpenBook();
        }
    }

    /**
     * Partial bind: the first payload string picks one field to refresh from the given item, e.g.
     * "updatePlayerChapter" resets only the chapter title. Unknown keys and empty payloads change
     * nothing, and the stored voicePlay and the cover are untouched.
     */
    @Override
    public void bindHolder(PlayInfo data, int position, List<Object> objects) {

        if (objects != null && !objects.isEmpty()) {
            // 局部刷新了
            TTSPlayPage.VoicePlay voicePlay = (TTSPlayPage.VoicePlay) data;
            // A null item aborts the refresh.
            if (voicePlay == null) {
                return;
            }
            if ("updatePlayerChapter".equals(objects.get(0))) {
                contentView.setChapterTitle(voicePlay.chapterName);
            } else if ("updatePlayerAdd2Shelf".equals(objects.get(0))) {
                contentView.updateAddToShelfStatus(voicePlay.isInBookShelf);
            } else if ("updatePlayerVoice".equals(objects.get(0))) {
                contentView.setTextVoiceStatus(voicePlay.voiceName, voicePlay.isForbidTTS);
            } else if ("updatePlayerManRead".equals(objects.get(0))) {
                contentView.setManReadVisible(voicePlay.isShowManRead);
            }
        }
    }
}
