/*
 * Shows a full-screen, swipeable gallery of a book's pictures over the reader, opening at the
 * tapped picture. showTransferPicture attaches the overlay, and loadData fetches the tapped
 * chapter's image list from the reader engine; each chapter's list is cached in mapForData.
 * Whenever a page settles, preLoadData walks forward and then backward through the neighbouring
 * chapters on a pool thread. notifyAdapter splices the batches it gathers into the shared
 * outImageInfoList on the UI thread and keeps the visible picture in place. GalleryPagerAdaper
 * builds a PinchImageView for each page from a sampled, cached bitmap, and dismiss removes the
 * overlay and resets the state kept for one showing.
 */
package com.torbedor.ReadComponent.ReadModule.Tools.ext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.engine.JNIImageInfo;
import com.torbedor.iReader.JNI.runtime.ReaderController;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.cache.BitmapCache;
import com.torbedor.iReader.cache.CacheKeyUtil;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureTransferManager {
    /**
     * A neighbour search keeps taking chapters until its batch holds at least this many images, so
     * one swipe session does not trigger a pass for every chapter.
     */
    private static final int MIN_PICTURE_COUNT = 20;
    /**
     * Backing list of the pager, in reading order. The adapter holds this same instance, so
     * additions show up after notifyDataSetChanged. It is changed only in UI-thread code.
     */
    private final ArrayList<JNIImageInfo> outImageInfoList = new ArrayList<>();
    /**
     * Image lists per chapter index, kept across showings because dismiss does not clear it. An
     * empty list marks a chapter known to have no pictures, which lets the neighbour walks skip it
     * without asking the engine again.
     */
    private final Map<Integer, ArrayList<JNIImageInfo>> mapForData = Collections.synchronizedMap(new HashMap<Integer, ArrayList<JNIImageInfo>>());
    private final Activity_BookBrowser_TXT mActivity;
    private final ReaderController mCore;
    private final BaseBook mBook;
    private Rect mImageRect;
    private FrameLayout mGalleryRelativeLayout;
    /**
     * Guards against opening a second overlay. It also decides whether onKeyDown consumes keys.
     */
    private boolean mIsShow;
    private ViewPager mGalleryViewPager;
    private GalleryPagerAdaper mGalleryPagerAdaper;
    private String mClickImagePath;
    private int mClickChapterId;
    /**
     * Copied from isFirstClick and handed only to the first page view that gets created.
     */
    private boolean isNeedAnimationOnShow = true;
    /**
     * Only the first PinchImageView created after a showing plays the opening animation. dismiss
     * sets this back to true.
     */
    private boolean isFirstShow = true;
    /**
     * Index of the page the user is on. getPinchImageView uses it as a view id, which works
     * because instantiateItem sets each view's id to its position.
     */
    private int viewPagerPosition = 0;
    /**
     * Busy flags set by loadPre and loadNext. preLoadData skips a new search while either one is
     * set.
     */
    private boolean isPreFinding = false;
    private boolean isNextFinding = false;
    /**
     * Chapters whose images are already in the gallery or in a pending batch. A walk stops when it
     * reaches one of them, so no chapter is added twice.
     */
    public Set<Integer> mChapterSet = new LinkedHashSet<>();
    /**
     * Batches collected on the pool thread. They are cleared before each walk, and notifyAdapter
     * posts copies of them.
     */
    public ArrayList<JNIImageInfo> tempListForNext = new ArrayList<>();
    public ArrayList<JNIImageInfo> tempListForPre = new ArrayList<>();

    public PictureTransferManager(Activity_BookBrowser_TXT activity, ReaderController core, BaseBook book) {
        mActivity = activity;
        mCore = core;
        mBook = book;
    }

    /**
     * The entry point when a picture is tapped; rect is the picture's on-screen bounds, used as
     * the start of the zoom animation. A call made while the overlay is already showing does
     * nothing.
     */
    public void showTransferPicture(Rect rect, boolean isFirstClick, String clickImagePath, int clickChapterId) {
        if (mIsShow) return;
        viewPagerPosition = 0;
        isNeedAnimationOnShow = isFirstClick;
        mImageRect = rect;
        mIsShow = true;
        mClickImagePath = clickImagePath;
        mClickChapterId = clickChapterId;
        // The view pager must exist before initAdapter. The adapter must be set before loadData,
        // because loadData may notify it right away when the chapter is already cached.
        mGalleryRelativeLayout = (FrameLayout) View.inflate(mActivity, R.layout.picture_transfer_viewpager, null);
        mGalleryViewPager = mGalleryRelativeLayout.findViewById(R.id.gallery_viewpager);
        initAdapter();
        FrameLayout.LayoutParams layParms = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mActivity.addContentView(mGalleryRelativeLayout, layParms);
        loadData();
    }

    /**
     * Returns the largest sample divisor worth trying for a screen-sized decode; 1 when either
     * requested size is zero or the image already fits. Example: a 4000x3000 image against a
     * 1080x1920 screen starts at round(3000/1920)=2. 12,000,000/4 is still above 2,073,600 pixels,
     * so it rises to 3, where 12,000,000/9 fits.
     */
    private int calculateOriginal(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int originW = options.outWidth;
        int originH = options.outHeight;
        int inSampleSize = 1;
        if (reqWidth != 0 && reqHeight != 0 && (originW > reqWidth || originH > reqHeight)) {
            if (originW > originH)
                inSampleSize = Math.round((float) originH / (float) reqHeight);
            else
                inSampleSize = Math.round((float) originW / (float) reqWidth);
            float totalPixels = originW * originH;
            float maxReadPixels = reqWidth * reqHeight;
            // The pixel check makes the total decoded area fit within the screen's area, whatever
            // the aspect ratio.
            while (totalPixels / (inSampleSize * inSampleSize) > maxReadPixels)
                inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Returns the index of the first item whose imagePath equals the given path. It returns 0 for
     * an empty path or when nothing matches, which makes the pager fall back to the first page.
     */
    private int getCurrentItemIndex(String click_chapter) {
        if (TextUtils.isEmpty(click_chapter)) return 0;
        int currentItem = 0;
        for (JNIImageInfo imageInfo : outImageInfoList) {
            if (imageInfo.imagePath.equals(click_chapter)) {
                currentItem = outImageInfoList.indexOf(imageInfo);
                break;
            }
        }
        return currentItem;
    }

    /**
     * Builds the memory-cache key for a decoded picture, for example "img" with level 1 gives
     * "img_1". A null or empty path gives "".
     */
    private String getNewPath(String path, int level) {

        if (!TextUtils.isEmpty(path)) {
            return path + "_" + level;
        }
        return "";
    }

    /**
     * Returns the cached screen-sized bitmap for an image path, or decodes it from the engine's
     * resource stream. It returns null when the stream cannot be opened, the bounds are invalid,
     * or every sample size fails.
     */
    private Bitmap getLaragePathBitmap(String path) {
        final String newPath = getNewPath(path, 1);
        Bitmap d = BitmapCache.getInstance().get(newPath, 0, 0);
        if (BitmapUtil.isRecycle(d)) {
            InputStream inputStream;
            try {
                inputStream = ((UICore) mCore).createResStream(path);
            } catch (IOException e) {
                LogUtil.e(e);
                return null;
            }
            BitmapFactory.Options option = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so nothing is allocated for pixels.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, option);
            // A non-positive width or height means the data could not be read as an image, so the
            // stream is closed and no decode is attempted.
            if (option.outWidth < 1 || option.outHeight < 1) {
                FileUtil.close(inputStream);
                return null;
            }
            DisplayMetrics dm = AppState.getAppContext().getResources().getDisplayMetrics();
            int samplesize = 1;
            // Sizes tried run from 1 up to this bound, so the first success gives the sharpest
            // bitmap that fits in memory.
            final int sampleOriginal = calculateOriginal(option, dm.widthPixels, dm.heightPixels);
            option.inSampleSize = samplesize;
            option.inJustDecodeBounds = false;
            // Retry with growing sample sizes until decoding succeeds
            while (BitmapUtil.isRecycle(d) && samplesize <= sampleOriginal) {
                option.inSampleSize = samplesize++;
                try {
                    // The bounds pass consumed the stream, so it must be rewound before each
                    // decode. An exception here, or out of memory in the decode, is swallowed and
                    // the next larger sample size is tried.
                    inputStream.reset();
                    d = BitmapFactory.decodeStream(inputStream, null, option);
                } catch (Exception | OutOfMemoryError e) {
                }
            }
            FileUtil.close(inputStream);
            // Only a successful decode is cached, under the "_1" key that the lookup above reads.
            if (!BitmapUtil.isRecycle(d)) {
                BitmapCache.getInstance().addCache(CacheKeyUtil.getMemCachKey(newPath, 0, 0), d);
            }
            if (d == null || d.isRecycled()) return null;
        }
        return d;
    }

    /**
     * The page listener keeps viewPagerPosition current. It asks the reader to cache the chapter
     * of each selected picture and starts neighbour preloading once scrolling stops.
     */
    private void initAdapter() {
        mGalleryPagerAdaper = new GalleryPagerAdaper(outImageInfoList);
        mGalleryViewPager.setAdapter(mGalleryPagerAdaper);
        mGalleryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updated before any other check, so the back key and the dismiss animation always
                // act on the page being viewed.
                viewPagerPosition = position;
                if (mCore == null) return;
                if (viewPagerPosition < outImageInfoList.size() && outImageInfoList.get(viewPagerPosition) != null) {
                    if (mActivity.getBookBrowserFragment() != null) {
                        mActivity.getBookBrowserFragment().getBrowserPresenter().actionChapCache(outImageInfoList.get(viewPagerPosition).chapterIndex);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Preloading waits for the idle state, so a fling across several pages starts
                    // one search around the final page, not one per page.
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (mCore == null) return;
                        if (viewPagerPosition < outImageInfoList.size() && outImageInfoList.get(viewPagerPosition) != null) {
                            preLoadData(outImageInfoList.get(viewPagerPosition).chapterIndex);
                            if (mActivity.getBookBrowserFragment() != null) {
                                // The catalog index is 0-based and gets +1 here to make it
                                // 1-based.
                                picturePoint("1068", mActivity.getBookBrowserFragment().getBookID(), "click_flip_reading_pic_content", String.valueOf(getCatalogIndex(outImageInfoList.get(viewPagerPosition).chapterIndex) + 1));
                            }
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                }

            }
        });
    }

    /**
     * Assembles a JSON record that marks a picture event on the reader page. A failure while
     * building it is logged and does not interrupt the gallery.
     */
    private void picturePoint(String pointId, int book_id, String event_code, String content_cid) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pointId", pointId);
            jsonObject.put("page", "阅读器");
            jsonObject.put("position", "none");
            jsonObject.put("block", "none");
            jsonObject.put("page_type", "reading");
            jsonObject.put("page_key", book_id);
            jsonObject.put("cid", content_cid);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("content_type", "picture");
            jsonArray.put(jsonObject1);
            jsonObject.put("contents", jsonArray);
        } catch (Exception e) {
            LogUtil.e(e);
        }

    }

    /**
     * Maps an engine chapter index to its catalog position through the thread-safe engine call, or
     * 0 when there is no engine.
     */
    private int getCatalogIndex(int chapterIndex) {
        if (mCore != null) {
            return mCore.getCatalogIndexByChapterIndexThreadSafety(chapterIndex);
        }
        return 0;
    }

    /**
     * Sets the rectangle the zoom animation starts from and its centre. The initial scale is the
     * on-page width divided by the bitmap width; for example, a 300 px rect over a 1200 px bitmap
     * gives 0.25.
     */
    private void setAnimaParam(Rect imageViewRect, PinchImageView pinchImageView) {
        if (imageViewRect == null || pinchImageView == null) return;
        pinchImageView.setImageViewRect(imageViewRect);
        pinchImageView.setStartingPosition(imageViewRect.centerX(), imageViewRect.centerY());
        if (pinchImageView.getDrawable() instanceof BitmapDrawable) {
            pinchImageView
                    .setInitalScale((float) imageViewRect.width() / ((BitmapDrawable) pinchImageView.getDrawable()).getBitmap().getWidth());
        }
    }

    /**
     * Points the current page's close animation at where its picture now sits in the reader. For
     * the tapped picture that is the original tap rect; for other pictures the engine reports
     * their render rect, and without one no target is set.
     */
    private void updateRect() {
        if (mCore == null || viewPagerPosition >= outImageInfoList.size()
                || outImageInfoList.get(viewPagerPosition) == null) return;
        PinchImageView pinchImageView = getPinchImageView(viewPagerPosition);
        if (outImageInfoList.get(viewPagerPosition).imagePath.equals(mClickImagePath)) {
            //点击的图片设置原始矩形,美化动画效果
            setAnimaParam(mImageRect, pinchImageView);
        } else {
            RectF rectF = ((UICore) mCore).getImageRenderRect(outImageInfoList.get(viewPagerPosition).imagePath);
            Rect imageViewRect = null;
            if (rectF != null) {
                imageViewRect = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            }
            setAnimaParam(imageViewRect, pinchImageView);
        }
    }

    /**
     * Page views are found by id, and the adapter sets each id to the page's position.
     */
    public PinchImageView getPinchImageView(int id) {
        if (mGalleryViewPager != null && mGalleryViewPager.findViewById(id) != null && mGalleryViewPager.findViewById(id) instanceof PinchImageView) {
            return (PinchImageView) mGalleryViewPager.findViewById(id);
        }
        return null;
    }

    /**
     * Resets everything kept for one showing but keeps mapForData, so a later showing can reuse
     * chapters it already fetched.
     */
    public void dismiss() {
        tempListForNext.clear();
        tempListForPre.clear();
        mChapterSet.clear();
        outImageInfoList.clear();
        isPreFinding = false;
        isNextFinding = false;
        isFirstShow = true;
        mIsShow = false;
        // The view fields are cleared only after the overlay has actually been removed from a
        // parent.
        if (mGalleryRelativeLayout != null) {
            ViewParent viewParent = mGalleryRelativeLayout.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(mGalleryRelativeLayout);
                mGalleryRelativeLayout = null;
                mGalleryViewPager = null;
            }

        }
    }

    /**
     * Before closing, the reader moves to the picture being viewed if it is not on the current
     * page, so the layout change does not lose the user's place.
     */
    public void dismissWhenScreenSizeChanged() {
        if (mCore != null) {
            if (viewPagerPosition < outImageInfoList.size()) {
                if (!((UICore) mCore).isPositionInCurPage(outImageInfoList.get(viewPagerPosition).imagePos)) {
                    ((UICore) mCore).onGotoPosition(outImageInfoList.get(viewPagerPosition).imagePos);
                }
            }
        }
        dismiss();
    }

    /**
     * A cached, non-empty chapter list fills the gallery at once. Otherwise the engine is asked on
     * a pool thread and the results are applied on the UI thread.
     */
    private void loadData() {
        if (mCore == null || mBook == null) return;
        if (mapForData.get(mClickChapterId) != null && mapForData.get(mClickChapterId).size() > 0) {
            outImageInfoList.clear();
            mChapterSet.add(mClickChapterId);
            outImageInfoList.addAll(mapForData.get(mClickChapterId));
            notifyUIChange();
            preLoadData(mClickChapterId);
        } else {
            // A false return from the engine or an empty list closes the overlay, since there is
            // nothing to show.
            ThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<JNIImageInfo> tempList = new ArrayList<>();
                    // False from the engine is treated as a chapter without pictures, and the
                    // viewer is closed on the UI thread, which owns its views.
                    if (!((UICore) mCore).getChapterImageInfoList(mClickChapterId, tempList)) {
                        //没图片
                        AppState.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PictureTransferManager.this.dismiss();
                                mIsShow = false;
                            }
                        });
                        return;
                    }
                    AppState.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The map is written on the UI thread, while the neighbour walks read
                            // and write it from the pool. The synchronized map keeps single calls
                            // consistent.
                            mapForData.put(mClickChapterId, tempList);
                            if (tempList.size() == 0) {
                                PictureTransferManager.this.dismiss();
                                mIsShow = false;
                                return;
                            }
                            mChapterSet.add(mClickChapterId);
                            outImageInfoList.addAll(tempList);
                            notifyUIChange();
                            preLoadData(mClickChapterId);
                        }
                    });
                }
            });
        }
    }

    /**
     * After the first chapter loads, this jumps without animation to the tapped picture, or to
     * page 0 if that path is not in the list.
     */
    private void notifyUIChange() {
        if (mGalleryPagerAdaper != null) {
            mGalleryPagerAdaper.notifyDataSetChanged();
        }
        if (mGalleryViewPager == null) {
            return;
        }
        viewPagerPosition = getCurrentItemIndex(mClickImagePath);
        mGalleryViewPager.setCurrentItem(viewPagerPosition, false);
        if (mActivity.getBookBrowserFragment() != null) {
            picturePoint("1067", mActivity.getBookBrowserFragment().getBookID(), "click_reading_pic_content", String.valueOf(mActivity.getBookBrowserFragment().getCurChapterItemId()));
        }
    }

    /**
     * Starts a forward search and then a backward search around a chapter on one pool task. A new
     * request is dropped while either search is still running.
     */
    private void preLoadData(final int chapIndexCur) {
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                if (isNextFinding || isPreFinding) return;
                tempListForNext.clear();
                loadNext(chapIndexCur);
                tempListForPre.clear();
                loadPre(chapIndexCur);
            }
        });
    }

    /**
     * Walks forward chapter by chapter, recursing past chapters with no pictures, until the
     * collected batch reaches MIN_PICTURE_COUNT. Example: from chapter 5, with 8 images in 6, none
     * in 7 and 15 in 8, the walk ends at 8 with 23 images appended. Reaching the end of the book
     * or an engine failure publishes whatever was collected.
     */
    private void loadNext(int chapIndexStart) {
        isNextFinding = true;
        int nextChapterIndex = ((UICore) mCore).getNextChapterIndex(chapIndexStart, false);
        if (nextChapterIndex < 0) {
            if (tempListForNext.size() > 0) {
                notifyAdapter(tempListForNext, false);
            }
            isNextFinding = false;
            return;
        }
        // A chapter already in the gallery means the forward range is covered.
        if (mChapterSet.contains(nextChapterIndex)) {
            isNextFinding = false;
            return;
        }
        // A cached result saves an engine call; an empty cached list is stepped over without being
        // added to mChapterSet.
        if (mapForData.get(nextChapterIndex) != null) {
            if (mapForData.get(nextChapterIndex).size() == 0) {
                loadNext(nextChapterIndex);
            } else {
                mChapterSet.add(nextChapterIndex);
                tempListForNext.addAll(mapForData.get(nextChapterIndex));
                if (tempListForNext.size() >= MIN_PICTURE_COUNT) {
                    notifyAdapter(tempListForNext, false);
                    isNextFinding = false;
                } else {
                    loadNext(nextChapterIndex);
                }
            }
        } else {
            // The engine's answer is cached even when empty, so later walks can skip this chapter
            // cheaply.
            ArrayList<JNIImageInfo> tempList = new ArrayList<>();
            if (((UICore) mCore).getChapterImageInfoList(nextChapterIndex, tempList)) {
                mapForData.put(nextChapterIndex, tempList);
                if (tempList.size() > 0) {
                    mChapterSet.add(nextChapterIndex);
                    tempListForNext.addAll(tempList);
                    if (tempListForNext.size() >= MIN_PICTURE_COUNT) {
                        notifyAdapter(tempListForNext, false);
                        isNextFinding = false;
                    } else {
                        loadNext(nextChapterIndex);
                    }
                } else {
                    loadNext(nextChapterIndex);
                }

            } else {
                if (tempListForNext.size() > 0) {
                    notifyAdapter(tempListForNext, false);
                }
                isNextFinding = false;
            }

        }
    }

    /**
     * The backward twin of loadNext. Each earlier chapter's images are inserted at index 0, so the
     * batch stays in reading order; for example, collecting chapter 4 and then chapter 3 gives 3's
     * images followed by 4's.
     */
    private void loadPre(int chapIndexStart) {
        isPreFinding = true;
        int pageindex = ((UICore) mCore).getPrevChapterIndex(chapIndexStart, false);
        if (pageindex < 0) {
            if (tempListForPre.size() > 0) {
                notifyAdapter(tempListForPre, true);
            }
            isPreFinding = false;
            return;
        }
        if (mChapterSet.contains(pageindex)) {
            isPreFinding = false;
            return;
        }
        if (mapForData.get(pageindex) != null) {
            if (mapForData.get(pageindex).size() == 0) {
                loadPre(pageindex);
            } else {
                mChapterSet.add(pageindex);
                // Prepending keeps the batch in reading order even though chapters are visited in
                // reverse.
                tempListForPre.addAll(0, mapForData.get(pageindex));
                if (tempListForPre.size() >= MIN_PICTURE_COUNT) {
                    notifyAdapter(tempListForPre, true);
                    isPreFinding = false;
                } else {
                    loadPre(pageindex);
                }
            }
        } else {
            final ArrayList<JNIImageInfo> tempList = new ArrayList<>();
            if (((UICore) mCore).getChapterImageInfoList(pageindex, tempList)) {
                mapForData.put(pageindex, tempList);
                if (tempList.size() > 0) {
                    mChapterSet.add(pageindex);
                    tempListForPre.addAll(0, tempList);
                    if (tempListForPre.size() >= MIN_PICTURE_COUNT) {
                        notifyAdapter(tempListForPre, true);
                        isPreFinding = false;
                    } else {
                        loadPre(pageindex);
                    }
                } else {
                    loadPre(pageindex);
                }
            } else {
                if (tempListForPre.size() > 0) {
                    notifyAdapter(tempListForPre, true);
                }

                isPreFinding = false;
            }

        }
    }

    /**
     * Posts a batch to the UI thread. A true isCurrent prepends it (earlier chapters), and false
     * appends it.
     */
    private void notifyAdapter(final ArrayList<JNIImageInfo> list, final boolean isCurrent) {
        if (mGalleryPagerAdaper == null || mGalleryViewPager == null) return;
        // A snapshot is taken because the pool thread clears and refills the temp lists on its
        // next search.
        final ArrayList<JNIImageInfo> batch = new ArrayList<>(list);
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGalleryPagerAdaper == null || mGalleryViewPager == null || outImageInfoList.isEmpty()) return;
                // The current picture's path is read before insertion and looked up again after
                // it. Example: on page 0 with 20 images prepended, the same picture moves to index
                // 20, and the pager jumps there without animation, so nothing visibly moves.
                String path = outImageInfoList.get(mGalleryViewPager.getCurrentItem()).imagePath;
                if (isCurrent) {
                    outImageInfoList.addAll(0, batch);
                } else {
                    outImageInfoList.addAll(batch);
                }
                mGalleryPagerAdaper.notifyDataSetChanged();
                viewPagerPosition = getCurrentItemIndex(path);
                mGalleryViewPager.setCurrentItem(viewPagerPosition, false);
            }
        });

    }

    public boolean isShow() {
        return mIsShow;
    }

    /**
     * Returns true when the gallery consumed the key. Back and menu start the current picture's
     * close animation, while search and volume keys are swallowed while the gallery shows;
     * anything else is left to the caller.
     */
    public boolean onKeyDown(int keyCode) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                if (mIsShow) {
                    if (mGalleryViewPager != null) {
                        itemDismiss();
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
                if (mIsShow) {
                    return true;
                }

                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mIsShow) {
                    return true;
                }
                break;

        }
        return false;
    }

    /**
     * Forwards touches to the pager, and reports them as handled only when the pager exists and
     * consumes them.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return mGalleryViewPager != null && mGalleryViewPager.onTouchEvent(event);
    }

    /**
     * Closes through the page view, so its exit animation runs first; the onImageViewDismiss
     * callback set in instantiateItem then removes the overlay.
     */
    private void itemDismiss() {
        PinchImageView currPinchImageView = getCurrPinchImageView();
        if (currPinchImageView != null && currPinchImageView.isShown()) {
            currPinchImageView.dismiss();
        }
    }

    public PinchImageView getCurrPinchImageView() {
        return getPinchImageView(viewPagerPosition);
    }

    /**
     * The pager adapter over the shared image list; each page is a PinchImageView showing one
     * picture.
     */
    public class GalleryPagerAdaper extends PagerAdapter {

        private ArrayList<JNIImageInfo> mImagePaths;

        public GalleryPagerAdaper(ArrayList<JNIImageInfo> paths) {
            mImagePaths = paths;
        }

        public int getCount() {
            return mImagePaths == null ? 0 : mImagePaths.size();
        }

        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            view.clearAnimation();
            container.removeView(view);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all pages. That keeps each
            // view's id equal to its current position after batches shift the indices.
            return POSITION_NONE;
        }

        /**
         * Decodes the page's bitmap on the calling thread through the cache, creates the zoomable
         * view, and gives the tapped picture its tap rect and initial scale so it opens from where
         * it sat on the page.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int pos) {
            Bitmap d = getLaragePathBitmap(mImagePaths.get(pos).imagePath);
            PinchImageView imageView = new PinchImageView(mActivity);
            // Only the first view created after a showing gets the opening-animation flags; later
            // pages open without them.
            imageView.setisHasOpenAnim(isFirstShow);
            if (isFirstShow) {
                isFirstShow = false;
                imageView.setisNeedAnimationOnShow(isNeedAnimationOnShow);
            }
            if (mClickImagePath.equals(mImagePaths.get(pos).imagePath)) {
                //点击的图片设置原始矩形,美化动画效果
                imageView.setImageViewRect(mImageRect);
                imageView.setStartingPosition(mImageRect.centerX(), mImageRect.centerY());
                if (d != null) {
                    imageView
                            .setInitalScale((float) mImageRect.width() / d.getWidth());
                }
            }
            imageView
                    .setonImageViewStateChangeListener(new PinchImageView.onImageViewStateChangeListener() {
                        @Override
                        public void onShareHide() {
                        }

                        @Override
                        public void onShareShow() {

                        }

                        @Override
                        public void onImageViewShow() {

                        }

                        @Override
                        public void onImageViewDismiss() {
                            PictureTransferManager.this.dismiss();
                        }

                        // Runs before the close animation. It brings the reader to the picture's
                        // position if it is off the current page, then updates the target rect so
                        // the picture shrinks back to where it now appears.
                        @Override
                        public boolean onImageViewDismissBeforeAnimation() {
                            if (mCore == null) return true;
                            if (viewPagerPosition < outImageInfoList.size()) {
                                if (!((UICore) mCore).isPositionInCurPage(outImageInfoList.get(viewPagerPosition).imagePos)) {
                                    ((UICore) mCore).onGotoPosition(outImageInfoList.get(viewPagerPosition).imagePos);
                                }
                            }
                            updateRect();
                            return true;
                        }
                    });
            // The id makes the view findable by position through getPinchImageView.
            imageView.setId(pos);
            imageView.setImageBitmap(d);
            container.addView(imageView);
            return imageView;
        }


    }


}
