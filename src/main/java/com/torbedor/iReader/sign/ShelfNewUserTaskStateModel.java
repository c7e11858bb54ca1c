package com.torbedor.iReader.sign;

/**
 * The server's answer about one task: its progress, status (0 open, 1 done and gift to draw,
 * 2 gift drawn) and where the gift is fetched.
 */
public class ShelfNewUserTaskStateModel {
    public int progress;
    public int status;
    public String fetchUrl;
}
