package com.torbedor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN endpoints of the reader's own services (ReaderNetUtil), part of StandInServer. Every
 * answer is worked out from the data folder:
 * <pre>
 * reader/groups/&lt;gid&gt;.json          a collection: {"name":..., "cover":..., "books":[bid, ...],
 *                                  "total":N (defaults to the number of books)}
 * reader/likes/&lt;resource_id&gt;.json   the users who like that resource, a JSON array (kept here)
 * reader/progress/&lt;user&gt;/&lt;bid&gt;.json the last reading progress that user reported for the book
 * </pre>
 * Routes (parameters in the query or the form body):
 * <ul>
 * <li>/bookstore/short_story/book/download?bid=: the collection that holds the book,
 * {code:0, body:{compilation:{id, name, cover, relation_book_ids, total}}}; code 1 when none
 * holds it.</li>
 * <li>/bookstore/short_story/compilation/books?id=: the books of that collection, in its order,
 * with the name of each book of the data folder (books/&lt;bid&gt;/book.json, else its id),
 * {code:0, body:{id, name, books:[{id, name}]}}; code 1 when there is no such collection.</li>
 * <li>/usercenter/like?usr=&amp;resource_id=&amp;agree=: agree 1 adds the user's like, -1 removes it;
 * {code:0, body:{total}}.</li>
 * <li>/usercenter/like_info?usr=&amp;resource_id=: {code:0, body:{resource:{like}, is_like}}.</li>
 * <li>/uc/postal/reading_progress/client/report: user_name, book_id, chapter_id, chapter_name,
 * read_progress, union_id are kept as that user's progress of the book; {code:0}.</li>
 * <li>/trade/billing/buy_book: billing can't be had, nothing is sold: {code:1, msg:"unpaid"}.</li>
 * </ul>
 */
public class ReaderRoutes {
    private static final Object LOCK = new Object();

    public static void register(final StandInServer s) {
        s.route("/bookstore/short_story/book/download", new Handler() {
            @Override
            String answer(Map<String, String> p) throws Exception {
                return groupInfo(s, DownloadRoutes.intOf(p.get("bid"), -1));
            }
        });
        s.route("/bookstore/short_story/compilation/books", new Handler() {
            @Override
            String answer(Map<String, String> p) throws Exception {
                return groupBooks(s, DownloadRoutes.intOf(p.get("id"), -1));
            }
        });
        s.route("/usercenter/like", new Handler() {
            @Override
            String answer(Map<String, String> p) throws Exception {
                String user = p.get("usr");
                String resource = p.get("resource_id");
                String agree = p.get("agree");
                if (isEmpty(user) || isEmpty(resource) || !("1".equals(agree) || "-1".equals(agree))) {
                    return DownloadRoutes.error("usr, resource_id and agree 1 or -1 are needed");
                }
                File file = likesFile(s, resource);
                JSONArray users = readArray(file);
                JSONArray kept = new JSONArray();
                for (int i = 0; i < users.length(); i++) {
                    if (!user.equals(users.optString(i))) {
                        kept.put(users.optString(i));
                    }
                }
                if ("1".equals(agree)) {
                    kept.put(user);
                }
                write(file, kept.toString());
                return ok(new JSONObject().put("total", String.valueOf(kept.length())));
            }
        });
        s.route("/usercenter/like_info", new Handler() {
            @Override
            String answer(Map<String, String> p) throws Exception {
                String resource = p.get("resource_id");
                if (isEmpty(resource)) {
                    return DownloadRoutes.error("no resource_id");
                }
                JSONArray users = readArray(likesFile(s, resource));
                boolean liked = false;
                for (int i = 0; i < users.length(); i++) {
                    liked |= users.optString(i).equals(p.get("usr"));
                }
                JSONObject body = new JSONObject();
                body.put("resource", new JSONObject().put("like", String.valueOf(users.length())));
                body.put("is_like", liked);
                return ok(body);
            }
        });
        s.route("/uc/postal/reading_progress/client/report", new Handler() {
            @Override
            String answer(Map<String, String> p) throws Exception {
                String user = p.get("user_name");
                int bookId = DownloadRoutes.intOf(p.get("book_id"), -1);
                if (isEmpty(user) || bookId <= 0 || isEmpty(p.get("read_progress"))) {
                    return DownloadRoutes.error("user_name, book_id and read_progress are needed");
                }
                JSONObject progress = new JSONObject();
                for (String key : new String[]{"book_id", "chapter_id", "chapter_name", "read_progress", "union_id"}) {
                    progress.put(key, p.get(key));
                }
                write(s.file("reader/progress/" + safe(user) + "/" + bookId + ".json"), progress.toString());
                return ok(new JSONObject());
            }
        });
        s.route("/trade/billing/buy_book", new Handler() {
            @Override
            String answer(Map<String, String> p) {
                return DownloadRoutes.error("unpaid");
            }
        });
    }

    /** The collection of the data folder that holds bookId. */
    static String groupInfo(StandInServer s, int bookId) throws Exception {
        File[] files = s.file("reader/groups").listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                if (!name.endsWith(".json")) {
                    continue;
                }
                JSONObject group = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
                JSONArray books = group.optJSONArray("books");
                for (int i = 0; books != null && i < books.length(); i++) {
                    if (books.optInt(i) == bookId) {
                        JSONObject c = new JSONObject();
                        c.put("id", Long.parseLong(name.substring(0, name.length() - 5)));
                        c.put("name", group.optString("name"));
                        c.put("cover", group.optString("cover"));
                        c.put("relation_book_ids", books);
                        c.put("total", group.optInt("total", books.length()));
                        return ok(new JSONObject().put("compilation", c));
                    }
                }
            }
        }
        return DownloadRoutes.error("no collection holds book " + bookId);
    }

    /** The books of one collection of the data folder, named. */
    static String groupBooks(StandInServer s, int groupId) throws Exception {
        File f = s.file("reader/groups/" + groupId + ".json");
        if (groupId <= 0 || !f.isFile()) {
            return DownloadRoutes.error("no collection " + groupId);
        }
        JSONObject group = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        JSONArray ids = group.optJSONArray("books");
        JSONArray books = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            DownloadRoutes.Book book = DownloadRoutes.Book.load(s, ids.optString(i));
            books.put(new JSONObject().put("id", ids.optInt(i))
                    .put("name", book == null ? ids.optString(i) : book.name));
        }
        return ok(new JSONObject().put("id", groupId).put("name", group.optString("name")).put("books", books));
    }

    private abstract static class Handler implements HttpHandler {
        abstract String answer(Map<String, String> params) throws Exception;

        @Override
        public void handle(HttpExchange ex) throws IOException {
            Map<String, String> params = new LinkedHashMap<String, String>(StandInServer.form(ex));
            params.putAll(StandInServer.query(ex));
            try {
                synchronized (LOCK) {
                    StandInServer.sendJson(ex, answer(params));
                }
            } catch (Exception e) {
                StandInServer.sendJson(ex, DownloadRoutes.error(e.getMessage()));
            }
        }
    }

    private static String ok(JSONObject body) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "").put("body", body).toString();
    }

    private static File likesFile(StandInServer s, String resource) {
        return s.file("reader/likes/" + safe(resource) + ".json");
    }

    private static JSONArray readArray(File f) throws Exception {
        return f.isFile() ? new JSONArray(new String(Files.readAllBytes(f.toPath()), "UTF-8")) : new JSONArray();
    }

    private static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    /** A name usable as one path element. */
    private static String safe(String name) {
        return name.replaceAll("[^A-Za-z0-9_.-]", "_");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
