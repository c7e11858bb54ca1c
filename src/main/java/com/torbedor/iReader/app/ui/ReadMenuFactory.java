/*
 * Builds the fixed item lists for reader menus, custom-colour tabs, a delete action and the
 * add-local shelf entry, and turns the saved reading config from ReadSettingsManager into display
 * labels. Each builder returns a new list on every call, with text taken from AppState string
 * resources, so callers may change what they get. The label methods read the config on each call
 * rather than caching it.
 */
package com.torbedor.iReader.app.ui;

import android.text.Html;
import android.text.Spanned;

import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.ui.extension.pop.item.WindowMenuItem;

import java.util.ArrayList;
import java.util.List;

public final class ReadMenuFactory {

    /* 阅读器设置 */
    public static final ArrayList<WindowMenuItem> initReadMenuPortrait() {

        // Four items in a fixed order: directory, brightness, night mode, settings; the last
        // constructor argument is the number each item carries.
        ArrayList<WindowMenuItem> menuItems = new ArrayList<>();

        WindowMenuItem contentsMenuItem = new WindowMenuItem(AppState.getString(R.string.menu_setting_read_directory), R.drawable.ic_read_item_directory,
                5);
        WindowMenuItem brightMenuItem = new WindowMenuItem(AppState.getString(R.string.dialog_menu_read_bright), R.drawable.ic_read_item_bright,
                3);
        WindowMenuItem nightMenuItem = new WindowMenuItem(AppState.getString(R.string.menu_setting_read_mode_night), R.drawable.menu_night_icon_p,
                14);
        WindowMenuItem settingsMenuItem = new WindowMenuItem(AppState.getString(R.string.dialog_menu_read_setting), R.drawable.ic_read_setting,
                1);
        menuItems.add(contentsMenuItem);
        menuItems.add(brightMenuItem);
        menuItems.add(nightMenuItem);
        menuItems.add(settingsMenuItem);
        return menuItems;
    }

    public static final ArrayList<Aliquot> initReadCustomTab() {
        ArrayList<Aliquot> titles = new ArrayList();
        Aliquot bgAliquot = new Aliquot(AppState.getString(R.string.read_custom_bgColor), 0, 3);
        Aliquot titleAliquot = new Aliquot(AppState.getString(R.string.read_custom_fontColor), 0, 1);
        // Both tabs take the same secondary text colour from the theme current at build time.
        bgAliquot.mAliquotColor = AppState.theme.loadColor(R.color.color_common_text_secondary);
        titleAliquot.mAliquotColor = AppState.theme.loadColor(R.color.color_common_text_secondary);

        titles.add(bgAliquot);
        titles.add(titleAliquot);

        return titles;
    }

    public static final ArrayList<Aliquot> initAliquotMenuBookListComment() {
        ArrayList<Aliquot> result = new ArrayList<>();

        result.add(new Aliquot(AppState.getString(R.string.local_item_delete), R.drawable.bg_list_selector, 1));
        return result;
    }

    /**
     * Static menu type and state kept for other classes; nothing in this class reads or writes
     * them.
     */
    public static int pendingMenuType;
    public static int pendingMenuState;

    /**
     * This and isSetReadProgPercent test for style 1 and 0; any other value makes both false.
     */
    public static final boolean isSetReadProgPage() {
        return ReadSettingsManager.getInstance().getReadConfig().readProgStyle == 1 ? true
                : false;
    }

    public static final boolean isSetReadProgPercent() {
        return ReadSettingsManager.getInstance().getReadConfig().readProgStyle == 0 ? true
                : false;
    }


    public static final String initSetReadProgStyle() {
        String style = "";
        // Style 0 gives the percent label and 1 the page label; any other value leaves the empty
        // string.
        switch (ReadSettingsManager.getInstance().getReadConfig().readProgStyle) {
            case 0:
                style = AppState.getString(R.string.ReadProg_Percent);
                break;
            case 1:
                style = AppState.getString(R.string.ReadProg_Page);
                break;
            default:
                break;
        }
        return style;
    }


    public final static String initEffectMode() {
        String tip = "";
        int effect = ReadSettingsManager.getInstance().getReadConfig().bookEffectMode;
        // Each page-turn value lives in a string resource and is parsed to an int for the
        // comparison, so a non-numeric resource throws NumberFormatException; a mode matching none
        // of the five gives an empty string.
        if (effect == Integer.parseInt(AppState.getString(R.string.pageturn_effect_page_value))) {
            tip = AppState.getString(R.string.flip_mode_page);

        } else if (effect == Integer.parseInt(AppState
                .getString(R.string.pageturn_effect_full_value))) {
            tip = AppState.getString(R.string.flip_mode_full);

        } else if (effect == Integer.parseInt(AppState
                .getString(R.string.pageturn_effect_scroll_value))) {
            tip = AppState.getString(R.string.flip_mode_scroll);

        } else if (effect == Integer.parseInt(AppState
                .getString(R.string.pageturn_effect_null_value))) {
            tip = AppState.getString(R.string.flip_mode_null);

        } else if (effect == Integer.parseInt(AppState
                .getString(R.string.pageturn_effect_translate_value))) {
            tip = AppState.getString(R.string.flip_mode_translate);
        }
        return tip;
    }


    public static final Spanned file2ShelfHTML(String value,
                                               int shelfNumber) {
        // value is a format pattern that may hold HTML; for example "<b>%d</b> books" with 3
        // becomes "3 books" with the 3 in bold.
        String txtCount = String.format(value, shelfNumber);
        Spanned spanned = Html.fromHtml(txtCount);
        return spanned;
    }

    public static final List<ShelfItem> initModuleADDLoacl() {
        List<ShelfItem> addItems = new ArrayList<>();
        // One local entry whose name is the add-to-shelf text formatted with a count of 0.
        ShelfItem addLocal = new ShelfItem();
        addLocal.type = 4;
        addLocal.name = file2ShelfHTML(AppState.getString(
                R.string.file_add2shelf), 0);
        addLocal.isLocal = true;
        addItems.add(addLocal);
        return addItems;
    }
}
