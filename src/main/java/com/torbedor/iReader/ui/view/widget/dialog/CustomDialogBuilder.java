/*
 * The constructor takes the builder's root view, or else frames its content view, detaches the
 * result from any old parent, sets it as the dialog content and walks it to hook up tagged lists.
 * It then copies the cancel flags and the cancel, dismiss and key listeners, and finally applies
 * the builder's window settings. show() hides the navigation bar first when asked to, and
 * setHideNavigationBar can change that choice after construction.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * The dialog that DialogBuilder.create() makes: newDialog(context) starts the options, create()
 * builds the dialog from them. A root view is used as the whole dialog; otherwise the content view
 * is framed with the background, corner radius, padding and margins that were set. A list tagged
 * with setTagOnZYItemClick reports its row clicks to the item click listener.
 */
public class CustomDialogBuilder extends Dialog {

    /**
     * Compared with equals against each view's tag in bindItemClick.
     */
    private static final String TAG_ZY_ITEM_CLICK = "zy_item_click";

    /**
     * Kept so the item click listener is looked up at click time rather than at construction.
     */
    private final DialogBuilder mBuilder;
    private final View mRootView;
    private boolean mHideNavigationBar;

    public static DialogBuilder newDialog(Context context) {
        return new DialogBuilder(context);
    }

    /**
     * Marks a list inside a dialog's content so its row clicks reach the dialog's
     * DialogItemClickListener.
     */
    public static void setTagOnZYItemClick(View view) {
        if (view != null) {
            view.setTag(TAG_ZY_ITEM_CLICK);
        }
    }

    public CustomDialogBuilder(DialogBuilder builder) {
        super(builder.getContext(), builder.getThemeResId());
        mBuilder = builder;
        mHideNavigationBar = builder.getHideNavigationBar();
        View root = builder.getRootView();
        if (root == null) {
            root = frameContent(builder);
        }
        mRootView = root;
        // Null only when there is neither a root view nor a content view; then no content is set
        // and no lists are bound.
        if (mRootView != null) {
            // A view that still has a parent cannot become the dialog's content, so it is detached
            // first.
            if (mRootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
            setContentView(mRootView);
            bindItemClick(mRootView);
        }
        setCancelable(builder.isCancelable());
        setCanceledOnTouchOutside(builder.isCanceledOnTouchOutside());
        if (builder.getOnCancelListener() != null) {
            setOnCancelListener(builder.getOnCancelListener());
        }
        if (builder.getOnDismissListener() != null) {
            setOnDismissListener(builder.getOnDismissListener());
        }
        if (builder.getOnKeyListener() != null) {
            setOnKeyListener(builder.getOnKeyListener());
        }
        setupWindow(builder);
    }

    private View frameContent(DialogBuilder builder) {
        View content = builder.createContentView();
        if (content == null) {
            return null;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        FrameLayout frame = new FrameLayout(builder.getContext());
        int background = builder.getBackgroundResourceId();
        // With a radius, the background drawable is mutated before rounding so other users of the
        // same resource keep their corners; the larger radius is used for all corners, so 8 and 12
        // give 12. A non-gradient drawable is set unchanged.
        if (builder.getRadiusX() > 0 || builder.getRadiusY() > 0) {
            Drawable drawable = builder.getContext().getResources().getDrawable(background);
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable.mutate()).setCornerRadius(Math.max(builder.getRadiusX(), builder.getRadiusY()));
            }
            frame.setBackground(drawable);
        } else {
            frame.setBackgroundResource(background);
        }
        if (builder.hasPadding()) {
            int[] padding = builder.getPadding();
            frame.setPadding(padding[0], padding[1], padding[2], padding[3]);
        }
        FrameLayout.LayoutParams params = builder.getContentParams();
        // Without content params the content fills the frame's width and wraps its height.
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (builder.hasMargins()) {
            int[] margins = builder.getMargins();
            // Each side equal to -9527 is applied as 0: margins of -9527, 20, -9527, 0 become 0,
            // 20, 0, 0.
            params.setMargins(margins[0] == -9527 ? 0 : margins[0], margins[1] == -9527 ? 0 : margins[1],
                    margins[2] == -9527 ? 0 : margins[2], margins[3] == -9527 ? 0 : margins[3]);
        }
        frame.addView(content, params);
        return frame;
    }

    private void bindItemClick(View view) {
        // Only an AdapterView carrying the tag gets the row click listener.
        if (TAG_ZY_ITEM_CLICK.equals(view.getTag()) && view instanceof AdapterView) {
            ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    DialogItemClickListener listener = mBuilder.getOnZYItemClickListener();
                    if (listener != null) {
                        listener.onItemClick(CustomDialogBuilder.this, parent, v, position, id);
                    }
                }
            });
        }
        // The walk does not enter an AdapterView's children, whose rows come from its adapter, and
        // stops at plain views.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindItemClick(group.getChildAt(i));
            }
        }
    }

    private void setupWindow(DialogBuilder builder) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // The window itself is transparent, so only the frame's own background is seen.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = builder.getGravity();
        // Width falls back to MATCH_PARENT when it equals -9527; height always wraps the content.
        lp.width = builder.getWindowWidth() != -9527 ? builder.getWindowWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // An offset takes precedence over a window position when both differ from -9527.
        if (builder.getOffsetX() != -9527) {
            lp.x = builder.getOffsetX();
        } else if (builder.getWindowX() != -9527) {
            lp.x = builder.getWindowX();
        }
        if (builder.getOffsetY() != -9527) {
            lp.y = builder.getOffsetY();
        } else if (builder.getWindowY() != -9527) {
            lp.y = builder.getWindowY();
        }
        // Dim is changed only when the amount differs from -9527, and FLAG_DIM_BEHIND is added so
        // the amount takes effect.
        if (builder.getDimAmount() != -9527f) {
            lp.dimAmount = builder.getDimAmount();
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (builder.getWindowFormat() != -9527) {
            lp.format = builder.getWindowFormat();
        }
        // Without animation enabled the window keeps whatever animations it already has.
        if (builder.isUseAnimation()) {
            lp.windowAnimations = builder.getWindowAnimations();
        }
        window.setAttributes(lp);
    }

    public View getRootView() {
        return mRootView;
    }

    public void setHideNavigationBar(boolean hideNavigationBar) {
        mHideNavigationBar = hideNavigationBar;
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (mHideNavigationBar && window != null) {
            // The flags go on the decor view before super.show(), so the navigation bar is already
            // hidden when the window appears.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        super.show();
    }
}
