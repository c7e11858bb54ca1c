package com.torbedor.iReader.account;

/**
 * What opened the login page (the "LauncherBy" extra).
 */
public enum LauncherByType {
    Person, JSBindPhone, ORDER
}
