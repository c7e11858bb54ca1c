/*
 * Builds and drives the notes panel of the chapter-list window: a recycler view that lists the
 * book's local notes, then a switch row, then a paged list of "wonderful notes" fetched over HTTP.
 * The constructor inflates the views and calls initData. For eligible books, initData starts a
 * request whose cached or network result reaches onResponse or onError; both post their view work
 * to the main-thread handler and either rebuild or extend the adapter. mIsLoading keeps requests
 * from overlapping, and mCurrentPage holds the next page number. Header and footer clicks move the
 * panel in and out of an export mode with select-all and two export buttons, and each action is
 * reported to the ListenerBookChapList. closeWindow stores the per-book switch state and makes
 * late results be dropped; updateData clears that flag and reloads.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.ReadModule.Catalog.listener.IOnNoteItemClickListener;
import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.iReader.JNI.runtime.ReaderController;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.idea.bean.ExtendInfo;
import com.torbedor.iReader.idea.bean.NoteListItem;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.Note;
import com.torbedor.iReader.idea.bean.NoteCircle;
import com.torbedor.iReader.idea.bean.NotePageInfo;
import com.torbedor.iReader.idea.bean.Quotation;
import com.torbedor.iReader.idea.bean.User;
import com.torbedor.iReader.idea.bean.NoteSwitchBean;
import com.torbedor.iReader.idea.bean.WonderfulNoteInfo;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.BallProgressBar;
import com.torbedor.iReader.ui.view.EmptyViewGroup;
import com.torbedor.iReader.ui.view.widget.SuperRecyclerView;
import com.torbedor.iReader.ui.window.WindowUIChapList;
import com.torbedor.iReader.widget.FixLinearLayoutManager;
import com.torbedor.utils.dao.BookItem;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the recycler view's load-more callback, so reaching the end of the list, or tapping
 * the footer error text, asks for the next page of remote notes.
 */
public class UIChapListNoteManager implements SuperRecyclerView.OnLoadMoreListener {
    private static final int  HEADER_TEXT_SIZE_SP       = 12;
    private static final int  PADDING_DP_40             = 40;
    /**
     * Sent as pageSize in every request, so each remote page holds at most this many entries
     * before status filtering.
     */
    private static final int  WONDERFUL_NOTES_PAGE_SIZE = 10;
    /**
     * Name of the SharedPreferences file that holds the per-book switch state, under keys of the
     * form "Book_" + book id.
     */
    private static final String WONDERFUL_NOTES_SWITCH = "wonderful_notes_switch";

    /**
     * Codes passed to eventClickByType after the time-sort, export-mode, export-other and
     * export-local actions.
     */
    public static final int TYPE_TIME_SORT   = 1;
    public static final int TYPE_EXPORT      = 2;
    public static final int TYPE_EXPORT_OTHER  = 3;
    public static final int TYPE_EXPORT_LOCAL = 4;

    private View     mNoMoreView;
    private TextView mHeaderChapUpdate;
    private TextView mHeaderExport;

    private TextView      mHeaderView;
    private TextView      mFooterErrorView;
    private View          mFooterView;
    private BallProgressBar mProgressBall;
    private LinearLayout     mLlSelectAll;
    private ImageView       mCheckBoxSelectAll;
    private TextView        mTvSelectAll;
    private TextView        mTvCancel;
    private LinearLayout mLlExportBottomMenu;
    private LinearLayout mLlExportLocal;
    private LinearLayout mLlExportOther;
    private ImageView      mIvExportLocal;
    private ImageView      mIvExportOther;
    private TextView       mTvExportLocal;
    private TextView       mTvExportOther;
    private ImageView       mBottomMenuLine;

    private ViewGroup          mRootView;
    private SuperRecyclerView mRecyclerView;
    private EmptyViewGroup     mErrorRootView;
    private TextView        mHeaderTimeSort;
    private RelativeLayout mMenuBar;

    private ReaderController     mCore;
    private BaseBook               mBook;
    private Activity             mActivity;
    private WindowUIChapList       mUIChapListWindow;
    private ListenerItemClick     mUIChaOnItemClickListener;
    private ListenerBookChapList mBookChapListListener;
    private NotesAdapter            mAdapter;
    /**
     * Bound to the main looper; onResponse and onError post their view changes through it, so
     * those changes run on the main thread whichever thread delivers the HTTP or cache callback.
     */
    private Handler                 mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when a request starts and cleared in onResponse and onError. While it is true,
     * getWonderfulNotes returns without sending anything, so at most one request is started at a
     * time.
     */
    private boolean                 mIsLoading;
    /**
     * Set by closeWindow and cleared by updateData. While it is true, onResponse and onError
     * return before posting any view work.
     */
    private boolean                 mIsWindowClosed  = false;
    /**
     * Set once a cached response has been rendered. A later failure of the initial network load
     * then keeps the cached list on screen instead of falling back to local notes only.
     */
    private boolean                 mIsCacheShowed = false;
    /**
     * Per-book state of the wonderful-notes switch. initData reads it from preferences, the switch
     * row toggles it, and closeWindow writes it back.
     */
    private boolean                 mIsWonderOff;
    /**
     * Page number sent with the next request. Initial loads reset it to 1, and it is incremented
     * after every response that leaves more pages.
     */
    private int                     mCurrentPage     = 1;
    /**
     * Reader font and background colors taken from the render config. A value of 0 means no config
     * was given, and the color helpers then use fixed resources instead.
     */
    private int                       mReadFontColor;
    private int                       mReadBgColor;
    /**
     * Remote notes currently held in the adapter, kept apart so switchOffWonders can remove
     * exactly these rows and leave the local notes and the switch row.
     */
    private List<NoteListItem>           mWonderfulNotesList = new LinkedList<>();
    /**
     * Local notes of the book. They are always placed first in the list, and their count drives
     * the header menu bar.
     */
    private List<NoteListItem>           mLocalNotesList;
    private SharedPreferences                   mWonderOffBooksSP;

    /**
     * One listener is shared by the footer error text, the header buttons and the export controls.
     * It dispatches by comparing the clicked view's identity with each field.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mFooterErrorView) {
                // Tapping the footer error text retries the failed page through the same path as a
                // scroll-triggered load-more.
                onLoadMore();
            } else if (v == mLlExportLocal) {
                if (mBookChapListListener != null) {
                    mBookChapListListener.exportLocal();
                }
                eventClickByType(TYPE_EXPORT_LOCAL);
            } else if (v == mLlExportOther) {
                if (mBookChapListListener != null) {
                    mBookChapListListener.exportOther();
                }
                eventClickByType(TYPE_EXPORT_OTHER);
            } else if (v == mLlSelectAll) {
                // The select-all state is stored as a Boolean in the image view's tag. setupViews
                // sets it to true before any click can arrive, so this cast always finds a value.
                boolean isSelectAll = (boolean) mCheckBoxSelectAll.getTag();
                mCheckBoxSelectAll.setTag(!isSelectAll);
                boolean isNightMode = ReadSettingsManager.getInstance().getReadConfig().isNightMode();
                // A checked box is dimmed to 0.65 alpha in night mode. An unchecked box is tinted
                // at 0.35 through the color helper.
                if((boolean) mCheckBoxSelectAll.getTag()) {
                    mCheckBoxSelectAll.setImageResource(R.drawable.icon_checked);
                    mCheckBoxSelectAll.setAlpha(!isNightMode ? 1.0f : 0.65f);
                } else {
                    mCheckBoxSelectAll.setImageResource(R.drawable.icon_uncheck);
                    mCheckBoxSelectAll.setAlpha(1.0f);
                    ReadColorSupportUtil.setImageDrawable(mCheckBoxSelectAll, 0.35f);
                }
                if (null != mBookChapListListener) {
                    mBookChapListListener.selectAll((boolean) mCheckBoxSelectAll.getTag());
                }
                // Recolors the export buttons according to whether any local note is still
                // selected after the toggle.
                refreshBottomMenuBar();
            } else if (v == mHeaderExport) {
                if (null != mBookChapListListener) {
                    mBookChapListListener.onNoteExport(true);
                }
                // The listener is told first, and then the panel switches its own header and
                // bottom menu into export mode.
                enableExportMode(true);
                refreshBottomMenuBar();
                eventClickByType(TYPE_EXPORT);
            } else if (v == mTvCancel) {
                if (null != mBookChapListListener) {
                    mBookChapListListener.onNoteExport(false);
                }
                enableExportMode(false);
            } else if (v == mHeaderTimeSort) {
                if (null != mBookChapListListener) {
                    mBookChapListListener.onNoteSort();
                }
                if (null != mAdapter) {
                    // The label is picked from the adapter's mSortByChap flag as it reads after
                    // the listener has run. When the flag is false the header shows "章节排序" with
                    // the chapter icon, otherwise "时间排序" with the time icon.
                    if (!mAdapter.mSortByChap) {
                        mHeaderTimeSort.setText("章节排序");
                        Drawable drawableLeft = mActivity.getDrawable(R.mipmap.icon_sort_by_chap);
                        if (drawableLeft != null) {
                            ReadColorSupportUtil.setColorDrawable(drawableLeft, 0.65f);
                            // setCompoundDrawables draws with the bounds already set on the
                            // drawable, so each icon is given a 14dp square first.
                            drawableLeft.setBounds(0, 0, Util.dipToPixel(14), Util.dipToPixel(14));
                        }
                        mHeaderTimeSort.setCompoundDrawables(drawableLeft, null, null, null);
                    } else {
                        mHeaderTimeSort.setText("时间排序");
                        Drawable drawableLeft = mActivity.getDrawable(R.mipmap.icon_sort_by_time);
                        if (drawableLeft != null) {
                            ReadColorSupportUtil.setColorDrawable(drawableLeft, 0.65f);
                            drawableLeft.setBounds(0, 0, Util.dipToPixel(14), Util.dipToPixel(14));
                        }
                        mHeaderTimeSort.setCompoundDrawables(drawableLeft, null, null, null);
                    }
                }
                eventClickByType(TYPE_TIME_SORT);
            }
        }
    };

    /**
     * Adapter callbacks for the rows. Clicks on UI types 2 and 3 go to onClickLocalNote, UI type 6
     * toggles the wonderful-notes switch, and every other type is ignored.
     */
    private IOnNoteItemClickListener mOnNoteItemClickListener = new IOnNoteItemClickListener() {
        @Override
        public void onClick(int position) {
            NoteListItem ideaBean = mAdapter.getItem(position);
            if (null != ideaBean) {
                int uiType = ideaBean.getUIType();
                switch (uiType) {
                    case 2:
                    case 3:
                        onClickLocalNote(position);
                        break;
                    case 6:
                        onClickWonderSwitch();
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onLongClick(int position) {
            if ((mUIChaOnItemClickListener != null) && (mAdapter != null)) {
                NoteListItem ideaBean = mAdapter.getItem(position);
                // Long presses are forwarded only for UI types 2 and 3, and only when both the
                // item listener and the adapter exist.
                if ((ideaBean != null) && ((2 == ideaBean.getUIType()) || (3 == ideaBean.getUIType()))) {
                    mUIChaOnItemClickListener.onItemLongClick(mAdapter.getItem(position), mAdapter, position);
                }
            }
        }

        @Override
        public void onChapGroupChecked(LocalIdeaBean ideaBean) {
            if ((mAdapter != null) && (ideaBean != null)) {
                mAdapter.onChapGroupChecked(ideaBean);
                boolean isNightMode = ReadSettingsManager.getInstance().getReadConfig().isNightMode();
                if (mAdapter.isSelectAll) {
                    mCheckBoxSelectAll.setImageResource(R.drawable.icon_checked);
                    mCheckBoxSelectAll.setAlpha(isNightMode ? 0.65f : 1.0f);
                } else {
                    mCheckBoxSelectAll.setImageResource(R.drawable.icon_uncheck);
                    mCheckBoxSelectAll.setAlpha(1.0f);
                    ReadColorSupportUtil.setImageDrawable(mCheckBoxSelectAll, 0.35f);
                }
                mCheckBoxSelectAll.setTag(mAdapter.isSelectAll);
                refreshBottomMenuBar();
            }
        }

        @Override
        public void onChapItemChecked(LocalIdeaBean ideaBean) {
            if ((mAdapter != null) && (ideaBean != null)) {
                mAdapter.onChapItemChecked(ideaBean);
                boolean isNightMode = ReadSettingsManager.getInstance().getReadConfig().isNightMode();
                if (mAdapter.isSelectAll) {
                    mCheckBoxSelectAll.setImageResource(R.drawable.icon_checked);
                    mCheckBoxSelectAll.setAlpha(isNightMode ? 0.65f : 1.0f);
                } else {
                    mCheckBoxSelectAll.setImageResource(R.drawable.icon_uncheck);
                    mCheckBoxSelectAll.setAlpha(1.0f);
                    ReadColorSupportUtil.setImageDrawable(mCheckBoxSelectAll, 0.35f);
                }
                mCheckBoxSelectAll.setTag(mAdapter.isSelectAll);
                refreshBottomMenuBar();
            }
        }
    };

    /**
     * uiChapListManager may be null; the window, the item listener and both colors then stay
     * unset, and the colors stay 0. Views and data are built only when both the activity and the
     * book are non-null, and the public methods that touch views expect that to have happened.
     */
    public UIChapListNoteManager(Activity activity, BaseBook book, ReaderController core, UIChapListManager uiChapListManager) {
        mActivity = activity;
        mBook = book;
        mCore = core;
        if (uiChapListManager != null) {
            mUIChapListWindow = uiChapListManager.getUIChapListWindow();
            mUIChaOnItemClickListener = uiChapListManager.getListenerItemClick();
            // A missing render config leaves the color at 0, which the color code treats as "no
            // reader color".
            mReadFontColor = uiChapListManager.getRenderConfig() == null ? 0 : uiChapListManager.getRenderConfig().getFontColor();
            mReadBgColor = uiChapListManager.getRenderConfig() == null ? 0 : uiChapListManager.getRenderConfig().getBgColor();
        }
        mLocalNotesList = new LinkedList<>();
        // Preferences are opened even when no views are built, so that closeWindow can still write
        // the switch state.
        mWonderOffBooksSP = AppState.getAppContext().getSharedPreferences(WONDERFUL_NOTES_SWITCH, AppState.getPreferenceMode());
        if (mActivity != null && mBook != null) {
            setupViews();
            initData();
        }
    }

    /**
     * Derives three translucent shades from the reader font color by scaling only its alpha byte:
     * 30% for the dividers, 70% for the tip text and 10% for the no-more background. For example,
     * 0xFF333333 has alpha 255, and 255 × 0.3 = 76 = 0x4C, giving 0x4C333333. The other shades
     * work out to 0xB2333333 and 0x19333333.
     */
    private void configFooterColor() {
        if (mReadFontColor != 0 && null != mFooterView) {
            int alpha;
            int color;
            int readFontColor = mReadFontColor;
            // The unsigned shift yields an alpha of 0 to 255 even when the color's top bit makes
            // the int negative.
            alpha = readFontColor >>> 24;
            color = (int) (alpha * 0.3f);
            // The scaled alpha is at most 255 and the mask clears the top byte of the RGB part, so
            // the addition acts as a bitwise OR of the two.
            color = (color << 24) + (readFontColor & 0x00ffffff);
            TextView tip = mFooterView.findViewById(R.id.no_more_data_txt);
            View leftDvd = mFooterView.findViewById(R.id.left_divider);
            View rightDvd = mFooterView.findViewById(R.id.right_divider);
            leftDvd.setBackgroundColor(color);
            rightDvd.setBackgroundColor(color);
            color = (int) (alpha * 0.7f);
            color = (color << 24) + (readFontColor & 0x00ffffff);
            tip.setTextColor(color);
            color = (int) (alpha * 0.1f);
            color = (color << 24) + (readFontColor & 0x00ffffff);
            mNoMoreView.setBackgroundColor(color);
            mFooterErrorView.setTextColor(mReadFontColor);
        }
    }

    /**
     * Inflates the footer once and caches it. The footer holds the tappable error text, the
     * progress ball and the no-more view, and it stays invisible until a load-more or the end of
     * the list shows it.
     */
    private View getFooterView() {
        if (mFooterView == null) {
            mFooterView = View.inflate(mActivity, R.layout.pop_read_chap_notes_footer_layout, null);
            mFooterErrorView = mFooterView.findViewById(R.id.loading_error);
            mFooterErrorView.setOnClickListener(mOnClickListener);
            mProgressBall = mFooterView.findViewById(R.id.loading_progress_bar);
            mProgressBall.setMaxRadius(5.0f);
            mProgressBall.setMinRadius(2.0f);
            mProgressBall.setmDistance(6);
            mNoMoreView = mFooterView.findViewById(R.id.no_more_view);
            mFooterView.setVisibility(View.INVISIBLE);
        }
        return mFooterView;
    }

    /**
     * Creates the centered text row that sits above the list; it carries the "no local notes"
     * string. It starts GONE and is made visible by onResponse, clearLocalNotes and
     * deleteLocalNote when no local notes remain but other rows exist.
     */
    private View getHeaderView() {
        if (mHeaderView == null) {
            mHeaderView = new TextView(mActivity);
            mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = Util.dipToPixel(mActivity, PADDING_DP_40);
            mHeaderView.setPadding(0, padding, 0, padding);
            mHeaderView.setGravity(Gravity.CENTER_HORIZONTAL);
            mHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, HEADER_TEXT_SIZE_SP);
            mHeaderView.setText(mActivity.getResources().getString(R.string.pop_chap_list_no_local_note_txt));

            if (mReadFontColor != 0) {
                // Same alpha scaling as the footer. For a font color of 0xFF222222 the text
                // becomes 0xB2222222, which is 70% of the original alpha.
                int alpha = mReadFontColor >>> 24;
                int color = (int) (alpha * 0.7f);
                color = (color << 24) + (mReadFontColor & 0x00ffffff);
                mHeaderView.setTextColor(color);
            } else {
                mHeaderView.setTextColor(mActivity.getResources().getColor(R.color.color_59222222));
            }
            mHeaderView.setVisibility(View.GONE);
        }
        return mHeaderView;
    }

    /**
     * Requests page mCurrentPage for this book, and does nothing while a request is already
     * pending. The first flag passed to getUrlString is true only for initial loads. Both the
     * cache check and the network callback parse the response the same way and end in onResponse
     * or onError.
     */
    private void getWonderfulNotes(final boolean isLoadMore) {
        if (!mIsLoading) {
            mIsLoading = true;
            String bookId = mBook.getBookItem().mBookID + "";
            String url = UrlBuilder.wonderfulNotesUrl + "&bookId=" + bookId + "&page=" + mCurrentPage + "&pageSize=" + WONDERFUL_NOTES_PAGE_SIZE;
            PluginBridge.getUrlString(!isLoadMore, PluginBridge.appendURLParam(url), new PluginBridge.HttpEventHandler() {
                @Override
                public <T> void onHttpEvent(int code, Object obj, Object... objArrays) {
                    // Code 0 means the request failed. Code 5 delivers the response body as obj.
                    switch (code) {
                        case 0:
                            onError(isLoadMore);
                            break;
                        case 5:
                            boolean errorFlag = true;
                            // The do-while(false) block runs exactly once. errorFlag stays true
                            // unless a response with code 0 yields a non-empty note list.
                            do {
                                if (obj != null && obj instanceof String) {
                                    String result = (String) obj;
                                    if (!TextUtils.isEmpty(result)) {
                                        try {
                                            WonderfulNoteInfo info = null;
                                            JSONObject jsonObject = new JSONObject(result);
                                            int responseCode = jsonObject.optInt("code");
                                            if (responseCode == 0) {
                                                JSONObject body = jsonObject.optJSONObject("body");
                                                info = parseResult(body);
                                                // An empty list counts as a failure here. For
                                                // example, a page whose entries all have a status
                                                // other than "normal" ends up in onError.
                                                if (info != null && info.getList() != null && info.getList().size() > 0) {
                                                    errorFlag = false;
                                                    onResponse(info, isLoadMore, false);
                                                }
                                            }
                                        } catch (Exception e) {
                                            errorFlag = true;
                                            onError(isLoadMore);
                                        }
                                    }
                                }
                            } while (false);
                            if (errorFlag) {
                                onError(isLoadMore);
                            }
                            break;
                    }
                }
            }, new PluginBridge.CacheAvailableCheck() {
                @Override
                public <T> boolean isCacheAvailable(String obj, Object... objArrays) {
                    // If a cached response parses to a non-empty list, it is rendered at once with
                    // isCacheShowed set, and returning true reports the cache as usable. Returning
                    // false reports it as unusable.
                    if (!TextUtils.isEmpty(obj)) {
                        try {
                            WonderfulNoteInfo info = null;
                            JSONObject jsonObject = new JSONObject(obj);
                            int responseCode = jsonObject.optInt("code");
                            if (responseCode == 0) {
                                JSONObject body = jsonObject.optJSONObject("body");
                                info = parseResult(body);
                                if (info != null && info.getList() != null && info.getList().size() > 0) {
                                    onResponse(info, isLoadMore, true);
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Copies the book's local ideas into mLocalNotesList. For eligible books it reads the saved
     * switch state and starts the initial fetch; otherwise it shows the local notes, or the empty
     * state, right away. In the fetching case the local notes are first shown by onResponse or
     * onError.
     */
    private void initData() {
        mLocalNotesList.addAll(mBook.getLocalIdeas());
        BookItem bookItem = mBook.getBookItem();
        // Books with an id of 0 or below, or with type 1, 3, 4 or 12, never request remote notes.
        if (bookItem.mBookID > 0 && bookItem.mType != 3 && bookItem.mType != 4 && bookItem.mType != 12 && bookItem.mType != 1) {
            mIsWonderOff = mWonderOffBooksSP.getBoolean("Book_" + bookItem.mBookID, false);
            getWonderfulNotes(false);
        } else {
            if (mLocalNotesList.isEmpty()) {
                showNoData();
            } else {
                // handleEmptyView(0, "") is the call made before every content display. showNoData
                // uses code 2 with the "no notes" string instead.
                mErrorRootView.handleEmptyView(0, "");
                mAdapter.setData(mLocalNotesList);
                mAdapter.refresh();
            }
        }
        updateNoteHeader();
    }

    /**
     * The window is closed before the click is forwarded to the chapter-list item listener.
     */
    private void onClickLocalNote(int position) {
        if (mUIChapListWindow != null) {
            mUIChapListWindow.close();
        }
        if ((mUIChaOnItemClickListener != null) && (mAdapter != null)) {
            mUIChaOnItemClickListener.onItemClick(mAdapter.getItem(position), mAdapter, position);
        }
    }

    private void onClickWonderSwitch() {
        if (isOffWonders()) {
            switchOnWonders();
        } else {
            switchOffWonders();
        }
    }

    private void onError(final boolean isLoadMore) {
        // Once the window is closed, late network results are dropped without touching any views.
        // mIsLoading is still cleared so a later reload can send a request.
        mIsLoading = false;
        if (mIsWindowClosed) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mErrorRootView.handleEmptyView(0, "");
                // When the initial load fails and no cached list is showing, only the local notes
                // are listed, or the empty state if there are none. Paging is stopped because no
                // remote page exists.
                if (!isLoadMore) {
                    if (!mIsCacheShowed) {
                        if (mLocalNotesList.isEmpty()) {
                            showNoData();
                        } else {
                            mAdapter.setData(mLocalNotesList);
                            mAdapter.refresh();
                            mRecyclerView.setLoadingMore(false);
                            setIsNoMoreData(true);
                        }
                    }
                } else {
                    // When a load-more fails, the rows already loaded stay in place and the footer
                    // shows the retry text.
                    showLoadMoreErr();
                }
            }
        });
    }

    /**
     * Renders one parsed page. isCacheShowed is true when the data came from the cache check
     * rather than the network.
     */
    private void onResponse(final WonderfulNoteInfo list, final boolean isLoadMore, final boolean isCacheShowed) {
        mIsLoading = false;
        if (mIsWindowClosed) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isCacheShowed) {
                    mIsCacheShowed = true;
                }
                mErrorRootView.handleEmptyView(0, "");
                NotePageInfo pageInfo = list.getPageInfo();
                // Paging continues while the current page is below the total. With current 1 and
                // total 3, more data remains; with current 3 and total 3, the footer shows
                // no-more. A missing pageInfo is treated as the last page.
                if (pageInfo != null && pageInfo.getCurrentPage() < pageInfo.getTotalPage()) {
                    setIsNoMoreData(false);
                } else {
                    setIsNoMoreData(true);
                    showNoMore();
                }
                // The initial load rebuilds the whole list in this order: local notes, then one
                // NoteSwitchBean item, then the fetched notes. The header item appears even
                // when the switch is off, so the user can turn it back on.
                if (!isLoadMore) {
                    List<NoteListItem> ideaBeans = new LinkedList<>();
                    ideaBeans.addAll(mLocalNotesList);
                    if (ideaBeans.isEmpty()) {
                        mHeaderView.setVisibility(View.VISIBLE);
                    }
                    NoteSwitchBean ideaBean = new NoteSwitchBean();
                    // The switch row takes the circle code of the first fetched note, or "" when
                    // that note has no circle. The list is non-empty here because both callers
                    // check this before calling onResponse.
                    ideaBean.setCircleId(list.getList().get(0).getCircle() != null ? list.getList().get(0).getCircle().getCircleCode() : "");
                    ideaBeans.add(ideaBean);
                    // With the switch off, the switch row is still added but the remote notes are
                    // not, and paging and the footer are shut off.
                    if (!isOffWonders()) {
                        ideaBeans.addAll(list.getList());
                        mWonderfulNotesList.clear();
                        mWonderfulNotesList.addAll(list.getList());
                    } else {
                        mRecyclerView.setLoadingMore(false);
                        setIsNoMoreData(true);
                        mFooterView.setVisibility(View.INVISIBLE);
                    }
                    mAdapter.setData(ideaBeans);
                    mAdapter.refresh();
                    // The page is reset to 1 here and then raised to 2 below if more pages remain,
                    // so the next load-more asks for page 2.
                    mCurrentPage = 1;
                } else {
                    // Load-more appends the new page, ends the recycler's loading state and
                    // records the rows as remote so they can be removed later.
                    mAdapter.addData(list.getList());
                    mRecyclerView.notifyMoreFinish(true);
                    mWonderfulNotesList.addAll(list.getList());
                }
                // The page number advances only when more pages remain. When the last page arrives
                // it stays unchanged.
                if (!isNoMoreData()) {
                    mCurrentPage++;
                }

            }
        });
    }

    /**
     * Returns null when the body is absent. It returns an object without a list or page info when
     * "list" is missing or empty, and callers treat that as a failure. Only entries whose status
     * is "normal" are kept. Missing fields take the opt* defaults of 0, false or "". The note
     * count, rel and page info are read only when "list" has entries.
     */
    private WonderfulNoteInfo parseResult(JSONObject responseData) {
        WonderfulNoteInfo result = null;
        if (responseData != null) {
            result = new WonderfulNoteInfo();
            JSONArray array = responseData.optJSONArray("list");
            if (array != null && array.length() > 0) {
                List<Note> noteList = new LinkedList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    String status = item.optString("status");
                    if (TextUtils.equals(status, "normal")) {
                        Note noteInfo = new Note();
                        noteInfo.setId(item.optInt("id"));
                        noteInfo.setLiked(item.optBoolean("liked"));
                        noteInfo.setReplyNum(item.optInt("reply_num"));
                        noteInfo.setLikeNum(item.optInt("like_num"));
                        noteInfo.setIsAuthor(item.optInt("is_author"));
                        noteInfo.setName(item.optString("name"));
                        noteInfo.setTs(item.optString("ts"));
                        noteInfo.setContent(item.optString("content"));
                        noteInfo.setRel(item.optString("rel"));
                        // The circle, user and ext objects are optional. When any of them is
                        // absent, the matching setter is not called.
                        JSONObject circleInfo = item.optJSONObject("circle");
                        if (circleInfo != null) {
                            NoteCircle circle = new NoteCircle();
                            circle.setImage(circleInfo.optString("image"));
                            circle.setCircleType(circleInfo.optString("circle_type"));
                            circle.setCircleDesc(circleInfo.optString("circle_desc"));
                            circle.setCircleName(circleInfo.optString("circle_name"));
                            circle.setCircleCode(circleInfo.optString("circle_code"));
                            noteInfo.setCircle(circle);
                        }
                        JSONObject userInfo = item.optJSONObject("user");
                        if (userInfo != null) {
                            User user = new User();
                            user.setName(userInfo.optString("name"));
                            user.setNick(userInfo.optString("nick"));
                            user.setLevel(userInfo.optInt("level"));
                            user.setIsVip(userInfo.optBoolean("is_vip"));
                            user.setAvatar(userInfo.optString("avatar"));
                            user.setAvatarFrame(userInfo.optString("avatarFrame"));
                            noteInfo.setUser(user);
                        }
                        JSONObject extInfo = item.optJSONObject("ext");
                        if (extInfo != null) {
                            ExtendInfo info = new ExtendInfo();
                            JSONObject extNote = extInfo.optJSONObject("note");
                            if (extNote != null) {
                                Quotation quotation = new Quotation();
                                quotation.setChapter(extNote.optInt("chapter"));
                                quotation.setBook(extNote.optInt("book"));
                                quotation.setChapterName(extNote.optString("chapter_name"));
                                quotation.setSummary(extNote.optString("summary"));
                                quotation.setMakeTime(extNote.optString("makeTime"));
                                info.setNote(quotation);
                            }
                            noteInfo.setExt(info);
                        }
                        noteList.add(noteInfo);
                    }
                }
                result.setList(noteList);
                result.setNoteCount(responseData.optInt("noteCount"));
                result.setRel(responseData.optString("rel"));
                JSONObject pageInfoObj = responseData.optJSONObject("pageInfo");
                if (pageInfoObj != null) {
                    NotePageInfo pageInfo = new NotePageInfo();
                    pageInfo.setCurrentPage(pageInfoObj.optInt("current_page"));
                    pageInfo.setPageSize(pageInfoObj.optInt("page_size"));
                    pageInfo.setTotalPage(pageInfoObj.optInt("total_page"));
                    pageInfo.setTotalRecord(pageInfoObj.optInt("total_record"));
                    result.setPageInfo(pageInfo);
                }
            }
        }
        return result;
    }


    /**
     * Reads the adapter's selection, so it needs mAdapter to exist. The export icons and labels
     * get full color when at least one local note is selected, and are dimmed to 0.25 otherwise.
     */
    private void refreshBottomMenuBar() {
        List<NoteListItem> selectedLocalNotes = mAdapter.getSelectedLocalNotes();
        ReadColorSupportUtil.setBackground(mLlExportBottomMenu);
        ReadColorSupportUtil.setImageDrawable(mBottomMenuLine, 0.25f);

        if ((null != selectedLocalNotes && !selectedLocalNotes.isEmpty())) {
            ReadColorSupportUtil.setImageDrawable(mIvExportLocal);
            ReadColorSupportUtil.setTextColor(mTvExportLocal);
            ReadColorSupportUtil.setImageDrawable(mIvExportOther);
            ReadColorSupportUtil.setTextColor(mTvExportOther);
        } else {
            ReadColorSupportUtil.setImageDrawable(mIvExportLocal, 0.25f);
            ReadColorSupportUtil.setTextColor(mTvExportLocal, 0.25f);
            ReadColorSupportUtil.setImageDrawable(mIvExportOther, 0.25f);
            ReadColorSupportUtil.setTextColor(mTvExportOther, 0.25f);
        }
    }

    /**
     * The header and footer are added to the recycler before the adapter is set. The select-all
     * tag is seeded with true so the click handler's cast has a value. The view with id
     * tv_chap_sort serves as the export button and is relabeled "导出".
     */
    private void setupViews() {
        LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = (ViewGroup) mInflater.inflate(R.layout.pop_read_chap_notes_layout, null);
        mMenuBar = mRootView.findViewById(R.id.pop_read_chap_list2_header);
        mErrorRootView = mRootView.findViewById(R.id.empty_and_loading_view);
        mRecyclerView = mRootView.findViewById(R.id.content_recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new FixLinearLayoutManager(mActivity));
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setLoadMoreListener(this);
        // getHeaderView and getFooterView also fill the footer fields (error text, progress ball,
        // no-more view) that later methods use without null checks.
        mRecyclerView.addHeaderView(getHeaderView());
        mRecyclerView.addFooterView(getFooterView());
        mAdapter = new NotesAdapter(mActivity, mCore, this,mRecyclerView);
        mAdapter.setOnItemClickListener(mOnNoteItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
        mHeaderChapUpdate = mRootView.findViewById(R.id.tv_chap_update);
        mHeaderTimeSort = mRootView.findViewById(R.id.tv_chap_time);
        mHeaderTimeSort.setOnClickListener(mOnClickListener);
        mHeaderExport = mRootView.findViewById(R.id.tv_chap_sort);
        mHeaderExport.setOnClickListener(mOnClickListener);
        mHeaderExport.setText("导出");

        mLlSelectAll = mRootView.findViewById(R.id.ll_select_all);
        mLlSelectAll.setOnClickListener(mOnClickListener);
        mCheckBoxSelectAll = mRootView.findViewById(R.id.select_all);
        mCheckBoxSelectAll.setTag(true);
        mTvSelectAll = mRootView.findViewById(R.id.select_all_txt);
        mTvCancel = mRootView.findViewById(R.id.cancel_select);
        mTvCancel.setOnClickListener(mOnClickListener);

        mLlExportBottomMenu = mRootView.findViewById(R.id.ll_export_menu);
        mBottomMenuLine = mRootView.findViewById(R.id.bottom_line);
        mLlExportLocal = mRootView.findViewById(R.id.ll_export_local);
        mLlExportOther = mRootView.findViewById(R.id.ll_export_other);
        mIvExportLocal = mRootView.findViewById(R.id.iv_export_local);
        mIvExportOther = mRootView.findViewById(R.id.iv_export_other);
        mTvExportLocal = mRootView.findViewById(R.id.tv_export_local);
        mTvExportOther = mRootView.findViewById(R.id.tv_export_other);
        mLlExportLocal.setOnClickListener(mOnClickListener);
        mLlExportOther.setOnClickListener(mOnClickListener);
    }

    /**
     * Shows the empty state with the "no notes" message through code 2.
     */
    private void showNoData() {
        mErrorRootView.handleEmptyView(2, mActivity.getResources().getString(R.string.pop_chap_list_no_notes));
    }

    /**
     * Stops paging, hides every part of the footer and removes exactly the rows held in
     * mWonderfulNotesList, which leaves the local notes and the switch row. The list itself is
     * kept, and the next onResponse for an initial load clears and refills it.
     */
    private void switchOffWonders() {
        mRecyclerView.setLoadingMore(false);
        setIsNoMoreData(true);
        mFooterView.setVisibility(View.INVISIBLE);
        mFooterErrorView.setVisibility(View.INVISIBLE);
        mNoMoreView.setVisibility(View.INVISIBLE);
        mProgressBall.setVisibility(View.INVISIBLE);
        mProgressBall.stopBallAnimation();
        mAdapter.removeAll(mWonderfulNotesList);
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mIsWonderOff = true;

    }

    /**
     * Starts a fresh initial load from page 1. If a request is already pending, the switch still
     * turns on but getWonderfulNotes returns without sending anything.
     */
    private void switchOnWonders() {
        mIsWonderOff = false;
        mCurrentPage = 1;
        getWonderfulNotes(false);
    }

    /**
     * Removes the local rows from the adapter and the list. If only the empty state would remain,
     * it shows showNoData; if remote rows or the switch row are left, it reveals the header text
     * instead. The menu bar hides because the local list is now empty.
     */
    public void clearLocalNotes() {
        mAdapter.removeAll(mLocalNotesList);
        mLocalNotesList.clear();
        if (mAdapter.getItemCount() <= 0) {
            showNoData();
        } else {
            mHeaderView.setVisibility(View.VISIBLE);
        }
        mRecyclerView.getAdapter().notifyDataSetChanged();
        updateNoteHeader();
    }

    /**
     * Marks the window closed so pending callbacks are dropped. It then stores the switch state
     * under the same "Book_" + id key that initData reads; commit writes it synchronously.
     */
    public void closeWindow() {
        mIsWindowClosed = true;
        SharedPreferences.Editor editor = mWonderOffBooksSP.edit();
        editor.putBoolean("Book_" + mBook.getBookItem().mBookID, mIsWonderOff);
        editor.commit();
    }

    /**
     * Arguments that are not a NoteListItem change nothing except the header refresh at the end.
     * After a removal, the empty state appears when the adapter has no rows, and the header text
     * appears when only remote rows or the switch row remain.
     */
    public void deleteLocalNote(Object ideaBean, int position) {
        if (ideaBean instanceof NoteListItem) {
            mAdapter.remove((NoteListItem) ideaBean);
            mLocalNotesList.remove(ideaBean);
            mRecyclerView.getAdapter().notifyDataSetChanged();
            if (mAdapter.getItemCount() <= 0) {
                showNoData();
                mRecyclerView.getAdapter().notifyDataSetChanged();
            } else {
                if(mLocalNotesList.isEmpty()) {
                    mHeaderView.setVisibility(View.VISIBLE);
                }
                mAdapter.refresh();
                mRecyclerView.getAdapter().notifyItemRangeChanged(position, mAdapter.getItemCount());
            }
        }
        updateNoteHeader();
    }

    /**
     * Turning export mode on always resets select-all to checked, shows the select-all and cancel
     * controls in place of the sort, count and export header views, and shows the bottom export
     * menu. Turning it off reverses the visibility and leaves the tag as it is.
     */
    public void enableExportMode(boolean enable) {
        if(enable) {
            mLlSelectAll.setVisibility(View.VISIBLE);
            mCheckBoxSelectAll.setTag(true);
            mCheckBoxSelectAll.setImageResource(R.drawable.icon_checked);
            boolean isNightMode = ReadSettingsManager.getInstance().getReadConfig().isNightMode();
            mCheckBoxSelectAll.setAlpha(isNightMode ? 0.65f : 1.0f);

            mTvCancel.setVisibility(View.VISIBLE);
            mHeaderChapUpdate.setVisibility(View.GONE);
            mHeaderTimeSort.setVisibility(View.GONE);
            mHeaderExport.setVisibility(View.GONE);
            mLlExportBottomMenu.setVisibility(View.VISIBLE);
            mBottomMenuLine.setVisibility(View.VISIBLE);
        } else {
            mLlSelectAll.setVisibility(View.GONE);
            mTvCancel.setVisibility(View.GONE);
            mHeaderChapUpdate.setVisibility(View.VISIBLE);
            mHeaderTimeSort.setVisibility(View.VISIBLE);
            mHeaderExport.setVisibility(View.VISIBLE);
            mLlExportBottomMenu.setVisibility(View.GONE);
            mBottomMenuLine.setVisibility(View.GONE);
        }
    }
    public BaseBook getBook() {
        return mBook;
    }

    public List<NoteListItem> getLocalNotes() {
        return mLocalNotesList;
    }

    public int getReadBgColor() {
        return mReadBgColor;
    }

    public int getReadFontColor() {
        return mReadFontColor;
    }

    public ViewGroup getRootView() {
        return mRootView;
    }

    /**
     * Returns null when no adapter was built, which happens when the constructor got a null
     * activity or book.
     */
    public List<NoteListItem> getSelectedLocalNotes() {
        if(null != mAdapter) {
            return mAdapter.getSelectedLocalNotes();
        }
        return null;
    }

    /**
     * Reads the recycler's flag, which setIsNoMoreData sets on every response, on failures and
     * when the switch is turned off.
     */
    public boolean isNoMoreData() {
        return mRecyclerView.isNoMoreData();
    }

    public boolean isOffWonders() {
        return mIsWonderOff;
    }

    public void notifyDataSetChanged() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Runs only for books with a positive id. It shows the progress ball in the footer and
     * requests page mCurrentPage as a load-more, so the result is appended rather than rebuilding
     * the list.
     */
    @Override
    public void onLoadMore() {
        if (mBook != null && mBook.getBookItem() != null && mBook.getBookItem().mBookID > 0) {
            mFooterView.setVisibility(View.VISIBLE);
            mFooterErrorView.setVisibility(View.INVISIBLE);
            mNoMoreView.setVisibility(View.INVISIBLE);
            mProgressBall.setVisibility(View.VISIBLE);
            mProgressBall.startBallAnimation();
            getWonderfulNotes(true);
        }
    }

    public void onNoteExport(boolean isExport) {
        if(null != mAdapter) {
            mAdapter.onNoteExport(isExport);
        }
    }

    public void performOrderBy() {
        if(null != mAdapter) {
            mAdapter.changeSortOrder();
        }
    }

    public void selectAll(boolean isSelectAll) {
        if(null != mAdapter) {
            mAdapter.selectAll(isSelectAll);
        }
    }


    public void setBookChapListListener(ListenerBookChapList listener) {
        mBookChapListListener = listener;
    }

    public void setIsNoMoreData(boolean isNoMoreData) {
        mRecyclerView.setIsNoMoreData(isNoMoreData);
    }

    /**
     * The footer shows only the tappable error text. Clearing the recycler's loading flag lets a
     * retry start a new load-more.
     */
    public void showLoadMoreErr() {
        mFooterErrorView.setVisibility(View.VISIBLE);
        mProgressBall.setVisibility(View.INVISIBLE);
        mProgressBall.stopBallAnimation();
        mNoMoreView.setVisibility(View.INVISIBLE);
        mFooterView.setVisibility(View.VISIBLE);
        mRecyclerView.setLoadingMore(false);
    }

    /**
     * The footer fields are null-checked, but mFooterView is used directly because setupViews
     * always creates it before any response can arrive.
     */
    public void showNoMore() {
        if (mFooterErrorView != null) {
            mFooterErrorView.setVisibility(View.INVISIBLE);
        }
        if (mProgressBall != null) {
            mProgressBall.setVisibility(View.INVISIBLE);
            mProgressBall.stopBallAnimation();
        }
        if (mNoMoreView != null) {
            mNoMoreView.setVisibility(View.VISIBLE);
        }
        mFooterView.setVisibility(View.VISIBLE);
    }

    public void update() {
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Empties the local list and the adapter, clears the closed, cache and page state, and runs
     * initData again, which also re-reads the saved switch state for eligible books. mIsLoading is
     * left as it is, so a request that is still pending makes the new fetch a no-op.
     */
    public void updateData() {
        mLocalNotesList.clear();
        mAdapter.setData(mLocalNotesList);
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        mIsWindowClosed = false;
        mIsCacheShowed = false;
        mCurrentPage = 1;
        initData();
    }

    /**
     * The menu bar appears only when local notes exist; with 3 notes the count reads "共3个笔记". The
     * sort button's icon is reset to the time icon on every call, whatever the adapter's current
     * order. The header text colors and icons are tinted at 0.65.
     */
    public void updateNoteHeader() {
        if(!mLocalNotesList.isEmpty()) {
            mMenuBar.setVisibility(View.VISIBLE);
            mHeaderChapUpdate.setText("共" + mLocalNotesList.size() + "个笔记");
        } else {
            mMenuBar.setVisibility(View.GONE);
        }
        ReadColorSupportUtil.setTextColor(mHeaderChapUpdate, 0.65f);
        ReadColorSupportUtil.setTextColor(mHeaderTimeSort, 0.65f);
        ReadColorSupportUtil.setTextColor(mHeaderExport, 0.65f);
        Drawable drawable = mActivity.getDrawable(R.mipmap.icon_sort_by_time);
        if(drawable != null) {
            drawable.setBounds(0, 0, Util.dipToPixel(14), Util.dipToPixel(14));
            ReadColorSupportUtil.setColorDrawable(drawable, 0.65f);
        }
        mHeaderTimeSort.setCompoundDrawables(drawable, null, null, null);
        drawable = mActivity.getDrawable(R.mipmap.icon_export);
        if(drawable != null) {
            drawable.setBounds(0, 0, Util.dipToPixel(14), Util.dipToPixel(14));
            ReadColorSupportUtil.setColorDrawable(drawable, 0.65f);
        }
        mHeaderExport.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Receives one of the TYPE_ codes after each header or export action; the body does not use
     * it.
     */
    private void eventClickByType(int type) {
    }
}
