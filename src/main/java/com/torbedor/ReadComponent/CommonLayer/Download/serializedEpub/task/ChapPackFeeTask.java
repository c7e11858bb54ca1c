/*
 * Interprets the fee server's reply for a chapter-pack purchase or download request and reports
 * the result to observers as a ChapPackFeeInfo. The constructor supplies the pack action, which
 * picks one of two reply formats. For actions 2 and 3 a fresh info object is parsed from the
 * reply. For action 1 the info passed to the constructor is filled in with the download details.
 * Every failed check or thrown exception ends in notifyTaskFail, while a pack action other than 1,
 * 2 or 3 reports nothing at all.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task;

import com.alibaba.fastjson.JSON;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.crashcollect.CrashCollector;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;

import org.json.JSONObject;

final class ChapPackFeeTask extends FeeTask {

    /**
     * Selects the reply format in notifyTaskFinish: 2 or 3 expects a Result/Data envelope, and 1
     * expects a code/body reply.
     */
    private int mPackAction;
    /**
     * Info given at construction; only the action 1 branch updates and re-sends it.
     */
    private ChapPackFeeInfo mChapPackInfo;

    public ChapPackFeeTask(String channelId, int packAction, ChapPackFeeInfo chapPackFeeInfo) {
        super(channelId, chapPackFeeInfo.bookId, chapPackFeeInfo.startIndex);
        mPackAction = packAction;
        mChapPackInfo = chapPackFeeInfo;
    }

    @Override
    protected int getBookId() {
        return super.getBookId();
    }

    @Override
    public final String getKey() {
        // The prefix keeps this task's key apart from the plain fee-task key built from the same
        // channel, book and start index.
        return "ChapPackFeeTask_" + super.getKey();
    }

    @Override
    public void notifyTaskFinish() {
        try {
            if (mPackAction == 3 || mPackAction == 2){
                // mFeeInfo is the raw reply text held by the parent fee task; malformed JSON
                // throws and lands in the catch below as a failure.
                JSONObject jsonObject = new JSONObject(mFeeInfo);
                String resultStr = jsonObject.optString("Result");
                // org.json's optString also returns a nested object as its JSON text, so Data can
                // arrive either as an embedded string or as an object and is re-parsed the same
                // way.
                String dataStr = jsonObject.optString("Data");
                if (StringUtil.isEmptyNull(resultStr) || StringUtil.isEmptyNull(dataStr) || !resultStr.equalsIgnoreCase("chapPackDownload")) {
                    notifyTaskFail();
                    return;
                }
                JSONObject dataObj = new JSONObject(dataStr);

                JSONObject chargingObj = dataObj.optJSONObject("Charging");
                if (chargingObj != null) {

                    // A missing status reads as -1000, which fails; only 0 and -1 count as
                    // accepted.
                    int status = chargingObj.optInt("status", -1000);
                    if (status == 0 || status == -1) {
                        AppState.showToast(AppStrings.packAcceptSuccess);
                        AppState.sendEmptyMessage(601);
                        String downloadInfo = dataObj.optString("DownLoadInfo");
                        if (!StringUtil.isEmptyNull(downloadInfo)) {
                            // The server's DownLoadInfo replaces the constructor's info, and that
                            // new object is what observers receive.
                            ChapPackFeeInfo chapPackFeeInfo = JSON.parseObject(downloadInfo, ChapPackFeeInfo.class);
                            setChanged();
                            notifyObservers(true, chapPackFeeInfo);
                        } else {
                            notifyTaskFail();
                        }
                    } else {
                        notifyTaskFail();
                    }
                } else {
                    notifyTaskFail();
                }
            } else if (mPackAction == 1) {
                JSONObject jsonObject = new JSONObject(mFeeInfo);
                int requestRes = jsonObject.optInt("code", -1);
                // A missing body leaves bodyObj null, so the next line throws and the catch
                // reports failure.
                JSONObject bodyObj = jsonObject.optJSONObject("body");
                int maxChapId = bodyObj.optInt("maxChapId", 0);
                String downloadFileName = bodyObj.optString("fileName", "");
                int resType = bodyObj.optInt("type", -1);
                String downUrl = bodyObj.optString("downUrl");
                // Fails when code is not 0, including a missing code (-1), or when type is 0; a
                // missing type (-1) passes.
                if (requestRes != 0 || resType == 0){
                    notifyTaskFail();
                    return;
                }
                String assetInfo = bodyObj.optString("assetInfo");
                mChapPackInfo.bookName = downloadFileName;
                mChapPackInfo.downloadURL = downUrl;
                mChapPackInfo.endIndex = maxChapId;
                mChapPackInfo.assetInfo = assetInfo;
                setChanged();
                notifyObservers(true, mChapPackInfo);

            }
        } catch (Exception e){
            CrashCollector.throwCustomCrash(e);
            LogUtil.e(e);
            notifyTaskFail();
        }
    }

}
