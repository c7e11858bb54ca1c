/*
 * Drives the chapter catalogue list on the TTS player screen. It binds chapters into an expandable
 * adapter inside a fast-scroll RecyclerView and keeps a sticky header showing the enclosing
 * top-level chapter. It also fetches per-chapter asset data over the network, pushes it to the
 * adapter, and refreshes row selection and play state. initChapAdapter stores the container view,
 * chapter list, presenter and current chapter, builds the list and starts the asset request; the
 * other refresh methods read that state. They return early while isEmptyState is set.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.utils;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.ReadModule.Catalog.ChapterItemBean;
import com.torbedor.ReadComponent.ReadModule.Catalog.ExpandableAdapterChaps;
import com.torbedor.ReadComponent.ReadModule.Catalog.fastscroll.views.FastScrollRecyclerView;
import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.ReadComponent.TtsModule.Tts.TTSPlayerPresenter;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.account.AccountTask;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: 目录控制类
 */
public class ChapterListManager {

    /**
     * Set when initChapAdapter receives no book or no chapters; the public refresh methods return
     * early while it is true, because the adapter and list are only built on the non-empty path.
     */
    private boolean isEmptyState = false;

    public interface ProgressListener {
        void onProgress(int chapIndex);
    }

    /**
     * Instance initializer that assigns the final field; the lambda reads containerView only when
     * invoked, so initChapAdapter must have stored it before onProgress reaches here.
     */
    private final ProgressListener progressListener; {
        progressListener = (chapIndex) -> {
            FastScrollRecyclerView mRecyclerView = this.containerView.findViewById(R.id.recycler_view_id);
            // Only rows currently attached to the RecyclerView are walked, so off-screen chapters
            // are left for normal binding when they scroll in.
            int view_count = mRecyclerView.getChildCount();

            // -1: 未确定, 1: 连载epub, 0: 其他
            int serializeEpub = -1;
            // serializeEpub is decided from the first row that has a chapter and then applied to
            // every remaining row.
            for (int i = 0; i < view_count; i++) {
                View view = mRecyclerView.getChildAt(i);
                // Each row's tag is cast to its ChapterHolder; rows whose holder carries no
                // chapter are skipped.
                ExpandableAdapterChaps.ChapterHolder holder = (ExpandableAdapterChaps.ChapterHolder) view.getTag();
                ChapterItemBean chapter = holder.mChapter;
                if (chapter == null) {
                    continue;
                }

                if (serializeEpub == -1) {
                    if (chapter.isSerializeEpub) {
                        serializeEpub = 1;
                    } else {
                        serializeEpub = 0;
                    }
                }


                // For a serialized epub only the row whose mId + 1 equals chapIndex is rebound,
                // e.g. chapIndex 5 rebinds the row with mId 4; otherwise every visible row is
                // rebound.
                if (serializeEpub == 1) {
                    if (chapter.mId + 1 == chapIndex) {
                        holder.init(chapter);
                    }
                } else {
                    holder.init(chapter);
                }
            }
        };
    }

    /**
     * Returns true when the sticky header should be hidden: the first two visible items are
     * missing, or the first visible chapter is collapsed, or it is a top-level chapter without children.
     */
    private boolean shouldHideHeader(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        final LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
        final int first = 0;// the first visible item
        final int next = 1;// the second visible item
        // Indexes 0 and 1 are child positions in the layout, i.e. the top two attached rows, not
        // adapter positions.
        final View view = lm.getChildAt(first);
        final View nextView = lm.getChildAt(next);
        // Fewer than two attached rows, or a row without a holder tag, hides the header.
        if (view == null || nextView == null || view.getTag() == null || nextView.getTag() == null) {
            return true;
        }
        ExpandableAdapterChaps.ChapterHolder holder = (ExpandableAdapterChaps.ChapterHolder) view.getTag();
        ExpandableAdapterChaps.ChapterHolder nextHolder = (ExpandableAdapterChaps.ChapterHolder) nextView.getTag();
        if (holder == null || nextHolder == null || holder.mChapter == null || nextHolder.mChapter == null) {
            return true;
        }
        ChapterItemBean chapterItem = holder.mChapter;
        boolean hide = false;
        // Only the top row decides the outcome; the second row is checked just for being present.
        if (!chapterItem.isExpand) {
            hide = true;
        } else if (chapterItem.mLevel == 1 && !chapterItem.hasChildren) {
            hide = true;
        }

        return hide;
    }


    /**
     * Builds the list and wires its listeners. setupAdapter must run first because the header
     * click, the item listener and the post below all use chapterAdapter, and recyclerView is
     * assigned only afterwards.
     */
    private void setupChapterList(BaseBook book, ArrayList chaps, boolean isEnd) {

        //排序title
        TextView tv_chap_sort = containerView.findViewById(R.id.tv_chap_sort);
        tv_chap_sort.setVisibility(View.GONE);

        //  更新时间，答疑:(已完结 共328章 / 连载中 最近更新420章)
        View tv_chap_time = containerView.findViewById(R.id.tv_chap_time);
        tv_chap_time.setVisibility(View.INVISIBLE);

        //设置recyclerview的adapter
        setupAdapter(containerView, book, chaps);

        //更新阅读状态
        updateUpdateStatus(containerView, chaps, isEnd);

        // Stored in the field so the posted runnable, the scroll-listener swap and
        // scrollToCurrentChapter reach the same view.
        recyclerView = containerView.findViewById(R.id.recycler_view_id);
        // Disabling change animations stops notifyItemChanged refreshes from cross-fading the
        // rows.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);// 禁止动画
        }


        // Tapping the sticky header jumps via UICore: straight to the top row when it is a level-1
        // chapter, otherwise to the chapter the adapter reports as preceding the second row.
        recyclerView.mRlStickyHeader.setOnClickListener(v -> {
            final RecyclerView.LayoutManager layoutManager = ((FastScrollRecyclerView) containerView.findViewById(R.id.recycler_view_id)).getLayoutManager();
            final LinearLayoutManager lm = (LinearLayoutManager) layoutManager;

            final int first = 0;// the first visible item, "Title"
            final int next = 1;// the second visible item, "Chapter"

            final View view = lm.getChildAt(first);
            final View nextView = lm.getChildAt(next);

            ExpandableAdapterChaps.ChapterHolder holder = (ExpandableAdapterChaps.ChapterHolder) view.getTag();
            ExpandableAdapterChaps.ChapterHolder nextHolder = (ExpandableAdapterChaps.ChapterHolder) nextView.getTag();

            if (holder != null && holder.mChapter != null) {
                if (holder.mChapter.mLevel == 1) {
                    if (book.getLayoutCore() != null) {
                        UICore ui = (UICore) book.getLayoutCore();
                        ui.onGotoChap(holder.mChapter.mId);
                    }
                    return;
                }
            }
            if (chapterAdapter != null) {
                int chapId = chapterAdapter.getPreviousChapId(nextHolder.mChapter.mId);//获取最近的chapter id
                // A result of -2 skips the jump.
                if (chapId != -2) {
                    UICore ui = (UICore) book.getLayoutCore();
                    ui.onGotoChap(chapId);
                }
            }
        });

        // Row taps go to the presenter with the chapter's mId. Rapid repeat taps, a missing
        // adapter, a presenter no longer held by the weak reference, or a stale position are
        // ignored.
        chapterAdapter.setOnItemTouchListener(new ExpandableAdapterChaps.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (Util.inQuickClick()) {
                    return;
                }
                if (chapterAdapter == null) {
                    return;
                }
                if (listenerRef.get() == null) {
                    return;
                }
                if (position >= chapterAdapter.getItemCount()) {
                    return;
                }
                ChapterItemBean chapterItemBean = chapterAdapter.getItem(position);

                listenerRef.get().onGotoChapter(chapterItemBean.mId);
            }
        });


        // Removing the previous listener keeps repeated setup calls from stacking several header
        // listeners on the same view.
        if (headerScrollListener != null) {
            recyclerView.removeOnScrollListener(headerScrollListener);
        }
        headerScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                FastScrollRecyclerView fastScrollRecyclerView = (FastScrollRecyclerView) recyclerView;
                RelativeLayout stickTitleLayout = fastScrollRecyclerView.mRlStickyHeader;
                TextView tvHeaderTxt = fastScrollRecyclerView.mTvHeaderTxt;
                FrameLayout flExpandBtn = fastScrollRecyclerView.mFlExpandBtn;
                ImageView expandBtn = fastScrollRecyclerView.mIvExpandBtn;

                // Header text and expand icon are recoloured from the current theme on every
                // scroll event.
                tvHeaderTxt.setTextColor(ReadColorSupportUtil.getThemeColor("theme_bg2", 1f));
                ReadColorSupportUtil.setImageDrawableColor(expandBtn, ReadColorSupportUtil.getThemeColor("theme_bg2", 0.25f));

                if (shouldHideHeader(fastScrollRecyclerView)) {
                    stickTitleLayout.setVisibility(View.GONE);
                    return;
                }

                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                final LinearLayoutManager lm = (LinearLayoutManager) layoutManager;

                final int first = 0;// the first visible item, "Title"
                final int next = 1;// the second visible item, "Chapter"

                final View view = lm.getChildAt(first);
                final View nextView = lm.getChildAt(next);

                ExpandableAdapterChaps.ChapterHolder holder = (ExpandableAdapterChaps.ChapterHolder) view.getTag();
                ExpandableAdapterChaps.ChapterHolder nextHolder = (ExpandableAdapterChaps.ChapterHolder) nextView.getTag();

                stickTitleLayout.setVisibility(View.VISIBLE);
                // The expand arrow is drawn rotated 180 degrees while the header is visible.
                expandBtn.setRotation(180);
                flExpandBtn.setPadding(Util.dipToPixel(5), 0, Util.dipToPixel(5), 0);

                // Three cases follow: the top row is level 1, the second row is level 1 (the next
                // top-level chapter pushes the header), or neither.
                if (holder.mChapter.mLevel == 1) {// level1 case

                    // The header shows the top-level chapter's name only when the row under it is
                    // a child; two adjacent level-1 rows leave it unchanged.
                    if (nextHolder.mChapter.mLevel != 1) {
                        // Negating getTop moves the header so its top sits at 0, e.g. a top of 12
                        // gives an offset of -12.
                        int offset = -stickTitleLayout.getTop();//取负值

                        stickTitleLayout.offsetTopAndBottom(offset);//让layout移动到顶部

                        tvHeaderTxt.setText(holder.mChapter.mName);
                    }

                } else if (nextHolder.mChapter.mLevel == 1) {
                    // A negative dy means the list scrolled toward its start.
                    if (dy < 0) {// 大章节屏幕向上滑动，避免出现间隙
                        // Once the top row's bottom lies within the scroll distance, the header is
                        // pushed up by its full height.
                        if (view.getBottom() <= Math.abs(dy)) {
                            int height = stickTitleLayout.getHeight();//头部标题的高度
                            stickTitleLayout.offsetTopAndBottom(-height);
                        }
                        // 刷新头部小标题
                        if (chapterAdapter != null) {
                            String chapName = chapterAdapter.getPreviousChapName(nextHolder.mChapter.mId);
                            if (!TextUtils.isEmpty(chapName)) {
                                stickTitleLayout.setVisibility(View.VISIBLE);
                                tvHeaderTxt.setText(chapName);
                            } else {
                                stickTitleLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                    // overlapHeight is how far the second row reaches below its own height from
                    // the top, e.g. measured height 60 and top 50 give 10.
                    int overlapHeight = nextView.getMeasuredHeight() - nextView.getTop();

                    // The header moves by the smaller of dy and the overlap: with overlap 10, dy
                    // 30 shifts it by -10 and dy 5 shifts it by -5.
                    stickTitleLayout.offsetTopAndBottom(-(Math.abs(dy) > Math.abs(overlapHeight) ? overlapHeight : dy));//取负值
                } else {
                    // 刷新头部小标题
                    if (chapterAdapter != null) {
                        String chapName = chapterAdapter.getPreviousChapName(nextHolder.mChapter.mId);
                        if (!TextUtils.isEmpty(chapName)) {
                            stickTitleLayout.setVisibility(View.VISIBLE);
                            tvHeaderTxt.setText(chapName);
                        } else {
                            stickTitleLayout.setVisibility(View.GONE);
                        }
                    }
                    stickTitleLayout.offsetTopAndBottom(-stickTitleLayout.getTop());
                }
            }
        };
        recyclerView.addOnScrollListener(headerScrollListener);


        // Posted so it runs after the pending layout pass, when rows exist to inspect; it scrolls
        // the current chapter into place and sets the initial header.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // release may have cleared the field before this runs.
                if (recyclerView == null) {
                    return;
                }
                RelativeLayout stickTitleLayout = recyclerView.mRlStickyHeader;
                TextView tvHeaderTxt = recyclerView.mTvHeaderTxt;
                stickTitleLayout.setBackgroundColor(ReadColorSupportUtil.getThemeBgColor("theme_bg2"));

                // indexOf is -1 when currentChapter is absent or null; a non-level-1 chapter steps
                // back one row so the row above it lands at the top.
                int indexOf = chapterList.indexOf(currentChapter);
                if (currentChapter != null && currentChapter.mLevel != 1) {
                    indexOf = indexOf - 1;
                }
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                llm.scrollToPositionWithOffset(indexOf, 0);


                if (shouldHideHeader(recyclerView)) {
                    stickTitleLayout.setVisibility(View.GONE);
                    return;
                }
                String chapName = null;
                if (currentChapter != null) {
                    // The header text is the name the adapter returns for the current chapter's
                    // id; an empty result hides the header.
                    chapName = chapterAdapter.getPreviousChapName(currentChapter.getId());
                }

                if (TextUtils.isEmpty(chapName)) {
                    stickTitleLayout.setVisibility(View.GONE);
                } else {
                    stickTitleLayout.setVisibility(View.VISIBLE);
                    tvHeaderTxt.setText(chapName);
                }

            }
        });

    }

    /**
     * <p>
     * Description: 刷新加载状态
     */
    private void updateLoadingState(ViewGroup containerView, boolean isEmpty, BaseBook book) {
        // Empty with no book shows only the loading view; empty with a book hides the list and
        // loading view and shows list_scrooll instead; non-empty shows header and list and hides
        // both others.
        View loadingView = containerView.findViewById(R.id.loading_container);
        if (isEmpty) {
            if (book == null) {
                // Each lookup is null-checked because the container layout may not contain every
                // one of these views; loadingView itself is used without a check.
                if (containerView.findViewById(R.id.pop_read_chap_list2_header) != null) {
                    containerView.findViewById(R.id.pop_read_chap_list2_header).setVisibility(View.GONE);
                }
                if (containerView.findViewById(R.id.recycler_view_id) != null) {
                    containerView.findViewById(R.id.recycler_view_id).setVisibility(View.GONE);
                }
                loadingView.setVisibility(View.VISIBLE);
            } else {
                if (containerView.findViewById(R.id.pop_read_chap_list2_header) != null) {
                    containerView.findViewById(R.id.pop_read_chap_list2_header).setVisibility(View.GONE);
                }
                if (containerView.findViewById(R.id.recycler_view_id) != null) {
                    containerView.findViewById(R.id.recycler_view_id).setVisibility(View.GONE);
                }
                if (containerView.findViewById(R.id.list_scrooll) != null) {
                    containerView.findViewById(R.id.list_scrooll).setVisibility(View.VISIBLE);
                }
                loadingView.setVisibility(View.GONE);
            }
        } else {
            if (containerView.findViewById(R.id.pop_read_chap_list2_header) != null) {
                containerView.findViewById(R.id.pop_read_chap_list2_header).setVisibility(View.VISIBLE);
            }
            if (containerView.findViewById(R.id.recycler_view_id) != null) {
                containerView.findViewById(R.id.recycler_view_id).setVisibility(View.VISIBLE);
            }
            if (containerView.findViewById(R.id.list_scrooll) != null) {
                containerView.findViewById(R.id.list_scrooll).setVisibility(View.GONE);
            }
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * <p>
     * Description: 判断是否是不更新电子书
     */
    private boolean isNonUpdatingBook(BaseBook book) {
        // A null book or book item counts as non-updating, which later makes the list read as
        // finished.
        if (book == null || book.getBookItem() == null)
            return true;

        // A fine book, an over-status of 1 or a book id of 0 each mark the book as finished.
        return book.isFineBook() || book.getBookItem().mBookOverStatus == 1 || book.getBookItem().mBookID == 0;
    }

    /**
     * Created once in setupAdapter and reused on later calls through updateData.
     */
    private ExpandableAdapterChaps chapterAdapter;

    private FastScrollRecyclerView recyclerView;
    private RecyclerView.OnScrollListener headerScrollListener;
    private ViewGroup containerView;

    /**
     * Same list passed to initChapAdapter; setSelectChapter matches entries by getId, not by
     * position.
     */
    private ArrayList<ChapterItem> chapterList;//目录列表

    /**
     * Held weakly so this manager does not keep the presenter alive; release clears it.
     */
    private WeakReference<TTSPlayerPresenter> listenerRef;


    /**
     * Stays at its previous value, possibly null, when setSelectChapter finds no matching id.
     */
    private ChapterItem currentChapter;//当前章节


    /**
     * <p>
     * Description: 滚动到当前章节
     */
    private void scrollToCurrentChapter() {
        // Same index rule as the posted runnable in setupChapterList, but the target row is placed
        // 100dp below the top.
        int indexOf = chapterList.indexOf(currentChapter);
        if (currentChapter != null && currentChapter.mLevel != 1) {
            indexOf = indexOf - 1;
        }
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        llm.scrollToPositionWithOffset(indexOf, Util.dipToPixel(100));
    }

    /**
     * <p>
     * Description: 设置目录数据
     */
    private void setupAdapter(ViewGroup content, BaseBook book, ArrayList data) {

        FastScrollRecyclerView recyclerView = content.findViewById(R.id.recycler_view_id);
        recyclerView.setVisibility(View.VISIBLE);
        // A new LinearLayoutManager is installed on every call, replacing any earlier one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppState.getAppContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        boolean reverseSort = false;
        // The first call creates the adapter with reverse sort off; later calls only swap its
        // data.
        if (chapterAdapter == null) {
            chapterAdapter = new ExpandableAdapterChaps(recyclerView, data, 0, book, reverseSort);
        } else {
            chapterAdapter.updateData(data, 0, book);
        }
        recyclerView.setAdapter(chapterAdapter);
        // Selection is set before notifyDataSetChanged so the rebound rows show the current
        // chapter.
        chapterAdapter.setSelectedChapter(currentChapter);
        chapterAdapter.notifyDataSetChanged();
    }

    /**
     * <p>
     * Description: 刷新更新时间
     */
    private void updateUpdateStatus(ViewGroup containerView, ArrayList chaps, boolean isEnd) {

        TextView timeView = containerView.findViewById(R.id.tv_chap_update);
        // Layouts without this view skip the status text entirely.
        if (timeView == null) {
            return;
        }

        if (chaps == null) {
            timeView.setVisibility(View.GONE);
            return;
        }

        timeView.setVisibility(View.VISIBLE);

        // A finished book shows the chapter count, e.g. 328 chapters gives "已完结 共328章". An ongoing
        // book shows the last item's id + 1, e.g. id 419 gives "最近更新420章".
        if (isEnd) {
            timeView.setText("已完结 共" + chaps.size() + "章");
        } else {
            // An empty ongoing list leaves the view visible with whatever text it already had.
            if (!chaps.isEmpty()) {
                Object obj = chaps.get(chaps.size() - 1);
                if (obj instanceof ChapterItem) {
                    timeView.setText("连载中 最近更新" + (((ChapterItem) obj).getId() + 1) + "章");
                } else {
                    timeView.setText("连载中");
                }
            }
        }

    }

    public void fetchChapAssets(String bookID) {
        // Request parameters are a millisecond timestamp, the book id and the current user name;
        // AccountTask.addSignParam adds its signature entries before the map is URL-encoded.
        HashMap<String, String> params = new HashMap<String, String>();
        long timeStamp = System.currentTimeMillis();
        params.put("timestamp", "" + timeStamp);
        params.put("bid", bookID);// 书籍id
        params.put("usr", AccountManager.getInstance().getUserName());// 当前用户
        AccountTask.addSignParam(params);
        String params_tem = Util.getUrledParamStr(params);
        String url = UrlBuilder.URL_CHAP_ASSETS + params_tem;
        PluginBridge.getUrlString(true, PluginBridge.appendURLParam(url), new PluginBridge.HttpEventHandler() {
            @Override
            public <T> void onHttpEvent(int event, Object msg, Object... objects) {
                // Only event 5 carrying a non-empty string is parsed; other events are ignored.
                if (event == 5) {
                    if (msg instanceof String) {
                        String result = (String) msg;
                        if (!TextUtils.isEmpty(result)) {
                            parseResponse(result);
                        }
                    }
                }
            }
        }, new PluginBridge.CacheAvailableCheck() {
            @Override
            public <T> boolean isCacheAvailable(String url, Object... objects) {
                // Any non-empty string handed to this check is parsed as a response body before
                // false is returned.
                if (url != null && !TextUtils.isEmpty(url)) {
                    ChapterListManager.this.parseResponse(url);
                }
                return false;
            }
        });
    }

    /**
     * Builds the set of accessible chapter indexes; a body with isFree true returns an empty set
     * with isFree set.
     */
    public ExpandableAdapterChaps.ChapAsset parseAssets(JSONObject data) throws JSONException {
        ExpandableAdapterChaps.ChapAsset chapAsset = new ExpandableAdapterChaps.ChapAsset();
        chapAsset.isFree = data.optBoolean("isFree");
        if (!chapAsset.isFree) {
            String assets = data.optString("asset");
            int freeCount = data.optInt("freeCount");
            // When freeCount is positive, indexes 0 through freeCount inclusive are added, e.g.
            // freeCount 3 adds 0, 1, 2 and 3; zero or negative adds none.
            for (int i = 0; i <= freeCount; i++) {
                if (freeCount > 0) {
                    chapAsset.add(i);
                }
            }

            // Brackets are stripped and entries split on commas, so "[1,2-3,5]" adds 1, 2, 3 and
            // 5; blank entries are skipped.
            if (!TextUtils.isEmpty(assets)) {
                // '[]' string data like [1,2-3,4,5,6,7,13,15-20,8]
                assets = assets.replace("[", "");
                assets = assets.replace("]", "");
                String[] assetsArray = assets.split(",");
                for (String asset : assetsArray) {
                    asset = asset.trim();
                    if (TextUtils.isEmpty(asset)) {
                        continue;
                    }
                    if (asset.contains("-")) {
                        String[] ranges = asset.split("-");
                        // A range with other than exactly two parts is ignored, and one whose
                        // start exceeds its end adds nothing; a non-numeric part throws from
                        // parseInt.
                        if (ranges.length == 2) {
                            int start = Integer.parseInt(ranges[0]);
                            int end = Integer.parseInt(ranges[1]);
                            for (int index = start; index <= end; index++) {
                                chapAsset.add(index);
                            }
                        }
                    } else {
                        int index = Integer.parseInt(asset);
                        chapAsset.add(index);
                    }
                }
            }
        }
        return chapAsset;
    }


    /**
     * Accepts only a code of 0 with a body object. Parsing runs on the calling thread, and the
     * adapter update is posted to the AppState handler. Any exception, including one from
     * parseInt, is logged and the adapter left unchanged.
     */
    public void parseResponse(String response) {
        try {
            JSONObject jobj = new JSONObject(response);
            int code = jobj.optInt("code");
            if (code != 0) {
                return;
            }
            JSONObject data = jobj.optJSONObject("body");
            if (data != null) {
                ExpandableAdapterChaps.ChapAsset chapAsset = parseAssets(data);
                AppState.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (chapterAdapter != null) {
                            chapterAdapter.refreshChapAssets(chapAsset);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * <p>
     * Description: 刷新item状态
     */
    public void refreshItemStatus(int position) {

        if (isEmptyState) {
            return;
        }

        if (containerView == null) {
            return;
        }

        if (position >= chapterAdapter.getItemCount()) {
            return;
        }

        if (position - 1 < 0) {
            return;
        }

        chapterAdapter.notifyItemChanged(position - 1);

    }

    /**
     * <p>
     * Description: 刷新播放状态
     */
    public void refreshPlayStatus(int currentIndex, boolean isPlaying) {
        if (isEmptyState) {
            return;
        }
        if (containerView == null) {
            return;
        }

        // Indexes at or past the item count are ignored, while negative ones are clamped to row 0.
        if (currentIndex >= chapterAdapter.getItemCount()) {
            return;
        }

        if (currentIndex < 0) {
            currentIndex = 0;
        }

        // 更新播放状态
        chapterAdapter.getItem(currentIndex).isPlaying = isPlaying;
        chapterAdapter.notifyItemChanged(currentIndex);
    }

    /**
     * Only the view and presenter references are dropped; the adapter, container and chapter list
     * stay set.
     */
    public void release() {
        recyclerView = null;
        listenerRef = null;
    }

    /**
     * Stores the container even on the empty path so updateLoadingState and later refresh guards
     * can use it. On success it records the presenter and list, picks the current chapter without
     * scrolling, and builds the list, treating non-updating books as finished. It then requests
     * assets for the book id and shows the list.
     */
    public void initChapAdapter(BaseBook book, ArrayList<ChapterItem> chapterList, ViewGroup containerView, int currentIndex, TTSPlayerPresenter presenter) {
        this.containerView = containerView;
        boolean isEmpty = (chapterList == null || chapterList.isEmpty() || book == null);
        if (isEmpty) {
            isEmptyState = true;
            updateLoadingState(containerView, true, book);
            return;
        }

        //设置接口回调
        listenerRef = new WeakReference<>(presenter);

        //设置当前章节
        this.chapterList = chapterList;
        // Cleared before setSelectChapter, which returns immediately while the flag is set.
        isEmptyState = false;
        // Scrolling is off here because the adapter may not exist yet; setupAdapter applies the
        // chosen chapter instead.
        setSelectChapter(currentIndex, false);

        //刷新列表数据
        setupChapterList(book, chapterList, isNonUpdatingBook(book));
        fetchChapAssets(String.valueOf(book.getBookItem().mBookID));

        //更新空状态
        isEmptyState = false;
        updateLoadingState(containerView, false, book);
    }

    /**
     * 根据进度刷新目录中可见的章节
     */
    public void onProgress(int chapIndex) {
        if (isEmptyState) {
            return;
        }
        // The lambda rebinds visible rows against the given chapter index.
        progressListener.onProgress(chapIndex);
    }


    /**
     * <p>
     * Description: 暴露给外部的接口方法，用于标记选中章节
     */
    public void setSelectChapter(int position, boolean scrollToCurrentChap) {
        // The position is matched against each ChapterItem's getId, first match wins; negative
        // positions become 0, and any exception is logged rather than thrown.
        try {
            if (chapterList == null || isEmptyState) {
                return;
            }
            if (position < 0) {
                position = 0;
            }

            for (ChapterItem chapterItem : chapterList) {
                if (position == chapterItem.getId()) {
                    currentChapter = chapterItem;
                    break;
                }
            }

            // With scrolling off only currentChapter changes; with it on the adapter is updated
            // and the list scrolled, unless no adapter exists yet.
            if (scrollToCurrentChap) {
                if (chapterAdapter == null) {
                    return;
                }
                chapterAdapter.setSelectedChapter(currentChapter);
                chapterAdapter.notifyDataSetChanged();
                scrollToCurrentChapter();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
