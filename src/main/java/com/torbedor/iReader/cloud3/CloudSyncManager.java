package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Keeps the cloud copy of a book's bookmarks (type 1) and notes (type 2) in step with local
 * deletions: a deletion is sent to the cloud note service for the signed-in user, in the
 * {usr, rgt, delItems:[{type, bookid, uniquecheks}]} form of CloudNoteDeleteRequest.
 */
public class CloudSyncManager {
    private static final CloudSyncManager instance = new CloudSyncManager();

    public static CloudSyncManager getInstance() {
        return instance;
    }

    public void tryDeleteCloud(int type, String fileUnique, List<String> uniques) {
        if (!AccountManager.getInstance().hasAccount() || uniques == null || uniques.isEmpty()) {
            return;
        }
        try {
            JSONObject item = new JSONObject();
            item.put("type", type);
            item.put("bookid", fileUnique);
            item.put("uniquecheks", new JSONArray(uniques));
            JSONObject request = new JSONObject();
            request.put("usr", AccountManager.getInstance().getUserName());
            request.put("rgt", AccountManager.getInstance().getUserType());
            request.put("delItems", new JSONArray().put(item));
            new HttpChannel().getUrlString(UrlBuilder.appendURLParam(UrlBuilder.NOTE_DOWNLOAD_BASE_URL + "delete"),
                    request.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            // A deletion that cannot be built or sent leaves the cloud copy as it was.
        }
    }
}
