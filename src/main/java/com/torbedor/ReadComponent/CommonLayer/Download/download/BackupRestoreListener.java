/*
 * Callback pair reporting whether a backup or restore succeeded or failed.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download;

public interface BackupRestoreListener {
	void onSuccess(BackupType backupType);
	void onFail(BackupType backupType);
}
