/*
 * Holds one highlight or annotation as a LocalIdeaBean. Its type depends on whether a remark is
 * present. Chapter and paragraph values come from the attached ParagraphIdeaBean when there is
 * one. getJSONObject packs positions, color, texts and paragraph data into a single JSON object.
 */
package com.torbedor.iReader.JNI.runtime;

import android.graphics.Region;
import android.text.TextUtils;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.tools.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BookHighLight extends LocalIdeaBean {
    public static final int TYPE_HIGHLIGHT_LINE = 0;
    public static final int TYPE_HIGHLIGHT_REMARK = TYPE_HIGHLIGHT_LINE + 1;
    public static final int TYPE_HIGHLIGHT_ = TYPE_HIGHLIGHT_REMARK + 1;
    public static final int TYPE_ENGINE_SELECT = -1;
    public static final int TYPE_ENGINE_KEYWORDS = TYPE_ENGINE_SELECT - 1;
    public static final int TYPE_ENGINE_PARAGRAPH = TYPE_ENGINE_KEYWORDS - 1;
    public static final int TYPE_GRAPH_KEYWORD = -5;
    public static final int DEFAULT_COLOR = 0xFFFF7200;

    public long positionSL;
    public long positionEL;
    public int color;
    public boolean hasRemark;

    public Region mMarkPath;
    public Region mHighLightPath;

    public ParagraphIdeaBean mIdea;

    /**
     * A null or empty remark gives TYPE_HIGHLIGHT_LINE (0); any other text gives
     * TYPE_HIGHLIGHT_REMARK (1).
     */
    public static int getType(String remark) {
        return !TextUtils.isEmpty(remark) ? TYPE_HIGHLIGHT_REMARK
                : TYPE_HIGHLIGHT_LINE;
    }

    public void setSummary(String text) {
        summary = text;
    }

    @Override
    public boolean isPrivate() {
        // With no attached idea, or a noteType other than 2, the highlight counts as private.
        return mIdea == null || mIdea.noteType != 2;
    }

    public int getType() {
        return getType(remark);
    }

    @Override
    public int getIdeaType() {

        // Maps the line type 0 to idea type 1 and the remark type 1 to idea type 2.
        return getType() == 0 ? 1 : 2;
    }

    @Override
    public int getChapterId() {
        // Returns -1 when no paragraph idea is attached; getGroupId returns -1.0 in the same case.
        return mIdea != null ? mIdea.chapterId : -1;
    }

    @Override
    public double getGroupId() {
        return mIdea != null ? mIdea.paragraphId : -1.0;
    }

    @Override
    public boolean isPercent() {
        return false;
    }

    @Override
    public int getUIType() {
        return 2;
    }

    @Override
    public JSONObject getJSONObject() {
        JSONObject jo = new JSONObject();
        // A JSONException is swallowed, so the object comes back holding only the keys put before
        // the failure.
        try {
            jo.put("uniquecheck", unique);
            jo.put("style", 0);
            jo.put("color", color);
            jo.put("summary", StringUtil.isEmpty(summary) ? "" : summary);
            jo.put("color", color);
            jo.put("remark", StringUtil.isEmptyNull(remark) ? "" : remark);
            jo.put("positionstart", positionS);
            jo.put("positionend", positionE);
            jo.put("positionstartl", positionSL);
            jo.put("positionendl", positionEL);
            // marktime is the current time in milliseconds when style is 0, otherwise the value of
            // style itself.
            jo.put("marktime", style == 0 ? System.currentTimeMillis() : style);
            // Chapter, paragraph, note type and version keys are written only when a paragraph
            // idea is attached.
            if (mIdea != null) {
                jo.put("chapterId", mIdea.chapterId);
                jo.put("chaptername", mIdea.chapterName);
                jo.put("paragraphId", mIdea.paragraphId);
                jo.put("paragraphOffset", mIdea.paragraphOffset);
                jo.put("notesType", mIdea.noteType);
                jo.put("versionId", mIdea.versionId);
            }
        } catch (JSONException e) {
        }
        return jo;
    }
}
