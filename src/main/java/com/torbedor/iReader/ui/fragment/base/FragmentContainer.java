package com.torbedor.iReader.ui.fragment.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view that stacks the pages of a CoverFragmentManager; FragmentViewContainer is the one the
 * activities build.
 */
public abstract class FragmentContainer extends FrameLayout {

    public FragmentContainer(Context context) {
        super(context);
    }

    public FragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Goes back to the bottom page, closing every page between. */
    public abstract void clearTop();

    public abstract void enableGesture(boolean enable);

    public abstract int getScrollDuration();

    /** Takes the top page away; true when back was consumed. */
    public abstract boolean onBackPress();

    public abstract void setCanScroll(boolean canScroll);
}
