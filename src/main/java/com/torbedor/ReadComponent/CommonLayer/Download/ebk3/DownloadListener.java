/*
 * Three callbacks signalling that a download started, finished or failed.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

public interface DownloadListener
{
	public void downloadStart();

	public void downloadFinish();

	public void downloadError();

}
