/*
 * Wraps the iciba SDK engine to look up and pronounce words. initDict sets the storage paths and
 * installs the engine; translateWord and pronounceWord then start lookups whose results come back
 * to ParaphraseCallback. Text results are parsed from JSON into a DictResult and passed to the
 * listener. Voice results are base64-decoded into a file and played with MediaPlayer. Until
 * initDict has built the engine, the engine field is null and lookups do nothing, and caught
 * exceptions, such as a null word, produce no callback at all.
 */
package com.torbedor.iReader.dict;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.kingsoft.iciba.sdk.KCibaEngine;
import com.kingsoft.iciba.sdk.interfaces.IWordParaphraseResult;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IcibaDictEngine implements DictEngine {
	/**
	 * Default paths under the external storage root; initDict replaces all three with paths under
	 * its folder argument.
	 */
	private static final String storageRoot = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private static final String xmlSearchPath = storageRoot + File.separator
			+ "searchword/xml";
	private static final String dictSearchPath = storageRoot + File.separator
			+ "searchword/dict";
	private static final String voiceSearchPath = storageRoot + File.separator
			+ "searchword/voice/viki.amr";

	private KCibaEngine engine;
	private String dictFile = dictSearchPath;
	private String xmlFile = xmlSearchPath;
	private String voiceFile = voiceSearchPath;

	/**
	 * Copied from initDict's onlyOnlineSearch argument; when true, startTranslate passes -1 to the
	 * engine, otherwise 1.
	 */
	private boolean preferLocal = false;

	/**
	 * The callback has no listener, so any text result is parsed and dropped; only a voice result
	 * has an effect.
	 */
	private void startPronounce(String word) {
		try {
			if (engine != null)
				engine.startGetWordParaphraseAndVoice(word.trim().toLowerCase(),
						1, 0, null, -1, new ParaphraseCallback(null));
		} catch (Exception e) {
		}
	}

	/**
	 * The word is trimmed and lowercased first, so a null word throws inside the try and is
	 * swallowed with no callback.
	 */
	private void startTranslate(String word, TranslateListener listener) {
		try {
			if (engine != null)
				engine.startGetWordParaphraseAndVoice(word.trim().toLowerCase(),
						0, 1, null, preferLocal ? -1 : 1, new ParaphraseCallback(listener));

		} catch (Exception e) {
		}
	}

	/**
	 * Joins array items with "; ", e.g. ["ran","run"] gives "ran; run"; a missing or empty array
	 * gives "".
	 */
	private String joinStringArray(JSONObject obj, String name)
			throws JSONException {
		JSONArray arr = obj.optJSONArray(name);
		if (arr != null && arr.length() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < arr.length() - 1; i++) {
				sb.append(arr.get(i));
				sb.append("; ");
			}
			sb.append(arr.get(arr.length() - 1));
			return sb.toString();
		}
		return "";
	}

	/**
	 * Receives engine results; the listener is null for pronunciation requests.
	 */
	private class ParaphraseCallback implements IWordParaphraseResult {
		private final TranslateListener listener;

		public ParaphraseCallback(TranslateListener listener) {
			this.listener = listener;
		}

		@Override
		public void wordParaphraseAndVoiceResult(Object result, int type) {

			// Type 0 carries the text lookup as a JSON string; results of any other class are
			// ignored.
			if (type == 0) {
				if (result != null) {// 释义查询结果

					if (result instanceof String) {
						String str = (String) result;
						DictResult word = parseTranslation(str);
						if (listener != null) {
							if (word == null) {
								listener.TranslateError();
							} else {
								listener.TranslateOk(word);
							}
						}
					}
				}

			} else if (1 == type) { // 语音返回结果

				// Type 1 carries voice data: it is played only when status is nonzero and the
				// inner type field is 2; a missing message or baseInfo throws and is only logged.
				String data = null;
				if (result != null) {
					if (result instanceof String) {
						data = (String) result;
					}
					if (data != null) {

						try {
							JSONObject dataJObject = new JSONObject(data);
							int status = dataJObject.getInt("status");

							if (status != 0) {
								JSONObject messageJObject = dataJObject
										.getJSONObject("message");

								JSONObject baseJObject = messageJObject
										.getJSONObject("baseInfo");
								
								int type2 = dataJObject.getInt("type");
								
								if(2 == type2){
									playVoiceData(baseJObject, data);
								}else{
									dataJObject.getInt("type");
								}
							}
						} catch (JSONException e1) {
							LogUtil.e(e1);
						}
					}
				}
			}
		}
	}

	/**
	 * Each form is joined from its array, so a missing key leaves an empty string rather than
	 * null.
	 */
	private void parseExchange(JSONObject obj, DictResult word)
			throws JSONException {
		DictResult temp = new DictResult();
		word.wordExchange = temp.new WordExchange();
		word.wordExchange.past = joinStringArray(obj, "word_past");
		word.wordExchange.ing = joinStringArray(obj, "word_ing");
		word.wordExchange.done = joinStringArray(obj, "word_done");
		word.wordExchange.third = joinStringArray(obj, "word_third");
		word.wordExchange.plural = joinStringArray(obj, "word_pl");
		word.wordExchange.er = joinStringArray(obj, "word_er");
		word.wordExchange.est = joinStringArray(obj, "word_est");
	}

	/**
	 * means and words stay null when missing or empty; a non-object element throws and aborts the
	 * whole parse.
	 */
	private DictResult.Spell[] parseSpells(JSONArray array) throws JSONException {
		LinkedList<DictResult.Spell> list = new LinkedList<DictResult.Spell>();
		for (int i = 0; i < array.length(); i++) {
			DictResult temp = new DictResult();
			DictResult.Spell spell = temp.new Spell();
			JSONObject obj = array.getJSONObject(i);
			spell.spell = obj.optString("spell");
			spell.phrase = obj.optString("phrase");
			JSONArray means = obj.optJSONArray("means");
			if (means != null && means.length() > 0) {
				spell.means = new String[means.length()];
				for (int k = 0; k < means.length(); k++) {
					spell.means[k] = means.getString(k);
				}
			}
			spell.antonym = obj.optString("antonym");
			spell.synonym = obj.optString("synonym");
			JSONArray words = obj.optJSONArray("words");
			if (words != null && words.length() > 0) {
				spell.words = new String[words.length()];
				for (int m = 0; m < words.length(); m++) {
					spell.words[m] = words.getString(m);
				}
			}
			spell.sentences = obj.optString("sentences");
			spell.usage = obj.optString("usage");
			list.add(spell);
		}
		return list.toArray(new DictResult.Spell[0]);
	}

	/**
	 * type must be present as an int or the parse fails; only the spells array is stored on the
	 * result.
	 */
	private void parseRadical(JSONObject obj, DictResult word)
			throws JSONException {
		DictResult temp = new DictResult();
		DictResult.Radical radical = temp.new Radical();
		int type = obj.getInt("type");
		String radicalstr = obj.optString("radical");
		String compose = obj.optString("compose");
		String strokes = obj.optString("strokes");
		String wordText = obj.optString("word");
		String wubi = obj.optString("wubi");
		String structure = obj.optString("structure");
		JSONArray spells = obj.optJSONArray("spells");
		if(spells!=null){
			radical.spells = parseSpells(spells);
		}
		word.radical = radical;
	}

	/**
	 * means stays null when the key is missing, but an empty array becomes an empty String array.
	 */
	private void parseParts(JSONArray array, DictResult.PhoneticSymbol symble)
			throws JSONException {
		LinkedList<DictResult.PartMeaning> list = new LinkedList<DictResult.PartMeaning>();
		for (int k = 0; k < array.length(); k++) {
			DictResult temp = new DictResult();
			DictResult.PartMeaning part = temp.new PartMeaning();
			JSONObject obj = array.getJSONObject(k);
			part.part = obj.optString("part");
			JSONArray means = obj.optJSONArray("means");
			if (means != null) {
				LinkedList<String> meaningList = new LinkedList<String>();
				for (int i = 0; i < means.length(); i++) {
					meaningList.add(means.getString(i));
				}
				part.means = meaningList.toArray(new String[0]);
			}
			list.add(part);
		}
		symble.parts = list.toArray(new DictResult.PartMeaning[0]);
	}

	private void parseSymbol(JSONObject obj, DictResult.PhoneticSymbol symble) {
		symble.americanPhonetic = obj.optString("ph_am");
		symble.britishPhonetic = obj.optString("ph_en");
		symble.symbol = obj.optString("word_symbol");
	}

	/**
	 * Returns null unless status is 1, and a missing status counts as 0. When baseInfo is present
	 * its symbols array is required; symbol entries that are not objects are skipped. Any
	 * exception is logged and yields null.
	 */
	private DictResult parseTranslation(String data) {
		if (TextUtils.isEmpty(data))
			return null;
		DictResult resultWord = new DictResult();
		try {
			JSONObject dataJObject = new JSONObject(data);
			int status = dataJObject.optInt("status", 0);
			if (status != 1)
				return null;
			JSONObject messageJObject = dataJObject.getJSONObject("message");
			JSONObject baseJObject = messageJObject.optJSONObject("baseInfo");
			if (baseJObject != null) {
				JSONArray symbolArray = baseJObject.getJSONArray("symbols");
				LinkedList<DictResult.PhoneticSymbol> list = new LinkedList<DictResult.PhoneticSymbol>();
				for (int j = 0; j < symbolArray.length(); j++) {
					DictResult temp = new DictResult();
					DictResult.PhoneticSymbol symbol = temp.new PhoneticSymbol();
					JSONObject obj = symbolArray.optJSONObject(j);
					if (obj != null) {
						parseSymbol(obj, symbol);
						JSONArray partArray = obj.optJSONArray("parts");
						if (partArray != null) {
							parseParts(partArray, symbol);
						}
						list.add(symbol);
					}
				}
				resultWord.symbols = list.toArray(new DictResult.PhoneticSymbol[0]);
				JSONObject exchange = baseJObject.optJSONObject("exchange");
				if (exchange != null) {
					parseExchange(exchange, resultWord);
				}
			}
			JSONObject radicalJObject = messageJObject.optJSONObject("cc_mean");
			if (radicalJObject != null) {
				parseRadical(radicalJObject, resultWord);
			}
			return resultWord;
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return null;
	}

	/**
	 * engine is assigned before installEngine runs, so a failed install can leave a non-null
	 * engine; network use is then switched off and all exceptions are swallowed.
	 */
	private void initEngine() {
		try {
			// 初始化
			Context context = AppState.getAppContext();
			engine = new KCibaEngine(context);

			engine.installEngine(xmlFile, dictFile, 69425876L, false);
			engine.setNetEnable(false);
		} catch (Exception e) {
		}
	}

	private void playVoiceData(JSONObject baseJObject, String data) {

		JSONObject voiceJObject;
		try {
			voiceJObject = baseJObject;

			String voiceData = voiceJObject.getString("voice_data");

			// An old file is deleted first; otherwise the parent folders are created so the write
			// can succeed.
			File file = new File(voiceFile);
			if (file.exists()) {
				file.delete();
			} else {
				File parent = file.getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
			}
			// A failed write is swallowed, and playback is still attempted on whatever file
			// exists.
			try {
				FileOutputStream fos = new FileOutputStream(file);
				byte data1[] = voiceData.getBytes("ascii");

				data1 = Base64.decode(data1, Base64.DEFAULT);

				fos.write(data1);
				fos.flush();
				fos.close();
			} catch (Exception e) {
			}

			// prepare blocks until the file is loaded; the player releases itself when playback
			// completes.
			MediaPlayer mp = new MediaPlayer();
			mp.reset();
			mp.setDataSource(voiceFile);
			mp.prepare();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		} catch (Exception e) {
		}
	}

	@Override
	public void initDict(String fold, boolean onlyOnlineSearch) {
		preferLocal = onlyOnlineSearch;
		// All paths derive from the folder, e.g. "/x" gives "/x/dict", "/x/xml" and
		// "/x/voice/viki.amr".
		dictFile = fold + File.separator + "dict";
		xmlFile = fold + File.separator + "xml";
		voiceFile = fold + File.separator + "voice/viki.amr";
		initEngine();
	}

	@Override
	public void translateWord(String word, TranslateListener listener) {
		startTranslate(word, listener);
	}

	@Override
	public void pronounceWord(String word) {
		startPronounce(word);
	}

	@Override
	public String generateBaikeSearchUrl(String word) {
		// A null word becomes "", is trimmed, and is escaped by Uri.encode, e.g. "a b" becomes
		// "a%20b".
		if (word == null)
			word = "";
		word = word.trim();
		String format = "https://wapbaike.baidu.com/search/word?word=%s&pic=1&enc=utf8";
		return String.format(format, Uri.encode(word));
	}
	
	@Override
	public String generateIcibaSearchUrl(String word) {
		if (word == null)
			word = "";
		word = word.trim();
		String format = "https://wap.iciba.com/cword/%s";
		return String.format(format, Uri.encode(word));
	}
}
