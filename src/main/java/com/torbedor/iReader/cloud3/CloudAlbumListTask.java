/*
 * Cloud task holding a CloudListCallback for an album list; it passes url, pid and filePath to
 * CloudBaseTask after a null first argument, and the setter can swap the callback later.
 */
package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.cloud3.vo.CloudListCallback;

class CloudAlbumListTask extends CloudBaseTask {
    private CloudListCallback listenerCloudList;

    public CloudAlbumListTask(CloudListCallback callback, int type, String url, String pid, String filePath) {
        super(null, url, pid, filePath);
        listenerCloudList = callback;
    }

    public void setListenerCloudList(CloudListCallback listenerCloudList) {
        this.listenerCloudList = listenerCloudList;
    }
}
