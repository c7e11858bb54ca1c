/*
 * Draws a book cover thumbnail: a shadow frame, a placeholder bitmap that cross-fades into the
 * loaded cover, a radial gradient wash, a rank badge, a tag label or voice icon, and thin edge
 * lines. onMeasure derives the height from the width when the height is not exact. onLayout calls
 * layoutCover, which computes contentRect and every decoration rect from the view size and the
 * current flags. onDraw then paints the layers in a fixed order from those rects. setImageBitmap
 * with fade starts a CoverAnimation whose progress, through setProgress, sets the alpha of the
 * placeholder paint and the cover paint.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.annotation.Nullable;

import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.Util;

public class BookCoverView extends CoverView {
    /**
     * Pixel widths of the shadow frame, read once from dimension resources when the class loads.
     * layoutCover subtracts each one from the matching side of contentRect only while that side is
     * enabled and baseBackground is non-null.
     */
    public static final int shadowRightInset;
    public static final int shadowSideInset;
    public static final int shadowTopInset;
    public static final int shadowBottomInset;
    /**
     * Inset values converted from dp with the application context from PluginBridge. They are
     * shared by every instance and are not refreshed if the display density changes.
     */
    public static int coverSideInset;
    public static int coverBottomInset;
    public static int shadowBottomShrink;
    public static int shadowSideShrink;
    /**
     * The 1.3dp strip is taken off contentRect.right in layoutCover and then painted as
     * rightLineRect.
     */
    private static int rightLineWidth = Util.dipToPixel(PluginBridge.getAppContext(), 1.3f);
    private static int bottomLineHeight = Util.dipToPixel(PluginBridge.getAppContext(), 0.2f);
    private static int tagPaddingVertical = Util.dipToPixel(PluginBridge.getAppContext(), 1);
    private static int tagPaddingHorizontal = Util.dipToPixel(PluginBridge.getAppContext(), 3);
    private static int tagMargin = Util.dipToPixel(PluginBridge.getAppContext(), 4);
    private static int voiceIconSize = Util.dipToPixel(PluginBridge.getAppContext(), 20);

    static {
        Util.dipToPixel(PluginBridge.getAppContext(), 8);
        shadowRightInset = PluginBridge.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_r);
        shadowSideInset = PluginBridge.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_lr);
        shadowTopInset = PluginBridge.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_top);
        shadowBottomInset = PluginBridge.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_bottom);
        coverSideInset = Util.dipToPixel(PluginBridge.getAppContext(), 8);
        coverBottomInset = Util.dipToPixel(PluginBridge.getAppContext(), 6);
        Util.dipToPixel(PluginBridge.getAppContext(), 2);
        // The shrink amounts simply reuse the cover insets: 6dp off the bottom of the side shadows
        // and 8dp off each end of the bottom shadow, applied when round covers are drawn.
        shadowBottomShrink = coverBottomInset;
        shadowSideShrink = coverSideInset;
    }

    private boolean animating;
    private CoverAnimation animation;
    /**
     * Cross-fade position: 0 shows only the placeholder and 1 shows only the cover. Written only
     * by setProgress.
     */
    private float animationProgress;
    private boolean hasLeftShadow;
    private boolean hasRightLine;
    private boolean hasBottomMask;
    private boolean hasBottomLine;
    private boolean showGradient = true;
    private boolean showBg = true;
    /**
     * Radial gradient geometry, recomputed by layoutCover from contentRect and read when
     * drawGradient first builds radialGradient.
     */
    float gradientCenterX;
    float gradientCenterY;
    float gradientRadius;
    int gradientStartColor;
    int gradientEndColor;
    private boolean singleBook = false;
    private boolean needVoice = true;
    private Resources resources;
    private Paint shaderPaint;
    private Paint coverPaint;
    private Paint gradientPaint;
    private Paint rightLinePaint;
    private Paint bottomLinePaint;
    private RadialGradient radialGradient;
    /**
     * contentRect is the area inside the shadow insets where the cover, gradient and badges are
     * drawn. coverBounds is the whole view.
     */
    private Rect contentRect;
    private RectF coverSquareRect;
    private RectF rightLineRect;
    private RectF leftShadowRect;
    private RectF bottomMaskRect;
    private RectF bottomLineRect;
    private RectF leftShadowInnerRect;
    private RectF rightLineInnerRect;
    private RectF bottomMaskInnerRect;
    private boolean allowClip;
    private int leftClip;
    private int rightClip;
    /**
     * Type 1 forces a square height in onMeasure. Types 1 and 2 draw the voice icon instead of the
     * text tag.
     */
    private int type = 0;
    private boolean canListen;
    private String tag;
    private Rect tagRect;
    private Paint tagPaint;
    private Rect rankRect;
    private int tagX;
    private int tagY;
    private Drawable tagBackground;
    private int rankWidth;
    private int rankHeight;
    private int rankMarginRight;
    private Bitmap defaultCover;

    /**
     * Corner radius for square covers is 6dp. Round covers use 2dp unless the two-argument
     * setShowRoundCover supplies another radius.
     */
    private float coverCornerRadius;
    private float roundCoverCornerRadius;
    private boolean shadowRightEnabled = true;
    private boolean shadowLeftEnabled = true;
    private boolean shadowTopEnabled = true;
    private boolean shadowBottomEnabled = true;
    /**
     * Built lazily in drawCover and cleared by setImageBitmap, so that a new bitmap always gets
     * its own shader and matrix.
     */
    private BitmapShader coverShader;
    private RectF coverRect;
    private boolean showRoundCover;
    private PaintFlagsDrawFilter drawFilter;
    private boolean needRoundShadow = true;
    private Drawable baseBackground;
    private Drawable shadowLeft;
    private Drawable shadowTop;
    private Drawable shadowRight;
    private Drawable shadowBottom;
    private Drawable rankIcon;
    private Rect coverBounds;
    private Matrix shaderMatrix;
    private Drawable voiceIcon;
    private Bitmap cover;
    private Bitmap leftShadowBitmap;


    public BookCoverView(Context context) {
        this(context, null);
    }

    public BookCoverView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Frames contentRect with four drawables filling the gap out to coverBounds: the left and
     * right shadows span the content height, while the top and bottom shadows span the full width.
     * When round shadows are wanted and the cover is round, the side shadows stop
     * shadowBottomShrink above the content bottom and the bottom shadow is pulled in by
     * shadowSideShrink at each end. This keeps the shadows from overlapping at the rounded
     * corners.
     */
    private void drawShadow(Canvas canvas) {
        if (showBg) {
            if (!needRoundShadow) {
            shadowLeft.setBounds(coverBounds.left, contentRect.top, contentRect.left, contentRect.bottom);
            shadowLeft.draw(canvas);

            shadowTop.setBounds(coverBounds.left, coverBounds.top, coverBounds.right, contentRect.top);
            shadowTop.draw(canvas);

            shadowRight.setBounds(contentRect.right, contentRect.top, coverBounds.right, contentRect.bottom);
            shadowRight.draw(canvas);

            shadowBottom.setBounds(coverBounds.left, contentRect.bottom, coverBounds.right, coverBounds.bottom);
            shadowBottom.draw(canvas);

            } else {
                if (showRoundCover) {
                    shadowLeft.setBounds(coverBounds.left, contentRect.top, contentRect.left, contentRect.bottom - shadowBottomShrink);
                } else {
                    shadowLeft.setBounds(coverBounds.left, contentRect.top, contentRect.left, contentRect.bottom);
                }
                shadowLeft.draw(canvas);
                shadowTop.setBounds(coverBounds.left, coverBounds.top, coverBounds.right, contentRect.top);
                shadowTop.draw(canvas);

                if (showRoundCover) {
                    shadowRight.setBounds(contentRect.right, contentRect.top, coverBounds.right, contentRect.bottom - shadowBottomShrink);
                } else {
                    shadowRight.setBounds(contentRect.right, contentRect.top, coverBounds.right, contentRect.bottom);
                }
                shadowRight.draw(canvas);
                if (showRoundCover) {
                    shadowBottom.setBounds(coverBounds.left + shadowSideShrink, contentRect.bottom, coverBounds.right - shadowSideShrink, coverBounds.bottom);
                } else {
                    shadowBottom.setBounds(coverBounds.left, contentRect.bottom, coverBounds.right, coverBounds.bottom);
                }
                shadowBottom.draw(canvas);
            }

        }

    }

    private void drawBottomLine(Canvas canvas) {
        if (hasBottomLine) {
            canvas.drawRect(bottomLineRect, bottomLinePaint);
        }
    }

    /**
     * Skips drawing entirely until a cover bitmap is set. The draw filter turns on anti-aliasing
     * and bitmap filtering for the canvas before either path runs.
     */
    private void drawCover(Canvas canvas) {
        if (cover != null) {
            canvas.setDrawFilter(drawFilter);
            if (showRoundCover) {
                if (coverShader == null) {
                    coverShader = new BitmapShader(cover, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                }
                if (shaderMatrix == null) {
                    shaderMatrix = new Matrix();
                }
                // Scales the bitmap to the content size, then shifts it to coverRect's origin so
                // the shader lines up with the rounded rect. For example, a 300x400 bitmap in a
                // 150x200 rect gets a scale of 0.5 on both axes.
                float scaleY = contentRect.height() / (float) cover.getHeight();
                float scaleX = contentRect.width() / (float) cover.getWidth();
                shaderMatrix.setScale(scaleX, scaleY);
                shaderMatrix.postTranslate(coverRect.left, coverRect.top);
                coverShader.setLocalMatrix(shaderMatrix);
                shaderPaint.setShader(coverShader);
                canvas.drawRoundRect(coverRect, showRoundCover ? roundCoverCornerRadius : coverCornerRadius, showRoundCover ? roundCoverCornerRadius : coverCornerRadius, shaderPaint);
            } else {
                // The square path simply stretches the whole bitmap into contentRect with no
                // corner rounding.
                canvas.drawBitmap(cover, null, contentRect, shaderPaint);
            }
            drawLeftShadow(canvas);
        }
    }

    /**
     * The gradient is laid over the cover. It is skipped when gradientRadius is 0, which happens
     * before the first layout. The shader is created once and then reused, so it keeps the centre
     * and radius from the layout in effect at the first gradient draw.
     */
    private void drawGradient(Canvas canvas) {
        if (showGradient) {
            if (gradientRadius > 0) {
                if (radialGradient == null) {
                    radialGradient = new RadialGradient(gradientCenterX, gradientCenterY, gradientRadius, gradientStartColor,
                             gradientEndColor, Shader.TileMode.CLAMP);
                    gradientPaint.setShader(radialGradient);
                }
                if (showRoundCover) {
                    // Refreshes coverRect from contentRect before drawing the rounded gradient.
                    coverRect.set(contentRect);
                    canvas.drawRoundRect(coverRect, showRoundCover ? roundCoverCornerRadius : coverCornerRadius, showRoundCover ? roundCoverCornerRadius : coverCornerRadius, gradientPaint);
                } else {
                    canvas.drawRect(contentRect, gradientPaint);
                }
            }
        }
    }

    /**
     * The placeholder shows when there is no cover, and also during a fade while the gradient is
     * on, with the animation controlling its alpha. With no cover its alpha is forced back to
     * full, because setProgress may have faded it out.
     */
    private void drawDefaultCover(Canvas canvas) {
        if (cover == null || (defaultCover != null && animationProgress != 1f && showGradient)) {
            if (cover == null) {
                coverPaint.setAlpha(255);
            }
            if (defaultCover != null) {
                canvas.drawBitmap(defaultCover, null, coverSquareRect, coverPaint);
            }

        }
    }

    private void drawLeftShadow(Canvas canvas) {
        if (hasLeftShadow && leftShadowBitmap != null) {
            canvas.drawBitmap(leftShadowBitmap, null, leftShadowRect, null);
        }
    }

    private void drawOverlay(Canvas canvas) {

    }

    /**
     * Pins the rank badge to the top edge of the content, rankMarginRight in from its right edge,
     * at the badge's fixed dimension size.
     */
    private void drawRankIcon(Canvas canvas) {
        if (rankIcon != null) {
            rankRect.set(contentRect.right - rankMarginRight - rankWidth, contentRect.top, contentRect.right - rankMarginRight, contentRect.top + rankHeight);
            rankIcon.setBounds(rankRect);
            rankIcon.draw(canvas);
        }
    }

    private void drawRightLine(Canvas canvas) {
        if (hasRightLine) {
            canvas.drawRect(rightLineRect, rightLinePaint);
        }
    }

    /**
     * Voice types (1 or 2) with needVoice take priority over the text tag, so a tag is drawn only
     * otherwise. Both are anchored at the content's bottom-left corner, tagMargin in from each
     * edge.
     */
    private void drawTag(Canvas canvas) {
        if ((type == 2 || type == 1) && needVoice) {
            voiceIcon.setBounds(contentRect.left + tagMargin, contentRect.bottom - tagMargin - voiceIconSize, contentRect.left + tagMargin + voiceIconSize
                    , contentRect.bottom - tagMargin);
            voiceIcon.draw(canvas);
        } else if (!TextUtils.isEmpty(tag)) {
            // The box is the text height (descent minus ascent) plus vertical padding on both
            // sides, and the text width plus horizontal padding on both sides.
            int height = tagPaddingVertical * 2 + (int) (tagPaint.getFontMetrics().descent - tagPaint.getFontMetrics().ascent);
            int width = tagPaddingHorizontal * 2 + (int) (tagPaint.measureText(tag));
            tagRect.set(contentRect.left + tagMargin, contentRect.bottom - tagMargin - height,
                    contentRect.left + tagMargin + width,
                    contentRect.bottom - tagMargin);
            // Subtracting the average of the font's top and bottom from the box centre places the
            // baseline so the glyphs are vertically centred. tagX centres the measured text
            // horizontally.
            tagY = (int) (tagRect.centerY() - (tagPaint.getFontMetrics().top + tagPaint.getFontMetrics().bottom) / 2);
            tagX = tagRect.centerX() - (int) (tagPaint.measureText(tag)) / 2;
            tagBackground.setBounds(tagRect);
            tagBackground.draw(canvas);
            canvas.drawText(tag, tagX, tagY, tagPaint);
        }
    }

    /**
     * Creates the paints, loads every drawable and dimension once, and allocates all the rects
     * reused by layout and drawing, so that onDraw allocates nothing.
     */
    private void init() {
        resources = getResources();
        shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tagPaint.setTextSize(Util.dipToPixel(getContext(), 10));
        tagPaint.setColor(resources.getColor(R.color.item_book_tv_tag_operation_color));
        int color = Color.parseColor("#CCE8554D");
        int tagCornerRadius = resources.getDimensionPixelSize(R.dimen.round_corner_radius_2);
        int strokeColor = resources.getColor(R.color.transparent);
        // The tag background is a rounded rectangle with a zero-width transparent stroke, filled
        // with the parsed colour.
        tagBackground = getShapeRoundBg(0, strokeColor, tagCornerRadius, color);
        // The placeholder and the left-shadow image must be BitmapDrawables; otherwise the cast
        // throws.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.cover_default);
        if (bitmapDrawable != null) {
            defaultCover = bitmapDrawable.getBitmap();
        }
        BitmapDrawable leftShadowDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.book_left_shadow);
        if (leftShadowDrawable != null) {
            leftShadowBitmap = leftShadowDrawable.getBitmap();
        }
        baseBackground = getResources().getDrawable(R.drawable.base_shadow_bg);
        shadowLeft = getResources().getDrawable(R.drawable.book_shadow_left);
        shadowTop = getResources().getDrawable(R.drawable.book_shadow_top);
        shadowRight = getResources().getDrawable(R.drawable.book_shadow_right);
        shadowBottom = getResources().getDrawable(R.drawable.book_shadow_bottom);
        voiceIcon = getResources().getDrawable(R.drawable.cover_voice);
        bottomLinePaint.setColor(resources.getColor(R.color.color_book_bottom_line));
        rightLinePaint.setColor(resources.getColor(R.color.color_book_bottom_shadow));

        coverBounds = new Rect();
        contentRect = new Rect();
        coverSquareRect = new RectF();
        rightLineRect = new RectF();
        leftShadowRect = new RectF();
        bottomMaskRect = new RectF();
        bottomLineRect = new RectF();
        tagRect = new Rect();
        rankRect = new Rect();
        gradientStartColor = resources.getColor(R.color.item_book_cover_gradient_start_color);
        gradientEndColor = resources.getColor(R.color.item_book_cover_gradient_end_color);
        rankWidth = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_width);
        rankHeight = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_height);
        rankMarginRight = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_right_margin);
        leftShadowInnerRect = new RectF();
        rightLineInnerRect = new RectF();
        bottomMaskInnerRect = new RectF();
        coverRect = new RectF();
        coverCornerRadius = Util.dipToPixel(getContext(),6);
        roundCoverCornerRadius = Util.dipToPixel(getContext(),2);
        // Clears no paint flags and adds anti-aliasing plus bitmap filtering to everything drawn
        // while the filter is set on the canvas.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Called on every onLayout with the view size. All rects used by the draw methods are derived
     * here from the current shadow and decoration flags.
     */
    private void layoutCover(int width, int height) {
        coverBounds.set(0, 0, width, height);
        if (baseBackground != null) {
            // Shadow insets apply only while a base background exists. Passing null to
            // setBackground makes the content fill the whole view at the next layout.
            contentRect.set(coverBounds.left + (shadowLeftEnabled ? shadowSideInset : 0),
                    coverBounds.top + (shadowTopEnabled ? shadowTopInset : 0),
                    coverBounds.right - (shadowRightEnabled ? shadowRightInset : 0),
                    coverBounds.bottom - (shadowBottomEnabled ? shadowBottomInset : 0));
        } else {
            contentRect.set(coverBounds);
        }
        boolean startWithBottomMask = hasBottomMask;
        if (hasRightLine) {
            contentRect.right -= rightLineWidth;
        }
        if (startWithBottomMask) {
            // The bottom mask starts at 16/19 of contentRect.bottom in integer arithmetic. For
            // example, a bottom of 380 gives a top of 320.
            bottomMaskRect.set(contentRect.left, contentRect.bottom * 16 / 19, contentRect.right, contentRect.bottom);
            bottomMaskInnerRect.set(contentRect.left + shadowSideShrink, contentRect.bottom * 16 / 19, contentRect.right - shadowSideShrink, contentRect.bottom);
        }
        if (hasLeftShadow) {
            // The left shadow strip covers the left tenth of the content width. For example, 200px
            // of content gives a 20px strip.
            leftShadowRect.set(contentRect.left, contentRect.top, contentRect.left + contentRect.width() / 10, contentRect.bottom);
            leftShadowInnerRect.set(contentRect.left, contentRect.top,
                    contentRect.left + contentRect.width() / 10, contentRect.bottom - shadowBottomShrink);
        }
        if (hasRightLine) {
            rightLineRect.set(contentRect.right - rightLineWidth, contentRect.top, contentRect.right, contentRect.bottom);
            rightLineInnerRect.set(contentRect.right - rightLineWidth, contentRect.top, contentRect.right, contentRect.bottom - shadowBottomShrink);
        }
        if (hasBottomLine) {
            bottomLineRect.set(contentRect.left, contentRect.bottom - bottomLineHeight, contentRect.right, contentRect.bottom);
        }

        // Integer division happens before the float conversion. For example, a 230px content width
        // gives 230*15/23 = 150, and the placeholder becomes a 150x200 box (a 3:4 ratio) centred
        // in the content.
        float squareWidth = contentRect.width() * 15 / 23;
        coverSquareRect.set(contentRect.centerX() - squareWidth / 2, contentRect.centerY() - 4 * squareWidth / 3 / 2,
                contentRect.centerX() + squareWidth / 2, contentRect.centerY() + 4 * squareWidth / 3 / 2);
        // Both centre coordinates derive from the width. The radius is the distance from that
        // centre to the point (width, height), so the gradient reaches the far corner. For
        // example, 200x260 gives a centre of (60, 55) and a radius of sqrt(140² + 205²) ≈ 248.2.
        gradientCenterX = contentRect.width() * 0.3f;
        gradientCenterY = contentRect.width() * 0.275f;
        gradientRadius =
                (float) Math.sqrt((contentRect.width() - gradientCenterX) * (contentRect.width() - gradientCenterX) + (contentRect.height() - gradientCenterY) * (contentRect.height() - gradientCenterY));
        coverRect.set(contentRect);
        // Centres the pivot so that scale or rotation effects act around the middle of the view.
        setPivotX(getMeasuredWidth() / 2);
        setPivotY(getMeasuredHeight() / 2);
    }

    private void refresh() {
        // On API 16 and above, postInvalidateOnAnimation schedules the redraw for the next display
        // frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postInvalidateOnAnimation();
        } else {
            invalidate();
        }
    }

    /**
     * Cross-fades the two layers. For example, progress 0.25 gives the placeholder alpha
     * (int)(255*0.75) = 191 and the cover alpha (int)(255*0.25) = 63.
     */
    private void setProgress(float progress) {
        animationProgress = progress;
        coverPaint.setAlpha((int) (255 * (1 - progress)));
        shaderPaint.setAlpha((int) (255 * progress));
        invalidate();
    }

    public void bindTag(boolean singleBook, String tag) {
        if (singleBook && !TextUtils.isEmpty(tag)) {
            this.tag = tag;
        } else {
            this.tag = tag;
        }
        invalidate();
    }

    /**
     * forceLayout marks the view for a new measure and layout on the next pass, which is needed
     * because type 1 changes the height chosen in onMeasure.
     */
    public void bindType(int type) {
        this.type = type;
        forceLayout();
    }

    public Bitmap getCover() {
        return cover;
    }

    public int getLeftClip() {
        return leftClip;
    }

    public int getRightClip() {
        return rightClip;
    }

    /**
     * Builds a rounded rectangle with the given corner radius, fill colour and stroke.
     */
    public Drawable getShapeRoundBg(int strokeWidth, int strokeColor, float cornerRadius, int solidColor) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE); // 矩形
        bg.setCornerRadius(cornerRadius); // 圆形角度
        bg.setColor(solidColor); // 填充色
        bg.setStroke(strokeWidth, strokeColor); // 边框粗细及颜色
        return bg;
    }

    public boolean isAllowClip() {
        return allowClip;
    }

    public boolean isBookCanListen() {
        return canListen;
    }

    public void needBg(boolean needBg) {
        this.showBg = needBg;
        invalidate();
    }

    public void needRightShadow( boolean enabled) {
        shadowRightEnabled = enabled;
        requestLayout();
    }

    /**
     * These flags choose which shadow insets layoutCover subtracts from contentRect. onMeasure
     * also reads the right flag when choosing the aspect ratio.
     */
    public void needShadow(boolean left, boolean right, boolean top, boolean bottom) {
        shadowLeftEnabled = left;
        shadowRightEnabled = right;
        shadowTopEnabled = top;
        shadowBottomEnabled = bottom;
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling goes through CoverAnimation.cancel, which snaps the fade to the finished
        // state.
        if (animating && animation != null) {
            animation.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawShadow(canvas);
        drawDefaultCover(canvas);
        drawCover(canvas);
        drawGradient(canvas);
        drawRankIcon(canvas);
        drawTag(canvas);
        drawOverlay(canvas);
        drawRightLine(canvas);
        drawBottomLine(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutCover(getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The height is computed when it is not fixed by the parent, and always for type 1. With a
        // width of 300: a single book gives 300*1240/970 = 383; otherwise 300*1240/920 = 404, or
        // 300*4/5*1240/920 = 323 with the bottom mask. Using 860 instead of 920 when the right
        // shadow is off makes the view taller. Type 1 then overrides all of these with a square,
        // except for single books.
        if (heightSpecMode != MeasureSpec.EXACTLY || type == 1) {
            if (singleBook) {
                height = width * 1240 / 970;
            } else {
                if (hasBottomMask) {
                    height = width * 4 / 5 * 1240 / (shadowRightEnabled ? 920 : 860);
                } else {
                    height = width * 1240 / (shadowRightEnabled ? 920 : 860);
                }
                if (type == 1) {
                    height = width;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void requestLayout() {
    }

    public void resetAnimation() {
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    /**
     * Returns the view to its empty state: the cover, rank badge and tag are cleared, any running
     * animation is stopped, and progress 0 leaves only the fully opaque placeholder.
     */
    @Override
    public void resetCover() {
        cover = null;
        rankIcon = null;
        tag = null;

        clearAnimation();
        setProgress(0);
    }

    public void setAllowClip(boolean allowClip) {
        this.allowClip = allowClip;
    }

    /**
     * Stores the drawable as the base background instead of passing it to the parent view. Whether
     * it is null decides if layoutCover applies the shadow insets.
     */
    @Override
    public void setBackground(Drawable drawable) {
        baseBackground = drawable;
        invalidate();
    }

    public void setBookCanListen(boolean canListen) {
        this.canListen = canListen;
        refresh();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, false);
    }

    @Override
    public void setImageDefault(BitmapDrawable drawable) {
        if (drawable != null) {
            defaultCover = drawable.getBitmap();
        } else {
            defaultCover = null;
        }
        invalidate();
    }

    /**
     * Clearing the shader and matrix makes drawCover rebuild them for the new bitmap. With fade
     * the cover appears over 500ms; without it, progress jumps straight to 1 so the cover shows at
     * once.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap, boolean fade) {
        this.cover = bitmap;
        coverShader = null;
        shaderMatrix = null;
        if (fade) {
            startCoverAnimation();
        } else {
            setProgress(1f);
            invalidate();
        }
    }

    @Override
    public void setImageDefault(Bitmap bitmap) {
        defaultCover = bitmap;
        invalidate();
    }

    public void setIsSingleBook(boolean singleBook) {
        this.singleBook = singleBook;
        requestLayout();
    }

    public void setLeftClip(int leftClip) {
        this.leftClip = leftClip;
        setAllowClip(true);
        invalidate();
    }

    public void setNeedRoundShadow(boolean needRoundShadow) {
        this.needRoundShadow = needRoundShadow;
        refresh();
    }

    public void setNeedVoice(boolean needVoice) {
        this.needVoice = needVoice;
        invalidate();
    }

    public void setNoShadow() {
        needShadow(false, false, false, false);
    }

    /**
     * While the inherited pressEffect flag is set, pressing tints the drawn pixels of both the
     * cover and the placeholder with the pressed colour via SRC_ATOP. Releasing removes the tint.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressEffect) {
            if (pressed) {
                shaderPaint.setColorFilter(
                        new PorterDuffColorFilter(resources.getColor(R.color.item_pressed_color),
                                PorterDuff.Mode.SRC_ATOP));
                coverPaint.setColorFilter(
                        new PorterDuffColorFilter(resources.getColor(R.color.item_pressed_color),
                                PorterDuff.Mode.SRC_ATOP));
            } else {
                shaderPaint.setColorFilter(null);
                coverPaint.setColorFilter(null);
            }
            invalidate();
        }
    }

    public void setRightClip(int rightClip) {
        this.rightClip = rightClip;
        setAllowClip(true);
        invalidate();
    }

    public void setShadow(boolean hasLeftShadow, boolean hasRightLine, boolean hasBottomMask, boolean hasBottomLine) {
        setShadow(hasLeftShadow, hasRightLine, hasBottomMask, hasBottomLine, true);
    }

    /**
     * Only stores the flag, with no invalidate, so it takes effect at the next draw.
     */
    public void setShowRoundCover( boolean showRoundCover) {
        this.showRoundCover = showRoundCover;
    }

    /**
     * Any earlier animation is cancelled first, which snaps its progress to 1. The new animation
     * then restarts the fade from 0 on its first frame and eases in and out over 500ms.
     */
    public void startCoverAnimation() {
        resetAnimation();
        animation = new CoverAnimation();
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimation(animation);
    }

    public void setShowRoundCover(boolean showRoundCover, float radius) {
        this.showRoundCover = showRoundCover;
        this.roundCoverCornerRadius = radius;
    }

    /**
     * Only stores the decoration flags and redraws. The rects these flags control are recomputed
     * at the next layoutCover, and hasBottomMask also affects onMeasure.
     */
    public void setShadow(boolean hasLeftShadow, boolean hasRightLine, boolean hasBottomMask, boolean hasBottomLine, boolean needGradient) {
        this.hasLeftShadow = hasLeftShadow;
        this.hasRightLine = hasRightLine;
        this.hasBottomMask = hasBottomMask;
        this.hasBottomLine = hasBottomLine;
        this.showGradient = needGradient;
        invalidate();
    }

    /**
     * Drives the cross-fade by passing each interpolated time, from 0 to 1, to setProgress, which
     * triggers a redraw on every frame.
     */
    protected class CoverAnimation extends Animation {
        protected CoverAnimation() {

        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            setProgress(interpolatedTime);
        }

        @Override
        public void cancel() {
            super.cancel();
            setProgress(1f);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

            });
        }

    }
}
