/*
 * Plain data holder of public string fields and one flag, with no behavior or validation.
 */
package com.torbedor.ReadComponent.ReadModule.ChapDown;

public class MagicPeriodical {
    public String mBookId;
    public String mVId;
    public String mPeriodicalDate;
    public String mDisplayName;
    public String mName;
    public String mCoverURL;
    public boolean isNews;
}
