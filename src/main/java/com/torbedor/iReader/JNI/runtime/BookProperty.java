/*
 * Describes an opened book. The name and both type codes are kept in fields, while other
 * attributes go into a SparseArray keyed by small integers. Typed getters read them back and fall
 * back to a default when the key is absent or holds another type. The BookInfo constructor fills
 * keys 0 to 6, 10 and 11, and the can methods test single bits of the flags stored at key 10.
 */
package com.torbedor.iReader.JNI.runtime;

import android.util.SparseArray;

import com.torbedor.iReader.JNI.parser.BookInfo;

public class BookProperty {
	/**
	 * Keys used here: 0 book id, 1 author, 2 EPUB flag, 3 value from mIsTrail, 4 magazine id, 5
	 * magazine name, 6 cart chapter id, 10 prohibit flags, 11 layout type.
	 */
	protected SparseArray<Object> properties = new SparseArray<Object>();
	private String bookName;
	private int bookType;
	private int zyBookType;
	public boolean fromEbk3;
	
	/**
	 * Leaves the property map empty, so every typed getter returns its default until setProperty
	 * is called.
	 */
	public BookProperty(String bookName, int bookType, int zyBookType){
		this.bookName = bookName;
		this.bookType = bookType;
		this.zyBookType = zyBookType;
	}

	public BookProperty(BookInfo bookinfo) {
		super();
		this.bookName = bookinfo.mTitle;
		this.bookType = bookinfo.mBookType;
		this.zyBookType = bookinfo.mBookProperty;
		
		this.setProperty(1, bookinfo.mAuthor);
		this.setProperty(0, bookinfo.mBookID);
		this.setProperty(2, bookinfo.mIsTorbeDorEpub);
		this.setProperty(3,  bookinfo.mIsTrail);
		this.setProperty(4, bookinfo.mMagaID);
		this.setProperty(5, bookinfo.mMagaName);
		this.setProperty(10, bookinfo.mProhibitFlag);
		this.setProperty(11, bookinfo.mLayoutType);
		this.setProperty(6, bookinfo.mCartChapID);
		// fromEbk3 is true only for book type 5 or 24 made from an EBK3 book.
		if((bookType == 5 || bookType == 24) && bookinfo.mIsFromEBK3Book) {
			fromEbk3 = true;
		} else {
			fromEbk3 = false;
		}
	}

	public String getBookAuthor() {
		return this.getPropertyString(1, null);
	}

	public int getBookId() {
		return this.getPropertyInt(0, 0);
	}

	public int getBookMagazineId() {
		return this.getPropertyInt(4, 0);
	}

	public String getBookMagazineName() {
		return this.getPropertyString(5, null);
	}

	public String getBookName() {
		return bookName;
	}
	public int getBookType() {
		return bookType;
	}
	
	public int getCartoonPaintId() {
		return this.getPropertyInt(6, 0);
	}

	public int getLayoutType() {
		return this.getPropertyInt(11, 0);
	}

	public boolean getPropertyBoolean(int key, boolean def) {
		Object obj = properties.get(key);
		// The instanceof check makes a value of another type return def rather than throw; for
		// example, a Long stored under key 0 makes getPropertyInt(0, 0) return 0.
		if (obj != null && obj instanceof Boolean) {
			return (Boolean) obj;
		}
		return def;
	}

	public int getPropertyInt(int key, int def) {
		Object obj = properties.get(key);
		if (obj != null && obj instanceof Integer) {
			return (Integer) obj;
		}
		return def;
	}

	public long getPropertyLong(int key, long def) {
		Object obj = properties.get(key);
		if (obj != null && obj instanceof Long) {
			return (Long) obj;
		}
		return def;
	}

	public String getPropertyString(int key, String def) {
		Object obj = properties.get(key);
		if (obj != null && obj instanceof String) {
			return (String) obj;
		}
		return def;
	}
	
	public int getZYBookType() {
		return zyBookType;
	}
	
	public boolean isOnline() {
		return bookType == 10;
	}

	public boolean isZYCartoon() {
		return zyBookType == 2;
	}

	public boolean isZYEpub() {
		return getPropertyBoolean(2, false);
	}

	public boolean isZYEpubTrail() {
		return getPropertyBoolean(3, false);
	}

	public boolean isZYMagazine() {
		return zyBookType == 1;
	}

	/**
	 * A later call with the same key replaces the earlier value.
	 */
	public void setProperty(int key, Object o) {
		properties.put(key, o);
	}

	/********************************************************************************
	 * 禁用功能标志位，从低到高依次为：0:禁用全文TTS；1:禁用繁简转换；2:禁用文字复制
	 ********************************************************************************/
	public boolean canTextToSpeach() {
		// Each check is true when its bit is clear. With prohibit flags 5 (bits 0 and 2),
		// canTextToSpeach and canCopy are false and canFanjianConversion is true. With no flag
		// stored, the default 0 allows all three.
		return (getPropertyInt(10, 0) & (0x1 << 0)) != (0x1 << 0);
	}

	public boolean canFanjianConversion() {
		return (getPropertyInt(10, 0) & (0x1 << 1)) != (0x1 << 1);
	}

	public boolean canCopy() {
		return (getPropertyInt(10, 0) & (0x1 << 2)) != (0x1 << 2);
	}
}
