package com.torbedor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * STAND-IN endpoints of the audio-book, cloud and account servers, part of StandInServer. They
 * answer from the data folder:
 * <ul>
 * <li>voice/&lt;albumId&gt;.json: an album, {name, author, ..., programList:[{mChapterId,
 * mChapterName, mDuration, isFree, ...}]}.</li>
 * <li>cloud/&lt;bookId&gt;.json: a cloud book's info (name, suffix, type, updatetime, ...), its file
 * cloud/&lt;bookId&gt;.&lt;suffix&gt;; cloud/notes/&lt;usr&gt;/&lt;bookid&gt;.json: the user's cloud notes,
 * {uniqueCheck: note}.</li>
 * <li>account/&lt;usr&gt;.json: a known account {zysid, zyeid}.</li>
 * </ul>
 * Endpoints:
 * <ul>
 * <li>/voice/album/info?id=: {code:0, body:{playInfo:{commonInfo:{id, chapterCount, ...}}}}.</li>
 * <li>/voice/album/chapters?id=&amp;page=&amp;pageSize=&amp;isAll=: {code:0, body:{detail:{programList}}}.</li>
 * <li>/voice/fee/batch: the audio token and fee check. Billing can't be had and no licence is
 * granted: a request without a user gets 50000 (login needed), any other is unpaid, {code:1,
 * body:{orderUrl, preview:"N", feeInfo}}; no token is ever given.</li>
 * <li>/cloud/book/open?bookId=: {res:{bookInfo:"&lt;json&gt;"}} with downloadUrl at /cloud/book/file.</li>
 * <li>/cloud/book/file?bid=: the book's file.</li>
 * <li>/cloud/note/delete: POST {usr, rgt, delItems:[{type, bookid, uniquecheks}]}: removes those
 * notes of that user, {code:0, body:{deleted}}.</li>
 * <li>/account/login/check?usr=&amp;zysid=: {code:0} for a known account whose session matches,
 * {code:200} (logged out) otherwise.</li>
 * <li>/account/fix: POST user_name: {code:0, body:{zyeid}} for a known account with a zyeid,
 * {code:40401, msg} otherwise.</li>
 * <li>/online/webcache/config: the web pages' offline-resource config, online/webcache.json, with
 * an ETag of its date and size; a request whose If-None-Match matches gets 304.</li>
 * </ul>
 */
public class VoiceRoutes {

    public static void register(final StandInServer s) {
        registerWebCache(s);
        s.route("/voice/album/info", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    String id = StandInServer.query(ex).get("id");
                    JSONObject album = read(s.file("voice/" + id + ".json"));
                    if (album == null) {
                        StandInServer.sendJson(ex, error(404, "no such album"));
                        return;
                    }
                    JSONArray list = album.optJSONArray("programList");
                    album.remove("programList");
                    album.put("id", Integer.parseInt(id));
                    album.put("chapterCount", list == null ? 0 : list.length());
                    JSONObject body = new JSONObject().put("playInfo", new JSONObject().put("commonInfo", album));
                    StandInServer.sendJson(ex, new JSONObject().put("code", 0).put("body", body).toString());
                } catch (Exception e) {
                    StandInServer.sendJson(ex, error(500, String.valueOf(e)));
                }
            }
        });

        s.route("/voice/album/chapters", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    Map<String, String> q = StandInServer.query(ex);
                    JSONObject album = read(s.file("voice/" + q.get("id") + ".json"));
                    if (album == null) {
                        StandInServer.sendJson(ex, error(404, "no such album"));
                        return;
                    }
                    JSONArray all = album.optJSONArray("programList");
                    JSONArray page = new JSONArray();
                    int size = intOf(q.get("pageSize"), -1);
                    int first = "1".equals(q.get("isAll")) || size <= 0 ? 0 : (intOf(q.get("page"), 1) - 1) * size;
                    int end = "1".equals(q.get("isAll")) || size <= 0 ? all.length() : Math.min(all.length(), first + size);
                    for (int i = first; i < end; i++) {
                        page.put(all.get(i));
                    }
                    JSONObject body = new JSONObject().put("detail", new JSONObject().put("programList", page));
                    StandInServer.sendJson(ex, new JSONObject().put("code", 0).put("body", body).toString());
                } catch (Exception e) {
                    StandInServer.sendJson(ex, error(500, String.valueOf(e)));
                }
            }
        });

        s.route("/voice/fee/batch", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    Map<String, String> q = StandInServer.query(ex);
                    Map<String, String> form = StandInServer.form(ex);
                    String usr = q.get("usr");
                    if (usr == null || usr.length() == 0) {
                        StandInServer.sendJson(ex, new JSONObject().put("code", 50000).put("msg", "login needed")
                                .put("body", new JSONObject()).toString());
                        return;
                    }
                    String id = form.containsKey("id") ? form.get("id") : q.get("id");
                    String program = form.containsKey("programId") ? form.get("programId") : q.get("programId");
                    JSONObject body = new JSONObject();
                    body.put("orderUrl", s.baseUrl() + "/page/fee/order?bid=" + id + "&cid=" + program);
                    body.put("preview", "N");
                    body.put("feeInfo", "voice_" + id + "_" + program);
                    StandInServer.sendJson(ex, new JSONObject().put("code", 1).put("msg", "unpaid")
                            .put("body", body).toString());
                } catch (Exception e) {
                    StandInServer.sendJson(ex, error(500, String.valueOf(e)));
                }
            }
        });

        s.route("/cloud/book/open", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    String id = StandInServer.query(ex).get("bookId");
                    JSONObject info = read(s.file("cloud/" + id + ".json"));
                    if (info == null) {
                        StandInServer.sendJson(ex, error(404, "no such book"));
                        return;
                    }
                    info.put("bookid", id);
                    info.put("downloadUrl", s.baseUrl() + "/cloud/book/file?bid=" + id);
                    StandInServer.sendJson(ex, new JSONObject().put("code", 0)
                            .put("res", new JSONObject().put("bookInfo", info.toString())).toString());
                } catch (Exception e) {
                    StandInServer.sendJson(ex, error(500, String.valueOf(e)));
                }
            }
        });

        s.route("/cloud/book/file", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String id = StandInServer.query(ex).get("bid");
                JSONObject info = read(s.file("cloud/" + id + ".json"));
                String suffix = info == null ? "" : info.optString("suffix");
                StandInServer.sendFile(ex, s.file("cloud/" + id + "." + suffix), "application/octet-stream");
            }
        });

        s.route("/cloud/note/delete", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    JSONObject request = new JSONObject(new String(StandInServer.body(ex), "UTF-8"));
                    String usr = request.getString("usr");
                    JSONArray items = request.getJSONArray("delItems");
                    int deleted = 0;
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        File file = s.file("cloud/notes/" + usr + "/" + item.getString("bookid") + ".json");
                        JSONObject notes = read(file);
                        if (notes == null) {
                            continue;
                        }
                        JSONArray uniques = item.getJSONArray("uniquecheks");
                        for (int j = 0; j < uniques.length(); j++) {
                            if (notes.remove(uniques.getString(j)) != null) {
                                deleted++;
                            }
                        }
                        write(file, notes.toString());
                    }
                    StandInServer.sendJson(ex, new JSONObject().put("code", 0)
                            .put("body", new JSONObject().put("deleted", deleted)).toString());
                } catch (Exception e) {
                    StandInServer.sendJson(ex, error(400, String.valueOf(e)));
                }
            }
        });

        s.route("/account/login/check", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = StandInServer.query(ex);
                JSONObject account = read(s.file("account/" + q.get("usr") + ".json"));
                boolean in = account != null && account.optString("zysid").length() > 0
                        && account.optString("zysid").equals(q.get("zysid"));
                StandInServer.sendJson(ex, "{\"code\":" + (in ? 0 : 200) + "}");
            }
        });

        s.route("/account/fix", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    Map<String, String> form = StandInServer.form(ex);
                    JSONObject account = read(s.file("account/" + form.get("user_name") + ".json"));
                    if (account == null || account.optString("zyeid").length() == 0) {
                        StandInServer.sendJson(ex, error(40401, "no such account"));
                        return;
                    }
                    StandInServer.sendJson(ex, new JSONObject().put("code", 0)
                            .put("body", new JSONObject().put("zyeid", account.getString("zyeid"))).toString());
                } catch (Exception e) {
                    StandInServer.sendJson(ex, error(500, String.valueOf(e)));
                }
            }
        });
    }

    private static void registerWebCache(final StandInServer s) {
        s.route("/online/webcache/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                File conf = s.file("online/webcache.json");
                String etag = "\"" + conf.lastModified() + "-" + conf.length() + "\"";
                if (conf.isFile() && etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                    ex.sendResponseHeaders(304, -1);
                    ex.close();
                    return;
                }
                if (conf.isFile()) {
                    ex.getResponseHeaders().set("ETag", etag);
                }
                StandInServer.sendFile(ex, conf, "application/json; charset=utf-8");
            }
        });
    }

    static JSONObject read(File file) {
        try {
            return file.isFile() ? new JSONObject(new String(StandInServer.readFile(file), "UTF-8")) : null;
        } catch (Exception e) {
            return null;
        }
    }

    static void write(File file, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    static String error(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).toString();
        } catch (Exception e) {
            return "{\"code\":" + code + "}";
        }
    }

    static int intOf(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return fallback;
        }
    }
}
