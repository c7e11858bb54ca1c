/*
 * Turns chapter-fee responses and JSON read commands into download tasks and calls that open
 * books. Every task is handed to the ReadOrderTaskManager singleton, either as a front task or as
 * a background (cache) task. The chapFee, preChapFee and ttsChapFee methods build a fee URL, run a
 * FeeTask and parse its result into a ReadOrder. They then download the chapter, report an error
 * JSON to the caller's observer, or open an order page. dispatchReadOrder(JSONObject) routes each
 * action to either the single-chapter path (dispatchSingleDownload, downSingleChap) or the
 * chapter-pack path (dispatchChapPackDownload, chapPackDownload). The singleton keeps
 * pending-order state that downSingleChap sets for the order action, openOrderBook consumes and
 * resetOrder clears.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubUtils;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.BookCatalog;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.DownloadInfo;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ReadOrder;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.TtsModule.Tws.listener.OrderPageListener;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.crashcollect.CrashCollector;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.task.serial.Observable2;
import com.torbedor.iReader.task.serial.Observer2;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReadOrderTaskDispatcher {

    /**
     * Every action constant is compared case-insensitively against ReadOrder.action. In
     * downSingleChap, this one chooses the deferred path: the task is registered and the book is
     * opened later through openOrderBook.
     */
    public static final String ACTION_ORDER = "order";

    /**
     * Used by downSingleChap for the buy-then-background-download case and the already-on-disk
     * case, and by dispatchReadOrder together with downloadInfo.type to choose between the
     * single-chapter and pack paths.
     */
    public static final String ACTION_DOWNLOAD = "download";

    /**
     * Set to true only in downSingleChap's order branch. openOrderBook does nothing while it is
     * false, and resetOrder puts it back to false.
     */
    private boolean isOrdering;

    /**
     * Book file path taken from the registered ChapDownloadTask. openOrderBook opens it once the
     * front task succeeds.
     */
    private String mOrderBookPathName;

    /**
     * Chapter id recorded beside the path for openOrderBook. resetOrder sets it to 0.
     */
    private int mOrderChapId;

    /**
     * Set only from outside through setFromTouFang. downSingleChap passes it on to
     * SerializedEpubUtils.openBook.
     */
    private boolean isFromTouFang;

    /**
     * Book id string written by setCurrFeeSuccess, which chapPackDownload calls for every non-null
     * catalog. It starts as an empty string, not null.
     */
    private String mIsCurrFeeSuccessBookId = "";

    /**
     * A thread that has no Looper gets null from myLooper(), which does not equal the main Looper,
     * so such a thread counts as off-main.
     */
    protected boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when ReadOrderDispatcherHolder is first initialised,
     * which happens on the first call here, and class initialisation is thread-safe.
     */
    public static ReadOrderTaskDispatcher getInstance() {
        return ReadOrderDispatcherHolder.INSTANCE;
    }

    // 章节<付费>
    public void chapFee(int bookId, int chapId, Observer2 nextTaskObserver, Observer2 taskObservable, boolean
                        isCacheTask) {
        // Passes a null OrderPageListener, so this path never fires a showOrderPage callback to
        // the caller.
        chapFee(bookId, chapId, nextTaskObserver, taskObservable, isCacheTask, null);
    }

    // 章节<付费>
    public void chapFee(int bookId, int chapId, Observer2 taskObservable, boolean isCacheTask) {
        // Passes a null listener. The next overload also passes a null nextTaskObserver, so only
        // taskObservable receives results.
        chapFee(bookId, chapId, taskObservable, isCacheTask, null);
    }

    // 章节<付费>
    public void chapFee(int bookId, int chapId, Observer2 taskObservable, boolean isCacheTask,
                        OrderPageListener orderPageListener) {
        // Without a next-task observer, the fee result is only used to start the download. No
        // chained observer hears of it.
        chapFee(bookId, chapId, null, taskObservable, isCacheTask, orderPageListener);
    }

    /**
     * Sends a ver=2 fee request for one chapter. On success it posts message 90071 carrying the
     * parsed ReadOrder and hands the order to dispatchSingleDownload. Every failure posts message
     * 90072 with bookId and chapId. Front (non-cache) requests also hide the progress dialog, show
     * chapter_accept_fail and post message 920005 with a tagged diagnostic string. Must be called
     * on the main thread.
     */
    public void chapFee(int bookId, final int chapId, final Observer2 nextTaskObserver, final Observer2 taskObservable, final boolean isCacheTask,
                        final OrderPageListener orderPageListener) {
        // The crash is reported to CrashCollector first and then thrown. A caller off the main
        // thread gets a RuntimeException and no task is created.
        if (!isInMainThread()) {
            RuntimeException runtimeException = new RuntimeException("chapFee method should call in MainThread");
            CrashCollector.throwCustomCrash(runtimeException);
            throw runtimeException;
        }

        String finalFeeUrl;
        // bookId is concatenated directly onto URL_CHAP_FEE. For example, bookId 100 and chapId 5
        // give URL_CHAP_FEE + "100&cp=5&rt=3&ver=2" before appendURLParam adds its own parameters.
        finalFeeUrl = UrlBuilder.appendURLParam(UrlBuilder.URL_CHAP_FEE + bookId + "&cp=" + chapId + "&rt=3" + "&ver=2");
        // save_assets is appended after appendURLParam, so it comes last: 1 when FeeManager
        // reports auto-order for this book, 0 otherwise.
        if (FeeManager.isAutoOrderByBookId(bookId)) {
            finalFeeUrl += "&" + "save_assets" + "=" + 1;
        } else {
            finalFeeUrl += "&" + "save_assets" + "=" + 0;
        }

        // Final copy so the anonymous observer can include the exact URL in its 920005
        // diagnostics.
        final String feeUrl = finalFeeUrl;
        final FeeTask task = new FeeTask(feeUrl, bookId, chapId);

        LogUtil.D("finalFeeUrl", finalFeeUrl);
        // when feeTask's task is finish
        task.addObserver(new Observer2() {
            @Override
            public void update(Observable2 observable, boolean isSuccessful, Object message) {
                // nextTaskObserver hears about completion before the result is examined, so it is
                // told even when parsing fails later. An Integer message of 2 or 3 suppresses the
                // call, while any other Integer, a String or null is forwarded. Only the success
                // flag is passed, with a null observable and message.
                Observer2 nextObserver = nextTaskObserver;
                if (nextObserver != null) {
                    if (message instanceof Integer) {
                        int code = (Integer) message;
                        if (code != 3 && code != 2) {
                            nextTaskObserver.update(null, isSuccessful, null);
                        }
                    } else {
                        nextObserver.update(null, isSuccessful, null);
                    }
                }

                // feetask is success
                if (isSuccessful) {
                    try {
                        // Assumes a successful FeeTask delivers a String body. Any other type
                        // throws here and ends in the catch block, tagged "feetask 3".
                        final ReadOrder readOrder = JsonUtil.parseObject((String) message, ReadOrder.class);
                        // A body that parses to null fails as tag "feetask 2". Message 90072 is
                        // posted for cache and front requests alike; only front requests get the
                        // dialog, toast and diagnostic.
                        if (null == readOrder) {
                            // 非缓存
                            if (!isCacheTask) {
                                AppState.hideProgressDialog();
                                AppState.showToast(AppState.getResources().getString(R.string.chapter_accept_fail));
                                AppState.sendMessage(920005, "feetask 2: feeUrl=" + feeUrl +
                                        " ; data=" + message);
                            }

                            AppState.sendMessage(90072, bookId, chapId);
                            return;
                        }
                        // An order without downloadInfo, or with a bookId of 0 or less, is treated
                        // the same way but tagged "feetask 1".
                        if (null == readOrder.downloadInfo || readOrder.downloadInfo.bookId <= 0) {
                            // 非缓存
                            if (!isCacheTask) {
                                AppState.hideProgressDialog();
                                AppState.showToast(AppState.getResources().getString(R.string.chapter_accept_fail));
                                AppState.sendMessage(920005, "feetask 1: feeUrl=" + feeUrl +
                                        " ; data=" + message);
                            }

                            AppState.sendMessage(90072, bookId, chapId);
                            return;
                        }

                        // 设置action
                        readOrder.action = "Charging";
                        // Built by hand so that arg1 carries bookId and obj carries the order. It
                        // is posted before any download is started.
                        Message message1 = new Message();
                        message1.what = 90071;
                        message1.arg1 = bookId;
                        message1.obj = readOrder;
                        AppState.sendMessage(message1);
                        // dispatchSingleDownload returns silently when chargingInfo is null, so an
                        // order that passes the checks above can still start nothing without any
                        // error being posted.
                        ReadOrderTaskDispatcher.this.dispatchSingleDownload(readOrder, taskObservable, isCacheTask, orderPageListener);

                    } catch (Exception e) {
                        // Any exception from parsing or from dispatchSingleDownload ends here. The
                        // progress dialog is hidden even for cache requests, and the diagnostic
                        // adds the exception message.
                        LogUtil.e(e);
                        AppState.hideProgressDialog();
                        // 非缓存
                        if (!isCacheTask) {
                            AppState.hideProgressDialog();
                            AppState.showToast(AppState.getResources().getString(R
                                    .string.chapter_accept_fail));
                            AppState.sendMessage(920005, "feetask 3: feeUrl=" + feeUrl +
                                    " ; data=" + message + " ; Exception=" + e.getMessage());
                        }
                        AppState.sendMessage(90072, bookId, chapId);
                    }
                } else {
                    // 非缓存
                    if (!isCacheTask) {
                        // FeeTask failure is tag "feetask 4". A null message is written as an
                        // empty string rather than "null".
                        AppState.hideProgressDialog();
                        AppState.showToast(AppState.getResources().getString(R.string
                                .chapter_accept_fail));
                        AppState.sendMessage(920005, "feetask 4: feeUrl=" + feeUrl +
                                " ; data=" + (message == null ? "" : message));
                    }
                    AppState.sendMessage(90072, bookId, chapId);
                }
            }
        });

        // The observer is attached before the task starts, so it is already registered by the time
        // any result is reported. Cache requests go through tryStartBackgroundTask; others become
        // the front task.
        if (isCacheTask) {
            ReadOrderTaskManager.getInstance().tryStartBackgroundTask(task);
        } else {
            ReadOrderTaskManager.getInstance().startFrontTask(task);
        }
    }


    /**
     * Fee lookup without the ver=2 parameter and without posting app messages. A free chapter
     * starts a ChapDownloadTask observed by taskObservable. A paid chapter or any failure is
     * reported through notifyTtsChapFeeFinish, where code 1 marks cache requests or paid chapters
     * and 90072 marks front failures. Must be called on the main thread.
     */
    public void preChapFee(final int bookId, final int chapId, final boolean isCacheTask, final Observer2 taskObservable, final OrderPageListener
            orderPageListener) {
        if (!isInMainThread()) {
            RuntimeException runtimeException = new RuntimeException("chapFee method should call in MainThread");
            CrashCollector.throwCustomCrash(runtimeException);
            throw runtimeException;
        }

        String finalFeeUrl;
        // Same URL as chapFee except that "&ver=2" is left out.
        finalFeeUrl = UrlBuilder.appendURLParam(UrlBuilder.URL_CHAP_FEE + bookId + "&cp=" + chapId + "&rt=3");
        if (FeeManager.isAutoOrderByBookId(bookId)) {
            finalFeeUrl += "&" + "save_assets" + "=" + 1;
        } else {
            finalFeeUrl += "&" + "save_assets" + "=" + 0;
        }


        final String feeUrl = finalFeeUrl;

        final FeeTask task = new FeeTask(feeUrl, bookId, chapId);

        // when feeTask's task is finish
        task.addObserver(new Observer2() {
            @Override
            public void update(Observable2 observable, boolean isSuccessful, Object message) {
                // feetask is success
                if (isSuccessful) {
                    try {
                        final ReadOrder readOrder = JsonUtil.parseObject((String) message, ReadOrder.class);
                        // All three invalid-order cases are folded into one check. No toast or
                        // dialog work happens here; the caller only learns of the failure through
                        // taskObservable.
                        if (null == readOrder || null == readOrder.downloadInfo || readOrder.downloadInfo.bookId <= 0) {
                            //there has error happen
                            int errorCode = 90072;
                            String errorMessage = "章节下载失败，请稍后重试";
                            //if is cache task
                            if (isCacheTask) {
                                errorCode = 1;
                            }
                            notifyTtsChapFeeFinish(taskObservable, errorCode, errorMessage, null);
                            return;
                        }

                        // 设置action
                        readOrder.action = "Charging";
                        // isChapterNeedFee throws when chargingInfo is null. That exception is
                        // caught below and reported as a normal download failure.
                        if (!isChapterNeedFee(readOrder)) {
                            if (isCacheTask) {
                                // Both branches build the same task with the same observer; they
                                // differ only in which queue runs it.
                                ChapDownloadTask task = new ChapDownloadTask(readOrder.downloadInfo);
                                task.addObserver(taskObservable);
                                ReadOrderTaskManager.getInstance().tryStartBackgroundTask(task);
                            } else {
                                ChapDownloadTask task = new ChapDownloadTask(readOrder.downloadInfo);
                                task.addObserver(taskObservable);
                                ReadOrderTaskManager.getInstance().startFrontTask(task);
                            }
                        } else {
                            // A paid chapter is reported with code 1 even for front requests. The
                            // ReadOrder goes in "data" so the caller can inspect the charging
                            // details.
                            String errorMsg = "CHAP NEED FEE BUT IN CACHE!";
                            notifyTtsChapFeeFinish(taskObservable, 1, errorMsg, readOrder);

                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        int errorCode = 90072;
                        String errorMessage = "章节下载失败，请稍后重试";
                        //if is cache task
                        if (isCacheTask) {
                            errorCode = 1;
                        }
                        notifyTtsChapFeeFinish(taskObservable, errorCode, errorMessage, null);

                    }

                } else {
                    // FeeTask failure gets the same code rules as a parse failure.
                    int errorCode = 90072;
                    String errorMessage = "章节下载失败，请稍后重试";
                    //if is cache task
                    if (isCacheTask) {
                        errorCode = 1;
                    }
                    notifyTtsChapFeeFinish(taskObservable, errorCode, errorMessage, null);

                }
            }
        });

        if (isCacheTask) {
            ReadOrderTaskManager.getInstance().tryStartBackgroundTask(task);
        } else {
            ReadOrderTaskManager.getInstance().startFrontTask(task);
        }
    }

    // <open tts>
    public void ttsChapFee(int bookId, final int chapId, final boolean isCacheTask, final Observer2 taskObservable, final OrderPageListener
            orderPageListener) {
        if (!isInMainThread()) {
            RuntimeException runtimeException = new RuntimeException("chapFee method should call in MainThread");
            CrashCollector.throwCustomCrash(runtimeException);
            throw runtimeException;
        }

        String finalFeeUrl;
        finalFeeUrl = UrlBuilder.appendURLParam(UrlBuilder.URL_CHAP_FEE + bookId + "&cp=" + chapId + "&rt=3");
        if (FeeManager.isAutoOrderByBookId(bookId)) {
            finalFeeUrl += "&" + "save_assets" + "=" + 1;
        } else {
            finalFeeUrl += "&" + "save_assets" + "=" + 0;
        }


        final String feeUrl = finalFeeUrl;

        final FeeTask task = new FeeTask(feeUrl, bookId, chapId);

        // when feeTask's task is finish
        task.addObserver(new Observer2() {
            @Override
            public void update(Observable2 observable, boolean isSuccessful, Object message) {
                // feetask is success
                if (isSuccessful) {
                    try {
                        // org.json optString returns "" for a missing key, so a missing Result or
                        // Data fails the emptiness check below instead of throwing.
                        JSONObject retJson = new JSONObject((String) message);

                        String result = retJson.optString("Result");
                        String data = retJson.optString("Data");

                        if (StringUtil.isEmptyNull(result) || StringUtil.isEmptyNull(data)) {
                            //there has error happen
                            int errorCode = 90072;
                            String errorMessage = "章节下载失败，请稍后重试";
                            //if is cache task
                            if (isCacheTask) {
                                errorCode = 1;
                            }
                            notifyTtsChapFeeFinish(taskObservable, errorCode, errorMessage, null);
                            return;
                        }

                        // Data is a nested JSON string, so it is parsed into ReadOrder separately
                        // with fastjson.
                        final ReadOrder readOrder = (ReadOrder) JSON.parseObject(data, ReadOrder.class);
                        if (null == readOrder || null == readOrder.downloadInfo || readOrder.downloadInfo.bookId <= 0) {
                            //there has error happen
                            int errorCode = 90072;
                            String errorMessage = "章节下载失败，请稍后重试";
                            //if is cache task
                            if (isCacheTask) {
                                errorCode = 1;
                            }
                            notifyTtsChapFeeFinish(taskObservable, errorCode, errorMessage, null);
                            return;
                        }

                        // 设置action
                        readOrder.action = result;
                        if (!isChapterNeedFee(readOrder)) {// 不需要付费

                            if (!isCacheTask) {
                                // notifyTtsChapFeeFinish always passes isSuccessful=false, so this
                                // 90071 notice also arrives as a failure. The observer must look
                                // at errorCode, not the flag, before the download task reports on
                                // the same observer.
                                notifyTtsChapFeeFinish(taskObservable, 90071, "", readOrder);
                                ChapDownloadTask task = new ChapDownloadTask(readOrder.downloadInfo);
                                task.addObserver(taskObservable);
                                ReadOrderTaskManager.getInstance().startFrontTask(task);
                            } else {
                                // No observer is attached here, so taskObservable is not told when
                                // a cached TTS chapter finishes.
                                ChapDownloadTask task = new ChapDownloadTask(readOrder.downloadInfo);
                                ReadOrderTaskManager.getInstance().tryStartBackgroundTask(task);
                            }
                        } else { // 需要付费，如果不是在缓存状态下就弹窗


                            if (isCacheTask) {
                                String errorMsg = "CHAP NEED FEE BUT IN CACHE!";
                                notifyTtsChapFeeFinish(taskObservable, 1, errorMsg, readOrder);
                            } else {
                                // showOrderPage runs a second FeeTask and opens ActivityFee later.
                                // orderPageListener is called straight away, not when the page
                                // actually appears.
                                showOrderPage(readOrder);
                                if (orderPageListener != null) {
                                    orderPageListener.showOrderPage();
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        int errorCode = 90072;
                        String errorMessage = "章节下载失败，请稍后重试";
                        //if is cache task
                        if (isCacheTask) {
                            errorCode = 1;
                        }
                        notifyTtsChapFeeFinish(taskObservable, errorCode, errorMessage, null);
                    }

                } else {

                    int errorCode = 90072;
                    String errorMessage = "章节下载失败，请稍后重试";
                    //if is cache task
                    if (isCacheTask) {
                        errorCode = 1;
                    }
                    notifyTtsChapFeeFinish(taskObservable, errorCode, errorMessage, null);
                }
            }
        });

        if (isCacheTask) {
            ReadOrderTaskManager.getInstance().tryStartBackgroundTask(task);
        } else {
            ReadOrderTaskManager.getInstance().startFrontTask(task);
        }
    }

    /**
     * Wraps a result as {errorMessage, errorCode, data} and sends it with isSuccessful=false and a
     * null observable. With org.json, putting a null value removes the key, so "data" is absent
     * when obj is null. A null observer means nothing is reported.
     */
    private void notifyTtsChapFeeFinish(Observer2 observable, int errorCode, String errorMessage, Object obj) {

        JSONObject retJson = new JSONObject();
        try {
            retJson.put("errorMessage", errorMessage);
            retJson.put("errorCode", errorCode);
            retJson.put("data", obj);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        if (observable != null) {
            observable.update(null, false, retJson);
        }
    }

    /**
     * Returns the opposite of readOrder.isFree(). It throws a RuntimeException instead of
     * returning when called off the main thread or when the order or its chargingInfo is null.
     */
    private boolean isChapterNeedFee(ReadOrder readOrder) {
        if (!isInMainThread()) {
            RuntimeException runtimeException = new RuntimeException("dispatchSingleDownload method should call in MainThread");

            throw runtimeException;
        }
        // 异常，直接处理
        if (null == readOrder || null == readOrder.chargingInfo) {
            RuntimeException runtimeException = new RuntimeException("no readOrder info!");

            throw runtimeException;
        }
        if (!readOrder.isFree()) { // 收费
            return true;
        } else {
            return false;
        }
    }

    // 单章下载
    private void dispatchSingleDownload(final ReadOrder readOrder, Observer2 taskObservable, boolean isCacheTask, OrderPageListener
            orderPageListener) {
        if (!isInMainThread()) {
            RuntimeException runtimeException = new RuntimeException("dispatchSingleDownload method should call in MainThread");
            throw runtimeException;
        }

        // 异常，直接处理
        if (null == readOrder || null == readOrder.chargingInfo) {
            return;
        }
        // Evaluation short-circuits. A free chapter downloads without checking auto-order. A paid
        // one downloads only if isEnough() is true and FeeManager.isAutoOrderByBookId(bookId) also
        // returns true.
        if (readOrder.isFree() || (readOrder.isEnough() && FeeManager
                .isAutoOrderByBookId(readOrder.downloadInfo.bookId))) {
            downSingleChap(readOrder, taskObservable, isCacheTask);
        } else {
            if (!isCacheTask) {
                AppState.sendEmptyMessage(635);
                if (orderPageListener != null) {
                    orderPageListener.showOrderPage();
                }

            }
        }
        // Runs whether or not a download started, so the manager's next-cache limit follows every
        // order that has charging info.
        ReadOrderTaskManager.getInstance().setNextCacheChapMaxNum(readOrder.chargingInfo.nextCacheMaxNum);
    }

    /**
     * Starts the ChapDownloadTask for an order. Cache requests simply queue it in the background.
     * Front requests choose by current screen and action: background download after a purchase,
     * immediate start inside the TXT browser, deferred start for the order action, or opening
     * files that already exist before registering the download.
     */
    private void downSingleChap(final ReadOrder readOrder, Observer2 taskObservable, boolean isCacheTask) {
        // Returns quietly without notifying taskObservable.
        if (null == readOrder || null == readOrder.downloadInfo) {
            return;
        }

        // Storage checks come before the task exists. Even cache requests show a toast here, and
        // their observer is never called.
        if (!StorageUtil.hasSdcard()) {
            AppState.showToast(AppState.getAppContext().getResources().getString(R.string.tip_sdcard_error));
            return;
        }

        if (!StorageUtil.hasFreeSpace()) {
            AppState.showToast(AppState.getAppContext().getResources().getString(R.string.storage_not_min_freeSpcae));
            return;
        }

        final ChapDownloadTask task = new ChapDownloadTask(readOrder.downloadInfo);
        if (isCacheTask) {
            task.addObserver(taskObservable);
            ReadOrderTaskManager.getInstance().tryStartBackgroundTask(task);
        } else {
            // The download action while ActivityFee is on screen with getStartFrom() == 1, the
            // value showOrderPage puts under "start_from" when launched from the TXT browser. It
            // posts message 601, downloads in the background and shows buy_sucess instead of
            // opening anything.
            if (readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD) && AppState.getCurrActivity() != null && AppState.getCurrActivity()
                    instanceof ActivityFee && ((ActivityFee) AppState.getCurrActivity()).getStartFrom() == 1) {


                AppState.sendEmptyMessage(601);
                if (readOrder.downloadInfo != null && readOrder.downloadInfo.feeUnit ==
                        10) {
                    PluginBridge.debugFlag = true;
                }
                ReadOrderTaskManager.getInstance().tryStartBackgroundTask(task);
                AppState.showToast(AppState.getString(R.string.buy_sucess));
                return;
            }

            // The dialog is skipped only when the current ActivityBase already shows a progress
            // dialog whose listener is an OnReadOrderDialogEventListener. Cancelling that dialog
            // still cancels the front task, so the shared dialog is reused rather than stacked.
            boolean isNeedShowProgressDialog = true;
            // 已经显示着本类的进度框时不再重复显示
            if (AppState.getCurrActivity() != null && AppState.getCurrActivity() instanceof ActivityBase
                    && ((ActivityBase) AppState.getCurrActivity()).isDialogProgressShown()) {
                AppState.DialogCancelListener listener = ((ActivityBase) AppState.getCurrActivity()).getDialogProgressListener();
                if (listener != null && listener instanceof OnReadOrderDialogEventListener) {
                    isNeedShowProgressDialog = false;
                }
            }

            if (isNeedShowProgressDialog) {
                AppState.showProgressDialog(AppStrings.openingTip, new OnReadOrderDialogEventListener());
            }


            // Inside the TXT browser the chapter task starts immediately, with taskObservable
            // attached through startFrontTask.
            if (AppState.getCurrActivity() != null && AppState.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                ReadOrderTaskManager.getInstance().startFrontTask(task, taskObservable);
            } else if (readOrder.action.equalsIgnoreCase(ACTION_ORDER)) {
                // The task is registered with setFrontTask rather than startFrontTask. The path
                // and chapter id recorded below let openOrderBook start it later and open the
                // right chapter.
                ReadOrderTaskManager.getInstance().setFrontTask(task);

                isOrdering = true;
                mOrderChapId = readOrder.downloadInfo.chapterId;
                mOrderBookPathName = task.getBookFullPathName();

                AppState.sendEmptyMessage(601);
                if (readOrder.downloadInfo != null && readOrder.downloadInfo.feeUnit ==
                        10) {
                    PluginBridge.debugFlag = true;
                }
            } else {
                // 书籍是否已经存在
                boolean opened = SerializedEpubUtils.tryOpenExitEpub(-1, readOrder.downloadInfo
                                .chapterId, readOrder.downloadInfo.bookName, readOrder.downloadInfo.bookId, readOrder
                                .startBookShelfWhenClosed,
                        readOrder.bookCatalog.twsInfo);
                if (opened) { // 已存在-直接打开
                    return;
                }
                // For the download action, when both the book file and this chapter's file exist,
                // the book or TTS opens directly with false as the last flag and no download.
                if (readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD)) {
                    // 单章下载-书籍和章节都存在
                    String chapFullPathName = AppPaths.getSerializedEpubChapPathName(readOrder.downloadInfo.bookId, readOrder
                            .downloadInfo.chapterId);
                    if (FileUtil.isExist(task.getBookFullPathName()) && FileUtil.isExist(chapFullPathName)) {

                        if (readOrder.isOpenTTS) {
                            SerializedEpubUtils.openTTS(task.getBookFullPathName(), readOrder.downloadInfo.bookId,
                                    readOrder.downloadInfo.chapterId, false);
                        } else {
                            SerializedEpubUtils.openBook(task.getBookFullPathName(), 0, readOrder.downloadInfo
                                            .chapterId,
                                    false, readOrder.startBookShelfWhenClosed, isFromTouFang, readOrder.bookCatalog.twsInfo, readOrder.downloadInfo
                                            .bookId);
                        }
                        return;
                    }
                }
                // 在线-书籍存在、章节都存在
                if (FileUtil.isExist(task.getBookFullPathName()) && readOrder.action.equalsIgnoreCase(ACTION_ONLINEREADER)
                        && SerializedEpubUtils.isChapFileExit(readOrder.downloadInfo.bookId)) {


                    if (readOrder.isOpenTTS) {
                        SerializedEpubUtils.openTTS(task.getBookFullPathName(), readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId, false);
                    } else {
                        SerializedEpubUtils.openBook(task.getBookFullPathName(), 0, readOrder.downloadInfo
                                        .chapterId, true,
                                readOrder.startBookShelfWhenClosed, isFromTouFang, readOrder.bookCatalog.twsInfo, readOrder.downloadInfo.bookId);
                    }
                    return;
                }
                // In every remaining case the task is marked online for onlineReader and
                // registered as the front task. The book is opened right after registration; this
                // openBook call passes bookId as its second argument, where the earlier branches
                // pass 0.
                if (readOrder.action.equalsIgnoreCase(ACTION_ONLINEREADER)) {
                    task.setIsOnlineRead(true);
                }
                ReadOrderTaskManager.getInstance().setFrontTask(task);


                if (readOrder.isOpenTTS) {
                    SerializedEpubUtils.openTTS(task.getBookFullPathName(), readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId, true);
                } else {
                    SerializedEpubUtils.openBook(task.getBookFullPathName()
                            , readOrder.downloadInfo.bookId
                            , readOrder.downloadInfo.chapterId
                            , false
                            , readOrder.startBookShelfWhenClosed
                            , isFromTouFang, readOrder.bookCatalog.twsInfo, readOrder.downloadInfo.bookId);
                }

            }
        }
    }

    // 包-收费
    public void dispatchChapPackDownload(final BookCatalog bookCatalog, final int action, final ChapPackFeeInfo chapPackFeeInfo) {
        // The public pack overloads post to the UI thread, so they can be called from any thread
        // before the private overload's main-thread check runs. Here payUrl is null, so no fee
        // step happens.
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchChapPackDownload(bookCatalog, action, null, chapPackFeeInfo, null, null);
            }
        });
    }

    /**
     * Same as above, but the caller's observer and progress listener are attached to the pack
     * download task.
     */
    public void dispatchChapPackDownload(final BookCatalog bookCatalog, final int action, final ChapPackFeeInfo chapPackFeeInfo,
                                         final Observer2 observer, final ChapPackDownloadTask.ChapPackDownloadProgressListener listener) {
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchChapPackDownload(bookCatalog, action, null, chapPackFeeInfo, observer, listener);
            }
        });
    }

    // 包-收费
    public void dispatchChapPackDownload(final int action, final String payUrl, final ChapPackFeeInfo chapPackFeeInfo, final Observer2
            observer, final ChapPackDownloadTask.ChapPackDownloadProgressListener listener) {
        // No catalog is given. A non-empty payUrl makes the private overload run a ChapPackFeeTask
        // before any download.
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchChapPackDownload(null, action, payUrl, chapPackFeeInfo, observer, listener);
            }
        });
    }

    /**
     * Overwrites any earlier id; chapPackDownload calls it for each non-null catalog.
     */
    public void setCurrFeeSuccess(String bookId) {
        mIsCurrFeeSuccessBookId = bookId;
    }

    public String getCurrFeeSuccessBookId() {
        return mIsCurrFeeSuccessBookId;
    }

    /**
     * Looks up the purchased-pack task and the reader pack task for the book under their
     * SerializedEpubUtils keys, and gives the listener to each one found. Tasks stored under these
     * keys are cast to ChapPackDownloadTask. Returns true if at least one was attached, and both
     * may be.
     */
    public boolean attachDownloadPurchasedChapTask(String bookId, ChapPackDownloadTask.ChapPackDownloadProgressListener listener) {
        String key = SerializedEpubUtils.getPackDownloadPurchasedTaskKey(bookId);
        boolean attached = false;
        ReadOrderTask task = ReadOrderTaskManager.getInstance().getTask(key);
        if (task != null) {
            ChapPackDownloadTask chapPackDownloadTask = (ChapPackDownloadTask) task;
            chapPackDownloadTask.setChapPackDownloadProgressListener(listener);
            attached = true;
        }

        String readerKey = SerializedEpubUtils.getPackDownloadReaderTaskKey(bookId);
        ReadOrderTask readerTask = ReadOrderTaskManager.getInstance().getTask(readerKey);
        if (readerTask != null) {
            ChapPackDownloadTask chapPackDownloadTask = (ChapPackDownloadTask) readerTask;
            chapPackDownloadTask.setChapPackDownloadProgressListener
                    (listener);
            attached = true;
        }
        return attached;
    }

    // 包-收费
    private void dispatchChapPackDownload(final BookCatalog bookCatalog, final int action, final String payUrl, final ChapPackFeeInfo
            chapPackFeeInfo,
                                          final Observer2 chapPackTaskObservable, final ChapPackDownloadTask.ChapPackDownloadProgressListener listener) {
        // Defaults startBookShelfWhenClosed to false for every public pack entry.
        dispatchChapPackDownload(bookCatalog, action, payUrl, chapPackFeeInfo, chapPackTaskObservable, listener, false);
    }

    // 包-收费
    private void dispatchChapPackDownload(final BookCatalog bookCatalog, final int action, final String payUrl, final ChapPackFeeInfo
            chapPackFeeInfo,
                                          final Observer2 chapPackTaskObservable, final ChapPackDownloadTask.ChapPackDownloadProgressListener listener,
                                          boolean startBookShelfWhenClosed) {
        // Crash is reported and then thrown. The public overloads avoid it by posting through
        // AppState.runOnUiThread.
        if (!isInMainThread()) {
            RuntimeException runtimeException = new RuntimeException("dispatchChapPackDownload method should call in MainThread");
            CrashCollector.throwCustomCrash(runtimeException);
            throw runtimeException;
        }

        // Nothing happens for an action of 0 or less or for null fee info.
        if (action > 0 && chapPackFeeInfo != null) {
            // Tries the local copy first, using chapter 1 and the fee info's name and id. A
            // successful open ends here unless the catalog has isCloudSync set, in which case the
            // pack is still fetched.
            boolean opened = SerializedEpubUtils.tryOpenExitEpub(action,
                    1, chapPackFeeInfo.bookName, chapPackFeeInfo.bookId, startBookShelfWhenClosed,
                    null);
            if (opened && (bookCatalog == null || !bookCatalog.isCloudSync)) {
                return;
            }

            // With a pay URL, the fee task runs first under a cancellable progress dialog. On
            // success, action 1 posts message 920018 with the returned info instead of
            // downloading, and every other action downloads. Failure shows pack_accept_fail.
            if (!StringUtil.isEmptyNull(payUrl)) { // 需要先走fee才能走pak流程
                ChapPackFeeTask task = new ChapPackFeeTask(payUrl, action, chapPackFeeInfo);

                AppState.showProgressDialog(AppStrings.dealingTip, new OnReadOrderDialogEventListener());

                ReadOrderTaskManager.getInstance().startFrontTask(task, new Observer2() {
                            @Override
                            public void update(Observable2 observable, boolean isSuccessful, Object message) {
                                AppState.hideProgressDialog();

                                if (isSuccessful) {
                                    // This local shadows the parameter, so the download uses the
                                    // fee info returned by the server rather than the one passed
                                    // in.
                                    ChapPackFeeInfo chapPackFeeInfo = (ChapPackFeeInfo) message;
                                    if (action == 1) {
                                        AppState.sendMessage(920018, chapPackFeeInfo);
                                    } else {
                                        chapPackDownload(bookCatalog, chapPackFeeInfo, action, chapPackTaskObservable, listener);
                                    }
                                } else {
                                    AppState.showToast(AppState.getResources().getString(R.string.pack_accept_fail));
                                }
                            }
                        }
                );
            } else {
                // No pay URL: download straight away with the given fee info.
                chapPackDownload(bookCatalog, chapPackFeeInfo, action, chapPackTaskObservable, listener);
            }
        }
    }

    /**
     * Fetches the order page body with a FeeTask whose ids are -1. On success it opens ActivityFee
     * for result code 4096 with feeKey "-1", the order URL and the body, and start_from 1 from the
     * TXT browser or 2 elsewhere. The dialog is hidden in both outcomes. With no current activity,
     * nothing opens.
     */
    private void showOrderPage(final ReadOrder readOrder) {
        AppState.showProgressDialog(AppState.getString(R.string.loading_order), new ReadOrderTaskDispatcher
                .OnReadOrderDialogEventListener());
        FeeTask task = new FeeTask(UrlBuilder.appendURLParam(readOrder.chargingInfo.orderUrl), -1, -1);

        ReadOrderTaskManager.getInstance().startFrontTask(task, new Observer2() {
            @Override
            public void update(Observable2 observable2, boolean isSuccessful, Object message) {
                if (isSuccessful) {
                    AppState.hideProgressDialog();
                    if (AppState.getCurrActivity() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("feeKey", "-1");
                        bundle.putString("feeUrl", readOrder
                                .chargingInfo.orderUrl);
                        bundle.putString("feeInfo", (String)
                                message);
                        Intent intent = new Intent(AppState.getCurrActivity(), ActivityFee.class);
                        if (AppState.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                            intent.putExtra("start_from", 1);
                        } else {
                            intent.putExtra("start_from", 2);
                        }
                        intent.putExtras(bundle);
                        AppState.getCurrActivity().startActivityForResult(intent, 4096);
                        Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.slide_in_bottom_500, 0);
                    }
                } else {
                    AppState.hideProgressDialog();

                }
            }
        });

    }


    private void dispatchReadOrder(final ReadOrder readOrder) {
        // Posted to the UI thread so the main-thread checks in dispatchSingleDownload and
        // dispatchChapPackDownload pass.
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == readOrder) {
                    return;
                }

                // The action has already been set by the JSON overload before this is posted.
                String action = readOrder.action;

                // Routing: onlineReader, download with downloadInfo.type 2, or order goes to the
                // single-chapter path with no observer or listener as a front request.
                // chapPackDownload uses the pack path with its own pay URL. readNow, and download
                // or QRDownload of type 5, go through the chapter-pack downloader. Any other
                // action is ignored.
                if (action.equalsIgnoreCase(ACTION_ONLINEREADER) || (action.equalsIgnoreCase(ACTION_DOWNLOAD) && readOrder.downloadInfo
                        .type == 2)
                        || action.equalsIgnoreCase(ACTION_ORDER)) {
                    dispatchSingleDownload(readOrder, null, false, null);
                } // 包订阅
                else if (action.equalsIgnoreCase(ACTION_CHAPPACKDOWNLOAD)) {

                    // Starts as 3, the front download with a progress dialog. It becomes 2, a
                    // plain front task, when ActivityFee is current and was started with 1.
                    // mChapPackInfo.payURL makes the fee step run first when it is not empty.
                    int startAction = 3;
                    if (AppState.getCurrActivity() != null && AppState.getCurrActivity() instanceof ActivityFee  //从阅读器过来
                            && ((ActivityFee) AppState.getCurrActivity()).getStartFrom() == 1) {
                        startAction = 2;
                    }

                    dispatchChapPackDownload(readOrder.bookCatalog, startAction, readOrder.mChapPackInfo.payURL, readOrder.mChapPackInfo, null,
                            null);

                }
                // 其他的在线阅读, 下载等扫描过来的统一走按章包下载器; 直接阅读会先查看有没有书籍，没有再来下
                else if ((action.equalsIgnoreCase(ACTION_READNOW))
                        || (action.equalsIgnoreCase(ACTION_DOWNLOAD) || action.equalsIgnoreCase(ACTION_QRDOWNLOAD)) && readOrder
                        .downloadInfo.type == 5) {
                    // 直接阅读会先检查，如果有本地文件，直接打开
                    if (action.equalsIgnoreCase(ACTION_READNOW)) {
                        // readNow checks local files first. If the book file exists and
                        // isChapFileExit is true for the book, it opens at chapter 1 (or starts
                        // TTS) and the pack download is skipped.
                        String bookFullPathName = AppPaths.getSerializedEpubBookPathName(readOrder
                                .bookCatalog.bookId);
                        if (FileUtil.isExist(bookFullPathName) && SerializedEpubUtils.isChapFileExit(readOrder.downloadInfo.bookId)) {
                            if (readOrder.isOpenTTS) {
                                SerializedEpubUtils.openTTS(bookFullPathName, readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId, false);
                            } else {
                                SerializedEpubUtils.openBook(bookFullPathName, 0, 1, true, readOrder
                                        .startBookShelfWhenClosed);
                            }
                            return;
                        }
                    }
                    // Reached for readNow of any type, or for download or QRDownload when type is
                    // 5, because && binds tighter than ||. The fee info covers startIndex 1 to
                    // endIndex -1, and displayBookName keeps its default when the order's is
                    // empty.
                    ChapPackFeeInfo chapPackFeeInfo = new ChapPackFeeInfo();
                    chapPackFeeInfo.bookId = readOrder.bookCatalog.bookId;

                    if (!TextUtils.isEmpty(readOrder.downloadInfo.displayBookName)) {
                        chapPackFeeInfo.displayBookName = readOrder.downloadInfo.displayBookName;
                    }
                    chapPackFeeInfo.bookName = readOrder.downloadInfo.bookName;
                    chapPackFeeInfo.downloadURL = readOrder.downloadInfo.downloadUrl;
                    chapPackFeeInfo.startIndex = 1;
                    chapPackFeeInfo.endIndex = -1;

                    // Worked cases: readNow stays 3, so the front task runs with a dialog.
                    // QRDownload of type 5 becomes 4, which chapPackDownload runs through
                    // execute(). Either becomes 2 when ActivityFee is current and was started with
                    // 1.
                    int startAction = 3;
                    if ((action.equalsIgnoreCase(ACTION_DOWNLOAD) || action.equalsIgnoreCase(ACTION_QRDOWNLOAD)) && readOrder.downloadInfo
                            .type == 5) {
                        startAction = 4;
                    }

                    if (AppState.getCurrActivity() != null && AppState.getCurrActivity() instanceof ActivityFee  //从阅读器过来
                            && ((ActivityFee) AppState.getCurrActivity()).getStartFrom() == 1) {
                        startAction = 2;
                    }
                    dispatchChapPackDownload(readOrder.bookCatalog, startAction, null, chapPackFeeInfo, null, null);

                }
            }
        });
    }

    /**
     * True between downSingleChap's order branch and the next resetOrder.
     */
    public final boolean isOrdering() {
        return isOrdering;
    }

    /**
     * Only does anything for a pending order. It shows a dialog whose cancel also clears the
     * order, starts the previously registered front task with an observer, opens the recorded book
     * and chapter on success or shows chapter_accept_fail otherwise, and clears the order in both
     * cases.
     */
    public final void openOrderBook() {
        if (isOrdering) {

            AppState.showProgressDialog(AppStrings.openingTip, new OnReadOrderDialogEventListener
                    () {

                        @Override
                        public void onCancel(Object userData) {
                            super.onCancel(userData);
                            resetOrder();
                        }
                    },
                    null);
            ReadOrderTaskManager.getInstance().startFrontTaskWithObserver(new Observer2() {
                @Override
                public void update(Observable2 observable, boolean isSuccessful, Object message) {
                    AppState.hideProgressDialog();
                    if (isSuccessful) {
                        SerializedEpubUtils.openBook(mOrderBookPathName, mOrderChapId, false);
                    } else {
                        AppState.showToast(AppState.getResources().getString(R.string
                                .chapter_accept_fail));
                    }

                    resetOrder();
                }
            });
        }
    }

    public void setFromTouFang(boolean isFromTouFang) {
        this.isFromTouFang = isFromTouFang;
    }

    public boolean isFromTouFang() {
        return isFromTouFang;
    }

    /**
     * Clears all three pending-order fields; openOrderBook becomes a no-op until downSingleChap
     * records a new order.
     */
    public final void resetOrder() {
        isOrdering = false;
        mOrderBookPathName = null;
        mOrderChapId = 0;
    }

    /**
     * Entry point for JSON commands with "Action", a string "Data" holding nested JSON, and the
     * flags "startShelef" and "isOpenTTS". It builds a ReadOrder for the action and dispatches it
     * on the UI thread. Any exception is reported to CrashCollector and logged, not rethrown.
     */
    public final void dispatchReadOrder(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        ReadOrder readOrder = null;
        try {
            String action = jsonObject.optString("Action");
            String data = jsonObject.optString("Data");
            boolean startBookShelfWhenClosed = jsonObject.optBoolean("startShelef");

            // optString gives "" for missing keys, so a command without an action or data is
            // dropped silently.
            if (StringUtil.isEmptyNull(action) || StringUtil.isEmptyNull(data)) {
                return;
            }
            JSONObject dataJson = new JSONObject(data);
            // Pack command: Data is parsed as ChapPackFeeInfo, and its nested "bookCatalog" string
            // is parsed separately as BookCatalog.
            if (action.equalsIgnoreCase(ACTION_CHAPPACKDOWNLOAD)) {// 包订阅
                String bookCatalogStr = dataJson.optString("bookCatalog");
                ChapPackFeeInfo chapPackFeeInfo = (ChapPackFeeInfo) JSON.parseObject(data, ChapPackFeeInfo.class);
                BookCatalog bookCatalog = (BookCatalog) JSON.parseObject(bookCatalogStr, BookCatalog.class);
                readOrder = new ReadOrder();
                readOrder.mChapPackInfo = chapPackFeeInfo;
                readOrder.bookCatalog = bookCatalog;
            } else if (action.equalsIgnoreCase(ACTION_QRDOWNLOAD)) {
                // QR command: the order is built field by field with defaults of 0 or "", and
                // chapterId is fixed at 0 because the whole file is the target.
                int bookId = dataJson.optInt("BookId", 0);
                String bookName = dataJson.optString("FileName", "");
                int fileType = dataJson.optInt("Type", 0);
                String downloadURL = dataJson.optString("DownloadURL", "");
                DownloadInfo download = new DownloadInfo();
                download.bookId = bookId;
                download.bookName = bookName;
                download.type = fileType;
                download.downloadUrl = downloadURL;
                download.chapterId = 0;

                String bookCatalogStr = dataJson.optString("bookCatalog");
                BookCatalog mBookCatalog = (BookCatalog) JSON.parseObject(bookCatalogStr, BookCatalog.class);
                readOrder = new ReadOrder();
                readOrder.downloadInfo = download;
                readOrder.bookCatalog = mBookCatalog;
            } else {
                // Every other action requires a "Charging" object; getJSONObject throws when it is
                // missing, which lands in the catch block. A purchase (isBuy 1) made in
                // ActivityFee started with 1, for FeeUnit 10, only posts message 601 and stops
                // without dispatching.
                JSONObject jsonChargingInfo = dataJson.getJSONObject("Charging");
                boolean isFeeSuccess = jsonChargingInfo.optInt("isBuy", 0) == 1;
                if (isFeeSuccess && AppState.getCurrActivity() != null && AppState.getCurrActivity() instanceof ActivityFee) {
                    JSONObject jsonDownloadInfo = dataJson.getJSONObject("DownloadInfo");
                    int feeUnit = jsonDownloadInfo != null ? jsonDownloadInfo.optInt("FeeUnit", 0) : 0;
                    ActivityFee activityFee = (ActivityFee) AppState.getCurrActivity();
                    if (feeUnit == 10 && activityFee.getStartFrom() == 1)
                    {
                        AppState.sendEmptyMessage(601);
                        return;
                    }
                }
                // Otherwise the whole Data string is deserialised into ReadOrder.
                readOrder = (ReadOrder) JSON.parseObject(data, ReadOrder.class);
            }
            if (null == readOrder) {
                return;
            }

            // These are applied after parsing, so the command's own action and flags override any
            // values inside Data.
            readOrder.action = action;
            readOrder.startBookShelfWhenClosed = startBookShelfWhenClosed;
            readOrder.isOpenTTS = jsonObject.optBoolean("isOpenTTS", false);
            dispatchReadOrder(readOrder);
        } catch (Exception e) {
            CrashCollector.throwCustomCrash(e);
            LogUtil.e(e);
        }
    }

    /**
     * Private so that only the holder can create the single instance.
     */
    private ReadOrderTaskDispatcher() {
    }

    /**
     * Pack subscription action; both dispatchReadOrder overloads compare against it.
     */
    protected static final String ACTION_CHAPPACKDOWNLOAD = "chapPackDownload";

    /**
     * Used for the online-read checks in downSingleChap and for routing in dispatchReadOrder.
     */
    private static final String ACTION_ONLINEREADER = "onlineReader";

    /**
     * Routed to the pack downloader after trying the local copy first.
     */
    private static final String ACTION_READNOW = "readNow";

    /**
     * The JSON overload builds a DownloadInfo by hand for this action.
     */
    private static final String ACTION_QRDOWNLOAD = "QRDownload";

    private static class ReadOrderDispatcherHolder {
        private static final ReadOrderTaskDispatcher INSTANCE = new ReadOrderTaskDispatcher();
    }

    /**
     * 下载包信息
     *
     * @param book            BookCatalog
     * @param chapPackFeeInfo ChapPackFeeInfo
     */
    private void chapPackDownload(final BookCatalog book, final ChapPackFeeInfo chapPackFeeInfo, final int action, Observer2
            chapPackTaskObservable, ChapPackDownloadTask.ChapPackDownloadProgressListener listener) {
        // Runs the task according to action: 2 as a front task, 1 in the background, 3 as a front
        // task with a cancellable dialog and a pack_accept_fail toast on failure, and 4, 5 or 6
        // through execute(). Any other value creates the task without running it. Afterwards the
        // fee-success id is set for non-null catalogs, and message 607 is posted with the book id,
        // or 0 when there is no catalog.
        ChapPackDownloadTask chapPackDownloadTask = new ChapPackDownloadTask(book, chapPackFeeInfo, action);
        if (chapPackTaskObservable != null) {
            chapPackDownloadTask.addObserver(chapPackTaskObservable);
        }

        if (listener != null) {
            chapPackDownloadTask.setChapPackDownloadProgressListener(listener);
        }

        if (action == 2) {
            ReadOrderTaskManager.getInstance().startFrontTask(chapPackDownloadTask);
        } else if (action == 1) {
            ReadOrderTaskManager.getInstance().tryStartBackgroundTask(chapPackDownloadTask);
        } else if (action == 3) {
            AppState.showProgressDialog(AppStrings.openingTip, new OnReadOrderDialogEventListener());
            ReadOrderTaskManager.getInstance().startFrontTask(chapPackDownloadTask, new Observer2() {
                        @Override
                        public void update(Observable2 observable, boolean isSuccessful, Object message) {
                            AppState.hideProgressDialog();
                            if (!isSuccessful) {
                                AppState.showToast(AppState.getResources().getString(R.string.pack_accept_fail));
                            }
                        }
                    }
            );
        } else if (action == 5 || action == 4 ||
                action == 6) {
            chapPackDownloadTask.execute();

        }

        if (book != null) {
            ReadOrderTaskDispatcher.getInstance().setCurrFeeSuccess(String.valueOf(book.bookId));
        }
        AppState.sendMessage(607, Integer.valueOf(book != null ? book.bookId : 0));
    }

    /**
     * Cancelling a progress dialog that uses this listener hides it and cancels the front task.
     * openOrderBook subclasses it to also clear the pending order.
     */
    public static class OnReadOrderDialogEventListener implements AppState.DialogCancelListener {
        @Override
        public void onCancel(Object userData) {
            AppState.hideProgressDialog();
            ReadOrderTaskManager.getInstance().cancelFrontTask();
        }
    }

}
