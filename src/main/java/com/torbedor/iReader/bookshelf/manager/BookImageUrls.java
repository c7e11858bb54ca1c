/*
 * Builds the cover image URL for a book or theme resource, tagged with the device's LCD type.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.app.UrlBuilder;

public class BookImageUrls {
    public BookImageUrls() {
        super();
    }

    /**
     * Type 27 maps to theme type=1 and type 26 to type=2. Other types use the book image URL, or
     * "" for bookId 0, and only non-empty URLs get the p5 parameter.
     */
    public static String getBookImageUrl(int resourceType, int bookId) {
        String imageUrl;
        if (resourceType == 27) {
            imageUrl = UrlBuilder.URL_THEME_IMAGE + bookId + "&type=1";
        } else if (resourceType == 26) {
            imageUrl = UrlBuilder.URL_THEME_IMAGE + bookId + "&type=2";
        } else {
            imageUrl = bookId == 0 ? "" : UrlBuilder.URL_BOOK_IMAGE + bookId;
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            imageUrl += "&p5=" + DeviceInforPlugin.getLCDType();
        }
        return imageUrl;
    }
}
