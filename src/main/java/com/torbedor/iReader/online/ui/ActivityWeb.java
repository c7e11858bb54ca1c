package com.torbedor.iReader.online.ui;

/**
 * The route "/readcomponent/ActivityWeb": an online page opened with a "url" extra, shown the way
 * ActivityOnline shows one.
 */
public class ActivityWeb extends ActivityOnline {
}
