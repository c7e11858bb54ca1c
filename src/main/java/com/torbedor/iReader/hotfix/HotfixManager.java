/*
 * Reads the saved list of installed plugins and returns it as a map from plugin id to the
 * Plug_Manifest parsed from that entry's meta. The whole file is read as UTF-8 JSON text; a
 * missing file or an empty parse gives an empty map, and a failure gives whatever entries were
 * parsed before it.
 */
package com.torbedor.iReader.hotfix;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the list of installed plugins that PluginManager saves (installedlist.plugin in the
 * plugin folder, a JSON array of {id, meta}).
 */
public class HotfixManager {

    public static HashMap<String, Plug_Manifest> getAllPluginList(Context context) {
        HashMap<String, Plug_Manifest> plugins = new HashMap<String, Plug_Manifest>();
        File file = new File(PluginPath.getInsidePluginPath() + "installedlist.plugin");
        if (!file.exists()) {
            return plugins;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // One read may return fewer bytes than asked, so the loop continues until the buffer
            // is full or the stream ends, and only the bytes actually read are decoded.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONArray array = JSONArray.parseArray(new String(data, 0, read, "UTF-8"));
            if (array == null) {
                return plugins;
            }
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                String id = item.getString("id");
                String meta = item.getString("meta");
                // Entries lacking an id or meta are skipped; a repeated id keeps the later entry's
                // manifest.
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(meta)) {
                    plugins.put(id, new Plug_Manifest(meta));
                }
            }
        } catch (Exception e) {
            // Any failure, including a non-object entry, stops parsing but still returns the
            // plugins gathered so far.
            LogUtil.E("log", e.getMessage());
        } finally {
            FileUtil.close(in);
        }
        return plugins;
    }
}
