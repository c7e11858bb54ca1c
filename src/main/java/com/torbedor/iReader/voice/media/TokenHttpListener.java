/*
 * Handles the HTTP reply to the token-only request built by
 * PlayController.requestTokenOrReportError. Event 0 only shows a failure toast. Event 5 parses the
 * JSON reply and then either posts SaveTokenRunnable or builds message 412 for the DRM dialog.
 * Other events are ignored.
 */
package com.torbedor.iReader.voice.media;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries the controller, the request key and the quality chosen for one token request, so the
 * runnables it posts can check freshness and save the result.
 */
class TokenHttpListener implements OnHttpEventListener {
    final PlayController playController;
    final String requestKey;
    final int quality;

    TokenHttpListener(PlayController controller, String key, int quality) {
        playController = controller;
        requestKey = key;
        this.quality = quality;
    }

    @Override
    public void onHttpEvent(final AbsHttpChannel channel, int event, final Object msg) {
        String token = "";
        String type = "";

        switch (event) {
            case 0:
                AppState.showToast(R.string.drm_alubum_requst_token_fail);
                break;

            case 5:
                // Set on every event-5 reply, success or not, so the next DRM error for this
                // chapter is reported instead of retried.
                playController.lastRequestKey = requestKey;
                int code = 0;
                String msgInfo = "";
                int status = 0;
                try {
                    // A parse failure leaves code 0 and an empty token, which still takes the
                    // failure branch.
                    JSONObject result = new JSONObject((String) msg);
                    code = result.optInt("code");
                    msgInfo = result.optString("msg");
                    JSONObject body = result.optJSONObject("body");
                    if (body != null) {
                        status = body.optInt("vipStatus");
                        // The vip code is written to the controller whenever a body is present,
                        // even when the reply carries an error.
                        playController.vipCode = body.optString("vipCode");
                        token = body.optString("token");
                        type = body.optString("type");
                    }
                } catch (JSONException e) {
                    LogUtil.e(e);
                }
                if (code == 0 && !TextUtils.isEmpty(token)) {
                    playController.handler.post(new SaveTokenRunnable(this, token, type));
                } else {
                    DrmResultInfo drmResultInfo = new DrmResultInfo(code, msgInfo, playController.playBookId, playController.playChapterId, status);
                    Message message = Message.obtain();
                    message.what = 412;
                    message.arg1 = drmResultInfo.bookId;
                    message.arg2 = drmResultInfo.chapterId;
                    Bundle data = new Bundle();
                    data.putString("KEY_TOKEN_INVALID_MSG", drmResultInfo.msg);
                    // Code 50000 makes the dialog's positive button a login button.
                    data.putBoolean("KEY_TOKEN_UN_LOGIN", code == 50000);
                    data.putInt("KEY_DRM_STATUS", drmResultInfo.mStatus);
                    message.setData(data);
                    // The dialog is used only when isPlayerResumed; otherwise the play is
                    // cancelled on the main thread.
                    if (playController.isPlayerResumed()) {
                        playController.handler.sendMessage(message);
                    } else {
                        playController.handler.post(new RetryPlayRunnable(this));
                    }
                }
                break;

            default:
                break;
        }
    }

}
