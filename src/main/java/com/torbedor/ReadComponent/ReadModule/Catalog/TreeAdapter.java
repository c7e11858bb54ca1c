/*
 * Draws a flat list of chapter entries as an indented tree, reusing rows through a ViewHolder
 * stored as the view tag. Each row's icon is padded left by the entry's level times the width of
 * the tree_less bitmap. The icon shows tree_open for an expanded parent and tree_less for a
 * collapsed one, and is hidden for a leaf. Every item must be both a ChmItem and a ChapterItem,
 * because getView casts it to each; collapse clears the expanded flag on every listed entry.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.Chm.ChmItem;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.cache.BitmapCache;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class TreeAdapter extends AbsAdapter {

    private ChapterItem mCurrAbsChapter;

    /**
     * Caches a row's views, so a recycled convertView skips the findViewById lookups.
     */
    class ViewHolder {
        ImageView icon;
        ImageView div;
        TextView text;
    }

    public TreeAdapter(ArrayList list, ChapterItem currChapter) {
        super(list, 0);
        mCurrAbsChapter = currChapter;
    }

    /**
     * Walks only the rows counted now and clears the expanded flag on each entry that has it set.
     */
    public void collapse() {
        int size = getCount();
        for (int i = 0; i < size; i++) {
            ChmItem parent = (ChmItem) getItem(i);
            if (parent.hasExpanded())
                parent.setExpanded(false);
        }
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.tree_line, null);
            holder = new ViewHolder();
            holder.text = view.findViewById(R.id.group_title_id);
            holder.icon = view.findViewById(R.id.icon);
            holder.div = view.findViewById(R.id.item_div);
            // Alpha is 0.1 × 255 = 25.5, cast to 25 (0x19) and shifted into the top byte, then
            // added to the RGB 0x585858, giving 0x19585858, a mostly transparent grey divider.
            holder.div.setBackgroundColor(((int) (0.1F * 0xFF) << 24)
                    + (0x585858));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        ChmItem item = (ChmItem) getItem(position);
        int level = ((ChapterItem) item).mLevel;
        int w = BitmapCache.getInstance().get(AppState.getAppContext(), R.drawable.tree_less).getWidth();
        // Example: an entry at level 2 with a 24-pixel-wide tree_less bitmap gets 48 pixels of
        // left padding; the right padding is forced to 0.
        holder.icon.setPadding(level * w, holder.icon.getPaddingTop(), 0, holder.icon.getPaddingBottom());
        holder.text.setText(((ChapterItem) item).mName);
        if (item.hasChild() && !item.hasExpanded()) {
            holder.icon.setImageBitmap(BitmapCache.getInstance().get(AppState.getAppContext(), R.drawable.tree_less));
            holder.icon.setVisibility(View.VISIBLE);
        } else if (item.hasChild() && item.hasExpanded()) {
            holder.icon.setImageBitmap(BitmapCache.getInstance().get(AppState.getAppContext(), R.drawable.tree_open));
            holder.icon.setVisibility(View.VISIBLE);
        } else if (!item.hasChild()) {
            holder.icon.setImageBitmap(BitmapCache.getInstance().get(AppState.getAppContext(), R.drawable.tree_less));
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
        }
        // In night mode, only visible icons get the night shadow tint.
        if (holder.icon.getVisibility() == View.VISIBLE && ReadSettingsManager.getInstance().getGeneralConfig().enableNight)
            holder.icon.setColorFilter(Util.getNightShadowColor());
        return view;
    }

}
