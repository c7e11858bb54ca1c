package com.torbedor.iReader.voice;

import com.torbedor.iReader.voice.entity.ChapterInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the chapter list that legacy voice books kept beside their audio (_chapters.info): a JSON
 * array of {chapterId, chapterName, size, isFree, duration}. Text that is no such array throws
 * JSONException, which callers take as "not the legacy form".
 */
public class ChapterXmlParser {
    public static List<ChapterInfo> pareChaptersXml(String body, int bookType) throws JSONException {
        JSONArray array = new JSONArray(body);
        List<ChapterInfo> chapters = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ChapterInfo info = new ChapterInfo();
            info.chapterId = item.getInt("chapterId");
            info.chapterName = item.optString("chapterName");
            info.size = item.optLong("size");
            info.isFree = item.optBoolean("isFree");
            info.duration = item.optInt("duration");
            chapters.add(info);
        }
        return chapters;
    }
}
