/*
 * Downloads a zip of chapter files and unpacks it into the per-chapter paths from AppPaths when
 * the download finishes. ZipDownloadManager then drops this task and starts the next one. init
 * deletes any file already at the target path. Success and error both end with startNextTask; on
 * error that call is posted to the AppState handler.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final public class ChapCacheZipDownload extends Download {

	public static final int BUF_SIZE = 8192;

	public ChapCacheZipDownload() {
		super();
	}

	@Override
	public void init(String fileURL, String filePathName, int startPos, boolean resumebrokenTransfers) {
		super.init(fileURL, filePathName, startPos, resumebrokenTransfers);
		FileUtil.delete(filePathName);
	}

	@Override
	protected void onFinish() {
		super.onFinish();
		// unzip's result is ignored, so the task is removed and the queue advanced whether or not
		// extraction worked.
		String zipFileName = mDownloadInfo.filePathName;
		String destFilePath = AppPaths.getChapDir();
		unzip(zipFileName, destFilePath);
		ZipDownloadManager.getInstance().remove(mDownloadInfo.filePathName);
		ZipDownloadManager.getInstance().startNextTask();
	}

	@Override
	protected void onError() {
		super.onError();
		ZipDownloadManager.getInstance().remove(mDownloadInfo.filePathName);
		AppState.getHandler().post(new Runnable() {

			@Override
			public void run() {
				ZipDownloadManager.getInstance().startNextTask();
			}
		});

	}

	/**
	 * Returns true only if at least one entry was handled and none hit an IOException. An empty
	 * zip, a zip whose entries are all skipped, a name that does not parse, or a failure to open
	 * returns false.
	 */
	public boolean unzip(String zipFileName, String destFilePath) {
		boolean bRet = true;
		boolean bExistFile = false;
		FileInputStream fis = null;
		ZipInputStream zis = null;
		try {
			File zipFile = new File(zipFileName);
			fis = new FileInputStream(zipFile);
			zis = new ZipInputStream(fis);
			ZipEntry zipEntry = null;
			while ((zipEntry = zis.getNextEntry()) != null) {
				String entryName = zipEntry.getName();
				if (entryName.contains("../"))
					continue;
				if (!destFilePath.endsWith("/")) {
					destFilePath = destFilePath + File.separator;
				}
				// entry names look like <bookId>_<chapter number>.cap
				String[] chapIds = entryName.split("_");
				// For 12_3.cap, bookId is 12 and chapId is 3 - 1 = 2, so the entry is written to
				// AppPaths.getChapPathName(12, 2).
				int bookId = Integer.parseInt(chapIds[0]);
				int chapId = Integer.parseInt(chapIds[1].substring(0, chapIds[1].indexOf(".cap"))) - 1;
				File childFile = null;
				FileOutputStream fos = null;
				try {
					childFile = new File(AppPaths.getChapPathName(bookId, chapId));
					if (zipEntry.isDirectory()) {
						boolean bOk;
						if (!childFile.exists()) {
							bOk = childFile.mkdirs();
						} else {
							bOk = true;
						}
						if (!bOk) {
							LogUtil.E("LOG", "unzipFile mkDirs Fail");
						}
					} else {
						if (!childFile.exists()) {
							childFile.getParentFile().mkdirs();
							childFile.createNewFile();
						}
						fos = new FileOutputStream(childFile);
						int size = 0;
						byte buffer[] = new byte[BUF_SIZE];
						while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
							fos.write(buffer, 0, size);
						}
						fos.close();
					}
					bExistFile = true;
				} catch (IOException e) {
					LogUtil.E("log", e.getMessage());
					FileUtil.close(fos);
					if (childFile != null && childFile.exists()) {
						childFile.delete();
					}
					bRet = false;
					break;
				}
			}
			zis.close();
			fis.close();
		} catch (Exception e) {
			LogUtil.E("log", e.getMessage());
			bRet = false;
			FileUtil.close(zis);
			FileUtil.close(fis);
		}
		if (!bRet || !bExistFile)
			return false;
		else {
			return true;
		}
	}

}
