package com.torbedor.login.open;

/**
 * Stand-in for the login SDK (a sign-in service that can't be had here). Nobody is signed in until
 * the login route's stand-in (LoginActivity) signs a user in; the SDK's own screens, servers and
 * third-party logins are not rebuilt.
 */
public class ZYLoginUtil {
    private static String userName = "";
    private static String sid = "";
    private static String eid = "";

    public static String getUserName() {
        return userName;
    }

    public static String getZYsid() {
        return sid;
    }

    public static String getZYeid() {
        return eid;
    }

    /**
     * Signs a user in with a new session; called by the login route's stand-in. The zyeid is not
     * known to this stand-in: the host gets it from the account server (the account fix).
     */
    public static void signIn(String name) {
        userName = name;
        sid = java.util.UUID.randomUUID().toString();
        eid = "";
    }

    public static void signOut() {
        userName = sid = eid = "";
    }
}
