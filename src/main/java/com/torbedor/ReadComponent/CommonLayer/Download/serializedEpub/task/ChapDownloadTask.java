/*
 * Downloads whatever a serialized EPUB chapter still needs before it can be read: a pre-zip
 * package, the book file, shared resources, the chapter list and a DRM token. execute builds child
 * tasks through filterDownLoadTask, based on which local files are missing, and then runs them.
 * Each child's observer calls checkoutStatus, which counts mDownloadCount down and reports
 * completion when it reaches zero, while any failing child fails the whole task. pause, cancel and
 * resume forward to the children and reset the list and counter, so a resumed run rebuilds its
 * children from the files present at that moment.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task;

import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.Download.download.DOWNLOAD_INFO;
import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.ReadComponent.CommonLayer.Download.drm.DrmPaths;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubUtils;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.task.serial.Observable2;
import com.torbedor.iReader.task.serial.Observer2;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.utils.dao.DBAdapter;

import java.util.ArrayList;

final class ChapDownloadTask extends ReadOrderTask
{

    /**
     * When true, only the book file is considered; the pre-zip, resources, chapter list and DRM
     * token are all skipped.
     */
    private boolean mOnlyDownloadHead;
    private DownloadInfo mDownloadInfo;

    private ArrayList<ReadOrderTask> mReadOrderTasks;
    /**
     * Children still outstanding: incremented once per child queued in filterDownLoadTask and
     * decremented in checkoutStatus on each success.
     */
    private int mDownloadCount;

    private String bookPathName;
    private String resPathName;
    private String preZipResPathName;

    private boolean mIsOnlineRead;

    /**
     * Set when a DRM token child is queued; while set, successful file downloads do not post the
     * per-chapter message.
     */
    private boolean isDrmDownload;

    public ChapDownloadTask(DownloadInfo downloadInfo)
    {
        this(false, downloadInfo);
    }

    public void setIsOnlineRead(boolean isOnlineRead)
    {
        mIsOnlineRead = isOnlineRead;
    }

    public ChapDownloadTask(boolean onlyDownloadHead, DownloadInfo downloadInfo)
    {
        this.mOnlyDownloadHead = onlyDownloadHead;
        this.mDownloadInfo = downloadInfo;
        bookPathName = AppPaths.getSerializedEpubBookPathName(downloadInfo.bookId);
        // Resources are first saved under the version-0 path and renamed to the versioned path
        // once the downloaded file reports its version.
        resPathName = AppPaths.getSerializedEpubResPathName(downloadInfo.bookId, 0);
        preZipResPathName = AppPaths.getSerializedEpubPreResPathName(downloadInfo.bookId);
    }

    @Override
    protected int getBookId()
    {
        return mDownloadInfo.bookId;
    }

    @Override
    public ChapDownloadTask clone() throws CloneNotSupportedException
    {
        // Builds a fresh task from the same head-only flag and info; the child list, counter and
        // online-read flag start at their defaults.
        return new ChapDownloadTask(mOnlyDownloadHead, mDownloadInfo);
    }

    @Override
    public String getKey()
    {
        // Tasks for the same book and chapter give equal keys, for example book 12, chapter 3
        // gives ChapDownloadTask_12_3.
        return "ChapDownloadTask_" + mDownloadInfo.bookId + "_" + mDownloadInfo.chapterId;
    }

    @Override
    public void execute()
    {
        super.execute();
        // Builds the child list and counter; when nothing is missing, the list stays null or empty
        // and the task finishes at once.
        filterDownLoadTask();
        if (mReadOrderTasks == null || mReadOrderTasks.isEmpty())
        {
            notifyTaskFinish();
        } else
        {
            // A network type of -1 fails the whole task before any child runs.
            if (AppConfig.getNetType() == -1)
            {
                notifyTaskFail("HTTP.NET_TYPE_INVALID");
                return;
            }
            // Completion is not reported here; it arrives through the children's observers and
            // checkoutStatus.
            for (ReadOrderTask item : mReadOrderTasks)
            {
                item.execute();
            }
        }
    }

    @Override
    public void pause()
    {
        super.pause();
        if (mReadOrderTasks == null)
        {
            return;
        }
        for (ReadOrderTask item : mReadOrderTasks)
        {
            if (item != null)
            {
                item.pause();
            }
        }
        // Emptying the list and zeroing the counter lets a later resume rebuild the children from
        // scratch instead of counting stale ones.
        clearStatus();
    }

    @Override
    public void cancel()
    {
        super.cancel();
        if (mReadOrderTasks == null)
        {
            return;
        }
        for (ReadOrderTask item : mReadOrderTasks)
        {
            if (item != null)
            {
                LogUtil.e("cancel ChapDownload child ,index=" + mReadOrderTasks.indexOf(item) + ", name=" + item.getClass().getSimpleName());
                item.cancel();
            }
        }
        clearStatus();
    }

    @Override
    public void resume()
    {
        super.resume();
        clearStatus();
        // execute re-runs filterDownLoadTask, so files that finished before the pause are found on
        // disk and not queued again.
        execute();
    }

    @Override
    protected void notifyTaskFinish()
    {
        super.notifyTaskFinish();
        // For online reading, filterDownLoadTask never queues a DRM token child, so the token is
        // fetched here after the files are in place, as a background task whose result decides
        // which of two messages is posted for the book and chapter.
        if (mIsOnlineRead)
        {
            DrmTokenTask item = new DrmTokenTask(mDownloadInfo, false);
            item.addObserver(new Observer2()
                {
                    @Override
                    public void update(Observable2 observable2, boolean success, Object o)
                    {
                        if (success)
                        {
                            AppState.sendMessage(91073, mDownloadInfo.bookId, mDownloadInfo.chapterId);
                        } else
                        {
                            AppState.sendMessage(90072, mDownloadInfo.bookId, mDownloadInfo.chapterId);
                        }
                    }
                });
            ReadOrderTaskManager.getInstance().tryStartBackgroundTask(item);
        }
    }

    /**
     * Example: a book that needs the pre-zip, is not head-only, is not read online and lacks its
     * DRM expand file gives mDownloadCount 2 (pre-zip and DRM token). The book, resource and
     * chapter-list checks are skipped because downloadBookPre is true. A head-only task for a book
     * whose file is absent gives a count of 1.
     */
    private void filterDownLoadTask()
    {
        isDrmDownload = false;

        String drmPathName = DrmPaths.getSerializedEpubDrmExpandPath(mDownloadInfo.bookId, mDownloadInfo.chapterId);
        String chapPathName = AppPaths.getSerializedEpubChapPathName(mDownloadInfo.bookId, mDownloadInfo.chapterId);
        String chapListPathName_New = AppPaths.getChapListPathName_New(mDownloadInfo.bookId);
        String pubParam = "&user_id=" + AccountManager.getInstance().getUserName();

        // When the pre-zip package is downloaded, the book, resources and chapter list come from it
        boolean downloadBookPre = false;
        if (!mOnlyDownloadHead && SerializedEpubUtils.isNeedDownloadPreZip(mDownloadInfo.bookName, mDownloadInfo.bookId))
        {
            mDownloadCount++;
            // Without a supplied zip URL, the address is built from the book id and the user name
            // parameter.
            if (TextUtils.isEmpty(mDownloadInfo.zipUrl))
            {
                String url = UrlBuilder.appendURLParam(UrlBuilder.PRE_ZIP_URL + mDownloadInfo.bookId + pubParam);
                addDownloadTask(url, preZipResPathName);
            } else
            {
                addDownloadTask(mDownloadInfo.zipUrl, preZipResPathName);
            }
            downloadBookPre = true;
        }

        // This book-file check is the only one that applies to head-only tasks.
        if (!downloadBookPre && !FileUtil.isExist(bookPathName))
        {
            mDownloadCount++;
            String url = UrlBuilder.appendURLParam(UrlBuilder.BOOK_URL + mDownloadInfo.bookId + pubParam);
            addDownloadTask(url, bookPathName);
        }

        if (!mOnlyDownloadHead && !SerializedEpubUtils.havePubRes(mDownloadInfo.bookId) && !downloadBookPre)
        {
            mDownloadCount++;
            String url = UrlBuilder.appendURLParam(UrlBuilder.RES_URL + mDownloadInfo.bookId + pubParam);
            addDownloadTask(url, resPathName);
        }

        if (!mOnlyDownloadHead && !downloadBookPre && !SerializedEpubUtils.haveChapList(mDownloadInfo.bookId))
        {
            mDownloadCount++;
            // The chapter list request uses fixed sid 1 and vs 0 and, unlike the other requests,
            // no user_id parameter.
            String url = UrlBuilder.appendURLParam(UrlBuilder.CHAP_LIST_URL + "&bid=" + mDownloadInfo.bookId + "&sid=" + 1 + "&vs=" + 0);
            addDownloadTask(url, chapListPathName_New);
        }

        // The DRM token child is queued when either the DRM expand file or the chapter file is
        // absent.
        if (!mIsOnlineRead && !mOnlyDownloadHead && (!FileUtil.isExist(drmPathName) || !FileUtil.isExist(chapPathName)))
        {
            mDownloadCount++;
            addDrmTokenTask();
        }
    }

    private void addDownloadTask(String url, final String filePathName)
    {
        try
        {
            Observable2 downLoadTask;
            // Only the pre-zip path gets the DownloadTask constructor with the zip arguments; the
            // match is by path string.
            if (TextUtils.equals(preZipResPathName, filePathName))
            {
                downLoadTask = new DownloadTask(mDownloadInfo.bookId, url, filePathName, true, "zip");
            } else
            {
                downLoadTask = new DownloadTask(mDownloadInfo.bookId, url, filePathName);
            }
            System.currentTimeMillis();
            downLoadTask.addObserver(new Observer2()
                {
                    @Override
                    public void update(Observable2 observable, boolean success, Object data)
                    {
                        if (success)
                        {
                            // A resource download is renamed from the version-0 path to the path
                            // for the version that core reads from the file.
                            if (resPathName != null && resPathName.equals(filePathName))
                            {
                                int version = core.getSerialEpubPubResVersion(resPathName);
                                String destPathName = AppPaths.getSerializedEpubResPathName(mDownloadInfo.bookId, version);
                                FileUtil.rename(resPathName, destPathName);
                            }
                            if (preZipResPathName != null && preZipResPathName.equals(filePathName))
                            {
                                // The pre-zip is unpacked into the book path; on failure the task
                                // fails and this child is not counted down.
                                boolean unZipSuccess = SerializedEpubUtils.unZipSerializedEpub(mDownloadInfo.bookId, preZipResPathName, bookPathName);
                                if (!unZipSuccess)
                                {
                                    notifyTaskFail("unZipSuccess=false" + ",preZipResPathName=" + preZipResPathName);
                                    return;
                                } else
                                {
                                    // After unpacking, the file at resPathName is renamed by its
                                    // version, as for a direct resource download.
                                    if (resPathName != null)
                                    {
                                        int version = core.getSerialEpubPubResVersion(resPathName);
                                        String destPathName = AppPaths.getSerializedEpubResPathName(mDownloadInfo.bookId, version);
                                        FileUtil.rename(resPathName, destPathName);
                                    }

                                    // Drop a finished or failed whole-book download of the same path
                                    boolean hasTask = bookPathName != null && ReadOrderTaskManager.getInstance().getDownloadManager().isHaveTask(bookPathName);
                                    if (hasTask)
                                    {
                                        // Only entries whose status is finish or error are removed
                                        // from the download manager and the book database; entries
                                        // in any other status are left in place.
                                        DOWNLOAD_INFO info = ReadOrderTaskManager.getInstance().getDownloadManager().get(bookPathName).mDownloadInfo;
                                        if (info != null)
                                        {
                                            int status = info.downloadStatus;
                                            if (status == Download.STATUS_FINISH || status == Download.STATUS_ERROR)
                                            {
                                                ReadOrderTaskManager.getInstance().getDownloadManager().removeTask(bookPathName);
                                                DBAdapter.getInstance().deleteBookByBookPath(bookPathName);
                                            }
                                        }
                                    }
                                }
                            }
                            // isDrmDownload is already final here, because filterDownLoadTask runs
                            // fully before execute starts any child.
                            if (!isDrmDownload)
                            {
                                AppState.sendMessage(90074, Integer.valueOf(mDownloadInfo.chapterId));
                            }
                            // Each successful child counts down once here.
                            checkoutStatus();
                        } else
                        {
                            // The failure is passed up with the child's data and nothing is
                            // counted down, so the task cannot reach finish through this child.
                            notifyTaskFail(data);
                        }
                    }
                });
            // Created lazily, so the list stays null when no child is needed.
            if (mReadOrderTasks == null)
            {
                mReadOrderTasks = new ArrayList<ReadOrderTask>();
            }
            ((ArrayList) mReadOrderTasks).add(downLoadTask);
        } catch (Exception e)
        {
            return;
        }
    }

    /**
     * Queues the DRM token child for offline downloads; its success counts down like a file
     * download, and its failure fails the whole task.
     */
    private void addDrmTokenTask()
    {
        isDrmDownload = true;
        Observable2 downLoadTask = new DrmTokenTask(mDownloadInfo, true);
        downLoadTask.addObserver(new Observer2()
            {
                @Override
                public void update(Observable2 observable, boolean success, Object data)
                {
                    if (success)
                    {
                        checkoutStatus();
                    } else
                    {
                        notifyTaskFail(data);
                    }
                }
            });
        if (mReadOrderTasks == null)
        {
            mReadOrderTasks = new ArrayList<ReadOrderTask>();
        }
        ((ArrayList) mReadOrderTasks).add(downLoadTask);
    }

    private void checkoutStatus()
    {
        // After cancel, late callbacks are ignored, so a cancelled task does not report finish.
        if (mStatus == CANCELED)
        {
            return;
        }
        mDownloadCount--;
        // Only exactly zero triggers finish; for example, with two children the second success
        // takes the count from 1 to 0.
        if (mDownloadCount == 0)
        {
            notifyTaskFinish();
        }
    }

    private void clearStatus()
    {
        if (mReadOrderTasks != null)
        {
            mReadOrderTasks.clear();
        }
        mDownloadCount = 0;
    }

    /**
     * Returns the book file path computed in the constructor from the book id.
     */
    public String getBookFullPathName()
    {
        return bookPathName;
    }
}
