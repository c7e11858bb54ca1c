/*
 * Callback for short and long clicks, given the clicked object, its view and its index.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog;

public interface ListenerItemClick {
    void onItemClick(Object object, Object view, int index);

    void onItemLongClick(Object object, Object view, int index);
}
