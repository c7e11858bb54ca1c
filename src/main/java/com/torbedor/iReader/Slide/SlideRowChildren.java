package com.torbedor.iReader.Slide;

/**
 * One Plugin element of slide_config.xml: a downloadable plugin, its version, package URL and the
 * app version it needs.
 */
public class SlideRowChildren {
    public String mName;
    public String mShowName;
    public String mCRC;
    public String mIconURL;
    public String mURL;
    public String mVersion;
    public String mApplyVersion;
    public String mKey;
    /** 1 hides the plugin from the list. */
    public int isHide;
}
