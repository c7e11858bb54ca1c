/*
 * Callback that receives a download progress snapshot and whether the download has ended.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

public interface ProgressListener {
	void onEventProgress(DownloadProgressInfo event, boolean over);
}
