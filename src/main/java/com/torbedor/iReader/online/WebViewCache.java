/*
 * Keeps an on-disk cache of web resources for WebView. updateCachePre requests a JSON config and
 * sends the saved ETag and Last-Modified so the server can skip an unchanged reply. When a body
 * arrives, parseConfig loads up to three domains, up to fifteen resources and one zip entry into
 * the instance fields, and cleanAndDownload deletes unlisted files and fetches the missing ones,
 * or the zip when enough are missing. downloadSource tries each domain in turn.
 * shouldInterceptRequest is static and answers .css and .js requests from whatever files the cache
 * directory holds.
 */
package com.torbedor.iReader.online;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.ZipUtils;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// WebView 离线资源缓存
public class WebViewCache {

    private List<String> domains;
    private List<CacheResource> sources;
    /**
     * Maps each configured file name to true while it is still missing on disk; cleanAndDownload
     * sets it to false for each file it finds.
     */
    private HashMap<String, Boolean> cacheFlags;
    /**
     * Bundle of resources that is downloaded instead of the individual files once their missing
     * sizes add up to its size.
     */
    private CacheResource zipResource;

    class CacheResource {
        public String url;
        public int size;
        public String fileName;
    }

    public WebViewCache() {
        initCacheFile();
        initVariable();
    }

    // 校验离线资源文件是否存在并完整
    private boolean isCacheValid(final String filePath, final int size) {
        // A file whose size differs from the configured size, such as a partial download, counts
        // as invalid.
        return FileUtil.isExist(filePath) && FileUtil.getSize(filePath) == size;
    }

    // 下载资源，失败时依次尝试下一个域名
    private void downloadSource(final CacheResource resource, final int index) {
        // Once every domain has been tried, the saved tags are cleared so the next updateCachePre
        // sends no conditional headers and gets the full config again.
        if (index >= domains.size()) {
            SocketPreferences.getInstance().setString("webview_cache_http", "");
        }
        if (index >= domains.size() || null == resource || resource.size <= 0
                || TextUtils.isEmpty(resource.url) || TextUtils.isEmpty(resource.fileName)
                || !isInsideCacheDir(getCacheFilePath(resource.fileName))) {
            return;
        }
        HttpChannel hc = new HttpChannel();
        // Downloading to a .tmp name keeps a partial file from being served by
        // shouldInterceptRequest, which only looks up the final name.
        final String tmpPath = getCacheFilePath(resource.fileName) + ".tmp";
        hc.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
                // Event 0 moves on to the next domain; event 7 checks the finished temp file.
                if (what == 0) {
                    downloadSource(resource, index + 1);
                } else if (what == 7) {
                    if (isCacheValid(tmpPath, resource.size)) {
                        String cachePath = getCacheFilePath(resource.fileName);
                        // The temp file gets its real name only after its size matches the config.
                        FileUtil.rename(tmpPath, cachePath);
                        if (resource.fileName.endsWith(".zip")) {
                            ZipUtils zip = new ZipUtils();
                            // A zip is extracted into the cache directory and then removed; if
                            // extraction fails, the tags are cleared so the config is fetched in
                            // full next time.
                            if (zip.unzip(cachePath, AppPaths.getWebViewCacheDir(), true)) {
                                FileUtil.delete(cachePath);
                            } else {
                                SocketPreferences.getInstance().setString("webview_cache_http", "");
                            }
                        }
                    } else {
                        // A size mismatch discards the temp file and retries the same resource
                        // from the next domain.
                        FileUtil.delete(tmpPath);
                        downloadSource(resource, index + 1);
                    }
                }
            }
        });
        hc.getUrlFile(domains.get(index) + resource.url, tmpPath);
    }

    private static boolean isInsideCacheDir(String path) {
        try {
            String base = new File(AppPaths.getWebViewCacheDir()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator keeps a sibling directory whose name starts with the same
            // text from passing the prefix check.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public static String getCacheFilePath(String fileName) {
        return AppPaths.getWebViewCacheDir() + fileName;
    }

    public void initCacheFile() {
        FileUtil.createDir(AppPaths.getWebViewCacheDir());
    }

    public void initVariable() {
        if (null == domains) {
            domains = new ArrayList<String>();
        }
        if (null == sources) {
            sources = new ArrayList<CacheResource>();
        }
        if (null == cacheFlags) {
            cacheFlags = new HashMap<String, Boolean>();
        }
    }

    private static String loadCacheTags() {
        return SocketPreferences.getInstance().getString("webview_cache_http", "");
    }

    private static void saveCacheTags(String etag, String last_modified) {
        // Stored as "etag;last_modified" and split back on ';' by updateCachePre.
        String value = etag + ";" + last_modified;
        if (TextUtils.isEmpty(value)) {
            return;
        }
        SocketPreferences.getInstance().setString("webview_cache_http", value);
    }

    // 更新离线资源配置
    public void updateCachePre() {
        HttpChannel hc = new HttpChannel();
        // One-element arrays let the anonymous listener update values declared in this method.
        final String[] tags = new String[]{"", ""}; // {etag,last_modified}
        final boolean[] changed = new boolean[]{false};
        String storeValue = loadCacheTags();
        if (!TextUtils.isEmpty(storeValue)) {
            String[] results = storeValue.split(";");
            // Only a value that splits into exactly two parts adds conditional headers; because
            // split drops trailing empty strings, a stored "abc;" gives one part and no headers
            // are sent.
            if (results != null && results.length == 2) {
                tags[0] = results[0];
                tags[1] = results[1];
                hc.setRequestProperty("If-None-Match", tags[0]);
                hc.setRequestProperty("If-Modified-Since", tags[1]);
            }
        }
        hc.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
                // Event 10 carries the response headers; an etag or last-modified that differs
                // from the stored one marks the tags as changed.
                if (what == 10) {
                    // 响应头：记录新的 etag / last-modified
                    String etag = tags[0];
                    String last_modified = tags[1];
                    boolean update = false;
                    LinkedHashMap<String, String> headers = (LinkedHashMap<String, String>) msg;
                    if (headers != null && headers.containsKey("etag") && !headers.get("etag").equals(etag)) {
                        etag = headers.get("etag");
                        update = true;
                    }
                    if (headers != null && headers.containsKey("last-modified") && !headers.get("last-modified").equals(last_modified)) {
                        last_modified = headers.get("last-modified");
                        update = true;
                    }
                    if (update) {
                        tags[0] = etag;
                        tags[1] = last_modified;
                        changed[0] = true;
                    }
                } else if (what == 5) {
                    parseConfig((String) msg);
                    if (changed[0]) {
                        saveCacheTags(tags[0], tags[1]);
                    }
                    cleanAndDownload();
                }
            }
        });
        hc.getUrlString(UrlBuilder.URL_WEBVIEW_CACHE_CONFIG);
    }

    private static String urlToFileName(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                URL realUrl = new URL(url);
                return realUrl.getPath().substring(1).replace("/", "_");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    // webView 拦截脚本
    public static WebResourceResponse shouldInterceptRequest(String url) {
        WebResourceResponse response = null;
        // Only .css and .js URLs are served from the cache; returning null leaves the request to
        // WebView's normal loading.
        if (url.endsWith(".css") || url.endsWith(".js")) {
            String filepath = getCacheFilePath(urlToFileName(url));
            if (FileUtil.isExist(filepath)) {
                try {
                    String mymeType = url.endsWith(".css") ? "text/css" : "text/javascript";
                    response = new WebResourceResponse(mymeType, "utf-8", new FileInputStream(filepath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

    private void cleanAndDownload() {
        // 校验配置文件的有效性
        if (domains.size() <= 0 || sources.size() <= 0 || zipResource == null) {
            return;
        }
        // 清理文件
        File dir = new File(AppPaths.getWebViewCacheDir());
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return true;
            }
        });
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                // Files named in the config stay and are marked present; every other file in the
                // directory is deleted.
                if (cacheFlags.containsKey(fileName)) {
                    cacheFlags.put(fileName, false);
                    continue;
                }
                file.delete();
            }
        }
        // 校验zip包大小
        boolean downloadZip = false;
        int totalSize = zipResource.size;
        int sourceSize = 0;
        List<CacheResource> waitResources = new ArrayList<CacheResource>();
        // Sums the sizes of listed resources that are still missing; e.g. with a zip size of 100
        // and missing files of 40 and 70, the total reaches 110 on the second, so the zip is
        // fetched instead of both files.
        for (CacheResource e : sources) {
            if (!cacheFlags.containsKey(e.fileName)) {
                continue;
            }
            if (!cacheFlags.get(e.fileName)) {
                continue;
            }
            sourceSize += e.size;
            // The resource that reaches the zip size is not added, because the loop ends here and
            // only the zip is downloaded.
            if (sourceSize >= totalSize) {
                downloadZip = true;
                break;
            }
            waitResources.add(e);
        }
        if (downloadZip) {
            downloadSource(zipResource, 0);
        } else {
            // Otherwise each missing resource is downloaded on its own, each starting from the
            // first domain.
            for (CacheResource e : waitResources) {
                downloadSource(e, 0);
            }
        }
    }

    private void parseConfig(String json) {
        // All parsed state is reset first, so an empty or malformed reply leaves the instance with
        // nothing to download.
        domains.clear();
        sources.clear();
        cacheFlags.clear();
        zipResource = null;
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray domainArray = jsonObject.optJSONArray("domain");
            if (domainArray != null && domainArray.length() > 0) {
                int count = domainArray.length();
                for (int i = 0; i < count; ++i) {
                    if (!TextUtils.isEmpty(domainArray.optString(i))) {
                        domains.add(domainArray.optString(i));
                    }
                    // Only the first three non-empty domains are kept.
                    if (domains.size() == 3) {
                        break;
                    }
                }
            }
            JSONObject zipObj = jsonObject.optJSONObject("zip");
            if (zipObj != null) {
                zipResource = new CacheResource();
                zipResource.url = zipObj.optString("url");
                zipResource.size = zipObj.optInt("size");
                zipResource.fileName = zipObj.optString("fileName");
            }
            JSONArray sourceArray = jsonObject.optJSONArray("source");
            if (sourceArray != null && sourceArray.length() > 0) {
                int count = sourceArray.length();
                for (int i = 0; i < count; ++i) {
                    JSONObject obj = sourceArray.optJSONObject(i);
                    if (obj != null) {
                        CacheResource cs = new CacheResource();
                        cs.url = obj.optString("url");
                        cs.size = obj.optInt("size");
                        cs.fileName = obj.optString("fileName");
                        sources.add(cs);
                        // Every listed resource starts as missing until cleanAndDownload finds it
                        // on disk.
                        cacheFlags.put(cs.fileName, true);
                    }
                    // At most fifteen source entries are kept; null entries are skipped without
                    // counting toward that limit.
                    if (sources.size() == 15) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
