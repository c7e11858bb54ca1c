package com.torbedor.iReader.idea.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An idea pinned to a position inside a chapter rather than to marked text. percent is the
 * position as a fraction of the chapter (0 to 1); idea counts and server lists key it in
 * hundredths, which getGroupId gives.
 */
public class PercentIdeaBean extends LocalIdeaBean {
    public int chapterId;
    public String chapterName;
    public double percent;
    /** 2 public, 1 private. */
    public int noteType;

    @Override
    public boolean isPrivate() {
        return noteType != 2;
    }

    @Override
    public int getIdeaType() {
        // Like a highlight: 1 without a remark, 2 with one.
        return TextUtils.isEmpty(remark) ? 1 : 2;
    }

    @Override
    public int getChapterId() {
        return chapterId;
    }

    @Override
    public double getGroupId() {
        return percent * 100;
    }

    @Override
    public boolean isPercent() {
        return true;
    }

    @Override
    public int getUIType() {
        return 3;
    }

    @Override
    public JSONObject getJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("uniquecheck", unique);
            jo.put("chapterId", chapterId);
            jo.put("chaptername", chapterName);
            jo.put("percent", getGroupId());
            jo.put("summary", TextUtils.isEmpty(summary) ? "" : summary);
            jo.put("remark", TextUtils.isEmpty(remark) ? "" : remark);
            jo.put("positionstart", positionS);
            jo.put("positionend", positionE);
            jo.put("marktime", style);
            jo.put("notesType", noteType);
        } catch (JSONException e) {
        }
        return jo;
    }
}
