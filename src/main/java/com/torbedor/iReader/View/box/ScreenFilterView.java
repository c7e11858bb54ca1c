/*
 * Overlay window view that tints the whole display with a warm color, plus an optional black dim,
 * computed from a color temperature, a strength and a dim amount. show adds the view to the
 * WindowManager with overlay params built lazily in initLayoutParams, or updates the window if it
 * is already added. updateHide and updateShow only toggle the visibility of an added window, and
 * destroy removes it. isAdd tracks attachment and isShow tracks visibility; isShow() and refresh
 * need both to be true.
 */
package com.torbedor.iReader.View.box;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import androidx.annotation.RequiresApi;

import com.torbedor.iReader.tools.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 
 * 内容摘要:  以系统窗口覆盖全屏的滤镜View
 */
@SuppressLint("ViewConstructor")
public class ScreenFilterView extends View
{

    /**
     * Color temperature; onDraw maps 1000 to 4500 linearly onto a green channel of 0 to 255.
     */
    private int                 color_temp = 1500;
    /**
     * Tint opacity input; onDraw uses round(strength * 0.8) as the alpha, so 25 gives 20.
     */
    private float               strength   = 25.0f;
    /**
     * Dim as a percentage of black; 5 gives alpha round(255 * 0.05) = round(12.75) = 13, and 0 or
     * less skips the dim.
     */
    private int                 dimAmount  = 5;
    private WindowManager       windowManager;
    private WindowManager.LayoutParams       mWmParams;
    /**
     * True once the view has been added to the WindowManager, until destroy removes it.
     */
    private boolean             isAdd      = false;
    private Paint               mPaint;
    /**
     * True while an added overlay is visible; cleared by updateHide and destroy.
     */
    private boolean             isShow     = false;

    public ScreenFilterView(Context context, int temp, int strength, int dimAmount)
    {
        super(context);
        color_temp = temp;
        this.strength = strength;
        this.dimAmount = dimAmount;

        mPaint = new Paint();
    }

    private void initLayoutParams()
    {
        if(windowManager == null)
            windowManager = (WindowManager) super.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        if(mWmParams == null){
            String brand = Build.BRAND;
            boolean isOreoOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
            // From Android O on, app overlay windows must use TYPE_APPLICATION_OVERLAY; older
            // versions use TYPE_SYSTEM_OVERLAY.
            int type = isOreoOrLater ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            // Certain device brands, and one brand from Android M on except for one model, get
            // FLAG_FULLSCREEN instead of FLAG_LAYOUT_INSET_DECOR and skip the reflective cutout
            // call.
            if (!TextUtils.isEmpty(brand) && ("Meizu".equalsIgnoreCase(brand) || "HUAWEI".equalsIgnoreCase(brand)
                    || ("HONOR".equalsIgnoreCase(brand)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !"PCT-AL10".equals(Build.MODEL)))) {
                mWmParams = new WindowManager.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, type,
                        LayoutParams.FLAG_NOT_FOCUSABLE |
                                LayoutParams.FLAG_NOT_TOUCHABLE |
                                LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                LayoutParams.FLAG_FULLSCREEN
                        , PixelFormat.TRANSLUCENT);
            } else {
                mWmParams = new WindowManager.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, type,
                        LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE |
                                LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                        PixelFormat.TRANSLUCENT);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //SDK 19 添加刘海屏全屏显示属性
                    setFullScreenWindowLayoutInDisplayCutout(mWmParams);
                }
            }
            // On Android P and later, lay out into the short-edge cutout area so the tint also
            // covers the notch region.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mWmParams.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // The window alpha multiplies everything onDraw paints, so the final opacity is 0.75
            // of the drawn tint.
            mWmParams.alpha = 0.75f;
        }
    }

    /**
     * 销毁
     */
    public void destroy()
    {
        // The isAdd check means a view that was never added is not removed; both flags are reset
        // either way.
        if(isAdd)
            windowManager.removeView(this);

        isAdd = false;
        isShow = false;
    }

    /**
     * 判断是否显示中
     */
    public boolean isShow()
    {
        return isAdd && isShow;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Alpha round(strength * 0.8), red 255, green from the temperature, blue 0; the defaults
        // 25 and 1500 give argb(20, 255, 36, 0), an orange tint.
        canvas.drawColor(Color.argb(Math.round(strength * 0.8f), 255, Math.round((color_temp - 1000) / 3500f * 255), 0));
        if(dimAmount > 0)
        {
            // Example: dimAmount 40 gives alpha round(255 * 0.4) = 102 black over the tint.
            mPaint.setColor(Color.argb(Math.round(255 * (dimAmount / 100f)), 0, 0, 0));
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        }

    }

    /**
     * 刷新
     */
    public void refresh()
    {
        // Only an overlay that is both attached and visible is relaid out; the params are
        // reapplied before the redraw.
        if(!isShow())
            return;
        setLayoutParams(mWmParams);
        windowManager.updateViewLayout(this, mWmParams);
        invalidate();
    }

    /**
     * hw 刘海屏风格设置
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void setFullScreenWindowLayoutInDisplayCutout(WindowManager.LayoutParams layoutParams) {
        try {
            // The vendor class is looked up by reflection so the code still runs where it is
            // absent; any failure is only logged and the params stay as built.
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor constructor = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = constructor.newInstance(layoutParams);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, 0x00010000);
        }catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | InstantiationException
                | InvocationTargetException e) {
            LogUtil.e("刘海屏全屏显示 hw notch screen flag api error " + e.getMessage());
        } catch (Exception e) {
            LogUtil.e("刘海屏全屏显示 other Exception " + e.getMessage());
        }
    }

    /**
     * 显示
     */
    public void show()
    {
        initLayoutParams();

        // The getParent() check means a view that already has a parent is never added again.
        if(!isAdd && getParent() == null)
        {
            windowManager.addView(this, mWmParams);
            isAdd = true;
        }
        else
            windowManager.updateViewLayout(this, mWmParams);

        // Visibility is set on both paths, so a window hidden by updateHide becomes visible again.
        setVisibility(View.VISIBLE);
        isShow = true;
        invalidate();
    }

    /**
     * 更新
     */
    public void update(int temp, int strength, int dimAmount)
    {
        // Stores the new values and redraws without touching attachment or visibility, so on a
        // hidden filter they take effect once it is shown again.
        this.color_temp = temp;
        this.strength = strength;
        this.dimAmount = dimAmount;

        invalidate();
    }

    /**
     * 更新隐藏
     */
    public void updateHide()
    {
        // Hides the view without removing the window, so updateShow can bring it back without
        // another addView.
        if(!isAdd)
            return;

        setVisibility(View.INVISIBLE);
        isShow = false;
    }

    /**
     * 更新显示
     */
    public void updateShow()
    {
        // Does nothing if the view was never added or is already visible; after destroy, show must
        // be called again.
        if(!isAdd || isShow)
            return;

        setVisibility(View.VISIBLE);
        isShow = true;
    }

    /**
     * Like show(), but sets the tint values first and, on the update path, also calls
     * setLayoutParams as refresh does.
     */
    public void show(int temp, int strength, int dimAmount)
    {
        initLayoutParams();

        this.color_temp = temp;
        this.strength = strength;
        this.dimAmount = dimAmount;

        if(!isAdd && getParent() == null)
        {
            windowManager.addView(this, mWmParams);
            isAdd = true;
        }
        else
        {
            setLayoutParams(mWmParams);
            windowManager.updateViewLayout(this, mWmParams);
        }
        setVisibility(View.VISIBLE);
        isShow = true;
        invalidate();
    }
}
