/*
 * Creates and caches one plugin object per plugin id, and opens the search web plugin.
 * createPlugin looks the id up in a shared map and, on a miss, builds the matching subclass under
 * the map's lock, so every caller gets the same instance for an id. The launchSearchPlugin
 * overloads pack the jump source, search key and default key into a Bundle. They then open the
 * "pluginweb_search" plugin URL from the given Activity or, for other contexts, the current
 * activity; without an activity nothing happens.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.utils.ReflexUtil;

import java.util.HashMap;

public class PluginFactory extends PluginUtil {

    /**
     * Shared across threads; every read and write holds this map's own lock.
     */
    private static final HashMap<String, BasePlugin> pluginCache = new HashMap<>(); // 插件缓存

    /**
     * A null bundle is replaced by an empty one, and jumpSource is written into the bundle,
     * replacing any earlier value.
     */
    private static void startSearchPlugin(Context context, Bundle bundle, int jumpSource) {

        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("jumpSource", jumpSource);
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = AppState.getCurrActivity();
        }
        if (activity == null) {
            return;
        }
        String searchURL = ReflexUtil.makePluginUrl("pluginweb_search");
        ReflexUtil.startActivityOrFragment(activity, searchURL, bundle);
    }

    public static BasePlugin createPlugin(String pluginId) {
        BasePlugin plugin = null;
        try {

            // Double-checked lookup: the first locked read handles the common hit. The second read
            // after re-locking stops two threads from each creating an instance for the same id.
            synchronized (pluginCache) {
                plugin = pluginCache.get(pluginId);
            }

            if (plugin == null) {
                synchronized (pluginCache) {
                    plugin = pluginCache.get(pluginId);
                    if (plugin == null) {
                        // Known ids get dedicated classes, for example "plugin_dict" gets
                        // ZipPlugin and "plugin_dict2" gets DictPlugin; any other id falls back to
                        // PluginInstance.
                        if ("plugin_pdf".equals(pluginId)) {
                            plugin = new PdfPlugin(pluginId);
                        } else if ("plugin_tts".equals(pluginId)) {
                            plugin = new ZipPlugin2(pluginId);
                        } else if ("plugin_dict2".equals(pluginId)) {
                            plugin = new DictPlugin(pluginId);
                        } else if ("plugin_office".equals(pluginId)) {
                            plugin = new OfficePlugin(pluginId);
                        } else if ("plugin_dict".equals(pluginId)) {
                            plugin = new ZipPlugin(pluginId);
                        } else if("pluginwebdiff_common".equals(pluginId)) {
                            plugin = new AssetPlugin(pluginId);
                        } else {
                            plugin = new PluginInstance(pluginId);
                        }
                        pluginCache.put(pluginId, plugin);
                    }
                }
            }
        } catch (Exception e) {
            // If construction throws, null is returned and nothing is cached, so the next call
            // tries again.
            LogUtil.e(e);
        }
        return plugin;
    }

    public static void launchSearchPlugin(Context context, int jumpSource) {
        // Opens the search page with an empty search key.
        launchSearchPlugin(context, "", jumpSource);
    }

    public static void launchSearchPlugin(Context context, int jumpSource, String defShowKey) {
        launchSearchPlugin(context, "", jumpSource, defShowKey);
    }

    public static void launchSearchPlugin(Context context, String key, int jumpSource) {
        Bundle bundle = new Bundle();
        bundle.putInt("jumpSource", jumpSource);
        bundle.putString("search_key", key);
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = AppState.getCurrActivity();
        }
        if (activity == null) {
            return;
        }
        String searchURL = ReflexUtil.makePluginUrl("pluginweb_search");
        ReflexUtil.startActivityOrFragment(activity, searchURL, bundle);
    }

    public static void launchSearchPlugin(Context context, String key, int jumpSource, String defShowKey) {
        Bundle bundle = new Bundle();
        bundle.putInt("jumpSource", jumpSource);
        bundle.putString("search_key", key);
        bundle.putString("def_show_key", defShowKey);
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = AppState.getCurrActivity();
        }
        if (activity == null) {
            return;
        }
        String searchURL = ReflexUtil.makePluginUrl("pluginweb_search");
        ReflexUtil.startActivityOrFragment(activity, searchURL, bundle);
    }


    public static void launchSearchPlugin(Context context, Bundle bundle, int jumpSource) {
        startSearchPlugin(context, bundle, jumpSource);
    }
}
