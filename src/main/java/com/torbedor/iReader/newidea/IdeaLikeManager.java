/*
 * Sends the like request for one idea. requestLiked puts the circle and topic ids into a parameter
 * map, lets AccountTask add its signing parameters and issues the request on a fresh HttpChannel.
 * The channel's events go to a LikeRequestListener, which ends by calling the given
 * RequestCallback once the server answers or the request fails.
 */
package com.torbedor.iReader.newidea;

import com.torbedor.iReader.account.AccountTask;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.net.HttpChannel;

import java.util.HashMap;
import java.util.Map;

public class IdeaLikeManager {
    /**
     * One shared instance created eagerly; it holds no per-request state.
     */
    private static IdeaLikeManager instance = new IdeaLikeManager();

    public static IdeaLikeManager getInstance() {
        return instance;
    }

    public void requestLiked(IdeaBean ideaBean, RequestCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("circleId", ideaBean.getCycleId());
        map.put("topicId", ideaBean.getTopicId());
        AccountTask.addSignParam(map);
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new LikeRequestListener(this,callback));
        httpChannel.getUrlString(UrlBuilder.appendURLParamNoSign(UrlBuilder.URL_IDEA_LIKE), map);
    }

    /**
     * onFinish follows a response code of 0; onError follows a channel error, any other code or an
     * unparsable body.
     */
    public interface RequestCallback {
        void onError();

        void onFinish();
    }

}
