/*
 * Downloads a backup archive and restores it. Once the base class finishes, it unzips the archive
 * into the shared-preferences directory, deletes the archive, and reports the restore result to an
 * optional BackupRestoreListener. Download errors also report failure.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.ZipUtils;

/**
 * 文件下载恢复
 */
public class FileDownloadRestore extends Download
{

	private BackupRestoreListener backupRestoreListener;
	private String strDirectory;

	@Override
	protected void onFinish()
	{
		super.onFinish();
		// The archive path is the same local path that was given to init. A failed unzip leaves
		// the archive on disk and reports failure.
		if (new ZipUtils().unzip(strDirectory, AppPaths.getSharePrefsDir(), true))
		{
			FileUtil.delete(strDirectory);
			if (backupRestoreListener != null)
			{
				backupRestoreListener.onSuccess(BackupType.RESTORE);
			}
			AppState.sendEmptyMessage(621);
		}
		else
		{
			if (backupRestoreListener != null)
			{
				backupRestoreListener.onFail(BackupType.RESTORE);
			}
		}
	}

	@Override
	protected void onError()
	{
		super.onError();
		if (backupRestoreListener != null)
		{
			backupRestoreListener.onFail(BackupType.RESTORE);
		}
	}

	@Override
	public void init(String URL, String localFath, int FileSize, boolean reDownLoad)
	{
		// Appends URL parameters and records the local path for unzipping before the base init
		// runs.
		URL = "" + UrlBuilder.appendURLParam(URL);
		strDirectory = localFath;
		super.init(URL, localFath, FileSize, reDownLoad);
	}

	public void setOnBackupRestoreEventListener(
			BackupRestoreListener backupRestoreListener)
	{
		this.backupRestoreListener = backupRestoreListener;
	}

}
