/*
 * Shows a book's chapter catalog as an indented list with one row per ChapterItem. getView reuses
 * the row's ChapterHolder through the view tag and sets the chapter name, converted by core when
 * enableFanJian is set in the read config. It then indents the row by level and calls
 * ChapterHolder.init to choose the colors. Those colors derive from the constructor's font color:
 * missing chapters and chapters still to download are dimmed, and the selected chapter gets the
 * accent color.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.Ebk3Book;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.SerializedEpubBook;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.Util;

import java.util.List;

public class AdapterChaps extends AbsAdapter {
    private BaseBook mAbsBook;
    private ChapterItem mSelectedChapter;
    private int mSelectedFontColor;
    private int mLevelPaddingLeft;

    public AdapterChaps(List datas, ChapterItem selectedChap, int fontColor, BaseBook book) {
        super(datas, fontColor);
        // Pixels of indent added for each level below the top level.
        this.mLevelPaddingLeft = Util.dipToPixel(AppState.getAppContext(), 15);
        this.mSelectedFontColor = Util.getNightColor(AppState.getResources().getColor(R.color.color_common_text_accent));
        this.mSelectedChapter = selectedChap;
        this.mAbsBook = book;
    }

    @SuppressLint({"InflateParams"})
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ChapterHolder holder;

        if (convertView == null) {
            view = this.mInflater.inflate(R.layout.pop_read_chap_item, null);
            TextView textView = view.findViewById(R.id.item_content_id);
            holder = new ChapterHolder();
            holder.mTextView = textView;
            holder.mDotImageView = view.findViewById(R.id.item_expand_btn);
            holder.mDiv = view.findViewById(R.id.item_div);
        } else {
            holder = (ChapterHolder) convertView.getTag();
        }

        ChapterItem chap = (ChapterItem) this.getItem(position);
        holder.mChapter = chap;
        if (chap != null) {
            String text = chap.mName;
            if (ReadSettingsManager.getInstance().getReadConfig().enableFanJian) {
                text = core.convertStrFanJian(text, 1);
            }

            holder.mTextView.setText(text);
            // Example: a level 1 chapter gets no padding, and level 3 gets twice the 15dp step.
            view.setPadding((chap.mLevel - 1) * mLevelPaddingLeft, 0, 0, 0);
            // Only top-level chapters show the dot image.
            if (chap.mLevel > 1) {
                holder.mDotImageView.setVisibility(View.GONE);
            } else {
                holder.mDotImageView.setVisibility(View.VISIBLE);
            }

            holder.init();
        }

        // The tag is set on every call, so a recycled row hands back its holder in the branch
        // above.
        view.setTag(holder);
        return view;
    }

    /**
     * Only stores the chapter; the list is not redrawn until the caller notifies the adapter.
     */
    public void setSelectedChapter(ChapterItem chap) {
        this.mSelectedChapter = chap;
    }

    class ChapterHolder {
        ImageView mDiv;
        ChapterItem mChapter;
        TextView mTextView;
        ImageView mDotImageView;

        /**
         * Keeps the RGB of mFontColor and scales its alpha: 30% for dimmed text and 10% for the
         * divider. Example: 0xFF333333 has alpha 255, giving 0x4C333333 for dimmed text and
         * 0x19333333 for the divider.
         */
        public void init() {
            int finalFontColor = 0;
            float alpha = (float) (AdapterChaps.this.mFontColor >>> 24);
            int fontNewAlpha = (int) (alpha * 0.3F);
            finalFontColor = fontNewAlpha << 24;
            finalFontColor += AdapterChaps.this.mFontColor & 16777215;
            fontNewAlpha = (int) (alpha * 0.1F);
            int lineFinalFontColor = fontNewAlpha << 24;
            lineFinalFontColor += AdapterChaps.this.mFontColor & 16777215;
            this.mDiv.setBackgroundColor(lineFinalFontColor);
            // The checks run in order: missing, then selection by id, then download state by book
            // type. A plain chapter with font color 0 keeps whatever text color the row already
            // had.
            if (this.mChapter.mMissing) {
                this.mTextView.setTextColor(finalFontColor);
            } else if (AdapterChaps.this.mSelectedChapter != null && AdapterChaps.this.mSelectedChapter.getId() == this.mChapter.getId()) {
                this.mTextView.setTextColor(AdapterChaps.this.mSelectedFontColor);
            } else if (AdapterChaps.this.mAbsBook instanceof Ebk3Book && Ebk3Book.needDownloadChap(AdapterChaps.this.mAbsBook.getBookItem().mFile, this.mChapter.getId())) {
                this.mTextView.setTextColor(finalFontColor);
            } else if (AdapterChaps.this.mAbsBook instanceof SerializedEpubBook && ((SerializedEpubBook) AdapterChaps.this.mAbsBook).needDownloadChap(this.mChapter.getId())) {
                this.mTextView.setTextColor(finalFontColor);
            } else if (AdapterChaps.this.mFontColor != 0) {
                this.mTextView.setTextColor(AdapterChaps.this.mFontColor);
            }
        }
    }
}
