/*
 * Runs a reader screen for serialized books and the group (collection) they belong to. A book
 * opens by id or by local file path, and each book shows in a BookBrowserFragment run by
 * MultipleBookFragmentHandler. Group info comes from a network request, with locally stored books
 * of the same collection merged in. That info drives a top menu, a next-article button and a timed
 * ad float, all attached to the decor view. A missing book file is downloaded first, and the
 * download callback calls openBook or loadAroundBook again. When the active fragment changes,
 * mGroupBookBean's current index moves, stay time and progress are reported, and a preload of the
 * next book is scheduled; onPause sends progress to the server and writes the shelf record.
 */
package com.torbedor.ReadComponent.ReadModule.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskManager;
import com.torbedor.ReadComponent.ReadModule.bean.AdFloatBean;
import com.torbedor.ReadComponent.ReadModule.bean.FeeInfoBean;
import com.torbedor.ReadComponent.ReadModule.bean.GroupBookBean;
import com.torbedor.ReadComponent.ReadModule.ui.view.ReaderAdFloatView;
import com.torbedor.ReadComponent.ReadModule.ui.view.ReaderNextArticleView;
import com.torbedor.ReadComponent.ReadModule.ui.view.ReaderTopMenuView;
import com.torbedor.ReadComponent.ReadModule.ui.view.ReaderUnlockView;
import com.torbedor.ReadComponent.ReadModule.util.ReaderNetListener;
import com.torbedor.ReadComponent.ReadModule.util.ReaderNetUtil;
import com.torbedor.ReadComponent.Utils.ReaderTrackUtils;
import com.torbedor.base.router.IBookShelfProvider;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.IntentKeys;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.SystemBarHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.bumptech.glide.Glide;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.task.serial.Observable2;
import com.torbedor.iReader.task.serial.Observer2;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.DisplayConfig;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentViewContainer;
import com.torbedor.iReader.ui.fragment.base.WrapNoSaveStateFrameLayout;
import com.torbedor.network.NetUtil;
import com.torbedor.router.api.Router;
import com.torbedor.utils.AppLifecycleManager;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.CollectionItem;
import com.torbedor.utils.dao.DBAdapter;
import com.torbedor.iReader.DB.SocketPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class Activity_BookBrowser_TXT extends ActivityBase {

    private ViewGroup mContentContainer;
    private CollectionItem mCollectionItem;
    public boolean mMenuHasShow;
    private GroupBookBean mGroupBookBean;
    /**
     * Owns the book fragments: the active one, a prepared next one, and scroll switching between
     * them. It is created in the constructor, so it exists before onCreate runs.
     */
    private MultipleBookFragmentHandler mMultipleBookFragmentHandler;
    /**
     * Group id of the current collection. It is -1 when the intent carried none, and is later set
     * from the group request or from a stored book's collection id; initData requests group info
     * while it is at or below zero.
     */
    private int mGroupId;
    /**
     * Counter raised before each new fragment receives its id, so fragment ids only grow over the
     * life of the activity.
     */
    private int mFragmentId;
    /**
     * getFindTitle hands out the find title only for the book it was opened with; books reached by
     * next or previous moves leave these fields unchanged and get null.
     */
    private String mShowFindTitleBookId;
    private String mFindTitle;
    /**
     * Set by onBookOpenSuccess; the delayed check in onBookOpenStart reads it, so the loading view
     * is not shown after the book has already opened.
     */
    private boolean mIsBookOpenSuccess;
    private View mLoadingContainer;
    /**
     * True while an open-time download started from executeOpenBook runs; the open branch of the
     * download callback clears it, and onDestroy reads it.
     */
    private boolean mIsDownloading;
    /**
     * Bundle from the launching intent. It is also read later for the source key that goes to
     * tracking and to the fragments of other group books.
     */
    private Bundle mOpenBundle;
    private ImageView mLoadingView;
    private LinearLayout mLoadError;
    private ReaderAdFloatView mAdFloatView;
    private ReaderNextArticleView mNextArticleView;
    private ReaderTopMenuView mTopMenuView;
    private ImageView mBack;
    private AdFloatBean mAdFloatBean;
    private ImageView mIvError;
    private TextView mTvError;
    private View mTopView;
    private FrameLayout mRootView;
    /**
     * Guards readerExpose, so the active fragment is exposed at most once per activity, including
     * across onNewIntent.
     */
    public boolean isOpenFragmentExpose;
    private boolean isHasShowVipToast = false;
    private final FeeInfoBean mHasExposedChap = new FeeInfoBean();//记录最近一次曝光的章节对象
    private AppLifecycleManager.Callback mExposeCallback;
    /**
     * Preload of the next group book, posted on AppState's handler one second after the active
     * fragment changes. The same instance is removed before reposting, on gesture loads and in
     * onDestroy.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            onPreLoadNextBook();
        }
    };
    /**
     * Ids of books whose download is in flight. checkBookDownloaded adds an id before the request
     * and removes it in the callback, so repeated calls for one book start a single download.
     */
    private HashSet<Integer> mDownloadingBookId;

    public Activity_BookBrowser_TXT() {
        mMultipleBookFragmentHandler = new MultipleBookFragmentHandler(this);
        mGroupBookBean = new GroupBookBean();
        mDownloadingBookId = new HashSet<>();
    }

    /**
     * Reuses the float view while it is still attached and rebinds the latest mAdFloatBean.
     * Otherwise it creates the view on the decor view at the bottom right, lifted above the
     * navigation bar so it stays clear of it.
     */
    private void addAdFloatView() {
        if (mAdFloatView != null && mAdFloatView.getParent() != null) {
            mAdFloatView.bindData(mAdFloatBean);
            mAdFloatView.setVisibility(View.VISIBLE);
        } else {
            mAdFloatView = new ReaderAdFloatView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ReaderAdFloatView.FLOATWIDTH, ReaderAdFloatView.FLOATHEIGHT);
            params.bottomMargin = ReaderAdFloatView.BOTTOMMARGIN + Util.getNavigationBarHeight(this);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            ((ViewGroup) getWindow().getDecorView()).addView(mAdFloatView, params);
            mAdFloatView.setVisibility(View.VISIBLE);
            mAdFloatView.bindData(mAdFloatBean);
            mAdFloatView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Rapid repeat taps are ignored.
                    if (Util.inQuickClick()) {
                        return;
                    }

                    // The fee page opens through the presenter of the top book fragment, tagged
                    // with from_business=detainment; if another fragment is on top, the tap does
                    // nothing.
                    BaseFragment topFragment = getCoverFragmentManager().getTopFragment();
                    if (topFragment instanceof BookBrowserFragment) {
                        Map<String, String> stringStringMap = new HashMap<>();
                        stringStringMap.put("from_business", "detainment");
                        ((BookBrowserPresenter) ((BookBrowserFragment) topFragment).getPresenter()).gotoFeeH5(stringStringMap);
                    }
                }
            });
        }
    }

    /**
     * Attaches the top menu once and afterwards only refreshes its data. The next-article button
     * is added when the group has more than one book and the current one is not last; otherwise
     * only the fragment change listener is installed. Either branch therefore installs the
     * listener. When the group lists at least one book, mAdFloatBean decides whether the ad float
     * shows; with no ids the float is left as it is.
     */
    private void addMenuTopView(GroupBookBean groupBookBean) {
        if (mTopMenuView != null && mTopMenuView.getParent() != null) {
            mTopMenuView.setData(groupBookBean);
        } else {
            mTopMenuView = new ReaderTopMenuView(this);
            mTopMenuView.setData(groupBookBean);
            mTopMenuView.setOnMenuTopClickListener(new ReaderTopMenuView.OnMenuTopClickListener() {
                public void onBackClick() {
                    if (getBookBrowserFragment() == null) {
                        return;
                    }
                    getBookBrowserFragment().onBackPress();
                }

                public void onContentClick() {
                    // Without a positive group id there is no collection page to open, so the tap
                    // is ignored.
                    if (mGroupBookBean.getGroupId() <= 0) {
                        return;
                    }
                    ReaderTrackUtils.readerContentClick(mOpenBundle.getString(IntentKeys.sourceKey), String.valueOf(mGroupBookBean.getGroupId()), mGroupBookBean.getGroupName(), "合集", mGroupBookBean.getCurIndex(), getBookBrowserFragment().getBookId(), null);
                    Router.getInstance().build("/plugin/pluginwebdiff_bookdetail_shortstory/details").withString("compilation_id", String.valueOf(mGroupId)).withString("from_page_type", "reading").navigation(Activity_BookBrowser_TXT.this);
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            ((ViewGroup) getWindow().getDecorView()).addView(mTopMenuView, params);
        }

        if (groupBookBean != null && groupBookBean.getBookIds() != null && groupBookBean.getBookIds().size() > 1 && !groupBookBean.isLastBook()) {
            addNextArticleView();
        } else {
            addOnFragmantChangeListener();
        }

        if (groupBookBean != null && groupBookBean.getBookIds() != null && groupBookBean.getBookIds().size() > 0) {
            if (mAdFloatBean != null && mAdFloatBean.getShowAdFloatView()) {
                addAdFloatView();
            } else if (mAdFloatView != null) {
                mAdFloatView.setVisibility(View.GONE);
            }
        }
    }

    private void addOnFragmantChangeListener() {
        if (mMultipleBookFragmentHandler != null) {
            // Called when the handler reports a new active fragment, with before as the outgoing
            // book and after as the incoming one.
            mMultipleBookFragmentHandler.setBookFragmentChangeListener(new IBookFragmentChangeListener() {
                public void onActive(@NonNull BookBrowserFragment before, @NonNull BookBrowserFragment after) {
                    if (mGroupBookBean.getBookIds() == null) {
                        return;
                    }
                    // A book outside the group's id list changes nothing; for example, ids [11,
                    // 12, 13] and book 20 give -1, and the method returns.
                    int index = mGroupBookBean.getBookIds().indexOf(after.getBookID());
                    if (index < 0) {
                        return;
                    }
                    // The exposure record is kept only when its ad id contains the new book's id
                    // as a substring. Otherwise it is cleared, so isHasExpose and isAutoBuy start
                    // fresh for this book.
                    if (!mHasExposedChap.getAdId().contains(after.getBookId())) {
                        clearExposeSymbol();
                    }
                    // Stay time and progress are reported for the outgoing book while the old
                    // current index is still set; only then does setCurIndex move the index to the
                    // incoming book.
                    trackStayTime(before, true);
                    uploadReadProgress(before);
                    mGroupBookBean.setCurIndex(index);
                    if (mGroupBookBean.isLastBook()) {
                        if (mNextArticleView != null) {
                            mNextArticleView.setVisibility(View.GONE);
                        }
                    } else {
                        if (mNextArticleView == null) {
                            Activity_BookBrowser_TXT.this.addNextArticleView();
                        }
                        mNextArticleView.setVisibility(View.VISIBLE);
                    }

                    if (mAdFloatBean != null && mAdFloatBean.getShowAdFloatView()) {
                        if (mAdFloatView == null) {
                            Activity_BookBrowser_TXT.this.addAdFloatView();
                        }
                        mAdFloatView.setVisibility(View.VISIBLE);
                    } else {
                        if (mAdFloatView != null) {
                            mAdFloatView.setVisibility(View.GONE);
                        }
                    }

                    // Only the in-memory shelf record changes here; updateBookStatusToShelf writes
                    // it to the database on pause.
                    if (mCollectionItem != null) {
                        mCollectionItem.currentBookIndex = mGroupBookBean.getCurIndex();
                        mCollectionItem.currentBookId = after.getBookID();
                        mCollectionItem.currentBookPath = after.getBookPath();
                    }

                    mTopMenuView.setData(mGroupBookBean);
                    // Removing first means quick successive switches leave a single pending
                    // preload, which runs one second after the last switch.
                    AppState.getHandler().removeCallbacks(runnable);
                    AppState.getHandler().postDelayed(runnable, 1000);

                }
            });
        }
    }

    /**
     * Returns true only when both the first chapter file and the book file exist. Otherwise it
     * starts a download of chapter 1 and returns false, and the caller stops. The callback then
     * re-enters: a background load (forOpen false) calls loadAroundBook again, an open calls
     * openBook again, and both now pass this check. A second call for the same id while it
     * downloads returns false without a new request.
     */
    private boolean checkBookDownloaded(final int bookId, final boolean forOpen, final boolean forwardLoad, final Bundle openBundle, final boolean hijackGesture) {
        String bookPath = AppPaths.getSerializedEpubChapPathName(bookId, 1);
        String epubPath = AppPaths.getSerializedEpubBookPathName(bookId);
        if (!FileUtil.isExist(bookPath) || !FileUtil.isExist(epubPath)) {
            if (mDownloadingBookId.contains(bookId)) {
                return false;
            }
            mDownloadingBookId.add(bookId);
            // The blocking progress dialog appears only for opens without a bundle, such as the
            // next-article button. Opens with a bundle rely on the loading overlay instead.
            final boolean needShowDialog = forOpen && openBundle == null;
            if (needShowDialog) {
                AppState.showProgressDialog(AppState.getString(R.string.opening_tip), new ReadOrderTaskDispatcher.OnReadOrderDialogEventListener());
            }
            ReadOrderTaskDispatcher.getInstance().preChapFee(bookId, 1, !forOpen, new Observer2() {
                public void update(Observable2 o, final boolean success, Object arg) {
                    // View and state changes are posted to the UI thread, where the rest of this
                    // class works with them.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (needShowDialog) {
                                AppState.hideProgressDialog();
                            }
                            // The id is cleared before any branch runs, so a failed download can
                            // be retried by the next call.
                            Activity_BookBrowser_TXT.this.mDownloadingBookId.remove(bookId);
                            if (!forOpen) {
                                // For background loads the scroll tip closes whatever the result.
                                // A failure toast appears only when a user gesture started the
                                // load, so failed preloads stay silent.
                                Activity_BookBrowser_TXT.this.mMultipleBookFragmentHandler.closeScrollTip();
                                if (success) {
                                    loadAroundBook(bookId, forwardLoad, false);
                                }
                                if (!success && hijackGesture) {
                                    AppState.showToast("图书加载失败！");
                                }
                            } else {
                                mIsDownloading = false;
                                // A finishing activity gets no new fragment and no view changes.
                                if (isFinishing()) {
                                    return;
                                }

                                if (success) {
                                    openBook(bookId, openBundle);
                                    aboutMenuTop(bookId);
                                } else if (mLoadingContainer != null && mLoadError != null) {
                                    mLoadingContainer.setVisibility(View.GONE);
                                    mLoadError.setVisibility(View.VISIBLE);

                                    // When the group list lacks this book, the error view shows
                                    // the removed-book image and text.
                                    maybeShowBookOut(bookId);
                                }
                            }
                        }
                    });
                }
            }, null);

            return false;
        } else {
            return true;
        }
    }

    /**
     * If the file at bookPath exists, hides the loading overlay, cancels the chapter task named
     * taskKey and starts the fragment with swiping disabled. Otherwise the book goes through
     * openBook, whose download callback calls openBook again on success; a tap on the error view
     * repeats that open.
     */
    private void executeOpenBook(String bookPath, BookBrowserFragment basicFragment, int bookId, Bundle bundle, String taskKey) {

        if (FileUtil.isExist(bookPath)) {
            mLoadingContainer.setVisibility(View.GONE);
            ReadOrderTaskManager.getInstance().cancelTask(taskKey);
            basicFragment.setArguments(bundle);
            startBookFragment(basicFragment, false, bookId, bookPath);
            aboutMenuTop(bookId);
        } else {
            mLoadError.setOnClickListener(v -> {
                try {
                    if (mLoadingContainer != null && mLoadError != null) {
                        mLoadingContainer.setVisibility(View.VISIBLE);
                        mLoadError.setVisibility(View.GONE);
                    }
                    mIsDownloading = true;
                    openBook(bookId, bundle);
                } catch (Exception e) {
                }
            });
            mIsDownloading = true;
            openBook(bookId, bundle);
        }
    }

    private BookBrowserFragment getNextBookFragment() {
        return mMultipleBookFragmentHandler.getNextFragment();
    }

    /**
     * A known positive group id opens the book straight away. Otherwise group info is requested
     * first, and the book opens only after the reply, provided it is still part of the group. A
     * dead network only shows a toast here; the request is still made, and its failure shows the
     * error view.
     */
    private void initData(String bookPath, BookBrowserFragment basicFragment, int bookId, Bundle bundle, String taskKey) {

        if (NetUtil.isNetInvalid()) {
            AppState.showToast(R.string.network_invalid);
        }
        if (mGroupId > 0) {
            executeOpenBook(bookPath, basicFragment, bookId, bundle, taskKey);
        } else {
            // A retry tap reruns the whole sequence with the fragment that is active at that
            // moment.
            mLoadError.setOnClickListener(v -> {
                if (mLoadingContainer != null && mLoadError != null) {
                    mLoadingContainer.setVisibility(View.VISIBLE);
                    mLoadError.setVisibility(View.GONE);
                }
                initData(bookPath, getBookBrowserFragment(), bookId, bundle, taskKey);
            });
            ReaderNetUtil.requestGroupBookInfo(String.valueOf(bookId), new ReaderNetListener<GroupBookBean>() {
                @Override
                public void onSuccess(final GroupBookBean groupBookBean) {
                    AppState.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // mGroupId must be set before queryFromBKIfExists and the merge of
                            // local books, because both look up local rows by it.
                            mGroupId = (int) groupBookBean.getGroupId();
                            queryFromBKIfExists();
                            mGroupBookBean = groupBookBean;
                            // Locally stored books of this collection are merged in before the
                            // removed-book check, so a book stored under this collection is not
                            // reported as removed.
                            tryFixGroupBeanBookIds();
                            if (maybeShowBookOut(bookId)) {
                                // onFail here only switches to the error view, whose image and
                                // text maybeShowBookOut has just set.
                                onFail(-1, null);
                                return;
                            }
                            // Index of the opened book in the merged list; for example, ids [5, 9,
                            // 14] with book 9 give 1.
                            mGroupBookBean.setCurIndex(groupBookBean.getBookIds().indexOf(bookId));
                            // The group id goes into the bundle before executeOpenBook hands the
                            // bundle to the fragment.
                            bundle.putInt(IntentKeys.bookGroupIdKey, mGroupId);
                            executeOpenBook(bookPath, basicFragment, bookId, bundle, taskKey);
                        }
                    });
                }

                @Override
                public void onFail(int errCode, String errorMsg) {
                    AppState.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mLoadingContainer != null && mLoadError != null) {
                                mLoadingContainer.setVisibility(View.GONE);
                                mLoadError.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * newActiveBookFragment must run before initData, which reads the active fragment. A missing
     * or non-positive book id with no file path finishes the activity before any view is attached.
     */
    private void initView() {//打开书
        mContentContainer = this.getWindow().getDecorView().findViewById(android.R.id.content);
        mRootView = new WrapNoSaveStateFrameLayout(this);
        mMultipleBookFragmentHandler.newActiveBookFragment();
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mOpenBundle = this.getIntent().getBundleExtra("OpenBundle");
        // BookOpener puts its values straight into the intent rather than into "OpenBundle".
        if (mOpenBundle == null) mOpenBundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // A default of -1 marks a value the intent did not carry.
        int openBookId = mOpenBundle.getInt(IntentKeys.bookIdKey, -1);
        int openBookGroupId = mOpenBundle.getInt(IntentKeys.bookGroupIdKey, -1);
        int chapIndex = mOpenBundle.getInt(IntentKeys.gotoChapterKey, -1);
        mOpenBundle.getString(IntentKeys.readPositionKey, null);
        mOpenBundle.getString(IntentKeys.sourceKey);
        mFindTitle = mOpenBundle.getString("key_find_title");
        boolean fromDelivery = mOpenBundle.getBoolean(IntentKeys.fromDeliveryKey, false);
        if (!TextUtils.isEmpty(mFindTitle)) {
            mShowFindTitleBookId = String.valueOf(openBookId);
        }
        String localPath = mOpenBundle.getString(IntentKeys.filePathKey); // the file BookOpener gives
        if (openBookId <= 0 && localPath == null) {
            this.finish();
            return;
        }
        // A book id open falls back to the serialized epub path. The chosen path is written back
        // into the bundle, so the lookup by path in queryFromBKIfExists and the fragment both see
        // it.
        String bookPath = localPath != null ? localPath : AppPaths.getSerializedEpubBookPathName(openBookId);
        mOpenBundle.putString(IntentKeys.filePathKey, bookPath);
        mOpenBundle.putBoolean(IntentKeys.fromDeliveryKey, fromDelivery);
        mGroupId = openBookGroupId;
        // Task name for the chapter download; for example, book 42 with no chapter gives
        // ChapDownloadTask_42_-1. executeOpenBook cancels this task once the file exists.
        String taskKey = "ChapDownloadTask_" + openBookId + "_" + chapIndex;
        mTopView = View.inflate(this, R.layout.read_pre_layout, null);
        mLoadingContainer = mTopView.findViewById(R.id.loading_container);
        // The preload overlay is added after the reading root, so it draws on top until
        // onBookOpenSuccess removes it.
        mContentContainer.addView(mRootView);
        mContentContainer.addView(mTopView);
        // Only a group id of -1 skips the early lookup. Zero looks up the book by path, and a
        // positive id reads the stored collection now, so the top menu can show it before the
        // network answers.
        if (mGroupId != -1) {
            queryFromBKIfExists();
        }

        mLoadingView = mTopView.findViewById(R.id.loading_progress);
        Glide.with(this).load("file:///android_asset/loading.gif").into(mLoadingView);
        mLoadError = mTopView.findViewById(R.id.load_error);
        mIvError = mTopView.findViewById(R.id.iv_error);
        mTvError = mTopView.findViewById(R.id.tv_error);

        mBack = mTopView.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // a local file opens as it is, without group info or download; the book's own
        // serialized-epub path goes through initData like a book id, so a missing book downloads
        if (localPath != null && !localPath.equals(AppPaths.getSerializedEpubBookPathName(openBookId))) {
            getBookBrowserFragment().setArguments(mOpenBundle);
            startBookFragment(getBookBrowserFragment(), false, openBookId, bookPath);
            return;
        }
        initData(bookPath, getBookBrowserFragment(), openBookId, mOpenBundle, taskKey);
    }

    /**
     * Returns true when the group's ids are known and the book is absent; for example, ids [] or
     * [5, 9] for book 7. Null ids mean the list is unknown and return false. It only sets the
     * error image and text; callers make the error view visible.
     */
    private boolean maybeShowBookOut(int bookId) {//是否下架了
        if (mGroupBookBean.getBookIds() != null && (mGroupBookBean.getBookIds().size() == 0 || (mGroupBookBean.getBookIds().size() > 0 && !mGroupBookBean.getBookIds().contains(bookId)))) {
            mIvError.setImageResource(R.drawable.book_out);
            mTvError.setText(getResources().getText(R.string.str_book_out));
            return true;
        }
        return false;
    }

    /**
     * Without a group id, the id comes from the collection id on the local book row found by the
     * open path, and that text is parsed as an int. A found collection replaces mCollectionItem; a
     * miss keeps any earlier record.
     */
    private void queryFromBKIfExists() {//查询合集
        if (mGroupId <= 0) {
            String openBookPath = mOpenBundle.getString(IntentKeys.filePathKey, null);
            if (TextUtils.isEmpty(openBookPath)) return;

            BookItem bookItem = DBAdapter.getInstance().queryBookByPath(openBookPath);
            if (bookItem == null) return;

            String collectionId = bookItem.collectionID;
            if (TextUtils.isEmpty(collectionId)) {
                return;
            } else {
                mGroupId = Integer.parseInt(collectionId);
            }
        }

        if (mGroupId <= 0) {
            return;
        }

        CollectionItem item = DBAdapter.getInstance().queryCollection(String.valueOf(mGroupId));
        if (item != null) mCollectionItem = item;
    }

    private void readerExpose() {
        if (!isOpenFragmentExpose && getBookBrowserFragment() != null) {
            isOpenFragmentExpose = true;
            getBookBrowserFragment().readerExpose();
        }
    }

    /**
     * Fills the group header from the stored collection but not the book ids. An addMenuTopView
     * right after it therefore neither adds the next-article button nor touches the ad float.
     */
    private void setGroupDataFromBK() {
        if (mCollectionItem != null) {
            mGroupBookBean.setGroupName(mCollectionItem.collectionName);
            mGroupBookBean.setTotal(mCollectionItem.totalBookNum);
            mGroupBookBean.setCover(mCollectionItem.coverPath);
            mGroupBookBean.setCurIndex(mCollectionItem.currentBookIndex);
        }
    }

    /**
     * Uses the root view as the fragments' container. scrollEnable is true only for neighbouring
     * books loaded by loadAroundBook.
     */
    private void startBookFragment(BookBrowserFragment browserFragment, boolean scrollEnable, int bookId, String bookPath) {
        mMultipleBookFragmentHandler.startBookFragment(browserFragment, mRootView, scrollEnable, bookPath, bookId);
    }

    /**
     * Rebuilds mAdFloatBean from the stored pay detainment JSON on each resume. With no stored
     * data it stays null; unparsable data gives a zeroed, hidden bean. The view shows only inside
     * the countdown window counted from currentTime, which is compared with
     * System.currentTimeMillis and so is in milliseconds.
     */
    private void updateAdFloatData() {
        String payDetainmentData = SocketPreferences.getInstance().getString("pay_detainment_data", "");
        mAdFloatBean = null;
        if (!TextUtils.isEmpty(payDetainmentData)) {
            mAdFloatBean = new AdFloatBean();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(payDetainmentData);
            } catch (Exception e) {
                mAdFloatBean.setCountDownTime(0);
                mAdFloatBean.setRecharge(0);
                mAdFloatBean.setGive(0);
                mAdFloatBean.setStartTime(0);
                mAdFloatBean.setShowAdFloatView(false);
                return;
            }


            int countDownTime = jsonObject.optInt("countdownTime", 0);
            // The received countdown is reduced by 60 seconds before the window check.
            countDownTime = countDownTime - 60;
            int recharge = jsonObject.optInt("recharge", 0);
            int give = jsonObject.optInt("give", 0);
            long startTime = jsonObject.optLong("currentTime", 0);
            mAdFloatBean.setCountDownTime(countDownTime);
            mAdFloatBean.setRecharge(recharge);
            mAdFloatBean.setGive(give);
            mAdFloatBean.setStartTime(startTime);

            long currentTimeMillis = System.currentTimeMillis();
            // Example: countdownTime 300 becomes 240. With currentTime T and now at T+100000 ms,
            // 100000 is at most 240000, so timeDiff is 100 and the view shows 140 seconds left. At
            // T+250000 ms, or with startTime 0 or in the future, the view is hidden.
            if (countDownTime > 0 && currentTimeMillis > startTime && startTime != 0 && currentTimeMillis <= startTime + countDownTime * 1000L) {
                int timeDiff = (int) ((currentTimeMillis - startTime) / 1000);
                mAdFloatBean.setCountDownTime(countDownTime - timeDiff);
                mAdFloatBean.setShowAdFloatView(true);
            } else {
                mAdFloatBean.setShowAdFloatView(false);
            }
        }
    }

    /**
     * Shows the group top menu once per attachment. If the group ids are already known, the menu
     * shows at once and the reader is exposed without a request. Otherwise a stored collection
     * gives an immediate header, and then group info is requested. On success mGroupBookBean is
     * replaced and the reader is exposed; on failure the header is rebuilt from the stored record
     * only.
     */
    public void aboutMenuTop(final int bookId) {
        if (mTopMenuView != null && mTopMenuView.getParent() != null) {//顶部合集信息已经展示
            return;
        }

        if (mGroupBookBean.getBookIds() != null && mGroupBookBean.getBookIds().size() > 0) {
            addMenuTopView(mGroupBookBean);
            readerExpose();
            return;
        }

        if (mCollectionItem != null) {
            setGroupDataFromBK();
            addMenuTopView(mGroupBookBean);
        }

        ReaderNetUtil.requestGroupBookInfo(String.valueOf(bookId), new ReaderNetListener<GroupBookBean>() {

            @Override//合集相关书籍
            public void onSuccess(final GroupBookBean groupBookBean) {
                AppState.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mGroupId = (int) groupBookBean.getGroupId();
                        mGroupBookBean = groupBookBean;
                        tryFixGroupBeanBookIds();
                        // Index of the book in the merged list, or -1 when the book is not in it.
                        mGroupBookBean.setCurIndex(groupBookBean.getBookIds().indexOf(bookId));
                        addMenuTopView(mGroupBookBean);
                        readerExpose();
                    }
                });
            }

            @Override
            public void onFail(int errCode, String errorMsg) {
                AppState.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        setGroupDataFromBK();
                        addMenuTopView(mGroupBookBean);
                    }
                });
            }
        });
    }

    /**
     * Adds the next-article button once, at the bottom right above the navigation bar. On the last
     * book a tap shows a toast. Otherwise the next book opens through openBook with no bundle, so
     * it starts at chapter index 0 and shows the progress dialog if it must be downloaded.
     */
    public void addNextArticleView() {
        if (mNextArticleView != null && mNextArticleView.getParent() != null) {
            return;
        }
        mNextArticleView = new ReaderNextArticleView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ReaderNextArticleView.FLOATWIDTH, ReaderNextArticleView.FLOATHEIGHT);
        params.leftMargin = params.rightMargin = ReaderNextArticleView.RIGHTMARGIN;
        params.bottomMargin = ReaderNextArticleView.BOTTOMMARGIN + Util.getNavigationBarHeight(this);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        ((ViewGroup) getWindow().getDecorView()).addView(mNextArticleView, params);
        mNextArticleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {//跳转下一篇
                if (Util.inQuickClick()) {
                    return;
                }

                ReaderTrackUtils.readerContentClick(mOpenBundle.getString(IntentKeys.sourceKey), String.valueOf(mGroupBookBean.getGroupId()), mGroupBookBean.getGroupName(), "下一篇", mGroupBookBean.getCurIndex(), getBookBrowserFragment().getBookId(), null);
                if (mGroupBookBean.isLastBook()) {
                    AppState.showToast(R.string.tip_already_last_page);
                } else {
                    int bookId = mGroupBookBean.getNextBookId();
                    Activity_BookBrowser_TXT.this.openBook(bookId, null);
                }
            }
        });
        // The fragment change listener keeps the button's visibility in step with the current
        // index.
        addOnFragmantChangeListener();
    }


    /**
     * Returns false when the group is already stored as a collection. Otherwise it fills the
     * record from the group and the active fragment, with the last read time equal to the update
     * time. Success means insertCollection returned a positive value.
     */
    public boolean addToBookShelf() {
        boolean isSuccess = false;
        if (mGroupBookBean != null) {
            if (DBAdapter.getInstance().queryCollection(String.valueOf(mGroupBookBean.getGroupId())) != null) {
                return false;
            }
            if (mCollectionItem == null) mCollectionItem = new CollectionItem();
            mCollectionItem.collectionId = String.valueOf(mGroupBookBean.getGroupId());
            mCollectionItem.collectionName = mGroupBookBean.getGroupName();
            mCollectionItem.totalBookNum = mGroupBookBean.getTotal();
            mCollectionItem.coverPath = mGroupBookBean.getCover();
            mCollectionItem.currentBookId = getBookBrowserFragment().getBookID();
            mCollectionItem.currentBookIndex = mGroupBookBean.getCurIndex();
            mCollectionItem.currentBookPath = getBookBrowserFragment().getMPath();
            mCollectionItem.lastReadTime = System.currentTimeMillis();
            mCollectionItem.updateTime = mCollectionItem.lastReadTime;
            isSuccess = DBAdapter.getInstance().insertCollection(mCollectionItem) > 0;
        }
        return isSuccess;
    }

    public FragmentViewContainer buildFragmentViewContainer() {//创建FragmentViewContainer
        return new BookFragmentContainer(this);
    }

    public void cancelGestureHijack() {
        mMultipleBookFragmentHandler.cancelScrollSwitch();
    }

    /**
     * Resets the exposure record; this happens when the app goes to the background and when the
     * active book changes to one the record does not cover.
     */
    public void clearExposeSymbol() {//清空曝光
        mHasExposedChap.setView(null);
        mHasExposedChap.setAdId("");
    }

    /**
     * Calls restScreenOn on each finger down, before normal dispatch continues.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.restScreenOn();
        }

        return super.dispatchTouchEvent(event);
    }

    public void finish() {
        super.finish();
    }

    public BookBrowserFragment getBookBrowserFragment() {
        return mMultipleBookFragmentHandler.getActiveFragment();
    }


    /**
     * Returns the views of the top book fragment, or null when another fragment is on top or there
     * is no cover manager.
     */
    public ArrayList<View> getBottomView() {
        if (getCoverFragmentManager() != null) {
            BaseFragment topFragment = getCoverFragmentManager().getTopFragment();
            if (topFragment instanceof BookBrowserFragment) {
                return ((BookBrowserFragment) topFragment).getBottomViews();
            }
        }
        return null;
    }

    /**
     * Returns the find title only for the book id it came with, compared as strings; other books,
     * or an open without a title, get null.
     */
    public String getFindTitle(String bookId) {
        if (!TextUtils.isEmpty(mShowFindTitleBookId) && mShowFindTitleBookId.equals(bookId)) {
            return mFindTitle;
        }
        return null;
    }

    public GroupBookBean getGroupBookBean() {
        return mGroupBookBean;
    }

    public int getGroupBookTotalCount() {
        return mGroupBookBean.getTotal();
    }

    public int getGroupId() {
        return mGroupId;
    }

    public Handler getHandler() {
        return mMultipleBookFragmentHandler.getHandler();
    }

    public ArrayList<View> getTopView() {
        if (getCoverFragmentManager() != null) {
            BaseFragment topFragment = getCoverFragmentManager().getTopFragment();
            if (topFragment instanceof BookBrowserFragment) {
                return ((BookBrowserFragment) topFragment).getTopView();
            }
        }
        return null;
    }

    public void hideAdFloatView() {
        if (mAdFloatView != null) {
            mAdFloatView.hideAdFloatView();
        }
    }

    /**
     * Queries the shelf on each call and caches a hit in mCollectionItem for later updates.
     */
    public boolean isAddedToBookShelf() {
        CollectionItem item = DBAdapter.getInstance().queryCollection(String.valueOf(mGroupId));
        if (item != null) mCollectionItem = item;
        return item != null;
    }

    /**
     * With no exposed view, the result is false. An unlock view reports its auto-order checkbox,
     * and any other exposed view counts as auto buy.
     */
    public boolean isAutoBuy() {
        if (mHasExposedChap.getView() == null) {
            return false;
        }

        if (mHasExposedChap.getView() instanceof ReaderUnlockView) {
            return ((ReaderUnlockView) mHasExposedChap.getView()).isAutoOrderChecked();
        }

        return true;
    }

    /**
     * The active fragment may always cache. Another fragment may not when its book lies after the
     * current index. For example, with ids [11, 12, 13] at index 1, book 13 gives false and book
     * 11 true; a book not in the list (index -1) gives true, as do unknown ids.
     */
    public boolean isCanCacheChap(BookBrowserFragment fragment) {
        if (isCurrentFragment(fragment)) {
            return true;
        }

        if (mGroupBookBean.getBookIds() != null && mGroupBookBean.getBookIds().indexOf(fragment.getBookID()) > mGroupBookBean.getCurIndex()) {
            return false;
        }

        return true;
    }

    public boolean isCurrentFragment(BookBrowserFragment fragment) {
        if (fragment == null) {
            return false;
        }

        if (fragment == mMultipleBookFragmentHandler.getActiveFragment()) {
            return true;
        }
        return false;
    }

    /**
     * Exact match, unlike the substring test used when the active book changes.
     */
    public boolean isHasExpose(String adId) {
        return mHasExposedChap.getAdId().equals(adId);
    }

    public boolean isHasShowVipToast() {
        return isHasShowVipToast;
    }

    public boolean isReadingPage() {
        return true;
    }

    /**
     * Brings in the neighbouring book with bookID. A prepared next fragment that already holds
     * that book is reused. Otherwise a gesture removes the stale one, and a downloaded book gets a
     * new fragment with swiping on: chapter index 0 when moving forward, -1 when moving back. A
     * missing book is downloaded, and the callback calls this method again. Returns false for a
     * non-positive id, or when no next fragment existed and a download was started.
     */
    public boolean loadAroundBook(int bookID, boolean next, boolean hijackGesture) {
        if (bookID <= 0) {
            return false;
        }

        String bookPath = AppPaths.getSerializedEpubBookPathName(bookID);
        BookBrowserFragment newFragment = getNextBookFragment();

        if (hijackGesture) {
            // A user gesture removes the pending preload, so the preload does not run during this
            // load.
            AppState.getHandler().removeCallbacks(runnable);
        }

        if (newFragment == null || newFragment.getBookID() != bookID) {
            if (newFragment != null && hijackGesture) {
                mMultipleBookFragmentHandler.removeBackBookFragment(newFragment);
            }

            if (checkBookDownloaded(bookID, false, next, null, hijackGesture)) {
                newFragment = new BookBrowserFragment();
                mFragmentId++;
                Bundle bundle = new Bundle();
                bundle.putString(IntentKeys.filePathKey, bookPath);
                bundle.putInt(IntentKeys.chapIndexKey, next ? 0 : -1);
                bundle.putInt(IntentKeys.bookGroupIdKey, mGroupId);
                bundle.putString(IntentKeys.sourceKey, mOpenBundle.getString(IntentKeys.sourceKey));
                newFragment.setArguments(bundle);
                newFragment.setFragmentId(mFragmentId);
                startBookFragment(newFragment, true, bookID, bookPath);
            }
        }

        // Scroll switching is enabled in the direction of travel even when a download was started;
        // the download callback later closes the scroll tip.
        if (hijackGesture) {
            mMultipleBookFragmentHandler.enableScrollSwitch(next);
        }
        return newFragment != null;
    }

    /**
     * An IllegalStateException from the base back handling is logged and does not crash the
     * activity.
     */
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }
    }

    /**
     * The loading overlay appears only if the open has not succeeded within 100 ms, so quick opens
     * show no loader.
     */
    public void onBookOpenStart() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (!mIsBookOpenSuccess) {
                    mLoadingContainer.setVisibility(View.VISIBLE);
                }
            }
        }, 100L);
    }

    /**
     * The flag is set first, so a pending onBookOpenStart check does not show the overlay again;
     * the overlay view itself is removed 100 ms later.
     */
    public void onBookOpenSuccess() {
        mIsBookOpenSuccess = true;
        mHandler.postDelayed(() -> {
            if (mTopView != null) {
                mTopView.setVisibility(View.GONE);
                mContentContainer.removeView(mTopView);
            }
        }, 100L);
    }

    /**
     * Window settings are applied before super.onCreate: cutout mode, screen on, button brightness
     * when its field is found, and gestures off. Bars and font follow, then initView opens the
     * book. A lifecycle callback clears the exposure record whenever the app goes to the
     * background.
     */
    protected void onCreate(Bundle savedInstanceState) {
        DisplayConfig.setDisplayCutoutShortEdges(getWindow());
        this.restScreenOn();
        BookBrowserFragment.ButtonBrightness buttonBrightness = BookBrowserFragment.ButtonBrightness.INSTANCE;
        if (buttonBrightness.findField()) {//按键亮度
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            buttonBrightness.setButtonBrightness(params, 0.0F);
            this.getWindow().setAttributes(params);
        }


        setGuestureEnable(false);
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        SystemBarHelper.getReadColorSystemBar(this);
        StatusBarUtil.setStatusBarLightMode(this.getWindow(), true);
        AppState.initFont();
        initView();

        AppLifecycleManager.getInstance().register(mExposeCallback = new AppLifecycleManager.Callback() {
            public void onBackground() {
                clearExposeSymbol();
            }

            public void onForeground() {
            }
        });
    }

    /**
     * A placeholder item makes the options menu openable, so the menu key reaches onMenuOpened.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The front task is cancelled only while an open-time download is still running. The books
     * detach in super.onDestroy, which posts the preload of the next book: it is dropped here.
     */
    protected void onDestroy() {
        super.onDestroy();
        AppState.getHandler().removeCallbacks(runnable);
        AppLifecycleManager.getInstance().unregister(mExposeCallback);
        if (mIsDownloading) {
            ReadOrderTaskManager.getInstance().cancelFrontTask();
        }
    }


    protected void onGlobalLayoutChanged(View cur) {
        if (getCoverFragmentManager() != null) {

            BaseFragment topFragment = getCoverFragmentManager().getTopFragment();
            if (topFragment instanceof BookBrowserFragment) {
                ((BookBrowserFragment) topFragment).onGlobalLayoutChanged(cur);
            }
        }
    }


    protected boolean isEnableGuesture() {
        return false;
    }


    /**
     * Shows the reader's own menu on the top book fragment and returns false, so the system
     * options menu is not displayed.
     */
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (getCoverFragmentManager() != null) {
            BaseFragment topFragment = getCoverFragmentManager().getTopFragment();
            if (topFragment instanceof BookBrowserFragment) {
                ((BookBrowserFragment) topFragment).getPresenter().showMenu();
            }
        }
        return false;
    }

    /**
     * Reuses the running activity for another book. The current group id is kept, the path is
     * always the serialized epub path for the id, and the find title is bound to the new book or
     * cleared. openBook gets a bundle, so a download shows no progress dialog.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mOpenBundle = intent.getBundleExtra("OpenBundle");
        if (mOpenBundle == null) mOpenBundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        int bookId = mOpenBundle.getInt(IntentKeys.bookIdKey, -1);
        mFindTitle = mOpenBundle.getString("key_find_title");
        mOpenBundle.putInt(IntentKeys.bookGroupIdKey, mGroupId);
        String bookPath = AppPaths.getSerializedEpubBookPathName(bookId);
        mOpenBundle.putString(IntentKeys.filePathKey, bookPath);
        if (!TextUtils.isEmpty(mFindTitle)) {
            mShowFindTitleBookId = String.valueOf(bookId);
        } else {
            mShowFindTitleBookId = null;
        }
        openBook(bookId, mOpenBundle);
    }


    /**
     * Acts only for the group's current book, so requests from other fragments are ignored. On the
     * last book a toast is shown; during a scroll switch nothing happens; otherwise the next book
     * loads with the gesture hijacked.
     */
    public void onNextBook(int bookId) {
        if (bookId != mGroupBookBean.getCurBookId()) {
            return;
        }

        if (mGroupBookBean.isLastBook()) {
            AppState.showToast(R.string.tip_already_last_page);
        } else {
            if (mMultipleBookFragmentHandler.isScrollSwitching()) {
                return;
            }
            loadAroundBook(mGroupBookBean.getNextBookId(), true, true);
        }
    }

    /**
     * When the core is ready, progress is uploaded, the shelf record is written, the shelf
     * provider is refreshed and stay time is tracked without restarting the timer; onResume
     * restarts it. Otherwise only the timer is reset, so an unopened book reports no time.
     */
    protected void onPause() {
        super.onPause();
        if (getBookBrowserFragment() != null && getBookBrowserFragment().isCoreInited()) {
            uploadReadProgress(getBookBrowserFragment());
            updateBookStatusToShelf();
            Router.getInstance().navigation(IBookShelfProvider.class, "/plugin/pluginwebdiff_bookshelf_shortstory/bookshelf").refresh();
            trackStayTime(getBookBrowserFragment(), false);
        } else {
            ReaderTrackUtils.resetStartTime();
        }
    }

    /**
     * Loads the next book in the background. With no gesture, scroll switching stays off and
     * failures are silent.
     */
    public void onPreLoadNextBook() {
        if (mGroupBookBean.isLastBook()) {
            return;
        }

        loadAroundBook(mGroupBookBean.getNextBookId(), true, false);

    }

    /**
     * Unlike onNextBook, this checks neither the caller's book id nor an ongoing scroll switch.
     */
    public void onPrevBook() {
        if (mGroupBookBean.isFirstBook()) {
            AppState.showToast(R.string.tip_already_first_page);
        } else {
            loadAroundBook(mGroupBookBean.getPrevBookId(), false, true);
        }
    }

    /**
     * The stay timer starts here. The ad float data is read again, so a countdown that expired
     * while away hides the view on return.
     */
    protected void onResume() {
        super.onResume();
        ReaderTrackUtils.setStartTime();

        updateAdFloatData();

        if (mAdFloatBean != null && mAdFloatBean.getShowAdFloatView()) {
            addAdFloatView();
        } else {
            if (mAdFloatView != null) {
                mAdFloatView.setVisibility(View.GONE);
            }
        }
    }

    protected void onStop() {
        super.onStop();
    }

    protected boolean isSupportTranslucentBar() {
        return false;
    }

    /**
     * Losing focus, for example to a dialog, saves the active book's read percent.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus && mMultipleBookFragmentHandler.getActiveFragment() != null) {
            mMultipleBookFragmentHandler.getActiveFragment().saveBookReadPercent();
        }

    }

    /**
     * Ignores non-positive ids. For a missing book it starts a download and returns; the callback
     * calls it again, and then the check passes. A null bundle is replaced by one that opens the
     * serialized path at chapter index 0, in the current group, with the launch source. The
     * fragment starts with swiping disabled.
     */
    public void openBook(int bookId, Bundle openBundle) {
        if (bookId <= 0) {
            return;
        }

        String bookPath = AppPaths.getSerializedEpubBookPathName(bookId);
        if (checkBookDownloaded(bookId, true, true, openBundle, false)) {
            BookBrowserFragment newFragment = new BookBrowserFragment();
            mFragmentId++;
            if (openBundle == null) {
                openBundle = new Bundle();
                openBundle.putString(IntentKeys.filePathKey, bookPath);
                openBundle.putInt(IntentKeys.chapIndexKey, 0);
                openBundle.putInt(IntentKeys.bookGroupIdKey, mGroupId);
                openBundle.putString(IntentKeys.sourceKey, mOpenBundle.getString(IntentKeys.sourceKey));
            }
            newFragment.setArguments(openBundle);
            newFragment.setFragmentId(mFragmentId);
            startBookFragment(newFragment, false, bookId, bookPath);
        }
    }

    /**
     * The two overloads fill separate parts of the record: the ad id read by isHasExpose, and the
     * view read by isAutoBuy.
     */
    public void setHasExpose(String adId) {
        mHasExposedChap.setAdId(adId);
    }

    public void setHasExpose(View view) {
        mHasExposedChap.setView(view);
    }

    public void setHasShowVipToast() {
        isHasShowVipToast = true;
    }

    public void setRequestedOrientation(int requestedOrientation) {
        // The reading setting overrides the requested orientation. The matching screen padding is
        // set on the active fragment before the orientation request.
        int orientation_mode = ReadSettingsManager.getInstance().getReadConfig().screenDirection;
        // modes 0 and 6 force portrait, modes 1 and 7 force landscape, others keep the requested value
        if (orientation_mode == 0 || orientation_mode == 6) {
            if (DisplayConfig.diffScreenPaddingEnabled) {
                getBookBrowserFragment().setDiffScreenPaddingArray(DisplayConfig.getPortraitPadding());
            }
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation_mode == 1 || orientation_mode == 7) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            if (DisplayConfig.diffScreenPaddingEnabled) {
                getBookBrowserFragment().setDiffScreenPaddingArray(DisplayConfig.getLandscapePadding());
            }
        }
        try {
            super.setRequestedOrientation(requestedOrientation);
        } catch (Exception e) {
        }
    }

    /**
     * Applies an orientation without the reading setting's override.
     */
    public void setRequestedOrientationBySuper(int orientation) {
        super.setRequestedOrientation(orientation);
    }

    /**
     * Reports time since the tracker's start time for before's book, with its group index and its
     * read percent multiplied by 100; for example, 0.37 gives 37. The book id is parsed as an int.
     * Nothing is sent when no start time is set, for book id "0", or without a read position.
     * reStart restarts the timer for the next book.
     */
    public void trackStayTime(BookBrowserFragment before, boolean reStart) {
        if (ReaderTrackUtils.getStartTime() == 0 || "0".equals(before.getBookId())) {
            return;
        }

        if (before.getMCurrentReadPositionPercent() == null) {
            return;
        }

        ReaderTrackUtils.readerStayTime(mOpenBundle.getString(IntentKeys.sourceKey), String.valueOf(mGroupBookBean.getGroupId()), mGroupBookBean.getGroupName(), before.getBookName(), mGroupBookBean.getCurIndexByBookId(Integer.parseInt(before.getBookId())), before.getBookId(), before.getMCurrentReadPositionPercent() * 100);

        if (reStart) {
            ReaderTrackUtils.setStartTime();
        }
    }

    /**
     * Appends the ids of locally stored books of mGroupId that are missing from the list, after
     * the server ids, so the indexes of server books stay the same and duplicates are skipped. For
     * example, [5, 9] with stored books 9 and 12 becomes [5, 9, 12].
     */
    public void tryFixGroupBeanBookIds() {
        if (mGroupBookBean.getBookIds() == null) {
            mGroupBookBean.setBookIds(new ArrayList<Integer>());
        }

        ArrayList<BookItem> all = DBAdapter.getInstance().queryBookByCollectionId(String.valueOf(mGroupId));
        for (BookItem book : all) {
            if (!mGroupBookBean.getBookIds().contains((int) book.mBookID)) {
                mGroupBookBean.getBookIds().add((int) book.mBookID);
            }
        }
    }


    /**
     * Only a group already on the shelf is updated. Position, book and count come from the group
     * and the active fragment.
     */
    public void updateBookStatusToShelf() {
        if (mCollectionItem == null) {
            return;
        }
        mCollectionItem.lastReadTime = System.currentTimeMillis();
        mCollectionItem.currentBookIndex = mGroupBookBean.getCurIndex();
        mCollectionItem.currentBookPath = getBookBrowserFragment().getMPath();
        mCollectionItem.currentBookId = getBookBrowserFragment().getBookID();
        mCollectionItem.totalBookNum = mGroupBookBean.getTotal();
        DBAdapter.getInstance().updateCollection(mCollectionItem);
    }

    /**
     * A null argument means the active fragment, and nothing is sent without a read position. The
     * percent is multiplied by 100 and sent with the current index; the fragment change listener
     * calls this before it moves that index.
     */
    public void uploadReadProgress(BookBrowserFragment before) {

        if (before == null) {
            before = getBookBrowserFragment();
        }

        if (before == null || before.getMCurrentReadPositionPercent() == null) {
            return;
        }

        ReaderNetUtil.uploadReadProgress(before.getBookId(), mGroupId, before.getMCurrentReadPositionPercent() * 100, mGroupBookBean.getCurIndex(), before.getMCurrentReadPosition());

    }


}
