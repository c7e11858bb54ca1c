package com.torbedor.iReader.dict;

/**
 * Forwards every call to one shared IcibaDictEngine. initDict must succeed first; until then
 * translate and pronounce do nothing and no listener is called.
 */
public class DictFacade {
	private static DictEngine engine = new IcibaDictEngine();

	/**
	 * iciba 字典
	 * 
	 * @param fold
	 *            字典存储文件
	 * @param onlyOnlineSearch
	 *            是否仅在线搜索
	 */
	public static void initDict(String fold, boolean onlyOnlineSearch) {
		engine.initDict(fold, onlyOnlineSearch);
	}

	/**
	 * iciba 翻译
	 * 
	 * @param word
	 *            要翻译的词
	 * @param listener
	 *            翻译结果回调接口
	 */
	public static void translateWord(String word, TranslateListener listener) {
		engine.translateWord(word, listener);
	}

	/**
	 * iciba 语音播报
	 * 
	 * @param word
	 *            需要读的音的词语
	 */
	public static void pronounceWord(String word) {
		engine.pronounceWord(word);
	}
	
	public static String generateBaikeSearchUrl(String word) {
		return engine.generateBaikeSearchUrl(word);
	}
	
	public static String generateIcibaSearchUrl(String word) {
		return engine.generateIcibaSearchUrl(word);
	}
}
