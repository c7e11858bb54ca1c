/*
 * Floats a caller-supplied body view at a fixed position and size inside the window, opening it
 * with a scale-and-fade and closing it with a fade. setBodyView, the pivot setter and
 * setOnClickListener must all be called before build, which sizes the body from the constructor's
 * margins and dimensions, attaches it and hooks up the stored click listener. A touch counts as
 * inside only within the body's bounds.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

public class WindowSite extends AbsWindow
{
    private View bodyView;
    private int marginLeft;
    private int marginTop;
    private int bodyWidth;
    private int bodyHeight;
    private float pivotX;
    private float pivotY;
    /**
     * Held until build hands it to the body view; it is never attached to the window itself.
     */
    private OnClickListener clickListener;

    public WindowSite(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WindowSite(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Margins and size go straight into RelativeLayout parameters, so they are in pixels.
     */
    public WindowSite(Context context, int leftMargin, int topMargin, int width, int height)
    {
        super(context);
        marginLeft = leftMargin;
        marginTop = topMargin;
        bodyWidth = width;
        bodyHeight = height;
    }

    @Override
    public void build(int dialogId)
    {
        super.build(dialogId);
        enableAnimation();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bodyWidth, bodyHeight);
        params.leftMargin = marginLeft;
        params.topMargin = marginTop;
        bodyView.setLayoutParams(params);
        addRoot(bodyView);
        if (clickListener != null)
        {
            bodyView.setOnClickListener(clickListener);
        }
    }

    @Override
    protected boolean isTouchInside(float x, float y)
    {
        // For a body at left 100, top 50, size 200×80 the rect is (100,50)-(300,130); x 299.9
        // truncates to 299 and counts as inside, while 300 is outside because Rect excludes the
        // right and bottom edges.
        Rect rect = new Rect(bodyView.getLeft(), bodyView.getTop(), bodyView.getRight(), bodyView.getBottom());
        return rect.contains((int) x, (int) y);
    }

    @Override
    public void onCloseAnimation()
    {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.1f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(300);
        startAnimationWithListener(bodyView, animation);
    }

    @Override
    public void onEnterAnimation()
    {
        // Pivots are fractions of the body's own size: 0,0 is its top-left corner and 0.5,0.5 its
        // centre. The body grows from nothing to 5% past its full size.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.00f, 1.05f, 0.00f, 1.05f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.50f, 1.00f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        // The set's duration applies to both parts, so the fade and the scale each take 200 ms.
        animationSet.setDuration(200);
        startViewAnimation(bodyView, animationSet);
    }

    public void setBodyView(View body)
    {
        bodyView = body;
    }

    @Override
    public void setOnClickListener(OnClickListener l)
    {
        // Only stored; a listener set after build never reaches the body view.
        clickListener = l;
    }

    /**
     * Both pivots default to 0, so without this call the body grows from its top-left corner.
     */
    public void setWindowPivotY(float x, float y)
    {
        pivotX = x;
        pivotY = y;
    }
}
