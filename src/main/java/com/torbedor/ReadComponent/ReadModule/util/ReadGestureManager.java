/*
 * Drives the vertical drag gesture on the reading page: pulling the page down toggles a bookmark
 * for the current page, and pulling it up far enough closes the reader. While the finger moves,
 * onBookViewScrollV shifts the BookView's translationY and updates the pull indicators. When the
 * finger lifts, onBookViewAnimation (or onBookViewGoBack for an upward pull) reads that same
 * translationY to choose the outcome and animate back. The HighLighter's bookmark-animating flag
 * is set during a downward pull and cleared on release, and page refreshes run on the activity's
 * handler. The views are looked up once in init, so if the activity is already finishing at
 * construction they stay null.
 */
package com.torbedor.ReadComponent.ReadModule.util;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.BookView;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.ReaderController;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.cloud3.CloudBookUtils;
import com.torbedor.iReader.cloud3.CloudSyncManager;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.DisplayConfig;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.extension.view.ReadCloseAnimView;
import com.torbedor.iReader.ui.view.animation.AnimationUtil;

import java.util.ArrayList;

@TargetApi(14)
public class ReadGestureManager {

    /**
     * Duration in milliseconds of the snap-back animations that return the page and indicators to
     * offset 0.
     */
    public static final int SCROLL_ANIM_TIME = 150;
    public static final float SCROLL_TO_BOOKSHELF_ICON_HEIGHT = Util.dipToPixelFloat(AppState.getAppContext(), 36);
    public static final float SCROLL_TO_BOOKSHELF_HEIGHT = Util.dipToPixelFloat(AppState.getAppContext(), 60);
    public static final int BOOKMARK_HEIGHT = Util.dipToPixel(AppState.getAppContext(), 30);
    /**
     * Pull-up distance over which the close indicator's rate grows from 0 to 1: 60 dp minus 36 dp,
     * so 24 dp in pixels.
     */
    public static final float SCROLL_BACK_PIC_COUNT = SCROLL_TO_BOOKSHELF_HEIGHT - SCROLL_TO_BOOKSHELF_ICON_HEIGHT;

    private Activity_BookBrowser_TXT mActivityBookBrowser;

    private RelativeLayout mBookViewBack;
    private View mReadMarkArrow;
    private View mReadMarkLl;
    private ImageView mReadMark2;
    private View mReadMark1;
    private View mSloganText;
    private View mSloganIv;
    private TextView mReadMarkText;
    private View mBackBookshelfLl;
    private TextView mBackBookshelfText;
    private ReadCloseAnimView mReadCloseAnimView;

    private Drawable mReadMark2Drawable;
    private Drawable mReadMark2DrawableNight;
    /**
     * Arrow flip animations: mRotateC turns 0 to 180 degrees when a threshold is crossed, and
     * mRotateE turns 180 back to 0; both keep their end state.
     */
    private Animation mRotateC;
    private Animation mRotateE;

    private BookView mBookView;
    private HighLighter mHighLighter;
    private ReaderController mCore;
    private BaseBook mBook;

    /**
     * Stores the reader collaborators and binds the gesture views at once, so the activity's
     * layout must already be inflated.
     */
    public ReadGestureManager(Activity_BookBrowser_TXT activityBookBrowser, BookView bookView, HighLighter highLighter, ReaderController core,
                              BaseBook book) {
        mActivityBookBrowser = activityBookBrowser;
        mBookView = bookView;
        mHighLighter = highLighter;
        mCore = core;
        mBook = book;
        init();
    }

    /**
     * Skipped when the activity is absent or finishing, which leaves every view field null.
     */
    private void init() {
        if (mActivityBookBrowser == null || mActivityBookBrowser.isFinishing()) {
            return;
        }

        mBookViewBack = (RelativeLayout) mActivityBookBrowser.findViewById(R.id.bookview_back);
        mReadMarkArrow = mActivityBookBrowser.findViewById(R.id.read_mark_arrow);
        mReadMarkLl = mActivityBookBrowser.findViewById(R.id.read_mark_ll);
        mReadMark1 = mActivityBookBrowser.findViewById(R.id.read_mark1);
        mReadMark2 = (ImageView) mActivityBookBrowser.findViewById(R.id.read_mark2);
        mSloganText = mActivityBookBrowser.findViewById(R.id.book_read_slogan_text);
        mSloganIv = mActivityBookBrowser.findViewById(R.id.book_read_slogan);

        mReadMarkText = (TextView) mActivityBookBrowser.findViewById(R.id.read_mark_text);
        mBackBookshelfLl = mActivityBookBrowser.findViewById(R.id.read_back_bookshelf_ll);
        mBackBookshelfText = (TextView) mActivityBookBrowser.findViewById(R.id.read_back_bookshelf_text);
        mReadCloseAnimView = (ReadCloseAnimView) mActivityBookBrowser.findViewById(R.id.read_back_anim_view);

        // Both rotations pivot on the same point (3.75 dp, 5.25 dp), converted to pixels, so the
        // arrow turns in place.
        mRotateC = new RotateAnimation(0, 180, Util.dipToPixel(mActivityBookBrowser, 3.75f), Util.dipToPixel(mActivityBookBrowser, 5.25f));
        mRotateE = new RotateAnimation(180, 0, Util.dipToPixel(mActivityBookBrowser, 3.75f), Util.dipToPixel(mActivityBookBrowser, 5.25f));
        mRotateC.setDuration(200);
        mRotateC.setFillAfter(true);
        mRotateE.setDuration(200);
        mRotateE.setFillAfter(true);

        mReadMark2Drawable = mActivityBookBrowser.getResources().getDrawable(R.drawable.bookmark2);
        mReadMark2DrawableNight = mActivityBookBrowser.getResources().getDrawable(R.drawable.bookmark2_night);

        // Only shifts mark 1 by 5 dp when the display config asks for a left margin; other layouts
        // keep the XML margin.
        if (DisplayConfig.leftMarginEnabled) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mReadMark1.getLayoutParams();
            param.leftMargin = Util.dipToPixel(5);
        }

        // The bookmark indicator row is made visible up front; its translationY decides where it
        // shows during a pull.
        mReadMarkLl.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the second bookmark image, choosing the night or day drawable from the current general
     * config.
     */
    private void setBookMark2Visible() {
        mReadMark2.setVisibility(View.VISIBLE);
        mReadMark2.setImageResource(
                ReadSettingsManager.getInstance().getGeneralConfig().enableNight ? R.drawable.bookmark2_night : R.drawable.bookmark2);
    }

    /**
     * Asks cloud sync to delete the given bookmarks, each identified by the book's sync ID plus
     * the mark's position.
     */
    private void tryDeleteCloudMarks(ArrayList<BookMark> list) {
        if (mActivityBookBrowser == null || mActivityBookBrowser.isFinishing()) {
            return;
        }
        // 类型为3和4的书不做云端删除
        if (mBook.getBookItem().mType == 3 || mBook.getBookItem().mType == 4) {
            return;
        }
        String bookSyncID = CloudBookUtils.getFileUnique(mBook.getBookItem());
        if (StringUtil.isEmpty(bookSyncID)) {
            return;
        }
        ArrayList<String> markIDs = new ArrayList<>();
        // A null list counts as empty, so an empty ID list is still passed on to the sync manager.
        int count = list == null ? 0 : list.size();
        for (int i = 0; i < count; i++) {
            markIDs.add(CloudBookUtils.getMark_Uni(bookSyncID, list.get(i).position));
        }
        CloudSyncManager.getInstance().tryDeleteCloud(1, bookSyncID, markIDs);
    }

    //手指抬起时，根据书页滑动的距离，使用动画缓慢收起来
    public void onBookViewAnimation() {
        if (mActivityBookBrowser == null || mActivityBookBrowser.isFinishing()) {
            return;
        }

        // The offset is read once here, and the release callbacks use this captured value even
        // after the animation has reset the page to 0.
        float nowY = mBookView.getTranslationY();
        // Pulled up beyond 60 dp: close the reader on the handler instead of animating back.
        if (nowY < -SCROLL_TO_BOOKSHELF_HEIGHT) {
            mActivityBookBrowser.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mActivityBookBrowser.finish();
                }
            });
        } else if (nowY < 0) {
            // 正在添加/删除书签
            if (mHighLighter.getBookMarkAniming()) {
                mHighLighter.setBookMarkAniming(false);
            }

            // Upward pull that did not reach the close distance: slide the page and the close
            // indicator back to 0 together.
            AnimationUtil.translateViewY(mBookView, nowY, 0, SCROLL_ANIM_TIME, false, null);
            AnimationUtil.translateViewY(mBackBookshelfLl, mBackBookshelfLl.getTranslationY(), 0, SCROLL_ANIM_TIME, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the indicator returns, the page is redrawn first, and the bookmark and
                    // slogan views are hidden 100 ms later.
                    mActivityBookBrowser.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((UICore) mCore).onRefreshPage(false);
                            mActivityBookBrowser.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mReadMark2 != null) {
                                        mReadMark2.setVisibility(View.INVISIBLE);
                                        mSloganText.setVisibility(View.INVISIBLE);
                                        mSloganIv.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }, 100);
                        }
                    });
                }
            });
        } else {
            // Downward pull, or no offset at all: slide the page and the bookmark row back to 0,
            // then act on release in the listener.
            AnimationUtil.translateViewY(mBookView, nowY, 0, SCROLL_ANIM_TIME, false, null);
            AnimationUtil.translateViewY(mReadMarkLl, mReadMarkLl != null ? mReadMarkLl.getTranslationY() : 0, 0, SCROLL_ANIM_TIME, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The bookmark change runs only if the page was pulled beyond BOOKMARK_HEIGHT.
                    // With nowY = 20 dp it is skipped, and only the flag reset and refresh run.
                    mActivityBookBrowser.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //下拉松手，设置书签
                            if (mBook != null && mCore != null && mHighLighter != null && nowY > 0 && nowY > BOOKMARK_HEIGHT) {
                                // Finds whether any bookmark lies on the current page; the last
                                // match wins, but only its presence matters.
                                BookMark bookmark = null;
                                for (BookMark bm : mHighLighter.getBookMarks()) {
                                    if (((UICore) mCore).isPositionInCurPage(bm.position)) {
                                        bookmark = bm;
                                    }
                                }

                                if (bookmark == null) {
                                    // No bookmark on this page, so one is added and the
                                    // HighLighter reloads the book's list to draw it.
                                    mBook.addBookMark(null, 0, 0);
                                    mHighLighter.setBookMarks(mBook.getBookMarkList());
                                } else {
                                    // Removal deletes every bookmark on the current page, not only
                                    // the one found above.
                                    ArrayList<BookMark> curPageMarks = new ArrayList<>();
                                    for (BookMark bm : mHighLighter.getBookMarks()) {
                                        if (((UICore) mCore).isPositionInCurPage(bm.position)) {
                                            curPageMarks.add(bm);
                                        }
                                    }
                                    if (curPageMarks.size() > 0) {
                                        if (mBook.delBookMarks(curPageMarks)) {
                                            //防止书页展示书签依然保持之前的状态，这里手动移除书签
                                            mHighLighter.getBookMarks().removeAll(curPageMarks);
                                            // The cloud copies are deleted only after the local
                                            // delete succeeded.
                                            tryDeleteCloudMarks(curPageMarks);
                                        } else {
                                            // 删除失败，重新赋值
                                            mHighLighter.setBookMarks(mBook.getBookMarkList());
                                        }
                                    }
                                }
                            }

                            // The flag is cleared before the refresh so the page is redrawn
                            // without the pull-down bookmark state.
                            if (mHighLighter.getBookMarkAniming()) {
                                mHighLighter.setBookMarkAniming(false);
                            }
                            ((UICore) mCore).onRefreshPage(false);
                            // The delay lets the refreshed page draw before the indicator images
                            // are hidden.
                            mActivityBookBrowser.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mReadMark2.setVisibility(View.INVISIBLE);
                                    mSloganText.setVisibility(View.INVISIBLE);
                                    mSloganIv.setVisibility(View.INVISIBLE);
                                }
                            }, 100);
                        }
                    });
                }
            });
        }
    }

    /**
     * Used for upward pulls only: it returns the page and close indicator to 0 without closing the
     * reader, whatever the distance pulled.
     */
    public void onBookViewGoBack() {
        if (mActivityBookBrowser == null || mActivityBookBrowser.isFinishing()) {
            return;
        }

        float translationY = mBookView.getTranslationY();
        if (translationY < 0) {
            // 正在添加/删除书签
            if (mHighLighter.getBookMarkAniming()) {
                mHighLighter.setBookMarkAniming(false);
            }

            AnimationUtil.translateViewY(mBookView, translationY, 0, SCROLL_ANIM_TIME, false, null);
            AnimationUtil.translateViewY(mBackBookshelfLl, mBackBookshelfLl.getTranslationY(), 0, SCROLL_ANIM_TIME, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Refreshes the page, then hides bookmark image 2 after 100 ms; unlike
                    // onBookViewAnimation, the slogan views are left as they are.
                    mActivityBookBrowser.mHandler.post(() -> {
                        ((UICore) mCore).onRefreshPage(false);
                        mActivityBookBrowser.mHandler.postDelayed(() -> {
                            if (mReadMark2 != null) {
                                mReadMark2.setVisibility(View.INVISIBLE);
                            }
                        }, 100);
                    });
                }
            });
        }
    }

    /**
     * Called for each move event with this step's delta dY and the gesture's total distance
     * totalDY; positive values pull the page down.
     */
    public void onBookViewScrollV(int dY, float totalDY) {
        if (mActivityBookBrowser == null || mActivityBookBrowser.isFinishing()) {
            return;
        }

        // 如果正在阅读试读部分/章后图文 则不移动
        if (((UICore) mCore).isHtmlFeePageCur() || ((UICore) mCore).isOnlyContainChapterPatchCur()) {
            return;
        }

        // A dead zone: the page stays still until the total drag reaches BOOKMARK_HEIGHT, so small
        // vertical jitter during reading does not move it.
        if (totalDY < BOOKMARK_HEIGHT) {
            return;
        }

        // Shows the layer behind the page, so the space left by the moving page shows the
        // indicators.
        if (mBookViewBack.getVisibility() != View.VISIBLE) {
            mBookViewBack.setVisibility(View.VISIBLE);
        }

        int y = (int) mBookView.getTranslationY();
        // Damping: inside the band from -SCROLL_TO_BOOKSHELF_HEIGHT to BOOKMARK_HEIGHT the page
        // moves half the finger delta, and outside it a quarter. Integer division truncates, e.g.
        // dY = 5 gives 2. Values below 0 move the page upward.
        if (y <= BOOKMARK_HEIGHT && !(y < -SCROLL_TO_BOOKSHELF_HEIGHT)) {
            y += (dY / 2);
            mBookView.setTranslationY(y);
        } else {
            y += (dY / 4);
            mBookView.setTranslationY(y);
        }

        // Read back after setting so the checks below see the stored offset.
        y = (int) mBookView.getTranslationY();
        // Computed once per move, so every text and image choice below uses the same answer for
        // the current page.
        boolean iCurrPageHasMark = mHighLighter.currPageIsHasBookMark();
        // On the first move with the page below its rest position, the flag is set once and the
        // page is redrawn in bookmark-pull mode.
        if (y > 0) {
            if (mHighLighter != null && !mHighLighter.getBookMarkAniming()) {
                mHighLighter.setBookMarkAniming(true);
                if (iCurrPageHasMark) {
                    setBookMark2Visible();
                } else {
                    if (mReadMark2 != null) {
                        mReadMark2.setVisibility(View.INVISIBLE);
                    }
                }
                ((UICore) mCore).onRefreshPage(false);
            }
        }

        // Past BOOKMARK_HEIGHT, release means add or remove. Comparing the label to the target
        // string works as state, so the arrow flips and the row is pinned only once per crossing,
        // not on every move.
        if (y > BOOKMARK_HEIGHT) {
            if (!iCurrPageHasMark) {
                if (!AppState.getString(R.string.book_release_add_bookmark).equals(mReadMarkText.getText().toString())) {
                    mReadMarkText.setText(AppState.getString(R.string.book_release_add_bookmark));
                    mReadMarkArrow.startAnimation(mRotateC);
                    mReadMarkLl.setTranslationY(BOOKMARK_HEIGHT);
                    setBookMark2Visible();
                    mReadMark1.setVisibility(View.INVISIBLE);
                }
            }

            if (iCurrPageHasMark) {
                if (!AppState.getString(R.string.book_release_remove_bookmark).equals(mReadMarkText.getText().toString())) {
                    mReadMarkText.setText(AppState.getString(R.string.book_release_remove_bookmark));
                    mReadMarkArrow.startAnimation(mRotateC);
                    mReadMarkLl.setTranslationY(BOOKMARK_HEIGHT);
                    mReadMark1.setVisibility(View.VISIBLE);
                    mReadMark2.setVisibility(View.INVISIBLE);
                }
            }

        } else if (y > 0 && y <= BOOKMARK_HEIGHT) {
            // Inside the pull-down band, the label shows "pull down" for add or remove, and the
            // arrow turns back if it had flipped.
            if (!iCurrPageHasMark) {
                if (!AppState.getString(R.string.book_pull_down_add_bookmark).equals(mReadMarkText.getText().toString())) {
                    mReadMarkText.setText(AppState.getString(R.string.book_pull_down_add_bookmark));
                    mReadMarkArrow.startAnimation(mRotateE);
                    mReadMark2.setVisibility(View.INVISIBLE);
                    mReadMark1.setVisibility(View.VISIBLE);
                    mSloganText.setVisibility(View.VISIBLE);
                    mSloganIv.setVisibility(View.VISIBLE);
                }
            }

            if (iCurrPageHasMark) {
                if (!AppState.getString(R.string.book_pull_down_remove_bookmark).equals(mReadMarkText.getText().toString())) {
                    mReadMarkText.setText(AppState.getString(R.string.book_pull_down_remove_bookmark));
                    mReadMarkArrow.startAnimation(mRotateE);
                    mReadMark1.setVisibility(View.INVISIBLE);
                    setBookMark2Visible();
                    mSloganText.setVisibility(View.VISIBLE);
                    mSloganIv.setVisibility(View.VISIBLE);
                }
            }

            // In this band the bookmark row follows the finger at half the step, matching the
            // page's damping.
            int markLlY = (int) mReadMarkLl.getTranslationY();
            mReadMarkLl.setTranslationY(markLlY + (dY / 2));
        }

        //上滑返回书架，处理光圈效果及动画
        if (y < -SCROLL_TO_BOOKSHELF_HEIGHT) {
            // Past the close distance, the close animation is set fully on and its row is pinned
            // at -60 dp; the label check keeps this to once per crossing.
            if (!AppState.getString(R.string.book_release_back).equals(mBackBookshelfText.getText().toString())) {
                mBackBookshelfText.setText(AppState.getString(R.string.book_release_back));
                mReadCloseAnimView.setRate(1);
                mBackBookshelfLl.setTranslationY(-SCROLL_TO_BOOKSHELF_HEIGHT);
            }
        } else if (y < 0 && y >= -SCROLL_TO_BOOKSHELF_HEIGHT) {
            if (!AppState.getString(R.string.book_pull_up_back).equals(mBackBookshelfText.getText().toString())) {
                mBackBookshelfText.setText(AppState.getString(R.string.book_pull_up_back));
            }
            // The close indicator's rate comes from its own offset, not the page's. It stays 0 up
            // to 36 dp, then grows linearly; for example, at -48 dp it is (48 − 36) / 24 = 0.5.
            float bookshelfLlY = mBackBookshelfLl.getTranslationY();
            if (Math.abs(bookshelfLlY) > SCROLL_TO_BOOKSHELF_ICON_HEIGHT) {
                mReadCloseAnimView.setRate((Math.abs(bookshelfLlY) - SCROLL_TO_BOOKSHELF_ICON_HEIGHT)
                        / SCROLL_BACK_PIC_COUNT);
            } else {
                mReadCloseAnimView.setRate(0);
            }
            // The close row moves half the step, by integer division, so dY = -7 moves it by -3.
            mBackBookshelfLl.setTranslationY(bookshelfLlY + (dY / 2));
        }
    }

}
