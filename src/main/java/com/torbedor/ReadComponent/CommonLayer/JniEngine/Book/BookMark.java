/*
 * Plain holder for one bookmark; getJSONObject turns its fields into a JSON object and adds a
 * uniqueness key that CloudBookUtils builds from bookPath and position.
 */
package com.torbedor.ReadComponent.CommonLayer.JniEngine.Book;

import com.torbedor.iReader.cloud3.CloudBookUtils;
import com.torbedor.iReader.tools.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BookMark {
    public  long bookID;
    public  String summary;//概述
    public String position;//位置信息
    public long    date;//日期
    public float percent;//阅读百分比
    public int style;//书签样式
    public boolean  enabled;
    public String bookPath;

    public void setBookID(long bookID) {
        this.bookID = bookID;
    }

    public void setID(long ID) {
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setPositon(String position) {
        this.position = position;
    }
    
    public void setDate(long date) {
        this.date = date;
    }
    
    public void setPercent(float percent) {
        this.percent = percent;
    }
    
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * A null or empty summary is written as an empty string. If put throws JSONException, the
     * exception is swallowed and the object keeps only the keys added before it.
     */
    public JSONObject getJSONObject() {
        String unikey = CloudBookUtils.getMark_Uni(bookPath, position);
        JSONObject bookJSON = new JSONObject();
        try {
            bookJSON.put("uniquecheck", unikey);
            bookJSON.put("marksummary", StringUtil.isEmpty(summary)? "" : summary);
            bookJSON.put("markpostion", position);
            bookJSON.put("markpercent", percent);
            bookJSON.put("markstyle", style);
            bookJSON.put("marktime", date);
        } catch (JSONException e) {
        }
        
        return bookJSON;
    }
}
