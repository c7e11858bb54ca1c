/*
 * Routes the user to the app's download, font, skin and plugin screens through the router library.
 * Each method builds a postcard for a route path and, where given, attaches the string array under
 * the key "downloads". It then navigates from the passed activity and applies the left-push slide
 * transition to whatever activity AppState reports as current. The three plugin shortcuts
 * (dictionary, TTS, Office) share one plugin screen route and differ only in the single download
 * path they pass.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.fileDownload.DownloadPaths;
import com.torbedor.iReader.tools.Util;
import com.torbedor.router.api.Postcard;
import com.torbedor.router.api.Router;

/**
 * Activity 页面跳转路由类
 ***/
public class ActivityNavigator {

	/**
	 * 跳转  下载管理列表
	 * 
	 * @params fileId
	 * **/
	public static final void startDownload(Activity activity, String[] fileid) {
		// No null check on activity here, unlike the other methods, so a null activity goes
		// straight to navigation.
		Postcard postcard = Router.getInstance().build("/main/ActivityDownload");
		if (fileid != null) {
			postcard.withStringArray("downloads", fileid);
		}
		postcard.navigation(activity);
		// The transition is applied to AppState's current activity rather than the passed one; the
		// two are assumed to be the same screen that just started navigation.
		Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 跳转   字体列表
	 * 
	 * @params fileid
	 * **/
	public static final void startFont(Activity activity, String[] fileid, int requestCode) {
		if (activity == null)
			return;
		Postcard postcard = Router.getInstance().build("/main/ActivityAllFont");
		if (fileid != null) {
			postcard.withStringArray("downloads", fileid);
		}
		// A requestCode of 0 means no result is wanted, so plain navigation is used; any other
		// value starts the font screen for a result with that code.
		if (requestCode != 0) {
			postcard.navigation(activity, requestCode);
		} else {
			postcard.navigation(activity);
		}
		Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 跳转 PDF 插件列表  特制单独跳转PDF
	 * **/
	public static final void startPluginPDF(Activity activity) {
		if (activity == null)
			return;
		// Same route as startPlugin but with no "downloads" extra, so the plugin screen gets no
		// preselected items.
		Postcard postcard = Router.getInstance().build("/main/ActivityPluginMain");
		postcard.navigation(activity);
		Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 跳转 官方插件列表
	 * 
	 * @params downloads
	 * **/
	public static final void startPlugin(Activity activity, String[] downloads) {
		if (activity == null)
			return;
		Postcard postcard = Router.getInstance().build("/main/ActivityPluginMain");
		if (downloads != null) {
			postcard.withStringArray("downloads", downloads);
		}
		postcard.navigation(activity);
		Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 跳转 皮肤列表
	 * 
	 * @params fileid
	 * **/
	public static final void startSkin(Activity activity, String[] fileid, int position) {
		if (activity == null)
			return;
		Postcard postcard = Router.getInstance().build("/main/ActivitySkin");
		// skin_pos is always attached, even when fileid is null, so the skin screen can scroll to
		// that position.
		postcard.withInt("skin_pos", position);
		if (fileid != null) {
			postcard.withStringArray("downloads", fileid);
		}
		postcard.navigation(activity);
		Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 跳转 字典插件列表
	 * **/
	public static final void startPluginDICT(Activity activity) {
		if (activity == null)
			return;
		Postcard postcard = Router.getInstance().build("/main/ActivityPluginMain");
		// Resolves the full local download path for the dictionary plugin and passes it as a
		// one-element array, so the plugin screen receives exactly this item.
		String dictDownpath = DownloadPaths.getDownloadFullPath("plugin_dict2");
		postcard.withStringArray("downloads", new String[]{dictDownpath});
		postcard.navigation(activity);
		Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 跳转 TTS 插件列表
	 * **/
	public static final void startPluginTTS(Activity activity) {
		if (activity == null)
			return;
		Postcard postcard = Router.getInstance().build("/main/ActivityPluginMain");
		// Same pattern as the dictionary shortcut, with the TTS plugin's download path as the only
		// entry.
		String ttsDownpath = DownloadPaths.getDownloadFullPath("plugin_tts");
		postcard.withStringArray("downloads", new String[]{ttsDownpath});
		postcard.navigation(activity);
		Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 跳转 Office 插件列表
	 * **/
	public static final void startPluginOffice(Activity activity) {
		if (activity == null)
			return;
		Postcard postcard = Router.getInstance().build("/main/ActivityPluginMain");
		// Same pattern again, with the Office plugin's download path as the only entry.
		String officeDownpath = DownloadPaths.getDownloadFullPath("plugin_office");
		postcard.withStringArray("downloads", new String[]{officeDownpath});
		postcard.navigation(activity);
		Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
	}
}
