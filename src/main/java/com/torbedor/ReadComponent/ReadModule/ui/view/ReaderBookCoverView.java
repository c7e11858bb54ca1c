/*
 * Draws a book cover as a center-cropped bitmap inside the view's padded area with 1 dp rounded
 * corners, or a light grey fill when there is no usable bitmap, and always draws a 1 dp
 * translucent border on top. setImageBitmap, size changes and layout all go through preDraw, which
 * recomputes the drawing rectangles and the shader matrix that maps the bitmap into them. onDraw
 * then only paints those precomputed rectangles.
 */
package com.torbedor.ReadComponent.ReadModule.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.torbedor.iReader.tools.Util;

public class ReaderBookCoverView extends ImageView {

    private static final int STROKE_WIDTH = Util.dipToPixel(1);
    /**
     * Template paint that getPaint copies; nothing is drawn with it directly.
     */
    private static final Paint sPaint = new Paint();
    private Bitmap mBpCover;
    protected Paint mBitmapPaint;
    protected Paint mDefaultPaint;
    protected Paint mPaintBorder;
    private RectF mRcBounds;
    private RectF mRcDrawing;
    private RectF mRcBorder;
    private Matrix mShaderMatrix;


    /**
     * The shorter constructors chain down to the three-argument one, so init runs more than once
     * for one view; each run rebuilds every paint and rectangle, so the end state is the same.
     */
    public ReaderBookCoverView(Context context) {
        this(context, null);
        init();
    }
    public ReaderBookCoverView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public ReaderBookCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBitmapPaint = getPaint(Paint.ANTI_ALIAS_FLAG);

        mDefaultPaint = getPaint(Paint.ANTI_ALIAS_FLAG);
        mDefaultPaint.setColor(Color.parseColor("#F2F2F2"));
        mDefaultPaint.setStyle(Paint.Style.FILL);

        mRcBounds = new RectF();
        mRcBorder = new RectF();
        mRcDrawing = new RectF();
        mShaderMatrix = new Matrix();

        mPaintBorder = getPaint(Paint.ANTI_ALIAS_FLAG);
        mPaintBorder.setStyle(Paint.Style.STROKE);
        mPaintBorder.setStrokeWidth(STROKE_WIDTH);
        mPaintBorder.setColor(Color.parseColor("#1A222222"));
    }

    /**
     * setFlags replaces the copied flags, so only dithering plus the given flag remain.
     */
    public Paint getPaint(int flag) {
        Paint localPaint = new Paint(sPaint);
        localPaint.setFlags(Paint.DITHER_FLAG | flag);
        return localPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A recycled bitmap can't be drawn, so this falls back to the placeholder fill.
        if (mBpCover != null && !mBpCover.isRecycled()) {
            drawCover(canvas);
        } else {
            drawDefault(canvas);
        }
        drawBorder(canvas);
    }

    private void drawBorder(Canvas canvas) {
        canvas.drawRoundRect(mRcBorder, STROKE_WIDTH, STROKE_WIDTH, mPaintBorder);
    }

    private void drawCover(Canvas canvas) {
        if (mBpCover == null || mBpCover.isRecycled()) {
            return;
        }
        // The bitmap reaches the canvas only through the shader set in preDraw, limited to the
        // rounded rectangle.
        canvas.drawRoundRect(mRcDrawing, STROKE_WIDTH, STROKE_WIDTH, mBitmapPaint);
    }

    private void drawDefault(Canvas canvas) {
        canvas.drawRoundRect(mRcDrawing, STROKE_WIDTH, STROKE_WIDTH, mDefaultPaint);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The bitmap is kept only in this field and drawn by onDraw; ImageView's own drawable is
        // not set here.
        mBpCover = bm;
        preDraw();
    }

    private void preDraw() {
        updateRect();
        if (mBpCover == null) {
            return;
        }
        float dx = 0;
        float dy = 0;
        float scale = 0;

        // CLAMP repeats the edge pixels wherever the scaled bitmap falls short of the rectangle.
        Shader shader = new BitmapShader(mBpCover, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBitmapPaint.setShader(shader);
        mShaderMatrix.set(null);//null is identity,default
        mShaderMatrix.reset();
        if (mBpCover != null) {
            // 注意这里是大于
            if (mBpCover.getWidth() * mRcDrawing.height() > mRcDrawing.width() * mBpCover.getHeight()) {
                scale = mRcDrawing.height() / mBpCover.getHeight();
                dx = (mRcDrawing.width() - mBpCover.getWidth() * scale) * 0.5f;
            } else {
                scale = mRcDrawing.width() / mBpCover.getWidth();
                dy = (mRcDrawing.height() - mBpCover.getHeight() * scale) * 0.5f;
            }
            mShaderMatrix.setScale(scale, scale);
            // Offsets become whole pixels after adding 0.5, then move by the rectangle's origin so
            // the bitmap starts inside the padding.
            mShaderMatrix.postTranslate((int) (dx + 0.5f) + mRcDrawing.left, (int) (dy + 0.5f) + mRcDrawing.top);
            shader.setLocalMatrix(mShaderMatrix);
        }
        updatePaint();
    }

    private void updatePaint() {
        // Restores full opacity, then invalidates so the new shader is drawn.
        mBitmapPaint.setAlpha(255);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        preDraw();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        preDraw();
    }

    private void updateRect() {
        mRcBounds.set(0f, 0f, getWidth(), getHeight());
        // The drawing area is the view minus its padding; both the cover and the placeholder fill
        // it.
        mRcDrawing.set(getPaddingLeft(),
                getPaddingTop(),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // The border is inset by half the stroke width because a stroke is centred on its path;
        // this keeps the whole 1 dp line inside the drawing rectangle.
        mRcBorder.set(mRcDrawing.left + STROKE_WIDTH / 2f,
                mRcDrawing.top + STROKE_WIDTH / 2f,
                mRcDrawing.right - STROKE_WIDTH / 2f,
                mRcDrawing.bottom - STROKE_WIDTH / 2f);
    }
}
