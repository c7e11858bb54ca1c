package com.torbedor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * STAND-IN endpoints of the idea (reader comment) service and the reading-task service, part of
 * {@link StandInServer}. Ideas live in the data folder's "ideas.json" (a JSON array a test may
 * also write first): uploads add to it, deletes remove from it, and counts, lists, likes and the
 * wonderful-notes page are computed from it. Only public ideas (notesType 2) are counted and
 * listed. Paths (under the base address):
 * <ul>
 * <li>/idea/upload, /idea/delete: gzip JSON bodies of CloudBookList / CloudNoteDeleteRequest;</li>
 * <li>/idea/num, /idea/percent/...: with startChapterId and step, the counts (and, with
 * fetchData=1, the ideas) of paragraph or percent ideas of those chapters;</li>
 * <li>/idea/list, /idea/newlist, /idea/percent/...: with value and page, one page of ideas;</li>
 * <li>/idea/like: toggles the asking user's like of topicId;</li>
 * <li>/idea/wonderful: the book's public ideas as wonderful notes;</li>
 * <li>/task/upload: accepts a read-time/feature upload whose data is a JSON array.</li>
 * </ul>
 * Every answer is {"code":0,"msg":"","body":...} or a non-zero code with a message.
 */
public class IdeaRoutes {
    private static final Object LOCK = new Object();

    public static void register(final StandInServer s) {
        s.route("/idea/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> params = new LinkedHashMap<String, String>(StandInServer.query(ex));
                String path = ex.getRequestURI().getPath();
                byte[] body = StandInServer.body(ex);
                try {
                    synchronized (LOCK) {
                        StandInServer.sendJson(ex, answer(s, path, params, body));
                    }
                } catch (JSONException e) {
                    StandInServer.sendJson(ex, error(1, "bad request: " + e.getMessage()));
                }
            }
        });
        s.route("/task/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                String data = form.get("data");
                try {
                    new JSONArray(data == null ? "" : data);
                    StandInServer.sendJson(ex, ok(new JSONObject()).toString());
                } catch (JSONException e) {
                    StandInServer.sendJson(ex, error(1, "data is not a JSON array"));
                }
            }
        });
    }

    private static String answer(StandInServer s, String path, Map<String, String> params, byte[] body)
            throws JSONException, IOException {
        if (path.endsWith("/upload")) {
            return upload(s, params, new JSONObject(unzip(body)));
        }
        if (path.endsWith("/delete")) {
            return delete(s, params, new JSONObject(unzip(body)));
        }
        if (path.endsWith("/like")) {
            params.putAll(parseForm(body));
            return like(s, params);
        }
        if (path.endsWith("/wonderful")) {
            return wonderful(s, params);
        }
        params.putAll(parseForm(body));
        boolean percent = path.contains("/percent/");
        if (params.containsKey("startChapterId")) {
            return counts(s, params, percent);
        }
        if (params.containsKey("value")) {
            return percent ? percentPage(s, params) : paragraphPage(s, params);
        }
        return error(1, "unknown idea request " + path);
    }

    // ---- storage ----

    private static File store(StandInServer s) {
        return s.file("ideas.json");
    }

    private static JSONArray load(StandInServer s) throws IOException, JSONException {
        File file = store(s);
        if (!file.isFile()) {
            return new JSONArray();
        }
        return new JSONArray(new String(StandInServer.readFile(file), "UTF-8"));
    }

    private static void save(StandInServer s, JSONArray ideas) throws IOException {
        FileOutputStream out = new FileOutputStream(store(s));
        try {
            out.write(ideas.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static String unzip(byte[] body) throws IOException {
        if (body.length > 1 && (body[0] & 0xFF) == 0x1F && (body[1] & 0xFF) == 0x8B) {
            body = StandInServer.readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        return new String(body, "UTF-8");
    }

    private static Map<String, String> parseForm(byte[] body) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        String text = new String(body, "UTF-8");
        if (text.trim().startsWith("{") || text.trim().startsWith("[")) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    // ---- writes ----

    /**
     * Stores every note of the upload; a note with the same book, user and unique replaces the
     * stored one and keeps its topic id and likes.
     */
    private static String upload(StandInServer s, Map<String, String> params, JSONObject request)
            throws IOException, JSONException {
        String user = request.optString("usr", params.get("usr"));
        JSONArray books = request.optJSONArray("books");
        if (books == null || user == null || user.length() == 0) {
            return error(1, "no books or no user");
        }
        JSONArray ideas = load(s);
        int added = 0;
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            JSONObject base = book.optJSONObject("bookbase");
            if (base == null) {
                continue;
            }
            String bookId = base.optString("bookid");
            added += addNotes(ideas, bookId, user, book.optJSONArray("booknotes"), false);
            added += addNotes(ideas, bookId, user, book.optJSONArray("bookScaleNotes"), true);
        }
        save(s, ideas);
        return ok(new JSONObject().put("count", added)).toString();
    }

    private static int addNotes(JSONArray ideas, String bookId, String user, JSONArray notes, boolean percent)
            throws JSONException {
        if (notes == null) {
            return 0;
        }
        int added = 0;
        for (int i = 0; i < notes.length(); i++) {
            JSONObject note = notes.getJSONObject(i);
            String unique = note.optString("uniquecheck");
            JSONObject idea = find(ideas, bookId, user, unique);
            if (idea == null) {
                idea = new JSONObject();
                idea.put("topic_id", String.valueOf(nextTopicId(ideas)));
                idea.put("likers", new JSONArray());
                ideas.put(idea);
            }
            idea.put("book_id", bookId);
            idea.put("circle_id", "c" + bookId);
            idea.put("percent", percent);
            idea.put("chapter_id", note.optInt("chapterId"));
            idea.put("group", percent ? note.optDouble("percent", 0) : note.optDouble("paragraphId", 0));
            idea.put("chapter_name", note.optString("chaptername"));
            idea.put("content", note.optString("remark"));
            idea.put("summary", note.optString("summary"));
            idea.put("uniquecheck", unique);
            idea.put("user_name", user);
            idea.put("notes_type", note.optInt("notesType"));
            idea.put("time", note.optLong("marktime", System.currentTimeMillis()));
            added++;
        }
        return added;
    }

    private static JSONObject find(JSONArray ideas, String bookId, String user, String unique) throws JSONException {
        for (int i = 0; i < ideas.length(); i++) {
            JSONObject idea = ideas.getJSONObject(i);
            if (idea.optString("book_id").equals(bookId) && idea.optString("user_name").equalsIgnoreCase(user)
                    && idea.optString("uniquecheck").equals(unique)) {
                return idea;
            }
        }
        return null;
    }

    private static long nextTopicId(JSONArray ideas) throws JSONException {
        long max = 0;
        for (int i = 0; i < ideas.length(); i++) {
            try {
                max = Math.max(max, Long.parseLong(ideas.getJSONObject(i).optString("topic_id")));
            } catch (NumberFormatException e) {
                // a seeded topic id that is not a number
            }
        }
        return max + 1;
    }

    private static String delete(StandInServer s, Map<String, String> params, JSONObject request)
            throws IOException, JSONException {
        String user = request.optString("usr", params.get("usr"));
        JSONArray items = request.optJSONArray("delItems");
        if (items == null) {
            return error(1, "no delItems");
        }
        JSONArray ideas = load(s);
        JSONArray kept = new JSONArray();
        int removed = 0;
        for (int i = 0; i < ideas.length(); i++) {
            JSONObject idea = ideas.getJSONObject(i);
            boolean drop = false;
            for (int j = 0; j < items.length() && !drop; j++) {
                JSONObject item = items.getJSONObject(j);
                JSONArray uniques = item.optJSONArray("uniquecheks");
                if (uniques == null || !idea.optString("book_id").equals(item.optString("bookid"))
                        || !idea.optString("user_name").equalsIgnoreCase(user)) {
                    continue;
                }
                for (int k = 0; k < uniques.length(); k++) {
                    if (idea.optString("uniquecheck").equals(uniques.optString(k))) {
                        drop = true;
                    }
                }
            }
            if (drop) {
                removed++;
            } else {
                kept.put(idea);
            }
        }
        save(s, kept);
        return ok(new JSONObject().put("count", removed)).toString();
    }

    private static String like(StandInServer s, Map<String, String> params) throws IOException, JSONException {
        String user = params.get("usr");
        String topicId = params.get("topicId");
        JSONArray ideas = load(s);
        for (int i = 0; i < ideas.length(); i++) {
            JSONObject idea = ideas.getJSONObject(i);
            if (idea.optString("topic_id").equals(topicId)) {
                JSONArray likers = idea.optJSONArray("likers");
                JSONArray next = new JSONArray();
                boolean had = false;
                for (int k = 0; likers != null && k < likers.length(); k++) {
                    if (likers.optString(k).equalsIgnoreCase(user)) {
                        had = true;
                    } else {
                        next.put(likers.optString(k));
                    }
                }
                if (!had) {
                    next.put(user);
                }
                idea.put("likers", next);
                save(s, ideas);
                return ok(new JSONObject().put("liked", !had).put("like_num", next.length())).toString();
            }
        }
        return error(1, "no such topic " + topicId);
    }

    // ---- reads ----

    /**
     * The public ideas of one kind (paragraph or percent) of a book, oldest first.
     */
    private static List<JSONObject> publicIdeas(StandInServer s, String bookId, boolean percent)
            throws IOException, JSONException {
        JSONArray ideas = load(s);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < ideas.length(); i++) {
            JSONObject idea = ideas.getJSONObject(i);
            if (idea.optString("book_id").equals(bookId) && idea.optBoolean("percent") == percent
                    && idea.optInt("notes_type") == 2 && idea.optString("content").length() > 0) {
                list.add(idea);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optLong("time"), b.optLong("time"));
            }
        });
        return list;
    }

    /**
     * An idea as the client's ServerIdeaBean.json2Bean reads it, liked as seen by user.
     */
    private static JSONObject out(JSONObject idea, String user) throws JSONException {
        JSONArray likers = idea.optJSONArray("likers");
        boolean liked = false;
        for (int k = 0; likers != null && k < likers.length(); k++) {
            liked |= likers.optString(k).equalsIgnoreCase(user);
        }
        JSONObject o = new JSONObject();
        o.put("id", idea.optString("topic_id"));
        o.put("topic_id", idea.optString("topic_id"));
        o.put("circle_id", idea.optString("circle_id"));
        o.put("content", idea.optString("content"));
        o.put("uniquecheck", idea.optString("uniquecheck"));
        o.put("user_name", idea.optString("user_name"));
        o.put("nick_name", idea.optString("nick_name", idea.optString("user_name")));
        o.put("level", idea.optInt("level"));
        o.put("is_vip", idea.optBoolean("is_vip"));
        o.put("like_num", likers == null ? 0 : likers.length());
        o.put("liked", liked);
        o.put("tag", idea.optString("tag"));
        o.put("time", String.valueOf(idea.optLong("time")));
        o.put("comment_num", idea.optInt("comment_num"));
        return o;
    }

    private static String groupKey(double group) {
        return group == Math.rint(group) ? String.valueOf((long) group) : String.valueOf(group);
    }

    /**
     * Counts (and with fetchData=1 the ideas) of chapters startChapterId to startChapterId + step:
     * {"chapter_counts":{chapter:{group:n}},"data":{chapter:{group:[idea]}}}.
     */
    private static String counts(StandInServer s, Map<String, String> params, boolean percent)
            throws IOException, JSONException {
        String bookId = params.get("bookId");
        int start = Integer.parseInt(params.get("startChapterId"));
        int step = params.containsKey("step") ? Integer.parseInt(params.get("step")) : 0;
        boolean fetch = "1".equals(params.get("fetchData"));
        String user = params.get("usr");
        JSONObject chapterCounts = new JSONObject();
        JSONObject data = new JSONObject();
        for (int chapter = start; chapter <= start + step; chapter++) {
            chapterCounts.put(String.valueOf(chapter), new JSONObject());
            if (fetch) {
                data.put(String.valueOf(chapter), new JSONObject());
            }
        }
        for (JSONObject idea : publicIdeas(s, bookId, percent)) {
            int chapter = idea.optInt("chapter_id");
            if (chapter < start || chapter > start + step) {
                continue;
            }
            String key = groupKey(idea.optDouble("group"));
            JSONObject groups = chapterCounts.getJSONObject(String.valueOf(chapter));
            groups.put(key, groups.optInt(key) + 1);
            if (fetch) {
                JSONObject lists = data.getJSONObject(String.valueOf(chapter));
                JSONArray list = lists.optJSONArray(key);
                if (list == null) {
                    list = new JSONArray();
                    lists.put(key, list);
                }
                list.put(out(idea, user));
            }
        }
        return ok(new JSONObject().put("chapter_counts", chapterCounts).put("data", data)).toString();
    }

    /**
     * One page of a paragraph's ideas, newest first: {"total":n,"data":[idea]}. A negative value
     * pages through every paragraph of the chapter.
     */
    private static String paragraphPage(StandInServer s, Map<String, String> params) throws IOException, JSONException {
        String bookId = params.containsKey("bookId") ? params.get("bookId") : params.get("bid");
        int chapter = Integer.parseInt(params.get("chapterId"));
        double value = Double.parseDouble(params.get("value"));
        int page = Math.max(1, Integer.parseInt(params.get("page")));
        int size = Math.max(1, Integer.parseInt(params.get("size")));
        List<JSONObject> matches = new ArrayList<JSONObject>();
        for (JSONObject idea : publicIdeas(s, bookId, false)) {
            if (value < 0 || (idea.optInt("chapter_id") == chapter && idea.optDouble("group") == value)) {
                matches.add(idea);
            }
        }
        Collections.reverse(matches);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < matches.size() && i < page * size; i++) {
            list.put(out(matches.get(i), params.get("usr")));
        }
        return ok(new JSONObject().put("total", matches.size()).put("data", list)).toString();
    }

    /**
     * One page of each asked percent group of a chapter, newest first:
     * {"total":{"0":n},"data":{group:[idea]}}, n counting every idea of the asked groups.
     */
    private static String percentPage(StandInServer s, Map<String, String> params) throws IOException, JSONException {
        String bookId = params.get("bookId");
        int chapter = Integer.parseInt(params.get("chapterId"));
        int page = Math.max(1, Integer.parseInt(params.get("page")));
        int size = Math.max(1, Integer.parseInt(params.get("size")));
        TreeMap<Double, List<JSONObject>> groups = new TreeMap<Double, List<JSONObject>>();
        for (String key : params.get("value").split(",")) {
            if (key.trim().length() > 0) {
                groups.put(Double.parseDouble(key.trim()), new ArrayList<JSONObject>());
            }
        }
        int total = 0;
        for (JSONObject idea : publicIdeas(s, bookId, true)) {
            List<JSONObject> list = groups.get(idea.optDouble("group"));
            if (idea.optInt("chapter_id") == chapter && list != null) {
                list.add(0, idea);
                total++;
            }
        }
        JSONObject data = new JSONObject();
        for (Map.Entry<Double, List<JSONObject>> e : groups.entrySet()) {
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < e.getValue().size() && i < page * size; i++) {
                list.put(out(e.getValue().get(i), params.get("usr")));
            }
            data.put(groupKey(e.getKey()), list);
        }
        return ok(new JSONObject().put("total", new JSONObject().put("0", total)).put("data", data)).toString();
    }

    /**
     * The book's public ideas, newest first, as the notes page's wonderful notes.
     */
    private static String wonderful(StandInServer s, Map<String, String> params) throws IOException, JSONException {
        String bookId = params.get("bookId");
        int page = params.containsKey("page") ? Math.max(1, Integer.parseInt(params.get("page"))) : 1;
        int size = params.containsKey("pageSize") ? Math.max(1, Integer.parseInt(params.get("pageSize"))) : 20;
        String user = params.get("usr");
        List<JSONObject> all = new ArrayList<JSONObject>(publicIdeas(s, bookId, false));
        all.addAll(publicIdeas(s, bookId, true));
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("time"), a.optLong("time"));
            }
        });
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            JSONObject idea = all.get(i);
            JSONObject o = out(idea, user);
            JSONObject note = new JSONObject();
            note.put("status", "normal");
            note.put("id", Long.parseLong(idea.optString("topic_id", "0").replaceAll("\\D", "0")));
            note.put("liked", o.optBoolean("liked"));
            note.put("reply_num", idea.optInt("comment_num"));
            note.put("like_num", o.optInt("like_num"));
            note.put("is_author", 0);
            note.put("name", idea.optString("user_name"));
            note.put("ts", String.valueOf(idea.optLong("time")));
            note.put("content", idea.optString("content"));
            note.put("circle", new JSONObject().put("circle_code", idea.optString("circle_id")));
            note.put("user", new JSONObject().put("name", idea.optString("user_name"))
                    .put("nick", o.optString("nick_name")).put("level", o.optInt("level")));
            note.put("ext", new JSONObject().put("note", new JSONObject()
                    .put("chapter", idea.optInt("chapter_id"))
                    .put("book", Long.parseLong(bookId.replaceAll("\\D", "0")))
                    .put("chapter_name", idea.optString("chapter_name"))
                    .put("summary", idea.optString("summary"))
                    .put("makeTime", String.valueOf(idea.optLong("time")))));
            list.put(note);
        }
        int totalPage = (all.size() + size - 1) / size;
        JSONObject pageInfo = new JSONObject().put("current_page", page).put("page_size", size)
                .put("total_page", totalPage).put("total_record", all.size());
        return ok(new JSONObject().put("list", list).put("noteCount", all.size()).put("pageInfo", pageInfo)).toString();
    }

    private static JSONObject ok(Object body) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "").put("body", body);
    }

    private static String error(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).toString();
        } catch (JSONException e) {
            return "{\"code\":" + code + "}";
        }
    }
}
