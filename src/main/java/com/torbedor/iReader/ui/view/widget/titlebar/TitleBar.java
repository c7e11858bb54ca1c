package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import com.torbedor.iReader.tools.Util;

/**
 * A title bar that can sit under a transparent status bar: when immersive it is padded down by
 * the status bar's height, and with the status cover on that strip is painted dark so the status
 * icons stay readable.
 */
public class TitleBar extends Toolbar {
    private final Paint mCoverPaint = new Paint();
    private boolean mImmersive;
    private boolean mDrawStatusCover;

    public TitleBar(Context context) {
        super(context);
        mCoverPaint.setColor(0x33000000);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCoverPaint.setColor(0x33000000);
    }

    public void setImmersive(boolean immersive) {
        if (mImmersive == immersive) {
            return;
        }
        mImmersive = immersive;
        int statusBar = Util.getStatusBarHeight();
        setPadding(getPaddingLeft(), getPaddingTop() + (immersive ? statusBar : -statusBar), getPaddingRight(), getPaddingBottom());
    }

    public void enableDrawStatusCover(boolean enable) {
        mDrawStatusCover = enable;
        setWillNotDraw(false);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mImmersive && mDrawStatusCover) {
            canvas.drawRect(0, 0, getWidth(), Util.getStatusBarHeight(), mCoverPaint);
        }
    }
}
