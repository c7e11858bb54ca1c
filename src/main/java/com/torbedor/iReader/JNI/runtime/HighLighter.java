/*
 * Draws the overlays that a native page renderer asks for through ICoreDrawCallback: mark
 * underlines and fills, selection handles, a circular magnifier, the bookmark ribbon, gallery
 * image counters and ad image borders. It also passes selection events to the UI thread as Handler
 * messages with the codes 2000, 2001, 2003, 7007, 7008 and 7009. Callers must construct it with a
 * handler and then call setCore, setIdeaManager and setCurrentWidth before page-drawing callbacks
 * arrive, because those callbacks use core, ideaManager and the stored size. Its paints are
 * static, so every instance shares them, and setSelectColor and setColorLightPercent recolor them.
 * setPoints records the selection geometry and handle flags that drawHand reads later.
 */
package com.torbedor.iReader.JNI.runtime;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.ReadComponent.ReadModule.ui.Listener_InsertAd;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.highlight.ICoreDrawCallback;
import com.torbedor.iReader.JNI.highlight.MarkLineInfo;
import com.torbedor.iReader.JNI.highlight.MarkRenderDrawParam;
import com.torbedor.iReader.JNI.reflect.InfoBarDrawer;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.cache.BitmapCache;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.plugin.BasePlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.read.Core.Class.TwoPoints;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class HighLighter implements ICoreDrawCallback {
    /**
     * line draws a selection as an underline and rect fills it with a translucent box; drawHand,
     * drawHandVertical and drawSelectRend switch on this value.
     */
    public enum SelectMode {
        line, rect
    }

    /**
     * Receives every outgoing UI message; it is nulled by recycle, after which any method that
     * posts a message would throw.
     */
    private Handler handler;
    /**
     * Recorded overlay content; it is drawn by drawPicture and on top of the magnified region, and
     * clearPicture empties it.
     */
    private Picture picture;
    private PointF touchPoint;
    /**
     * Reused holder for the two selection endpoints; setPoints overwrites it and sends the same
     * object in messages 7007 and 2000, so receivers see later updates.
     */
    private TwoPoints pointPair;


    private ReaderController core;
    private int currentWidth;
    private int currentHeight;
    /**
     * Stays null until setHighlightTurnPagePoints runs, and the turn-area drawing methods do
     * nothing while it is null.
     */
    private TwoPoints turnPagePoints;

    private int arrowSize;
    private RectF turnPageAreaNext;
    private RectF turnPageAreaPrev;
    private RectF turnPageAreaAnim;
    private boolean verticalLayout;
    private boolean dictInstalled;

    private List<BookMark> bookMarks;
    /**
     * Selection geometry stored by setPoints; drawHand and drawHandVertical dereference it, so
     * setPoints must run before they are called.
     */
    private MarkLineInfo markLineInfo;
    private IdeaManager ideaManager;

    private Bitmap bookMarkBitmap;
    private Bitmap bookMarkNightBitmap;
    private boolean bookMarkAniming;
    private Paint shadowPaint;

    private int cornerRadius;

    /**
     * These paints are static and are replaced each time the constructor runs, so all instances
     * draw with the most recently created paints.
     */
    private static Paint pageNumPaint;
    private static Paint handPaint;
    private static Paint dashedPaint;
    private static Paint dashPaint;
    private static Paint rectPaint;

    private SelectMode selectMode;
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, TreeSet<Integer>> lineRanges;
    private static Paint roundPaint;
    private static Paint linePaint;

    /**
     * Shared lightness in HSL terms; when it is above zero, adjustLightColor replaces a color's
     * lightness with this value.
     */
    private static float lightPercent;
    /**
     * Raw highlight color before any lightness change, kept so setColorLightPercent can restore it
     * when the percent drops to zero or below.
     */
    private static int selectColor;

    /**
     * Converts all dip and sp sizes to pixels once and creates the shared paints. It reads the
     * saved highlight color, falling back to 0xffff7200 if none is saved, and checks which
     * dictionary plugin is present.
     */
    public HighLighter(Handler r) {
        this.arrowSize = (Util.dipToPixel(AppState.getAppContext(), 2));

        this.menuWidth = (Util.dipToPixel(AppState.getAppContext(), 50));
        this.menuHeight = (Util.dipToPixel(AppState.getAppContext(), 30));

        this.menuGap = (Util.dipToPixel(AppState.getAppContext(), 20));
        this.pageNumPadding = (Util.dipToPixel(AppState.getAppContext(), 10));
        this.pageNumTextSize = Util.sp2px(AppState.getAppContext(), 12.0f);
        this.toastNumPadding = (Util.dipToPixel(AppState.getAppContext(), 15));


        this.selectMode = SelectMode.line;
        this.bookMarks = new ArrayList<BookMark>();
        this.lineRanges = new HashMap<Integer, TreeSet<Integer>>();
        textPaint = new TextPaint();
        int strokeWidth = Util.dipToPixel(AppState.getAppContext(), 1);
        handleRadius = Util.dipToPixel(AppState.getAppContext(), 4);
        rectPaint = new Paint();
        rectPaint.setColor(0x552e4f51);
        roundPaint = new Paint();
        roundPaint.setColor(0xffffa200);
        linePaint = new Paint();
        linePaint.setColor(0xffff7800);
        linePaint.setStrokeWidth(strokeWidth);
        int DASH_LINE_SIZE = Util.dipToPixel(AppState.getAppContext(), 5);
        DashPathEffect dashEffect = new DashPathEffect(new float[]{DASH_LINE_SIZE, DASH_LINE_SIZE}, 1);
        dashPaint = new Paint();
        dashPaint.setColor(0xff999999);
        dashPaint.setStrokeWidth(strokeWidth);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setPathEffect(dashEffect);

        handPaint = new Paint();
        handPaint.setStrokeWidth(strokeWidth);
        dashedPaint = new Paint();
        dashedPaint.setStrokeWidth(strokeWidth);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setPathEffect(dashEffect);
        selectingMarkPath = new Path();
        // This must come after handPaint and dashedPaint are created, because applyColor does
        // nothing with a null paint and the selection color would otherwise be lost.
        setSelectColor(SocketPreferences.getInstance().getInt("HighlightColor", 0xffff7200));

        // This replaces the dip-based arrowSize assigned at the top; for example, a
        // 1080-pixel-wide display gives 108, and setHighlightTurnPagePoints sizes the turn areas
        // from this value.
        this.arrowSize = (DeviceInforPlugin.DisplayWidth() / 10);

        this.cornerRadius = (Util.dipToPixel(AppState.getAppContext(), 3));


        OvalShape shape = new OvalShape();
        toastRoundDrawableN = new ShapeDrawable(shape);
        toastRoundRect = new RectF();
        toastRectNight = new RectF();


        pageNumPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pageNumPaint.setTextSize(Util.sp2px(AppState.getAppContext(), 8.0f));
        pageNumPaint.setColor(0x99ffffff);
        pageNumPaint.setTextAlign(Paint.Align.CENTER);

        setNightMode(ReadSettingsManager.getInstance().getReadConfig().isNightMode());

        this.handler = r;
        this.pointPair = new TwoPoints();
        this.picture = new Picture();
        this.touchPoint = new PointF();

        this.turnPageAreaAnim = new RectF();
        this.verticalLayout = false;

        shadowPaint = new Paint();
        shadowPaint.setColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));

        bookMarkBitmap = BitmapCache.getInstance().get(AppState.getAppContext(), R.drawable.bookmark2);
        bookMarkNightBitmap = BitmapCache.getInstance().get(AppState.getAppContext(), R.drawable.bookmark2_night);
        // plugin_dict2 is preferred, and plugin_dict is checked only when plugin_dict2 is not
        // installed; isSupportDict repeats this check on each call.
        BasePlugin plugin = PluginFactory.createPlugin("plugin_dict2");
        dictInstalled = plugin.isInstall(0.0, false);
        if (!dictInstalled) {
            plugin = PluginFactory.createPlugin("plugin_dict");
            dictInstalled = plugin.isInstall(0.0, false);
        }

        initResources();

    }

    /**
     * When light is above zero, the color goes to HSL, and its hue and saturation are kept while
     * its lightness is replaced by the static lightPercent. At zero or below, the color is
     * returned unchanged.
     */
    private static int adjustLightColor(int color, float light) {
        if (light > 0) {
            float[] color1 = new float[3];
            Util.rgb2hsl(color, color1);
            color = Util.hsl2rgb(color1[0], color1[1], lightPercent);
        }

        return color;
    }

    /**
     * Loads the handle and magnifier frame bitmaps and sizes the magnifier; for example, on a
     * density-2 screen magnifierSize is 200 pixels and magnifierOffset is 140.
     */
    private void initResources() {

        handleBitmap = BitmapCache.getInstance().get(AppState.getAppContext(), R.drawable.copy_icon_up);


        magnifierFrame = BitmapCache.getInstance().get(AppState.getAppContext(), R.drawable.copy_icon_up);
        int magnifierFrameWidth = magnifierFrame.getHeight();
        int magnifierFrameHeight = magnifierFrame.getHeight();
        int frameMarginTop = Util.dipToPixel(AppState.getAppContext(), 120);
        magnifierSize = Util.dipToPixel(AppState.getAppContext(), 100);
        magnifierOffset = Util.dipToPixel(AppState.getAppContext(), 70);
        magnifierPoint = new Point();
        viewWidthCache = currentWidth;
        // The source rect height equals the handle bitmap height; drawMagnifier uses its bottom
        // edge to work out the vertical content shift.
        magnifierSrcRect = new Rect(0, 0, handleBitmap.getWidth(), handleBitmap.getHeight());
        magnifierBgPaint = new Paint();
        magnifierBgPaint.setColor(0x2200ff00);
        magnifierPath = new Path();

    }

    /**
     * Recolors a paint from its current color, so repeated calls keep that color's hue and
     * saturation and only reset its lightness.
     */
    private static void applyLightPercent(Paint paint, float light) {
        if (paint == null) return;
        applyColor(paint, paint.getColor(), light);
    }

    private static void applyColor(Paint paint, int color, float light) {
        if (paint == null) return;
        paint.setColor(adjustLightColor(color, light));
    }

    /**
     * Static, so it can be called before any instance exists; the null checks cover paints that
     * are not created yet. Above zero, the handle and dashed paints are lightened. Otherwise both
     * go back to the raw selectColor. The value is also mirrored into InfoBarDrawer.nightValue.
     */
    public static void setColorLightPercent(float percent) {
        lightPercent = percent;
        InfoBarDrawer.nightValue = percent;
        if (percent > 0) {
            applyLightPercent(handPaint, percent);
            applyLightPercent(dashedPaint, percent);
        } else if (handPaint != null) {
            handPaint.setColor(selectColor);
            if (dashedPaint != null) {
                dashedPaint.setColor(selectColor);
            }
        }


    }

    /**
     * Recording an empty 0x0 picture discards the previous content, so drawPicture and the
     * magnifier draw no overlay until something is recorded again.
     */
    public void clearPicture() {
        if (picture != null) {
            picture.beginRecording(0, 0);
            picture.endRecording();
        }
    }

    public void closeWindow() {
        handler.sendEmptyMessage(2003);
    }

    /**
     * 绘制前根据位置信息更新一下笔记的段落坐标
     */
    public void correctMarkParargaphAttrBeforeDrawPage(int markType, long markId, int chapterId, int lineId, int offset) {
        BookHighLight note = ideaManager.getOldNote(markId);
        if (note != null) {
            ParagraphIdeaBean idea = new ParagraphIdeaBean();
            note.mIdea = idea;
            idea.chapterId = chapterId + 1;
            idea.paragraphId = lineId;
            idea.notesId = note.id;
            idea.noteType = 1;
            idea.paragraphOffset = offset;
            ideaManager.addNote(note);
        }

    }

    /**
     * Requires core to be a UICore, because each bookmark position is checked with
     * isPositionInCurPage. It returns true at the first match and false for a null or empty list.
     */
    public boolean currPageIsHasBookMark() {
        if (bookMarks == null) {
            return false;
        }
        for (BookMark bookMark : bookMarks) {
            if (((UICore) core).isPositionInCurPage(bookMark.position)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void drawActiveImageEffect(Canvas canvas, RectF rect) {
        if (canvas == null || rect == null) {
            return;
        }
        if (insertAdListener != null) {
            float[] tempF = new float[]{0, 0};
            canvas.getMatrix().mapPoints(tempF);

            float temp = rect.width();
            float temp2 = rect.height();
            rect.left += tempF[0];
            rect.top += tempF[1];
            rect.right = rect.left + temp;
            rect.bottom = rect.top + temp2;
            insertAdListener.activeAdImageRect(rect);
        } else {
            drawBorder(canvas, rect);
        }

    }

    @Override
    public void drawAfterRend(Canvas canvas, MarkRenderDrawParam param) {
        switch (param.markType) {
            case 0:
            case 1:
                BookHighLight bookHighLight = ideaManager.getNote(param.markId);
                if (bookHighLight != null) {
                    int color = bookHighLight.color;
                    applyColor(linePaint, color, lightPercent);
                }
                canvas.drawLine(param.markRect.left, param.lineRect.bottom, param.markRect.right, param.lineRect.bottom, linePaint);
                break;

        }
    }

    @Override
    public void drawBeforeRend(Canvas canvas, MarkRenderDrawParam param) {
        switch (param.markType) {
            case 2:
                canvas.drawRect(param.markRect, rectPaint);
                break;
            case -2:
                RectF RoundRectF = new RectF(param.markRect);
                canvas.drawRoundRect(RoundRectF, cornerRadius, cornerRadius, roundPaint);

                break;
            default:
                break;

        }
    }

    /**
     * The nine-patch frame extends 3 pixels beyond each side of the rect. In night mode, a
     * 60%-black overlay is drawn over the same area to darken it.
     */
    public void drawBorder(Canvas canvas, RectF rect) {

        if (canvas == null || rect == null) {
            return;
        }
        Bitmap bitmap = BitmapCache.getInstance().get(AppState.getAppContext(), R.drawable.video_in_book_board);
        NinePatch patch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        Rect drawRect = new Rect((int) rect.left - 3, (int) rect.top - 3, (int) rect.right + 3, (int) rect.bottom + 3);
        patch.draw(canvas, drawRect);

        if (ReadSettingsManager.getInstance().getGeneralConfig().enableNight) {
            canvas.drawRect(drawRect, shadowPaint);
        }

    }

    @Override
    public void drawDecorationAfterDrawPage(Canvas canvas, String startPostion, String stopPostion) {
        if (core.autoScrolling || (core.getcurrentEffectMode() == 3 && !((UICore) core).isTwoPage()) || bookMarkAniming) {
            return;
        }
        if (!pageIsHasBookMark(startPostion, stopPostion)) {
            return;
        }
        Bitmap bmp = ReadSettingsManager.getInstance().getGeneralConfig().enableNight ? bookMarkNightBitmap : bookMarkBitmap;
        int w = currentWidth > 0 ? currentWidth : DeviceInforPlugin.DisplayWidth(AppState.getAppContext());

        int offsetY = 0;
        canvas.drawBitmap(bmp, w - Util.dipToPixel(AppState.getAppContext(), 35.5f), offsetY, null);
    }

    @Override
    public void drawGalleryImageEffect(Canvas canvas, RectF rect, int imageIndex, int imageCount) {
        textPaint.setAntiAlias(true);
        textPaint.setColor(0x55000000);
        RectF round = new RectF(rect.left + pageNumPadding, rect.bottom - menuHeight, rect.left + menuWidth,
                rect.bottom - pageNumPadding);
        canvas.drawRoundRect(round, pageNumPadding, pageNumPadding, textPaint);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(pageNumTextSize);

        int index = imageIndex + 1;
        String numStr = index + " / " + imageCount;
        int count = numStr.length();
        float[] widths = new float[count];
        textPaint.getTextWidths(numStr, widths);
        float sum = 0.0f;
        // The summed glyph widths give the text width, so the label is centered horizontally on
        // rect.left + menuHeight.
        for (int i = 0; i < count; i++) {
            sum += widths[i];
        }

        // Text height is ascent plus descent. Subtracting half the height and adding the ascent
        // puts the baseline so that the text's vertical center lands at rect.bottom - menuGap.
        float toastNumHeight = Math.abs(textPaint.ascent()) + textPaint.descent();
        canvas.drawText(numStr, rect.left + menuHeight - (sum / 2), rect.bottom - menuGap - (toastNumHeight / 2)
                + Math.abs(textPaint.ascent()), textPaint);


    }

    /**
     * handFlags bit 1 draws the start handle and bit 2 draws the end handle; for example, 3 draws
     * both. In rect mode each handle is a dot just outside the mark with a stem along its edge. In
     * line mode only a dot is drawn at the line's bottom.
     */
    public void drawHand(Canvas canvas) {
        if (this.verticalLayout) {
            drawHandVertical(canvas);
            return;
        }
        final boolean isTopHand = (handFlags & 1) == 1;
        final boolean isDropHand = (handFlags & 2) == 2;
        if (selectMode == SelectMode.rect) {
            if (isTopHand) {
                canvas.drawCircle(markLineInfo.topMarkRect.left, markLineInfo.topMarkRect.top - handleRadius, handleRadius, handPaint);
                canvas.drawLine(markLineInfo.topMarkRect.left, markLineInfo.topMarkRect.top, markLineInfo.topMarkRect.left, markLineInfo.topMarkRect.bottom, handPaint);
            }


            if (isDropHand) {
                canvas.drawCircle(markLineInfo.bottomMarkRect.right, markLineInfo.bottomMarkRect.bottom + handleRadius, handleRadius, handPaint);
                canvas.drawLine(markLineInfo.bottomMarkRect.right, markLineInfo.bottomMarkRect.bottom, markLineInfo.bottomMarkRect.right, markLineInfo.bottomMarkRect.top, handPaint);


            }
        } else {
            if (isTopHand) {
                canvas.drawCircle(markLineInfo.topMarkRect.left, markLineInfo.topLineRect.bottom, handleRadius, handPaint);
            }

            if (isDropHand) {
                canvas.drawCircle(markLineInfo.bottomMarkRect.right, markLineInfo.bottomLineRect.bottom, handleRadius, handPaint);
            }
        }

    }

    /**
     * Vertical-layout version of drawHand: the stems run horizontally along the top and bottom
     * edges of the marks, and the dots sit beside the right or left edge.
     */
    public void drawHandVertical(Canvas canvas) {
        final boolean isTopHand = (handFlags & 1) == 1;
        final boolean isDropHand = (handFlags & 2) == 2;
        if (selectMode == SelectMode.rect) {
            if (isTopHand) {
                canvas.drawCircle(markLineInfo.topMarkRect.right + handleRadius, markLineInfo.topMarkRect.top, handleRadius, handPaint);
                canvas.drawLine(markLineInfo.topMarkRect.right, markLineInfo.topMarkRect.top, markLineInfo.topMarkRect.left, markLineInfo.topMarkRect.top, handPaint);
            }


            if (isDropHand) {
                canvas.drawCircle(markLineInfo.bottomMarkRect.left - handleRadius, markLineInfo.bottomMarkRect.bottom, handleRadius, handPaint);
                canvas.drawLine(markLineInfo.bottomMarkRect.left, markLineInfo.bottomMarkRect.bottom, markLineInfo.bottomMarkRect.right, markLineInfo.bottomMarkRect.bottom, handPaint);


            }
        } else {
            if (isTopHand) {
                canvas.drawCircle(markLineInfo.topLineRect.left, markLineInfo.topMarkRect.top, handleRadius, handPaint);
            }

            if (isDropHand) {
                canvas.drawCircle(markLineInfo.bottomLineRect.left, markLineInfo.bottomMarkRect.bottom, handleRadius, handPaint);
            }
        }

    }

    @Override
    public void drawMagnifier(Bitmap bitmap, Canvas canvas, int x, int y, float radioToUnPageX) {

        magnifierPoint.x = x;
        if (y < magnifierSize / 2) {
            magnifierPoint.y = magnifierSize / 2;
        } else if (y > currentHeight - magnifierSize * 2 / 3) {
            magnifierPoint.y = currentHeight - magnifierSize * 2 / 3;

        } else {
            magnifierPoint.y = y;
        }
        viewWidthCache = currentWidth;
        if (x == 0 || magnifierPoint.y == 0)
            return;
        int sy = magnifierPoint.y - magnifierSize;
        int sx = (x) - magnifierSize / 2;
        int offset = -(magnifierSize - magnifierSrcRect.bottom);
        if (sy < 0) {
            offset = magnifierSize / 2 + magnifierOffset;
            sy = magnifierPoint.y + magnifierOffset;
        }

        if (sx < 0) {
            sx = 0;
        } else if (sx + magnifierSize > viewWidthCache) {
            sx = viewWidthCache - magnifierSize;
        }

        // The circular clip limits the page bitmap and recorded picture to the lens. They are
        // drawn shifted vertically by offset, and save/restore keeps the clip and shift off later
        // drawing.
        canvas.save();
        magnifierPath.reset();
        magnifierPath.addCircle(sx + magnifierSize / 2, sy + magnifierSize / 2, magnifierSize / 2, Path.Direction.CW);
        canvas.clipPath(magnifierPath);
        canvas.translate(0, offset);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawPicture(picture);
        canvas.restore();

        canvas.save();
        // sx is recomputed with the same clamping so the nine-patch frame lines up with the
        // clipped circle at (sx, sy).
        sx = magnifierPoint.x - magnifierSize / 2;
        if (sx + magnifierSize > viewWidthCache) {
            sx = viewWidthCache - magnifierSize;
        } else if (sx < 0) {
            sx = 0;
        }
        canvas.translate(sx, sy);
        Rect dstRect = new Rect(0, 0, magnifierSize, magnifierSize);
        NinePatch src = new NinePatch(magnifierFrame, magnifierFrame.getNinePatchChunk(), null);
        src.draw(canvas, dstRect);
        canvas.restore();

    }

    @Override
    public void drawMagnifierView(View view, Canvas canvas, int x, int y, float radioToUnPageX) {

        magnifierPoint.x = x;
        if (y < magnifierSize / 2) {
            magnifierPoint.y = magnifierSize / 2;
        } else if (y > currentHeight - magnifierSize * 2 / 3) {
            magnifierPoint.y = currentHeight - magnifierSize * 2 / 3;

        } else {
            magnifierPoint.y = y;
        }
        viewWidthCache = currentWidth;
        if (x == 0 || magnifierPoint.y == 0)
            return;
        int sy = magnifierPoint.y - magnifierSize;
        int sx = (x) - magnifierSize / 2;
        int offset = -(magnifierSize - magnifierSrcRect.bottom);
        if (sy < 0) {
            offset = magnifierSize / 2 + magnifierOffset;
            sy = magnifierPoint.y + magnifierOffset;
        }

        if (sx < 0) {
            sx = 0;
        } else if (sx + magnifierSize > viewWidthCache) {
            sx = viewWidthCache - magnifierSize;
        }

        canvas.save();
        magnifierPath.reset();
        magnifierPath.addCircle(sx + magnifierSize / 2, sy + magnifierSize / 2, magnifierSize / 2, Path.Direction.CW);
        canvas.clipPath(magnifierPath);
        canvas.translate(0, offset);
        view.draw(canvas);
        canvas.drawPicture(picture);
        canvas.restore();

        canvas.save();
        sx = magnifierPoint.x - magnifierSize / 2;
        if (sx + magnifierSize > viewWidthCache) {
            sx = viewWidthCache - magnifierSize;
        } else if (sx < 0) {
            sx = 0;
        }
        canvas.translate(sx, sy);
        Rect dstRect = new Rect(0, 0, magnifierSize, magnifierSize);
        NinePatch src = new NinePatch(magnifierFrame, magnifierFrame.getNinePatchChunk(), null);
        src.draw(canvas, dstRect);
        canvas.restore();

    }

    public void drawPicture(Canvas canvas) {

        if (picture == null) {
            return;
        }
        canvas.save();

        picture.draw(canvas);

        canvas.restore();
    }

    /**
     * In line mode, the underline spans lineRect horizontally at the bottom of bottomRect using
     * the handle color. In rect mode, lineRect is filled with the translucent rect paint.
     */
    public void drawSelectRend(Canvas canvas, RectF lineRect, RectF bottomRect, int etd) {
        if (selectMode == null) {
            return;
        }

        switch (selectMode) {
            case line:
                canvas.drawLine(lineRect.left, bottomRect.bottom, lineRect.right, bottomRect.bottom, handPaint);
                break;
            case rect:
                canvas.drawRect(lineRect, rectPaint);
                break;
        }

    }

    /**
     * Fills both turn-page regions with a faint red only after setHighlightTurnPagePoints has
     * created them.
     */
    public void drawTurnPageArea(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(0x11FF0000);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (turnPagePoints != null) {
            canvas.save();
            canvas.drawRect(turnPageAreaPrev, paint);
            canvas.restore();
            canvas.save();
            canvas.drawRect(turnPageAreaNext, paint);
            canvas.restore();

        }

    }


    /**
     * Grows the previous or next area from its left edge by ratio; for example, ratio 0.5 on a
     * 100-pixel-wide area gives a 50-pixel-wide fill.
     */
    public void drawTurnPageAreaAnim(Canvas canvas, boolean backWard, float ratio) {
        Paint paint = new Paint();
        paint.setColor(0x1100FFFF);
        if (turnPagePoints == null) {
            return;
        }
        if (backWard) {
            turnPageAreaAnim.left = turnPageAreaPrev.left;
            turnPageAreaAnim.top = turnPageAreaPrev.top;
            turnPageAreaAnim.right = turnPageAreaPrev.left + (turnPageAreaPrev.right - turnPageAreaPrev.left) * ratio;
            turnPageAreaAnim.bottom = turnPageAreaPrev.bottom;
        } else {
            turnPageAreaAnim.left = turnPageAreaNext.left;
            turnPageAreaAnim.top = turnPageAreaNext.top;
            turnPageAreaAnim.right = turnPageAreaNext.left + (turnPageAreaNext.right - turnPageAreaNext.left) * ratio;
            turnPageAreaAnim.bottom = turnPageAreaNext.bottom;
        }
        if (turnPagePoints != null) {
            canvas.save();
            canvas.drawRect(turnPageAreaAnim, paint);
            canvas.restore();
        }
    }

    @Override
    public void drawPageBegin() {

    }

    @Override
    public void drawPageEnd() {

    }

    @Override
    public RectF drawActionTrigger(Canvas canvas, MarkRenderDrawParam param) {
        return null;
    }

    @Override
    public RectF  drawParagraphTrigger(Canvas canvas, MarkRenderDrawParam param) {
     return null;
    }

    public boolean getBookMarkAniming() {
        return bookMarkAniming;
    }

    public List<BookMark> getBookMarks() {
        return bookMarks;
    }

    public Picture getPicture() {
        return picture;
    }

    public SelectMode getSelectMode() {
        return selectMode;
    }

    public PointF getTouchPointF() {
        return touchPoint;
    }

    public RectF getTurnPageAreaNext() {
        return turnPageAreaNext;
    }

    public RectF getTurnPageAreaPrev() {
        return turnPageAreaPrev;
    }

    /**
     * Each call checks the plugins again and refreshes the cached dictInstalled flag, preferring
     * plugin_dict2 and falling back to plugin_dict.
     */
    public boolean isSupportDict() {

        BasePlugin plugin = PluginFactory.createPlugin("plugin_dict2");
        dictInstalled = plugin.isInstall(0.0, false);
        if (!dictInstalled) {
            plugin = PluginFactory.createPlugin("plugin_dict");
            dictInstalled = plugin.isInstall(0.0, false);
        }
        return dictInstalled;
    }

    @Override
    public void notifyCreateHighlight() {
        // Message 2001 carries the line mode ordinal, which is 0, in arg1.
        Message msg = handler.obtainMessage();
        msg.what = 2001;
        msg.arg1 = SelectMode.line.ordinal();
        handler.sendMessage(msg);
    }

    /**
     * Maps the native mask to an action: 0 shows the window, 1 closes it, 2 requests highlight
     * creation and 3 shows the selection-limit toast. Any other value is ignored.
     */
    public void notifyJavaHighlighter(int mask) {
        switch (mask) {
            case 0:
                showWindow();
                break;
            case 1:
                closeWindow();
                break;
            case 2:
                notifyCreateHighlight();
                break;
            case 3:
                showToastContentLimit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDrawPageAdItem(PageView pageView, JNIAdItem adItem) {
        if (insertAdListener != null) {
            insertAdListener.onDrawPageAdItem(pageView, adItem);
        }

    }

    /**
     * A bookmark counts when its position is at or after startPostion and at or before
     * stopPostion, using the sign of UICore.comparePosition. Both ends are inclusive.
     */
    public boolean pageIsHasBookMark(String startPostion, String stopPostion) {
        if (bookMarks == null) {
            return false;
        }
        for (BookMark bookMark : bookMarks) {
            if (UICore.comparePosition(startPostion, bookMark.position) <= 0 && UICore.comparePosition(stopPostion, bookMark.position) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each line id, this builds a comma-separated string of the recorded values for that line.
     */
    public void print() {

        Iterator<Integer> iter = lineRanges.keySet().iterator();
        while (iter.hasNext()) {
            StringBuffer sf = new StringBuffer();
            Integer lineId = iter.next();
            Iterator<Integer> iter2 = lineRanges.get(lineId).iterator();
            while (iter2.hasNext()) {
                sf.append(String.valueOf(iter2.next()));
                sf.append(",");
            }

        }

    }

    /**
     * Drops the handler and ad listener; after this, methods that post messages must not be
     * called.
     */
    public void recycle() {
        this.handler = null;
        this.insertAdListener = null;
    }

    public void requestRefreshView() {
        handler.sendEmptyMessage(7008);
    }

    public void setBookMarkAniming(boolean bookMarkAniming) {
        this.bookMarkAniming = bookMarkAniming;
    }

    public void setBookMarks(List<BookMark> bookMarks) {
        this.bookMarks = bookMarks;
    }

    public void setCore(ReaderController core) {
        this.core = core;
    }

    public void setCurrentWidth(int currentWidth, int currentHeight) {
        this.currentWidth = currentWidth;
        this.currentHeight = currentHeight;
    }

    /**
     * Message 7009 carries 1 for visible and 0 for hidden in arg1.
     */
    public void setDrawVisibility(boolean visible) {
        Message msg = new Message();
        msg.what = 7009;
        msg.arg1 = visible ? 1 : 0;
        handler.sendMessage(msg);
    }

    /**
     * Corners are stored as a to (l, t) and b to (r, b). With arrowSize 108, and not beside
     * points, prev is (0, 0, l+54, t+54) and next is (r-54, b-54, r+216, b+216). When beside
     * points, prev is (l-54, 0, l, t+54) and next is (r, b-54, r+54, b+216). Note that arrowSize/2
     * is integer division.
     */
    public void setHighlightTurnPagePoints(float l, float t, float r, float b) {
        TwoPoints p = new TwoPoints();
        this.turnPagePoints = p;
        p.a.x = l;
        p.a.y = t;
        p.b.x = r;
        p.b.y = b;

        if (!ReadSettingsManager.getInstance().getReadConfig().turnAreaBesidePoints) {
            this.turnPageAreaPrev = new RectF(0, 0, l + arrowSize / 2, t + arrowSize / 2);
            this.turnPageAreaNext = new RectF(r - arrowSize / 2, b - arrowSize / 2, r + arrowSize * 2, b + arrowSize * 2);
        } else {
            this.turnPageAreaPrev = new RectF(l - arrowSize / 2, 0, l, t + arrowSize / 2);
            this.turnPageAreaNext = new RectF(r, b - arrowSize / 2, r + arrowSize / 2, b + arrowSize * 2);
        }

    }

    public void setIdeaManager(IdeaManager ideaManager) {
        this.ideaManager = ideaManager;

    }

    public void setInsertAdListener(Listener_InsertAd insertAdListener) {
        this.insertAdListener = insertAdListener;
    }

    public void setIsVertical(boolean isVertical) {

    }

    public void setNightMode(boolean night) {

    }

    public void setPageClipRect(RectF pageClipRect) {

    }

    /**
     * Keeps the given touch point and line info by reference. The endpoints are the top-left and
     * bottom-right of the marks, or top-right and bottom-left in vertical layout. The flags and
     * layout are stored before message 7007 is posted so drawHand sees matching state.
     */
    public void setPoints(PointF p, MarkLineInfo markLineInfo, int flag) {
        this.touchPoint = p;
        this.markLineInfo = markLineInfo;

        final boolean isVertical = markLineInfo.isVerticalLayout;

        if (isVertical) {
            this.pointPair.a.x = markLineInfo.topMarkRect.right;
            this.pointPair.a.y = markLineInfo.topMarkRect.top;
            this.pointPair.b.x = markLineInfo.bottomMarkRect.left;
            this.pointPair.b.y = markLineInfo.bottomMarkRect.bottom;
        } else {
            this.pointPair.a.x = markLineInfo.topMarkRect.left;
            this.pointPair.a.y = markLineInfo.topMarkRect.top;
            this.pointPair.b.x = markLineInfo.bottomMarkRect.right;
            this.pointPair.b.y = markLineInfo.bottomMarkRect.bottom;
        }


        this.handFlags = flag;
        this.verticalLayout = isVertical;
        Message msg = handler.obtainMessage();
        msg.what = 7007;
        msg.obj = pointPair;
        msg.arg1 = flag;
        handler.sendMessage(msg);

    }

    /**
     * Keeps the raw color and applies a lightness-adjusted version to the handle and dashed
     * paints, so night lightness is honored immediately.
     */
    public void setSelectColor(int color) {
        selectColor = color;
        applyColor(handPaint, color, lightPercent);
        applyColor(dashedPaint, color, lightPercent);
    }

    public void setSelectMode(SelectMode selectMode) {
        this.selectMode = selectMode;

    }

    /**
     * Index 0 selects line and 1 selects rect; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setSelectModeByIndex(int index) {
        this.selectMode = SelectMode.values()[index];
    }

    public void showToastContentLimit() {
        AppState.showToast("选中文字已达上限");
    }

    /**
     * Message 2000 carries the shared endpoint pair that setPoints last filled.
     */
    public void showWindow() {
        Message msg = handler.obtainMessage();
        msg.what = 2000;
        msg.obj = this.getTwoPointF();
        handler.sendMessage(msg);
    }

    /**
     * Same ribbon drawing as the two-position overload, but it asks core whether any bookmark
     * falls on the current page.
     */
    public void drawDecorationAfterDrawPage(Canvas canvas) {
        if (core.autoScrolling || (core.getcurrentEffectMode() == 3 && !((UICore) core).isTwoPage()) || bookMarkAniming) {
            return;
        }
        if (!currPageIsHasBookMark()) {
            return;
        }
        Bitmap bmp = ReadSettingsManager.getInstance().getGeneralConfig().enableNight ? bookMarkNightBitmap : bookMarkBitmap;
        int w = currentWidth > 0 ? currentWidth : DeviceInforPlugin.DisplayWidth(AppState.getAppContext());
        int offsetY = 0;
        canvas.drawBitmap(bmp, w - Util.dipToPixel(AppState.getAppContext(), 35.5f), offsetY, null);
    }


    public TwoPoints getTwoPointF() {
        return pointPair;
    }

    private Listener_InsertAd insertAdListener;
    private TextPaint textPaint;
    private ShapeDrawable toastRoundDrawableN;
    private RectF toastRoundRect;

    private RectF toastRectNight;

    private int menuWidth;
    private int menuHeight;
    private int menuGap;
    private int toastNumPadding;
    private int pageNumPadding;
    private int pageNumTextSize;

    private Bitmap handleBitmap;
    private Bitmap magnifierFrame;
    private Point magnifierPoint;
    private Paint magnifierBgPaint;
    private Rect magnifierSrcRect;
    private Path magnifierPath;
    private int magnifierSize;
    private int magnifierOffset;
    private int viewWidthCache;
    /**
     * Bit 1 marks the start handle as visible and bit 2 marks the end handle, as set by setPoints.
     */
    private int handFlags;
    private float handleRadius;
    private Path selectingMarkPath;
}
