/*
 * Base type for one themed attribute of a view: resId and resType say which resource to resolve,
 * and each subclass's apply writes the result onto a view.
 */
package com.torbedor.iReader.theme.entity;

import android.view.View;

/**
 * 资源ID的实体类
 */
public abstract class ThemeAttrEntity {

    /**
     * resType holds the resource type name such as color, drawable or dimen, which each apply
     * checks before using resId.
     */
    public int resId;
    public String resType;
    /**
     * Bit flags; ImageSrcEntity tests bit 0 of this value.
     */
    public int mode;
    public abstract void apply(View view, boolean force);

    /**
     * Subclasses that change size or padding return true, which routes them through
     * ThemeViewEntry.applyDyncAttr instead of applyImmedialte.
     */
    public boolean isDyncAttr(){
        return false;
    }

}
