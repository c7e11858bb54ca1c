/*
 * Shows a map of id-to-text entries as a single-choice list. The list is used either as the
 * content of a custom dialog (buildDialog) or through an AppCompat AlertDialog (buildDialogSys).
 * The constructors turn the map into ItemData rows and build one ListView whose ItemAdapter draws
 * every row. Row state lives in selectedPosition, unEnablePosition and style. Each setter that
 * changes that state calls notifyDataSetChanged, so visible rows are redrawn. Click callbacks
 * receive both the row position and the map key of that row.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.ui.view.widget.SmoothCheckBox;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogManager;
import com.torbedor.iReader.ui.view.widget.dialog.CustomDialogBuilder;
import com.torbedor.iReader.ui.view.widget.dialog.DialogItemClickListener;

import java.util.ArrayList;
import java.util.Map;

public class ListDialogHelper {

    private ArrayList<ItemData> items;
    private ListView listView;
    /**
     * These are row indices, not map keys. With -1, no row is highlighted or greyed out, because
     * positions start at 0.
     */
    private int selectedPosition = -1;
    private int unEnablePosition = -1;
    private ItemAdapter adapter;
    /**
     * 0 normal
     * 1 shows a check box on the selected item
     */
    private int style;

    /**
     * Set only by buildDialogSys and cleared in its dismiss callback. The click handler and
     * tryDimissAlertDialog reach the dialog through this field.
     */
    private AlertDialog dialog = null;

    public ListDialogHelper(Map<Integer, String> items) {
        this(items, -1);
    }

    /**
     * A null map leaves items null, so the adapter reports zero rows. init() must run here because
     * every setter below calls the adapter it creates.
     */
    public ListDialogHelper(Map<Integer, String> items, int selectPosition) {
        if (items != null) {
            this.items = createItems(items, selectPosition);
        }
        selectedPosition = selectPosition;
        style = 0;
        init();
    }

    public ListDialogHelper(Context context, Map<Integer, String> items) {
        this(context, items, -1);
    }

    public ListDialogHelper(Context context, Map<Integer, String> items, int selectPosition) {
        if (items != null) {
            this.items = createItems(items, selectPosition);
        }
        selectedPosition = selectPosition;
        style = 0;
        init();
    }

    /**
     * Holds the root of the row the adapter built most recently; every getView call overwrites it.
     */
    RelativeLayout rootLayout;

    /**
     * The same ListView instance is used as content every time. The custom dialog gets a centred,
     * rounded rectangle background, and its item clicks go to listener.
     */
    public CustomDialogBuilder buildDialog(Context context, DialogItemClickListener listener) {
        return CustomDialogBuilder.newDialog(context).setBackgroundResource(R.drawable.dialog_rectange_background).setGravity
                        (Gravity.CENTER)
                .setRadius(context.getResources().getDimension(R.dimen.dialog_circle_radius)).setContent(getView())
                .setOnZYItemClickListener(listener).create();
    }

    public AlertDialog buildDialogSys(final Context context, final DialogItemClickListener listener) {
        return buildDialogSys(context, listener, null);
    }

    public AlertDialog buildDialogSys(
            final Context context, final DialogItemClickListener listener, final DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The adapter's click gives only a position. The row view is found by its offset from the
        // first visible child: with getFirstVisiblePosition() at 4 and which at 6, child 2 is
        // passed. The id argument is the map key of that row. listener must not be null.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onItemClick(null, ListDialogHelper.this.dialog.getListView(), ListDialogHelper.this.dialog
                        .getListView().getChildAt(which - ListDialogHelper.this.dialog.getListView()
                        .getFirstVisiblePosition()), which, (int) adapter.getItemId(which));
            }
        });
        dialog = builder.create();
        // Runs every time the dialog is shown and passes it to AlertDialogManager's night and
        // screen helpers.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                                     @Override
                                     public void onShow(DialogInterface dialogInterface) {
                                         AlertDialogManager.buildAlertNight(ListDialogHelper.this.dialog);
                                         AlertDialogManager.buildAlertScreen(ListDialogHelper.this.dialog);
                                     }
                                 }
        );

        // The caller's listener runs first. The field is then cleared so that tryDimissAlertDialog
        // does nothing until the next buildDialogSys, and an empty message is posted through
        // AppState.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }

                ListDialogHelper.this.dialog = null;
                AppState.sendEmptyMessage(920008, 250);
            }
        });
        return dialog;
    }

    /**
     * Rows follow the map's iteration order. For a LinkedHashMap of {3:"A", 7:"B"}, row 0 gets id
     * 3 and row 1 gets id 7, so a click on row 1 reports position 1 and id 7. With a HashMap, the
     * order is whatever the HashMap iterates.
     */
    private ArrayList<ItemData> createItems(Map<Integer, String> items, int selectPosition) {
        int size = items.size();
        ArrayList<ItemData> list = new ArrayList<ItemData>();
        Object[] keys = items.keySet().toArray();
        for (int i = 0; i < size; i++) {
            int key = (Integer) keys[i];
            list.add(new ItemData((Integer) keys[i], items.get(key)));

        }
        return list;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ListView getView() {
        return listView;
    }

    /**
     * Builds the list on the application context from AppState, with transparent selector and
     * background, and tags it through CustomDialogBuilder.setTagOnZYItemClick.
     */
    public void init() {
        listView = new ListView(AppState.getAppContext());
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setDivider(AppState.getResources().getDrawable(R.drawable.dialog_list_item_line));
        listView.setSelector(R.color.transparent);
        listView.setBackgroundResource(R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
        CustomDialogBuilder.setTagOnZYItemClick(listView);
    }

    /**
     * Always redraws; updateView below redraws only when the position actually changes.
     */
    public void setSelectPosition(int position) {
        selectedPosition = position;
        adapter.notifyDataSetChanged();
    }

    /**
     * @param style 0: normal; 1: shows a check box on the selected item
     */
    public void setStyle(int style) {
        // Any value other than 0 or 1 throws before the field changes.
        if (style < 0 || style > 1) {
            throw new RuntimeException("style must be 0, 1");
        }
        this.style = style;
        adapter.notifyDataSetChanged();
    }

    public void setUnEnbalePosition(int unEnbalePosition) {
        this.unEnablePosition = unEnbalePosition;
        adapter.notifyDataSetChanged();
    }

    public void tryDimissAlertDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public void updateView(int selectPosition) {
        if (selectedPosition != selectPosition) {
            selectedPosition = selectPosition;
            adapter.notifyDataSetChanged();
        }
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Falls back to the position itself when there are no items or the row is null.
            if (items == null || items.get(position) == null) {
                return position;
            }
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Drawable backGroundDrawable = null;
            // A new row is inflated on every call and convertView is not reused, so no state
            // carries over between rows.
            convertView = LayoutInflater.from(AppState.getAppContext()).inflate(R.layout.dialog_list_item, parent,
                    false);
            rootLayout = convertView.findViewById(R.id.rl_root);
            TextView textView = convertView.findViewById(R.id.tv_content);
            SmoothCheckBox checkBox = convertView.findViewById(R.id.sc_check);
            View bottomlineView = convertView.findViewById(R.id.view_line);
            boolean isUnEnablePosition = true;
            if (position != unEnablePosition) {
                isUnEnablePosition = false;
            }
            // A single row gets the fully rounded shape. In a longer list, the first row gets the
            // top shape, the last row the bottom shape, and any row between them the plain
            // background. For three rows, positions 0, 1 and 2 get top, middle and bottom.
            if (getCount() == 1) {
                backGroundDrawable = AppState.getResources()
                        .getDrawable(R.drawable.dialog_list_item_rectangle);
            } else if (getCount() > 1) {
                if (position == 0) {
                    backGroundDrawable = AppState.getResources().getDrawable(R.drawable.dialog_list_item_top_rectangle);
                } else if (position == getCount() - 1) {
                    backGroundDrawable = AppState.getResources()
                            .getDrawable(R.drawable.dialog_list_item_bottom_rectangle);
                } else {
                    backGroundDrawable = AppState.getResources().getDrawable(R.drawable.dialog_list_item_bg);
                }
            }

            // The disabled row's background replaces whichever shape was chosen above.
            if (isUnEnablePosition) {
                backGroundDrawable = AppState.getResources().getDrawable(R.drawable.dialog_list_item_rectangle_normal);
            }

            rootLayout.setBackgroundDrawable(backGroundDrawable);
            ItemData data = items.get(position);
            textView.setText(data.text);
            // In style 1 only the selected row is made visible. Other rows keep the layout's own
            // visibility for the check box and are just set to unchecked.
            switch (style) {
                case 0:
                    checkBox.setVisibility(View.GONE);
                    break;
                case 1:
                    if (selectedPosition == position) {
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(true, true);
                    } else {
                        checkBox.setChecked(false, true);
                    }
                    break;
            }

            // Hides the separator under the last row only.
            if (position == getCount() - 1) {
                bottomlineView.setVisibility(View.INVISIBLE);
            } else {
                bottomlineView.setVisibility(View.VISIBLE);
            }
            // Grey text marks the disabled row, even if it is also the selected one. Otherwise the
            // selected row uses the accent colour and the rest the secondary colour.
            if (!isUnEnablePosition) {
                if (selectedPosition == position) {
                    textView.setTextColor(AppState.getResources().getColor(R.color.color_common_text_accent));
                } else {
                    textView.setTextColor(AppState.getResources().getColor(R.color.color_common_text_secondary));
                }

            } else {
                textView.setTextColor(AppState.getResources().getColor(R.color.color_ffcbcbcb));
            }

            // a clickable row swallows the touch, so the disabled item does not reach the list's item click
            convertView.setClickable(isUnEnablePosition);
            return convertView;
        }
    }

    private class ItemData {

        private Integer id;
        private String text;

        ItemData(Integer key, String text) {
            id = key;
            this.text = text;
        }
    }

}
