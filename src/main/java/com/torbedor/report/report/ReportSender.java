/*
 * send first shows the collector's user message as a toast, then stops for INFO. Otherwise it has
 * the collector gather its data and writes a zip, named by the current time, into the cache
 * folder. It then posts that zip with the field name and lower-case severity to a host from
 * ReportManager. The listener deletes the zip on an error event (0) or a text-body event (5), so
 * an answered or failed upload leaves no file behind.
 */
package com.torbedor.report.report;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.report.ReportManager;
import com.torbedor.report.Severity;
import com.torbedor.report.collector.base.CollectorBase;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Sends one report: shows the collector's message to the user, and unless the report is only
 * INFO (a cause on the user's side), uploads a zip of the collected files with a "report.json"
 * of the messages to the report host's "log_agent/upload".
 */
public class ReportSender {

    private final Severity severity;

    ReportSender(Severity severity) {
        this.severity = severity;
    }

    public void send(CollectorBase collector) {
        String message = collector.getShowUserMessage();
        if (message != null && message.length() > 0) {
            AppState.showToast(message);
        }
        if (severity == Severity.INFO) {
            return;
        }
        // collectBySelf runs only after the INFO check, so reports that are not uploaded gather no
        // files.
        collector.collectBySelf();
        final File zip = new File(AppPaths.getCacheDir(), "report_" + System.currentTimeMillis() + ".zip");
        try {
            writeZip(collector, zip);
        } catch (Exception e) {
            LogUtil.e("ReportSender : zip fail", e);
            // A partly written zip is removed and nothing is uploaded.
            zip.delete();
            return;
        }
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("field", collector.getReportField().getName());
        fields.put("severity", severity.name().toLowerCase());
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object obj) {
                if (what == 0 || what == 5) {
                    zip.delete();
                }
            }
        });
        channel.getUrlFilePost(ReportManager.getRadomHost() + "log_agent/upload", fields, zip.getAbsolutePath(), false);
    }

    private void writeZip(CollectorBase collector, File zip) throws Exception {
        zip.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            JSONObject report = new JSONObject();
            report.put("field", collector.getReportField().getName());
            report.put("severity", severity.name().toLowerCase());
            // Extras and messages become nested JSON objects of string pairs next to the field and
            // severity.
            report.put("extras", new JSONObject(collector.getExtras()));
            report.put("messages", new JSONObject(collector.getUploadMessages()));
            out.putNextEntry(new ZipEntry("report.json"));
            out.write(report.toString().getBytes("UTF-8"));
            out.closeEntry();
            for (File file : collector.getUploadFiles()) {
                addEntry(out, file, file.getName());
            }
        } finally {
            out.close();
        }
    }

    /**
     * Entry names keep the folder path below the uploaded file, e.g. a folder "logs" holding
     * "a.txt" gives "logs/a.txt"; empty folders add nothing, and paths that are neither file nor
     * folder are skipped.
     */
    private void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        if (!file.isFile()) {
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
