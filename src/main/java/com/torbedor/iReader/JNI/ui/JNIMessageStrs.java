package com.torbedor.iReader.JNI.ui;

/**
 * Two strings an engine message carries in msg.obj.
 */
public class JNIMessageStrs {
    public String str1;
    public String str2;
}
