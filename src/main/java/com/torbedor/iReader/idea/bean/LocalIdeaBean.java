package com.torbedor.iReader.idea.bean;

import org.json.JSONObject;

/**
 * An idea the user wrote in this book: a highlight note (BookHighLight) or a percent note
 * (PercentIdeaBean). style holds the last edit time in milliseconds.
 */
public abstract class LocalIdeaBean extends IdeaBean {
    /** Local row id. */
    public long id;
    public long bookId;
    public String positionS;
    public String positionE;
    public String summary;
    public long style;

    /** Notes list state. */
    public boolean showCheckBox;
    public boolean isGroupChecked;
    public boolean isItemChecked;
    public boolean showHeader;
    public boolean sortByChap;

    public String getId() {
        return String.valueOf(id);
    }

    @Override
    public long getIdeaTime() {
        return style;
    }

    /**
     * Own ideas belong to the signed-in user.
     */
    @Override
    public boolean isOrthersIdea() {
        return false;
    }

    public abstract int getIdeaType();

    public abstract int getChapterId();

    public abstract double getGroupId();

    public abstract boolean isPercent();

    public abstract JSONObject getJSONObject();
}
