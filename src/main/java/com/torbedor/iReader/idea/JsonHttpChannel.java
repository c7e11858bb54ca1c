/*
 * Turns JSON response envelopes into typed callbacks. The constructor puts its own
 * OnHttpEventListener on the base channel. When event 5 carries a String, the listener reads code
 * and msg. A code of 0 runs parseBody on the body field, then the listener's onSuccessOnThread on
 * the delivering thread, then posts onSuccess to the main thread. Any other code, malformed JSON,
 * or event 0 posts onFail. Every other event is posted as onHttpEvent. Without a listener set
 * through setOnHttpJsonEventListener, every event is dropped. Requests with an empty URL are never
 * sent.
 */
package com.torbedor.iReader.idea;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在异步回调中会判断code进行回调
 *
 * @param <T> body解析后的数据类型
 */
public abstract class JsonHttpChannel<T> extends HttpChannel {
	/**
	 * Read on the thread that delivers HTTP events as well as on the main thread.
	 */
	private OnJsonResultListener<T> jsonListener;
	
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public JsonHttpChannel() {
		super();
		
		// Results reach callers only through jsonListener, not through the base channel's listener
		// slot.
		super.setOnHttpEventListener(new OnHttpEventListener() {
			
			@Override
			public void onHttpEvent(final AbsHttpChannel channel, final int event, final Object obj) {
				
				// With no listener set, the response is not even parsed.
				if (jsonListener == null) {
					return;
				}
				
				// Event 5 with a non-String object is not parsed; it falls through and is
				// forwarded as a raw event.
				if (5 == event  && obj instanceof String) {
					try {
						//解析成json对象
						JSONObject json = new JSONObject((String)obj);
						//解析得到code
						int code = json.getInt("code");
						//解析得到msg
						String msg = json.getString("msg");
						//get body
						if (code == 0) {
							// A code-0 envelope without a body field, or a body that parseBody
							// rejects with a JSONException, ends in onFail with -9999.
							String body = json.getString("body");
							JsonResult<T> result = new JsonResult<T>();
							T data = parseBody(body);
							result.data = data;
						    // onSuccessOnThread runs before anything is posted; whatever it
						    // returns, including null or a replaced result, is what onSuccess
						    // receives.
						    notifySuccess(processOnThread(result));	
						}else {
							//服务器逻辑异常回调
							notifyFail(code, msg);
						}
						// Handled envelope events return here so they are not also forwarded as
						// raw events.
						return;
					} catch (JSONException e) {
						//非json串回调
						notifyFail(-9999, "invalid json" + e.getMessage());
						return;
					}
				} else if (0 == event) {
					//网络错误
					notifyFail(event, "EVENT_ON_ERROR");
					// The callback gets the event number 0 as its failure code.
					return;
				} 				
				// Every other event reaches the listener's onHttpEvent on the main thread.
				notifyHttpEvent(channel, event, obj);
			}
		});
	}
	
	/**
	 * override此方法解析body并返回T实例对象
	 */
	protected abstract T parseBody(String body) throws JSONException ;



	private void notifyFail(final int code, final String message) {
		if (jsonListener == null) {
			return;
		}
		
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				jsonListener.onFail(code, message);
			}
		});
	}
	
	private void notifyHttpEvent(final AbsHttpChannel channel, final int event, final Object obj){
		if (jsonListener == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				jsonListener.onHttpEvent(channel, event, obj);
			}
		});
	}
	
	private void notifySuccess(final JsonResult<T> result) {
		if (jsonListener == null) {
			return;
		}
		
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				jsonListener.onSuccess(result);
			}
		});
	}
	
	
	
	private JsonResult<T> processOnThread(JsonResult<T> result) {
		// Returns null when no listener is set.
		return jsonListener != null ? jsonListener.onSuccessOnThread(result) : null;
	}

	public void setOnHttpJsonEventListener(
			OnJsonResultListener<T> listener) {
		this.jsonListener = listener;
	}
	
	@Override
	public void getUrlString(String URLString) {
		// Idea 项目所有URL不能为空
		if (TextUtils.isEmpty(URLString)) {
			// An empty URL sends no request and produces no callback at all.
			return;
		}
		super.getUrlString(URLString);
	}
	
	@Override
	public void getUrlString(String URLString, byte[] token) {
		// Same empty-URL rule as the one-argument overload.
		if (TextUtils.isEmpty(URLString)) {
			return;
		}
		super.getUrlString(URLString, token);
	}
}
