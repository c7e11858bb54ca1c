/*
 * Requests purchase-order information for a chapter from an order URL and passes the response text
 * to observers. execute posts the user, the book and chapter ids, and an auto-buy flag taken from
 * the URL. Ids not given to the constructor are parsed from the URL's bid and cp parameters. A
 * redirect whose location contains hybrid goes to the deep-link handler and ends the task as
 * failed. mHasNotified lets the overridden notify methods fire at most once per execute.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task;

import android.content.Intent;
import android.net.Uri;
import android.util.ArrayMap;

import com.torbedor.iReader.Entrance.DeepLinkHandler;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.utils.ZYPlatformUtil;
import com.torbedor.utils.ZYUrlParamUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * description:获取购买订单信息
 */
class FeeTask extends ReadOrderTask {
    protected String mFeeInfo;//返回结果
    /**
     * Cleared by execute and set by the first result, so any later call to the overridden notify
     * methods is ignored.
     */
    private boolean mHasNotified;//是否已通知结果
    /**
     * -1 by default; a value <= 0 makes getPostMap fall back to the id parsed from the URL.
     */
    private int mBookId = -1;
    private int mChapterId = -1;
    private String mOrderUrl;//url的获取购买订单链接
    private HttpChannel mHttpChannel;

    /**
     * Rejects an empty order URL; the common URL parameters are appended before the URL is stored.
     */
    public FeeTask(String mOrderUrl, int bookId, int chapterId) {//购买订单
        if (StringUtil.isEmptyNull(mOrderUrl))
            throw new RuntimeException("orderUrl can not be null");
        mBookId = bookId;
        mChapterId = chapterId;
        this.mOrderUrl = UrlBuilder.appendURLParam(mOrderUrl);
    }

    private Map<String, String> getPostMap() {
        Map<String, String> postMap = new ArrayMap<>();
        int bookId = mBookId;
        if (bookId <= 0)
            bookId = getBookId();

        int chapterId = mChapterId;
        if (chapterId <= 0)
            chapterId = getChapterId();

        String fid = ZYPlatformUtil.getAPPId();
        String user = AccountManager.getInstance().getUserName();
        boolean isAutoBuy = isAutoBuy();

        postMap.put("usr", user);
        postMap.put("book_id", String.valueOf(bookId));
        postMap.put("chapter_id", String.valueOf(chapterId));
        postMap.put("is_auto_buy", isAutoBuy ? "1" : "0");
        ZYUrlParamUtil.addSignParam(postMap);
        postMap.put("p29", fid);
        return postMap;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Reports failure with 3 only while a request is in flight.
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
            notifyTaskFail(3);
            mHttpChannel = null;
        }
    }

    @Override
    public void execute() {
        // Cleared first so that a re-run can notify again; any earlier request is cancelled before
        // a new channel is made.
        mHasNotified = false;
        super.execute();
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
        }
        if (AppConfig.getNetType() == -1) {
            notifyTaskFail();
            return;
        }
        mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
                // Event 0 fails the task; event 5 stores the response text in mFeeInfo and
                // finishes.
                switch (event) {
                    case 0:
                        notifyTaskFail();
                        break;
                    case 5:
                        mFeeInfo = (String) obj;
                        notifyTaskFinish();
                        break;
                    // 订单跳转页面拦截
                    case 10://302
                        try {
                            // Acted on only when the channel flags a location status.
                            if (mHttpChannel == null || !mHttpChannel.isLocaltionStatus())
                                break;
                            HashMap<String, String> headerMap = (HashMap<String, String>) obj;
                            String location = headerMap.get("location");
                            if (!StringUtil.isEmptyNull(location)) {
                                // The match ignores case, so HYBRID also counts. The deep link
                                // opens the location and the progress dialog is closed; then the
                                // task fails and the request is cancelled.
                                if (location.toLowerCase().contains("hybrid")) {//根据地址跳转到Hybird地址
                                    Intent intent = new Intent();
                                    Uri data = Uri.parse(location);
                                    intent.setData(data);
                                    DeepLinkHandler.onNewHandler(null, intent, LauncherByType.ORDER);
                                    AppState.hideProgressDialog();// 关闭订单对话框,已被hybird代替
                                    notifyTaskFail();
                                    cancel();
                                }
                            }
                        } catch (Exception e) {
                            notifyTaskFail();
                            com.torbedor.iReader.crashcollect.CrashCollector.throwCustomCrash(e);
                            LogUtil.e(e);
                        }
                        break;
                }
            }
        });
        mHttpChannel.getUrlString(mOrderUrl, getPostMap());
    }

    @Override
    protected int getBookId() {
        int bookId = 0;
        // Parses the text between bid= and the next &; e.g. ...?x=1&bid=123&cp=4 gives 123. The
        // result is 0 when bid= is at index 0, has no following &, or is not numeric.
        int index = mOrderUrl.indexOf("bid=");
        if (0 < index) {
            index += 4;
            int index2 = mOrderUrl.indexOf("&", index);
            if (index2 > index) {
                try {
                    bookId = Integer.parseInt(mOrderUrl.substring(index, index2));
                } catch (Exception e) {
                }
            }
        }
        return bookId;
    }

    protected int getChapterId() {
        int chapterId = 0;
        int index = mOrderUrl.indexOf("cp=");
        // Same parsing as getBookId, but for cp=; e.g. ...&cp=4&... gives 4, and a trailing cp=4
        // with no & gives 0.
        if (0 < index) {
            index += 3;
            int index2 = mOrderUrl.indexOf("&", index);
            if (index2 > index) {
                try {
                    chapterId = Integer.parseInt(mOrderUrl.substring(index, index2));
                } catch (Exception e) {
                }
            }
        }
        return chapterId;
    }

    @Override
    public String getKey() {
        return "FeeTask" + "_" + mOrderUrl;
    }

    protected String getUrlPath() {
        Uri uri = Uri.parse(mOrderUrl);
        String authority = uri.getAuthority();
        String scheme = uri.getScheme();
        String path = uri.getPath();
        URI uri1;
        try {
            uri1 = new URI(scheme, authority, path, null, null);
            return uri1.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 是否自动购买
     */
    protected boolean isAutoBuy() {
        // True when save_assets=1 appears anywhere after the URL's first character.
        return mOrderUrl.indexOf("save_assets=1") > 0;
    }

    @Override
    protected void notifyTaskFail() {
        if (mHasNotified)
            return;
        mHasNotified = true;
        super.notifyTaskFail();
    }

    @Override
    public void notifyTaskFinish() {
        if (mHasNotified)
            return;
        mHasNotified = true;
        // Passes on the raw response text stored by the success event.
        setChanged();
        notifyObservers(true, mFeeInfo);
    }

    /**
     * 暂停
     */
    @Override
    public void pause() {
        // Cancels a request in flight and reports failure with 2.
        super.pause();
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
            notifyTaskFail(2);
            mHttpChannel = null;
        }
    }

    @Override
    protected void notifyTaskFail(Object object) {
        if (mHasNotified)
            return;
        mHasNotified = true;
        setChanged();
        notifyObservers(false, object);
    }
}
