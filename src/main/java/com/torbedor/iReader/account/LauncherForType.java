package com.torbedor.iReader.account;

/**
 * What the login page is opened for (the "LauncherFor" extra).
 */
public enum LauncherForType {
    BIND_PHONE
}
