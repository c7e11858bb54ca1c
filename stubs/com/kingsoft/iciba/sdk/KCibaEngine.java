/*
 * Stand-in for the Kingsoft iciba dictionary SDK (com.kingsoft.iciba.sdk.KCibaEngine), which is
 * not served by a public registry. It looks words up in the plain-text dictionary installed with
 * installEngine and answers in the JSON shape its callers parse. It has no network lookup and no
 * recorded voices, so a voice request always answers "not found".
 *
 * Dictionary file (UTF-8; when the path is a folder, every file in it): one entry a line,
 *   word|british phonetic|american phonetic|part:meaning;meaning|part:meaning...
 * Empty lines and lines starting with # are skipped; words match case-insensitively.
 */
package com.kingsoft.iciba.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kingsoft.iciba.sdk.interfaces.IWordParaphraseResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

public class KCibaEngine {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String[]> entries = new HashMap<String, String[]>();

    public KCibaEngine(Context context) {
    }

    /**
     * Loads the dictionary at dictPath. Returns false when nothing could be read.
     */
    public boolean installEngine(String xmlPath, String dictPath, long key, boolean overwrite) {
        synchronized (entries) {
            entries.clear();
            if (dictPath == null) {
                return false;
            }
            File dict = new File(dictPath);
            File[] files = dict.isDirectory() ? dict.listFiles() : new File[]{dict};
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        load(file);
                    }
                }
            }
            return !entries.isEmpty();
        }
    }

    private void load(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\|", -1);
                if (fields[0].trim().length() > 0) {
                    entries.put(fields[0].trim().toLowerCase(Locale.ROOT), fields);
                }
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void setNetEnable(boolean enable) {
    }

    /**
     * Looks the word up off the calling thread and answers on the main thread. With searchType 1
     * a voice is asked for (answered with status 0, none found); otherwise the paraphrase, status
     * 1 with the entry or status 0 when the word is not in the dictionary.
     */
    public void startGetWordParaphraseAndVoice(final String word, final int searchType, int voiceType,
                                               Object extra, int localFirst, final IWordParaphraseResult callback) {
        if (callback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result;
                final int type = searchType == 1 ? 1 : 0;
                if (type == 1) {
                    result = "{\"status\":0}";
                } else {
                    result = paraphrase(word);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.wordParaphraseAndVoiceResult(result, type);
                    }
                });
            }
        }, "KCibaEngine").start();
    }

    private String paraphrase(String word) {
        String[] fields;
        synchronized (entries) {
            fields = word == null ? null : entries.get(word.trim().toLowerCase(Locale.ROOT));
        }
        JSONObject answer = new JSONObject();
        try {
            if (fields == null) {
                answer.put("status", 0);
                return answer.toString();
            }
            JSONObject symbol = new JSONObject();
            symbol.put("word_symbol", fields[0].trim());
            symbol.put("ph_en", fields.length > 1 ? fields[1].trim() : "");
            symbol.put("ph_am", fields.length > 2 ? fields[2].trim() : "");
            JSONArray parts = new JSONArray();
            for (int i = 3; i < fields.length; i++) {
                String field = fields[i].trim();
                if (field.length() == 0) {
                    continue;
                }
                int colon = field.indexOf(':');
                JSONObject part = new JSONObject();
                part.put("part", colon < 0 ? "" : field.substring(0, colon).trim());
                JSONArray means = new JSONArray();
                for (String mean : field.substring(colon + 1).split(";")) {
                    if (mean.trim().length() > 0) {
                        means.put(mean.trim());
                    }
                }
                part.put("means", means);
                parts.put(part);
            }
            symbol.put("parts", parts);
            JSONObject baseInfo = new JSONObject();
            baseInfo.put("symbols", new JSONArray().put(symbol));
            answer.put("status", 1);
            answer.put("message", new JSONObject().put("baseInfo", baseInfo));
        } catch (JSONException e) {
        }
        return answer.toString();
    }
}
