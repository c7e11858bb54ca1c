/*
 * Sends one local idea to the server as an upload or a delete. The public methods build a request
 * object from the idea and the book, serialize it to JSON and pass it to postGzipJson, which gzips
 * the UTF-8 bytes and posts them over an HttpChannel. Results from the channel listener are posted
 * to the main looper, so UploadCallback methods run on the UI thread.
 */
package com.torbedor.iReader.idea;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.cloud3.vo.CloudBookList;
import com.torbedor.iReader.cloud3.vo.CloudNoteDeleteRequest;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ZipUtils;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.utils.dao.BookItem;

public class IdeaUploader
{
    public interface UploadCallback
    {
        void onSuccess();

        void onFaile();
    }

    private BookItem book;
    private Handler  mainHandler;

    public IdeaUploader(BookItem bookItem)
    {
        book = bookItem;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void postGzipJson(final String content, String url, final UploadCallback callback)
    {
        // An empty url or content, or a book id of 0, ends the call before any request and the
        // callback is never invoked; the same holds when compression or request setup throws,
        // since the catch only logs.
        if (StringUtil.isEmpty(url) || StringUtil.isEmpty(content) || book.mBookID == 0)
        {
            return;
        }

        LogUtil.I("IdeaUploader", content);

        try
        {
            byte[] gzipData = ZipUtils.gZip(content.getBytes("UTF-8"));
            HttpChannel hc = new HttpChannel();
            hc.setOnHttpEventListener(new OnHttpEventListener()
            {
                @Override
                public void onHttpEvent(AbsHttpChannel channel, int eventType, Object obj)
                {
                    // Only event type 0 is reported as failure and 6 as success; every other event
                    // type is ignored.
                    switch (eventType)
                    {
                        case 0:
                            notifyFailed(callback);
                            break;
                        case 6:
                            notifySuccess(callback);
                            break;
                        default:
                            break;
                    }
                }
            });
            hc.getUrlByteArray(url, gzipData);
        } catch (Exception e)
        {
            LogUtil.e(e);
        }
    }

    private void notifyFailed(final UploadCallback callback)
    {
        // A null callback is allowed: the outcome is then dropped without posting anything.
        if (callback == null)
        {
            return;
        }
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onFaile();
            }
        });
    }

    private void notifySuccess(final UploadCallback callback)
    {
        if (callback == null)
        {
            return;
        }
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onSuccess();
            }
        });
    }

    /**
     * 上传删除
     */
    public void delete(LocalIdeaBean localIdeaBean, UploadCallback callback)
    {
        // Ideas with an empty remark are not sent, and the callback is not called.
        if(TextUtils.isEmpty(localIdeaBean.getRemark())){
            return;
        }
        CloudNoteDeleteRequest r = new CloudNoteDeleteRequest(localIdeaBean, book);
        postGzipJson(r.getJSONObject().toString(), UrlBuilder.appendURLParam(UrlBuilder.URL_IDEA_DELETE), callback);
    }

    /**
     * 上传添加
     */
    public void upload(LocalIdeaBean localIdeaBean, final UploadCallback callback)
    {
        // Ideas of type 1 and ideas with an empty remark are skipped without calling the callback.
        if (localIdeaBean.getIdeaType() == 1 || TextUtils.isEmpty(localIdeaBean.remark))
        {
            return;
        }
        CloudBookList.CloudBookEntry bookEntry = new CloudBookList.CloudBookEntry(book);
        // The cast follows isPercent, so a percent idea must be a PercentIdeaBean and any other a
        // BookHighLight, or a ClassCastException is thrown.
        if (localIdeaBean.isPercent())
        {
            bookEntry.setScaleNote((PercentIdeaBean) localIdeaBean);
        } else
        {
            bookEntry.setNote((BookHighLight) localIdeaBean);
        }
        CloudBookList r = new CloudBookList();
        r.setBook(bookEntry);
        postGzipJson(r.getJSONObject().toString(), UrlBuilder.appendURLParam(UrlBuilder.URL_IDEA_UPLOAD), callback);
    }

}
