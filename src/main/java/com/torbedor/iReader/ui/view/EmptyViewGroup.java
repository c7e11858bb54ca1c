/*
 * Shows either a centred loading animation or a centred image-and-message block, switched by an
 * integer state. It starts in loading mode with the ball animation running. handleEmptyView then
 * either hides the whole view for state 0 or swaps the loader for the image and text. In state 1 a
 * tap on the image-and-text block returns to loading and calls the registered ReFetchListener; the
 * block stays hidden until handleEmptyView is called again.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.cache.BitmapCache;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.BallProgressBar;

public class EmptyViewGroup extends RelativeLayout {
    /**
     * Last state passed to handleEmptyView and read by the click handler, so only state 1 makes a
     * tap start a reload; starts at 0.
     */
    private int state;
    public ImageView emptyImage;
    public TextView emptyText;
    public BallProgressBar progressBar;
    /**
     * Vertical block holding emptyImage above emptyText; it shares the centre of this layout with
     * progressBar, and the two are shown alternately.
     */
    private LinearLayout contentLayout;
    private ReFetchListener reFetchListener;

    public EmptyViewGroup(Context context) {
        this(context, null);
    }

    public EmptyViewGroup(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public EmptyViewGroup(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Spacing above and below the message text, converted from dp to pixels for the screen
        // density.
        int space = Util.dipToPixel(context, 15);
        int imageHeight = Util.dipToPixel(context, 150);
        int imageWidth = Util.dipToPixel(context, 100);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new BallProgressBar(context);
        progressBar.setMaxRadius(7);
        progressBar.setMinRadius(3);
        progressBar.setmDistance(10);
        // Full size and centred, so the animation sits in the middle of the view whatever its
        // size.
        progressBar.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ((LayoutParams) progressBar.getLayoutParams()).addRule(CENTER_IN_PARENT, TRUE);

        emptyText = new TextView(context);
        emptyText.setTextSize(14);
        emptyText.setTextColor(Color.parseColor("#7f818181"));
        emptyText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) emptyText.getLayoutParams()).topMargin = space;
        ((LinearLayout.LayoutParams) emptyText.getLayoutParams()).bottomMargin = space;
        emptyImage = new ImageView(context);
        emptyImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        contentLayout = new LinearLayout(getContext());
        contentLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.addView(emptyImage, 0);
        contentLayout.addView(emptyText, 1);
        ((LayoutParams) contentLayout.getLayoutParams()).addRule(CENTER_IN_PARENT, TRUE);
        // contentLayout is added before progressBar, so the loader draws on top when both are
        // visible.
        addView(contentLayout);
        addView(progressBar);
        // The view starts in loading mode; the block is visible but holds no image or text until
        // handleEmptyView fills it.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.startBallAnimation();
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps in any state other than 1 do nothing.
                if(state == 1){
                    // Hides the tapped block and the image; handleEmptyView makes the block
                    // visible again, and makes the image visible again when it sets a bitmap.
                    v.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.startBallAnimation();
                    emptyImage.setVisibility(View.GONE);
                    if (reFetchListener != null) {
                        reFetchListener.reFetchData();
                    }
                }
            }
        });
    }

    public void handleEmptyView(int state, String strMsg) {
        this.state = state;
        Bitmap bmp = null;
        // States 1 and 2 load the same cached bitmap; any state other than 0, 1 or 2 leaves the
        // current image as it is but still shows the message and hides the loader.
        if (state == 2) {
            bmp = BitmapCache.getInstance().get(PluginBridge.getAppContext(), R.drawable.ic_read_setting);
        } else if (state == 0) {
            // State 0 hides the whole view and leaves the loader and text untouched.
            setVisibility(GONE);
            return;
        } else if (state == 1) {
            bmp = BitmapCache.getInstance().get(PluginBridge.getAppContext(), R.drawable.ic_read_setting);
        }
        if (emptyImage != null && bmp != null) {
            emptyImage.setVisibility(VISIBLE);
            emptyImage.setImageBitmap(bmp);
            // In night mode the image is tinted with the shared shadow colour.
            if(ReadSettingsManager.getInstance().getGeneralConfig().enableNight){
                emptyImage.setColorFilter(Util.getNightShadowColor());
            }
        }

        // Leaving loading mode: the loader becomes INVISIBLE rather than GONE, and its animation
        // is stopped.
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.stopBallAnimation();
        }

        setVisibility(View.VISIBLE);
        // Needed after a reload tap, which set this block to GONE.
        contentLayout.setVisibility(View.VISIBLE);
        if (emptyText != null) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(strMsg);
        }
    }

    /**
     * Only one listener is held; a later call replaces it, and null turns off the reload callback.
     */
    public void setReFetchListener(ReFetchListener reFetchListener) {
        this.reFetchListener = reFetchListener;
    }


    public interface ReFetchListener {
        void reFetchData();
    }
}
