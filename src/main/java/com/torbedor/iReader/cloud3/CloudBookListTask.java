/*
 * Cloud task for a book list: it hands cacheName, filePath and rootPath to CloudBaseTask after a
 * null first argument and keeps a CloudListCallback that the setter can replace.
 */
package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.cloud3.vo.CloudListCallback;

class CloudBookListTask extends CloudBaseTask {
    private CloudListCallback listenerCloudList;

    public CloudBookListTask(CloudListCallback callback, int type, String cacheName, String filePath,
                             String rootPath) {
        super(null, cacheName, filePath, rootPath);
        listenerCloudList = callback;
    }

    public void setListenerCloudList(CloudListCallback listenerCloudList) {
        this.listenerCloudList = listenerCloudList;
    }
}
