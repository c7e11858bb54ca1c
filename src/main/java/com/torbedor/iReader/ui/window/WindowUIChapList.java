package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.ReadModule.Catalog.ListenerBookChapList;
import com.torbedor.ReadComponent.ReadModule.Catalog.ListenerBookChapNote;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader's catalog window: the book name, one tab a page (bookmarks, notes, contents, as the
 * catalog manager hands them in) and a bottom bar that caches the book's chapters and shows the
 * caching progress. The page last shown is remembered for the next opening (sCurrTab).
 */
public class WindowUIChapList extends WindowBase {

    public interface OnCacheProgressListener {
        /**
         * Chapter progress (its 1-based id) has just been cached.
         */
        void onProgress(int progress);
    }

    /** -1 opens the last tab, the contents. */
    public static int sDefaultTab = -1;
    public static int sCurrTab = sDefaultTab;
    public static int sChapScrollIndex;
    public static int sChapScrollTop;
    public static int sMarkScrollIndex;
    public static int sMarkScrollTop;
    public static int sMarkListPosition;
    public static int sMarkListTop;

    public boolean mCloseOnTouchOutside;
    public boolean mFullScreen;

    private final Activity mActivity;
    private final BaseBook mBook;
    private LinearLayout mContent;
    private TextView mBookNameView;
    private LinearLayout mTabBar;
    private ViewPager mViewPager;
    private TextView mCacheButton;
    private final List<View> mPagers = new ArrayList<View>();
    private final List<TextView> mTabs = new ArrayList<TextView>();
    private int mTextColor = 0xFF222222;
    private ListenerBookChapList mSortListener;
    private ListenerBookChapNote mBottomListener;
    private OnCacheProgressListener mCacheProgressListener;

    public WindowUIChapList(Activity activity, BaseBook book, int startX, int startY) {
        super(activity);
        mActivity = activity;
        mBook = book;
        buildContent();
    }

    private void buildContent() {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setClickable(true);

        mBookNameView = new TextView(getContext());
        mBookNameView.setPadding(padding, padding, padding, padding / 2);
        mBookNameView.setTextSize(18);
        mBookNameView.setSingleLine(true);
        mContent.addView(mBookNameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mTabBar = new LinearLayout(getContext());
        mTabBar.setOrientation(LinearLayout.HORIZONTAL);
        mContent.addView(mTabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mViewPager = new ViewPager(getContext());
        mViewPager.setId(View.generateViewId());
        mContent.addView(mViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                sCurrTab = position;
                updateTabs();
            }
        });

        mCacheButton = new TextView(getContext());
        mCacheButton.setGravity(Gravity.CENTER);
        mCacheButton.setPadding(padding, padding, padding, padding);
        mCacheButton.setText("Cache chapters");
        mCacheButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomListener != null) {
                    mBottomListener.onBookChapNote(ListenerBookChapNote.TYPE_CHAP);
                }
            }
        });
        mContent.addView(mCacheButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mContent, params);
    }

    public void setPagers(List<View> pagers) {
        mPagers.clear();
        if (pagers != null) {
            mPagers.addAll(pagers);
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPagers.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = mPagers.get(position);
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        int tab = sCurrTab < 0 || sCurrTab >= mPagers.size() ? mPagers.size() - 1 : sCurrTab;
        if (tab >= 0) {
            mViewPager.setCurrentItem(tab, false);
        }
    }

    /**
     * One tab a page, titled with the string resources given, in page order.
     */
    public void intTab(int[] titleIds) {
        mTabBar.removeAllViews();
        mTabs.clear();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; titleIds != null && i < titleIds.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setText(titleIds[i]);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index < mPagers.size()) {
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            mTabs.add(tab);
            mTabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        updateTabs();
    }

    private void updateTabs() {
        int current = mViewPager.getCurrentItem();
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setTextColor(i == current ? mTextColor : (mTextColor & 0x00FFFFFF) | 0x80000000);
        }
    }

    public void setBookName(String name) {
        mBookNameView.setText(name);
    }

    /**
     * The reading page's background (a colour, or an image file when one is given) and text colour.
     */
    public void initShowInfor(int bgColor, int textColor, String bgImgPath) {
        mTextColor = textColor;
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(bgImgPath) && new File(bgImgPath).isFile()) {
            bitmap = BitmapFactory.decodeFile(bgImgPath);
        }
        if (bitmap != null) {
            mContent.setBackground(new BitmapDrawable(getResources(), bitmap));
        } else {
            mContent.setBackgroundColor(bgColor);
        }
        mBookNameView.setTextColor(textColor);
        mCacheButton.setTextColor(textColor);
        updateTabs();
    }

    /**
     * The pages' content changed.
     */
    public void notifyDataSetChanged() {
        if (mViewPager.getAdapter() != null) {
            mViewPager.getAdapter().notifyDataSetChanged();
        }
    }

    public void setOnSortClickListener(ListenerBookChapList listener) {
        mSortListener = listener;
    }

    public void setOnBottomClickListener(ListenerBookChapNote listener, OnCacheProgressListener progressListener) {
        mBottomListener = listener;
        mCacheProgressListener = progressListener;
    }

    /**
     * Chapters start to end (of max) are being cached; finish when the whole run is done.
     */
    public void updateChapDownloadProgress(boolean finish, int max, int start, int end) {
        if (finish) {
            mCacheButton.setText("Chapters cached");
        } else {
            mCacheButton.setText("Caching " + end + "/" + max);
        }
        if (mCacheProgressListener != null) {
            mCacheProgressListener.onProgress(end);
        }
    }

    @Override
    protected boolean isTouchInside(float x, float y) {
        if (!mCloseOnTouchOutside) {
            return true;
        }
        return x >= mContent.getLeft() && x <= mContent.getRight() && y >= mContent.getTop() && y <= mContent.getBottom();
    }
}
