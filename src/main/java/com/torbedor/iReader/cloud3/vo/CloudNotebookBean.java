/*
 * Cloud record for a handwritten notebook, mapped from JSON by fastjson. It also acts as a
 * CloudItem: notepadId serves as its id, name as its book name and updateTime as its time. When a
 * PDF URL is present, the bean uses the PDF form for both the local save path and the download
 * URL. The pinyin of the name is cached, and a path given through setFilePath overrides the
 * computed one.
 */
package com.torbedor.iReader.cloud3.vo;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.handwrite.NoteFileHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CloudNotebookBean extends CloudItem implements Serializable {

	/**
	 * The explicit JSON names fix the keys, so renaming these fields does not change the JSON
	 * format.
	 */
	@JSONField(name = "notepadId")
	private String notepadId;

	@JSONField(name = "name")
	private String name;

	@JSONField(name = "picture")
	private String picture;
	@JSONField(name = "url")
	private String url;

	@JSONField(name = "version")
	private int version;

	@JSONField(name = "fileSize")
	private long fileSize;

	@JSONField(name = "updateTime")
	private long updateTime;

	@JSONField(name = "p2")
	private String p2;

	@JSONField(name = "p3")
	private String p3;

	@JSONField(name = "phoneType")
	private String phoneType;

	@JSONField(name = "usr")
	private String usr;

	@JSONField(name = "delTime")
	private String delTime;

	@JSONField(name = "downToken")
	private String downToken;

	@JSONField(name = "changeFileSize")
	private String changeFileSize;

	@JSONField(name = "pdfUrl")
	private String pdfUrl;

	@JSONField(name = "pdfFileSize")
	private long pdfFileSize;

	public String mFilePath;
	
	public String mPinYin;
	
	public void setFilePath(String path) {
		mFilePath = path;
	}

	public String getNotepadId() {
		return notepadId;
	}

	public void setNotepadId(String notepadId) {
		this.notepadId = notepadId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getP2() {
		return p2;
	}

	public void setP2(String p2) {
		this.p2 = p2;
	}

	public String getP3() {
		return p3;
	}

	public void setP3(String p3) {
		this.p3 = p3;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public String getUsr() {
		return usr;
	}

	public void setUsr(String usr) {
		this.usr = usr;
	}

	public String getDelTime() {
		return delTime;
	}

	public void setDelTime(String delTime) {
		this.delTime = delTime;
	}

	public String getDownToken() {
		return downToken;
	}

	public void setDownToken(String downToken) {
		this.downToken = downToken;
	}

	public String getChangeFileSize() {
		return changeFileSize;
	}

	public void setChangeFileSize(String changeFileSize) {
		this.changeFileSize = changeFileSize;
	}

	public int mDownStatus = 0;

	public long getPdfFileSize() {
		return pdfFileSize;
	}

	public void setPdfFileSize(long pdfFileSize) {
		this.pdfFileSize = pdfFileSize;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public boolean isSupportNote() {
		// Because && binds before ?:, the result is false only when the version is above 2 and
		// there is no PDF URL. For example, version 3 without pdfUrl gives false, while version 2
		// gives true.
		return getVersion() > 2 && TextUtils.isEmpty(getPdfUrl()) ? false
				: true;
	}

	@Override
	public String getBookName() {
		return getName();
	}

	@Override
	public String getBookId() {
		return getNotepadId();
	}

	@Override
	public String getFilePath() {
		// The computed path is not stored, so every call works it out again until setFilePath
		// supplies a value.
		if (TextUtils.isEmpty(mFilePath)) {
			if (!TextUtils.isEmpty(pdfUrl)) {
				return NoteFileHelper.getNotePDFSavedPath(getNotepadId(),
						getName());
			} else {
				return NoteFileHelper.getNoteSavedPath(getNotepadId(),
						getName());
			}
		}
		return mFilePath;
	}

	@JSONField(serialize = false)
	@Override
	public String getPinYin() {
		// Converts the raw name field. A null or empty result is then replaced by the empty
		// string, so callers never receive null.
		if (TextUtils.isEmpty(mPinYin)) {
			mPinYin = core.getPinYinStr(name);
		}
		if (TextUtils.isEmpty(mPinYin)) {
			mPinYin = "";
		}
		return mPinYin;
	}
	
	@Override
	@JSONField(serialize = false)
	public long getTime() {
		return getUpdateTime();
	}

	public String getUpdateTimeString() {
		// Formats updateTime, taken as milliseconds since the epoch, as year-month-day in the
		// default time zone, after a Chinese label meaning update time.
		return "更新时间："
				+ (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(
						getUpdateTime()));
	}

	public String getDownloadURL() {
		// The PDF URL takes precedence over the note URL, and either one is appended to the same
		// base URL.
		if (!TextUtils.isEmpty(getPdfUrl())) {
			return UrlBuilder.NOTE_DOWNLOAD_BASE_URL + getPdfUrl();
		}
		return UrlBuilder.NOTE_DOWNLOAD_BASE_URL + getUrl();
	}
}
