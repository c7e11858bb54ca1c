package com.torbedor.iReader.hotfix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin.meta of a plugin, a JSON object:
 * {"name", "cfgName" (the plugin id), "version", "mainClass", "minVersion", "maxVersion" (host
 * versions it supports, like "7.0.0"), "packageNames" (host packages it belongs to), "otherInfo"
 * (free JSON text), "fileList": [{"fileName", "fileMD5"}]}. toString gives the same JSON back,
 * which is how the installed list is saved.
 */
public class Plug_Manifest {

    public static class FileList {
        public String fileName;
        public String fileMD5;
    }

    public String name;
    public String cfgName;
    public String version;
    public String mainClass;
    public String minVersion = "";
    public String maxVersion = "";
    public String otherInfo;
    public ArrayList<FileList> fileList;
    private final ArrayList<String> packageNames = new ArrayList<String>();

    public Plug_Manifest(String meta) {
        try {
            JSONObject json = new JSONObject(meta);
            name = json.optString("name", null);
            cfgName = json.optString("cfgName", null);
            version = json.has("version") ? json.optString("version") : null;
            mainClass = json.optString("mainClass", null);
            minVersion = json.optString("minVersion", "");
            maxVersion = json.optString("maxVersion", "");
            otherInfo = json.has("otherInfo") ? json.optString("otherInfo") : null;
            JSONArray packages = json.optJSONArray("packageNames");
            if (packages != null) {
                for (int i = 0; i < packages.length(); i++) {
                    packageNames.add(packages.optString(i));
                }
            }
            JSONArray files = json.optJSONArray("fileList");
            if (files != null) {
                fileList = new ArrayList<FileList>();
                for (int i = 0; i < files.length(); i++) {
                    JSONObject file = files.optJSONObject(i);
                    if (file == null) {
                        continue;
                    }
                    FileList item = new FileList();
                    item.fileName = file.optString("fileName");
                    item.fileMD5 = file.optString("fileMD5");
                    fileList.add(item);
                }
            }
        } catch (JSONException e) {
            // unreadable meta: every field stays empty, so no version and no files
        }
    }

    /**
     * The version as a number, or null when the meta has none.
     */
    public Double getVersion() {
        if (version == null || version.length() == 0) {
            return null;
        }
        try {
            return Double.valueOf(version);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public List<String> getPackageNames() {
        return packageNames;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("cfgName", cfgName);
            json.put("version", version);
            json.put("mainClass", mainClass);
            json.put("minVersion", minVersion);
            json.put("maxVersion", maxVersion);
            json.put("otherInfo", otherInfo);
            json.put("packageNames", new JSONArray(packageNames));
            if (fileList != null) {
                JSONArray files = new JSONArray();
                for (FileList f : fileList) {
                    JSONObject file = new JSONObject();
                    file.put("fileName", f.fileName);
                    file.put("fileMD5", f.fileMD5);
                    files.put(file);
                }
                json.put("fileList", files);
            }
        } catch (JSONException e) {
            // values are strings and arrays: put does not fail
        }
        return json.toString();
    }
}
