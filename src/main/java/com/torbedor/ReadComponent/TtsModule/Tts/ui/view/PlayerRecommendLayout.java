/*
 * Shows a bold one-line title above a grid of recommended books, three per row, where each item is
 * a TTSHorizontalBookLayout with a name, a cover loaded in the background and a click callback.
 * bindData only stores the bean and asks for a new layout. onMeasure works out the item width from
 * the measured width and, whenever that width changes, populateItems drops the old rows and
 * rebuilds them through createRow and getItemView. The title container has to stay the first
 * child, because the rebuild removes every child after index 0. Clicks reach the
 * OnItemClickListener with a 1-based position.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSPlayPage;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.Util;

public class PlayerRecommendLayout extends LinearLayout {
    TTSPlayPage.RecommendBean recommendBean;
    int                       itemWidth;
    /**
     * Field initializers run after the LinearLayout constructor has returned, so getContext() is
     * already set here. This spacing is the right margin of the first two items in a row, and it
     * also enters the item width formula in onMeasure.
     */
    int                       itemSpacing = Util.dipToPixel( getContext(), 10 );

    private TextView titleView;

    private OnItemClickListener itemClickListener;

    public PlayerRecommendLayout (Context context) {
        this( context, (AttributeSet) null );
        // The title row is built here, after chaining, so titleView is created only when this
        // constructor is used.
        initViews( context );
    }

    public PlayerRecommendLayout (Context context, @Nullable AttributeSet attrs) {
        this( context, attrs, 0 );
    }

    public PlayerRecommendLayout (Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );

    }

    /**
     * Each new row is appended below the existing children with a 16dp bottom gap, so rows stack
     * in the order they are created.
     */
    private LinearLayout createRow() {
        LinearLayout ll_content = new LinearLayout( getContext() );
        LayoutParams layoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        layoutParams.bottomMargin = Util.dipToPixel( getContext(), 16 );
        ll_content.setLayoutParams( layoutParams );
        ll_content.setOrientation( LinearLayout.HORIZONTAL );
        addView( ll_content );
        return ll_content;
    }

    private void populateItems(TTSPlayPage.RecommendBean recommendBean) {
        if (recommendBean == null || recommendBean.books == null || recommendBean.books.isEmpty()) {
            return;
        }

        titleView.setText( recommendBean.title );

        // Child 0 is the title container from initViews. Removing from the end backwards keeps the
        // remaining indices valid while every earlier row is dropped.
        int childCount = getChildCount();
        if (childCount > 1) {
            for (int i = childCount - 1; i > 0; i--) {
                removeViewAt( i );
            }
        }

        int        size = recommendBean.books.size();
        LinearLayout rowLayout = null;
        for (int i = 0; i < size; i++) {
            // Column within the current row: items 0–2 go in the first row and 3–5 in the second,
            // and the last row may hold only one or two items.
            int j = i % 3;
            //开启新的一行
            if (j == 0) {
                rowLayout = createRow();
            }
            View childView = getItemView( i, recommendBean.books.get( i ), itemWidth );

            //设置间距
            if (j == 0 || j == 1) {
                // The cast holds because getItemView always assigns LinearLayout.LayoutParams. The
                // third column gets no right margin, so three items plus two gaps fill the row.
                LayoutParams rowParams = (LayoutParams) childView.getLayoutParams();
                rowParams.rightMargin = itemSpacing;
            }

            rowLayout.addView( childView );
        }
    }

    private void initViews(Context context) {
        int paddingRight = Util.dipToPixel( context, 20 );
        int padding = Util.dipToPixel( context, 16 );
        int padding8 = Util.dipToPixel( context, 8 );
        int titleColor = getResources().getColor( R.color.item_h1_text_color );

        setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        setPadding( padding, padding, paddingRight, padding8 );
        setOrientation( LinearLayout.VERTICAL );

        LinearLayout ll_container = new LinearLayout( context );
        ll_container.setOrientation( LinearLayout.HORIZONTAL );
        LayoutParams layoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        layoutParams.bottomMargin = padding;
        layoutParams.leftMargin = Util.dipToPixel( context, 5 );
        // Header row with a 5dp left inset; titleView takes its full width through weight 1 and
        // ellipsizes at one line.
        addView( ll_container, layoutParams );

        {
            titleView = new TextView( context );
            LayoutParams titleParams = new LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1 );
            titleParams.gravity = Gravity.CENTER_VERTICAL;
            titleView.setGravity( Gravity.START );
            titleView.setLayoutParams( titleParams );
            titleView.setTextSize( 16 );
            titleView.setIncludeFontPadding( false );
            titleView.setTypeface( Typeface.DEFAULT_BOLD );
            titleView.setTextColor( titleColor );
            titleView.setMaxLines( 1 );
            titleView.setEllipsize( TextUtils.TruncateAt.END );
            ll_container.addView( titleView );
        }


    }

    /**
     * Stores the bean, clears the last item width and requests a layout. Rows are rebuilt in onMeasure, and only when the
     * computed item width differs from the last one.
     */
    public void bindData(TTSPlayPage.RecommendBean recommendBean) {
        if (recommendBean.books == null || recommendBean.books.isEmpty()) {
            return;
        }
        this.recommendBean = recommendBean;
        itemWidth = Integer.MIN_VALUE;
        requestLayout();

    }

    public View getItemView(final int position, final TTSPlayPage.RecommendItemBean itemBean, int width) {
        final TTSHorizontalBookLayout bookLayout = new TTSHorizontalBookLayout( getContext() );
        LinearLayout.LayoutParams     layoutParams   = new LinearLayout.LayoutParams( width, LayoutParams.WRAP_CONTENT );
        bookLayout.setLayoutParams( layoutParams );
        bookLayout.titleView.setText( itemBean.name );

        // The cover loads in the background. The callback only sets a bitmap that is non-null and
        // not recycled, and an error leaves the cover unchanged.
        PluginBridge.loadImage( itemBean.cover, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String s, boolean b) {
                if (bitmap != null && !bitmap.isRecycled() && bookLayout.coverView != null) {
                    bookLayout.coverView.setImageBitmap( bitmap );
                }
            }

            @Override
            public void onError(Exception e, String s, Drawable drawable) {

            }
        }, -1, -1, null );

        bookLayout.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is reported 1-based, so the first book gives idx 1.
                    itemClickListener.onItemClick( position + 1, itemBean );
                }
            }
        } );
        return bookLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize( widthMeasureSpec );
        if (width != 0) {
            // Subtracts 31dp, then splits the rest into three columns less two spacings. Example
            // at 3x density: width 1080, 31dp = 93 and spacing 30 give 987 / 3 − 20 = 309, and 3 ×
            // 309 + 2 × 30 = 987.
            int tmpWidth = (width - Util.dipToPixel( getContext(), 31 )) / 3 - itemSpacing * 2 / 3;
            // Rebuilding only when the width changes avoids recreating the item views on every
            // measure pass. bindData forces a rebuild by setting itemWidth to Integer.MIN_VALUE,
            // which no computed width matches.
            if (itemWidth != tmpWidth) {
                itemWidth = tmpWidth;
                populateItems( recommendBean );
            }
        }
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int idx, TTSPlayPage.RecommendItemBean recommendItemBean);
    }
}
