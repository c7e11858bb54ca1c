/*
 * Looks up the bookshelf provider through the router on every call, with no cache or stub, and
 * returns its created flag.
 */
package com.torbedor.iReader.utils;

import com.torbedor.router.api.Router;
import com.torbedor.router.provider.BookShelfProvider;

public class BookshelfStateUtil {

    public static boolean getsIsCreated() {
        BookShelfProvider bookshelfProvider = (BookShelfProvider) Router.getInstance().getProvider("/bookshelf/BookshelfProviderImpl");
        return bookshelfProvider.getsIsCreated();
    }
}
