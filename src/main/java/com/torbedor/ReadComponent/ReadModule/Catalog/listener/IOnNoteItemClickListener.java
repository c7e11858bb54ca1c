/*
 * Listener for taps and long presses on items by index, and for checking LocalIdeaBean groups or
 * items.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog.listener;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;

public interface IOnNoteItemClickListener {
    void onClick(int index);

    void onLongClick(int index);

    // 选择笔记组
    void onChapGroupChecked(LocalIdeaBean bean);

    // 选择笔记项
    void onChapItemChecked(LocalIdeaBean bean);

}
