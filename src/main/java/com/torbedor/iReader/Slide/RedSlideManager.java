/*
 * Keeps one process-wide, duplicate-free list of string keys and stores it as a gzip file. The
 * file's path is built from the backup directory, the package-name MD5 and the current user. init
 * loads the saved comma-joined string and adds each piece. Callers then query or remove keys,
 * which may be given as comma-separated lists, and save writes the list back. The mutators are
 * synchronized on the single instance, but getRedList hands out the live list.
 */
package com.torbedor.iReader.Slide;

import android.text.TextUtils;

import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.ApkUtils;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.Md5Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.util.Iterator;
import java.util.LinkedList;

public class RedSlideManager
{
	private LinkedList<String> redMessages;
	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile RedSlideManager instance = null;

	private RedSlideManager(){
		redMessages = new LinkedList<String>();
	}
	
	private final static String getPackageMd5()
	{
		return Md5Util.getMD5(ApkUtils.getPackageName(AppState.getAppContext()));
	}
	
	private final static String getUserKey()
	{
		String userName = AccountManager.getInstance().getUserName();
		if(StringUtil.isEmpty(userName))
		{
			userName = "";
		}
		// A missing user name gives a key starting with "&", so the logged-out state gets its own
		// file.
		return  userName + "&" + AppConfig.p2;
	}

	private synchronized String serializeRedList(LinkedList<String> list)
	{
		if(list == null) return null;
		// An empty list deletes the file and returns "", which save treats as nothing to write, so
		// emptying the list removes the file instead of leaving an empty one.
		if(list.size() == 0)
		{
			FileUtil.delete(getPath());
			return "";
		}
		StringBuilder html = new StringBuilder();
		Iterator<String> it = list.iterator();
		while(it.hasNext())
		{
			html.append((it.next()) + ",");
		}
		// Drops the trailing separator; for example ["a","b"] builds "a,b," and returns "a,b".
		html.deleteCharAt(html.lastIndexOf(","));
		return html.toString();
	}

	public static RedSlideManager getInstance()
	{
		if(instance == null)
		{
			synchronized (RedSlideManager.class) 
			{
				if(instance == null)
				{
					instance = new RedSlideManager();
				}
			}
		}
		return instance;
	}
	
	public synchronized void addRedMessage(String msg)
	{
		// The contains check keeps duplicates out, so calling init again does not duplicate keys.
		if(!redMessages.contains(msg))
		{
			redMessages.add(msg);
		}
	}
	
	public String getPath()
	{
		StringBuilder filePath = new StringBuilder();
		filePath.append(AppPaths.getBackupDir());
		filePath.append(getPackageMd5());
		filePath.append(getUserKey());
		filePath.append(".pred");
		return filePath.toString();
	}
	
	public synchronized String getPushRedData()
	{
		return Util.readGzipData(getPath());
	}
	
	public void init()
	{
		String msg = getPushRedData();
		if(!TextUtils.isEmpty(msg))
		{
			if(msg.contains(","))
			{
				// Splitting "a,,b" gives an empty middle piece, which is added as an empty key; a
				// key that itself contains a comma cannot round-trip through the file.
				String [] all = msg.split(",");
				for(int k = 0 ; k < all.length ; k ++)
				{
					addRedMessage(all[k]);
				}
			}else{
				addRedMessage(msg);
			}
		}
	}
	
	public synchronized boolean isContainRedSlide(String key)
	{
		if(TextUtils.isEmpty(key)) return false;
		
		// A comma list matches if any one of its pieces is present; for example "x,b" is true when
		// only "b" is stored.
		if(key.contains(","))
		{
			String [] all = key.split(",");
			for(int k = 0 ; k < all.length ; k ++)
			{
				if(redMessages.contains(all[k]))
				{
					return true;
				}
			}
		}else{
			if(redMessages.contains(key))
			{
				return true;
			}
		}
		return false;
	}
	
	public synchronized void remove(String key)
	{
		if(TextUtils.isEmpty(key)) return;
		
		if(key.contains(","))
		{
			String [] all = key.split(",");
			for(int k = 0 ; k < all.length ; k ++)
			{
				if(redMessages.contains(all[k]))
				{
					// Removes the first occurrence, which is the only one because addRedMessage
					// rejects duplicates.
					redMessages.remove(all[k]);
				}
			}
		}else{
			redMessages.remove(key);
		}
	}
	
	public synchronized void save()
	{
		String saveData = serializeRedList(redMessages);
		// A null or empty result means there is nothing to write; the file was already deleted for
		// an empty list.
		if(StringUtil.isEmpty(saveData)) return;
		
		Util.saveGzipData(getPath(), saveData);
	}
	
	public synchronized LinkedList<String> getRedList()
	{
		// Returns the live list, so changes made through it bypass this object's lock.
		return redMessages;
	}

}
