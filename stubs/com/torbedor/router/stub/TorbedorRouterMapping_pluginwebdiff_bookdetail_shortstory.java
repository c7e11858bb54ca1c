/*
 * Fetches the collection's book list on a new thread, then builds the dialog on the activity's UI
 * thread, skipping it if the activity is finishing. Only an answer with code 0 gives a dialog; a
 * network, JSON or code error is just printed, so no dialog shows and the listener is not called.
 * A choice passes the book's id with null as the second argument.
 */
package com.torbedor.router.stub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.torbedor.base.router.IBookDetailsProvider;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.router.api.IBinder;
import com.torbedor.router.api.IProvider;
import com.torbedor.router.api.Router;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the host's book-details plug-in, which the example host does not have:
 * Router.initPlugin loads this mapping for "/plugin/pluginwebdiff_bookdetail_shortstory/..." keys.
 * Its catalog dialog is a plain list of the books of the collection the reader passes, as the
 * server lists them (/bookstore/short_story/compilation/books); a choice hands that book to the
 * reader's listener. The plug-in's own pages are not rebuilt.
 */
public class TorbedorRouterMapping_pluginwebdiff_bookdetail_shortstory implements IBinder {
    public static final String BOOK_DETAILS = "/plugin/pluginwebdiff_bookdetail_shortstory/BookDetailsProvider";

    @Override
    public void map() {
        Router.getInstance().addProvider(BOOK_DETAILS, (Class<? extends IProvider>) (Class) BookDetailsStandIn.class);
        Router.getInstance().addPath(BOOK_DETAILS, BookDetailsStandIn.class.getName());
    }

    public static class BookDetailsStandIn implements IBookDetailsProvider {
        @Override
        public void showCatalogDialog(Object bookAssetUrl, final String groupId, String bookId, Bundle bundle,
                                      final Activity activity, final CatalogListener listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final JSONObject body = get(UrlBuilder.URL_BASE + "/bookstore/short_story/compilation/books?id=" + groupId);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                show(activity, body, listener);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        private static void show(Activity activity, JSONObject body, final CatalogListener listener) {
            if (activity.isFinishing()) {
                return;
            }
            final JSONArray books = body.optJSONArray("books");
            String[] names = new String[books == null ? 0 : books.length()];
            for (int i = 0; i < names.length; i++) {
                names[i] = books.optJSONObject(i).optString("name");
            }
            new AlertDialog.Builder(activity)
                    .setTitle(body.optString("name"))
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onSelected(books.optJSONObject(which).optString("id"), null);
                        }
                    })
                    .show();
        }

        /** The body of a {code:0, body:{...}} answer; another code throws. */
        private static JSONObject get(String url) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                JSONObject answer = new JSONObject(out.toString("UTF-8"));
                if (answer.optInt("code", -1) != 0) {
                    throw new Exception(answer.optString("msg"));
                }
                return answer.getJSONObject("body");
            } finally {
                connection.disconnect();
            }
        }
    }
}
