/*
 * Handles the reply to the cloud book-info request sent by CloudBookUtils.downloadBook. From that
 * reply it starts a chapter-pack download, resumes or starts a whole-file download, or opens a
 * file already on disk. Before any UI work it may rewrite the shared CloudBook's id, type flags
 * and file path. All callback work is wrapped in the Post* runnables and posted to mHandler. Those
 * runnables read this listener's package-private fields when they run on the Handler's thread.
 */
package com.torbedor.iReader.cloud3;

import android.os.Handler;
import android.widget.ImageView;

import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3BookDownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.cloud3.vo.BookFile;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("rawtypes")
class BookInfoHttpListener implements OnHttpEventListener {
    /**
     * Shared with the Post* runnables; onHttpEvent changes it before posting, so the runnables
     * read the updated id and path when they run.
     */
    final CloudBook mCloudBook;
    final Handler mHandler;
    final CloudBookUtils.CloudBookCallback mCloudBookCallback;
    /**
     * Only read by PostOpenBook, which hands it to openBook.
     */
    final ImageView animationView;

    BookInfoHttpListener(CloudBook cloudBook, Handler handler, CloudBookUtils.CloudBookCallback mCloudBookCallback, ImageView animationView) {
        this.mCloudBook = cloudBook;
        this.mHandler = handler;
        this.mCloudBookCallback = mCloudBookCallback;
        this.animationView = animationView;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int what, Object obj) {
        // Event 0 is treated as failure and event 5 as a completed reply carrying the body string;
        // other events are ignored, so the progress dialog stays until one of these two arrives.
        switch (what) {
            //失败
            case 0:
                AppState.hideProgressDialog();
                AppState.showToast(R.string.download_net_error_tips);
                break;
            case 5:
                AppState.hideProgressDialog();
                // A null body only hides the dialog; no toast or callback follows.
                if (obj != null) {
                    try {
                        String json = (String) obj;
                        // bookInfo is a JSON string inside res, so it is parsed a second time; a
                        // missing res throws and ends in the catch block's toast.
                        String info = new JSONObject(json).optJSONObject("res").getString("bookInfo");
                        BookFile item = CloudBookUtils.cloudBookjson2Obj(new JSONObject(info));
                        // cloudBookjson2Obj returns null on any parse failure, and then nothing
                        // further happens.
                        if (item != null) {
                            // selected is true only when the catalog has downloadType 1 and
                            // bookType 1, which sends the book down the chapter-pack path.
                            if (item.selected) {
                                int newBookID = Integer.parseInt(item.bookId);
                                //书籍ID变化或路径仍为epub时，更新书籍信息
                                if (newBookID != mCloudBook.mBookId || mCloudBook.getFilePath().endsWith(".epub")) {
                                    // Holds the old id, not a new one: it keys the record
                                    // replacement and the adapter update, e.g. old id 100 and new
                                    // id 200 replace record 100 and refresh item 100.
                                    int newUnique = mCloudBook.mBookId;
                                    mCloudBook.mBookId = newBookID;
                                    //修正一些数据
                                    mCloudBook.mEpubSerial = 1;
                                    mCloudBook.mResType = 1;
                                    mCloudBook.setFilePath(AppPaths.getSerializedEpubBookDir(mCloudBook.mBookId) + item.baseName + ".zyepub");
                                    ReflexUtil.delAndInsert(newUnique, mCloudBook);//用新数据替换旧的书籍记录
                                    mHandler.post(new PostUpdateAdapter(BookInfoHttpListener.this, newUnique));//更新adapter
                                }
                                //下连载
                                ChapPackFeeInfo feeInfo = new ChapPackFeeInfo();
                                feeInfo.bookName = item.baseName + ".zyepub";
                                feeInfo.bookId = newBookID;
                                feeInfo.startIndex = item.status;
                                feeInfo.downloadURL = item.bookPath;
                                //派发下载到书架
                                mHandler.post(new PostChapPackDownload(BookInfoHttpListener.this, item, feeInfo));
                            } else {
                                //连载书籍路径为.zyepub时，修正为书籍目录下的.epub路径
                                if (mCloudBook.isEpubSerial() && mCloudBook.getFilePath().endsWith(".zyepub")) {
                                    String filePath = AppPaths.getBookDir() + FileUtil.getNameNoPostfix(mCloudBook.getFilePath()) + ".epub";
                                    mCloudBook.setFilePath(filePath);
                                    mHandler.post(new PostUpdateAdapterByPath(BookInfoHttpListener.this, filePath));
                                }
                                // 文件已存在则直接打开
                                if (FileUtil.isExist(mCloudBook.getFilePath())) {
                                    mHandler.post(new PostOpenBook(BookInfoHttpListener.this));
                                    return;
                                }
                                // An existing task for the same path is resumed instead of
                                // creating a second one.
                                if (Ebk3BookDownloadManager.getInstance().isHaveTask(mCloudBook.getFilePath())) {
                                    Ebk3BookDownloadManager.getInstance().startTask(mCloudBook.getFilePath());
                                } else {
                                    // The download extras carry the DRM flag (getDrmAuth, default
                                    // true) and Version (default 0). The resource fields are added
                                    // only when both catalog and catalogResInfo are present.
                                    HashMap<String, Object> extraMap = new HashMap<String, Object>();
                                    extraMap.put("getDRMAuth", item.downloaded);
                                    extraMap.put("bookVersion", item.type);
                                    if (item.catalog != null) {
                                        if (item.catalog.catalogResInfo != null) {
                                            extraMap.put("resourceName", item.catalog.catalogResInfo.resourceName);
                                            extraMap.put("resourceId", item.catalog.catalogResInfo.resourceId);
                                            extraMap.put("resourceType", item.catalog.type);
                                            extraMap.put("resourceVersion", item.catalog.catalogResInfo.resourceVersion);
                                        }
                                    }
                                    Ebk3BookDownloadManager.getInstance().startTask(mCloudBook.mBookId, mCloudBook.getFilePath(), 0, UrlBuilder.appendURLParam(item.bookPath), true, extraMap);
                                }
                                // Marked on the shelf as soon as the task is queued or resumed,
                                // not when it finishes; the success callback gets the path with
                                // isBookStore false.
                                mCloudBook.mIsInBookShelf = true;
                                mHandler.post(new PostDownloadSuccess(BookInfoHttpListener.this));
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including a non-numeric bookid or a missing key, shows
                        // the same network error toast.
                        AppState.showToast(R.string.download_net_error_tips);
                        LogUtil.e(e);
                    }
                }
                break;
            default:
                break;
        }
    }
}
