/*
 * Base for keyed cloud tasks; both constructors call CloudBaseTask with a null first argument,
 * differing only in which strings go in which position.
 */
package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.JNI.runtime.ReaderController;

/**
 * 扩展云端对象task由此对象扩展
 *
 */
class CloudKeyedTask extends CloudBaseTask {

    protected CloudKeyedTask(ReaderController reader, long bookId, String filePath, String url, String rootPath) {
        super(null, url, rootPath, filePath);
    }

    protected CloudKeyedTask(String cacheName, String url, String filePath) {
        super(null, url, filePath, cacheName);
    }

}
