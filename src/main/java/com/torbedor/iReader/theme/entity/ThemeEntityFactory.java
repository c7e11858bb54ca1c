/*
 * Turns an XML attribute name and a resource id into the matching ThemeAttrEntity subclass, and
 * tells which attribute names are accepted for theming. The entity's resType comes from the
 * resource itself, so each entity's apply can check whether the resource kind fits.
 */
package com.torbedor.iReader.theme.entity;

import android.content.Context;

public class ThemeEntityFactory {

    public static ThemeAttrEntity get(Context context, String attr, int resId) {
        context.getResources().getResourceEntryName(resId);
        // Gives the type name, for example "color" for a color resource; both lookups throw
        // Resources.NotFoundException for an id that does not exist.
        String type = context.getResources().getResourceTypeName(resId);
        ThemeAttrEntity themeAttr = null;
        if ("background".equals(attr)) {
            themeAttr = new BackgroundColorEntity();
        } else if ("textColor".equals(attr)) {
            themeAttr = new TextColorEntity();
        } else if ("colorControlActivated".equals(attr)) {
            themeAttr = new ControlColorEntity();
        } else if ("listSelector".equals(attr)) {
            themeAttr = new ListSelectorEntity();
        } else if ("divider".equals(attr)) {
            themeAttr = new DividerEntity();
        } else if ("src".equals(attr)) {
            themeAttr = new ImageSrcEntity();
        } else if ("layout_height".equals(attr)) {
            themeAttr = new LayoutHeightEntity();
        } else if ("layout_width".equals(attr)) {
            themeAttr = new LayoutWidthEntity();
        } else if ("paddingTop".equals(attr)) {
            themeAttr = new PaddingTopEntity();
        } else if ("paddingBottom".equals(attr)) {
            themeAttr = new PaddingBottomEntity();
        } else if ("dyncVisible".equals(attr)) {
            themeAttr = new VisibilityEntity();
        } else if("dyncBackground".equals(attr)){
            themeAttr = new DynamicBackgroundEntity();
        }  else {
            // Unknown attribute names yield null, so callers must check the result.
            return null;
        }
        themeAttr.resId = resId;
        themeAttr.resType = type;
        return themeAttr;
    }

    /**
     * Size attributes are accepted only when dynamcable is true. For example ("paddingTop", false)
     * gives false, ("paddingBottom", false) gives true, and ("SRC", false) gives true because src
     * alone is compared ignoring case; dyncVisible and dyncBackground are not in this list.
     */
    public static boolean isSupportedAttr(String name,boolean dynamcable) {
        if (dynamcable) {
            if ("layout_width".equals(name)|| "layout_height".equals(name)|| "paddingTop".equals(name)) {
                return true;
            }
        }
        return   "paddingBottom".equals(name)|| "background".equals(name) || "textColor".equals(name) || "colorControlActivated".equals(name)
                || "listSelector".equals(name) || "divider".equals(name) || "src".equalsIgnoreCase(name);
    }
}
