/*
 * Registers five handlers on the given server, each reading or writing under its data folder; the
 * rlog and upload routes share one counter, so stored report numbers rise across both routes and
 * start again from 1 when the process restarts.
 */
package com.torbedor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * STAND-IN endpoints of the network layer's own jobs, part of StandInServer:
 * <ul>
 * <li>/files/&lt;path&gt;: the data folder's files/&lt;path&gt;, with Range and gzip.</li>
 * <li>/cloudconf/confs: the DNS backup config, from the data folder's dnsconf.json, as
 * {code:0, body:{data:base64(config), sign}}; the sign is made with this server's own RSA key,
 * which the program's fixed key does not verify.</li>
 * <li>/log_agent/rlog: the silent open-book failure log (form fields data, public_params, topic),
 * stored as reports/rlog-N.json.</li>
 * <li>/log_agent/upload: a report zip (multipart part "file", fields field and severity) that
 * holds report.json, stored as reports/&lt;field&gt;-N.zip.</li>
 * <li>/stat/launch: launch statistics, appended to stats/launch.log.</li>
 * </ul>
 * Each answers {"code":0,...} when the request carries what it needs, else {"code":1,"msg":...}.
 */
public class NetworkRoutes {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    public static void register(final StandInServer s) {
        s.route("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String rel = ex.getRequestURI().getPath().substring("/files/".length());
                if (rel.contains("..")) {
                    StandInServer.send(ex, 403, "text/plain", "forbidden".getBytes("UTF-8"));
                    return;
                }
                File file = s.file("files/" + rel);
                StandInServer.sendFile(ex, file, contentType(rel));
            }
        });

        // A fresh key pair is made on each register call, so every server run signs the DNS config
        // with a different key, unlike the service's single fixed key.
        final KeyPair keyPair = newKeyPair();
        s.route("/cloudconf/confs", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                File conf = s.file("dnsconf.json");
                if (!conf.isFile()) {
                    StandInServer.sendJson(ex, error("no dns config"));
                    return;
                }
                String config = new String(StandInServer.readFile(conf), "UTF-8");
                try {
                    new JSONObject(config);
                    Signature signature = Signature.getInstance("SHA1withRSA");
                    signature.initSign(keyPair.getPrivate());
                    signature.update(config.getBytes("UTF-8"));
                    JSONObject body = new JSONObject();
                    body.put("data", Base64.getEncoder().encodeToString(config.getBytes("UTF-8")));
                    body.put("sign", Base64.getEncoder().encodeToString(signature.sign()));
                    StandInServer.sendJson(ex, new JSONObject().put("code", 0).put("body", body).toString());
                } catch (Exception e) {
                    StandInServer.sendJson(ex, error("bad dns config: " + e.getMessage()));
                }
            }
        });

        s.route("/log_agent/rlog", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                String data = form.get("data");
                try {
                    JSONObject event = new JSONObject(data);
                    if (!event.has("event_id") || !event.has("params")) {
                        throw new IllegalArgumentException("no event_id or params");
                    }
                    JSONObject stored = new JSONObject();
                    stored.put("topic", form.get("topic"));
                    stored.put("data", event);
                    String publicParams = form.get("public_params");
                    stored.put("public_params", publicParams == null || publicParams.isEmpty()
                            ? new JSONObject() : new JSONObject(publicParams));
                    String name = "rlog-" + COUNTER.incrementAndGet() + ".json";
                    write(s.file("reports/" + name), stored.toString().getBytes("UTF-8"));
                    StandInServer.sendJson(ex, new JSONObject().put("code", 0).put("stored", name).toString());
                } catch (Exception e) {
                    StandInServer.sendJson(ex, error("bad log: " + e.getMessage()));
                }
            }
        });

        s.route("/log_agent/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, StandInServer.Part> parts = StandInServer.multipart(ex);
                StandInServer.Part file = parts.get("file");
                StandInServer.Part field = parts.get("field");
                if (file == null || field == null || !hasEntry(file.data, "report.json")) {
                    StandInServer.sendJson(ex, error("no report zip"));
                    return;
                }
                String name = field.text().replaceAll("[^A-Za-z0-9_]", "_") + "-" + COUNTER.incrementAndGet() + ".zip";
                write(s.file("reports/" + name), file.data);
                try {
                    StandInServer.sendJson(ex, new JSONObject().put("code", 0).put("stored", name).toString());
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        });

        s.route("/stat/launch", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> query = StandInServer.query(ex);
                Map<String, String> form = StandInServer.form(ex);
                String line = query.get("action") + "\t" + query.get("usr") + "\t" + form.get("datapoint") + "\n";
                File log = s.file("stats/launch.log");
                log.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(log, true);
                try {
                    out.write(line.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                try {
                    StandInServer.sendJson(ex, new JSONObject().put("code", 0).toString());
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        });
    }

    private static String error(String msg) {
        try {
            return new JSONObject().put("code", 1).put("msg", msg).toString();
        } catch (Exception e) {
            return "{\"code\":1}";
        }
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean hasEntry(byte[] zip, String name) {
        try {
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
            try {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    if (name.equals(entry.getName())) {
                        return true;
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Not a zip.
        }
        return false;
    }

    private static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (lower.endsWith(".txt") || lower.endsWith(".xml")) {
            return (lower.endsWith(".xml") ? "text/xml" : "text/plain") + "; charset=utf-8";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }
}
