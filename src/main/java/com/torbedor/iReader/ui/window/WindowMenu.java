/*
 * Lays out a grid of menu items in the window's bottom area, one horizontal row per group of
 * columns items, and reports taps to a MenuListener. The item list, column count, night flag and
 * listener are set beforehand, and build reads them once to inflate every item. One click handler
 * is shared by all items: it reads the tapped item back from the view tag, updates the day/night
 * item in place for id 14, closes the window for most ids, and then forwards the tap. The night
 * flag is read both when items are built and when the day/night item is tapped.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.WindowMenuItem;
import com.torbedor.iReader.ui.extension.view.ImageView_TH;

import java.util.ArrayList;

/**
 * easy to build menu
 */
public class WindowMenu extends WindowBase {

    /**
     * Items per row; changing it after build does not alter rows already added.
     */
    private int columns = 4;
    private ArrayList<WindowMenuItem> menus;
    private MenuListener menuListener;
    private boolean nightMode;

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the WindowMenuItem set in createItemView.
            WindowMenuItem item = (WindowMenuItem) v.getTag();
            switch (item.id) {
                case 14:// 昼夜间模式
                    // Flips the local flag and repaints this item only; the casts rely on the
                    // inflated item holding the icon at child 0 and the label at child 1.
                    nightMode = !nightMode;
                    ViewGroup view = (ViewGroup) v;
                    view.getChildAt(0).setBackgroundResource(nightMode ? R.drawable.menu_day_icon : R.drawable.menu_night_icon);
                    ((TextView) view.getChildAt(1)).setText(nightMode ? R.string.menu_setting_read_mode_day : R.string.menu_setting_read_mode_night);
                    break;
                // Ids 11 and 12, which setItemContentDesc labels as previous and next chapter,
                // keep the menu open; every id other than 11, 12 and 14 closes it before the
                // listener is told.
                case 11:
                case 12:
                    break;
                default:
                    close();
                    break;
            }
            // Runs after any close, so the listener still sees taps on items that dismissed the
            // window.
            if (menuListener != null) {
                menuListener.onClickItem(item, v);
            }
        }
    };

    public WindowMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WindowMenu(Context context) {
        super(context);
    }

    private View createItemView(WindowMenuItem menu) {
        if (menu == null)
            return null;
        LinearLayout setting_item = (LinearLayout) layoutInflater.inflate(R.layout.menu_item, null);
        setting_item.setGravity(Gravity.CENTER);
        TextView setting_text = setting_item.findViewById(R.id.menu_item_text);
        ImageView_TH setting_icon = setting_item.findViewById(R.id.menu_item_image);
        // Writes the label and icon back into the WindowMenuItem itself, so the item object
        // reflects the current day/night state.
        if (menu.id == 14) {
            if (!nightMode) {
                menu.name = AppState.getString(R.string.menu_setting_read_mode_night);
                menu.iconRes = R.drawable.menu_night_icon;
            } else {
                menu.name = AppState.getString(R.string.menu_setting_read_mode_day);
                menu.iconRes = R.drawable.menu_day_icon;
            }
        }

        // The global night setting only changes the label colour; it is separate from the
        // nightMode field that picks the day/night item's text and icon.
        if (ReadSettingsManager.getInstance().getGeneralConfig().enableNight) {
            setting_text.setTextColor(AppState.getResources().getColor(R.color.color_dark_text_primary));
        }

        setting_text.setText(menu.name);
        setting_icon.setBackgroundResource(menu.iconRes);
        // The shared click handler recovers the item from this tag.
        setting_item.setTag(menu);
        setting_item.setVisibility(menu.visibility);
        setItemContentDesc(setting_item, menu);
        return setting_item;
    }

    private void setItemContentDesc(View v, WindowMenuItem item) {
        switch (item.id) {
            case 11:
                Util.setContentDesc(v, "pre_chapter_button");
                break;
            case 12:
                Util.setContentDesc(v, "next_chapter_button");
                break;
            case 7:
                Util.setContentDesc(v, "settings_button");
                break;
            case 5:
                Util.setContentDesc(v, "catalogue_button");
                break;
            case 10:
                Util.setContentDesc(v, "back_home_button");
                break;
            case 13:
                Util.setContentDesc(v, "scale_button");
                break;
            case 3:
                Util.setContentDesc(v, "brightness_button");
                break;
            case 9:
                // Screen direction 0 gets the horizontal description, and any other value gets the
                // vertical one.
                int orientation = ReadSettingsManager.getInstance().getReadConfig().screenDirection;
                Util.setContentDesc(v, orientation == 0 ? "horizontal_screen_button" : "vertical_screen_button");
                break;
        }
    }

    @Override
    public void build(int windowType) {
        super.build(windowType);
        enableAnimation();
        LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // The same params object serves each row and each item; weight 1 splits a row's width
        // evenly among its items, and the fixed height comes from the dimension resource.
        rowParam.weight = 1;
        rowParam.height = (int) getResources().getDimension(R.dimen.menu_setting_lineitem_height_75);

        int size = menus.size();
        // Ceiling division: 10 items at 4 columns give 10 / 4 = 2 with remainder 2, so 3 rows, the
        // last holding items 8 and 9.
        int rows = menus.size() / columns;
        if (menus.size() % columns != 0) {
            rows += 1;
        }
        int padding = AppState.getResources().getDimensionPixelSize(R.dimen.dp_20);
        for (int row = 0; row < rows; row++) {
            LinearLayout line = new NightShadowLinearLayout(
                    getContext());
            line.setLayoutParams(rowParam);
            line.setPadding(padding, 0, padding, 0);
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (int index = row * columns; index < (row + 1) * columns; index++) {
                if (index < size) {
                    View setting_item = createItemView(menus.get(index));
                    // The view id is the item's position in the list, not the WindowMenuItem id.
                    setting_item.setId(index);
                    setting_item.setOnClickListener(clickListener);
                    line.addView(setting_item, rowParam);
                } else
                    break;
            }
            addButtom(line);
        }


    }

    public void setCol(int col) {
        this.columns = col;
    }

    public void setEnableNightMode(boolean enable) {
        nightMode = enable;
    }

    public void setIWindowMenu(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setMenus(ArrayList<WindowMenuItem> menus) {
        this.menus = menus;
    }

}
