/*
 * Builds an HTTP GET or POST request from an address, query parameters, a form body and a prebuilt
 * signature string. It sends the request through an HttpChannel and turns the channel's text
 * results into NetResponse objects for a NetListener. Builder collects the settings, and build()
 * copies them into a new NetRequest. enqueue builds the address, adds a cache check unless the
 * mode is NET_ONLY, and maps channel events and cached text to response codes. onResponse sends
 * codes -1 and 0 to onSuccess and every other code to onFail, on the main thread by default. An
 * optional DataState is shared across calls as a busy flag and receives the cancel handle.
 */
package com.torbedor.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetRequest {

    private static final String TAG = "NetRequest";

    public static final String STR_NET_ERROR = "网络不佳，稍后重试！";
    /**
     * Local result codes are negative so they stay apart from code 0, which counts as a network
     * success; a parsed server code is kept as it is.
     */
    public static final int CODE_CACHE_SUCCESS = -1;
    public static final int CODE_NET_SUCCESS = 0;
    public static final int CODE_NET_ERROR = -2;
    public static final int CODE_CACHE_ERROR = -3;
    public static final int CODE_JSON_ERR = -4;

    /**
     * Passed straight to the channel; bits such as HttpChannel.GET_URL_REQUEST are tested in
     * enqueue to decide when a cache hit clears the busy flag.
     */
    private int cacheMode;
    private Map<String, String> body;
    private Map<String, String> queryParams;
    private int cacheVersion = 1;
    /**
     * Already encoded as "k=v&k2=v2" by Builder.sign, so it is appended verbatim.
     */
    private String signParam;
    private String url;
    private Type rspClz;
    /**
     * When true, PluginBridge.appendURLParam rewrites the address before the query parameters are
     * added.
     */
    private boolean urlAppend;
    private boolean isPost = false;

    private NetRequest() {
    }

    public int cacheMode() {
        return cacheMode;
    }

    public Map<String, String> body() {
        return body;
    }

    private String url() {
        if (urlAppend) {
            url = PluginBridge.appendURLParam(url);
        }

        url = StringUtil.appendUrlQuery(url, queryParams);

        StringBuilder builder = new StringBuilder(url);

        if (url.contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }

        if (!TextUtils.isEmpty(signParam)) {
            builder.append(signParam);
        }
        return builder.toString();
    }

    /**
     * POST address: the same rewriting as url() but without the signature, which travels in the
     * body from urlPostParams instead.
     */
    public String urlPost() {
        if (urlAppend) {
            url = PluginBridge.appendURLParam(url);
        }
        url = StringUtil.appendUrlQuery(url, queryParams);
        return url;
    }

    /**
     * Form body for POST: each body entry becomes key=encoded value joined by "&", then the
     * signature is appended after one more "&". For example, {a: "x y"} with signParam "usr=u"
     * gives "a=x+y&usr=u". Order follows the map's iteration order.
     */
    public String urlPostParams() {

        StringBuilder builder = new StringBuilder();
        if (body != null && body.size() > 0) {
            Iterator<String> iterator = body.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                builder.append(key);
                builder.append("=");
                builder.append(URLEncoder.encode(body.get(key)));
                builder.append("&");
            }
        }
        if (builder.length() > 0) {
            // Drops the trailing "&" left by the loop.
            builder.delete(builder.length() - 1, builder.length());
        }
        if (!TextUtils.isEmpty(signParam)) {
            builder.append("&");
            builder.append(signParam);
        }

        return builder.toString();
    }

    public Type rspClz() {
        return rspClz;
    }

    /**
     * Copied from the Builder; when false, listeners run on whatever thread delivered the event.
     */
    private boolean callbackOnUiThread = true;

    /**
     * Static and bound to the main looper, so posting from any thread runs the task on the UI
     * thread; NetResponse.runOnUiThread uses it too.
     */
    @NonNull
    public static Handler uiHandler = new Handler(Looper.getMainLooper());

    private void onResponse(@NonNull final NetListener callback, @NonNull NetResponse response) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                // Only codes -1 and 0 count as success. A server reply whose code field is nonzero
                // goes to onFail even though it was parsed.
                boolean success = response.code == CODE_CACHE_SUCCESS || response.code == CODE_NET_SUCCESS;
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onFail(response);
                }
            }
        };
        if (callbackOnUiThread) {
            uiHandler.post(r);
        } else {
            r.run();
        }
    }

    /**
     * While state.loading is true, further calls return at once. Any network event clears the
     * flag, and so does a cache hit in a mode that sends no request after it. state.cancelable is
     * set only after the request has been issued.
     */
    public void enqueue(@Nullable final DataState state, @Nullable final NetListener listener) {
        if (state != null && state.loading) {
            return;
        }
        // The flag is set before any request work, so a second enqueue on the same state returns
        // at once until an event clears it.
        if (state != null)
            state.loading = true;
        PluginBridge.HttpEventHandler msgHandler = new PluginBridge.HttpEventHandler() {
            @Override
            public void onHttpEvent(int msgType, Object message, Object... arg) {
                if (state != null) {
                    // Cleared for every event type, including ones the switch below ignores.
                    state.loading = false;
                }
                switch (msgType) {
                    // 事件 -1 和 0 按网络错误处理
                    case -1:
                    case 0:
                        if (listener != null) {
                            NetResponse rspErr = new NetResponse();
                            rspErr.code = CODE_NET_ERROR;
                            rspErr.msg = STR_NET_ERROR;
                            // A transport failure has no body; listeners get the fixed
                            // STR_NET_ERROR message.
                            rspErr.body = null;
                            onResponse(listener, rspErr);
                        }
                        break;
                    // 事件 5 带回响应文本，解析为 NetResponse
                    case 5:
                        if (listener != null) {
                            String body = String.valueOf(message);
                            try {
                                // The server's own code, msg and body fields come from the JSON as
                                // they are. If parsing yields null or throws, the raw text goes
                                // into msg with CODE_JSON_ERR.
                                NetResponse r = JSON.parseObject(body, NetResponse.class);
                                if (r == null) {
                                    r = new NetResponse();
                                    r.code = CODE_JSON_ERR;
                                    r.msg = body;
                                }
                                onResponse(listener, r);
                            } catch (Exception e) {
                                NetResponse r = new NetResponse();
                                r.code = CODE_JSON_ERR;
                                r.msg = body;
                                onResponse(listener, r);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // In NET_ONLY mode there is no cache listener, and the wrapper below then answers false
        // for any cached text.
        PluginBridge.CacheAvailableCheck cacheListener = cacheMode() != HttpChannel.CacheMode.NET_ONLY.getRequstType() ? new PluginBridge.CacheAvailableCheck() {
            @Override
            public boolean isCacheAvailable(String body, Object... args) {
                if (state != null && (cacheMode() & HttpChannel.GET_URL_REQUEST) == 0) {
                    state.loading = false;
                }
                if (listener != null) {
                    String cacheBody = String.valueOf(body);
                    try {
                        NetResponse r = JSON.parseObject(cacheBody, NetResponse.class);
                        if (r == null) {
                            r = new NetResponse();
                            r.code = CODE_CACHE_ERROR;
                            r.msg = cacheBody;
                        } else {
                            // A parsed cache entry has its code overwritten with
                            // CODE_CACHE_SUCCESS, so onSuccess fires whatever code was stored.
                            r.code = CODE_CACHE_SUCCESS;
                        }
                        onResponse(listener, r);
                    } catch (Exception e) {
                        NetResponse rspErr = new NetResponse();
                        rspErr.code = CODE_CACHE_ERROR;
                        rspErr.msg = cacheBody;
                        onResponse(listener, rspErr);
                    }
                }
                // Always answers true after handling the cached text, even when it failed to
                // parse.
                return true;
            }
        } : null;
        try {
            // An exception from building the address or starting the channel ends up in the catch
            // below, which logs it and reports it as a network error.
            String mUrl = isPost() ? urlPost() : url();
            HttpChannel mChannel = new HttpChannel();
            // Adapts the channel's one-argument callback to PluginBridge's varargs check.
            mChannel.setOnHttpCacheAvailableListener(new OnHttpCacheAvailableListener() {
                @Override
                public boolean isCacheAvailable(String body) {
                    return cacheListener != null && cacheListener.isCacheAvailable(body);
                }
            });
            mChannel.enableGZip();
            mChannel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel channel, int what, Object arg) {
                    // The address is passed as an extra argument; msgHandler ignores extra
                    // arguments.
                    msgHandler.onHttpEvent(what, arg, mUrl);
                }
            });
            // Wraps the channel before the request starts, so the handle exists by the time it is
            // stored in state.
            HttpCancelable cancelable = new HttpCancelable(mChannel);
            if (isPost()) {
                // POST sends urlPostParams as UTF-8 bytes; getBytes("UTF-8") can throw, which the
                // catch below reports as a network error.
                mChannel.getUrlString(mUrl, urlPostParams().getBytes("UTF-8"), cacheMode(), getCacheVersion());
            } else {
                mChannel.getUrlString(mUrl, cacheMode(), getCacheVersion());
            }

            if (state != null) {
                state.cancelable = cancelable;
            }
        } catch (Exception e) {
            LogUtil.E(TAG, e.getMessage());
            // Event 0 goes through the network-error branch, which clears state.loading and calls
            // onFail; state.cancelable is not set on this path.
            msgHandler.onHttpEvent(0, null);
        }
    }

    public int getCacheVersion() {
        return cacheVersion;
    }

    public boolean isPost() {
        return isPost;
    }

    public static class Builder {
        /**
         * Defaults: network only, PluginBridge parameters appended, an empty body map, GET, and
         * callbacks on the UI thread.
         */
        private int cacheMode = HttpChannel.CacheMode.NET_ONLY.getRequstType();
        private Map<String, String> body = new HashMap<>();
        private Map<String, String> queryParams;
        private int cacheVersion = 1;
        private String signParam;
        private boolean urlAppend = true;
        private String url;
        private Type rspClz;
        private boolean isPost = false;
        private boolean callbackOnUiThread = true;

        public Builder asPost() {
            this.isPost = true;
            return this;
        }

        /**
         * 设置请求链接
         *
         * @param url 请求地址
         */
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder rspClz(Type clz) {
            this.rspClz = clz;
            return this;
        }

        /**
         * The map is stored without copying, and build() hands the same map to the request, so
         * later changes, including clear(), show in built requests.
         */
        public Builder body(Map<String, String> body) {
            this.body = body;
            return this;
        }

        public Builder urlAppend(boolean append) {
            this.urlAppend = append;
            return this;
        }

        public Builder cacheVersion(int cacheVersion) {
            this.cacheVersion = cacheVersion;
            return this;
        }

        public Builder cacheMode(int cacheMode) {
            this.cacheMode = cacheMode;
            return this;
        }

        public Builder queryParam(String key, String value) {
            if (queryParams == null) {
                queryParams = new HashMap<>();
            }
            queryParams.put(key, value);
            return this;
        }

        /**
         * The first call keeps the caller's map itself, so later queryParam or queryParams calls
         * add entries into that map.
         */
        public Builder queryParams(Map<String, String> params) {
            if (queryParams == null) {
                queryParams = params;
            } else {
                queryParams.putAll(params);
            }
            return this;
        }

        /**
         * The map is first passed to PluginBridge.addSignParam, then encoded as "k=v&..." into
         * signParam; entries with an empty key or value are skipped. For example, {usr: "a b"}
         * gives "usr=a+b", and a map with no usable entries gives "". A null map leaves signParam
         * as it was.
         */
        public Builder sign(Map<String, String> body) {
            if (body == null)
                return this;

            PluginBridge.addSignParam(body);
            StringBuilder builder = new StringBuilder(10);
            builder.setLength(0);
            for (Map.Entry<String, String> entry : body.entrySet()) {
                if (entry == null) continue;
                String k = entry.getKey();
                String v = entry.getValue();
                if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
                    continue;
                }
                builder.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()) + "&");
            }
            String result = builder.toString();
            // Removes the final "&"; the length check keeps an empty result from going negative.
            signParam = result.length() < 1 ? "" : result.substring(0, result.length() - 1);

            return this;
        }

        public Builder callbackOnUiThread(boolean callbackOnUiThread) {
            this.callbackOnUiThread = callbackOnUiThread;
            return this;
        }

        /**
         * Resets to defaults but leaves url, rspClz, queryParams and callbackOnUiThread as they
         * were, and empties the body map in place.
         */
        public void clear() {
            signParam = null;
            urlAppend = true;
            cacheMode = HttpChannel.CacheMode.NET_ONLY.getRequstType();
            if (body != null)
                body.clear();
            isPost = false;
            cacheVersion = 1;
        }

        public NetRequest build() {
            NetRequest r = new NetRequest();
            r.url = url;
            r.signParam = signParam;
            r.body = body;
            r.rspClz = rspClz;
            r.urlAppend = urlAppend;
            r.cacheMode = cacheMode;
            r.cacheVersion = cacheVersion;
            r.queryParams = queryParams;
            r.isPost = isPost;
            r.callbackOnUiThread = callbackOnUiThread;
            return r;
        }

    }

    /**
     * Starting map for sign(), holding the current user name from PluginBridge under "usr".
     */
    public static Map<String, String> createDefaultSignParam() {
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginBridge.getUserName());
        return map;
    }
}
