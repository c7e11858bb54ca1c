/*
 * Keeps an in-memory list of chapter ids marked as read, loaded from a preference string when the
 * singleton is built and written back by save. In storage, the ids are joined with '|' (each
 * followed by '|'), encoded as UTF-8 bytes, transformed in place by Common.DataEncode with the
 * account's user-name key, and then Base64-encoded. init reverses these steps. A single unparsable
 * entry discards the whole list and clears the stored value. Only the newest ten ids are
 * persisted.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.JNI.Common;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.tools.Base64Util;
import com.torbedor.iReader.tools.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 阅读记录存储管理
 */
public class ReadRecordStore {
    /**
     * Created eagerly, so init runs once at class initialization, using whatever user-name key
     * AccountManager returns at that moment.
     */
    private static final ReadRecordStore instance = new ReadRecordStore();

    private ArrayList<Integer> recordIds;

    private ReadRecordStore() {
        init();
    }

    public static ReadRecordStore getInstance() {
        return instance;
    }

    public void addRecord(int chapid) {
        // Duplicates are ignored and new ids are appended, so the list stays in insertion order
        // and save keeps the last ten added.
        if (!isHaveRecord(chapid)) recordIds.add(chapid);
    }

    public void deleteRecord(int chapId) {
        for (int i = 0; i < recordIds.size(); i++) {
            // Comparing an Integer element with an int unboxes the element, so values are
            // compared; only the first match is removed, which is the only one since addRecord
            // rejects duplicates.
            if (recordIds.get(i) == chapId) {
                recordIds.remove(i);
                break;
            }
        }
    }

    /**
     * Calling init again discards any unsaved in-memory ids and reloads them from storage.
     */
    public void init() {
        recordIds = new ArrayList<Integer>();

        String cprecord = SocketPreferences.getInstance().getString("ReadRecord", "");
        if (cprecord.length() <= 0) return;
        byte[] buffer = Base64Util.decode(cprecord);
        if (buffer != null) {
            Common.DataDecode(buffer, buffer.length, AccountManager.getInstance().getUserNameKey());
        }
        String tmp = "";
        try {
            tmp = new String(buffer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.E("ireader2", "LocalOrderRecord init error:1");
        }

        // split drops trailing empty strings, so the trailing '|' written by save adds no empty
        // item: "5|9|" yields ["5","9"].
        String[] items = tmp.split("\\|");
        try {
            for (int i = 0; i < items.length; i++) {
                recordIds.add(Integer.parseInt(items[i]));
            }

        } catch (NumberFormatException nfe) {
            // One bad entry invalidates everything already parsed, and the stored value is cleared
            // so the same failure does not recur.
            recordIds.clear();
            SocketPreferences.getInstance().setString("ReadRecord", "");
        }
    }

    public boolean isHaveRecord(int chapterid) {
        for (int i = 0; i < recordIds.size(); i++) {
            if (recordIds.get(i) == chapterid) {
                return true;
            }
        }
        return false;
    }

    public void save() {
        // Reduces to "non-null and non-empty"; an empty or null list stores an empty string
        // through the else branch.
        if (recordIds != null && (recordIds == null || recordIds.size() != 0)) {
            StringBuffer sb = new StringBuffer();

            // 只保存最近的10条记录
            int begin = 0;
            // With 13 ids, begin becomes 3 and indices 3 to 12 are written, dropping the three
            // oldest.
            if (recordIds.size() > 10) {
                begin = recordIds.size() - 10;
            }
            for (int i = begin; i < recordIds.size(); i++) {
                LogUtil.I("ireader2", "" + String.valueOf(recordIds.get(i)));
                sb.append(recordIds.get(i));
                sb.append("|");
            }
            byte[] buf = null;
            try {
                buf = sb.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.E("ireader2", "LocalOrderRecord save error:1");
                return;
            }
            if (buf != null) {
                Common.DataEncode(buf, buf.length, AccountManager.getInstance().getUserNameKey());
                SocketPreferences.getInstance().setString("ReadRecord", Base64Util.encode(buf));
            }
        } else {
            SocketPreferences.getInstance().setString("ReadRecord", "");
        }
    }
}
