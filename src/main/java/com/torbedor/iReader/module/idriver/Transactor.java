package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

/**
 * Generic entry point into a module, exchanging either Bundles or typed objects.
 */
public interface Transactor {
    Bundle transact(Bundle data, ReplyCallback cb);

    /**
     * @param type 请求数据类型，可自定义
     * @param data 请求数据值，类型根据传参类型而定
     * @param cb   回调
     * @return 结果值
     */
    Object transactObject(int type, Object data, ReplyCallback cb);
}
