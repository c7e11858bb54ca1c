/*
 * Installs an asset-bundled plugin; when the base install succeeds, it also loads this plugin's
 * diff plugin.
 */
package com.torbedor.iReader.plugin;

public class AssetPlugin extends PluginInstance {

	public AssetPlugin(String pluginId) {
		super(pluginId);
	}

	@Override
	public boolean installAssetPlugin() {
		boolean b = super.installAssetPlugin();
		if (b) {
			PluginManager.loadDiffPlugin(pluginId);
		}
		return b;
	}
}
