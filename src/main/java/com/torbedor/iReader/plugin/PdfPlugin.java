/*
 * Manages the PDF plugin by moving a native library and a JSON config between an outside location
 * and an inside app path. install first unpacks an optional zip into the PDF base directory, then
 * copies the outside library and config inward and deletes the outside config. isInstall,
 * hasUpdate and getCurrVersion read only the inside copies, so they report a version only after
 * install has succeeded. The config's "version" field, parsed as a double, holds all version
 * state.
 */
package com.torbedor.iReader.plugin;

import android.text.TextUtils;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.local.item.Item;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.ZipUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class PdfPlugin extends BasePlugin {
	public PdfPlugin(String pluginId) {
		super(pluginId);
	}

	@Override
	public String getPluginName() {
		return null;
	}

	/**
	 * A config without "version" counts as 3.1, so hasUpdate(3.2) is true and hasUpdate(3.1) is
	 * false. Any read or parse failure also reports an update, and an uninstalled plugin gives
	 * false.
	 */
	@Override
	public boolean hasUpdate(double version) {
		boolean ret = false;
		if (isInstall(0, false)) {
			String json = readPluginConfig();
			try {
				JSONObject j = new JSONObject(json);
				String verName = j.optString("version", "3.1");
				double currVer = Double.parseDouble(verName);
				ret = currVer < version;
			} catch (Exception e) {
				LogUtil.E("log", e.getMessage());
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public boolean install() {
		boolean ret = false;

		// Success depends only on whether the outside library exists after this step; without it
		// install returns false.
		String srcZipPath = PluginUtil.getZipPath(pluginId);
		if (FileUtil.isExist(srcZipPath)) {
			unzipPlugin(PluginUtil.getZipPath(pluginId));
		}

		String srcLib = AppPaths.getPdfLibOutsidePath();
		if (FileUtil.isExist(srcLib)) {
			String newLib = AppPaths.getInsidePdfLibPath();
			boolean isNeedCopy = true;
			if (FileUtil.isExist(newLib)) {
				FileUtil.delete(newLib);
			}

			String path = AppPaths.getInsidePdfModulePath();
			FileUtil.createDir(path);

			// A negative copy result aborts before the config is touched, and the inside library
			// has already been deleted above.
			if ((FileUtil.copy(srcLib, newLib) < 0)) {
				isNeedCopy = false;
			}
			if (!isNeedCopy) {
				return false;
			}
			if (FileUtil.isExist(AppPaths.getInsidePdfPluginConfigPath())) {
				FileUtil.delete(AppPaths.getInsidePdfPluginConfigPath());
			}

			if (FileUtil.copy(AppPaths.getPdfPluginConfigPath(), AppPaths.getInsidePdfPluginConfigPath()) < 0) {
				return false;
			}

			// The outside config is removed only after a successful copy, so a failed inward copy
			// still leaves one copy in place.
			FileUtil.delete(AppPaths.getPdfPluginConfigPath());
			ret = true;
		}
		return ret;
	}

	private boolean matchesVersion(double matchVer) {
		double curVer = getCurrVersion();
		boolean ret = curVer != 0 && curVer == matchVer;
		return ret;
	}

	@Override
	public boolean isInstall(double matchVer, boolean isUpdate) {
		String newLib = AppPaths.getInsidePdfLibPath();
		File file = new File(newLib);
		// A matchVer of 0 checks only that the inside library file exists and skips the config
		// entirely.
		if (matchVer == 0) {
			return !(!file.exists() || !file.isFile());
		}
		return !(!file.exists() || !file.isFile() || !matchesVersion(matchVer));
	}

	@Override
	public boolean uninstall() {
		String srcZipPath = PluginUtil.getZipPath(pluginId);
		File zipFile = new File(srcZipPath);
		if (zipFile.exists() && zipFile.isFile()) {
			FileUtil.delete(srcZipPath);
		}

		String newLib = AppPaths.getInsidePdfLibPath();
		File file = new File(newLib);
		// Without an inside library, only the zip is removed and false is returned. The outside
		// library and data directory are cleared only when it existed.
		if (!file.exists() || !file.isFile()) {
			return false;
		}

		FileUtil.delete(newLib);

		String oldLib = AppPaths.getPdfLibOutsidePath();
		if (FileUtil.isExist(oldLib)) {
			FileUtil.delete(oldLib);
			File dir = new File(AppPaths.getPdfDataFilesDir());
			if (dir.exists()) {
				try {
					Item.deleteDir(dir);
				} catch (IOException e) {
					LogUtil.E("log", e.getMessage());
				}
			}
		}
		return true;
	}

	@Override
	public double getCurrVersion() {
		String json = readPluginConfig();
		double ret = 0;
		// A missing, empty or unparsable config yields 0, and a config without "version" yields
		// 3.1.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject j = new JSONObject(json);
				String verName = j.optString("version", "3.1");
				ret = Double.parseDouble(verName);
			} catch (Exception e) {
			}
		}

		return ret;
	}

	private String readPluginConfig() {
		String path = AppPaths.getInsidePdfPluginConfigPath();
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}

		byte[] buffer = new byte[512];
		InputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			in = new FileInputStream(file);
			out = new ByteArrayOutputStream();
			int count = -1;
			int totalSize = 0;
			// Reads the whole file in 512-byte chunks; a missing file, an empty file or a read
			// error all give null.
			while ((count = in.read(buffer, 0, 512)) > 0) {
				out.write(buffer, 0, count);
				totalSize += count;
			}

			if (totalSize <= 0) {
				return null;
			}

			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogUtil.E("log", e.getMessage());
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtil.E("log", e.getMessage());
				}
			}
		}
		return null;
	}

	private boolean unzipPlugin(String zipPath) {
		ZipUtils zipUtil = new ZipUtils();
		String targetPath = AppPaths.getPdfBaseDir();
		return zipUtil.unzip(zipPath, targetPath, true);
	}

}
