/*
 * Builds the TTS player screen in code and keeps it in step with a TTSPlayerPresenter, whose
 * SafeLiveData fields are bound in initData, initTabs and initMenu so that play state, chapter
 * index, chapter list, voice and purchase info flow into the bottom PlayControllerLayout, the two
 * pager tabs and the ChapterListManager. Controller clicks flow the other way: each listener
 * method checks quick-click and presenter state, then calls into the presenter or opens a bottom
 * dialog (speed, timing) or the voice window. View setup order matters, because later views anchor
 * to the controller's id and are added into contentLayout. The static instance field keeps one
 * live player: a new one finishes and releases the previous one in onCreate, and finish clears the
 * field only if it still points at itself. A sleep-timer listener and an account callback are
 * attached when the view is created and detached in finish.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.torbedor.ReadComponent.TtsModule.Tts.TTSPlayerPresenter;
import com.torbedor.ReadComponent.TtsModule.Tts.TtsController;
import com.torbedor.ReadComponent.TtsModule.Tts.adapter.PlayerRecyclerAdapter;
import com.torbedor.ReadComponent.TtsModule.Tts.adapter.TabPagerAdapter;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.PlayInfo;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSPlayPage;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.tab.ReadTabPage;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.BottomDialogView;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.CoverDrawable;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayControllerLayout;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayerSelectTimingView;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.SlidingTabStrip;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.TTSSpeedSelectView;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.ChapterListManager;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.SafeLiveData;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.UtilTools;
import com.torbedor.ReadComponent.TtsModule.Tws.TwsPlaybackController;
import com.torbedor.ReadComponent.TtsModule.Tws.listener.ClockTimerListener;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.account.AccountChangeCallback;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.FragmentHolder;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.iReader.ui.window.WindowTTSVoice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * TTS播放界面
 */
public class TTSPlayerFragment extends BaseFragment<TTSPlayerPresenter> implements PlayControllerLayout.PlayControlClickListener, PlayControllerLayout.StopTrackingThumbListener, PlayerSelectTimingView.OnTimingSelectedListener {
    private RelativeLayout rootLayout;//根布局
    private PlayControllerLayout playController;//播放控制器面板
    private LinearLayout contentLayout;//内容布局
    private CoverDrawable backgroundDrawable;//内容布局背景
    private SlidingTabStrip tabStrip;//分fragment tab控制栏
    private List<ReadTabPage> tabs;//分fragment tab数据
    private ZYViewPager viewPager;//分fragment容器
    public int currentPosition;//当前页面位置
    private BottomDialogView bottomDialog;//弹窗容器
    private TTSSpeedSelectView speedView;//语速自定义view
    private PlayerSelectTimingView timingView;//定时自定义view
    private WindowTTSVoice voiceWindow;//声音切换弹窗
    private int bottomDialogHeight;//弹窗容器高度
    private int playStatus = 0;//播放状态
    private boolean hasPlayInfo;//是否有播放信息
    private List<PlayInfo> playInfoList;//播放信息item
    public ChapterListManager assetManager;//章节列表
    public static BaseFragment instance;
    private boolean waitingFeeResult;// 是否正在请求订购
    /**
     * Receives sleep-timer ticks from TwsPlaybackController. It is registered in onTimingSelected
     * and onViewCreated and detached in finish. The null checks cover ticks that arrive before
     * onCreateView has built the controller.
     */
    private final ClockTimerListener clockListener = new ClockTimerListener() {
        @Override
        public void onClockTimer(long millisUntilFinished) {
            if (playController == null) return;
            updateTimingText(millisUntilFinished);
        }

        @Override
        public void onClockTimerFinish() {
            if (playController == null) return;
            playController.setTiming(getResources().getString(R.string.timing));
        }
    };

    /**
     * onResume runs checkBookId on the current page only when this is true, passing needsToast
     * false.
     */
    private boolean needsPageCheck;//恢复时是否检查书籍id

    /**
     * The presenter is created here, so mPresenter and its SafeLiveData fields already exist when
     * onCreateView binds to them.
     */
    public TTSPlayerFragment() {
        setPresenter(new TTSPlayerPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every touch on the root first turns off the host's swipe-back gesture, so horizontal
        // drags on the pager or seek bar are not taken as a back swipe.
        rootLayout = new RelativeLayout(getActivity()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // 屏蔽左右 滑动返回手势
                PluginBridge.enableGesture(false);
                return super.dispatchTouchEvent(ev);
            }
        };
        // -1 is MATCH_PARENT in both directions.
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // Order is required: the content area and seek bar indicator use RULE ABOVE with the
        // controller's id, so the controller must exist first. initTitleBar and initViewPager add
        // into contentLayout. initViewPager builds tabs, which initData's listeners write into.
        initPlayController();
        initContentArea();
        initTitleBar();
        initViewPager();
        initSeekBarIndicator();
        initData();
        // Clears the shared-preference value "mReadMoreBookInfo" each time the view is built.
        PluginBridge.setSPString("mReadMoreBookInfo", "");
        return rootLayout;
    }

    private void initData() {
        // Download progress goes to the chapter list only once assetManager exists; it is created
        // lazily when the first chapter list arrives in initMenu.
        mPresenter.downloadProgressData.setBindFun(new SafeLiveData.OnChangedListener<Integer>() {
            @Override
            public void onChanged(Integer data) {
                if (assetManager != null) {
                    assetManager.onProgress(data);
                }
            }
        });
        /** 推荐书籍 */
        mPresenter.recommendData.setBindFun(new SafeLiveData.OnChangedListener<TTSPlayPage.RecommendBean>() {
            @Override
            public void onChanged(TTSPlayPage.RecommendBean data) {
                // The recommend bean is appended to the "播放中" list after the VoicePlay item at
                // index 0.
                notifyPlayInfoChanged(data);
            }
        });
        /** 倍速相关 */
        mPresenter.configValueData.setBindFun(new SafeLiveData.OnChangedListener<Integer>() {
            @Override
            public void onChanged(Integer data) {
                onSpeedSelectedNew(data);
            }
        });
        /** 章节管理 */
        mPresenter.catalogIndexData.setBindFun(new SafeLiveData.OnChangedListener<Integer>() {
            @Override
            public void onChanged(Integer data) {
                // With index i and chapter count n, previous is enabled when i > 0 and next when i
                // < n - 1. For example n = 10 and i = 0 gives (false, true), and i = 9 gives
                // (true, false).
                if (data != null) {
                    if (mPresenter.currentBook != null) {
                        int count = mPresenter.currentBook.getChapterCount();
                        bindNextPreControlStatus(data > 0, data < count - 1);
                    }
                    if (assetManager != null) {
                        assetManager.setSelectChapter(data, true);
                    }
                    // Status 3 is the value set after onTTSPlay succeeds, so the catalog row is
                    // marked as playing only in that state.
                    if (mPresenter != null && mPresenter.catalogIndexData != null && assetManager != null)
                        assetManager.refreshPlayStatus(mPresenter.catalogIndexData.getValue(), getCurPlayStatus() == 3);
                }
            }
        });
        /** 章节标题 */
        mPresenter.chapterNameData.setBindFun(new SafeLiveData.OnChangedListener<String>() {
            @Override
            public void onChanged(@Nullable String chapterName) {
                // Null or empty names are dropped, so the item keeps its last chapter name.
                if (chapterName == null || chapterName.length() == 0) return;
                notifyChapName(chapterName);
            }
        });
        /** 其他信息：真人朗读、是否免费 */
        mPresenter.otherInfoData.setBindFun(new SafeLiveData.OnChangedListener<TTSPlayPage.OtherInfo>() {
            @Override
            public void onChanged(TTSPlayPage.OtherInfo data) {
                notifyManRead(data);
                if (mPresenter != null && mPresenter.currentBook != null && mPresenter.currentBook.getBookProperty() != null) {
                    // Book types 10 and 5 have isFree forced to true on the incoming object
                    // itself, which makes updateBuyButton hide the buy button.
                    if (mPresenter.currentBook.getBookProperty().getBookType() == 10 || mPresenter.currentBook.getBookProperty().getBookType() == 5) {
                        //这两类书籍视为免费
                        data.isFree = true;
                    }
                }
                updateBuyButton(data);
            }
        });
        /** 播放状态 */
        mPresenter.playStateData.setBindFun(new SafeLiveData.OnChangedListener<Integer>() {
            @Override
            public void onChanged(Integer data) {
                if (data == null) return;
                // Stores the status before refreshing the catalog, because refreshPlayStatus reads
                // it back through getCurPlayStatus.
                bindPlayStatus(data);
                if (mPresenter != null && mPresenter.catalogIndexData != null && assetManager != null)
                    assetManager.refreshPlayStatus(mPresenter.catalogIndexData.getValue(), getCurPlayStatus() == 3);
            }
        });
    }


    /**
     * Adds a hidden, rounded, dark TextView just above the controller (23dp tall, 13dp white text,
     * 8dp side padding) and hands it to the controller through setSeekBarIndicator.
     */
    private void initSeekBarIndicator() {
        TextView seekBarIndicator = new TextView(getActivity());
        seekBarIndicator.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel(getActivity(), 12), getResources().getColor(R.color.color_A6222222)));
        seekBarIndicator.setGravity(Gravity.CENTER);
        seekBarIndicator.setTextColor(Color.WHITE);
        seekBarIndicator.setIncludeFontPadding(false);
        seekBarIndicator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        seekBarIndicator.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, Util.dipToPixel(getActivity(), 23));
        params.addRule(RelativeLayout.ABOVE, playController.getId());
        seekBarIndicator.setLayoutParams(params);
        int paddingLR = Util.dipToPixel(getActivity(), 8);
        seekBarIndicator.setPadding(paddingLR, 0, paddingLR, 0);
        rootLayout.addView(seekBarIndicator);
        playController.setSeekBarIndicator(seekBarIndicator);
    }

    /**
     * The speed view is built once and reused. While dragging, the listener only updates the shown
     * speed. On touch-up it also updates the controller label and sends the value to the
     * presenter.
     */
    private void initSpeedView() {
        if (speedView == null) {
            speedView = new TTSSpeedSelectView(getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -2);
            speedView.setLayoutParams(lp);
            speedView.setPadding(0, Util.dipToPixel(getActivity(), 16), 0, Util.dipToPixel(getActivity(), 31));
            speedView.setOnSpeedProgressChangedListener(new TTSSpeedSelectView.OnSpeedProgressListener() {
                @Override
                public void onSpeedProgressChanged(int progress) {
                    //显示语速
                    speedView.setShowSpeed(progress);
                }

                @Override
                public void onSpeedProgressChangedWhenTouchUp(int progress) {
                    //更新语速
                    onSpeedSelectedNew(progress);
                    speedView.setShowSpeed(progress);
                    mPresenter.setTTSSpeed(progress);
                }
            });
        }
    }

    /**
     * The timing view is created once with the shared 128dp dialog height, but selectItem(-1) runs
     * on every open, not only the first.
     */
    private void initTimingView() {
        if (timingView == null) {
            timingView = new PlayerSelectTimingView(getActivity());
            timingView.setLayoutParams(new ViewGroup.LayoutParams(-1, bottomDialogHeight));
            timingView.setOnTimingSelectedListener(this);
        }
        timingView.selectItem(-1);
    }

    /**
     * Progress 50 shows the plain "倍速" label. Any other value is converted with
     * UtilTools.toRealSpeed and shown with an "X" suffix. Called both from the speed dialog and
     * from presenter updates to configValueData.
     */
    public void onSpeedSelectedNew(int progress) {
        if (playController != null) {
            if (progress == 50) {
                playController.setSpeed("倍速");
            } else {
                playController.setSpeed(UtilTools.toRealSpeed(progress) + "X");
                new StringBuilder().append(UtilTools.toRealSpeed(progress)).append("X");
            }
        }
    }

    private void clearPlayControllerAnim() {
        if (playController != null) {
            playController.clearAnim();
        }
    }

    /**
     * Created lazily; onDestroy releases it and sets it back to null, so the later callbacks that
     * use it check for null.
     */
    private void initAssetManager() {
        if (assetManager == null) {
            assetManager = new ChapterListManager();
        }
    }

    /**
     * 初始化播放控制器
     */
    private void initPlayController() {
        // The id is required, because the RULE ABOVE anchors in initContentArea and
        // initSeekBarIndicator refer to it.
        playController = new PlayControllerLayout(getActivity());
        playController.setId(R.id.id_play_controller);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(-1, -2);
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        playController.setLayoutParams(rp);
        playController.setOnPlayControlClickListener(this);
        playController.setOnStopTrackingThumbListener(this);

        rootLayout.addView(playController);
        // This 128dp height is shared by the speed and timing bottom dialogs.
        bottomDialogHeight = Util.dipToPixel(getActivity(), 128);
    }

    private void initContentArea() {
        contentLayout = new LinearLayout(getActivity());
        // Fills all space above the controller; the title bar and view pager stack vertically
        // inside it.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(-1, -1);
        rp.addRule(RelativeLayout.ABOVE, playController.getId());
        contentLayout.setLayoutParams(rp);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // CoverDrawable paints the content background with a grey fallback color until
        // setBackground supplies a cover bitmap.
        backgroundDrawable = new CoverDrawable(contentLayout, getResources().getColor(R.color.color_FFCCCCCC));
        contentLayout.setBackgroundDrawable(backgroundDrawable);
        rootLayout.addView(contentLayout);
    }

    /**
     * Does nothing before initContentArea has created the drawable.
     */
    public void setBackground(BitmapDrawable bpDrawable, boolean isAnim) {
        if (backgroundDrawable != null) {
            backgroundDrawable.setBpCover(bpDrawable, isAnim);
        }
    }

    private void initTitleBar() {
        // The FrameLayout stacks the title bar and the tab strip in the same space, with the tabs
        // centered horizontally over the empty title.
        FrameLayout navBar = new FrameLayout(getActivity());
        navBar.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        contentLayout.addView(navBar);

        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setNavigationIcon(R.drawable.ic_tts_close);
        titleBar.setImmersive(getIsImmersive());
        titleBar.enableDrawStatusCover(true);
        titleBar.setTitle("");
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.general_titlebar_height);
        titleBar.setLayoutParams(new FrameLayout.LayoutParams(-1, titleBarHeight));
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon uses the same path as the back key, so an open bottom dialog or
                // voice window is closed first.
                onBackPress();
            }
        });
        navBar.addView(titleBar);

        tabStrip = new SlidingTabStrip(getActivity());
        FrameLayout.LayoutParams lpTab = new FrameLayout.LayoutParams(-2, titleBarHeight);
        lpTab.gravity = Gravity.CENTER_HORIZONTAL;
        // In immersive mode the title bar also spans the status bar, so the tabs are pushed down
        // by the status bar height to line up with the bar's content.
        lpTab.topMargin = getIsImmersive() ? PluginBridge.getStatusBarHeight() : 0;
        tabStrip.setLayoutParams(lpTab);
        tabStrip.setBottomBorderHeight(0);
        tabStrip.setTabTextSize(16);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.dp_2));
        tabStrip.onThemeChanged(true);
        tabStrip.enableExpand(false);
        tabStrip.setTabPaddingLeftRight(Util.dipToPixel(getActivity(), 10));
        tabStrip.setDelegateTabClickListener(new SlidingTabStrip.OnTabClickListener() {
            public void onTabClick(int index) {
                viewPager.setCurrentItem(index, true);
                // Tab 1 is the catalog; its list is refreshed whenever it is selected by tap.
                if (index == 1) {
                    notifyPlayListChanged();
                }
            }
        });
        int paddingTB = Util.dipToPixel(getActivity(), 8);
        tabStrip.setPadding(0, paddingTB, 0, paddingTB);
        navBar.addView(tabStrip);
    }

    /**
     * Each chapter list pushed by the presenter creates assetManager if needed and rebuilds the
     * chapter adapter inside container, using the current catalog index as the selection. A null
     * list leaves the manager untouched.
     */
    public void initMenu(final ViewGroup container) {
        // 章节列表
        mPresenter.chapterListData.setBindWithFun(new SafeLiveData.OnChangedListener<ArrayList<ChapterItem>>() {
            @Override
            public void onChanged(@Nullable ArrayList<ChapterItem> data) {
                initAssetManager();
                if (data != null && mPresenter != null && mPresenter.catalogIndexData != null) {
                    assetManager.initChapAdapter(mPresenter.currentBook, data, container, mPresenter.catalogIndexData.getValue(), mPresenter);
                }
            }
        });
    }

    private void initTabs() {
        // Tab positions are fixed: index 0 is the "播放中" player list and index 1 is the catalog.
        // notifyChapName, notifyPlayListChanged and others reach them by these indexes.
        tabs = new ArrayList<>();
        final PlayerRecyclerAdapter playerAdapter = new PlayerRecyclerAdapter(getActivity(), mPresenter);

        ReadTabPage tabPage1 = new ReadTabPage(getActivity(), "播放中", playerAdapter);
        tabs.add(0, tabPage1);
        // The first VoicePlay creates the adapter's list and marks hasPlayInfo. Later values clear
        // the list and re-add only the new VoicePlay, which drops any appended recommend item. In
        // both cases item 0 is the VoicePlay that the notify methods cast and edit.
        mPresenter.voicePlayData.setBindWithFun(new SafeLiveData.OnChangedListener<TTSPlayPage.VoicePlay>() {
            @Override
            public void onChanged(@Nullable TTSPlayPage.VoicePlay data) {
                if (null == playerAdapter.getData()) {
                    List<PlayInfo> items = new ArrayList<>();
                    items.add(data);
                    playerAdapter.setData(items);
                    playInfoList = items;
                    hasPlayInfo = true;
                } else {
                    playerAdapter.getData().clear();
                    playerAdapter.getData().add(data);
                }
                tabs.get(0).getRecyclerView().getAdapter().notifyItemChanged(0);
            }
        });
        // The catalog page is inflated without a parent; initMenu makes it the container that the
        // chapter adapter fills.
        ViewGroup menu = (ViewGroup) getLayoutInflater().inflate(R.layout.pop_read_chap_list_pager_ext_tts, null);
        initMenu(menu);
        ReadTabPage tabPage2 = new ReadTabPage(getActivity(), "目录", menu);
        tabs.add(1, tabPage2);
    }

    private void initViewPager() {
        // tab相关
        initTabs();
        // 设置展示
        viewPager = new ZYViewPager(getActivity());
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        TabPagerAdapter tabAdapter = new TabPagerAdapter(tabs);
        viewPager.setAdapter(tabAdapter);
        // Zero height with weight 1 lets the pager take all vertical space left below the nav bar.
        LinearLayout.LayoutParams pagerLp = new LinearLayout.LayoutParams(-1, 0);
        pagerLp.weight = 1f;
        viewPager.setLayoutParams(pagerLp);
        contentLayout.addView(viewPager);
        tabStrip.setViewPager(viewPager);
        tabStrip.setDelegatePageListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // currentPosition is also read when a drag starts, to decide whether the catalog
                // needs refreshing.
                currentPosition = position;
                if (position == 1) {
                    notifyPlayListChanged();
                }
                checkBookId(position, true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Starting a drag from any page other than the catalog refreshes the catalog, so
                // it is up to date as it slides into view.
                if (state == ViewPager.SCROLL_STATE_DRAGGING && currentPosition != 1) {
                    notifyPlayListChanged();
                }
            }
        });
    }

    /**
     * 底部弹窗是否显示
     *
     * @return
     */
    private boolean isBottomDialogShowing() {
        return bottomDialog != null && bottomDialog.getVisibility() == View.VISIBLE;
    }

    /**
     * The status is stored even when the controller is not built yet, so getCurPlayStatus always
     * returns the latest value.
     */
    public void bindPlayStatus(int status) {
        this.playStatus = status;
        if (playController == null) return;
        playController.bindPlayStatus(status);
    }

    public int getCurPlayStatus() {
        return playStatus;
    }


    /**
     * 更新自定义view 中定时text
     *
     * @param millisUntilFinished
     */
    private void updateTimingText(long millisUntilFinished) {
        // Remaining time is truncated to whole seconds and split into zero-padded minutes and
        // seconds. For example 125400 ms gives 125 s, then "02:05". Minutes above 99 are not
        // capped, so 6000000 ms gives "100:00".
        int currentSecond = (int) (millisUntilFinished / 1000);
        int minutes = currentSecond / 60;
        int seconds = currentSecond % 60;
        StringBuilder tempText = new StringBuilder();
        if (minutes > 9) {
            tempText.append(minutes);
        } else {
            tempText.append("0");
            tempText.append(minutes);
        }
        tempText.append(":");
        if (seconds > 9) {
            tempText.append(seconds);
        } else {
            tempText.append("0");
            tempText.append(seconds);
        }
        // Less than one second left formats as "00:00" and shows the plain timing label instead.
        if ("00:00".equals(tempText.toString())) {
            playController.setTiming(getResources().getString(R.string.timing));
        } else {
            playController.setTiming(tempText.toString());
        }
    }

    /**
     * 绑定播放进度与总时长
     *
     * @param position
     * @param duration
     */
    public void bindPlayPosition(int position, int duration) {
        if (playController != null) {
            playController.setTotalDuration(duration);
            playController.setProgress(position, duration);
        }
        // The play position is also stored in the presenter's retryCount.
        mPresenter.retryCount = position;
    }

    /**
     * 绑定定时器剩余的的时间
     *
     * @param millisRemains
     */
    public void bindTiming(long millisRemains) {
        // Any value that formats to "00:00", including 0 or a negative value from onViewCreated,
        // shows the plain timing label.
        String tempText = Util.timeToMediaString(millisRemains);
        String rawText;
        if ("00:00".equals(tempText)) {
            rawText = getResources().getString(R.string.timing);
        } else {
            rawText = tempText;
        }
        playController.setTiming(rawText);
    }

    /**
     * 上一个、下一个按钮是否可点
     *
     * @param hasPre
     * @param hasNext
     */
    public void bindNextPreControlStatus(boolean hasPre, boolean hasNext) {
        if (playController == null) return;
        playController.bindPreNextButtonStatus(hasPre, hasNext);
    }

    /**
     * 更新下载按钮状态
     *
     * @param showInfo
     */
    public void invalidateDownloadStatus(String showInfo) {
        if (playController == null) return;
        playController.invalidateDownloadStatus(showInfo);
    }

    /**
     * 初始化下载状态
     */
    public void initDownloadStatus() {
        // Hidden by default. It is shown only for book items with mType 9, 10 or 24 whose chapter
        // list is non-null, and then the presenter is asked to push the current download progress.
        playController.notifyDownloadVisible(View.GONE);
        //特定类型的书籍且章节列表存在时显示下载入口
        if (mPresenter.currentBook != null && mPresenter.currentBook.getBookItem() != null &&
                (mPresenter.currentBook.getBookItem().mType == 9 ||
                        mPresenter.currentBook.getBookItem().mType == 10 ||
                        mPresenter.currentBook.getBookItem().mType == 24)) {
            if (mPresenter.currentBook.getChapterList(true) != null) {
                playController.notifyDownloadVisible(View.VISIBLE);
                mPresenter.invalidateChapDownloadProgress();
            }
        }
    }

    /**
     * 更新章节名
     *
     * @param chapterName
     */
    public void notifyChapName(String chapterName) {
        if (tabs != null) {
            // Item 0 must already be a VoicePlay; the "updatePlayerChapter" payload lets the
            // adapter rebind only the chapter part of that row.
            ReadTabPage tabPage = tabs.get(0);
            PlayerRecyclerAdapter adapter = (PlayerRecyclerAdapter) tabPage.getRealAdapter();
            List<PlayInfo> list = adapter.getData();
            ((TTSPlayPage.VoicePlay) list.get(0)).chapterName = chapterName;
            tabs.get(0).getRecyclerView().getAdapter().notifyItemChanged(0, "updatePlayerChapter");
        }
    }

    /**
     * 更新真人朗读信息
     *
     * @param otherInfo
     */
    public void notifyManRead(TTSPlayPage.OtherInfo otherInfo) {
        // A listenBookId of zero or below means there is nothing to show, so the row is left
        // unchanged.
        if (otherInfo.listenBookId <= 0) return;
        if (tabs != null) {
            ReadTabPage tabPage = tabs.get(0);
            PlayerRecyclerAdapter adapter = (PlayerRecyclerAdapter) tabPage.getRealAdapter();
            List<PlayInfo> list = adapter.getData();
            ((TTSPlayPage.VoicePlay) list.get(0)).isShowManRead = true;
            ((TTSPlayPage.VoicePlay) (adapter.getData().get(0))).manReadId = otherInfo.listenBookId;
            tabs.get(0).getRecyclerView().getAdapter().notifyItemChanged(0, "updatePlayerManRead");
        }
    }

    /**
     * 更新音色名
     *
     * @param voiceName
     */
    public void notifyVoiceName(String voiceName) {
        if (tabs != null) {
            // Skips the rebind when a non-empty name equals the one already shown. An empty or
            // null name is still written to the item.
            if (!TextUtils.isEmpty(voiceName) && voiceName.equals(((TTSPlayPage.VoicePlay) ((PlayerRecyclerAdapter) tabs.get(0).getRealAdapter()).getData().get(0)).voiceName))
                return;
            ReadTabPage tabPage = tabs.get(0);
            PlayerRecyclerAdapter adapter = (PlayerRecyclerAdapter) tabPage.getRealAdapter();
            List<PlayInfo> list = adapter.getData();
            ((TTSPlayPage.VoicePlay) list.get(0)).voiceName = voiceName;
            tabs.get(0).getRecyclerView().getAdapter().notifyItemChanged(0, "updatePlayerVoice");
        }
    }

    /**
     * 刷新列表
     */
    public void notifyPlayListChanged() {
        // Only the catalog tab (index 1) is refreshed; the player tab is updated through its own
        // notify methods.
        if (tabs == null) return;
        // 1 目录
        tabs.get(1).notifyDataChanged();
    }

    public void notifyPlayInfoChanged(PlayInfo bean) {
        if (tabs == null) return;
        // 0 播放中
        PlayerRecyclerAdapter adapter = (PlayerRecyclerAdapter) tabs.get(0).getRealAdapter();
        // Appends after the VoicePlay item and refreshes the whole tab; the next voicePlayData
        // update clears the list back to a single item.
        adapter.getData().add(bean);
        tabs.get(0).notifyDataChanged();
    }

    /**
     * Rebinds only item 0, with the given payload passed through to the adapter.
     */
    public void notifyPlayInfoChanged(String updatePayload) {
        if (tabs != null) {
            tabs.get(0).getRecyclerView().getAdapter().notifyItemChanged(0, updatePayload);
        }
    }

    /**
     * 更新购买按钮
     *
     * @param otherInfo
     */
    public void updateBuyButton(TTSPlayPage.OtherInfo otherInfo) {
        if (playController == null) return;
        // A null otherInfo counts as not free, so the buy button is shown.
        boolean isShowBuy = true;
        if (otherInfo != null && otherInfo.isFree) {
            isShowBuy = false;
        }
        playController.updateBuyButton(isShowBuy);
    }

    public void updateSeekBarStatus() {
        // Seeking is enabled only when TTS is not forbidden for the book, the player is ready, and
        // the preference "sdk_manager_tts_status" is true (it defaults to true when unset).
        boolean canTouch = true;
        if (mPresenter.isForbidTTSRead()) {
            canTouch = false;
        } else if (!mPresenter.isTTSPlayerReady()) {
            canTouch = false;
        } else if (!PluginBridge.getSPBoolean("sdk_manager_tts_status", true)) {
            canTouch = false;
        }
        playController.setSeekEnable(canTouch);
    }

    /**
     * Shortcut for a normal book order, not a chapter-download order.
     */
    public void onPackOrder(int vBuy) {
        onPackOrder(vBuy, false);
    }

    /**
     * 订购
     *
     * @param vBuy     订购参数
     * @param byChapterDownload true:以下载章节方式订购
     */
    public void onPackOrder(int vBuy, boolean byChapterDownload) {
        // A network type of -1 shows the network error toast and stops before anything else runs.
        if (AppConfig.getNetType() == -1) {
            AppState.showToast(R.string.tip_net_error);
            return;
        }

        if (mPresenter == null ||mPresenter.currentBook == null || mPresenter.currentBook.getBookItem() == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), ActivityFee.class);
        intent.putExtra("start_from", 1);
        String url;
        int bookId = mPresenter.currentBook.getBookProperty().getBookId();
        // For books that are not type 24, the order starts at the first missing chapter at or
        // after the chapter following the engine's current position. Type 24 books use the current
        // chapter index directly.
        if (mPresenter.currentBook.getBookItem().mType != 24) {
            int bookIndex = core.getPositionChapIndex(((core)mPresenter.engineRuntime).getPosition());
            bookIndex += 1;
            String perfix = AppPaths.getChapDir();
            File dir = new File(perfix);
            if (!dir.exists()) {
                AppState.showToast(AppState.getString(R.string.pack_accept_fail));
                return;
            }
            // Scans forward until a chapter is both marked missing by the engine and absent on
            // disk. For example, with 20 chapters and a current index of 4, the scan starts at 5.
            // If 5 and 6 exist and 7 is missing, it stops at 7 and the URL gets cid 8. If nothing
            // is missing, the loop ends at 20 and cid is 21.
            while (mPresenter.currentBook.getChapterCount() > bookIndex) {
                // 从当前位置查找首个缺失的章节
                String fileName = AppPaths.getChapPathName(bookId, bookIndex);
                LogUtil.I("LOG", "bookID:" + bookId + " chapID:" + bookIndex);
                File file = new File(fileName);
                if (((core) mPresenter.engineRuntime).isMissingChap(bookIndex) && !file.exists()) {
                    break;
                }
                bookIndex++;
            }
            url = UrlBuilder.FEE_URL_BASE + "&bid=" + bookId + "&cid="
                    + (bookIndex + 1) + "&pk=client_bkOrder&pca=ReadMenu&vBuy=" + vBuy;
        } else {

            // Type 24 books skip the scan and use the current chapter index plus one. byChapterDownload
            // only picks the pk key.
            int chapterId = mPresenter.currentBook.getCurrChapIndex() + 1;
            String key = "client_bkOrder";
            // byChapterDownload only switches the pk value to "client_downchapter"; the chapter id
            // is the same either way.
            if (byChapterDownload) {
                key = "client_downchapter";
            } else {
                key = "client_bkOrder";
            }
            url = UrlBuilder.FEE_URL_BASE + "&bid=" + bookId + "&cid="
                    + chapterId + "&pk=" + key + "&pca=ReadMenu&vBuy=" + vBuy;
        }

        // The flag is set just before launch. Request code 4096 is the one that onActivityResult
        // matches, and that method resets the flag.
        waitingFeeResult = true;
        intent.putExtra("feeUrl", url);
        startActivityForResult(intent, 4096);
        Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
    }

    @Override
    public void onPlayClick(View v) {
        // Rapid repeat taps and calls made after the presenter is gone are ignored.
        if (PluginBridge.inQuickClick() || mPresenter == null) return;
        // A view whose tag is not an Integer is handled as tag 0, that is, as a play request.
        int tag = 0;
        if (v.getTag() instanceof Integer) {
            if (v.getTag() == null) return;
            tag = (int) v.getTag();
        }
        switch (tag) {
            case 0:
            case 4:
                // Tags 0 and 4 request play and set status 3 only if the presenter reports
                // success. Tags 1 and 3 request pause and set status 4 only on success. Any other
                // tag does nothing.
                if (mPresenter.onTTSPlay()) {
                    bindPlayStatus(3);
                }
                break;
            case 1:
            case 3:
                if (mPresenter.onTTSPause()) {
                    bindPlayStatus(4);
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onPlayPreClick() {
        if (PluginBridge.inQuickClick()) return;
        if (mPresenter != null) {
            mPresenter.onPlayPrevious();
        }
    }

    @Override
    public void onPlayNextClick() {
        if (PluginBridge.inQuickClick()) return;
        if (mPresenter != null) {
            mPresenter.onPlayNext();
        }
    }

    @Override
    public void onRewindClick() {
        // Rewind and fast-forward use a 200 ms quick-click window, so repeated seeks can be tapped
        // faster than the other buttons.
        if (PluginBridge.inQuickClick(200)) return;
        if (mPresenter != null) {
            mPresenter.onPlayRewind();
        }
    }

    @Override
    public void onStopTrackingThumb(float progress, int duration) {
        // Seeks the presenter to the released thumb progress, and stores the duration in
        // retryCount.
        mPresenter.onStopTrackingTouch(progress);
        mPresenter.retryCount = duration;
    }

    @Override
    public void onFastForwardClick() {
        if (PluginBridge.inQuickClick(200)) return;
        if (mPresenter != null) {
            mPresenter.onPlayForward();
        }
    }

    @Override
    public void onBuyClick() {
        if (mPresenter == null) return;
        mPresenter.onBuyClick();

    }

    @Override
    public void onSpeedClick() {
        if (PluginBridge.inQuickClick()) return;
        if (mPresenter != null) {
            // A forbidden book shows a toast. A player that is not ready triggers TTS plugin setup
            // instead of opening the dialog, so the user has to tap again after setup.
            if (mPresenter.isForbidTTSRead()) {
                AppState.showToast(R.string.book_forbiden_tts);
                return;
            }
            if (!mPresenter.isTTSPlayerReady()) {
                mPresenter.initTtsPlugStatus();
                return;
            }
            initSpeedView();
            // The speed view shares the reused bottom dialog and its 128dp height with the timing
            // view.
            showBottomDialog(speedView, bottomDialogHeight, true);
        }
    }

    @Override
    public void onTimingClick() {
        if (PluginBridge.inQuickClick()) return;
        if (mPresenter != null) {
            if (mPresenter.isForbidTTSRead()) {
                AppState.showToast(R.string.book_forbiden_tts);
                return;
            }
            if (!mPresenter.isTTSPlayerReady()) {
                mPresenter.initTtsPlugStatus();
                return;
            }
            // Same gating as the speed button, then the reset timing list opens in the bottom
            // dialog.
            initTimingView();
            showBottomDialog(timingView, bottomDialogHeight, true);
        }

    }

    @Override
    public void onDownloadClick() {
        if (mPresenter == null) return;
        // Switches to the catalog tab before starting the download, so the download progress is
        // visible there.
        if (mPresenter.isForbidTTSRead() || mPresenter.isTTSPlayerReady()) {
            if (viewPager != null && viewPager.getCurrentItem() != 1) {
                viewPager.setCurrentItem(1);
            }
            mPresenter.downloadClick();
        } else {
            mPresenter.initTtsPlugStatus();
        }
    }

    @Override
    public void onTimingSelected(int position, long timerMinutes) {
        // -1 or 0 minutes cancels the timer: the label is reset and a timeout of -1 is set.
        if (timerMinutes == -1 || timerMinutes == 0) {
            playController.setTiming(getResources().getString(R.string.timing));
            TwsPlaybackController.setTimeout(-1);
        } else {
            // The listener is attached before the timeout is set, so the first countdown tick
            // already reaches updateTimingText.
            TwsPlaybackController.setAudioReadTimeoutListener(clockListener);
            TwsPlaybackController.setTimeout((int) timerMinutes);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 定时器仍在计时则恢复显示
        long remainingMillis = TwsPlaybackController.remainingClockTime;
        // If a timer is still running from an earlier screen, the clock is restarted, this
        // fragment's listener is attached, and the remaining time is shown at once. Otherwise the
        // plain label is shown.
        if (remainingMillis > 0) {
            TwsPlaybackController.startClock();
            TwsPlaybackController.setAudioReadTimeoutListener(clockListener);
            updateTimingText(TwsPlaybackController.remainingClockTime);
        } else {
            bindTiming(remainingMillis);
        }
        // Registered here and removed in finish, so chapter assets are fetched again on login
        // changes only while this screen is alive.
        AccountManager.getInstance().addGlobalAccountChangeCallback(accountListener);
    }

    @Override
    public void finish() {
        // Detaches the clock listener so countdown ticks stop reaching this fragment's views once
        // it is finishing.
        AccountManager.getInstance().removeGlobalAccountChangeCallback(accountListener);
        TwsPlaybackController.setAudioReadTimeoutListener(null);
        mPresenter.releaseResource();
        // Clears the static references only if they still point here, so a newer player that has
        // already replaced this one is not cleared.
        if (instance == this) {
            instance = null;
            FragmentHolder.fragment = null;
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only one player is kept alive: an earlier instance is finished without animation and its
        // presenter released before this one takes its place.
        if (instance != null && instance != this) {
            instance.finishWithoutAnimation();
            if (instance.getPresenter() instanceof TTSPlayerPresenter) {
                ((TTSPlayerPresenter) instance.getPresenter()).releaseResource();
            }
        }
        instance = this;
        FragmentHolder.fragment = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearPlayControllerAnim();
        // The chapter list manager is released and set to null; initAssetManager would create a
        // fresh one if needed.
        if (assetManager != null) {
            assetManager.release();
            assetManager = null;
        }
        LogUtil.D("tts_log", String.format("onDestroy"));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsPageCheck) {
            // Passes needsToast false for the check made on resume.
            checkBookId(viewPager.getCurrentItem(), false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.D("tts_log", String.format("onPause"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.D("tts_log", String.format("onSaveInstanceState"));
    }

    /**
     * 订购结果回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the fee request code 4096 that onPackOrder uses; the progress dialog is
        // hidden for any result.
        if (requestCode == 4096) {
            hideProgressDialog();
            if (resultCode == Activity.RESULT_CANCELED) {
                if (!waitingFeeResult && mPresenter.getEngineHandle() != null) {
                    mPresenter.getEngineHandle().sendEmptyMessage(90072);
                }
            } else if (resultCode == Activity.RESULT_OK) {
                if (!waitingFeeResult && mPresenter.getEngineHandle() != null) {
                    mPresenter.getEngineHandle().sendEmptyMessage(90071);
                }
                // After a successful order, chapter assets are fetched again by book id so the
                // catalog reflects what was bought.
                if (mPresenter != null && mPresenter.currentBook != null && mPresenter.currentBook.getBookItem() != null) {
                    assetManager.fetchChapAssets(String.valueOf(mPresenter.currentBook.getBookItem().mBookID));
                }
            }
            // Reset for every result, including cancel, so the next order starts from a known
            // state.
            waitingFeeResult = false;
        }
    }

    /**
     * 播放页中的音色view
     *
     * @return
     */
    public View getVoiceView() {
        // Looks up the voice row view inside the player tab's RecyclerView; returns null when tabs
        // are not built.
        if (tabs != null && tabs.size() > 0) {
            return tabs.get(0).getRecyclerView().findViewById(R.id.id_tts_voice);
        }
        return null;
    }

    private void checkBookId(int position, boolean needsToast) {
        // The catalog tab is excluded; other pages read the book id from voicePlayData, defaulting
        // to "0", and parse it, logging any parse failure.
        if (position == 1) return; // 目录页不检查
        String newBookId = "0";
        if (mPresenter != null && mPresenter.voicePlayData != null && mPresenter.voicePlayData.getValue() != null) {
            newBookId = mPresenter.voicePlayData.getValue().bookId;
        }
        try {
            Integer.parseInt(newBookId);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void openVoiceMenu() {
        final TtsController controller = getPresenter().getTtsController();
        if (controller == null) return;
        // The initial selection comes from the read config (mode 0 stays 0, any other value
        // becomes 1). It is replaced by the controller's current mode, voice id and voice name
        // when all three are set.
        int oldTTSMode = ReadSettingsManager.getInstance().getReadConfig().ttsMode == 0 ? 0 : 1;
        String localVoiceId = ReadSettingsManager.getInstance().getReadConfig().ttsVoiceLocal;
        String onlineVoiceId = ReadSettingsManager.getInstance().getReadConfig().ttsVoiceOnline;

        if (controller.voiceIndex != -1 && controller.voiceId != null && controller.voiceName != null) {
            oldTTSMode = controller.voiceIndex;
            localVoiceId = controller.voiceId;
            onlineVoiceId = controller.voiceName;
        }
        voiceWindow = new WindowTTSVoice(getPresenter());
        voiceWindow.init(controller.getLocalVoiceIds(), controller.getLocalVoiceNames(), controller.getOnlineVoiceIds(), controller.getOnlineVoiceNames(), controller.isOnlySupportOnline());
        // A stored id equal to the marker "##_##_##" is replaced by the first id in the matching
        // list, but only when that list is not empty.
        if (!Util.isEmpty(controller.getLocalVoiceIds()) && localVoiceId.equals("##_##_##")) {
            localVoiceId = controller.getLocalVoiceIds()[0];
        }
        if (!Util.isEmpty(controller.getOnlineVoiceIds()) && onlineVoiceId.equals("##_##_##")) {
            onlineVoiceId = controller.getOnlineVoiceIds()[0];
        }
        voiceWindow.setCheckedTTS(oldTTSMode, localVoiceId, onlineVoiceId);
        voiceWindow.setOnTTSVoiceChangedListener(new WindowTTSVoice.OnTTSVoiceChangeListener() {
            @Override
            public boolean onTTSChangeMode(int mode, String voiceId) {
                // Switching to online mode 1 without a network is refused with a toast, and
                // returning false tells the window the change did not happen.
                if (mode == 1 && AppConfig.getNetType() == -1) {
                    AppState.showToast(R.string.tts_tip_auto_switch_local);
                    return false;
                }
                ReadSettingsManager.getInstance().getReadConfig().changeTTSModeTo(mode);
                controller.setTTSMode(mode);
                return true;
            }

            @Override
            public void onTTSChangeVoice(int mode, String voiceId, String vName, int pos) {
                // Voice id and name are saved under the local (0) or online (1) settings and
                // reported with the 1-based list position. Then the voice is applied to the
                // controller, confirmed in the window and written to the player row.
                if (mode == 0) {
                    ReadSettingsManager.getInstance().getReadConfig().changeTTSVoiceLocalTo(voiceId);
                    ReadSettingsManager.getInstance().getReadConfig().changeTTSVoiceNameLocalTo(vName);
                    getPresenter().voicePoint("click_ttsplay_content", vName, voiceId, String.valueOf(pos + 1), "离线语音", "2391");
                } else if (mode == 1) {
                    ReadSettingsManager.getInstance().getReadConfig().changeTTSVoiceOnlineTo(voiceId);
                    ReadSettingsManager.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo(vName);
                    getPresenter().voicePoint("click_ttsplay_content", vName, voiceId, String.valueOf(pos + 1), "在线语音", "2391");
                }
                controller.setTTSVoice(voiceId);
                voiceWindow.changeVoiceSuccess(voiceId);
                notifyVoiceName(vName);
            }
        });

        // The window is shown and dismissed under key 900000012, which onBackPress and
        // refreshWindowVoiceStatus also check.
        mControl.show(900000012, voiceWindow);
        voiceWindow.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mControl.dissmiss(900000012);
            }
        });
    }

    public void refreshWindowVoiceStatus(int mode, String localVoiceId, String onlineVoiceId) {
        // Does nothing unless the voice window is currently showing; then it updates the selection
        // and mode shown in it.
        if (mControl.isShowing(900000012)) {
            if (voiceWindow != null) {
                voiceWindow.setCheckedTTS(mode, localVoiceId, onlineVoiceId);
                voiceWindow.changeMode();
            }
        }
    }

    @Override
    public boolean onBackPress() {
        // Back closes layers one at a time: the bottom dialog first, then the voice window. Only
        // when neither is open does it notify the presenter and finish. It always reports the
        // event as handled.
        if (isBottomDialogShowing()) {
            bottomDialog.hide();
            return true;
        }

        if (getWindowControl() != null && getWindowControl().isShowing(900000012)) {
            getWindowControl().dissmiss(900000012);
            return true;
        }
        if (mPresenter != null) {
            mPresenter.onBackPress();
        }
        finish();
        return true;
    }


    public void showBottomDialog(View view, int height, boolean animation) {
        // The dialog is added to the root's parent, so the root must already be attached. Before
        // that the call does nothing.
        if (rootLayout == null || rootLayout.getParent() == null) {
            return;
        }
        // Created once and reused; each call swaps in the given content view and height.
        if (bottomDialog == null) {
            bottomDialog = new BottomDialogView(getActivity());
            ((ViewGroup) rootLayout.getParent()).addView(bottomDialog);
        }
        bottomDialog.showArrow(animation);
        bottomDialog.setContainView(view, height);
        bottomDialog.setOnDismissListener(new BottomDialogView.DismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        bottomDialog.show();
    }

    @Override
    public boolean canRecyle() {
        // Always false, so this fragment is not marked as recyclable.
        return false;
    }

    private final AccountChangeCallback accountListener = new AccountChangeCallback() {
        @Override
        public boolean onBeforeAccountChange(String oldaccountName, String newaccoutName) {
            // Returns false before an account change, and forwards the after-change event to
            // onAccountChange.
            return false;
        }

        @Override
        public boolean onAfterAccountChange(String oldaccountName, String newaccountName) {
            onAccountChange(oldaccountName, newaccountName);
            return false;
        }
    };

    public void onAccountChange(String oldaccountName, String newaccountName) {
        if (assetManager != null && mPresenter != null && mPresenter.currentBook != null) {
            if (mPresenter.currentBook.getBookItem() != null && PluginBridge.isLoginSuccess()) {
                // Chapter assets are fetched again only when logged in, a book item is loaded, and
                // the old account name is non-null and differs from the new one.
                if (oldaccountName != null && !oldaccountName.equals(newaccountName) && assetManager != null) {

                    assetManager.fetchChapAssets(String.valueOf(mPresenter.currentBook.getBookItem().mBookID));
                }
            }
        }
    }
}
