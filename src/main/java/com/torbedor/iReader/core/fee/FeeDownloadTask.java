/*
 * Sends a fee or order request for one file and, based on a numeric download type, hands the file
 * to one of several download managers. start stores the path, type and URL and issues a GET
 * request. Its listener sends a response body to handleResponse, sends a failure to a per-type
 * cancel and AppState message, and sends a location redirect containing "hybrid" to
 * DeepLinkHandler. handleResponse parses the JSON, may call start again with an order URL as type
 * 5, sets downloadUrl and notifies FeeManager. onSuccess then starts the manager that matches the
 * type. Pending ebk3 details from setEBK3DownloadInfo send types 2 to 5 into a fresh ebk3
 * download.
 */
package com.torbedor.iReader.core.fee;

import android.content.Intent;
import android.net.Uri;

import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.ChapCacheManager;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.ChapDownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3BookDownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.PackageDownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.ZipDownloadManager;
import com.torbedor.iReader.Entrance.DeepLinkHandler;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.online.ReadRecordStore;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;
import org.json.JSONTokener;

public class FeeDownloadTask {
    private String filePathName;
    private String feeUrl;
    private String feeInfo;
    private String downloadUrl;
    private int type;
    /**
     * A non-zero value marks a pending ebk3 download. It is cleared by cancel,
     * clearEBK3DownloadInfo and the end of onSuccess; type 7 reuses it to hold the book id for the
     * zip download.
     */
    private int ebk3DownloadId;
    private String ebk3PathName;
    private String ebk3DownloadURL;
    private String contentType;

    /** ebk3 携带参数 **/
    protected HashMap<String, Object> extraParams = new HashMap<String, Object>();

    private HttpChannel channel;

    /**
     * Stops the in-flight request and drops the pending ebk3 info, but keeps the path, type and
     * URLs.
     */
    public void cancel() {
        if (channel != null)
            channel.cancel();
        ebk3DownloadId = 0;
    }

    public void clearEBK3DownloadInfo() {
        ebk3DownloadId = 0;
    }

    public String getEBK3DownloadURL() {
        return ebk3DownloadURL;
    }

    public String getEBK3PathName() {
        return ebk3PathName;
    }

    public String getFeeInfo() {
        return feeInfo;
    }

    public String getFeeUrl() {
        return feeUrl;
    }

    public String getFilePathName() {
        return filePathName;
    }

    public int getType() {
        return type;
    }

    public boolean isEBK3Download() {
        return (ebk3DownloadId != 0);
    }

    public void onSuccess() {
        // Type 3 runs with no progress dialog, so it neither hides one here nor shows the chapter
        // dialog below.
        if (type != 3)
            AppState.hideProgressDialog();
        // Type 1 starts an ebk3 book, 2 to 5 start a chapter or the pending ebk3 download, 6 a
        // package, 7 the chapter cache and 8 a zip; other types only hide the dialog.
        switch (type) {
        case 1:
            Ebk3BookDownloadManager.getInstance().saveTask(filePathName, downloadUrl);
            Ebk3BookDownloadManager.getInstance().startTask(filePathName, downloadUrl);

            break;
        case 2:
        case 3:
        case 4:
        case 5:
            // A pending ebk3 download deletes the existing file and its cache first, then restarts
            // with bookVersion 0 and getDRMAuth false.
            if (ebk3DownloadId != 0) {
                FileUtil.delete(ebk3PathName);
                FileUtil.delete(AppPaths.getBookCachePathNamePostfix(ebk3PathName));
                extraParams.put("getDRMAuth", false);
                extraParams.put("bookVersion", 0);
                Ebk3BookDownloadManager.getInstance().startTask(ebk3DownloadId, ebk3PathName, 0, null, ebk3DownloadURL, extraParams);
                ebk3DownloadId = 0;
            } else {
                ChapDownloadManager.getInstance().saveTask(filePathName);
                ChapDownloadManager.getInstance().startTask(filePathName, downloadUrl);
                if (type != 3)
                    ChapDownloadManager.showTaskProgressDialog(AppStrings.openingTip, filePathName);
            }
            break;
        case 6:
            PackageDownloadManager.getInstance().showTaskProgressDialog(AppStrings.openingTip, filePathName);
        	PackageDownloadManager.getInstance().startTask(filePathName);
            break;
        case 7:
            ChapCacheManager.getInstance().startTask(filePathName, downloadUrl);
            break;
        case 8:
        	// Type 8 is only set by the type 7 branch of handleResponse, which stores the book id
        	// in ebk3DownloadId.
        	ZipDownloadManager.getInstance().startTask(ebk3DownloadId);
            break;
        }
        // Reset so that a later onSuccess does not restart the ebk3 download.
        ebk3DownloadId = 0;
    }

    public void setDownloadURL(String urlString) {
        downloadUrl = urlString;
    }

    public void setEBK3DownloadInfo(int id, String path, String url) {
        ebk3DownloadId = id;
        ebk3PathName = path;
        ebk3DownloadURL = url;
    }

    public void setEBK3MagazineInfo(HashMap<String, Object> params) {
        // Merges the entries into extraParams and overwrites equal keys; earlier entries stay for
        // later ebk3 starts.
        Set<String> keys = params.keySet();
        for (String key : keys) {
            Object object = params.get(key);
            extraParams.put(key, object);
        }
    }

    public void start(String urlString, String fileNameWithPath, int downloadType) {
        // One request per task: a new start cancels the previous one, including when
        // handleResponse chains an order URL through start.
        if (channel != null) {
            channel.cancel();
        }
        filePathName = fileNameWithPath;
        type = downloadType;
        feeUrl = urlString;
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object obj) {
                switch (what) {
                case 5:
                    // Reads the header from the task's current channel field, not from the
                    // callback argument.
                    contentType = FeeDownloadTask.this.channel.getResponseProperty("content-type");
                    feeInfo = (String) obj;
                    handleResponse(feeInfo);
                    break;
                case 0:
                    // For types 4 and 5, an .epub path sends -119 and stops; any other path falls
                    // through to the chapter failure path. Cases 6 and 7 still match directly,
                    // even though they come after default.
                    switch (type) {
                    case 1:
                        Ebk3BookDownloadManager.getInstance().cancelTask(filePathName);
                        AppState.sendMessage(120, filePathName);
                        break;
                    case 5:
                    case 4:
                        if (filePathName.endsWith(".epub")) {
                            ChapDownloadManager.getInstance().cancelTask(filePathName);
                            AppState.sendMessage(-119, filePathName);
                            break;
                        }
                        // epub 以外继续按章节失败处理
                    default:
                        ChapDownloadManager.getInstance().cancelTask(filePathName);
                        AppState.sendMessage(112, filePathName);
                        break;
                    case 6:
                    	PackageDownloadManager.getInstance().cancelTask(filePathName);
                    	AppState.sendMessage(119, filePathName);
                        break;
                    case 7:
                        ChapCacheManager.getInstance().cancelTask(filePathName);
                        break;
                    }
                    break;
                // Only acts when the channel reports a location status. The payload is then a map
                // whose "location" value, if it contains "hybrid" in any case, is opened as an
                // ORDER deep link. The book and chapter tasks for this path are then cancelled and
                // the request is stopped.
                case 10:
                	try {
						if (FeeDownloadTask.this.channel.isLocaltionStatus()) {
							HashMap<String, String> map = (HashMap<String, String>) obj;
							String urlStr = map.get("location");
							if (!StringUtil.isEmptyNull(urlStr) && urlStr.toLowerCase().contains("hybrid")) {
								Intent intent = new Intent();
								intent.setData(Uri.parse(urlStr));
								DeepLinkHandler.onNewHandler(null, intent, LauncherByType.ORDER);
								Ebk3BookDownloadManager.getInstance().cancelTask(fileNameWithPath);
								ChapDownloadManager.getInstance().cancelTask(fileNameWithPath);
								AppState.hideProgressDialog();
								FeeDownloadTask.this.channel.cancel();
							}
						}
					} catch (Exception e) {
						// Any failure here, such as a payload that is not a map, is only logged.
						LogUtil.e(e);
					}
                	break;
                }
            }
        });
        channel.getUrlString(urlString);
    }

    private void handleResponse(String data) {
        switch (type) {
        case 1:
        case 2:
        case 5:
        case 9:
            // These types forward the raw body through message 600 without parsing it.
            AppState.hideProgressDialog();
            AppState.sendMessage(600, data);
            break;
        case 3:
        case 4:
            // Types 3 and 4 need Data.Charging and Data.DownloadInfo; any missing key jumps to the
            // catch.
            try {
                JSONObject orderBook = null;
                JSONObject orderBookInfo = null;
                JSONObject root = (JSONObject) new JSONTokener(data).nextValue();
                JSONObject obj = (JSONObject) root.getJSONObject("Data");
                orderBook = obj.getJSONObject("Charging");
                orderBookInfo = obj.getJSONObject("DownloadInfo");
                int bookId = orderBookInfo.getInt("FileId");
                int feeType = orderBook.getInt("FeeType");
                // An epub is reordered by calling start with OrderUrl as type 5, so that response
                // goes through the message 600 branch.
                if (filePathName.endsWith(".epub")) {
                    String url = UrlBuilder.appendURLParam(orderBook.getString("OrderUrl"));
                    start(url, filePathName, 5);
                    return;
                } else {
                	downloadUrl = UrlBuilder.appendURLParam(orderBookInfo.getString("DownloadUrl"));
                    if (orderBook.has("NextCacheMaxNum")) {
                        int nextCacheMaxNum = orderBook.getInt("NextCacheMaxNum");
                        ChapCacheManager.getInstance().setNextCacheChapMaxNum(nextCacheMaxNum);
                    }
                    // A book that already has a read record counts as a success without fee
                    // checks.
                    if (ReadRecordStore.getInstance().isHaveRecord(bookId)) {
                        FeeManager.getInstance().onSuccess(filePathName);
                        return;
                    }
                    if (feeType == 4 && type == 4) {
                        FeeManager.getInstance().onSuccess(filePathName);
                        return;
                    }

                    int chapID = AppPaths.getChapIDByChapPathName(filePathName);
                    // Entered unless feeType is -1 or is 2 with auto-order on. For example,
                    // feeType 1 enters; feeType 2 with auto-order skips to the block below; -1
                    // goes straight to success. Type 4 then follows the order URL, and type 3
                    // cancels, clears waiting tasks and sends 117.
                    if (feeType != -1 && (feeType != 2 || !FeeManager.isAutoOrderByBookId(bookId))) {
                        if (chapID > 0)
                            ChapDownloadManager.getInstance().setBookMinFeeChapID(bookId, chapID);
                        if (type == 4) {
                            start(UrlBuilder.appendURLParam(orderBook.getString("OrderUrl")), filePathName, 5);
                            return;
                        }
						ChapDownloadManager.getInstance().cancelTask(filePathName);
						ChapDownloadManager.getInstance().clearWaitingTasks(bookId, 1);
						AppState.sendEmptyMessage(117);
                        return;
                    }
                    // Auto-order chapters: with no minimum fee chapter recorded, waiting tasks are
                    // cleared and type 3 stops here. Otherwise message 607 is sent and "&ao=1" is
                    // appended to the download URL.
                    if (feeType == 2) {
                        if (ChapDownloadManager.getInstance().getBookMinFeeChapID(bookId) == 0) {
                            ChapDownloadManager.getInstance().clearWaitingTasks(bookId, 1);
                            if (type != 4)
                                return;
                        }
                        if (chapID > 0)
                            ChapDownloadManager.getInstance().setBookMinFeeChapID(bookId, chapID);
                        AppState.sendEmptyMessage(607);
                        downloadUrl += "&ao=1";
                    }
                    FeeManager.getInstance().onSuccess(filePathName);
                }
                return;
            } catch (Exception e) {
                // A parse failure cancels the chapter task and sends 112 for the path.
                LogUtil.E("json", "FEE_TPYE_CHAP_BACKGROUND");
                if (type != 3 && type != 4)
                    return;
    			ChapDownloadManager.getInstance().cancelTask(filePathName);
    			AppState.sendMessage(112, filePathName);
    			return;
            }

        case 7:
            try {
                JSONObject orderBook = null;
                JSONObject orderBookInfo = null;
                JSONObject root = (JSONObject) new JSONTokener(data).nextValue();
                JSONObject obj = (JSONObject) root.getJSONObject("Data");
                orderBook = obj.getJSONObject("Charging");
                orderBookInfo = obj.getJSONObject("DownloadInfo");
                downloadUrl = UrlBuilder.appendURLParam(orderBookInfo.getString("DownloadUrl"));

                JSONObject jsonBanch = obj.optJSONObject("Banch");
                
                int bookId = orderBookInfo.getInt("FileId");
                int feeType = orderBook.getInt("FeeType");
                // A missing NextCacheMaxNum counts as 0, and the value is always written to
                // ChapCacheManager.
                int nextCacheMaxNum = 0;
                if (orderBook.has("NextCacheMaxNum")) {
                    nextCacheMaxNum = orderBook.getInt("NextCacheMaxNum");
                }
                ChapCacheManager.getInstance().setNextCacheChapMaxNum(nextCacheMaxNum);
                
                // Only feeType -1, or feeType 2 with auto-order and a non-zero cache limit, may
                // continue. For example, feeType 2 with auto-order but no NextCacheMaxNum throws,
                // and the catch resets the limit to 0.
                if (feeType != -1 && (feeType != 2 || !FeeManager.isAutoOrderByBookId(bookId) || ChapCacheManager.getInstance().nextCacheChapMaxNum == 0)) {
                    throw new Exception();
                }
                // A non-empty Banch.Url turns the task into a type 8 zip download keyed by book id
                // and cancels the cache task.
                if (jsonBanch != null) {
                    String strUri = jsonBanch.optString("Url", "");
                    if (strUri != null && !strUri.equals("")) {
                        downloadUrl = strUri;
                        type = 8;
                        ebk3DownloadId = bookId;
                        ChapCacheManager.getInstance().cancelTask(filePathName);
                        ZipDownloadManager.getInstance().addTask(bookId, downloadUrl);
                        FeeManager.getInstance().onSuccess(filePathName);
                        break;
                    }
                }
                downloadUrl += "&ao=1";
                FeeManager.getInstance().onSuccess(filePathName);
            } catch (Exception e) {
                // Covers both malformed JSON and a rejected fee state.
                ChapCacheManager.getInstance().setNextCacheChapMaxNum(0);
                ChapCacheManager.getInstance().cancelTask(filePathName);
            }
            break;

        case 6:
        case 11:
	        try {
	            JSONObject root = new JSONObject(data);
	            // Result must be "chapPackDownload", or the catch cancels the package task and
	            // sends 119.
	            if (!root.getString("Result").equals("chapPackDownload"))
	                throw new Exception();
	            JSONObject objData = root.getJSONObject("Data");
	            int feeStatus = objData.getJSONObject("Charging").getInt("status");
	            // Status -1 calls onSuccess directly; for type 11, onSuccess has no matching case,
	            // so it only hides the dialog. Status 0 marks the package fee as accepted and
	            // sends 601.
	            if (feeStatus == -1) {
	                onSuccess();
	            } else if (feeStatus == 0) {
	                AppState.showToast(AppStrings.packAcceptSuccess);
	                PackageDownloadManager.getInstance().setFeeSuccess(true);
	                AppState.sendEmptyMessage(601);
				} else {
	                throw new Exception();
	            }
	        } catch (Exception e) {
	        	PackageDownloadManager.getInstance().cancelTask(filePathName);
	            AppState.sendMessage(119, filePathName);
	        }
            break;
        }
    }

}
