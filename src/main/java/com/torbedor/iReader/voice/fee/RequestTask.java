package com.torbedor.iReader.voice.fee;

import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadManager;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.voice.entity.FeeInfo;
import com.torbedor.iReader.voice.entity.OrderInfo;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
 * Runs one fee request on ClubFeeHelper's work thread: asks the fee server about the request's
 * chapters and hands the answer back to ClubFeeHelper. Code 0 with a token is paid (the token is
 * saved as each chapter's order info), 50000 needs a login, an answer with an order address needs
 * an order, anything else fails.
 */
class RequestTask implements Runnable, OnHttpEventListener {
    final FeeRequest request;

    RequestTask(FeeRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        StringBuilder programIds = new StringBuilder();
        for (Integer id : request.chapterIds) {
            programIds.append(programIds.length() == 0 ? "" : ",").append(id);
        }
        String url = UrlBuilder.appendURLParam(UrlBuilder.getVoiceBatchFeeUrl(request.fileType))
                + "&fromType=" + (request.chapterIds.size() > 1 ? "batch" : "single") + "&ids=" + programIds;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(this);
        channel.getUrlString(url, FeeParamBuilder.createPostParams(request.fileType, request.bookId,
                request.getFirstChapterId(), 0).getBytes());
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int event, Object msg) {
        ClubFeeHelper helper = ClubFeeHelper.getInstance();
        if (event == 0) {
            helper.onFail(request.key, new Exception("网络错误"));
        } else if (event == 5) {
            try {
                JSONObject result = new JSONObject((String) msg);
                int code = result.optInt("code");
                JSONObject body = result.optJSONObject("body");
                if (body == null) {
                    body = new JSONObject();
                }
                String token = body.optString("token");
                String orderUrl = body.optString("orderUrl");
                if (code == 0 && !token.isEmpty()) {
                    for (Integer chapterId : request.chapterIds) {
                        OrderInfo info = new OrderInfo();
                        info.bookId = request.bookId;
                        info.chapterId = chapterId;
                        info.token = token;
                        info.feeType = body.optString("type");
                        info.vipCode = body.optString("vipCode");
                        DownloadManager.instance().createFileManager(request.fileType).saveOrderInfo(info);
                    }
                    helper.onSuccess(request.key, orderUrl, request.feeInfo, orderUrl, false, null, 0);
                } else if (code == 50000) {
                    helper.jumpLogin(request);
                } else if (!orderUrl.isEmpty()) {
                    FeeInfo info = new FeeInfo();
                    info.code = code;
                    info.preview = body.optString("preview");
                    info.previewUrl = body.optString("previewUrl");
                    info.previewDuration = body.optInt("previewDuration");
                    info.duration = body.optInt("duration");
                    if (request.callback instanceof FeeJumpListener && ((FeeJumpListener) request.callback).processResult(info)) {
                        request.handled = true;
                    }
                    helper.jumpOrder(request, orderUrl, body.optString("feeInfo", request.feeInfo));
                } else {
                    helper.onFail(request.key, new Exception(result.optString("msg")));
                }
            } catch (Exception e) {
                helper.onFail(request.key, e);
            }
        }
    }
}
