/*
 * Holds one navigation target, its Uri and class name, plus a Bundle of extras that the chained
 * with... calls fill before navigation runs. When the class name is null, navigation starts
 * nothing. Instead, a plug-in id together with an init callback asks for that plug-in to be
 * loaded; failing that, the lost callback is told. Type 2 opens ActivityContainer with the route's
 * path instead of naming the class.
 */
package com.torbedor.router.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.Serializable;

/**
 * One navigation built by Router.build: the target class (type 1 Activity, 2 Fragment shown in
 * ActivityContainer) and the extras to hand on.
 */
public class Postcard {
    private final Uri uri;
    private final String className;
    private final RouterCallback callback;
    private RouterInitCallback initCallback;
    private String pluginId;
    private int type;
    private final Bundle extras = new Bundle();

    /**
     * This constructor leaves type at 0, so navigation names the class directly, as for type 1.
     */
    public Postcard(Uri uri, String className, RouterCallback callback, RouterInitCallback initCallback, String pluginId) {
        this.uri = uri;
        this.className = className;
        this.callback = callback;
        this.initCallback = initCallback;
        this.pluginId = pluginId;
    }

    /**
     * Without an init callback or plug-in id, a null class name here goes straight to onLost.
     */
    public Postcard(Uri uri, String className, RouterCallback callback, int type) {
        this.uri = uri;
        this.className = className;
        this.callback = callback;
        this.type = type;
    }

    public Uri getUri() {
        return uri;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Postcard with(Bundle bundle) {
        if (bundle != null) {
            extras.putAll(bundle);
        }
        return this;
    }

    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Postcard withInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public Postcard withBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    public Postcard withSerializable(String key, Serializable value) {
        extras.putSerializable(key, value);
        return this;
    }

    public Postcard withStringArray(String key, String[] value) {
        extras.putStringArray(key, value);
        return this;
    }

    public void navigation(Context context) {
        navigation(context, -1);
    }

    /**
     * Starts the target; a request code of 0 or more starts it for a result when the context is
     * an Activity.
     */
    public void navigation(Context context, int requestCode) {
        if (className == null) {
            if (initCallback != null && pluginId != null && pluginId.length() > 0) {
                initCallback.initPlugin(pluginId, this);
            } else if (callback != null) {
                callback.onLost(this);
            }
            return;
        }
        Intent intent = new Intent();
        intent.putExtras(extras);
        if (type == 2) {
            intent.setClass(context, ActivityContainer.class);
            intent.putExtra("path", uri.toString());
        } else {
            intent.setClassName(context, className);
        }
        // A context that is not an Activity needs a new task, and the request code is ignored;
        // inside an Activity a negative code starts without awaiting a result.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (requestCode >= 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }
}
