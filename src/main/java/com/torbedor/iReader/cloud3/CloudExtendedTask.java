/*
 * Passes url, filePath and rootPath to CloudKeyedTask's three-string constructor.
 */
package com.torbedor.iReader.cloud3;

public class CloudExtendedTask extends CloudKeyedTask {

    protected CloudExtendedTask(String cacheName, String url, String filePath, String rootPath) {
        super(url, filePath, rootPath);
    }
}
