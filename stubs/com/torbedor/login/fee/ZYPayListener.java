package com.torbedor.login.fee;

import com.torbedor.login.open.config.ZYPlatformMedia;

/**
 * STAND-IN for the pay SDK's result listener (a billing service that can't be had here): the
 * callbacks the reader implements for a book purchase.
 */
public interface ZYPayListener {

    void onAutoBuyClick(boolean isChecked);

    void onSucceed(ZYPlatformMedia platform, String status);

    void onBuyBookSucceed(String status);

    void onError(ZYPlatformMedia platform, String result, String msg);
}
