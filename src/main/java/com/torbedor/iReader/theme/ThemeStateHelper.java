/*
 * Helper for SkinTheme that turns a decoded bitmap carrying nine-patch data into a
 * NinePatchDrawable. It also keeps a table from state names to Android state attribute ids. The
 * constructor only builds that table and ignores its arguments.
 */
package com.torbedor.iReader.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.ui.view.theme.NinePatchChunk;

import java.util.LinkedHashMap;

class ThemeStateHelper {
    private LinkedHashMap<String, Integer> stateMap;

    protected ThemeStateHelper(Context context, ThemeBase theme) {
        initStateMap();
    }

    private void initStateMap() {
        // LinkedHashMap keeps the six state names in insertion order when the map is iterated.
        stateMap = new LinkedHashMap();
        stateMap.put("state_pressed", Integer.valueOf(android.R.attr.state_pressed));
        stateMap.put("state_enabled", Integer.valueOf(android.R.attr.state_enabled));
        stateMap.put("state_focused", Integer.valueOf(android.R.attr.state_focused));
        stateMap.put("state_selected", Integer.valueOf(android.R.attr.state_selected));
        stateMap.put("state_window_focused", Integer.valueOf(android.R.attr.state_window_focused));
        stateMap.put("state_checked", Integer.valueOf(android.R.attr.state_checked));
    }

    protected Drawable toNinePatchDrawable(Bitmap bitmap) {
        Drawable drawable = null;
        if (null == bitmap) return null;
        try {
            byte[] chunk = bitmap.getNinePatchChunk();
            // A bitmap without nine-patch data has no valid chunk, so this returns null.
            if (!NinePatch.isNinePatchChunk(chunk))
                return null;
            // The chunk is parsed only to get its padding rect; any failure is logged and null is
            // returned.
            NinePatchChunk ninePatchChunk = NinePatchChunk.deserialize(chunk);
            drawable = new NinePatchDrawable(bitmap, chunk, ninePatchChunk.padding, "XML 9-patch");
        } catch (Exception e) {
            LogUtil.I("LOG", "====getNineDrawable error====");
        }
        return drawable;
    }

    public void setPath() {
    }
}
