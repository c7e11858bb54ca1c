/*
 * Keeps a small disk-backed record of which URLs accept HTTP Range requests. The lazily created
 * single instance loads the map from the download attribute file through Java serialization.
 * setSupportRange changes only the map in memory, and write() must be called to save it. A URL
 * with no record is treated as supporting ranges.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.tools.LogUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

/**
 * 磁盘存储是否支持分片的URL
 */
public class SupportRangeStore
{

    private static SupportRangeStore sharedInstance;
    private LinkedHashMap<String, Boolean> supportRangeMap;

    /**
     * Double-checked creation under the class lock makes the constructor run once, even when the
     * first calls come from several threads.
     */
    public static SupportRangeStore instance()
    {
        if (sharedInstance == null)
        {
            synchronized (SupportRangeStore.class)
            {
                if (sharedInstance==null)
                {
                    sharedInstance = new SupportRangeStore();
                }
            }
        }
        return sharedInstance;
    }

    private SupportRangeStore()
    {
        supportRangeMap = new LinkedHashMap<>();
        supportRangeMap.putAll(read());
    }

    /** 读取本地存储的支持 Range 请求的地址 */
    public LinkedHashMap<String, Boolean> read()
    {
        LinkedHashMap<String, Boolean> map = null;
        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        try
        {
            fileInputStream = new FileInputStream(AppPaths.getDownloadAtt());
            objectInputStream = new ObjectInputStream(fileInputStream);
            map = (LinkedHashMap<String, Boolean>) objectInputStream.readObject();
        } catch (Exception e)
        {
            LogUtil.e(e);
        } finally
        {
            try { objectInputStream.close(); }
            catch (Exception e){}
            try { fileInputStream.close(); }
            catch (Exception e){}
        }
        // A missing or unreadable file gives an empty map rather than null.
        return map == null ? new LinkedHashMap<String, Boolean>() : map;
    }

    /** 设置是否支持 Range 请求 */
    public void setSupportRange(final String url, boolean range)
    {
        // LinkedHashMap keeps insertion order, so the first key is the oldest. Eviction happens
        // only when the size is above 10 before the insert, so the map can hold 11 entries.
        // Updating a key that is already stored does not move it.
        if (supportRangeMap.size() > 10)
        {
            // 移除最早加入的记录
            supportRangeMap.remove(supportRangeMap.keySet().iterator().next());
        }
        supportRangeMap.put(url, range);
    }

    /** 查询一个 Url 是否支持 Range 请求断点续传 */
    public boolean supportRange(final String url)
    {
        if (supportRangeMap.containsKey(url)) {
            return supportRangeMap.get(url);
        } else {
            // URLs with no stored record count as supporting ranges.
            return true;
        }
    }

    /** 将支持 Range 请求的记录写到磁盘 */
    public void write()
    {
        ObjectOutputStream objectOutputStream = null;
        try
        {
            // Replaces the whole file with the current map.
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(AppPaths.getDownloadAtt()));
            objectOutputStream.writeObject(supportRangeMap);
        } catch (Exception e)
        {
            LogUtil.e(e);
        } finally
        {
            try { objectOutputStream.close(); }
            catch (Exception e){}
        }
    }
}
