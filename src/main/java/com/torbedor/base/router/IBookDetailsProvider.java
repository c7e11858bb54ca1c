package com.torbedor.base.router;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.router.api.IProvider;

/**
 * The host's book-details plug-in, as the reader calls it; the host hands it in through the router.
 */
public interface IBookDetailsProvider extends IProvider {
    void showCatalogDialog(Object bookAssetUrl, String groupId, String bookId, Bundle bundle, Activity activity, CatalogListener listener);

    interface CatalogListener {
        void onSelected(String bookId, String chapterId);
    }
}
