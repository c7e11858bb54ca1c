package com.torbedor.router.stub;

import com.torbedor.base.router.IBookShelfProvider;
import com.torbedor.router.api.IBinder;
import com.torbedor.router.api.IProvider;
import com.torbedor.router.api.Router;

/**
 * Stand-in for the host's bookshelf plug-in, which the example host does not have: Router.initPlugin
 * loads this mapping for "/plugin/pluginwebdiff_bookshelf_shortstory/..." keys, and its provider
 * is what the reader tells to refresh when it pauses. There is no shelf screen to refresh.
 */
public class TorbedorRouterMapping_pluginwebdiff_bookshelf_shortstory implements IBinder {
    public static final String BOOKSHELF = "/plugin/pluginwebdiff_bookshelf_shortstory/bookshelf";

    @Override
    public void map() {
        Router.getInstance().addProvider(BOOKSHELF, (Class<? extends IProvider>) (Class) BookShelfStandIn.class);
        Router.getInstance().addPath(BOOKSHELF, BookShelfStandIn.class.getName());
    }

    public static class BookShelfStandIn implements IBookShelfProvider {
        @Override
        public void refresh() {
        }
    }
}
