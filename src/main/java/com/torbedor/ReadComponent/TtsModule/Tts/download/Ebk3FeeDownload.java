/*
 * Fee-based download of a whole book. downloadBook starts a fee request that saves an epub under
 * the book directory and shows a cancellable progress dialog. onFeeSuc, reached through the
 * inherited handleMessage, marks the book item for download and starts the pending task once the
 * fee has succeeded.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.download;

import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3BookDownloadManager;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.tools.LogUtil;

public class Ebk3FeeDownload extends EngineDownload {

    public Ebk3FeeDownload(BaseBook book) {
        super(book);
    }

    /**
     * 下载书籍
     */
    @Override
    public void downloadBook(int bookId, String fileName) {
        // A zero id is treated as no book and ignored.
        if (bookId == 0) {
            return;
        }
        try {
            String epubUrl = Ebk3BookDownloadManager.getInstance().getEBK3FeeURL(bookId) + "&pk=EPS";
            epubUrl = UrlBuilder.appendURLParam(epubUrl);
            String filePath = AppPaths.getBookDir() + fileName + ".epub";
            if (AppConfig.getNetType() == -1) {
                //无网不下载
                AppState.showToast(R.string.tip_net_error);
                return;
            }
            FeeManager.getInstance().startFee(epubUrl, filePath, 4);

            // Cancelling the dialog passes filePath back as args, which cancels the fee request
            // for that same file.
            AppState.DialogCancelListener sender = new AppState.DialogCancelListener() {
                @Override
                public void onCancel(Object args) {
                    String filePath = (String) args;
                    FeeManager.getInstance().cancelFee(filePath);
                }
            };

            AppState.showProgressDialog(AppState.getString(R.string.dealing_tip), sender, filePath);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    void onFeeSuc() {
        if (FeeManager.getInstance().isCurrFeeSuccess()) {
            boolean isEbkFeed = FeeManager.getInstance().isCurrEBK3Download();
            String currEBK3DownloadPath = FeeManager.getInstance().getCurrEBK3DownloadPath();
            // The item is updated only for an EBK3 fee and only when its resource type is not 1 or
            // its file matches the current download path; startCurrDownloadTask still runs for any
            // successful fee.
            if (isEbkFeed && (book.getBookItem().mResourceType != 1 ||
                    book.getBookItem().mFile.equals(currEBK3DownloadPath))) {
                book.getBookItem().mDownStatus = 3;
                book.getBookItem().mDownUrl = FeeManager.getInstance().currEBK3DownLoadURL();
            }
            FeeManager.getInstance().startCurrDownloadTask();
        }

        // For book type 5 while the playback fragment is showing, the current activity is
        // finished, whether or not the fee succeeded.
        if (book != null && book.getBookProperty() != null &&
                book.getBookProperty().getBookType() == 5&&TtsManager.isTTSPlayerFragment()) {
            AppState.getCurrActivity().finish();
        }
    }

}
