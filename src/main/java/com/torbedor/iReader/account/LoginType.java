package com.torbedor.iReader.account;

/**
 * How a user signed in; the login record stores its ordinal.
 */
public enum LoginType {
    Phone, Password, ThirdParty;

    public static LoginType valueOf(int ordinal) {
        return values()[ordinal];
    }
}
