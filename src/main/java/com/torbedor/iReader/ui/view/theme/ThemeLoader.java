package com.torbedor.iReader.ui.view.theme;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.theme.ThemeBase;
import com.torbedor.iReader.tools.FileUtil;

import java.io.File;
import java.io.FileInputStream;

/**
 * Reads the version of a downloaded skin: the text of the "version" file in its folder under the
 * skin directory ("" when there is none).
 */
public class ThemeLoader {

    public void initThemeVersion(String path) {
        ThemeBase.sThemeVersion = readVersion(path);
    }

    /**
     * Called when the reader switches to the skin: its version becomes the current one.
     */
    public void loadColor(String skinVersion) {
        if (skinVersion != null && FileUtil.isDirExist(AppPaths.getSkinDir() + skinVersion)) {
            ThemeBase.sThemeVersion = readVersion(skinVersion);
        }
    }

    private String readVersion(String path) {
        if (path == null) {
            return "";
        }
        File file = new File(AppPaths.getSkinDir() + path + File.separator + "version");
        if (!file.isFile()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) Math.min(file.length(), 64)];
            int n = in.read(data);
            return n <= 0 ? "" : new String(data, 0, n, "UTF-8").trim();
        } catch (Exception e) {
            return "";
        } finally {
            FileUtil.close(in);
        }
    }
}
