/*
 * Runs cloud backup and restore of the reader settings through one shared instance. backUpTo packs
 * the settings into a local zip and hands it to a BackupUploadTask. restoreFrom has a
 * FileDownloadRestore work with the same zip path. Both tasks report to the one shared listener,
 * which clears the matching busy flag, shows a result toast, deletes the zip and hides the
 * progress dialog if it is still showing.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.AppState.DialogCancelListener;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.FileUtil;

public class BackupRestoreManager {
	private static BackupRestoreManager instance;
	private BackupRestoreListener listener;
	private BackupUploadTask backupTask;
	private FileDownloadRestore restoreTask;
	/**
	 * One zip path is used by both backup and restore; it is fixed at construction and deleted
	 * after every reported outcome.
	 */
	private String zipFilePath;
	/**
	 * Set from the start of a task until the listener reports its outcome; a second call in
	 * between only shows a wait toast.
	 */
	private boolean backingUp;
	private boolean restoring;
	/**
	 * Set while the progress dialog is up and cleared when the user cancels it, so the listener
	 * does not hide a dialog that is already gone.
	 */
	private boolean progressShowing;
	
	private void initListener(){
		listener = new BackupRestoreListener(){

			@Override
			public void onSuccess(BackupType backupType) {
				switch(backupType){
				case BACKUP:
					backingUp = false;

					AppState.showToast(AppStrings.backupSuccess);					
					FileUtil.delete(zipFilePath);															
					break;

				case RESTORE:
					restoring = false;
					
					AppState.showToast(AppStrings.restoreSuccess);					
					FileUtil.delete(zipFilePath);
										
					break;
				}
				
				if(progressShowing){
					AppState.hideProgressDialog();
				}				
			}

			@Override
			public void onFail(BackupType backupType) {
				switch(backupType){
				case BACKUP:
					backingUp = false;
					
					AppState.showToast(AppStrings.backupError);
					FileUtil.delete(zipFilePath);
										
					break;

				case RESTORE:
					restoring = false;
					
					AppState.showToast(AppStrings.restoreError);
					FileUtil.delete(zipFilePath);										
					break;
				}
				if(progressShowing){
					AppState.hideProgressDialog();
				}
											
			}
			
		};
	}
	
	private BackupRestoreManager()
	{
		initListener();		
		zipFilePath = AppPaths.getConfigZipFile_Baidu();		
	}	
	
	/**
	 * Creates the single instance lazily on the first call.
	 */
	public static BackupRestoreManager getInstance()
	{
		if(instance == null){
			instance = new BackupRestoreManager();
		}
		return instance;
	}
	
	/**
	 * 备份数据，备份过程中再次调用时先提示等待
	 */
	public void backUpTo(String url)
	{
		if(backingUp ){
			AppState.showToast(AppStrings.waitingBackup);
			return;
		}		
		// If packing the settings fails, nothing is uploaded and backingUp stays false, so the
		// user can simply retry.
		if(!ReadSettingsManager.getInstance().saveToZipFile(zipFilePath)){
			AppState.showToast(AppStrings.backupData);	
			return;
		}				
		backingUp = true;

		backupTask = new BackupUploadTask();		
		// The upload part is named localSet, and deleteSource true lets the upload task delete the
		// zip itself once the upload completes.
		backupTask.init(zipFilePath, url, "localSet", true);
		backupTask.setOnBackupRestoreEventListener(listener);		
		// The task's toString serves as the dialog tag. Cancelling the dialog only clears
		// progressShowing; the task keeps running and its outcome is still toasted.
		AppState.showProgressDialog(AppStrings.onlineBackUp, new DialogCancelListener(){

			@Override
			public void onCancel(Object context) {
				progressShowing = false;
			}
			
		}, backupTask.toString());
		progressShowing = true;
		// start comes last so the listener and dialog are already in place when the task reports
		// back.
		backupTask.start();
	}
	
	/**
	 * 恢复数据，恢复过程中再次调用时先提示等待
	 */
	public void restoreFrom(String url)
	{
		if(restoring ){
			AppState.showToast(AppStrings.waitingRestore);
			return;
		}						
		// Unlike backup, there is no local step that can fail first, so the flag is set at once.
		restoring = true;
		restoreTask = new FileDownloadRestore();
		restoreTask.init(url, zipFilePath, 0, true);
		restoreTask.setOnBackupRestoreEventListener(listener);
		AppState.showProgressDialog(AppStrings.onlineBackRestore, new DialogCancelListener(){

			@Override
			public void onCancel(Object context) {
				progressShowing = false;
			}
			
		}, restoreTask.toString());
		progressShowing = true;
		restoreTask.start();
	}	
}
