/*
 * Holds a parsed lookup: phonetic entries with parts of speech and meanings, inflected forms, and
 * character entries with spellings. The nested classes are inner rather than static, so each one
 * can only be created through an enclosing DictResult instance.
 */
package com.torbedor.iReader.dict;

public class DictResult {
	public WordExchange wordExchange;
	public PhoneticSymbol[] symbols;
	public Radical radical;
	public Radical[] radicals;
	public class PhoneticSymbol {
		public String symbol;
		public String americanPhonetic;
		public String britishPhonetic;
		public PartMeaning[] parts;
	}

	public class PartMeaning {
		public String part;
		public String[] means;
	}

	public class WordExchange {
		public String past;
		public String ing;
		public String done;
		public String third;
		public String plural;
		public String er;
		public String est;
	}

	public class Radical {
		public Spell[] spells;
	}

	public class Spell {
		public String spell;
		public String phrase;
		public String[] means;
		public String antonym;
		public String synonym;
		public String[] words;
		public String sentences;
		public String usage;
	}
}
