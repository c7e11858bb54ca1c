/*
 * Collects dialog settings through chained setters that each return this, then create() hands the
 * whole builder to CustomDialogBuilder, which reads it back through the protected getters. Most
 * numeric settings start at the -9527 marker for "not set". A few getters resolve that marker or a
 * flag into a concrete value: theme, window animation, background and content view. The others
 * return the raw field, so callers must check the marker themselves.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.common.R;

import java.util.Arrays;
import java.util.Objects;

public class DialogBuilder {

	private Object extInfo;

	private ZYKeyCallbackListener keyCallbackListener;
	private ZYClickListener zyClickListener;
	private ZYListener zyListener;
	private ZYCommonListener commonListener;
	private DialogItemClickListener itemClickListener;
	private DialogInterface.OnCancelListener onCancelListener;
	private DialogInterface.OnDismissListener onDismissListener;
	private DialogInterface.OnKeyListener onKeyListener;
	private View rootView;
	private View contentView;
	private boolean supportDiffScreen;

	private Context context;
	/**
	 * Only getThemeResId replaces the -9527 marker with a default, R.style.dialog_default.
	 * getWindowFormat, getWindowX, getWindowY, getWindowWidth and getDimAmount return -9527
	 * unchanged when nothing was set.
	 */
	private int theme = -9527;
	private int windowFormat = -9527;
	private int windowY = -9527;
	private int windowX = -9527;
	private int windowWidth = -9527;
	private float dimAmount = -9527;
	private boolean hideNavigationBar;
	/**
	 * The constructor fills margins with four -9527 markers, while padding stays at four zeros.
	 * The hasMargins and hasPadding flags, not the array contents, tell whether values were
	 * supplied.
	 */
	private int[] margins = new int[4];
	private boolean hasMargins = false;
	private int[] padding = new int[4];
	private boolean hasPadding = false;

	private boolean hidden;
	/**
	 * Defaults: cancelable by Back and by a touch outside, animated, white background and bottom
	 * gravity.
	 */
	private boolean cancelable = true;
	private boolean canceledOnTouchOutside = true;
	private boolean useAnimation = true;
	private int animationId = -9527;
	private boolean transparent = false;
	private int backgroundResource = android.R.color.white;
	private int gravity = Gravity.BOTTOM;
	private int offsetX = -9527;
	private int offsetY = -9527;
	private float radiusX = 0;
	private float radiusY = 0;// dialog圆角半径
	private int layoutResId = -9527;
	private FrameLayout.LayoutParams contentParams = null;

	/**
	 * Fails at once with a NullPointerException carrying the given message when context is null,
	 * because content inflation needs it.
	 */
	protected DialogBuilder(Context context) {
		Objects.requireNonNull(context, "Context may not be null");
		this.context = context;
		Arrays.fill(margins, -9527);
	}

	protected int getWindowFormat() {
		return windowFormat;
	}

	protected int getWindowY() {
		return windowY;
	}

	protected int getWindowX() {
		return windowX;
	}

	protected int getWindowWidth(){
		return windowWidth;
	}

	/**
	 * Tests TOP first, then BOTTOM, then CENTER, each as a full bit mask. The default BOTTOM gives
	 * the bottom animation, and BOTTOM|CENTER_HORIZONTAL still matches BOTTOM. CENTER_VERTICAL
	 * alone matches none of the three and returns 0, so no animation style is chosen.
	 */
	private int gravityToAnimation(int gravity) {
		if ((gravity & Gravity.TOP) == Gravity.TOP) {
			return R.style.Animation_ZYDialog_Top;
		} else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
			return R.style.Animation_ZYDialog_Bottom;
		} else if ((gravity & Gravity.CENTER) == Gravity.CENTER) {
			return R.style.Animation_ZYDialog_Center;
		} else {
			return 0;
		}
	}

	/**
	 * An explicit view wins over a layout id, and with neither set the result is null. The layout
	 * is inflated with a null parent, so the layout_ attributes on its root are not applied;
	 * content height comes from contentParams instead.
	 */
	private View resolveContentView(Context context, int layoutResId, View view) {
		View contentView = null;
		if (view != null) {
			contentView = view;
		} else if (layoutResId != -9527) {
			contentView = LayoutInflater.from(context).inflate(layoutResId, null);
		}

		return contentView;
	}

	protected boolean isCancelable() {
		return cancelable;
	}

	protected boolean isCanceledOnTouchOutside() {
		return canceledOnTouchOutside;
	}

	protected boolean isHidden() {
		return hidden;
	}

	protected boolean hasMargins() {
		return hasMargins;
	}

	protected boolean hasPadding() {
		return hasPadding;
	}

	/**
	 * An id passed to setAnimationId takes precedence; otherwise the animation follows the current
	 * gravity. setUseAnimation is a separate flag that this method does not consult.
	 */
	protected int getWindowAnimations() {
		return animationId == -9527 ? gravityToAnimation(gravity) : animationId;
	}

	/**
	 * Transparency overrides any background set through setBackgroundResource.
	 */
	protected int getBackgroundResourceId() {
		return isTransparent() ? android.R.color.transparent : backgroundResource;
	}

	public CustomDialogBuilder create() {
		return new CustomDialogBuilder(this);
	}

	protected FrameLayout.LayoutParams getContentParams() {
		return contentParams;
	}

	/**
	 * When only a layout id is set, each call inflates a fresh view. When setContent supplied a
	 * view, every call returns that same instance.
	 */
	protected View createContentView() {
		return resolveContentView(context, layoutResId, contentView);
	}

	protected Context getContext() {
		return context;
	}

	protected float getDimAmount() {
		return dimAmount;
	}

	public boolean getHideNavigationBar() {
		return hideNavigationBar;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	protected Object getExtInfo() {
		return extInfo;
	}

	protected int getGravity() {
		return gravity;
	}

	public boolean isSupportDiffScreen() {
		return supportDiffScreen;
	}

	protected boolean isTransparent() {
		return transparent;
	}

	/**
	 * Returns the builder's own array, so a caller writing into it changes the builder's margins.
	 */
	protected int[] getMargins() {
		return margins;
	}

	protected DialogInterface.OnCancelListener getOnCancelListener() {
		return onCancelListener;
	}

	protected DialogInterface.OnDismissListener getOnDismissListener() {
		return onDismissListener;
	}

	protected DialogInterface.OnKeyListener getOnKeyListener() {
		return onKeyListener;
	}

	protected ZYClickListener getOnZYClickListener() {
		return zyClickListener;
	}

	protected ZYCommonListener getOnZYCommonListener() {
		return commonListener;
	}

	protected DialogItemClickListener getOnZYItemClickListener() {
		return itemClickListener;
	}

	protected ZYKeyCallbackListener getOnZYKeyCallbackListener() {
		return keyCallbackListener;
	}

	protected ZYListener getOnZYListener() {
		return zyListener;
	}

	public DialogBuilder setAnimationId(int animationId) {
		this.animationId = animationId;
		return this;
	}

	public DialogBuilder setBackgroundResource(int backgroundResource) {
		this.backgroundResource = backgroundResource;
		return this;
	}

	public DialogBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		return this;
	}

	public DialogBuilder setContent(View contentView) {
		this.contentView = contentView;
		return this;
	}

	/**
	 * The first call creates params with MATCH_PARENT width and bottom gravity. Later calls change
	 * only the height, so setContentHeight(300) followed by setContentHeight(500) leaves one
	 * params object with height 500.
	 */
	public DialogBuilder setContentHeight(int contentHeight) {
		if (contentParams == null) {
			contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, contentHeight,
					Gravity.BOTTOM);
		} else {
			contentParams.height = contentHeight;
		}

		return this;
	}

	public DialogBuilder setDimAmount(float dimAmount) {
		this.dimAmount = dimAmount;
		return this;
	}

	public DialogBuilder setExtInfo(Object extInfo) {
		this.extInfo = extInfo;
		return this;
	}

	public DialogBuilder setGravity(int gravity) {
		this.gravity = gravity;
		return this;
	}

	public DialogBuilder setHideNavigationBar(boolean hide){
		this.hideNavigationBar = hide;
		return this;
	}

	public DialogBuilder setOffsetX(int offsetX){
		this.offsetX = offsetX;
		return this;
	}

	public DialogBuilder setOffsetY(int offsetY){
		this.offsetY = offsetY;
		return this;
	}

	public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
		return this;
	}

	public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
		return this;
	}

	public DialogBuilder setOnZYClickListener(ZYClickListener zyClickListener) {
		this.zyClickListener = zyClickListener;
		return this;
	}

	public DialogBuilder setOnZYCommonListener(ZYCommonListener commonListener) {
		this.commonListener = commonListener;
		return this;
	}

	public DialogBuilder setOnZYItemClickListener(DialogItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
		return this;
	}

	public DialogBuilder setOnZYKeyCallbackListener(ZYKeyCallbackListener keyCallbackListener) {
		this.keyCallbackListener = keyCallbackListener;
		return this;
	}

	/**
	 * Values are stored as indices 0 to 3 in the order left, top, right, bottom, and hasPadding is
	 * set so the zeros are not mistaken for "unset".
	 */
	public DialogBuilder setPadding(int left, int top, int right, int bottom) {
		this.padding[0] = left;
		this.padding[1] = top;
		this.padding[2] = right;
		this.padding[3] = bottom;
		this.hasPadding = true;
		return this;
	}

	/**
	 * One value sets both corner radii.
	 */
	public DialogBuilder setRadius(float radius) {
		radiusX = radius;
		radiusY = radius;
		return this;
	}

	public DialogBuilder setRootView(View rootView) {
		this.rootView = rootView;

		return this;
	}

	public DialogBuilder setSupportDiffScreen(boolean supportDiffScreen) {
		this.supportDiffScreen = supportDiffScreen;
		return this;
	}

	public DialogBuilder setTheme(int theme) {
		this.theme = theme;
		return this;
	}

	public DialogBuilder setTransparent(boolean transparent) {
		this.transparent = transparent;
		return this;
	}

	public DialogBuilder setUseAnimation(boolean useAnimation) {
		this.useAnimation = useAnimation;
		return this;
	}

	public DialogBuilder setWindowFormat(int windowFormat) {
		this.windowFormat = windowFormat;
		return this;
	}

	public DialogBuilder setWindowWidth(int windowWidth){
		this.windowWidth = windowWidth;
		return this;
	}

	protected int[] getPadding() {
		return padding;
	}

	protected float getRadiusX() {
		return radiusX;
	}

	protected float getRadiusY() {
		return radiusY;
	}

	protected View getRootView() {
		return rootView;
	}

	protected int getThemeResId() {
		return theme == -9527 ? R.style.dialog_default : theme;
	}

	protected boolean isUseAnimation() {
		return useAnimation;
	}
}
