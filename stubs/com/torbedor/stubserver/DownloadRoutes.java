package com.torbedor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * STAND-IN endpoints of the book download server, part of StandInServer. Every answer is worked
 * out from the books of the data folder:
 * <pre>
 * books/&lt;bid&gt;/book.json         {"name":..., "chapters":N, "free":F, "price":P}: chapters 1..F are
 *                               free, the others cost P each and are never handed out (no payment
 *                               can be made, see FeeRoutes)
 * books/&lt;bid&gt;/chapters/&lt;n&gt;.cap   ebk3 chapter n (1-based)
 * books/&lt;bid&gt;/book.ebk3        the whole ebk3 file
 * books/&lt;bid&gt;/epub/&lt;n&gt;.epub     serialized-epub chapter n
 * books/&lt;bid&gt;/epub/book, res, chaplist, prezip   serialized-epub book, resource, chapter list,
 *                               pre-zip files
 * </pre>
 * Routes:
 * <ul>
 * <li>/download/ebk3/info?bid=: {code:0, body:{maxChapId, type, downUrl, assetInfo, fileName}}.</li>
 * <li>/download/ebk3/pack?bid=&amp;startChapID=S: a zip of &lt;bid&gt;_&lt;n&gt;.cap for the free chapters
 * S..S+9, with an "end" entry when the last chapter is in it; 402 when none of them is free.</li>
 * <li>/download/pack?bookId=&amp;startChapID=&amp;endChapID=: the same zip for a chapter range.</li>
 * <li>/download/ebk3/chapter?bid=&amp;cp=, /download/epub/chapter?bid=&amp;cid=: one free chapter.</li>
 * <li>/download/ebk3/chapters?fmt=xml&amp;bid=&amp;sid=S&amp;vs=, /download/epub/chapters?...: the chapter
 * list from chapter S on, as XML
 * &lt;cb&gt;&lt;vs/&gt;&lt;pvs/&gt;&lt;bs/&gt;&lt;page&gt;&lt;totalRecord/&gt;&lt;/page&gt;&lt;cls&gt;&lt;cp&gt;&lt;id/&gt;&lt;cn/&gt;&lt;cv/&gt;&lt;wc/&gt;&lt;cs/&gt;&lt;/cp&gt;...
 * &lt;/cls&gt;&lt;/cb&gt;: list version 1, id the 1-based chapter number, cn the first line of its chapter
 * file (ebk3 or serialized-epub, else the number), wc the file's length in characters (0 without a
 * file).</li>
 * <li>/download/book?bid=: the whole file, with Range, when every chapter is free and it is there;
 * else the book's header, to which the app appends the chapters it may have.</li>
 * <li>/download/ebk3/header?bid=: the header, the line "EBK3 &lt;bid&gt; &lt;chapters&gt; &lt;name&gt;".</li>
 * <li>/download/epub/file|res|chapterlist|prezip?bid=: those files.</li>
 * <li>/download/chappack?bid=: pack info {code:0, body:{maxChapId, fileName, type, downUrl,
 * assetInfo}}; /download/chappack/list?bid=&amp;startChapID=S (POST): the next page of free
 * chapters {code, body:{file_id, end, chapter_list:[{chapter_id, DownloadUrl}]}}.</li>
 * <li>/bookshelf/add?bid=: {status:0, command}, the command that puts the book on the shelf as a
 * serialized book (see shelfCommand); {code:1, msg} for a book the data folder doesn't have.</li>
 * <li>/backup/upload: a settings backup (multipart part "localSet"), kept as backup/latest.zip;
 * /backup/restore: that zip.</li>
 * </ul>
 */
public class DownloadRoutes {

    static final int PACK_SIZE = 10;

    /**
     * A book of the data folder.
     */
    static class Book {
        final int id;
        final File dir;
        final String name;
        final int chapters;
        final int free;
        final int price;

        Book(int id, File dir, JSONObject json) {
            this.id = id;
            this.dir = dir;
            this.name = json.optString("name", String.valueOf(id));
            this.chapters = json.optInt("chapters", 0);
            this.free = json.optInt("free", 0);
            this.price = json.optInt("price", 0);
        }

        /** Null when the data folder has no such book. */
        static Book load(StandInServer s, String bid) {
            try {
                int id = Integer.parseInt(bid);
                File dir = s.file("books/" + id);
                File json = new File(dir, "book.json");
                if (!json.isFile()) {
                    return null;
                }
                return new Book(id, dir, new JSONObject(new String(StandInServer.readFile(json), "UTF-8")));
            } catch (Exception e) {
                return null;
            }
        }

        boolean isFree(int chapter) {
            return price == 0 || chapter <= free;
        }

        boolean isAllFree() {
            return price == 0 || free >= chapters;
        }
    }

    public static void register(final StandInServer s) {
        s.route("/download/ebk3/info", new JsonBookHandler(s) {
            @Override
            String answer(Map<String, String> q, Book book) throws Exception {
                JSONObject body = new JSONObject();
                body.put("maxChapId", book.chapters);
                body.put("type", 1);
                body.put("downUrl", s.baseUrl() + "/download/ebk3/pack?bid=" + book.id);
                body.put("assetInfo", "");
                body.put("fileName", book.name + ".ebk3");
                return new JSONObject().put("code", 0).put("body", body).toString();
            }
        });

        s.route("/download/ebk3/pack", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = StandInServer.query(ex);
                Book book = Book.load(s, q.get("bid"));
                int start = intOf(q.get("startChapID"), 1);
                sendPack(ex, book, start, start + PACK_SIZE - 1);
            }
        });

        s.route("/download/pack", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = StandInServer.query(ex);
                Book book = Book.load(s, q.get("bookId"));
                int start = intOf(q.get("startChapID"), 1);
                sendPack(ex, book, start, intOf(q.get("endChapID"), start));
            }
        });

        s.route("/download/ebk3/chapter", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = StandInServer.query(ex);
                sendChapter(ex, Book.load(s, q.get("bid")), intOf(q.get("cp"), 0), "chapters/%d.cap");
            }
        });

        s.route("/download/ebk3/chapters", chapterList(s, "chapters/%d.cap"));
        s.route("/download/epub/chapters", chapterList(s, "epub/%d.epub"));

        s.route("/download/epub/chapter", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = StandInServer.query(ex);
                sendChapter(ex, Book.load(s, q.get("bid")), intOf(q.get("cid"), 0), "epub/%d.epub");
            }
        });

        s.route("/download/book", new BookHandler(s) {
            @Override
            void send(HttpExchange ex, Book book) throws IOException {
                if (book.isAllFree() && new File(book.dir, "book.ebk3").isFile()) {
                    StandInServer.sendFile(ex, new File(book.dir, "book.ebk3"), "application/octet-stream");
                } else {
                    sendHeader(ex, book);
                }
            }
        });

        s.route("/download/ebk3/header", new BookHandler(s) {
            @Override
            void send(HttpExchange ex, Book book) throws IOException {
                sendHeader(ex, book);
            }
        });
        s.route("/download/epub/file", bookFile(s, "epub/book"));
        s.route("/download/epub/res", bookFile(s, "epub/res"));
        s.route("/download/epub/chapterlist", bookFile(s, "epub/chaplist"));
        s.route("/download/epub/prezip", bookFile(s, "epub/prezip"));

        s.route("/download/chappack", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                StandInServer.sendJson(ex, packInfo(s, Book.load(s, StandInServer.query(ex).get("bid"))));
            }
        });

        s.route("/download/chappack/list", new JsonBookHandler(s) {
            @Override
            String answer(Map<String, String> q, Book book) throws Exception {
                int start = intOf(q.get("startChapID"), 1);
                JSONArray list = new JSONArray();
                int last = Math.min(book.chapters, start + PACK_SIZE - 1);
                int end = 0;
                for (int n = Math.max(start, 1); n <= last && book.isFree(n); n++) {
                    list.put(new JSONObject().put("chapter_id", n)
                            .put("DownloadUrl", s.baseUrl() + "/download/epub/chapter?bid=" + book.id + "&cid=" + n));
                    end = n;
                }
                JSONObject body = new JSONObject();
                body.put("file_id", book.id);
                // The list also ends at the first chapter that is not free.
                body.put("end", end == book.chapters || (end > 0 && !book.isFree(end + 1)));
                body.put("chapter_list", list);
                return new JSONObject().put("code", list.length() > 0 ? 0 : 1)
                        .put("msg", list.length() > 0 ? "" : "unpaid").put("body", body).toString();
            }
        });

        s.route("/bookshelf/add", new JsonBookHandler(s) {
            @Override
            String answer(Map<String, String> q, Book book) throws Exception {
                return new JSONObject().put("status", 0).put("command", shelfCommand(s, book)).toString();
            }
        });

        s.route("/backup/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                StandInServer.Part part = StandInServer.multipart(ex).get("localSet");
                if (part == null || part.data.length == 0) {
                    StandInServer.sendJson(ex, error("no localSet part"));
                    return;
                }
                File file = s.file("backup/latest.zip");
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(part.data);
                } finally {
                    out.close();
                }
                StandInServer.sendJson(ex, "{\"code\":0,\"msg\":\"\"}");
            }
        });

        s.route("/backup/restore", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                StandInServer.sendFile(ex, s.file("backup/latest.zip"), "application/zip");
            }
        });
    }

    /**
     * The pack info answer for a book: its chapter count, file name and the address of the chapter
     * list pages.
     */
    static String packInfo(StandInServer s, Book book) {
        if (book == null) {
            return error("no such book");
        }
        try {
            JSONObject body = new JSONObject();
            body.put("maxChapId", book.chapters);
            body.put("fileName", book.name);
            body.put("type", 1);
            body.put("downUrl", s.baseUrl() + "/download/chappack/list?bid=" + book.id);
            body.put("assetInfo", "");
            return new JSONObject().put("code", 0).put("body", body).toString();
        } catch (Exception e) {
            return error(e.getMessage());
        }
    }

    /**
     * A "download" command of a serialized book (type 5), which the app answers by putting the
     * book on the shelf and fetching its first chapter from the chapter list pages. Its Data holds
     * the order as the app's dispatcher parses it (Charging, download_info, bookCatalog) and the
     * DownloadInfo that the add-to-shelf calls read; nothing is bought.
     */
    static JSONObject shelfCommand(StandInServer s, Book book) throws Exception {
        String list = s.baseUrl() + "/download/chappack/list?bid=" + book.id;
        JSONObject order = new JSONObject().put("file_id", book.id).put("file_name", book.name).put("book_name", book.name)
                .put("chapter_id", 1).put("type", 5).put("DownloadUrl", list);
        JSONObject info = new JSONObject().put("FileId", book.id).put("FileName", book.name).put("Type", 5).put("DownloadUrl", list);
        JSONObject data = new JSONObject().put("Charging", new JSONObject().put("isBuy", 0)).put("download_info", order)
                .put("DownloadInfo", info).put("bookCatalog", new JSONObject().put("bookId", book.id).put("bookType", 1));
        return new JSONObject().put("Action", "download").put("Data", data);
    }

    /** A route that answers for the book "bid" of the data folder; 404 without it. */
    private abstract static class BookHandler implements HttpHandler {
        private final StandInServer s;

        BookHandler(StandInServer s) {
            this.s = s;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            Book book = Book.load(s, StandInServer.query(ex).get("bid"));
            if (book == null) {
                notFound(ex);
            } else {
                send(ex, book);
            }
        }

        abstract void send(HttpExchange ex, Book book) throws IOException;
    }

    /** A JSON answer for the book named by bid; a JSON error when there is none or it fails. */
    private abstract static class JsonBookHandler implements HttpHandler {
        private final StandInServer s;

        JsonBookHandler(StandInServer s) {
            this.s = s;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            Map<String, String> q = StandInServer.query(ex);
            Book book = Book.load(s, q.get("bid"));
            if (book == null) {
                StandInServer.sendJson(ex, error("no such book"));
                return;
            }
            try {
                StandInServer.sendJson(ex, answer(q, book));
            } catch (Exception e) {
                StandInServer.sendJson(ex, error(e.getMessage()));
            }
        }

        abstract String answer(Map<String, String> q, Book book) throws Exception;
    }

    private static HttpHandler bookFile(final StandInServer s, final String name) {
        return new BookHandler(s) {
            @Override
            void send(HttpExchange ex, Book book) throws IOException {
                StandInServer.sendFile(ex, new File(book.dir, name), "application/octet-stream");
            }
        };
    }

    /**
     * An ebk3 book without its chapters, as the engine stand-in reads it: the line
     * "EBK3 &lt;bid&gt; &lt;chapters&gt; &lt;name&gt;". The app appends the chapters it downloads.
     */
    private static void sendHeader(HttpExchange ex, Book book) throws IOException {
        StandInServer.send(ex, 200, "application/octet-stream", ("EBK3 " + book.id + " " + book.chapters + " " + book.name + "\n").getBytes("UTF-8"));
    }

    private static void sendChapter(HttpExchange ex, Book book, int chapter, String pattern) throws IOException {
        if (book == null || chapter < 1 || chapter > book.chapters) {
            notFound(ex);
        } else if (!book.isFree(chapter)) {
            unpaid(ex);
        } else {
            StandInServer.sendFile(ex, new File(book.dir, String.format(pattern, chapter)), "application/octet-stream");
        }
    }

    /**
     * A zip of the free chapters start..end (1-based) as &lt;bid&gt;_&lt;n&gt;.cap, plus "end" when the
     * book's last chapter is in it.
     */
    private static void sendPack(HttpExchange ex, Book book, int start, int end) throws IOException {
        if (book == null) {
            notFound(ex);
            return;
        }
        end = Math.min(end, book.chapters);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        int count = 0;
        boolean last = false;
        for (int n = Math.max(start, 1); n <= end; n++) {
            File cap = new File(book.dir, "chapters/" + n + ".cap");
            if (!book.isFree(n) || !cap.isFile()) {
                break;
            }
            zip.putNextEntry(new ZipEntry(book.id + "_" + n + ".cap"));
            zip.write(StandInServer.readFile(cap));
            zip.closeEntry();
            count++;
            last = n == book.chapters;
        }
        if (last) {
            zip.putNextEntry(new ZipEntry("end"));
            zip.closeEntry();
        }
        zip.close();
        if (count == 0) {
            unpaid(ex);
            return;
        }
        StandInServer.send(ex, 200, "application/zip", bytes.toByteArray());
    }

    static int intOf(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * A book's chapter list from chapter sid on, titled from its chapter files (named by pattern).
     */
    private static HttpHandler chapterList(final StandInServer s, final String pattern) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = StandInServer.query(ex);
                Book book = Book.load(s, q.get("bid"));
                if (book == null) {
                    notFound(ex);
                    return;
                }
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><cb><vs>1</vs><pvs>0</pvs><bs>N</bs>");
                xml.append("<page><totalRecord>").append(book.chapters).append("</totalRecord></page><cls>");
                for (int n = Math.max(1, intOf(q.get("sid"), 1)); n <= book.chapters; n++) {
                    File file = new File(book.dir, String.format(pattern, n));
                    String text = file.isFile() ? new String(StandInServer.readFile(file), "UTF-8") : "";
                    String title = text.trim().split("\n", 2)[0].trim();
                    xml.append("<cp><id>").append(n).append("</id><cn>").append(escape(title.isEmpty() ? String.valueOf(n) : title))
                            .append("</cn><cv>0</cv><wc>").append(text.length()).append("</wc><cs>0</cs></cp>");
                }
                xml.append("</cls></cb>");
                StandInServer.send(ex, 200, "text/xml; charset=utf-8", xml.toString().getBytes("UTF-8"));
            }
        };
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void notFound(HttpExchange ex) throws IOException {
        StandInServer.send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8"));
    }

    private static void unpaid(HttpExchange ex) throws IOException {
        StandInServer.send(ex, 402, "text/plain; charset=utf-8", "unpaid".getBytes("UTF-8"));
    }

    static String error(String msg) {
        try {
            return new JSONObject().put("code", 1).put("msg", String.valueOf(msg)).toString();
        } catch (Exception e) {
            return "{\"code\":1}";
        }
    }
}
