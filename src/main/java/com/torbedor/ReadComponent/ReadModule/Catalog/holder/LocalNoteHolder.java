/*
 * Shows one local note (a LocalIdeaBean) as a row in the reader's catalog list. createHolder looks
 * up the row's views and wires clicks, and bindHolder fills them from the bean: chapter header or
 * chapter label, selection checkboxes, time, private marker, and note or quotation text, then
 * recolors. The book taken from UIChapListNoteManager turns a note's position string into a
 * chapter name. Clicks either flip selection flags on the bound bean or forward the row position
 * to the listener, so a row must be bound before it can be clicked.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.ReadModule.Catalog.UIChapListNoteManager;
import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.NoteListItem;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.Util;

public class LocalNoteHolder extends BaseHolder<NoteListItem> implements View.OnClickListener, View.OnLongClickListener{
    private LinearLayout mLlChapName;
    private TextView mChapterGroupName;
    private ImageView mChapGroupCheck;
    private ImageView mChapItemCheck;
    private TextView mChapterItemName;
    private TextView mTimeView;
    private TextView mNoteView, mQuotationView;
    private ImageView mPrivateNoteView, mDividerView, mNoteIconView;
    private LocalIdeaBean mLocalIdeaBean;
    private BaseBook mBook;
    private int mReadFontColor;

    /**
     * The two-argument constructor inflates the layout and runs createHolder before this body sets
     * mBook. With a null manager, mBook stays null, and setChapterName then never writes chapter
     * text.
     */
    public LocalNoteHolder(Context context, UIChapListNoteManager localCatalogNote) {
        this(context, View.inflate(context, R.layout.local_note_item_layout, null));
        if (localCatalogNote != null){
            mBook = localCatalogNote.getBook();
            mReadFontColor = localCatalogNote.getReadFontColor();
        }
    }

    public LocalNoteHolder(Context context, View view) {
        super(context, view);
    }

    /**
     * Builds click-tracking parameters from the bound note, its book id and the row position. It
     * dereferences mBook and mLocalIdeaBean, so it needs a bound note and a non-null book.
     */
    private void eventClick(){
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("page_type", "read_note");
        params.put("page_name", "阅读页目录想法");
        params.put("page_key", String.valueOf(mBook.getBookItem().mBookID));
        params.put("cli_res_type", "note");
        params.put("cli_res_name", "");
        params.put("cli_res_id", mLocalIdeaBean.getId());
        params.put("cli_res_pos", String.valueOf(mPosition));
        params.put("block_type", "note");
        params.put("block_name", "个人想法");
        params.put("block_id", mLocalIdeaBean.circle_id);
        params.put("block_pos", "0");
    }

    @Override
    protected void configColor() {
        ReadColorSupportUtil.setTextColor(mChapterGroupName);
        ReadColorSupportUtil.setTextColor(mNoteView);
        ReadColorSupportUtil.setTextColor(mTimeView, 0.35f);
        ReadColorSupportUtil.setTextColor(mChapterItemName, 0.35f);
        ReadColorSupportUtil.setTextColor(mQuotationView, 0.35f);
        ReadColorSupportUtil.setImageDrawable(mNoteIconView,0.25f);
        ReadColorSupportUtil.setImageDrawable(mPrivateNoteView, 0.65f);
        ReadColorSupportUtil.setImageDrawable(mDividerView, 0.25f);
    }

    @Override
    protected void createHolder(View rootView) {
        // mView is already set here because BaseHolder assigns it before calling createHolder.
        // Both plain and long presses on the whole row come to this holder.
        mView.setOnClickListener(this);
        mView.setOnLongClickListener(this);
        mChapterGroupName = rootView.findViewById(R.id.chapter_name_txt);
        mLlChapName = rootView.findViewById(R.id.ll_checkbox_chap_group);
        mChapGroupCheck = rootView.findViewById(R.id.checkbox_chap_group);
        mChapItemCheck = rootView.findViewById(R.id.checkbox_chap);
        mChapterItemName = rootView.findViewById(R.id.chapter_name);
        mTimeView = rootView.findViewById(R.id.publish_date);
        mPrivateNoteView = rootView.findViewById(R.id.iv_note_self_visible);
        mQuotationView = rootView.findViewById(R.id.quotation_text);
        mNoteIconView = rootView.findViewById(R.id.note_icon);
        mNoteView = rootView.findViewById(R.id.note_text);
        mDividerView = rootView.findViewById(R.id.divider);
        // The header gets its own listener so onClick can tell a group toggle (v == mLlChapName)
        // from a tap on the row body.
        mLlChapName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // In selection mode the bean's flag is flipped before the listener is notified, so the
        // listener reads the new value. The checkbox icons are not redrawn here; they change only
        // on the next bindHolder.
        if (mLocalIdeaBean.showCheckBox){
            if (v == mLlChapName){
                mLocalIdeaBean.isGroupChecked = !mLocalIdeaBean.isGroupChecked;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onChapGroupChecked(mLocalIdeaBean);
                }
            } else {
                mLocalIdeaBean.isItemChecked = !mLocalIdeaBean.isItemChecked;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onChapItemChecked(mLocalIdeaBean);
                }
            }
        } else {
            // In normal mode only the position is forwarded, and the tracking parameters are built
            // only when a listener exists.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(mPosition);
                eventClick();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean flag = false;
        // In selection mode this returns false, so the long press is not consumed. Otherwise it
        // returns true only when a listener received the event.
        if (mLocalIdeaBean.showCheckBox){
            flag = false;
        } else {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onLongClick(mPosition);
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public void bindHolder(NoteListItem data, int position) {
        super.bindHolder(data, position);
        // Null data or any other NoteListItem type leaves every view exactly as the previous bind
        // left it.
        if (data != null && data instanceof LocalIdeaBean){
            mPosition = position;
            mLocalIdeaBean = (LocalIdeaBean) data;
            mLocalIdeaBean.isPercent();
            // When notes are grouped by chapter, only rows flagged showHeader show the chapter
            // name, in the group header, and the per-row label is hidden. Otherwise each row shows
            // its own chapter label and no header.
            if (mLocalIdeaBean.sortByChap){
                if (mLocalIdeaBean.showHeader){
                    mLlChapName.setVisibility(View.VISIBLE);
                    setChapterName(mChapterGroupName, mLocalIdeaBean.positionS);
                    // If mBook is null, setChapterName leaves the text unchanged, so this check
                    // sees whatever a previous bind left in the recycled view.
                    if (TextUtils.isEmpty(mChapterGroupName.getText())){
                        mLlChapName.setVisibility(View.GONE);
                    }
                } else {
                    mLlChapName.setVisibility(View.GONE);
                }
                mChapterItemName.setVisibility(View.GONE);
            } else {
                mChapterItemName.setVisibility(View.VISIBLE);
                setChapterName(mChapterItemName, mLocalIdeaBean.positionS);
                mLlChapName.setVisibility(View.GONE);
            }
            boolean isNightMode = ReadSettingsManager.getInstance().getReadConfig().isNightMode();
            // Selection mode drops the row's selector background, shows the item checkbox and
            // hides the note-type icon.
            if (mLocalIdeaBean.showCheckBox){
                mView.setBackground(null);
                // The group checkbox appears only on a header row whose chapter name resolved to
                // non-empty text. The name's left margin drops to 0 because the checkbox sits in
                // front of it.
                if (mLocalIdeaBean.showHeader && !TextUtils.isEmpty(mChapterGroupName.getText())){
                    mChapGroupCheck.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mChapterGroupName.getLayoutParams();
                    lp.leftMargin = 0;
                    if (mLocalIdeaBean.isGroupChecked){
                        mChapGroupCheck.setImageResource(R.drawable.icon_checked);
                        // A checked icon is dimmed to alpha 0.65 at night. An unchecked icon keeps
                        // alpha 1 and is tinted through ReadColorSupportUtil instead.
                        mChapGroupCheck.setAlpha(isNightMode ? 0.65f : 1.0f);
                    } else {
                        mChapGroupCheck.setImageResource(R.drawable.icon_uncheck);
                        mChapGroupCheck.setAlpha(1.0f);
                        ReadColorSupportUtil.setImageDrawable(mChapGroupCheck, 0.35f);
                    }
                    // The tag mirrors the checked state as a Boolean, so other code can read it
                    // from the view.
                    mChapGroupCheck.setTag(mLocalIdeaBean.isGroupChecked);
                    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mLlChapName.getLayoutParams();
                    lp2.topMargin = Util.dipToPixel(12);
                }else {
                    mChapGroupCheck.setVisibility(View.GONE);
                }
                mChapItemCheck.setVisibility(View.VISIBLE);
                if (mLocalIdeaBean.isItemChecked){
                    mChapItemCheck.setImageResource(R.drawable.icon_checked);
                    mChapItemCheck.setAlpha(isNightMode ? 0.65f : 1.0f);
                } else {
                    mChapItemCheck.setImageResource(R.drawable.icon_uncheck);
                    mChapItemCheck.setAlpha(1.0f);
                    ReadColorSupportUtil.setImageDrawable(mChapItemCheck, 0.35f);
                }
                mChapItemCheck.setTag(mLocalIdeaBean.isItemChecked);
                mNoteIconView.setVisibility(View.GONE);
            }else {
                // Normal mode resets every layout value that selection mode changed, because a
                // recycled row may arrive in either state: selector background, a 20dp name
                // margin, and a 12dp top margin only above header rows.
                mView.setBackground(AppState.getAppContext().getDrawable(R.drawable.chap_list_item_selector));
                mChapGroupCheck.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mChapterGroupName.getLayoutParams();
                lp.leftMargin = Util.dipToPixel(20);
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mLlChapName.getLayoutParams();
                lp2.topMargin = mLocalIdeaBean.showHeader ? Util.dipToPixel(12) : 0;
                mChapItemCheck.setVisibility(View.GONE);
                mNoteIconView.setVisibility(View.VISIBLE);
            }
            // Both branches format the time from the bean's style value. A private note gets a " ·
            // " prefix and zero left margin, so the time sits right after the private icon. A
            // public note hides that icon and shifts the time by 40dp.
            if (mLocalIdeaBean.isPrivate()){
                String time = Util.getTimeString(Util.getTimePassed(mLocalIdeaBean.style), mLocalIdeaBean.style);
                time = " · " + time;
                mTimeView.setText(time);
                mPrivateNoteView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mTimeView.getLayoutParams();
                lp1.leftMargin = 0;
                // setLayoutParams is called again so the changed margin is applied to the view.
                mTimeView.setLayoutParams(lp1);
            } else {
                String time = Util.getTimeString(Util.getTimePassed(mLocalIdeaBean.style), mLocalIdeaBean.style);
                mTimeView.setText(time);
                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mTimeView.getLayoutParams();
                lp1.leftMargin = Util.dipToPixel(40);
                mTimeView.setLayoutParams(lp1);
                mPrivateNoteView.setVisibility(View.GONE);
            }
            String summary = mLocalIdeaBean.summary;
            ReadSettingsManager mgr = ReadSettingsManager.getInstance();
            // When the reader's fan-jian setting is on, the native core converts the summary (mode
            // 1) before it is shown.
            if (mgr.getReadConfig().enableFanJian){
                summary = core.convertStrFanJian(summary,1);
            }
            // Without a remark, the row shows the underline icon and the summary as the main text
            // in at most 2 lines. With a remark, it shows the idea icon, the formatted remark in
            // up to 4 lines, and the summary below it as a 2-line quotation.
            if (TextUtils.isEmpty(mLocalIdeaBean.remark)){
                mNoteIconView.setImageResource(R.mipmap.icon_underline);
                mNoteView.setText(summary);
                mNoteView.setMaxLines(2);
                mQuotationView.setVisibility(View.GONE);
            } else {
                mNoteIconView.setImageResource(R.mipmap.icon_idea);
                mNoteView.setMaxLines(4);
                mNoteView.setText(mLocalIdeaBean.getRemarkFormat());
                mQuotationView.setVisibility(View.VISIBLE);
                mQuotationView.setMaxLines(2);
                mQuotationView.setText(summary);
            }
            configColor();
        }
    }

    /**
     * Resolves the chapter from the note's position string. A null or empty chapter name clears
     * the text, and a missing book leaves the text untouched.
     */
    private void setChapterName(TextView textView, String chapterId){
        if (mBook != null){
            String chapterName = mBook.getChapterNameByPosition(chapterId);
            if (!TextUtils.isEmpty(chapterName)) {
                textView.setText(chapterName);
            } else {
                textView.setText("");
            }
        }
    }
}
