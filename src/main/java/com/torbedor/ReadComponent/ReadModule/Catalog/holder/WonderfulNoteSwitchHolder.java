/*
 * Shows the switch row at the head of the note list. On each bind it reads the off state from the
 * manager, updates the button and tints the title and divider strip from the reading font color. A
 * click on the switch button flips the local off flag, reports the row position to the item click
 * listener, then gathers an open or close event for the new state. Because the flag is re-read
 * from the manager on every bind, the manager's state wins after a rebind.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.ReadModule.Catalog.UIChapListNoteManager;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.idea.bean.NoteListItem;
import com.torbedor.iReader.idea.bean.NoteSwitchBean;

public class WonderfulNoteSwitchHolder extends BaseHolder<NoteListItem> implements View.OnClickListener {
    private ImageView mSwitchButton;
    private TextView mTitleView;
    private View mDividerStrip;
    private boolean mSwitchOff = false; // 精彩想法是否关闭

    private NoteSwitchBean mSwitchBean;
    private UIChapListNoteManager mNoteManager;
    private BaseBook mBook;

    private int mReadFontColor; // 标题文本颜色，分割条颜色由此派生

    /**
     * With a null manager, mSwitchOff keeps only its local value across binds, and a zero font
     * color leaves the layout colors.
     */
    public WonderfulNoteSwitchHolder(Context context, UIChapListNoteManager noteManger) {
        this(context, View.inflate(context, R.layout.wonderful_note_switch_layout, null));
        mNoteManager = noteManger;
        if (noteManger != null) {
            mBook = noteManger.getBook();
            mReadFontColor = noteManger.getReadFontColor();
        }
    }

    public WonderfulNoteSwitchHolder(Context context, View view) {
        super(context, view);
    }

    /**
     * 创建ViewHolder，通过findViewById 赋值
     */
    @Override
    protected void createHolder(View rootView) {
        mSwitchButton = rootView.findViewById(R.id.switch_button);
        mSwitchButton.setOnClickListener(this);
        mTitleView = rootView.findViewById(R.id.title);
        mDividerStrip = rootView.findViewById(R.id.top_shadow);
    }

    /**
     * 界面显示数据
     */
    @Override
    public void bindHolder(NoteListItem bean, int position) {
        super.bindHolder(bean, position);
        if (bean == null) {
            return;
        }

        // Only null is filtered out; a non-null item of another type throws ClassCastException
        // here.
        mSwitchBean = (NoteSwitchBean) bean;

        if (mNoteManager != null) {
            mSwitchOff = mNoteManager.isOffWonders();
        }
        updateButton();
        configColor();
    }

    private void updateButton() {
    }

    /**
     * close is the new off flag: "close" when switched off, "open" otherwise. The row position
     * serves as block_pos, and the resource fields are empty.
     */
    private void eventClick(boolean close) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", "read_note");
        map.put("page_name", "\u9605\u8bfb\u9875\u76ee\u5f55\u60f3\u6cd5");
        map.put("page_key", String.valueOf(mBook.getBookItem().mBookID));
        map.put("cli_res_type", close ? "close" : "open");
        map.put("cli_res_name", "");
        map.put("cli_res_id", "");
        map.put("cli_res_pos", "");
        map.put("block_type", "note");
        map.put("block_name", "\u7cbe\u5f69\u60f3\u6cd5");
        map.put("block_id", mSwitchBean.getCircleId());
        map.put("block_pos", String.valueOf(mPosition));
    }

    @Override
    protected void configColor() {
        if (mReadFontColor != 0) {
            mTitleView.setTextColor(mReadFontColor);
            // Divider alpha is 10 percent of the font alpha, so 0xFF333333 gives 0x19333333.
            int color = ((int) ((mReadFontColor >>> 24) * 0.1f) << 24) +
                    (mReadFontColor & 0x00ffffff);
            mDividerStrip.setBackgroundColor(color);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener the click does nothing. The flag is flipped before the listener is
        // called, so the event records the new state.
        if (v == mSwitchButton && mOnItemClickListener != null) {
            mSwitchOff = !mSwitchOff;
            updateButton();
            mOnItemClickListener.onClick(mPosition);
            eventClick(mSwitchOff);
        }
    }
}
