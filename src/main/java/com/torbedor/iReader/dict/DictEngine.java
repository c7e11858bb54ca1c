/*
 * Contract for a dictionary backend: storage setup, translation, pronunciation and search-URL
 * building.
 */
package com.torbedor.iReader.dict;

public interface DictEngine {
	void initDict(String fold, boolean onlyOnlineSearch);

	void translateWord(String word, TranslateListener listener);

	void pronounceWord(String word);
	
	String generateBaikeSearchUrl(String word);
	
	String generateIcibaSearchUrl(String word);
}
