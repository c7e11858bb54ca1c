/*
 * Adapts the generic upload task to backup callbacks. After the base init has set up the channel,
 * it installs an upload listener that turns code 0 into onFail(BACKUP) and code 5 into
 * onSuccess(BACKUP), ignoring other codes.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download;

public class BackupUploadTask extends UploadTask {
	private BackupRestoreListener backupRestoreListener;
	
	@Override
	public void init(String filePath, String uploadUrl, String partName, boolean deleteSource) {
		super.init(filePath, uploadUrl, partName, deleteSource);
		setOnUploadEventListener(new UploadEventListener() {

			@Override
			public void onUploadEvent(int what, Object msg) {
				switch(what){
				// 0: 失败
				case 0:
					if(backupRestoreListener != null){
						backupRestoreListener.onFail(BackupType.BACKUP);
					}
					
					break;

				// 5: 完成
				case 5:
					if(backupRestoreListener != null){
						backupRestoreListener.onSuccess(BackupType.BACKUP);
					}					
					break;
				}
								
			}
			
		});
	}

	/**
	 * 备份恢复事件监听器
	 */
	public void setOnBackupRestoreEventListener(BackupRestoreListener listener)
	{
		// This is read on each event, so it may be set before or after init; while it is null,
		// events are dropped.
		backupRestoreListener = listener;
	}
}
