/*
 * Callback that receives a download's property along with a numeric event code.
 */
package com.torbedor.iReader.fileDownload;

public interface UIEventListener {

    void onUIEvent(FileDownloadInfor property, int eventType);

}
