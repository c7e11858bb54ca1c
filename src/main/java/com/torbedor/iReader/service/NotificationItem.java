package com.torbedor.iReader.service;

/**
 * One message to show as a notification: its text, what tapping it does (mAction and its URL,
 * plus extra JSON in mOther) and the notification id it replaces (mID).
 */
public class NotificationItem {
    public String mTitle;
    public String mMsg;
    public int mAction;
    public String mActionURL;
    public String mOther;
    public int mID;

    public NotificationItem(String title, String msg, int action, String actionURL) {
        mTitle = title;
        mMsg = msg;
        mAction = action;
        mActionURL = actionURL;
    }
}
