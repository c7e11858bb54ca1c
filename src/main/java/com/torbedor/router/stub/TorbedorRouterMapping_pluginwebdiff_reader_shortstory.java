/*
 * Registers ReaderProviderImpl with the Router singleton under one path, both as a provider class
 * and as a class-name string.
 */
package com.torbedor.router.stub;

import com.torbedor.cartoonreader.ReaderProviderImpl;
import com.torbedor.router.api.IBinder;
import com.torbedor.router.api.IProvider;
import com.torbedor.router.api.Router;

public class TorbedorRouterMapping_pluginwebdiff_reader_shortstory implements IBinder {
    @Override
    public void map() {
        // The cast through raw Class is unchecked, so the compiler does not check that
        // ReaderProviderImpl is an IProvider.
        Router.getInstance().addProvider("/plugin/pluginwebdiff_reader_shortstory/ReaderProviderImpl", (Class<? extends IProvider>) (Class) ReaderProviderImpl.class);
        // Stores the fully qualified class name under the same path used by addProvider.
        Router.getInstance().addPath("/plugin/pluginwebdiff_reader_shortstory/ReaderProviderImpl", ReaderProviderImpl.class.getName());
    }
}
