package com.torbedor.iReader.fileDownload;

import org.json.JSONObject;

/**
 * Told of every book download broadcast: the book id and, when known, its status and data.
 */
public interface IBookDownloadStatusCallback {

    void onBookDownloadStatus(JSONObject status);
}
