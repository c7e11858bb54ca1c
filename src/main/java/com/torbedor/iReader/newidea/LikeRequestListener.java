/*
 * Turns HttpChannel events for a like request into RequestCallback calls. Event type 0 reports an
 * error at once. Type 5 with a non-null body posts a ResponseParseTask to the app handler, which
 * reads the result code. Other types, and type 5 with a null body, produce no callback.
 */
package com.torbedor.iReader.newidea;

import com.torbedor.iReader.app.AppState;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

class LikeRequestListener implements OnHttpEventListener {

    /**
     * Read by ResponseParseTask once the body is parsed.
     */
    final IdeaLikeManager.RequestCallback callback;

    LikeRequestListener(IdeaLikeManager manager,IdeaLikeManager.RequestCallback callback){
        this.callback = callback;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel httpChannel, int type, Object msg) {

        switch (type) {
            case 0:
                callback.onError();
                break;

            case 5:
                if (msg != null) {
                    String response = (String) msg;
                    AppState.getHandler().post(new ResponseParseTask(this, response));//返回数据处理
                }
                break;
        }
    }
}
