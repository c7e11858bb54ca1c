/*
 * Runs plugin installs and uninstalls in the background and reports the results to download
 * listeners and through broadcasts. A lazily created singleton keeps pendingTasks, keyed by plugin
 * id plus "install" or "uninstall". A second request for the same plugin and action is dropped
 * while one is running. Install runs on a new thread and uninstall on the shared thread pool, and
 * both remove their key in finally whatever the outcome. Install success and failure are broadcast
 * as "action_plugin_install" with the plugin id, version and an actionSuccess flag.
 */
package com.torbedor.iReader.plugin;

import android.content.Intent;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.fileDownload.DownloadEventHandler;
import com.torbedor.iReader.fileDownload.DownloadPaths;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.idea.ActionBroadcasts;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.FileUtil;

public class PluginInstaller {
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile PluginInstaller instance;
    /**
     * Used only as a key set, so the values are placeholder objects; all access holds the
     * PluginInstaller class lock.
     */
    private ArrayMap<String, Object> pendingTasks = new ArrayMap<>();
    private PluginInstaller() {
    }

    public static PluginInstaller getInstance() {
        if (instance == null) {
            synchronized (PluginInstaller.class) {
                if (instance == null) {
                    instance = new PluginInstaller();
                }
            }
        }
        return instance;
    }

    public void install(final BasePlugin plugin, final FileDownloadInfor infor) {
        if (plugin == null || infor == null) {
            return;
        }
        synchronized (PluginInstaller.class) {
            // For plugin "plugin_dict2" the key is "plugin_dict2install". Because install and
            // uninstall keys differ, one does not block the other for the same plugin.
            if (pendingTasks.get(plugin.pluginId + "install") != null) {
                return;
            }
            pendingTasks.put(plugin.pluginId + "install", new Object());
        }
        // The status change reaches listeners before the worker thread starts, so the UI updates
        // at once.
        infor.mDownload_INFO.downloadStatus = 4;
        DownloadEventHandler.sendMessage(infor);

        new Thread() {
            @Override
            public void run() {
                try {
                    // Without the downloaded zip, non-web plugins report failure. Web plugins
                    // instead have their download cancelled, with no failure toast or broadcast.
                    if (!FileUtil.isExist(PluginUtil.getZipPath(infor.mFileName))) {
                        if(!PluginUtil.isWebPlugin(infor.mFileName)) {
                            notifyInstallFailed(plugin, infor);
                        } else {
                            FileDownloadManager.getInstance().cancel(infor.getFilePath(), true);
                        }
                        return;
                    }
                    if (!plugin.install()) {
                        notifyInstallFailed(plugin, infor);
                    } else {
                        infor.mDownload_INFO.downloadStatus = 4;
                        // The success toast is skipped for plugin types 4, 5 and 2, for hot-fix
                        // plugins, and when FragmentHolder.fragment is null.
                        if (plugin.getType() != 4 && plugin.getType() != 5 && !PluginUtil.isHotFix(plugin.pluginId) && plugin.getType() != 2 && FragmentHolder.fragment != null) {
                            AppState.showToast(infor.mShowName + AppState.getResources().getString(R.string.install_success));
                        }
                        DownloadEventHandler.sendMessage(infor);
                        Intent intent = new Intent("action_plugin_install");
                        intent.putExtra("pluginId", plugin.pluginId);
                        intent.putExtra("pluginVersion", plugin.getCurrVersion());
                        intent.putExtra("actionSuccess", true);
                        ActionBroadcasts.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    // Any exception from the install counts as a failure.
                    notifyInstallFailed(plugin, infor);
                } finally {
                    synchronized (PluginInstaller.class) {
                        pendingTasks.remove(plugin.pluginId + "install");
                    }
                }
            }
        }.start();
    }

    private void notifyInstallFailed(BasePlugin plugin, FileDownloadInfor infor) {
        // Resets the download status, then reports the failure to listeners, by broadcast, and by
        // an app message carrying the plugin type. Web plugins get no toast.
        infor.mDownload_INFO.downloadStatus = 0;
        if (plugin.hasUpdate(PluginUtil.getPluginNewestVersion(plugin.pluginId))) {
            // 插件安装失败切有更新界面任需下载
            infor.mDownload_INFO.downloadStatus = 7;
        }

        if (!PluginUtil.isWebPlugin(infor.mFileName)) {
            AppState.showToast(R.string.install_fail);
        }
        DownloadEventHandler.sendMessage(infor);
        Intent intent = new Intent("action_plugin_install");
        intent.putExtra("pluginId", plugin.pluginId);
        intent.putExtra("pluginVersion", plugin.getCurrVersion());
        intent.putExtra("actionSuccess", false);
        ActionBroadcasts.sendBroadcast(intent);
        AppState.sendMessage(920040, plugin.getType());
    }
    
    public boolean isInstalling(BasePlugin plugin) {
        synchronized (PluginInstaller.class) {
            return pendingTasks.get(plugin.pluginId + "install") != null;
        }
    }

    /**
     * isDeleteSource only controls whether a progress dialog is shown. hideProgressDialog and the
     * listener notification run on the main handler afterwards in every case.
     */
    public void unInstall(final BasePlugin plugin, final FileDownloadInfor infor, final boolean isDeleteSource) {
        if (plugin == null || infor == null) {
            return;
        }
        synchronized (PluginInstaller.class) {
            if (pendingTasks.get(plugin.pluginId + "uninstall") != null) {
                return;
            }
            pendingTasks.put(plugin.pluginId + "uninstall", new Object());
        }
        if (isDeleteSource) {
            AppState.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppState.showProgressDialog(AppState.getString(R.string.plugin_uninstalling));
                }
            });
        }
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only a successful uninstall cancels the plugin's download record, and a
                    // failure shows a toast. Exceptions are swallowed, so the finally block still
                    // clears the key and the dialog.
                    if (plugin.uninstall()) {
                        String fullFilePath = DownloadPaths.getDownloadFullPath(plugin.pluginId);
                        FileDownloadManager.getInstance().cancel(fullFilePath, true);
                    } else {
                        AppState.showToast(AppState.getString(R.string.uninstall_failed));
                    }
                } catch (Exception e) {

                } finally {
                    synchronized (PluginInstaller.class) {
                        pendingTasks.remove(plugin.pluginId + "uninstall");
                    }
                    AppState.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            AppState.hideProgressDialog();
                            DownloadEventHandler.sendMessage(infor);
                        }
                    });
                }
            }
        });
    }

    public void unInstall(final BasePlugin plugin, final FileDownloadInfor infor) {
        unInstall(plugin, infor, true);
    }
}
