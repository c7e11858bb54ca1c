/*
 * A centred settings row made of a text label and a SwitchCompat, inflated from the landscape
 * check layout. A tap anywhere on the row flips the switch. Every checked change, whether from the
 * switch, a row click or setChecked, is forwarded to the OnCheckListener along with this row.
 * Callers can also set the label's text size and replace the switch's thumb and track drawables.
 * Each constructor runs initView, so the child views exist before any setter is called.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.SwitchCompat;

import com.torbedor.iReader.View.box.listener.OnCheckListener;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.cache.BitmapCache;
import com.torbedor.iReader.common.R;

public class Line_SwitchCompat_Land extends RelativeLayout
{
    private TextView              subjectView;
    private SwitchCompat          switchButton;
    private OnCheckListener       checkListener;
    /**
     * A row click only flips the switch; the change then reaches the listener through
     * checkChangedListener.
     */
    private View.OnClickListener rootClickListener  = new View.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(View v)
                                                        {
                                                            switchButton.setChecked(!switchButton.isChecked());
                                                        }
                                                    };

    /**
     * Fires for changes made in code as well as by the user, so the listener also hears setChecked
     * calls that change the state.
     */
    private CompoundButton.OnCheckedChangeListener checkChangedListener = new CompoundButton.OnCheckedChangeListener()
                                                                        {
                                                                            @Override
                                                                            public void onCheckedChanged(CompoundButton
                                                                                                                 buttonView,
                                                                                                         boolean isChecked)
                                                                            {
                                                                                // With no listener set, changes still happen but are
                                                                                // not reported.
                                                                                if (checkListener != null)
                                                                                {
                                                                                    checkListener.onCheck(Line_SwitchCompat_Land.this,
                                                                                            isChecked);
                                                                                }
                                                                            }
                                                                        };

    public Line_SwitchCompat_Land(Context context)
    {
        super(context);
        initView(context);
    }

    public Line_SwitchCompat_Land(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Line_SwitchCompat_Land(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public Line_SwitchCompat_Land(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context)
    {
        // Inflates with attachToRoot true, so the ids below are looked up among this row's own
        // children.
        AppState.getLayoutInflater(context).inflate(R.layout.swithcompat_view_check_land, this, true);
        subjectView = findViewById(R.id.subject);
        switchButton = findViewById(R.id.switch_button);
        switchButton.setOnCheckedChangeListener(checkChangedListener);

        // Centres the inflated children inside the row, then makes the background transparent.
        setGravity(Gravity.CENTER);
        setOnClickListener(rootClickListener);
        setBackgroundColor(0);
    }

    /**
     * Has the same effect as setText.
     */
    public void build(String text)
    {
        subjectView.setText(text);
    }

    public boolean isChecked()
    {
        return switchButton.isChecked();
    }

    public void setChecked(boolean checked)
    {
        switchButton.setChecked(checked);
    }

    /**
     * An id of 0 leaves the current icon. The bitmap comes from the shared cache; its bounds are
     * set by hand because setCompoundDrawables draws using the drawable's own bounds. The icon
     * goes to the left of the label.
     */
    public void setIcon(int iconId)
    {
        if (iconId != 0)
        {
            Bitmap icon = BitmapCache.getInstance().get(getContext(), iconId);
            Drawable drawable = new BitmapDrawable(icon);
            drawable.setBounds(0, 0, icon.getWidth(), icon.getHeight());
            subjectView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops reporting.
     */
    public void setListenerCheck(OnCheckListener l)
    {
        checkListener = l;
    }

    public void setSubjectColor(int color)
    {
        subjectView.setTextColor(color);
    }

    public void setText(String text)
    {
        subjectView.setText(text);
    }

    public void setTextId(int resId)
    {
        subjectView.setText(resId);
    }

    /**
     * The size is passed to TextView.setTextSize, which reads it as scaled pixels.
     */
    public void setTextSize(float size){
        subjectView.setTextSize(size);
    }

    /**
     * Replaces the switch's thumb drawable.
     */
    public void setThumbDrawable(Drawable drawable){
        switchButton.setThumbDrawable(drawable);
    }

    /**
     * Replaces the switch's track drawable.
     */
    public void setTrackDrawable(Drawable drawable){
        switchButton.setTrackDrawable(drawable);
    }

    /**
     * Has the same effect as setTextId.
     */
    public void build(int resId) {
        subjectView.setText(resId);
    }
}
