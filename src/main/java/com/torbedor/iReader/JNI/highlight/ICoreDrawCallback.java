/*
 * Interface only: the app implements these hooks and the engine side calls them. The mark hooks
 * share MarkRenderDrawParam, so one object with a mark's type, id and rects can serve the before,
 * after and trigger calls.
 */
package com.torbedor.iReader.JNI.highlight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.ui.JNIAdItem;

/**
 * Drawing hooks the engine calls around a page: marks, selection handles, magnifier, image
 * effects and the items placed in the page.
 */
public interface ICoreDrawCallback {
    void drawPageBegin();

    void drawPageEnd();

    void drawBeforeRend(Canvas canvas, MarkRenderDrawParam param);

    void drawAfterRend(Canvas canvas, MarkRenderDrawParam param);

    void drawDecorationAfterDrawPage(Canvas canvas, String startPostion, String stopPostion);

    void drawActiveImageEffect(Canvas canvas, RectF rect);

    void drawGalleryImageEffect(Canvas canvas, RectF rect, int imageIndex, int imageCount);

    /**
     * drawMagnifier and drawMagnifierView take the same point and ratio; one is given a Bitmap,
     * the other a View.
     */
    void drawMagnifier(Bitmap bitmap, Canvas canvas, int x, int y, float radioToUnPageX);

    void drawMagnifierView(View view, Canvas canvas, int x, int y, float radioToUnPageX);

    RectF drawActionTrigger(Canvas canvas, MarkRenderDrawParam param);

    RectF drawParagraphTrigger(Canvas canvas, MarkRenderDrawParam param);

    void notifyCreateHighlight();

    void onDrawPageAdItem(PageView pageView, JNIAdItem adItem);
}
