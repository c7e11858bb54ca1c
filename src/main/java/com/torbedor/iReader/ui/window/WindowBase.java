/*
 * Window with a title bar and a bottom bar inflated from one shared layout during construction;
 * subclasses fill the bars through addTitleBar and addButtom. Touches land inside the window when
 * they hit either bar, so a press in the area between them closes it through the base class's
 * gesture handling. Open and close animations run only on the bottom bar and are guarded by the
 * animating flag; the close animation uses the inherited animationListener, which reports onClose
 * when it ends.
 */
package com.torbedor.iReader.ui.window;

import com.torbedor.iReader.common.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.torbedor.iReader.app.AppState;

/**
 * 窗口，带标题栏和底栏的窗口，底栏内容通过addButtom(View view)添加
 */
public abstract class WindowBase extends AbsWindow
{
    /**
     * Assigned inside initWindow during the superclass constructor; these fields have no
     * initializer, so the assignment is not overwritten afterwards.
     */
    protected LinearLayout titleBar;
    protected LinearLayout bottomBar;
    /**
     * Resource id from setButtomBackground; 0 means none was set, and applyDefaultBottomBackground
     * then uses the menu color.
     */
    private int buttomBackground;
    /**
     * Set at the start of either animation; only the enter animation resets it, on its end.
     */
    public boolean animating = false;
    /**
     * Package-visible flag that makes addButtom insert a shadow and build skip the default bottom
     * background.
     */
    boolean needBottomShow = false;

    /**
     * 有入参，构造方法必须实现
     *
     * @param context
     */
    public WindowBase(Context context)
    {
        super(context);
    }


    public WindowBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WindowBase(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void addButtom(View view)
    {
        // Position -1 appends the view after the bar's existing children.
        addButtom(view, -1);
        // The shadow goes in at index 0, so it sits above all content added so far.
        if (needBottomShow)
            addButtonShadow(0);

    }

    public void addButtonShadow(int index)
    {
        // Top-to-bottom gradient from fully transparent to translucent black, drawn as a strip
        // dp_6 high.
        int[] mGradientBottomBackground = new int[]{0x00000000, 0x19000000};
        GradientDrawable Maskdrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, mGradientBottomBackground);
        View bottomMasklayer = new View(getContext());
        bottomMasklayer.setBackground(Maskdrawable);
        LinearLayout.LayoutParams paramBottom = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppState.getResources().getDimensionPixelSize(R.dimen.dp_6));
        addButtom(bottomMasklayer, paramBottom, index);
    }

    public void addTitleBar(View view)
    {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.removeAllViews();

        titleBar.addView(view);

    }

    public void addTitleBarAndBg(View view, LinearLayout.LayoutParams lp)
    {
        // The color must be set after addTitleBar, because addTitleBar clears the title bar
        // background.
        addTitleBar(view,lp);
        titleBar.setBackgroundColor(Color.parseColor("#252020"));
    }

    @Override
    public void build(int id)
    {
        // Lets the window's own onDraw run even though it is a layout.
        setWillNotDraw(false);
        super.build(id);
        // Windows that asked for the bottom shadow keep whatever background the bar already has.
        if(!needBottomShow)
            applyDefaultBottomBackground();
    }

    @Override
    public View getBottomView()
    {
        return bottomBar;
    }

    public View getTopView()
    {
        return titleBar;
    }

    @Override
    protected boolean isTouchInside(float x, float y)
    {
        // A hidden title bar counts as zero height, so only the bottom bar then counts as inside.
        int height = titleBar.getVisibility() == View.VISIBLE ? titleBar.getMeasuredHeight() : 0;
        int buttomTop = bottomBar.getTop() + bottomBar.getPaddingTop();
        // True when y is at or above the title bar's bottom edge or at or below the bottom bar's
        // padded top; with a 100 px title and the bar starting at 800, y = 400 is outside and
        // closes the window.
        return !(y > height) || !(y < buttomTop);
    }

    @Override
    protected void initWindow(Context context)
    {
        // The base class must run first, since it creates the themed layoutInflater used on the
        // next line.
        super.initWindow(context);
        // Inflated with the themed inflater and attached directly to this window, so the bars are
        // found right after.
        layoutInflater.inflate(R.layout.window_base, this, true);
        titleBar = findViewById(R.id.window_title_bar);
        bottomBar = findViewById(R.id.window_buttom_bar);
    }

    @Override
    public void onCloseAnimation()
    {
        // A second request while any animation is running returns at once, so close requests made
        // during the enter animation do not start the exit animation.
        if (animating)
        {
            return;
        }
        animating = true;

        // Uses the inherited animationListener, so onClose is reported when this animation ends.
        startBottomExitAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.options_panel_exit));
    }

    @Override
    public void onEnterAnimation()
    {
        if (animating)
        {
            return;
        }
        animating = true;

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.options_panel_enter);
        // Only the end callback matters here: it clears the flag so a later close can animate.
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationStart(Animation animation)
            {

            }
        });
        startBottomBarAnimation(animation);
    }

    /**
     * Applies the menu color only when no background resource has been set.
     */
    protected void applyDefaultBottomBackground()
    {
        if (buttomBackground == 0)
        {
            bottomBar.setBackgroundColor(AppState.getResources().getColor(R.color.read_menu_bg));
        }
    }

    protected void startBottomExitAnimation(Animation animation)
    {
        animation.setAnimationListener(animationListener);
        bottomBar.startAnimation(animation);
    }

    protected void startTitleBarAnimation(Animation animation)
    {
        titleBar.startAnimation(animation);
    }

    public void setButtomBackground(int buttomBackground)
    {
        // Stored first so that build's default background check sees a non-zero id and leaves this
        // resource in place.
        this.buttomBackground = buttomBackground;
        bottomBar.setBackgroundResource(this.buttomBackground);
    }

    public void setNeedBottomShow(boolean needBottomShow)
    {
        this.needBottomShow = needBottomShow;
    }

    public void setTitleBarBackground(int titleBarBackground)
    {
        titleBar.setBackgroundResource(titleBarBackground);
    }

    protected void startBottomBarAnimation(Animation animation)
    {
		bottomBar.startAnimation(animation);
	}

    protected void startTitleAnimation(Animation animation)
    {
        titleBar.startAnimation(animation);
    }


    public void addButtom(View view, int position)
    {
        bottomBar.setVisibility(View.VISIBLE);
        // Position -1 appends to the end of the bar.
        bottomBar.addView(view, position);
    }

    public void addTitleBar(View view, LinearLayout.LayoutParams lp)
    {
        titleBar.setVisibility(View.VISIBLE);
        // Replaces any earlier title content rather than adding to it.
        titleBar.removeAllViews();

        titleBar.addView(view, lp);
        // The shadow strip is added after the content, so it sits below it; subclasses can return
        // false from hasTitleShadow to omit it.
        if (hasTitleShadow()) {
            int[] mGradientTopBackground = new int[]{0x19000000, 0x00000000};
            GradientDrawable Maskdrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, mGradientTopBackground);
            View topMasklayer = new View(getContext());
            topMasklayer.setBackgroundDrawable(Maskdrawable);
            LinearLayout.LayoutParams paramTop = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, AppState.getResources().getDimensionPixelSize(R.dimen.dp_6));
            titleBar.addView(topMasklayer, paramTop);
        }
        // Leaves the title bar transparent after each call, so a background set earlier is
        // dropped.
        if(titleBar.getBackground()!=null){
            titleBar.setBackground(null);
        }


    }
    /**
     * Returns true here; subclasses can override it to remove the strip added by the two-argument
     * addTitleBar.
     */
    protected boolean hasTitleShadow() {
        return true;
    }

    public void addButtom(View view, LinearLayout.LayoutParams lp, int position)
    {
        bottomBar.setVisibility(View.VISIBLE);
        // Shows the bar, since views added to a hidden bar would not appear.
        bottomBar.addView(view, position, lp);
    }
}
