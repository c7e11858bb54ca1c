package com.torbedor.net;

import androidx.annotation.NonNull;

/**
 * Both callbacks receive a non-null NetResponse.
 */
public interface NetListener {

    /**
     * 请求成功
     * @param response
     */
    void onSuccess(@NonNull NetResponse response);

    /**
     * 请求失败
     * @param response
     */
    void onFail(@NonNull NetResponse response);

}
