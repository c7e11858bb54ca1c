/*
 * Process-wide holder of the signed-in account: profile fields in AccountInfo, a session id with
 * its key string, and a cached query string (urlParam) for requests. loadAccount reads identity
 * from ZYLoginUtil, and setAccountToken decrypts server tokens. Every identity or token change
 * ends with buildUrlParam so urlParam stays in step. Profile updates are written to
 * SocketPreferences and to a CRC-checked backup file, bracketed by AccountChangeManager
 * before/after notifications. It also keeps a login-history file, encrypts request parameters, and
 * polls login state over HTTP.
 */
package com.torbedor.iReader.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.JNI.Common;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.BackUpFiles;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.app.UrlSessionManager;
import com.torbedor.iReader.tools.Base64Util;
import com.torbedor.iReader.tools.CryptoUtil;
import com.torbedor.iReader.tools.RsaUtil;
import com.torbedor.iReader.tools.DesUtil;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Md5Util;
import com.torbedor.iReader.tools.SignVerifier;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager
{
    /**
     * verifyLoginState calls onLogout only for server code 200; network failure, unparsable JSON
     * and other codes all call onVerifySuccess.
     */
    public interface LoginVerifyCallback
    {
        void onVerifySuccess();

        void onLogout();
    }

    private static AccountManager          instance;
    /**
     * hasToken needs both this and rsaPublicKey non-empty; clearLoginState and logout always empty
     * them together.
     */
    private String                         sessionId;
    private String                         rsaPublicKey;                                                    // RSA公钥
    /**
     * Cached result of buildUrlParam; getUrlParam triggers loadAccount when it is empty.
     */
    private String                         urlParam;
    private ArrayList<String>              deviceList;
    /**
     * Makes getUserNameNonNull trigger loadAccount at most once per process.
     */
    private boolean                        loadTried;
    private AccountChangeListener          extInfoCallback;
    private AccountInfo                    accountInfo          = new AccountInfo();
    private boolean                        accountFirstLoad     = true;
    /**
     * Mutable profile record whose fields start as empty strings; buildUrlParam and the
     * persistence helpers read it directly.
     */
    class AccountInfo
    {
        public AccountInfo()
        {
        }

        public String userId   = "";
        public String userName = "";
        public String userType = "";

        public String nickname = "";
        public String avatar   = "";
        public String zyeid    = "";
        public String phone    = "";
        /**
         * Clears the fields, the matching preference keys and the backup file that
         * writeAccountFile produces.
         */
        public void logout()
        {
            this.userId = "";
            this.userName = "";
            this.userType = "";

            this.nickname = "";
            this.avatar = "";
            this.zyeid = "";
            this.phone = "";
            SocketPreferences.getInstance().setString("UserName", "");
            SocketPreferences.getInstance().setString("Password", "");
            SocketPreferences.getInstance().setString("UserType", "");
            SocketPreferences.getInstance().setString("Nickname", "");
            SocketPreferences.getInstance().setString("UserAvatar", "");
            SocketPreferences.getInstance().setString("UserPhone", "");
            SocketPreferences.getInstance().setString("UserZy", "");
            FileUtil.delete(AppPaths.getBackupDir() + "ireader2.db");
        }

        public boolean isVaild()
        {
            // Returns true unconditionally, so hasAccount and the account check in tryFixAccount
            // always pass.
            return true;
        }
    }

    private AccountManager()
    {
    }

    public static AccountManager getInstance() {
        // Each call takes the class lock, so creation happens once even under concurrent first
        // calls.
        synchronized (AccountManager.class) {
            if (instance == null) {
                instance = new AccountManager();
            }
            return instance;
        }
    }

    /**
     * Drops the session, its URL cache, the stored token "AT" and backup slot 1, then rebuilds
     * urlParam without zysid. Profile fields are kept.
     */
    private void clearLoginState()
    {
        rsaPublicKey = "";
        sessionId = "";
        UrlSessionManager.clear();
        SocketPreferences.getInstance().setString("AT", "");
        BackUpFiles.deleteBackUpFile(1);
        buildUrlParam();
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(rsaPublicKey);
    }

    public boolean hasAccount() {
        return accountInfo.isVaild();
    }

    public boolean hasZyEid(){return !TextUtils.isEmpty(accountInfo.zyeid);}

    public String getUserID() {
        return accountInfo.userId;
    }

    public String getUserName() {
        // Read from ZYLoginUtil, not accountInfo.userName, so it is independent of the name
        // updateAccount stores.
        return ZYLoginUtil.getUserName();
    }

    public String getUserNameNonNull() {
        if (!loadTried) {
            // Loads only when the name is empty and only on the first such call; afterwards it
            // returns whatever ZYLoginUtil gives, possibly empty.
            if (TextUtils.isEmpty(getUserName())) {
                loadTried = true;
                loadAccount(AppState.getAppContext(), null);
            }
        }
        return getUserName();
    }

    public int getUserNameKey() {
        // Multiplies 1701 by each byte of the name in the default charset, letting int overflow
        // wrap, then takes the signed remainder modulo 65535. For "a" (byte 97): 1701*97 = 164997,
        // and 164997 % 65535 = 33927. An empty name gives 1701, and negative bytes can make the
        // result negative.
        int key = 1701;
        String name = getUserName();
        byte[] data = name.getBytes();
        int len = data.length;
        for (int i = 0; i < len; i++) {
            key *= data[i];
        }
        key %= 65535;
        return key;
    }

    public String getUserType() {
        return accountInfo.userType;
    }

    public String getUserAvatar() {
        return accountInfo.avatar;
    }

    public String getNickName()
    {
        return accountInfo.nickname;
    }

    public String getUserSSID() {
        return ZYLoginUtil.getZYsid();
    }

    public String getZyeid()
    {
        return accountInfo.zyeid;
    }

    public String getUserPhone()
    {
        return accountInfo.phone;
    }

    public LoginTypeWrapper getLastLoginRecord() {
        return loadLastLoginRecord();
    }

    public String getAuthUID(String token) {
        // token is not used. Because hasAccount is always true, this returns the MD5 of the user
        // name placed between two copies of a fixed salt, joined by "&", and never returns null.
        if (hasAccount()){
            return Md5Util.getMD5(String.format("%s&%s&%s", "YOUR_AUTH_SALT", getUserName(), "YOUR_AUTH_SALT"));
        }
        return null;
    }

    public boolean hasAccountFirstLoad()
    {
        return accountFirstLoad;
    }

    public String getUrlParam()
    {
        // Fast path without the lock; the empty case is rechecked under the lock before loading
        // from ZYLoginUtil.
        if (!TextUtils.isEmpty(urlParam)) {
            return urlParam;
        }
        synchronized (this) {
            if (TextUtils.isEmpty(urlParam)) {
                loadAccount(AppState.getAppContext(), null);
            }
            return urlParam;
        }
    }

    public String sign(String crypted) {
        // Signs with rsaPublicKey, so it depends on setAccountToken or loadAccount having set that
        // key.
        return SignVerifier.sign(crypted, rsaPublicKey);
    }

    public String getRecryptString(String params) {
        // Returns null for null or empty input.
        if (TextUtils.isEmpty(params)) {
            return null;
        }
        // Appends usr, then zysid when a token exists, then zyeid when present. With no token,
        // user "u1", zyeid "e" and input "a=1", the plaintext is "a=1&usr=u1&zyeid=e", encrypted
        // with the embedded public key below.
        StringBuilder param = new StringBuilder();
        param.append(params);
        param.append("&usr=");
        param.append(accountInfo.userName);
        if (hasToken()) {
            param.append("&zysid=");
            param.append(sessionId);
        }
        if (hasZyEid())
        {
            param.append("&zyeid=");
            param.append(accountInfo.zyeid);
        }
        if (hasToken())
        {
            // With a token, encryption uses the session key string instead of the embedded key.
            String encrypt = RsaUtil.encryptLongStringByPrivateKey(param.toString(), rsaPublicKey);
            return encrypt;
        }
        String encrypt = RsaUtil.encryptLongStringByPublicKey(param.toString(),
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAqSnnZ9BVOZjIMTkATIn29nM0hLOsQsXlPbqrGE4CUmDCncVBHdkfEIF73tSKjhYfLuPH1gDtHRKeCC1DQ4uYJL83oeHtXSldGUlfuv9rh0Q/2Hxl3iG8TUc1drTKTZFfkQWWseTb3vAx8Ggse9xZNTjI6enOEjNyGlAIF+RKrwIDAQAB");
        return encrypt;
    }

    public void release() {
        accountFirstLoad = true;
    }

    public void loadAccount(Context context, AccountLoadListener listener) {
        // context and listener are not used. Name, zyeid and session id come from ZYLoginUtil.
        // rsaPublicKey gets a fixed non-empty string, so hasToken then depends only on the session
        // id.
        accountInfo.userName = ZYLoginUtil.getUserName();
        accountInfo.zyeid = ZYLoginUtil.getZYeid();
        sessionId = ZYLoginUtil.getZYsid();
        rsaPublicKey = "ddd";
        buildUrlParam();
    }

    public void addGlobalAccountChangeCallback(AccountChangeCallback callback)
    {
        AccountChangeManager.getInstance().addGlobalAccountChangeCallback(callback);
    }

    public void removeGlobalAccountChangeCallback(AccountChangeCallback callback)
    {
        AccountChangeManager.getInstance().removeGlobalAccountChangeCallback(callback);
    }

    public void setAccountExtInfoChangeCallback(AccountChangeListener listener) {
        extInfoCallback = listener;
    }

    public void setAccountToken(String token, boolean isFromLocalFile) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // The token is JSON holding Data plus an encrypted key in AesKey or DesKey. AesKey wins
        // when present. The key is base64-decoded and opened with the embedded public key, then
        // used to decrypt Data with CryptoUtil or DesUtil. Any exception, including a missing key
        // in either JSON level, clears the login state.
        try {
            JSONObject jsonObject = new JSONObject(token);

            String ds = jsonObject.optString("DesKey");
            String as = jsonObject.optString("AesKey");
            String data = jsonObject.getString("Data");

            String desKey, decrypted;
            if (!TextUtils.isEmpty(as)) {
                desKey = SignVerifier.decryptPub(Base64Util.decode(as),
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAqSnnZ9BVOZjIMTkATIn29nM0hLOsQsXlPbqrGE4CUmDCncVBHdkfEIF73tSKjhYfLuPH1gDtHRKeCC1DQ4uYJL83oeHtXSldGUlfuv9rh0Q/2Hxl3iG8TUc1drTKTZFfkQWWseTb3vAx8Ggse9xZNTjI6enOEjNyGlAIF+RKrwIDAQAB");
                decrypted = CryptoUtil.decrypt(data, desKey);
            } else {
                desKey = SignVerifier.decryptPub(Base64Util.decode(ds),
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAqSnnZ9BVOZjIMTkATIn29nM0hLOsQsXlPbqrGE4CUmDCncVBHdkfEIF73tSKjhYfLuPH1gDtHRKeCC1DQ4uYJL83oeHtXSldGUlfuv9rh0Q/2Hxl3iG8TUc1drTKTZFfkQWWseTb3vAx8Ggse9xZNTjI6enOEjNyGlAIF+RKrwIDAQAB");
                decrypted = DesUtil.decryptIPS(data, desKey);
            }

            JSONObject subObject = new JSONObject(decrypted);
            deviceList = new ArrayList<String>();

            boolean isVerifyDevice = true;
            if (subObject.has("flag")) {
                // Bit 0 of flag turns the device check off: flag 3 gives 3&1 = 1, so no check;
                // flag 2 gives 0, so the check runs. With no flag the check runs.
                isVerifyDevice = (subObject.getInt("flag") & 1) == 0;
            }

            // 可信设备列表
            JSONArray arr = subObject.getJSONArray("device_list");
            String item;
            for (int i = 0, N = arr.length(); i < N; ++i) {
                item = arr.optString(i);
                if (item != null) {
                    deviceList.add(item);
                }
            }

            // 检查设备是否可信
            String tag = null;
            // The device tag is the first 10 characters of the MD5 of the trimmed model; an empty
            // model leaves tag null and skips the check.
            String model = DeviceInforPlugin.model;
            if (!TextUtils.isEmpty(model)) {
                model = model.trim();
                if (!TextUtils.isEmpty(model)) {
                    tag = Md5Util.getMD5(model);
                }
                if (!TextUtils.isEmpty(tag)) {
                    tag = tag.substring(0, 10);
                }
            }
            // An untrusted device only clears the stored token and backup; in-memory sessionId and
            // rsaPublicKey keep their values and nothing is reported.
            if (isVerifyDevice && !TextUtils.isEmpty(tag) && !deviceList.contains(tag)) {
                SocketPreferences.getInstance().setString("AT", "");
                BackUpFiles.deleteBackUpFile(1);
                return;
            }

            sessionId = subObject.getString("session_id");
            rsaPublicKey = subObject.getString("rsa_public_key");
            // A token that came from storage is not written back; otherwise the outer JSON goes to
            // preferences and backup slot 1. urlParam is not rebuilt here, so callers such as
            // updateAccount rebuild it afterwards.
            if (!isFromLocalFile) {
                SocketPreferences.getInstance().setString("AT", jsonObject.toString());
                BackUpFiles.backUpToFile(1, jsonObject.toString());
            }
        } catch (Throwable e) {
            Log.e("log", "setAccountToken failed", e);
            clearLoginState();
        }
    }

    public void setAccountTokenByFix(String token, boolean isFromLocalFile) {
        // An empty token clears the session instead of being ignored as in setAccountToken.
        if (TextUtils.isEmpty(token)) {
            clearLoginState();
        } else {
            setAccountToken(token, isFromLocalFile);
        }
    }

    public void setAccountZyeid(String zyeid)
    {
        // Null becomes "" so hasZyEid and string concatenation see an empty value; then urlParam
        // is rebuilt and both stores are written.
        if (zyeid == null) {
            accountInfo.zyeid = "";
        } else {
            accountInfo.zyeid = zyeid;
        }
        buildUrlParam();
        saveAccountToDb(accountInfo);
        writeAccountFile(accountInfo);
    }

    public void updateAccount(String avatar, String userId, String userType, String nickname, String token, String phone, String zyeid) {
        // Order: before-notice, zyeid (which already persists using the old id), profile fields,
        // token, URL rebuild, persistence, after-notice. userName is set to userId.
        final String oldName = this.accountInfo.userName;
        AccountChangeManager.getInstance().onBeforeAccountChange(oldName, userId);
        AccountManager.getInstance().setAccountZyeid(zyeid);
        accountInfo.userId = userId;
        accountInfo.userName = userId;
        accountInfo.userType = userType;
        accountInfo.nickname = nickname;
        accountInfo.phone = phone;
        try {
            // Cuts at the last "/40" and appends "/100", so ".../abc/40" becomes ".../abc/100".
            // Without "/40", lastIndexOf gives -1, substring throws, and the unchanged avatar is
            // kept.
            if (!StringUtil.isEmptyNull(avatar) && avatar.contains("q.qlogo.cn/qqapp")) {
                int p = avatar.lastIndexOf("/40");
                avatar = avatar.substring(0, p) + "/100";
            }
        } catch (Throwable e) {
            LogUtil.E("log", e.getMessage());
        }
        accountInfo.avatar = avatar;
        setAccountTokenByFix(token, false);
        buildUrlParam();
        saveAccountToDb(accountInfo);
        writeAccountFile(accountInfo);
        AccountChangeManager.getInstance().onAfterAccountChange(oldName, userId);
    }

    public void updateAccountExtInfo(String extInfo)
    {
        if (TextUtils.isEmpty(extInfo)) {
            return;
        }
        try {
            // Missing keys become empty strings and overwrite the stored values. The result is
            // saved to preferences only, not to the backup file, and the listener receives
            // nickname and avatar.
            JSONObject jsonObject = new JSONObject(extInfo);
            String nickname = jsonObject.optString("nick");
            String avatar = jsonObject.optString("avatar");
            String phone = jsonObject.optString("phone");
            try {
                if (!StringUtil.isEmptyNull(avatar) && avatar.contains("q.qlogo.cn/qqapp")) {
                    int p = avatar.lastIndexOf("/40");
                    avatar = avatar.substring(0, p) + "/100";
                }
            } catch (Throwable e) {
                // Falls back to the raw avatar value when the rewrite throws.
                avatar = jsonObject.optString("avatar");
                LogUtil.E("log", e.getMessage());
            }
            accountInfo.avatar = avatar;
            accountInfo.nickname = nickname;
            accountInfo.phone = phone;
            saveAccountToDb(accountInfo);

            if (!TextUtils.isEmpty(nickname)) accountInfo.nickname = nickname;

            if (extInfoCallback != null) {
                extInfoCallback.onChange(nickname, avatar);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void updateAccount(String userId, String userType) { // 更新用户名信息
        // Changes only id, name and type, leaving token, zyeid and profile details untouched, with
        // the same notifications as the full update.
        final String oldName = this.accountInfo.userName;
        AccountChangeManager.getInstance().onBeforeAccountChange(oldName, userId);
        this.accountInfo.userId = userId;
        this.accountInfo.userName = userId;
        this.accountInfo.userType = userType;
        buildUrlParam();
        saveAccountToDb(this.accountInfo);
        writeAccountFile(this.accountInfo);
        AccountChangeManager.getInstance().onAfterAccountChange(oldName, userId);
    }

    public void logout(boolean isManual) {
        // isManual has no effect.
        logout();
    }

    public void dalbeRixLogout(boolean accountVaild) {
        // Acts only when the account is invalid. It sets IS_NEED_REGISTER, which makes
        // tryFixAccount skip repairs, then ends the session and wipes the profile.
        if (!accountVaild) {
            SocketPreferences.getInstance().setBoolean("IS_NEED_REGISTER", true);
            logout();
            accountInfo.logout();
        }
    }

    public void logout() {
        // Clears the session like clearLoginState and marks a user switch, inside before/after
        // notifications with an empty new name. Profile fields stay, so urlParam still carries
        // usr, rgt and p1.
        String oldUser = getUserName();
        AccountChangeManager.getInstance().onBeforeAccountChange(oldUser, "");
        rsaPublicKey = "";
        sessionId = "";
        UrlSessionManager.clear();
        SocketPreferences.getInstance().setString("AT", "");
        BackUpFiles.deleteBackUpFile(1);
        buildUrlParam();
        AppState.setSwitchUser(true);
        AccountChangeManager.getInstance().onAfterAccountChange(oldUser, "");
    }

    public boolean checkRealName(){
        return false;
    }

    private void buildUrlParam()
    {
        // Precedence is zysid, then zyeid, then neither. Session "s", user "u", type "1" gives
        // "zysid=s&usr=u&rgt=1&p1=u". Values are concatenated without URL encoding.
        if (hasToken()) {
            this.urlParam = ("zysid=" + this.sessionId + "&usr=" + this.accountInfo.userName + "&rgt=" + this.accountInfo.userType + "&p1=" + this.accountInfo.userId);
        } else if (hasZyEid()) {
            this.urlParam = ("zyeid=" + this.accountInfo.zyeid + "&usr=" + this.accountInfo.userName + "&rgt=" + this.accountInfo.userType + "&p1=" + this.accountInfo.userId);
        }
        else {
            this.urlParam = ("usr=" + this.accountInfo.userName + "&rgt=" + this.accountInfo.userType + "&p1=" + this.accountInfo.userId);
        }
    }

    private boolean saveAccountToDb(AccountInfo info) {
        SocketPreferences.getInstance().setString("UserName", info.userName);
        SocketPreferences.getInstance().setString("Password", "123456");
        SocketPreferences.getInstance().setString("UserType", info.userType);
        SocketPreferences.getInstance().setString("UserID", info.userId);
        SocketPreferences.getInstance().setString("Nickname", info.nickname);
        SocketPreferences.getInstance().setString("UserAvatar", info.avatar);
        SocketPreferences.getInstance().setString("UserPhone", info.phone);
        // User and zyeid are packed into JSON, transformed in place by Common.DataEncode with a
        // constant, base64-encoded and stored under UserZy. Failures are only logged and the
        // method still returns true.
        if (info.zyeid != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user", info.userName);
                jsonObject.put("zyeid", info.zyeid);
                byte[] data = jsonObject.toString().getBytes("utf-8");
                Common.DataEncode(data, data.length, 855025579);
                String base64Str = Base64Util.encode(data);
                SocketPreferences.getInstance().setString("UserZy", base64Str);
            } catch (Throwable e) {
                LogUtil.E("log", e.getMessage());
            }
        }
        return true;
    }

    private boolean writeAccountFile(AccountInfo info) {
        boolean hasSdcard = StorageUtil.hasSdcard();
        byte[] buffer;
        if (hasSdcard) {
            StringBuilder sb = new StringBuilder();
            // Writes CRLF-separated key=value lines; a negative length from the CRC save deletes
            // the file. Returns false without external storage or on failure.
            sb.append("UserName=" + info.userName + "\r\n");
            sb.append("Password=123456" + "\r\n");
            sb.append("UserType=" + info.userType + "\r\n");
            sb.append("UserID=" + info.userId + "\r\n");
            sb.append("ZyEid=" + info.zyeid);
            String filePath = AppPaths.getBackupDir() + "ireader2.db";
            try {
                buffer = sb.toString().getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.E("account", "getBytes error");
                return false;
            }
            try {
                int len = Common.FileSaveDataCRC(filePath, buffer, buffer.length);
                if (len < 0) {
                    FileUtil.delete(filePath);
                }
            } catch (Throwable e) {
                LogUtil.E("log", e.getMessage());
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public void saveLoginRecord(String phone, LoginType type) {
        // A missing phone or type is normalized to an empty phone with type Phone, which still
        // overwrites the "last" entry.
        if (TextUtils.isEmpty(phone) || type == null) {
            phone = "";
            type = LoginType.Phone;
        }

        Throwable e;
        try {
            String filePath = AppPaths.getBackupDir() + "ireaderlg.db";

            JSONObject last = new JSONObject();
            last.put("uid", phone);
            last.put("type", type.ordinal());

            JSONArray history = null;
            // Read-modify-write of the login file: "last" is replaced each time, and "phones"
            // keeps unique phone numbers from Phone-type logins in insertion order.
            JSONObject jsonObject = readLoginBackup();
            if (jsonObject != null) {
                history = jsonObject.optJSONArray("phones");
            }
            if (history == null) {
                history = new JSONArray();
            }
            if (type == LoginType.Phone && !TextUtils.isEmpty(phone)) {
                boolean isSave = true;

                for (int i = 0; i < history.length(); ++i) {
                    // JSONArray.get returns the stored String, so equals matches only identical
                    // numbers.
                    if (phone.equals(history.get(i))) {
                        isSave = false;
                        break;
                    }
                }

                if (isSave) {
                    history.put(phone);
                }
            }

            JSONObject save;
            save = new JSONObject();
            save.put("last", last);
            save.put("phones", history);

            byte[] data;
            data = save.toString().getBytes("utf-8");
            Common.FileSaveDataCRC(filePath, data, data.length);
        }
        catch (Throwable e2) {
            e = e2;
            LogUtil.E("log", e.getMessage());
        }
    }

    private LoginTypeWrapper loadLastLoginRecord() {
        JSONObject jsonObject = readLoginBackup();
        if (jsonObject == null) {
            return null;
        }

        // Returns null when the file is unreadable, lacks "last", or has an empty uid; type is
        // stored as the LoginType ordinal.
        JSONObject last = jsonObject.optJSONObject("last");
        String uid = null;
        int typeValue = 0;
        if (last != null){
            uid = last.optString("uid");
            typeValue = last.optInt("type");
        }
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return new LoginTypeWrapper(uid, typeValue);
    }

    private JSONObject readLoginBackup() {
        String filePath = AppPaths.getBackupDir() + "ireaderlg.db";

        byte[] data;
        int fileSize = (int) FileUtil.getSize(filePath);
        // The file ends with a 2-byte CRC trailer, so files of 2 bytes or fewer count as absent.
        if (fileSize <= 2)
            return null;

        // remove crc tailer length
        fileSize -= 2;

        data = new byte[fileSize];
        // The CRC load result is not checked; undecodable or non-JSON bytes end in the catch and
        // yield null.
        Common.FileLoadDataCRC(filePath, data, fileSize);

        try {
            String dataStr = new String(data, "utf-8");
            return new JSONObject(dataStr);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 验证用户状态
     */
    public HttpChannel verifyLoginState(final LoginVerifyCallback callback){
        HttpChannel channel = new HttpChannel();
        // Event 0 counts as still logged in. Event 5 with an empty response triggers no callback
        // at all.
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
                switch (what) {
                    case 0:
                        if (callback != null) {
                            callback.onVerifySuccess();
                        }
                        break;
                    case 5:
                        String response = (String) msg;
                        if (!StringUtil.isEmptyNull(response)){
                            try {
                                JSONObject json = new JSONObject(response);
                                int rc = json.optInt("code");
                                if (rc == 200){ //用户退出状态
                                    getInstance().logout();
                                    if (callback != null) {
                                        callback.onLogout();
                                    }
                                }else {
                                    if (callback != null) {
                                        callback.onVerifySuccess();
                                    }
                                }
                            } catch (JSONException e) {
                                if (callback != null) {
                                    callback.onVerifySuccess();
                                }
                                LogUtil.E("log", e.getMessage());
                            }
                        }
                        break;
                }
            }
        });
        String recryptParam = UrlBuilder.appendURLParamNoSign(UrlBuilder.URL_VERIFY_LOGIN_STATE);

        // The request is started here and the channel is returned to the caller.
        channel.getUrlString(recryptParam);
        return channel;
    }

}
