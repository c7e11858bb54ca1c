package com.torbedor.iReader.View.box;

import com.torbedor.iReader.app.AppState;

/**
 * One button or tab of a read-menu control: its text, background, id, and the step it moves a
 * seek bar by (negative to the left).
 */
public class Aliquot {
    public String mContent;
    public int mBackgroundId;
    public int mId;
    public int mAliquotValue;
    public int mTextSize;
    public int mAliquotColor;

    public Aliquot(String content, int backgroundId, int id) {
        mContent = content;
        mBackgroundId = backgroundId;
        mId = id;
    }

    /**
     * contentId is a string resource, 0 for no text.
     */
    public Aliquot(int contentId, int backgroundId, int id) {
        this(contentId == 0 ? "" : AppState.getString(contentId), backgroundId, id);
    }

    public Aliquot(String content, int backgroundId, int id, int textSize, int color) {
        this(content, backgroundId, id);
        mTextSize = textSize;
        mAliquotColor = color;
    }
}
