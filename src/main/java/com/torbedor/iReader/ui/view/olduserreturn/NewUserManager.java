/*
 * Keeps the new-user status, its page URL and its activity id, cached in SocketPreferences and
 * refreshed from the server. loadNewUserData posts at most one request per day. For users already
 * known not to be new, it also waits for a stored next-request time. A successful reply updates
 * the fields and preferences and announces the result through sendIsNewUser. clearData wipes both
 * memory and stored values, and canRequest blocks a second request while one is in flight or after
 * one has succeeded.
 */
package com.torbedor.iReader.ui.view.olduserreturn;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新用户状态管理
 */
public class NewUserManager {
	
	/**
	 * Set to false when a request is sent; only an error reply or clearData sets it back to true.
	 */
	private boolean canRequest = true;
	/**
	 * The static key strings are assigned at class load, before any instance exists, so they
	 * already hold their values here.
	 */
	private boolean newUser = SocketPreferences.getInstance().getBoolean(newUserKey, false);
	private String newUserUrl = SocketPreferences.getInstance().getString(newUserUrlKey,"");
	private String newUserActId = SocketPreferences.getInstance().getString(newUserActIdKey, "");

	private NewUserManager(){}
	private static NewUserManager instance = null;
	private static String newUserKey = "is_new_user";
	private static String newUserUrlKey = "new_user_url";
	private static String newUserActIdKey = "new_user_actid";
	private static String nextRequestTimeKey = "new_user_next_request_time";
	private static String lastRequestTimeKey = "new_user_last_request_time";
	
	public static NewUserManager getInstance(){
		if(instance == null){
			synchronized (NewUserManager.class) {
				if(instance == null){
					instance = new NewUserManager();
				}
			}
		}
		return instance;
	}
	
	public static void sendIsNewUser(boolean newUser,String newUserUrl){
		// Sends one of two message codes, chosen by newUser, with the URL as the payload.
		int code = newUser ? 
				9210001 : 9210002;
		PluginBridge.sendMessage(code, newUserUrl);
	}
	
	public void clearData(){
		newUserUrl = "";
		newUserActId = "";
		newUser = false;
		canRequest = true;
		SocketPreferences.getInstance().remove(newUserKey,newUserUrlKey,
				newUserActIdKey,lastRequestTimeKey,nextRequestTimeKey);
		setNewUserData(false, "");
	}
	
	public String getNewUserActId(){
		return newUserActId;
	}
	
	public String getNewUserUrl() {
		return newUserUrl;
	}
	
	public boolean isNewUser(){
		return newUser;
	}
	
	public void loadNewUserData(){
		try {
			// Compares today's day timestamp with the stored one. After a request has succeeded
			// today the two are equal, so the call returns.
			if(!canRequest || Util.getCurrentDayTimestamp() 
					<= SocketPreferences.getInstance().getLong(lastRequestTimeKey, 0))
				return; 
			// New users skip this gate; for others, the stored next-request time must have passed.
			if(!isNewUser() && System.currentTimeMillis() 
					< SocketPreferences.getInstance().getLong(nextRequestTimeKey, 0))
				return;
			String url = UrlBuilder.URL_NEW_USER;
			Map<String, String> options = new HashMap<String, String>();
			options.put("usr", PluginBridge.getUserName());
			canRequest = false;
			PluginBridge.postUrlString(false, PluginBridge.appendURLParam(url),
			new PluginBridge.HttpEventHandler() {
				
				@Override
				public <T> void onHttpEvent(int action, Object data, Object... objs) {
					switch (action) {
					// 请求出错
					case 0:
						canRequest = true;
						break;
					// 请求成功
					case 5:
						canRequest = false;
						if(data == null)
							return;
						try {
							JSONObject json = new JSONObject((String) data);
							if(!"0".equals(json.getString("code")))
								return;
							JSONObject body = json.optJSONObject("body");
							if(body == null)
								return;
							// A status of 1 means a new user; any other or missing status gives
							// false, and a missing url or actId becomes an empty string.
							newUser = body.optInt("status") == 1;
							newUserUrl = body.optString("url");
							newUserActId = body.optString("actId");
							SocketPreferences.getInstance().setBoolean(newUserKey, newUser);
							SocketPreferences.getInstance().setString(newUserUrlKey, newUserUrl);
							SocketPreferences.getInstance().setString(newUserActIdKey, newUserActId);
							SocketPreferences.getInstance().setLong(lastRequestTimeKey,
									Util.getCurrentDayTimestamp());
							if(isNewUser())
								SocketPreferences.getInstance().setLong(nextRequestTimeKey, 0);
							else
								SocketPreferences.getInstance().setLong(nextRequestTimeKey,
										System.currentTimeMillis() * 2);
							sendIsNewUser(isNewUser(),getNewUserUrl());
						} catch (Exception e) {
							LogUtil.E("rec_book",e.toString());
						}
						break;
					default:
						break;
					}
				}
			}, null, Util.getUrledParamStr(options), "");
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(e.toString());
		}
	}
	
	public void setNewUserData(boolean val, String url){
		this.newUser = val;
		this.newUserUrl = url;
	}

}
