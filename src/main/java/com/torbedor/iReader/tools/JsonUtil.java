/*
 * Wraps fastjson parsing so callers only ever handle one checked exception type. Both parse
 * methods reject empty input up front and turn any runtime parse error into org.json's
 * JSONException. Serialization passes straight through to fastjson.
 */
package com.torbedor.iReader.tools;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;

import java.util.List;

/**
 * JSON through fastjson. A missing, empty or unparsable text throws JSONException; the text
 * "null" gives null.
 */
public class JsonUtil {

    public static <T> T parseObject(String json, Class<T> clazz) throws JSONException {
        if (StringUtil.isEmpty(json)) {
            throw new JSONException("empty json");
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (RuntimeException e) {
            // A null exception message becomes the text "null", so the thrown exception always
            // carries a message string.
            throw new JSONException(String.valueOf(e.getMessage()));
        }
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) throws JSONException {
        if (StringUtil.isEmpty(json)) {
            throw new JSONException("empty json");
        }
        try {
            return JSON.parseArray(json, clazz);
        } catch (RuntimeException e) {
            throw new JSONException(String.valueOf(e.getMessage()));
        }
    }

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }
}
