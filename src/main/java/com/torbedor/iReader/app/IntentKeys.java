/*
 * Holds the string keys used to put and read Intent and Bundle extras, plus a shared class
 * registry map. The keys are public static but not final, so assigning one changes it for every
 * reader. Message 110 in ActivityMessageHandler reads its Bundle with several of them, and also
 * with literals of the same value such as "BookId".
 */
package com.torbedor.iReader.app;

import java.util.HashMap;
import java.util.Map;

public class IntentKeys {

	/**
	 * A plain HashMap with no synchronisation, so access from several threads needs outside
	 * locking.
	 */
	public static final Map<String, Class> classRegistry = new HashMap<String, Class>();

	public static String filePathKey = "FilePath";
	public static String chapIndexKey = "ChapIndex";
	public static String gotoChapterKey = "gotoChapter";
	/**
	 * 是否在线阅读
	 **/
	public static String onlineReadKey = "OnlineRead";
	public static String shelfHideKey = "ShelfHide";
	public static String fromWebKey = "FromWeb";
	public static String enterTwsKey = "enterTws";

	/**
	 * 有声书ID
	 **/
	public static String audioIdKey = "audioId";
	/**
	 * 有声书的章节ID
	 **/
	public static String audioChapterIdKey = "audioChapterId";
	/**
	 * 有声书对应的图书的ID
	 **/
	public static String audioRelationBookIdKey = "audioRelationBookId";
	public static String audioTypeKey = "audioType";

	public static String readPositionKey = "readPosition";

	public static String bookGroupIdKey = "BookGroupId";

	public static String bookIdKey = "BookId";

	public static String sourceKey = "Source";

	/**
	 * 拓展字段
	 */
	public static String extJsonKey = "ExtJson";
	public static String fromDeliveryKey = "from_delivery";

}
