/*
 * Holds the result of an account authorization: a uid, a token, an expiry value and an error
 * number, with constants for the error codes. It is Parcelable, so it can be passed through
 * Android parcels. writeToParcel writes uid, token, expire and errorno in that order, and both the
 * Parcel constructor and readFromParcel read them back in that same order. Any field added to one
 * of these three must be added to the others at the same position, or later fields will read the
 * wrong bytes.
 */
package com.torbedor.iReader.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AuthToken implements Parcelable {

    /**
     * Android's Parcelable contract requires CREATOR; it rebuilds instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AuthToken> CREATOR = new Creator<AuthToken>() {

        @Override
        public AuthToken createFromParcel(Parcel in) {
            return new AuthToken(in);
        }

        @Override
        public AuthToken[] newArray(int size) {
            return new AuthToken[size];
        }
    };
    public static final int ERR_CODE_AIDL_FAIL = -103;
    public static final int ERR_CODE_AIDL_SECURITY = -102;
    public static final int ERR_CODE_APP_INVAILD = -104;
    /**
     * 登录绑定失败
     */
    public static final int ERR_CODE_LOGIN_FAIL = -12;
    public static final int ERR_CODE_NET_IO = -1;
    /**
     * 用户未操作过登录绑定
     */
    public static final int ERR_CODE_NO_ACCOUNT = -11;
    /**
     * 用户未安装并登录账号服务包
     */
    public static final int ERR_CODE_NO_PACKAGE = -100;
    /**
     * 账号服务包版本过旧
     */
    public static final int ERR_CODE_PACKAGE_OLD = -101;
    public static final int ERR_CODE_UNKNOW = -500;
    /**
     * 用户未完成授权就放弃过
     */
    public static final int ERR_CODE_USER_CANCEL = -10;
    private String uid;
    private String token;
    /**
     * Stored as received; no code here compares it with the current time.
     */
    private long expire;
    private int errorno;

    public int getErrorNo() {
        return errorno;
    }

    public long getExpire() {
        return expire;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Checks only that uid and token are non-null and non-empty; expire and errorno are ignored,
     * so an expired token or a set error number still counts as valid.
     */
    public boolean isVaild() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token);
    }

    public void readFromParcel(Parcel in) {
        uid = in.readString();
        token = in.readString();
        expire = in.readLong();
        errorno = in.readInt();
    }

    public void setErrorNo(int errorno) {
        this.errorno = errorno;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(token);
        dest.writeLong(expire);
        dest.writeInt(errorno);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    public AuthToken() {
    }

    public AuthToken(Parcel in) {
        uid = in.readString();
        token = in.readString();
        expire = in.readLong();
        errorno = in.readInt();
    }

}
