/*
 * Runs on the app handler to parse a like response. A JSON "code" of 0 calls the listener's
 * callback onFinish. Any other code, or any exception while parsing, calls onError.
 */
package com.torbedor.iReader.newidea;

import org.json.JSONObject;

class ResponseParseTask implements Runnable{

    final LikeRequestListener listener;

    final String response;

    ResponseParseTask(LikeRequestListener listener,String response){
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            JSONObject json = new JSONObject(response);
            // optInt returns 0 when "code" is missing, so a body without it counts as success.
            int code = json.optInt("code");
            if (code == 0) {
                listener.callback.onFinish();
            } else {
                listener.callback.onError();
            }
        } catch (Exception e) {
            listener.callback.onError();
        }
    }
}
