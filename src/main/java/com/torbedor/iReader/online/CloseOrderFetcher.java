/*
 * Fetches an order-close popup for a book from the server and hands the result to a
 * CloseOrderListener. requestData builds the request URL from the book ID and type. The
 * HttpChannel callback parses the JSON response: a "code" of 0 turns "body" into a CloseOrderBean
 * through fastjson and calls showDialog. A failure event, any other code or a parse error calls
 * onError instead.
 */
package com.torbedor.iReader.online;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.Serializable;

import org.json.JSONObject;

public class CloseOrderFetcher {

    /**
     * May be null; every callback checks it first, so with a null listener the request runs
     * without reporting.
     */
    private CloseOrderListener listener;

    public CloseOrderFetcher(CloseOrderListener listener) {
        this.listener = listener;
    }

    public void requestData(String bid, int type) {
        String url = UrlBuilder.baseUrl + "/welfare/popup/order_close?bid=" + bid + "&book_type=" + type;
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object o) {
                switch (event) {
                // Event 0 is treated as a failed request and reported through onError.
                case 0:
                    if (listener != null) {
                        listener.onError();
                    }
                    break;
                case 5:
                    // A success event without a response object reports nothing, calling neither
                    // showDialog nor onError.
                    if (o == null) {
                        break;
                    }
                    try {
                        JSONObject obj = new JSONObject((String) o);
                        // optInt returns 0 when "code" is missing, so a response without that key
                        // counts as success.
                        int code = obj.optInt("code");
                        LogUtil.D("CloseOrder", "响应数据: " + o);
                        if (code == 0) {
                            CloseOrderBean order = JSON.parseObject(obj.optString("body"), CloseOrderBean.class);
                            if (listener != null) {
                                listener.showDialog(order);
                            }
                        } else {
                            if (listener != null) {
                                listener.onError();
                            }
                        }
                    } catch (Exception e) {
                        // Also reached when the response object is not a String, since the cast
                        // above then throws ClassCastException.
                        LogUtil.e(e);
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        });
        httpChannel.getUrlString(UrlBuilder.appendURLParamNoSign(url));
        LogUtil.D("CloseOrder", "请求接口: " + UrlBuilder.appendURLParamNoSign(url));
    }

    /**
     * fastjson fills this from the "body" object by field name, so the field names must match the
     * response keys exactly as spelled; being Parcelable lets it travel in a Bundle or an Intent.
     */
    public static class CloseOrderBean implements Serializable, Parcelable {

        public String pop_url;
        public int frequency;
        public String pictrue_url;
        public int marketing_type;
        public String id;

        public CloseOrderBean() {
        }

        @Override
        public String toString() {
            return "CloseOrderBean{" +
                    "pop_url='" + pop_url + '\'' +
                    ", frequency=" + frequency +
                    ", pictrue_url='" + pictrue_url + '\'' +
                    ", marketing_type=" + marketing_type +
                    ", id='" + id + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.pop_url);
            dest.writeInt(this.frequency);
            dest.writeString(this.pictrue_url);
            dest.writeInt(this.marketing_type);
            dest.writeString(this.id);
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one without
         * the other makes the read values wrong.
         */
        protected CloseOrderBean(Parcel in) {
            this.pop_url = in.readString();
            this.frequency = in.readInt();
            this.pictrue_url = in.readString();
            this.marketing_type = in.readInt();
            this.id = in.readString();
        }

        /**
         * Required by Parcelable to rebuild beans and bean arrays from a Parcel.
         */
        public static final Parcelable.Creator<CloseOrderBean> CREATOR = new Parcelable.Creator<CloseOrderBean>() {
            @Override
            public CloseOrderBean createFromParcel(Parcel source) {
                return new CloseOrderBean(source);
            }

            @Override
            public CloseOrderBean[] newArray(int size) {
                return new CloseOrderBean[size];
            }
        };
    }

    public interface CloseOrderListener {
        void showDialog(CloseOrderBean bean);

        void onError();
    }
}
