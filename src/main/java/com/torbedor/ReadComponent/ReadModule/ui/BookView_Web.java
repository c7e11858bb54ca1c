/*
 * WebView for book pages that converts scroll offsets to and from fractions of the scroll range
 * and filters URLs before loading. loadUrl shows placeholder text for empty or server-root URLs
 * and hands external ones to another app. Other URLs are loaded through DnsManager with a chosen
 * initial scale.
 */
package com.torbedor.ReadComponent.ReadModule.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.torbedor.iReader.dns.DnsManager;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.httpserver.HttpServer;

/**
 * can use zoom
 */
public class BookView_Web extends WebView {

    /**
     * Scale for the next load; it starts at 0 and is set to -1 once used, after which each load
     * keeps the current scale.
     */
    private int mZoom;

    public BookView_Web(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Util.disableAccessibility(context);
    }

    public BookView_Web(Context context, AttributeSet attrs) {
        super(context, attrs);
        Util.disableAccessibility(context);
    }

    public BookView_Web(Context context) {
        super(context);
        Util.disableAccessibility(context);
    }

    /**
     * Returns scrollX over the horizontal range, so 300 of 1200 gives 0.25; the result is 0 when
     * either value is not positive.
     */
    public float getScrollXPercent() {
        // scrollbar may be disappeared.
        // return 0 instead exception

        int hRange = computeHorizontalScrollRange();
        int sX = getScrollX();
        float percent = 0;
        if (hRange > 0 && sX > 0) {
            percent = (sX / (float) hRange);
        }
        return percent;
    }

    /**
     * Same calculation on the vertical axis.
     */
    public float getScrollYPercent() {
        // scrollbar may be disappeared.
        // return 0 instead exception
        int sY = getScrollY();
        int vRange = computeVerticalScrollRange();
        float percent = 0;
        if (sY > 0 && vRange > 0) {
            percent = (sY / (float) vRange);
        }
        return percent;
    }

    @Override
    public void loadUrl(String url) {
        HttpServer server = HttpServer.getInstance();
        // A null or empty URL, or exactly the local server address, is shown as centered bold
        // text; a null URL prints as "null". The method then returns without loading the URL.
        if (url == null || url.length() < 1 || server.getHttpAddr().equalsIgnoreCase(url)) {
            String webContent = "<html><body><table width='100%25' height='100%25' border=0><tr><td align=center valign=middle><b><br><br>"
                    + String.format("%s", url) + "</b></td></tr></table></body></html>";
            loadDataWithBaseURL(null, webContent, "text/html", "UTF-8", null);
            return;
        }
        //使用独立浏览器打开指定网页
        if (StringUtil.isNotEmpty(url) && (url.toLowerCase().contains("b10/app") || !url.toLowerCase().contains(server.getHttpAddr()))) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // A pending zoom of 0 or more is applied once; otherwise the current scale times 100
        // becomes the initial scale, so a reload keeps the zoom.
        if (mZoom >= 0) {
            setInitialScale(mZoom);
            mZoom = -1;
        } else {
            setInitialScale((int) (getScale() * 100));
        }
        super.loadUrl(DnsManager.getInstance().getFixedUrl(url));
    }

    /**
     * Inverse of the percent getters: 0.25 with a range of 1200 scrolls to 300.
     */
    public void scrollXY(float percentX, float percentY) {
        int hRange = computeHorizontalScrollRange();
        int vRange = computeVerticalScrollRange();
        scrollTo((int) (percentX * hRange), (int) (percentY * vRange));
        this.invalidate();
    }

    public void startAutoScroll() {
        // not solve at present;
    }

    public void setZoom(int zoom) {
        mZoom = zoom;
    }
}
