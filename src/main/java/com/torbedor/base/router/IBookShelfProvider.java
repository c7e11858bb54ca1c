package com.torbedor.base.router;

import com.torbedor.router.api.IProvider;

/**
 * The host's bookshelf plug-in, as the reader calls it; the host hands it in through the router.
 */
public interface IBookShelfProvider extends IProvider {
    void refresh();
}
