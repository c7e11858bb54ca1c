/*
 * Keeps a slide's strings from the constructor and gathers its plugin children lazily: mArrayList
 * stays null until the first add, which is why isEmpty checks for null as well as size.
 */
package com.torbedor.iReader.Slide;

import java.util.ArrayList;

/**
 * One Slide entry of slide_config.xml. A slide that holds Plugin elements is the plugin list
 * (mSlideType 1).
 */
public class SlideRow {
    public String mName;
    public String mIconName;
    public String mIconUrl;
    public String mURL;
    public String mIntroduce;
    public String mId;
    public String mBarType;
    /** 1 when the slide lists plugins. */
    public int mSlideType;
    public ArrayList<SlideRowChildren> mArrayList;

    /**
     * mSlideType is not set here and starts at 0, so isPlugin is false until a caller sets it to
     * 1.
     */
    public SlideRow(String name, String iconName, String iconUrl, String url, String introduce, String id, String barType) {
        mName = name;
        mIconName = iconName;
        mIconUrl = iconUrl;
        mURL = url;
        mIntroduce = introduce;
        mId = id;
        mBarType = barType;
    }

    public void add(SlideRowChildren child) {
        if (mArrayList == null) {
            mArrayList = new ArrayList<SlideRowChildren>();
        }
        mArrayList.add(child);
    }

    public boolean isEmpty() {
        return mArrayList == null || mArrayList.isEmpty();
    }

    public boolean isPlugin() {
        return mSlideType == 1;
    }
}
