/*
 * Layout is cached per chapter. `layout` rebuilds `lines`, `pages`, `imageLines` and the
 * chapter-end item together, and `layoutChap` records which chapter they belong to. Setting
 * `layoutChap` to -1 (the font, spacing, padding, margin and infobar setters, `relayout`,
 * `addCatalogOver` and `close` all do) makes the next `layoutIfNeeded` rebuild them from `curChap`
 * and find `curPage` again from `curOffset`. Taps, flings, keys and auto scroll all move `curPage`
 * and `curOffset` through `onNextPage` and `onPrevPage`, which call `gotoChapter` for the
 * neighbouring chapter once the chapter's pages run out. `onPositionChanged` then redraws and
 * reports the new page through `pageShown`. Most entry points do nothing until `positionOpened` is
 * set. Until `onSurfaceChange` gives a positive width and height, `perPage` is
 * `Integer.MAX_VALUE`, so a whole chapter sits on one page. Auto scroll reposts `autoTurn` on the
 * Handler got from `jniHandler`, so pages only turn by themselves when that Handler exists.
 */
package com.torbedor.iReader.JNI;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.engine.JNIImageInfo;
import com.torbedor.iReader.JNI.highlight.ICoreDrawCallback;
import com.torbedor.iReader.JNI.highlight.MarkLineInfo;
import com.torbedor.iReader.JNI.reflect.FontManager;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native engine's layout and input side (the renderer cannot be had). It lays
 * the current chapter out in plain lines with the configured font size, spacing and paddings,
 * splits them into pages for the surface size, and its MainView draws the current page's text
 * (Canvas.drawText line by line). Taps on the left or right third, flings and the page keys turn
 * pages; a tap in the middle asks for the menu (90012). A picture of the chapter's XHTML has a
 * line of its own, a square the line's height where the picture is drawn; a tap on it sends its
 * box (90036) and the chapter and picture (90030). The first surface size posts 90001; each
 * page shown posts 90037 (arg1 1 at the book's end). In page-turn mode a drag that starts
 * downward is a pull of the page: each step posts 90019 (arg1 the step, arg2 the total so far),
 * its release 90020 and its cancel 90021. A chapter-end item the app gives
 * (JNIChapterPatchLoadCallback) gets room after the chapter's last line and is handed to the draw
 * callback (onDrawPageAdItem) when its page shows.
 */
public class UICore extends core {

    private JNIEventCallback eventCallback;
    private ICoreDrawCallback coreDrawCallback;
    private JNIAdItemCallback adItemCallback;
    private MainView mainView;

    private int width;
    private int height;
    private boolean surfaceReady;

    private int fontSize = 40;
    private int defFontSize = 40;
    private int infobarFontSize;
    private int fontColor = Color.BLACK;
    private int bgColor = Color.WHITE;
    private String bgImgPath;
    private boolean useBgImg;
    private String fontFamily;
    private String fontEnFamily;
    private boolean useSystemFont;
    private float lineSpacePer = 0.3f;
    private float lineSpaceInnerPer;
    private float sectSpacePer;
    private float sectSpaceInnerPer;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private int infobarTopHeight;
    private int infobarBottomHeight;
    private int effectMode;
    private int enableFlag;
    private int scrollMode;
    private int scrollSpeed = 26;
    private boolean verticalLayout;
    private boolean enableKeyTouchEvent = true;
    private int touchMinMoveDistance = 16;
    private int titleColor;
    private int language;
    private int netMaxChapterIndex;
    private float activeImageBorder;
    private RectF informationIdeaRect;
    private int[][] gestureAreas;
    private int gestureAreaCount;
    private int highlighterTurnPageCountLimit;
    private int highlighterTurnPageTime;
    private boolean lowMemory;
    private boolean enableHighlight;
    private boolean enableSerialFullProgress;
    private boolean enableBgDivide;
    private boolean enableAdMode;
    private boolean enablePageTurnScrollAction;
    private boolean useNewHighLighterStyle;
    private boolean enableFlingInTTSMode;
    private boolean enableSkipCopyRightPage;
    private boolean enableInsertPrefaceAtBookStart;
    private boolean enableRemoveChapterTitle;
    private boolean forceFullscreenBgContainLayout;

    /** Lines {start, end} of the laid-out chapter and the first line of each page. */
    private int layoutChap = -1;
    private final List<int[]> lines = new ArrayList<int[]>();
    private final List<Integer> pages = new ArrayList<Integer>();
    /** The picture each picture line holds, by line. */
    private final Map<Integer, JNIImageInfo> imageLines = new HashMap<Integer, JNIImageInfo>();
    private int curPage;
    private JNIAdItem patchItem;
    private int patchPage = -1;
    private boolean patchOnly;

    private boolean inTTS;
    private boolean enableTTSPageTurn;
    private String ttsMarkStart;
    private String ttsMarkEnd;

    /** A downward drag in page-turn mode is being reported as a pull (see onScroll). */
    private boolean pulling;

    private boolean autoScroll;
    private boolean autoScrollSuspended;
    private final Runnable autoTurn = new Runnable() {
        @Override
        public void run() {
            if (autoScroll && !autoScrollSuspended) {
                onNextPage(0, 0);
                scheduleAutoTurn();
            }
        }
    };

    public UICore(JNIHandler handler) {
        super(handler);
    }

    public MainView createMainView(Context context) {
        mainView = new MainView(context, this);
        return mainView;
    }

    public void setEventCallback(JNIEventCallback callback) {
        this.eventCallback = callback;
    }

    public void setCoreDrawCallback(ICoreDrawCallback callback) {
        this.coreDrawCallback = callback;
    }

    public void setAdItemCallback(JNIAdItemCallback callback) {
        this.adItemCallback = callback;
    }

    public static JNIChapterPatchItem convertAdItemToChapterPatchItem(JNIAdItem item) {
        JNIChapterPatchItem patch = new JNIChapterPatchItem();
        patch.adItem = item;
        return patch;
    }

    /** The first real surface size reports the surface ready (90001); later sizes lay out again. */
    public void onSurfaceChange(int w, int h) {
        width = w;
        height = h;
        relayout();
        if (!surfaceReady && w > 0 && h > 0) {
            surfaceReady = true;
            sendMessage(90001, 0, 0, null);
        }
    }

    /** A new catalog may renumber the chapters, so the current layout is dropped. */
    @Override
    public void addCatalogOver() {
        super.addCatalogOver();
        layoutChap = -1;
    }

    public void cancelOpen() {
        pendingChap = -1;
    }

    @Override
    public void close() {
        onStopAutoScroll();
        super.close();
        layoutChap = -1;
        lines.clear();
        pages.clear();
        curPage = 0;
        patchItem = null;
        patchPage = -1;
        inTTS = false;
        ttsMarkStart = null;
        ttsMarkEnd = null;
        showPage();
    }

    // ------------------------------------------------------------------ layout

    private TextPaint textPaint() {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize > 0 ? fontSize : defFontSize);
        paint.setColor(fontColor);
        if (!useSystemFont && fontFamily != null) {
            try {
                Typeface tf = FontManager.getInstance().getTypeFace(fontFamily, Typeface.NORMAL);
                if (tf != null) {
                    paint.setTypeface(tf);
                }
            } catch (Throwable ignored) {
                // The font list is not ready; the default face is used.
            }
        }
        return paint;
    }

    private float lineHeight(Paint paint) {
        float space = Math.max(0f, Math.min(2f, lineSpacePer));
        return Math.max(paint.getFontSpacing(), paint.getTextSize()) * (1f + space);
    }

    /**
     * How many characters from start fit in the width. Where the paint has no font metrics (a
     * canvas without fonts), a character is taken as one font size wide, or half for ASCII.
     */
    private static int fitChars(String text, int start, int end, float avail, Paint paint) {
        float size = paint.getTextSize();
        if (paint.measureText("\u4e2d") >= size * 0.5f) {
            return Math.max(1, paint.breakText(text, start, end, true, avail, null));
        }
        float w = 0;
        int n = 0;
        while (start + n < end) {
            float cw = text.charAt(start + n) < 0x80 ? size / 2 : size;
            if (w + cw > avail) {
                break;
            }
            w += cw;
            n++;
        }
        return Math.max(1, n);
    }

    private int left() {
        return paddingLeft + marginLeft;
    }

    private int top() {
        return paddingTop + marginTop + infobarTopHeight;
    }

    private int right() {
        return width - paddingRight - marginRight;
    }

    private int bottom() {
        return height - paddingBottom - marginBottom - infobarBottomHeight;
    }

    private void layout(int chap) {
        layoutChap = chap;
        lines.clear();
        pages.clear();
        imageLines.clear();
        patchItem = null;
        patchPage = -1;
        patchOnly = false;
        String text = chapterText(chap);
        if (text == null) {
            pages.add(0);
            return;
        }
        TextPaint paint = textPaint();
        float avail = Math.max(paint.getTextSize(), right() - left());
        ArrayList<JNIImageInfo> images = new ArrayList<JNIImageInfo>();
        chapterImages(chap, images);
        int image = 0;
        int pos = 0;
        while (pos <= text.length()) {
            // A picture comes before the paragraph after its place in the text.
            for (; image < images.size() && parsePosition(images.get(image).imagePos)[1] <= pos; image++) {
                imageLines.put(lines.size(), images.get(image));
                lines.add(new int[]{pos, pos});
            }
            int nl = text.indexOf('\n', pos);
            int end = nl < 0 ? text.length() : nl;
            if (end == pos) {
                lines.add(new int[]{pos, pos});
            }
            while (pos < end) {
                int n = fitChars(text, pos, end, avail, paint);
                lines.add(new int[]{pos, pos + n});
                pos += n;
            }
            if (nl < 0) {
                break;
            }
            pos = nl + 1;
        }
        for (; image < images.size(); image++) {
            imageLines.put(lines.size(), images.get(image));
            lines.add(new int[]{text.length(), text.length()});
        }
        float lh = lineHeight(paint);
        int usable = bottom() - top();
        int perPage = width <= 0 || height <= 0 ? Integer.MAX_VALUE : Math.max(1, (int) (usable / lh));
        for (int i = 0; i < lines.size(); i += perPage) {
            pages.add(i);
            if (perPage == Integer.MAX_VALUE) {
                break;
            }
        }
        if (pages.isEmpty()) {
            pages.add(0);
        }
        placeChapterPatch(chap, perPage, lh);
    }

    /** Asks the app for the chapter-end item and gives it room after the last line. */
    private void placeChapterPatch(int chap, int perPage, float lh) {
        if (chapterPatchLoadCallback == null) {
            return;
        }
        List<JNIChapterPatchItem> items;
        try {
            items = chapterPatchLoadCallback.loadChapterFooter(chap);
        } catch (RuntimeException e) {
            return;
        }
        if (items == null || items.isEmpty() || items.get(0) == null || items.get(0).adItem == null) {
            return;
        }
        JNIAdItem ad = items.get(0).adItem;
        float h = ad.adRect == null ? Math.max(0, bottom() - top()) / 2f : ad.adRect.height();
        float w = ad.adRect == null ? Math.max(0, right() - left()) : ad.adRect.width();
        int lastPage = pages.size() - 1;
        int linesOnLast = lines.size() - pages.get(lastPage);
        float y = top() + linesOnLast * lh;
        if (perPage != Integer.MAX_VALUE && y + h > bottom()) {
            pages.add(lines.size());
            lastPage++;
            y = top();
            patchOnly = true;
        }
        ad.adRect = new RectF(0, y, w, y + h);
        patchItem = ad;
        patchPage = lastPage;
    }

    /** Lays the current chapter out again after a change; the page is found again from the offset. */
    private void layoutIfNeeded() {
        if (layoutChap != curChap) {
            layout(curChap);
            curPage = pageFor(curOffset);
        }
    }

    private int pageStart(int page) {
        layoutIfNeeded();
        int first = pages.get(Math.max(0, Math.min(page, pages.size() - 1)));
        if (first < lines.size()) {
            return lines.get(first)[0];
        }
        String text = chapterText(layoutChap);
        return text == null ? 0 : text.length();
    }

    private int pageEnd(int page) {
        layoutIfNeeded();
        int p = Math.max(0, Math.min(page, pages.size() - 1));
        int last = (p + 1 < pages.size() ? pages.get(p + 1) : lines.size()) - 1;
        if (last >= 0 && last < lines.size() && last >= pages.get(p)) {
            return lines.get(last)[1];
        }
        return pageStart(p);
    }

    /** The last page starting at or before the offset. */
    private int pageFor(int offset) {
        int page = 0;
        for (int i = 1; i < pages.size(); i++) {
            if (pageStart(i) <= offset) {
                page = i;
            }
        }
        return page;
    }

    private void relayout() {
        layoutChap = -1;
        if (positionOpened) {
            layoutIfNeeded();
            curPage = pageFor(curOffset);
            curOffset = pageStart(curPage);
            showPage();
        }
    }

    @Override
    protected void onPositionChanged(boolean fromEnd) {
        layoutIfNeeded();
        curPage = fromEnd ? pages.size() - 1 : pageFor(curOffset);
        curOffset = pageStart(curPage);
        pageShown(0);
    }

    private boolean atBookEnd() {
        return curChap >= chapters.size() - 1 && curPage >= pages.size() - 1;
    }

    /** Draws the page and tells the app: 90037, the page event and the chapter-end item. */
    private void pageShown(int turnNext) {
        showPage();
        sendMessage(90037, atBookEnd() ? 1 : 0, 0, null);
        if (eventCallback != null) {
            eventCallback.onPageEventChange(0, 1, turnNext, 0, curPage);
        }
    }

    private void showPage() {
        if (mainView == null) {
            return;
        }
        mainView.getPageView().removeAllViews();
        JNIAdItem ad = positionOpened && curPage == patchPage ? patchItem : null;
        if (ad != null) {
            if (coreDrawCallback != null) {
                coreDrawCallback.onDrawPageAdItem(mainView.getPageView(), ad);
            }
            if (adItemCallback != null) {
                adItemCallback.onShow(ad);
            }
        }
        mainView.getPageView().invalidate();
    }

    /** Draws the current page: background, then the page's lines. Called by the PageView. */
    public void drawPage(Canvas canvas) {
        canvas.drawColor(bgColor);
        if (!positionOpened || !bookOpened) {
            return;
        }
        layoutIfNeeded();
        String text = chapterText(curChap);
        if (text == null || pages.isEmpty()) {
            return;
        }
        if (coreDrawCallback != null) {
            coreDrawCallback.drawPageBegin();
        }
        TextPaint paint = textPaint();
        float lh = lineHeight(paint);
        int first = pages.get(curPage);
        int last = curPage + 1 < pages.size() ? pages.get(curPage + 1) : lines.size();
        int[] mark = ttsMarkRange();
        Paint markPaint = new Paint();
        markPaint.setColor((fontColor & 0x00ffffff) | 0x33000000);
        float y = top() - paint.ascent();
        for (int i = first; i < last; i++) {
            int[] line = lines.get(i);
            if (mark != null && line[1] > mark[0] && line[0] < mark[1]) {
                float x0 = left() + paint.measureText(text, line[0], Math.max(line[0], mark[0]));
                float x1 = left() + paint.measureText(text, line[0], Math.min(line[1], mark[1]));
                canvas.drawRect(x0, y + paint.ascent(), x1, y + paint.descent(), markPaint);
            }
            for (int[] r : markRanges(curChap)) {
                if (line[1] > r[0] && line[0] < r[1]) {
                    float x0 = left() + paint.measureText(text, line[0], Math.max(line[0], r[0]));
                    float x1 = left() + paint.measureText(text, line[0], Math.min(line[1], r[1]));
                    canvas.drawRect(x0, y + paint.ascent(), x1, y + paint.descent(), markPaint);
                }
            }
            canvas.drawText(text, line[0], line[1], left(), y, paint);
            if (imageLines.containsKey(i)) {
                drawImage(canvas, imageLines.get(i).imagePath, lineBox(i, lh));
            }
            y += lh;
        }
        if (coreDrawCallback != null) {
            try {
                coreDrawCallback.drawDecorationAfterDrawPage(canvas, getPageMinPosition(), getPageMaxPosition());
            } catch (RuntimeException ignored) {
                // Decorations are optional; the page text is already drawn.
            }
            coreDrawCallback.drawPageEnd();
        }
    }

    private void drawImage(Canvas canvas, String path, RectF box) {
        try {
            InputStream in = createResStream(path);
            android.graphics.Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, box, null);
            }
        } catch (java.io.IOException ignored) {
            // A picture that cannot be read leaves its line empty.
        }
    }

    /** The box of line i of the current page: a square the line's height at the left. */
    private RectF lineBox(int i, float lh) {
        float t = top() + (i - pages.get(curPage)) * lh;
        return new RectF(left(), t, left() + lh, t + lh);
    }

    /** The line of the current page with the picture of that path, or (path null) drawn at x, y; -1 for none. */
    private int imageLine(String path, int x, int y) {
        if (!positionOpened || chapterText(curChap) == null) {
            return -1;
        }
        layoutIfNeeded();
        float lh = lineHeight(textPaint());
        int last = curPage + 1 < pages.size() ? pages.get(curPage + 1) : lines.size();
        for (int i = pages.get(curPage); i < last; i++) {
            JNIImageInfo info = imageLines.get(i);
            if (info != null && (path == null ? lineBox(i, lh).contains(x, y) : info.imagePath.equals(path))) {
                return i;
            }
        }
        return -1;
    }

    private int[] ttsMarkRange() {
        int[] s = parsePosition(ttsMarkStart);
        int[] e = parsePosition(ttsMarkEnd);
        if (!inTTS || s == null || e == null || s[0] > curChap || e[0] < curChap) {
            return null;
        }
        return new int[]{s[0] < curChap ? 0 : s[1], e[0] > curChap ? Integer.MAX_VALUE : e[1]};
    }

    // ------------------------------------------------------------------ turning pages

    public void onNextPage(int x, int y) {
        if (!positionOpened) {
            return;
        }
        layoutIfNeeded();
        if (curPage < pages.size() - 1) {
            curPage++;
            curOffset = pageStart(curPage);
            pageShown(1);
        } else if (curChap < chapters.size() - 1) {
            gotoChapter(curChap + 1, 0, false);
        } else {
            sendMessage(90007, 0, 0, null);
        }
    }

    public void onPrevPage(int x, int y) {
        if (!positionOpened) {
            return;
        }
        layoutIfNeeded();
        if (curPage > 0) {
            curPage--;
            curOffset = pageStart(curPage);
            pageShown(0);
        } else if (curChap > 0) {
            gotoChapter(curChap - 1, 0, true);
        } else {
            sendMessage(90006, 0, 0, null);
        }
    }

    public boolean hasPrevPage() {
        return positionOpened && (curPage > 0 || curChap > 0);
    }

    public boolean onSingleTap(int x, int y) {
        if (!positionOpened || !enableKeyTouchEvent) {
            return false;
        }
        int image = imageLine(null, x, y);
        if (image >= 0) {
            RectF box = lineBox(image, lineHeight(textPaint()));
            JNIMessageInts corner = new JNIMessageInts();
            corner.x = (int) box.right;
            corner.y = (int) box.bottom;
            sendMessage(90036, (int) box.left, (int) box.top, corner);
            JNIMessageStrs tap = new JNIMessageStrs();
            tap.str1 = String.valueOf(curChap);
            tap.str2 = imageLines.get(image).imagePath;
            sendMessage(90030, 0, 0, tap);
            return true;
        }
        int w = width > 0 ? width : 3;
        if (x < w / 3) {
            onPrevPage(x, y);
        } else if (x > w * 2 / 3) {
            onNextPage(x, y);
        } else {
            sendMessage(90012, x, y, null);
        }
        return true;
    }

    public boolean onFliping(int x1, int y1, int x2, int y2, float vx, float vy) {
        if (!positionOpened || !enableKeyTouchEvent) {
            return false;
        }
        int dx = x2 - x1;
        int dy = y2 - y1;
        boolean horizontal = Math.abs(dx) >= Math.abs(dy);
        int d = horizontal ? dx : dy;
        if (Math.abs(d) < touchMinMoveDistance) {
            return false;
        }
        if (d < 0) {
            onNextPage(x2, y2);
        } else {
            onPrevPage(x2, y2);
        }
        return true;
    }

    /**
     * In page-turn mode (not effect 4, scroll) a drag whose first move goes more down than
     * sideways pulls the page: each move posts its step and the total so far (90019) until the
     * finger lifts. Other drags are left to the fling.
     */
    public boolean onScroll(int x1, int y1, int x2, int y2, float dx, float dy) {
        if (!pulling && (!positionOpened || !enableKeyTouchEvent || effectMode == 4 || y2 - y1 <= Math.abs(x2 - x1))) {
            return false;
        }
        pulling = true;
        sendMessage(90019, Math.round(-dy), y2 - y1, null);
        return true;
    }

    /**
     * Selects what lies under the point on the page (a word of letters or digits, or else the
     * paragraph) and has the highlighter show its menu over it, as the engine does on a long press.
     */
    public boolean onLongPress(int x, int y) {
        String text = positionOpened ? chapterText(curChap) : null;
        if (text == null) {
            return false;
        }
        layoutIfNeeded();
        TextPaint paint = textPaint();
        float lh = lineHeight(paint);
        int first = pages.get(curPage);
        int last = curPage + 1 < pages.size() ? pages.get(curPage + 1) : lines.size();
        int i = y < top() ? last : first + (int) ((y - top()) / lh);
        if (i >= last || lines.get(i)[1] <= lines.get(i)[0]) {
            return false;
        }
        int[] line = lines.get(i);
        int at = line[0] + (x <= left() ? 0 : Math.min(line[1] - line[0] - 1, fitChars(text, line[0], line[1], x - left(), paint)));
        int s = at;
        int e = at + 1;
        if (text.charAt(at) < 0x80 && Character.isLetterOrDigit(text.charAt(at))) {
            while (s > 0 && text.charAt(s - 1) < 0x80 && Character.isLetterOrDigit(text.charAt(s - 1))) {
                s--;
            }
            while (e < text.length() && text.charAt(e) < 0x80 && Character.isLetterOrDigit(text.charAt(e))) {
                e++;
            }
        } else {
            s = text.lastIndexOf('\n', at) + 1;
            e = text.indexOf('\n', at) < 0 ? text.length() : text.indexOf('\n', at);
        }
        selectStart = createPosition(curChap, s, false);
        selectEnd = createPosition(curChap, e, false);
        if (coreDrawCallback instanceof HighLighter) {
            float top = top() + (i - first) * lh;
            MarkLineInfo info = new MarkLineInfo();
            info.topMarkRect.set(left() + paint.measureText(text, line[0], Math.max(line[0], s)), top,
                    left() + paint.measureText(text, line[0], Math.max(line[0], s)), top + lh);
            info.bottomMarkRect.set(left() + paint.measureText(text, line[0], Math.min(line[1], e)), top,
                    left() + paint.measureText(text, line[0], Math.min(line[1], e)), top + lh);
            ((HighLighter) coreDrawCallback).setPoints(new PointF(x, y), info, 0);
            ((HighLighter) coreDrawCallback).notifyJavaHighlighter(0);
        }
        showPage();
        return true;
    }

    public boolean onTwoFingerPress(int x1, int y1, int x2, int y2) {
        return false;
    }

    /** Ends a pull: the release posts 90020, a cancel 90021; either is consumed, so no fling turns the page. */
    public boolean onTouchEventBeforeGST(int x, int y, int lastX, int lastY, int action) {
        if (action == MotionEvent.ACTION_DOWN) {
            pulling = false;
        }
        if (!pulling || action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return false;
        }
        pulling = false;
        sendMessage(action == MotionEvent.ACTION_UP ? 90020 : 90021, 0, 0, null);
        return true;
    }

    public void onTouchEventAfterGST(int x, int y, int lastX, int lastY, int action) {
    }

    /**
     * Page keys (Android key codes, action 0 = down): volume down, right, down, page down and
     * space turn forward; volume up, left, up and page up turn back. Both actions are consumed.
     */
    public boolean onKey(int code, int action) {
        if (!positionOpened || !enableKeyTouchEvent) {
            return false;
        }
        boolean next = code == KeyEvent.KEYCODE_VOLUME_DOWN || code == KeyEvent.KEYCODE_DPAD_RIGHT
                || code == KeyEvent.KEYCODE_DPAD_DOWN || code == KeyEvent.KEYCODE_PAGE_DOWN
                || code == KeyEvent.KEYCODE_SPACE;
        boolean prev = code == KeyEvent.KEYCODE_VOLUME_UP || code == KeyEvent.KEYCODE_DPAD_LEFT
                || code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_PAGE_UP;
        if (!next && !prev) {
            return false;
        }
        if (action == KeyEvent.ACTION_DOWN) {
            if (next) {
                onNextPage(0, 0);
            } else {
                onPrevPage(0, 0);
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ auto scroll

    public boolean isAutoScrolling() {
        return autoScroll;
    }

    public void setAutoScrolling(boolean scrolling) {
        if (!scrolling) {
            stopAutoTurn();
        }
        autoScroll = scrolling;
    }

    public void onTryStartAutoScroll() {
        if (!positionOpened || autoScroll) {
            return;
        }
        autoScroll = true;
        autoScrollSuspended = false;
        sendMessage(90017, 0, 0, null);
        scheduleAutoTurn();
    }

    public void onStopAutoScroll() {
        if (!autoScroll) {
            return;
        }
        autoScroll = false;
        stopAutoTurn();
        sendMessage(90018, 0, 0, null);
    }

    public void onSuspendAutoScroll() {
        autoScrollSuspended = true;
        stopAutoTurn();
    }

    public void onResumeAutoScroll() {
        if (autoScroll && autoScrollSuspended) {
            autoScrollSuspended = false;
            scheduleAutoTurn();
        }
    }

    /** A page every 60 s / speed (speed 26 turns about every 2.3 s), between 1 and 20 s. */
    private void scheduleAutoTurn() {
        Handler handler = jniHandler == null ? null : jniHandler.getHandler();
        if (handler != null) {
            handler.removeCallbacks(autoTurn);
            long delay = Math.max(1000, Math.min(20000, 60000L / Math.max(1, scrollSpeed)));
            handler.postDelayed(autoTurn, delay);
        }
    }

    private void stopAutoTurn() {
        Handler handler = jniHandler == null ? null : jniHandler.getHandler();
        if (handler != null) {
            handler.removeCallbacks(autoTurn);
        }
    }

    // ------------------------------------------------------------------ page state

    public int getPageIndexCur() {
        return curPage;
    }

    public int getChapSubPageIndexCur() {
        return curPage;
    }

    public String getPageMinPosition() {
        return positionOpened ? createPosition(curChap, pageStart(curPage), false) : null;
    }

    public String getPageMaxPosition() {
        return positionOpened ? createPosition(curChap, pageEnd(curPage), false) : null;
    }

    public int getPageMaxChapterIndex() {
        return curChap;
    }

    public double getPageMaxPercentInChapter() {
        String text = chapterText(curChap);
        return text == null || text.length() == 0 ? 1d : Math.min(1d, pageEnd(curPage) / (double) text.length());
    }

    public boolean isPositionInCurPage(String position) {
        int[] p = parsePosition(position);
        if (p == null || !positionOpened || p[0] != curChap) {
            return false;
        }
        layoutIfNeeded();
        boolean lastPage = curPage == pages.size() - 1;
        return p[1] >= pageStart(curPage) && (p[1] < pageEnd(curPage) || (lastPage && p[1] == pageEnd(curPage)));
    }

    @Override
    public String getPositionContent() {
        String text = chapterText(curChap);
        if (text == null || !positionOpened) {
            return null;
        }
        layoutIfNeeded();
        return text.substring(pageStart(curPage), pageEnd(curPage));
    }

    public boolean isTwoPage() {
        return false;
    }

    public boolean isPatchPageCur() {
        return positionOpened && curPage == patchPage && patchOnly;
    }

    public boolean isPatchPage(int pageOffset) {
        return positionOpened && curPage + pageOffset == patchPage && patchOnly;
    }

    public boolean isContainChapterPatchCur() {
        return positionOpened && curPage == patchPage;
    }

    public boolean isOnlyContainChapterPatchCur() {
        return isPatchPageCur();
    }

    public int getLashAdTypeCur() {
        return isContainChapterPatchCur() && patchItem != null ? patchItem.adType : -1;
    }

    public List<JNIAdItem> getCurtPageAdList() {
        List<JNIAdItem> list = new ArrayList<JNIAdItem>();
        if (isContainChapterPatchCur() && patchItem != null) {
            list.add(patchItem);
        }
        return list;
    }

    /** Asks the app for the chapter-end item again and shows the page with it. */
    public void reloadChapterPatchItem(boolean keepPage) {
        relayout();
    }

    public int getScrollTopHeight() {
        return 0;
    }

    /** No token is held, so none has an expiry (-1 would mean expired). */
    public long getTokenExpireTime(int chapIndex) {
        return 0L;
    }

    public int getCatalogChapterIndex(int catalogIndex) {
        return catalogIndex;
    }

    public int getNextChapterIndex(int chapIndex, boolean unused) {
        return chapIndex + 1 < chapters.size() ? chapIndex + 1 : -1;
    }

    public int getPrevChapterIndex(int chapIndex, boolean unused) {
        return chapIndex > 0 ? chapIndex - 1 : -1;
    }

    /** The chapter's images as its XHTML names them (an epub chapter; see core.chapterImages). */
    public boolean getChapterImageInfoList(int chapIndex, ArrayList<JNIImageInfo> out) {
        return chapterImages(chapIndex, out);
    }

    /** Where the picture is drawn on the current page, or null when it is not on it. */
    public RectF getImageRenderRect(String imagePath) {
        int line = imageLine(imagePath, 0, 0);
        return line < 0 ? null : lineBox(line, lineHeight(textPaint()));
    }

    public String[] getUnSupportFonts() {
        return new String[0];
    }

    /** A title counts as one word when it holds no white space. */
    public boolean isStringParticiple(String text) {
        return text != null && text.trim().length() > 0 && !text.trim().matches(".*\\s.*");
    }

    public void onRefreshPage(boolean relayout) {
        if (relayout) {
            relayout();
        } else {
            showPage();
        }
    }

    public void onRefreshInfobar() {
        showPage();
    }

    public void applyConfigChange() {
        relayout();
    }

    public void reloadTurnEffect() {
    }

    public void refreshGraphKeywordHighLight() {
    }

    // ------------------------------------------------------------------ selection and TTS

    public void highlightSelectBetween(String start, String end) {
        selectStart = start;
        selectEnd = end;
        showPage();
    }

    public void exitHighlight() {
        selectStart = null;
        selectEnd = null;
        showPage();
    }

    public void startTTS() {
        inTTS = true;
    }

    public void stopTTS() {
        inTTS = false;
        ttsMarkStart = null;
        ttsMarkEnd = null;
        showPage();
    }

    public boolean isInTTS() {
        return inTTS;
    }

    public void setEnableTTSPageTurn(boolean enable) {
        enableTTSPageTurn = enable;
    }

    /** Marks the sentence being read; with page turning on, the page follows the mark. */
    public void addTTSMark(String start, String end, boolean turnPage) {
        ttsMarkStart = start;
        ttsMarkEnd = end;
        if (enableTTSPageTurn && turnPage && start != null && !isPositionInCurPage(start)) {
            onGotoPosition(start);
        } else {
            showPage();
        }
    }

    // ------------------------------------------------------------------ settings

    public void setGestureArea(int count, int[] header, int[] middle, int[] bottom) {
        gestureAreaCount = count;
        gestureAreas = new int[][]{header, middle, bottom};
    }

    public void setConfigEffectMode(int mode) {
        effectMode = mode;
    }

    public void setConfigEnableFlag(int flag) {
        enableFlag = flag;
    }

    public void setConfigBg(int color, String imgPath, boolean useImg) {
        bgColor = color;
        bgImgPath = imgPath;
        useBgImg = useImg;
    }

    public void setConfigFontColor(int color) {
        fontColor = color;
    }

    public void setConfigFontSize(int size) {
        fontSize = size;
        layoutChap = -1;
    }

    public void setConfigDefFontSize(int size) {
        defFontSize = size;
    }

    public void setConfigInfobarFontSize(int size) {
        infobarFontSize = size;
    }

    public void setConfigFontFamily(String family) {
        fontFamily = family;
        layoutChap = -1;
    }

    public void setConfigFontEnFamily(String family) {
        fontEnFamily = family;
    }

    public void setIsMainTextUseSystemFont(boolean system) {
        useSystemFont = system;
        layoutChap = -1;
    }

    public void setConfigLineSpacePer(float per) {
        lineSpacePer = per;
        layoutChap = -1;
    }

    public void setConfigLineSpaceInnerPer(float per) {
        lineSpaceInnerPer = per;
    }

    public void setConfigSectSpacePer(float per) {
        sectSpacePer = per;
    }

    public void setConfigSectSpaceInnerPer(float per) {
        sectSpaceInnerPer = per;
    }

    public void setConfigPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        layoutChap = -1;
    }

    public void setConfigMargin(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        layoutChap = -1;
    }

    public void setConfigInfobarH(int topHeight, int bottomHeight) {
        infobarTopHeight = topHeight;
        infobarBottomHeight = bottomHeight;
        layoutChap = -1;
    }

    public void setConfigScrollMode(int mode) {
        scrollMode = mode;
    }

    public void setConfigScrollSpeed(int speed) {
        scrollSpeed = speed;
    }

    public void setConfigIsVerticalLayout(boolean vertical) {
        verticalLayout = vertical;
    }

    public void setConfigLowMemory(boolean low) {
        lowMemory = low;
    }

    public void setConfigActiveImageBorder(float border) {
        activeImageBorder = border;
    }

    public void setConfigLanguage(int lang) {
        language = lang;
    }

    public void setConfigEnableKeyTouchEvent(boolean enable) {
        enableKeyTouchEvent = enable;
    }

    public void setTouchMinMoveDistance(int distance) {
        touchMinMoveDistance = distance;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    public void setNetMaxChapterIndex(int index) {
        netMaxChapterIndex = index;
    }

    public void setInformationIdeaRectParam(RectF rect) {
        informationIdeaRect = rect;
    }

    public void setHighlighterTurnPageCountLimit(int limit) {
        highlighterTurnPageCountLimit = limit;
    }

    public void setHighlighterTurnPageTime(int time) {
        highlighterTurnPageTime = time;
    }

    public void setEnableHighlight(boolean enable) {
        enableHighlight = enable;
    }

    public void setEnableSerialFullProgress(boolean enable) {
        enableSerialFullProgress = enable;
    }

    public void setEnableBgDivide(boolean enable) {
        enableBgDivide = enable;
    }

    public void setEnableAdMode(boolean enable) {
        enableAdMode = enable;
    }

    public void setEnablePageTurnScrollAction(boolean enable) {
        enablePageTurnScrollAction = enable;
    }

    public void setUseNewHighLighterStyle(boolean use) {
        useNewHighLighterStyle = use;
    }

    public void setEnableFlingInTTSMode(boolean enable) {
        enableFlingInTTSMode = enable;
    }

    public void setEnableSkipCopyRightPage(boolean enable) {
        enableSkipCopyRightPage = enable;
    }

    public void setEnableInsertPrefaceAtBookStart(boolean enable) {
        enableInsertPrefaceAtBookStart = enable;
    }

    public void setEnableRemoveChapterTitle(boolean enable) {
        enableRemoveChapterTitle = enable;
    }

    public void setForceFullscreenBgContainLayout(boolean force) {
        forceFullscreenBgContainLayout = force;
    }
}
