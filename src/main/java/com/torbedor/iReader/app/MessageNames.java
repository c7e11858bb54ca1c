/*
 * Turns a message id into a readable label of the form "id->NAME" for logging, covering a fixed
 * set of app and JNI ids.
 */
package com.torbedor.iReader.app;

public class MessageNames {
	
	public static String getMsgName(int msgId) {
		switch (msgId) {
		case 2:
			return "2->MSG_APP_SHOW_TOAST";
		case 121:
			return "121->MSG_ONLINE_EBK3_DOWNLOAD_RECV";
		case 411:
			return "411->MSG_RELOAD_CHAPTER_FOOT_PATCH";
		case 1141:
			return "1141->MSG_SERIALIZED_EPUB_CHAP_LIST_PARSE_FINISH";
		case 2006:
			return "2006->MSG_READ_CLOUD_FINISH";
			
	//=============jni==================
		case 90001:
			return "90001->MSG_JNI_SURFACE_READY";
		case 90002:
			return "90002->MSG_JNI_BOOK_OPEN_START";
		case 90003:
			return "90003->MSG_JNI_BOOK_OPEN_FAIL";	
		case 90004:
			return "90004->MSG_JNI_BOOK_OPEN_SUCCESS";
		case 90006:
			return "90006->MSG_JNI_PAGE_TURN_ALREADY_FIRST_PAGE";
		case 90016:
			return "90016->MSG_JNI_NEED_DOWN_CHAPLIST";	
		case 90037:
			return "90037->MSG_JNI_NAVIGACION_SUCCESS";
		case 90039:
			return "90039->MSG_JNI_TRY_DOWNLOAD_CACHE";
		case 90071:
			return "90071->MSG_FEE_DATA_SUCC";
		case 90072:
			return "90072->MSG_FEE_DATA_ERROR";
		case 90074:
			return "90074->MSG_DOWNLOAD_CHAP_SUCCESS";
		case 91073:
			return "91073->MSG_BACKGROUND_DOWNLOAD_FINISH";
		}
		
		// Any id that is not listed comes back as plain digits; for example, 7 gives "7".
		return String.valueOf(msgId);
	}

}
