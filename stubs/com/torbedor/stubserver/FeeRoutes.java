package com.torbedor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * STAND-IN endpoints of the fee (billing) and DRM licence servers, part of StandInServer. Billing
 * is a service that can't be had here: nothing can be paid, so every chapter that is not free
 * (see DownloadRoutes.Book) is answered as unpaid, and nothing is ever bought. The DRM licence
 * server refuses every request.
 * <ul>
 * <li>/fee/chapter?bid=&amp;cp=: POST (serialized epub) a ReadOrder {charging{...},
 * download_info{...}}; GET (ebk3 chapter) {Data:{Charging:{FeeType, OrderUrl, NextCacheMaxNum},
 * DownloadInfo:{FileId, DownloadUrl}}}. FeeType -1 and a download URL for a free chapter,
 * FeeType 1, price and the order page otherwise.</li>
 * <li>/fee/book?bid=: the whole book's fee check, the same Data answer for the book file.</li>
 * <li>/fee/pack?bookId=: a chapter pack's fee check {Result:"chapPackDownload", Data:{Charging:
 * {status}}}; status -1 when the whole pack is free, 1 (unpaid) otherwise.</li>
 * <li>/fee/chappack?bid=: pack info, as /download/chappack; /fee/chappack/buy?bid=&amp;start=&amp;end=:
 * a pack purchase, {Result:"chapPackDownload", Data:{Charging:{status}, DownLoadInfo}} with
 * status -1 only when every chapter of the pack is free.</li>
 * <li>/fee/drm/token, /fee/drm/packtoken, /fee/drm/time: refused, {code:20704, status:1,
 * msg}.</li>
 * <li>/voice/assets: the chapters the user owns, {code:0, assetList:[]}: none, as nothing can be
 * bought.</li>
 * <li>/page/fee: the order page, which shows the price and that payment is not available.</li>
 * </ul>
 */
public class FeeRoutes {

    static final int REFUSED = 20704;

    public static void register(final StandInServer s) {
        s.route("/fee/chapter", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = StandInServer.query(ex);
                boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
                Map<String, String> form = post ? StandInServer.form(ex) : q;
                String bid = first(form.get("book_id"), q.get("bid"));
                int chapter = DownloadRoutes.intOf(first(form.get("chapter_id"), q.get("cp")), 0);
                DownloadRoutes.Book book = DownloadRoutes.Book.load(s, bid);
                if (book == null || chapter < 1 || chapter > book.chapters) {
                    StandInServer.sendJson(ex, DownloadRoutes.error("no such chapter"));
                    return;
                }
                try {
                    StandInServer.sendJson(ex, post ? readOrder(s, book, chapter) : chapterFee(s, book, chapter));
                } catch (Exception e) {
                    StandInServer.sendJson(ex, DownloadRoutes.error(e.getMessage()));
                }
            }
        });

        s.route("/fee/book", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                DownloadRoutes.Book book = DownloadRoutes.Book.load(s, StandInServer.query(ex).get("bid"));
                if (book == null) {
                    StandInServer.sendJson(ex, DownloadRoutes.error("no such book"));
                    return;
                }
                try {
                    JSONObject charging = new JSONObject();
                    charging.put("FeeType", book.isAllFree() ? -1 : 1);
                    charging.put("Price", book.isAllFree() ? 0 : book.price * (book.chapters - book.free));
                    charging.put("OrderUrl", orderUrl(s, book, 0));
                    JSONObject info = new JSONObject();
                    info.put("FileId", book.id);
                    info.put("FileName", book.name);
                    info.put("DownloadUrl", s.baseUrl() + "/download/book?bid=" + book.id);
                    StandInServer.sendJson(ex, new JSONObject().put("Data",
                            new JSONObject().put("Charging", charging).put("DownloadInfo", info)).toString());
                } catch (Exception e) {
                    StandInServer.sendJson(ex, DownloadRoutes.error(e.getMessage()));
                }
            }
        });

        s.route("/fee/pack", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = StandInServer.query(ex);
                DownloadRoutes.Book book = DownloadRoutes.Book.load(s, q.get("bookId"));
                int start = DownloadRoutes.intOf(q.get("startChapID"), 1);
                int end = DownloadRoutes.intOf(q.get("endChapID"), book == null ? 0 : book.chapters);
                try {
                    JSONObject charging = new JSONObject().put("status", isFree(book, start, end) ? -1 : 1);
                    StandInServer.sendJson(ex, new JSONObject().put("Result", "chapPackDownload")
                            .put("Data", new JSONObject().put("Charging", charging)).toString());
                } catch (Exception e) {
                    StandInServer.sendJson(ex, DownloadRoutes.error(e.getMessage()));
                }
            }
        });

        s.route("/fee/chappack", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                StandInServer.sendJson(ex, DownloadRoutes.packInfo(s,
                        DownloadRoutes.Book.load(s, StandInServer.query(ex).get("bid"))));
            }
        });

        s.route("/fee/chappack/buy", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = StandInServer.query(ex);
                DownloadRoutes.Book book = DownloadRoutes.Book.load(s, q.get("bid"));
                if (book == null) {
                    StandInServer.sendJson(ex, DownloadRoutes.error("no such book"));
                    return;
                }
                int start = DownloadRoutes.intOf(q.get("start"), 1);
                int end = DownloadRoutes.intOf(q.get("end"), book.chapters);
                try {
                    boolean free = isFree(book, start, end);
                    JSONObject data = new JSONObject().put("Charging", new JSONObject().put("status", free ? -1 : 1));
                    if (free) {
                        JSONObject info = new JSONObject();
                        info.put("FileName", book.name);
                        info.put("BookId", book.id);
                        info.put("Price", 0);
                        info.put("StartIndex", start);
                        info.put("EndIndex", end);
                        info.put("DownloadURL", s.baseUrl() + "/download/chappack/list?bid=" + book.id);
                        data.put("DownLoadInfo", info.toString());
                    }
                    StandInServer.sendJson(ex, new JSONObject().put("Result", "chapPackDownload").put("Data", data).toString());
                } catch (Exception e) {
                    StandInServer.sendJson(ex, DownloadRoutes.error(e.getMessage()));
                }
            }
        });

        HttpHandler refuse = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    StandInServer.sendJson(ex, new JSONObject().put("code", REFUSED).put("status", 1)
                            .put("msg", "licence refused").toString());
                } catch (Exception e) {
                    StandInServer.sendJson(ex, DownloadRoutes.error(e.getMessage()));
                }
            }
        };
        s.route("/fee/drm/token", refuse);
        s.route("/fee/drm/packtoken", refuse);
        s.route("/fee/drm/time", refuse);

        s.route("/voice/assets", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                StandInServer.sendJson(ex, "{\"code\":0,\"assetList\":[]}");
            }
        });

        s.route("/page/fee", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = StandInServer.query(ex);
                DownloadRoutes.Book book = DownloadRoutes.Book.load(s, q.get("bid"));
                StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<title>Order</title></head><body><h3>Order</h3>");
                if (book != null) {
                    html.append("<p>").append(escape(book.name)).append(", chapter ")
                            .append(escape(String.valueOf(q.get("cid")))).append(": ")
                            .append(book.price).append("</p>");
                }
                html.append("<p>Payment is not available.</p></body></html>");
                StandInServer.send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes("UTF-8"));
            }
        });
    }

    /**
     * The serialized-epub chapter order: free chapters carry their download address, the others
     * only the price and the order page.
     */
    static String readOrder(StandInServer s, DownloadRoutes.Book book, int chapter) throws Exception {
        boolean free = book.isFree(chapter);
        JSONObject charging = new JSONObject();
        charging.put("price", free ? 0 : book.price);
        charging.put("chapter_begin", book.price == 0 ? book.chapters : book.free);
        charging.put("is_vip_usr", "0");
        charging.put("is_vip_book", "0");
        charging.put("is_buy", "0");
        charging.put("is_can_buy", "1");
        charging.put("order_url", orderUrl(s, book, chapter));
        charging.put("virtual_money_amount", "0");
        charging.put("voucher_amount", "0");
        charging.put("FeeType", free ? -1 : 1);
        charging.put("book_status", 0);
        charging.put("has_auto_buy", 0);
        JSONObject info = new JSONObject();
        info.put("file_id", book.id);
        info.put("file_name", book.name);
        info.put("book_name", book.name);
        info.put("chapter_id", chapter);
        info.put("DownloadUrl", free ? s.baseUrl() + "/download/epub/chapter?bid=" + book.id + "&cid=" + chapter : "");
        info.put("type", 5);
        return new JSONObject().put("charging", charging).put("download_info", info).toString();
    }

    /**
     * The ebk3 chapter fee check.
     */
    static String chapterFee(StandInServer s, DownloadRoutes.Book book, int chapter) throws Exception {
        boolean free = book.isFree(chapter);
        JSONObject charging = new JSONObject();
        charging.put("FeeType", free ? -1 : 1);
        charging.put("Price", free ? 0 : book.price);
        charging.put("OrderUrl", orderUrl(s, book, chapter));
        charging.put("NextCacheMaxNum", free ? Math.max(0, Math.min(5, book.free - chapter)) : 0);
        JSONObject info = new JSONObject();
        info.put("FileId", book.id);
        info.put("DownloadUrl", s.baseUrl() + "/download/ebk3/chapter?bid=" + book.id + "&cp=" + chapter);
        return new JSONObject().put("Data", new JSONObject().put("Charging", charging).put("DownloadInfo", info)).toString();
    }

    private static String orderUrl(StandInServer s, DownloadRoutes.Book book, int chapter) {
        return s.baseUrl() + "/page/fee/order?bid=" + book.id + "&cid=" + chapter;
    }

    private static boolean isFree(DownloadRoutes.Book book, int start, int end) {
        if (book == null || start < 1 || end < start) {
            return false;
        }
        for (int n = start; n <= Math.min(end, book.chapters); n++) {
            if (!book.isFree(n)) {
                return false;
            }
        }
        return true;
    }

    private static String first(String a, String b) {
        return a != null && a.length() > 0 ? a : b;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
