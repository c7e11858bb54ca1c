/*
 * Keeps one shared registry of fee download tasks keyed by a string, with one key marked as the
 * current fee and a parallel map of ParserFee objects under the same keys. startFee registers a
 * task and usually makes it current; the current* methods all work on the task under currFeeKey.
 * setCurrFeeSuccess raises a flag that startCurrDownloadTask later consumes, finishing the task
 * and clearing it through removeCurr. The current task's type chooses the download manager to
 * cancel or query: 1 uses the book manager, 6 the package manager, and any other type the chapter
 * manager. Static helpers read and write auto-buy collections through DBAdapter.
 */
package com.torbedor.iReader.core.fee;

import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.ChapDownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3BookDownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.PackageDownloadManager;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.cartoon.ParserFee;
import com.torbedor.iReader.online.ReadRecordStore;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.CollectionAutoBuyItem;
import com.torbedor.utils.dao.DBAdapter;

import java.util.HashMap;

public class FeeManager {
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static FeeManager instance;
	private HashMap<String, FeeDownloadTask> feeMap;	
	/**
	 * Key of the current fee, reset to "" by removeCurr; getCurrFee looks up whatever task is
	 * stored under this key.
	 */
	private String currFeeKey;
	private HashMap<String, ParserFee> parserFeeMap;
	/**
	 * Raised by setCurrFeeSuccess only while a current task exists; lowered by
	 * startCurrDownloadTask and removeCurr.
	 */
	private boolean feeSuccess;

	private FeeManager() {
		init();
	}

	/**
	 * Builds each map only when it is null and resets currFeeKey only together with feeMap, so a
	 * repeated call keeps existing tasks and the current key.
	 */
	public void init(){
		if(parserFeeMap == null)
			parserFeeMap = new HashMap<String, ParserFee>();
		if (feeMap == null) {
			feeMap = new HashMap<String, FeeDownloadTask>();
			currFeeKey = "";
		}
	}
	
	public static FeeManager getInstance() {
		if (instance == null) {
			synchronized (FeeManager.class) {
				if (instance == null) {
					instance = new FeeManager();
				}
			}
		}
		return instance;
	}
	/**
	 * Acts only after setCurrFeeSuccess; the flag is lowered before onCurrSuccess runs, so a
	 * second call does nothing.
	 */
	public void startCurrDownloadTask(){
		if(feeSuccess == false)
			return;
			feeSuccess = false;
			onCurrSuccess();		

	}
	
	/**
	 * Notifies the current task, clears its EBK3 info, then removeCurr drops its entries from both
	 * maps and resets the key; with no current task nothing happens.
	 */
	public void onCurrSuccess(){
		FeeDownloadTask currFee = getCurrFee();
		if(currFee!=null){			
			currFee.onSuccess();
			currFee.clearEBK3DownloadInfo();
			removeCurr();
		}
	}
	
	public String currEBK3DownLoadURL(){
		String url = null;
		FeeDownloadTask currFee = getCurrFee();
		if(currFee!=null){
			url =  currFee.getEBK3DownloadURL();
		}
		return url;
	}
	public String getCurrEBK3DownloadPath(){
		String path = null;
		FeeDownloadTask currFee = getCurrFee();
		if(currFee!=null){
			path =  currFee.getEBK3PathName();
		}
		return path;
	}
	
	public void setCurrFeeDownloadURL(String url) {
		FeeDownloadTask currFee = getCurrFee();
		if(currFee!=null) {			
			currFee.setDownloadURL(url);
		}
	}

	public void setEBK3DownloadInfo(int size, String path, String url){
		FeeDownloadTask currFee = getCurrFee();
		if(currFee!=null){
			currFee.setEBK3DownloadInfo(size, path, url);
		}
	}
	
	/**
	 * Returns the parser added under the current key, so addParserFee must use that same key for
	 * it to be found here.
	 */
	public ParserFee getParserFee() {
		if(parserFeeMap != null)
			return parserFeeMap.get(currFeeKey);
		return null;
	}

	public void addParserFee(String key, ParserFee parserFee) {
		if (parserFeeMap == null)
			parserFeeMap = new HashMap<String, ParserFee>();
		parserFeeMap.put(key, parserFee);
	}
		
	/**
	 * A task already stored under the same key is replaced in the map without being cancelled.
	 */
	public void startFee(String clientID, String key,int type){
		FeeDownloadTask feeDownload = new FeeDownloadTask();
		feeMap.put(key, feeDownload);
		feeDownload.start(clientID, key,type);
		// fee types 3 and 7 never become the current fee
		if(type != 3 && type != 7)
			currFeeKey = key;
	}
	
	/**
	 * Finishes a task by key but leaves currFeeKey as it was; if this was the current key,
	 * getCurrFee then returns null.
	 */
	public void onSuccess(String key){
		FeeDownloadTask feeDownload = feeMap.get(key);
		if(feeDownload==null)
			return;
			feeDownload.onSuccess();
			removeFee(key);
	}
	
	public void removeFee(String key){
		feeMap.remove(key);
		parserFeeMap.remove(key);
	}
	
	public void removeCurr(){
		feeMap.remove(currFeeKey);
		parserFeeMap.remove(currFeeKey);
		currFeeKey = "";
		feeSuccess = false;
	}
	
	/**
	 * Returns 0 when there is no current task.
	 */
	public int getCurrFeeType(){
		int type = 0;
		FeeDownloadTask currFee = getCurrFee();
		if(currFee!=null)			
			type =  currFee.getType();
		return type;
	}
	
	public void cancelCurrFee(){
		FeeDownloadTask currFee = getCurrFee();
		if(currFee!=null)
			currFee.cancel();
		removeCurr();
	}

	/**
	 * Cancels and removes the task; if the key was current, removeCurr also resets the current key
	 * and the success flag.
	 */
	public void cancelFee(String key){
		FeeDownloadTask feeTask = feeMap.get(key);
		if(feeTask!=null)
			feeTask.cancel();
		removeFee(key);
		if(key!=null && key.equals(currFeeKey)){
			removeCurr();
		}
	}
	public FeeDownloadTask getCurrFee(){
		if(feeMap != null)
			return feeMap.get(currFeeKey);
		else
			return null;
	}

	public String getCurrFeeKey(){
		return currFeeKey;
	}
	
	public void onExcuteLock(){
		if (currFeeKey != null) {
			int keyLength = currFeeKey.length();
		}
	}

	/**
	 * Records the book only when the current key is a chapter path whose book id is above 0.
	 */
	public void setCurrFeeOrderRecord(){
		int bookid = 0;
		boolean isPayBook = false;
		if(AppPaths.isChapPathName(currFeeKey)){
			int b = AppPaths.getBookIDByChapPathName(currFeeKey);
			if(b > 0){
				bookid =  b;
				isPayBook = true;
			}
		}
		
		if(isPayBook){
			ReadRecordStore.getInstance().addRecord(bookid);
		}
	}
	
	public void setCurrFeeSuccess(){
		FeeDownloadTask currFee = getCurrFee();
		if(currFee == null)
			return;
		
		feeSuccess = true;
	}

	public boolean isCurrFeeSuccess(){
		return feeSuccess;
	}

	/**
	 * With no current task the type is 0, so the chapter manager is asked to cancel; cancelCurrFee
	 * then cancels and clears the fee itself.
	 */
	public void cancelCurrDownloadTask(){
		if(currFeeKey == null)
			return;

		if (getCurrFeeType() == 1) {
			Ebk3BookDownloadManager.getInstance().cancelTask(currFeeKey);
		} else if (getCurrFeeType() == 6) {
			PackageDownloadManager.getInstance().cancelTask(currFeeKey);
		} else {
			ChapDownloadManager.getInstance().cancelTask(currFeeKey);
		}
		cancelCurrFee();
	}

	/**
	 * Uses the same type routing as cancelCurrDownloadTask; returns false when the chosen manager
	 * holds no task for the key.
	 */
	public boolean isCurrDownloadTaskRunning(){
		if(currFeeKey == null)
			return false;
		boolean isRunning = false;
		
		Download task = null;
		
		if (getCurrFeeType() == 1) {
			task = Ebk3BookDownloadManager.getInstance().get(currFeeKey);
		} else if (getCurrFeeType() == 6) {
			task = PackageDownloadManager.getInstance().get(currFeeKey);
		} else {
			task = ChapDownloadManager.getInstance().get(currFeeKey);
		}
		
		if(task != null){
			isRunning = task.isRunning();
		}
		return isRunning;
	}

	public boolean isCurrEBK3Download(){
		FeeDownloadTask currFee = getCurrFee();
		if(currFee!=null){
			return currFee.isEBK3Download();
		}
		return false;
	}
	
	/**
	 * 判断书籍是否为自动购买
	 */
	public static boolean isAutoOrderByBookId(int bookId){
		// Looks up the book, then its collection id; true only when that collection has an
		// auto-buy row, false for an unknown book or an empty collection id.
		boolean ret = false;
		BookItem bookItem = DBAdapter.getInstance().queryBookById(bookId);
		if(bookItem == null){
			return ret;
		}
		String collectionId = bookItem.collectionID;
		if(TextUtils.isEmpty(collectionId))return ret;
		if(DBAdapter.getInstance().queryAutoBuyCollection(collectionId) != null){
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 判断书籍所属的组是否为自动购买
	 */
	public static boolean isAutoOrderByGroupId(int collectionId){
		boolean ret = false;
		// Ids of 0 or less are never auto-buy; other ids are looked up as strings, e.g. 42 becomes
		// "42".
		if(collectionId <= 0)
			return ret;
		if(DBAdapter.getInstance().queryAutoBuyCollection(collectionId+"") != null){
			ret = true;
		}
		return ret;
	}

	public static void setAutoOrder(boolean isautoBuy,String collectionid,String bookname,String coverurl){
		// Enabling inserts only when no row exists, so a second enable keeps the first name and
		// cover; disabling deletes by collection id.
		if(isautoBuy){
			if(DBAdapter.getInstance().queryAutoBuyCollection(collectionid) != null)return;
			//1,创建数据
			CollectionAutoBuyItem autoBuyItem = new CollectionAutoBuyItem();
			autoBuyItem.collectionId = collectionid;
			autoBuyItem.collectionName = bookname;
			autoBuyItem.coverPath = coverurl;
			//2,写入到数据库
			DBAdapter.getInstance().insertAutoBuyCollection(autoBuyItem);
		}else{
			DBAdapter.getInstance().deleteAutoBuyCollection(collectionid);
		}
	}
}
