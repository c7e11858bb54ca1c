package com.torbedor.ReadComponent.CommonLayer.Download.download;

/**
 * Tells a BackupRestoreListener which operation ended: upload of settings or download for restore.
 */
enum BackupType {
	BACKUP,
	RESTORE
}
