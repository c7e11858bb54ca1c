/*
 * Abstract plugin identified by pluginId; subclasses supply install checks, name, version, update
 * check and removal, while this class resolves pathInfo and a numeric type.
 */
package com.torbedor.iReader.plugin;

import android.text.TextUtils;

/**
 * pathInfo:插件更新策略,插件更新的命名以pathInfo区分
 * pluginId:插件唯一标识
 */
public abstract class BasePlugin {
    protected String              pluginId;
    protected String              pathInfo = "";
    protected abstract boolean    install();

    public BasePlugin(String pid) {
        pluginId = pid;
    }

    public abstract boolean isInstall(double minVersion, boolean md5); // 是否安装成功，并且版本大于等于minVersion
    public abstract String getPluginName(); // 获取插件的名字
    public abstract double getCurrVersion(); // 获取当前插件版本
    public abstract boolean uninstall(); // 卸载插件

    /**
     * Caches the lookup only when it is non-empty, so an empty result from PluginUtil is fetched
     * again on the next call.
     */
    public String getPathInfo() {
        if (!TextUtils.isEmpty(pathInfo)) {
            return pathInfo;
        }
        pathInfo = PluginUtil.getPathInfo(pluginId);
        return pathInfo;
    }

    public abstract boolean hasUpdate(double targetVersion);// 判断是否有更新

    public int getType() {
        // Exact ids are tested before the prefix, so pluginwebdiff_pdf gives 1 although it starts
        // with pluginweb; a null or unmatched id gives -1.
        if ("pluginwebdiff_pdf".equals(pluginId)) {
            return 1;
        } else if ("plugin_tts".equals(pluginId)) {
            return 2;
        } else if ("plugin_dict2".equals(pluginId)) {
            return 3;
        } else if ("plugin_office".equals(pluginId)) {
            return 4;
        } else if (!TextUtils.isEmpty(pluginId) && pluginId.startsWith("pluginweb")) {
            return 5;
        } else {
            return -1;
        }
    }
}
