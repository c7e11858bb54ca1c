/*
 * Builds the reader's top menu in code as a vertical bar: a spacer as tall as the status bar, then
 * a 50dp row holding a back arrow, a small book cover, a one-line group name and a one-line
 * position line under it. setData fills the row from a GroupBookBean and loads the cover through
 * BitmapCache, tracking the requested URL in mCover so late or failed responses for an older URL
 * are ignored. Clicks on the arrow or anywhere else on the row go through onClick to the single
 * OnMenuTopClickListener registered with setOnMenuTopClickListener.
 */
package com.torbedor.ReadComponent.ReadModule.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.ReadComponent.ReadModule.bean.GroupBookBean;
import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.iReader.cache.ImageCacheResult;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.ImageCacheListener;
import com.torbedor.iReader.cache.BitmapCache;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;

@SuppressLint("SetTextI18n")
public class ReaderTopMenuView extends LinearLayout implements View.OnClickListener
{
    private ImageView       mIvBack;
    private ReaderBookCoverView  mBookCoverView;
    private TextView        mTvBookName;
    private TextView        mTvDesc;
    /**
     * Receives the back and content clicks; it stays null until setOnMenuTopClickListener is
     * called, and clicks are dropped while it is null.
     */
    private OnMenuTopClickListener  mOnMenuTopClickListener;
    /**
     * Holds every child of the 50dp row and is itself the click target for the content action.
     */
    private RelativeLayout         mRl;

    public ReaderTopMenuView(Context context)
    {
        super(context);
        init(context);
    }

    public ReaderTopMenuView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ReaderTopMenuView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors call this, so each instance builds the same child views once.
     * Children are added in order because later RelativeLayout rules refer to the ids of earlier
     * views.
     */
    public void init(Context context)
    {
        setOrientation(VERTICAL);
        setBackgroundColor(ReadColorSupportUtil.getThemeBgColor());

        // This spacer comes first in the vertical layout, so the 50dp row always starts below a
        // strip of Util.getStatusBarHeight() pixels.
        addView(new View(getContext()), LayoutParams.MATCH_PARENT, Util.getStatusBarHeight());

        mRl = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel(50));
        addView(mRl, params);

        mIvBack = new ImageView(context);
        // The id is needed because the cover's RIGHT_OF rule refers to it; without one the rule
        // could not place the cover.
        mIvBack.setId(R.id.id_back);
        mIvBack.setImageResource(R.drawable.reader_back);
        mIvBack.setPadding(Util.dipToPixel(16), 0, Util.dipToPixel(16), 0);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mRl.addView(mIvBack, params1);
        mIvBack.setOnClickListener(this);

        mBookCoverView = new ReaderBookCoverView(context);
        mBookCoverView.setId(R.id.book_cover);
        mBookCoverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cover is a fixed 21dp by 28dp box; CENTER_CROP fills it from images of any shape.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(Util.dipToPixel(getResources(), 21), Util.dipToPixel(getResources(), 28));
        params2.addRule(RelativeLayout.RIGHT_OF, mIvBack.getId());
        params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mRl.addView(mBookCoverView, params2);

        mTvBookName = new TextView(context);
        mTvBookName.setId(R.id.id_book_name_rec);
        mTvBookName.setTextColor(getResources().getColor(R.color.font_black222));
        mTvBookName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mTvBookName.setMaxLines(1);
        mTvBookName.setEllipsize(TextUtils.TruncateAt.END);
        // Both text lines are capped at 190dp and one line, so long names end in an ellipsis
        // instead of pushing the row wider.
        mTvBookName.setMaxWidth(Util.dipToPixel(190));
        mTvBookName.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.leftMargin = Util.dipToPixel(8);
        params3.addRule(RelativeLayout.RIGHT_OF, mBookCoverView.getId());
        // The name is pinned 9dp from the top and the description 9dp from the bottom of the 50dp
        // row, which stacks them as two lines left of nothing but the cover.
        params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params3.topMargin = Util.dipToPixel(9);
        mRl.addView(mTvBookName, params3);

        mTvDesc = new TextView(context);
        mTvDesc.setEllipsize(TextUtils.TruncateAt.END);
        mTvDesc.setTextColor(getResources().getColor(R.color.color_59222222));
        mTvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        mTvDesc.setMaxLines(1);
        mTvDesc.setEllipsize(TextUtils.TruncateAt.END);
        mTvDesc.setMaxWidth(Util.dipToPixel(190));
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params4.topMargin = Util.dipToPixel(2);
        // ALIGN_LEFT on the name's id keeps the description starting at the same x as the name,
        // 8dp right of the cover.
        params4.addRule(RelativeLayout.ALIGN_LEFT, mTvBookName.getId());
        params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params4.bottomMargin = Util.dipToPixel(9);
        mRl.addView(mTvDesc, params4);

        // Because mIvBack has its own listener, a tap on the arrow reaches onClick with v ==
        // mIvBack, and a tap anywhere else in the row arrives with v == mRl.
        mRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Util.inQuickClick() returning true drops the tap entirely, so neither callback fires for
        // it.
        if (Util.inQuickClick() || mOnMenuTopClickListener == null)
            return;

        if (v == mIvBack)
            mOnMenuTopClickListener.onBackClick();
        else if (v == mRl)
            mOnMenuTopClickListener.onContentClick();
    }

    /**
     * URL of the cover last requested; empty or null means no request is outstanding or the last
     * one failed.
     */
    private String mCover;

    /**
     * A null bean leaves the cover and both texts as they were. The same bean can be passed
     * repeatedly: the cover is refetched only when its URL differs, while the texts are always
     * rewritten.
     */
    public void setData(GroupBookBean groupBookBean)
    {
        if (groupBookBean == null)
            return;

        // The image is fetched only when no cover has been recorded yet or the URL has changed. A
        // failed load clears the cover and forgets the URL so it is fetched again next time.
        final String cover = groupBookBean.getCover();
        if (TextUtils.isEmpty(mCover) || !mCover.equals(cover))
        {
            mCover = cover;
            BitmapCache.getInstance().get(cover, null, new ImageCacheListener()
            {
                @Override
                public void onResponse(ImageCacheResult result, boolean paramBoolean)
                {
                    // The listener captured the URL it asked for; comparing it with mCover
                    // discards a response that arrives after setData has moved on to a different
                    // cover.
                    if (TextUtils.equals(cover, mCover))
                        mBookCoverView.setImageBitmap(result.bitmap);
                }
                @Override
                public void onErrorResponse(ErrorVolley error)
                {
                    if (TextUtils.equals(cover, mCover))
                    {
                        mCover = null;
                        mBookCoverView.setImageBitmap(null);
                        mBookCoverView.invalidate();
                    }
                }
            });
        }

        mTvBookName.setText(groupBookBean.getGroupName());
        // The current index is shown 1-based: curIndex 0 with total 5 gives 当前第1篇，共5篇.
        mTvDesc.setText("当前第" + (groupBookBean.getCurIndex() + 1) + "篇，共" + groupBookBean.getTotal() + "篇");
    }

    public void setOnMenuTopClickListener(OnMenuTopClickListener onMenuTopClickListener)
    {
        mOnMenuTopClickListener = onMenuTopClickListener;
    }

    /**
     * Implemented by the screen that hosts this bar; onBackClick comes from the arrow,
     * onContentClick from any other part of the row.
     */
    public interface OnMenuTopClickListener
    {
        void onBackClick();
        void onContentClick();
    }
}
