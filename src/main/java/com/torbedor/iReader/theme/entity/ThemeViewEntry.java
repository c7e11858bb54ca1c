/*
 * Holds all themed attributes of one view plus a mode bit mask, and applies them when forced or
 * when the mode shares a bit with the current theme mode. applyImmedialte and applyDyncAttr split
 * the list by isDyncAttr, and both apply every entry with force set to true. The view is held
 * through a WeakReference, so a collected view is silently skipped.
 */
package com.torbedor.iReader.theme.entity;

import android.view.View;

import com.torbedor.iReader.theme.loader.ThemeManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ThemeViewEntry {



    public List<ThemeAttrEntity> attrs = new ArrayList<>();
    public int mode;
    /**
     * Weak so this entry does not keep a destroyed view in memory; a cleared reference makes every
     * apply method do nothing.
     */
    public WeakReference<View> viewRef;

    public void apply(boolean force) {
        // Runs when force is set or the masks overlap: mode 1 with theme mode 3 gives 1 and
        // applies, while mode 2 with theme mode 1 gives 0 and is skipped. Unlike the two methods
        // below, force is passed on unchanged.
        if (attrs != null && attrs.size() > 0 && (force || (mode & ThemeManager.getInstance().getThemeMode()) != 0)) {
            for (ThemeAttrEntity themAttr : attrs) {
                if (viewRef != null && viewRef.get() != null) {
                    themAttr.apply(viewRef.get(), force);
                }
            }
        }
    }


    public void applyDyncAttr(boolean force) {
        if (attrs != null && attrs.size() > 0 && (force || (mode & ThemeManager.getInstance().getThemeMode()) != 0)) {
            for (ThemeAttrEntity themAttr : attrs) {
                if(themAttr != null && themAttr.isDyncAttr()){
                    if (viewRef != null && viewRef.get() != null) {
                        // Only entities whose isDyncAttr is true, such as size and padding, are
                        // applied here.
                        themAttr.apply(viewRef.get(), true);
                    }
                }
            }
        }
    }


    public void applyImmedialte(boolean force) {
        if (attrs != null && attrs.size() > 0 && (force || (mode & ThemeManager.getInstance().getThemeMode()) != 0)) {
            for (ThemeAttrEntity themAttr : attrs) {
                // The complement of applyDyncAttr: only entities whose isDyncAttr is false are
                // applied.
                if (themAttr != null && !themAttr.isDyncAttr()) {
                    if (viewRef != null && viewRef.get() != null) {
                        themAttr.apply(viewRef.get(), true);
                    }
                }
            }
        }
    }





    public void clear() {
        if (attrs != null) {
            // Removes the entities but leaves viewRef and mode, so a later apply finds nothing to
            // do.
            attrs.clear();
        }
    }

    /**
     * 当且仅当有动态属性时才返回true
     */
    public boolean hasDyncAttr(){
        if(attrs != null){
            for (ThemeAttrEntity themAttr : attrs) {
                if(themAttr != null && themAttr.isDyncAttr()){
                    return true;
                }
            }
        }
        return false;
    }
}
