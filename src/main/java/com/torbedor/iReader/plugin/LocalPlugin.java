/*
 * Plugin kept on local storage whose metadata comes from a plugin.meta file in its plugin
 * directory, RSA-decrypted and parsed into a Plug_Manifest. isInstall, getCurrVersion and
 * hasUpdate rebuild the manifest through getPluginMeta and check it with verifyInstalled, which
 * enforces a minimum version, the presence of every listed file and, on request, each file's MD5.
 * getPluginMeta keeps its last non-null result in the manifest field for the cache-based methods.
 * Native libraries are extracted from the plugin archive into an inside directory keyed by plugin
 * id and pathInfo, and uninstall deletes the archive and both directories.
 */
package com.torbedor.iReader.plugin;

import android.os.SystemClock;
import android.text.TextUtils;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.slotting.PluginSlotting;
import com.torbedor.iReader.tools.RsaUtil;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Md5Util;
import com.torbedor.iReader.tools.ZipUtils;

import java.io.File;
import java.util.ArrayList;

public abstract class LocalPlugin extends BasePlugin {
    /**
     * Last non-null manifest read by getPluginMeta; null until a read succeeds.
     */
    Plug_Manifest manifest;

    public LocalPlugin(String pid) {
        super(pid);
    }

    // 拷贝so 到外边
    public static boolean copySoFile(String pathInfo, int cpuArchitecture, String pid) {
        // Static twin of unzipSoFile for any plugin id: entries matching the CPU library filter go
        // from the archive named by getAPKPath(pid, pathInfo) into insidePluginPath/pid/pathInfo/,
        // which is created first.
        final String inSide = AppPaths.getInsidePluginPath() + pid + "/" + pathInfo + "/";
        FileUtil.createDir(inSide);
        String filter = PluginUtil.getLibFile(cpuArchitecture);
        return ZipUtils.unzipFileByRegForPlugOpt(getAPKPath(pid, pathInfo), inSide, filter, pathInfo);
    }

    /**
     * Extracts the assets entries of plugDir/type.jar into the plugin directory itself.
     */
    protected boolean unzipAssets(String pid, String type) {
        final String inSide = PluginUtil.getPlugDir(pid);
        String soName = inSide + type + ".jar";
        String filter = "assets";
        return ZipUtils.unZipDirFile(soName, inSide, filter);
    }

    private Plug_Manifest loadManifest() {

        // An empty result covers a missing file, an empty file and a failed read or decryption,
        // and all of them yield null.
        String meta = readMetaFile(pluginId);
        if (!TextUtils.isEmpty(meta)) {
            LogUtil.D("preMeta", "Get " + pluginId + "'s meta form json file successfully");
            return parseManifest(meta);
        }
        LogUtil.D("preMeta", "Get " + pluginId + "'s meta form json file error, plugin.meta is null");
        return null;
    }

    protected String getMetaPath(String pluginId) {
        return PluginUtil.getPlugDir(pluginId) + "plugin.meta";
    }

    protected Plug_Manifest parseManifest(String meta) {
        Plug_Manifest manifest = new Plug_Manifest(meta);
        return manifest;
    }

    protected String readMetaFile(String pluginId) {
        // plugin.meta
        String metaPath = getMetaPath(pluginId);
        String meta = null;
        File fileMeta = new File(metaPath);
        // The whole file is read in 512-byte chunks, decoded as UTF-8 and decrypted with RsaUtil
        // and the given public key; a missing or zero-length file or any exception gives null.
        if (fileMeta.exists()) {
            java.io.InputStream in = null;
            try {
                in = new java.io.FileInputStream(fileMeta);
                java.io.ByteArrayOutputStream fromFile = new java.io.ByteArrayOutputStream();
                int ret, read = 0;
                byte[] b = new byte[512];
                while ((ret = in.read(b, 0, b.length)) > 0) {
                    fromFile.write(b, 0, ret);
                    read += ret;
                }
                if (read > 0) {
                    meta = new String(fromFile.toByteArray(), "UTF-8");
                    meta = RsaUtil
                            .decryptLongStringByPublicKey(
                                    meta,
                                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNf/Rpgdfom9qA+gxTKiYyKNw6BXjUAtIs9K6sFInwUw7lz+CHpFpRIfaJk4UbhpvkrGPAdqVxw9F2IFARMhbMQAgRf4Qt0h0QuozFzSEIuT2NZ7XtAVnJSKBk+VAUnHSgdZ1RGp7x3YdhW8PF2els9vn+uJ7iFlMlpfzT7r1TXQIDAQAB");
                    in.close();
                    fromFile.close();
                    return meta;
                }
                in.close();
                fromFile.close();
            } catch (Exception e) {
                LogUtil.E("log", e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (java.io.IOException e) {
                        LogUtil.E("log", e.getMessage());
                    }
                }
            }
        }

        return null;
    }

    private boolean verifyInstalled(Plug_Manifest manifest, double minVersion, boolean md5Needed) {
        // A null manifest means nothing was read, so the plugin counts as not installed.
        if (manifest == null) {
            return false;
        }
        // A minVersion of 0.0 skips the version floor; otherwise, e.g., minVersion 2.0 against
        // manifest version 1.5 fails.
        if ((minVersion != 0.0) && (minVersion > manifest.getVersion())) {
            return false;
        }
        final String soPrefix = PluginUtil.getLibFile(PluginUtil.getCpuArchitecture());
        final String inSide = AppPaths.getInsidePluginPath() + manifest.cfgName + "/" +  PluginUtil.getPathInfo(manifest.cfgName) + "/";
        final String plugDir = PluginUtil.getPlugDir(manifest.cfgName);
        // Each listed file is resolved to a path: a library for this CPU goes to the inside
        // directory, by plain name if present and otherwise by the name getFinalSoName builds with
        // pathInfo; an .apk entry means the plugin archive; anything else, including libraries for
        // other CPUs, sits in the plugin directory. A null file list passes once the version check
        // has.
        if (manifest.fileList != null) {
            File file = null;
            for (Plug_Manifest.FileList f : (ArrayList<Plug_Manifest.FileList>) (ArrayList) manifest.fileList) {
                if (f.fileName.endsWith(".so") && f.fileName.startsWith(soPrefix)) {
                    if (FileUtil.isExist(inSide + f.fileName)) { // 不需要版本号
                        file = new File(inSide + f.fileName);
                    } else { // 需要版本
                        file = new File(inSide + PluginUtil.getFinalSoName(f.fileName, getPathInfo()));
                    }
                } else if (f.fileName.endsWith(".apk")) {
                    file = new File(getAPKPath(pluginId));
                }else{
                    file = new File(plugDir + f.fileName);
                }
                if (md5Needed) {
                    if (!file.exists()) { // 插件配置的文件不存在，直接返回false，如果存在再走MD5 校验
                        return false;
                    }
                    byte[] publicKey = null;
                    // The stored MD5 hex is turned into bytes and RSA-decrypted; the decrypted
                    // bytes, held in publicKey, are the digest the file must match.
                    byte[] srcMd5 = Md5Util.getByte(f.fileMD5);
                    try {
                        publicKey = RsaUtil.decryptByPublicKey(srcMd5, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC43ybfty3yUYJylo3daJTH9CCqHp0jQBCoyb81qgo2Pkuczv0xrrn74/vml6w8l1xsU5T2CMPZvuijIA84Rkfp1bD8+8vZLRprCSSwtn+cdObkx45uIBWZj5p/JpTErwXFTNZNhi7MxoxwzpNnBK51tTOyycAeCO421FQXq4C/2wIDAQAB");
                    } catch (Exception e) {
                        LogUtil.E("log", e.getMessage());

                    }
                    if (publicKey == null) {
                        return false;
                    }
                    // Compared as strings from Md5Util.getString; a missing digest, failed
                    // decryption or any difference returns false at the first bad file.
                    byte[] md5Value = Md5Util.md5(file);
                    if (md5Value == null) {
                        return false;
                    } else {
                        if (!Md5Util.getString(md5Value).equals(Md5Util.getString(publicKey))) {
                            return false;
                        }
                    }
                } else {
                    if (!file.exists()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Web and hotfix plugins use an .apk name, all others .jar, e.g. pathInfo v3 for a non-web
     * plugin gives plugDir + v3.jar.
     */
    public static String getAPKPath(String pluginId,String pathInfo){
        if (PluginUtil.isWebPlugin(pluginId)||PluginUtil.isHotFix(pluginId)){
            return PluginUtil.getPlugDir(pluginId) + pathInfo + ".apk";
        }else{
            return PluginUtil.getPlugDir(pluginId) + pathInfo + ".jar";
        }
    }

    public  String getAPKPath(String pluginId){
       return getAPKPath(pluginId,getPathInfo());
    }

    // 把so从插件中拷贝到私有目录
    protected boolean unzipSoFile(String type, int cpuArchitecture) {
        // so 动态库拷贝
        String inSide = AppPaths.getInsidePluginPath() + pluginId + "/" + type + "/";
        // Here type plays the role of pathInfo, both for the target directory and for the archive
        // name.
        FileUtil.createDir(inSide);
        String filter = PluginUtil.getLibFile(cpuArchitecture);
        return ZipUtils.unzipFileByRegForPlugOpt(getAPKPath(pluginId,type), inSide, filter, type);
    }

    @Override
    public boolean isInstall(double minVersion, boolean md5) {
        // Rereads the manifest on every call instead of using the cached one.
        return verifyInstalled(getPluginMeta(), minVersion, md5);
    }

    @Override
    public String getPluginName() { // 插件的名字
        Plug_Manifest manifest = getPluginMeta();
        if (manifest != null) {
            return manifest.name;
        }
        return null;
    }

    @Override
    public double getCurrVersion() { // 获得插件的当前版本
        double version = 0.0;
        // Only an existence check, not MD5; returns 0.0 when files are missing or no manifest is
        // found, and Double.valueOf throws if manifest.version is not numeric.
        if (isInstall(0.0, false)) {
            Plug_Manifest manifest = getPluginMeta();
            if (manifest != null) {
                version = Double.valueOf(manifest.version);
            }
        }
        return version;
    }

    public Plug_Manifest getPluginMeta() {// 获取插件的meta实体
        LogUtil.D("preMeta","----------------------------------------------------------------------------");
        Long startTime = SystemClock.elapsedRealtime();
        Plug_Manifest manifestres = null;
        // An empty stored iReader_version preference is taken as a first launch, when the manifest
        // is first looked up in PluginSlotting's map; a null entry or an exception falls back to
        // reading the file, and later launches always read the file.
        if(TextUtils.isEmpty(SocketPreferences.getInstance().getString("iReader_version", ""))){
            try {
                /** read meta info on first loading process */
                LogUtil.D("preMeta","is first launch");
                manifestres = (Plug_Manifest) PluginSlotting.Instance().getPlug_manifestHashMap().get(pluginId);
                if(manifestres == null){
                    LogUtil.D("preMeta","Get " + pluginId + "'s meta form PluginSlottingHashMap is null");
                    manifestres = loadManifest();
                }else{
                    LogUtil.D("preMeta","Get " + pluginId + "'s meta form PluginSlottingHashMap successfully");
                }

            }catch (Exception e){
                LogUtil.D("preMeta","PluginSlottingHashMap get " + pluginId + " meta has exception" + e.getMessage());
                manifestres = loadManifest();
            }

        }else{
            LogUtil.D("preMeta","is not first launch");
            /** read meta info from file */
            manifestres = loadManifest();
        }

        // Only a non-null result replaces the cache, so a failed read returns null here yet leaves
        // the earlier manifest in place.
        if(manifestres != null){
            manifest = manifestres;
        }
        LogUtil.D("preMeta", pluginId + " time use:" + (SystemClock.elapsedRealtime() - startTime));
        return manifestres;
    }

    /**
     * 返回缓存的meta，缓存为空时重新读取
     */
    public Plug_Manifest getPluginMetaWithCacheMeta() {
        // Reads only while the cache is empty, so the result can still be null if every read
        // fails.
        if (manifest == null) {
            manifest = getPluginMeta();
        }
        return manifest;
    }

    /**
     * 已安装且当前版本低于云端版本时返回true
     *
     * @param targetVersion 云端的版本
     */
    @Override
    public boolean hasUpdate(double targetVersion) {
        // Requires the listed files to exist, e.g. installed version 1.2 with target 1.3 gives
        // true, while an uninstalled plugin gives false whatever the target.
        return isInstall(0.0, false) && getCurrVersion() < targetVersion;
    }

    public boolean hasUpdateWithCacheMeta(double targetVersion) {
        Plug_Manifest meta =  getPluginMetaWithCacheMeta();
        // Skips any file check and uses the cached manifest; no manifest gives false.
        if(meta != null) {
            return Double.valueOf(meta.version) < targetVersion;
        }else{
            return false;
        }
    }

    @Override
    public boolean uninstall() {
        try {
            // Deletes the zip at getZipPath, the inside directory for every pathInfo and the
            // plugin directory; true only if nothing throws, and the plugin context is cleared
            // either way.
            FileUtil.delete(PluginUtil.getZipPath(pluginId));
            String inSide = AppPaths.getInsidePluginPath() + pluginId + "/";
            File dir = new File(inSide);
            PluginUtil.deleteDirectory(dir);
            File dirPlug = new File(PluginUtil.getPlugDir(pluginId));
            PluginUtil.deleteDirectory(dirPlug);
            return true;
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        } finally {
            PluginPlatform.clearPluginContext(pluginId);
        }
        return false;
    }

    @Override
    public boolean install() {
        return true;
    }

}
