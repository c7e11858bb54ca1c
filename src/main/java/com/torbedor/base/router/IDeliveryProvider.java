package com.torbedor.base.router;

import com.torbedor.router.api.IProvider;

/**
 * The host's delivery (book push) module, as the reader calls it; the host hands it in through
 * the router.
 */
public interface IDeliveryProvider extends IProvider {
    void saveDeliveryBookInfo(String bookId, boolean opened);

    void openBookSuccess(String bookId);

    void jumpTOBookSuccess(String bookId);

    void openBookFail(String bookId, String message, int code);
}
