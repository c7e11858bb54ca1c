/*
 * Shows a two-page text-to-speech voice picker over a dimmed backdrop, with online voices on page
 * 0 and offline voices on page 1, each in a two-column grid. Callers must feed it through init and
 * setCheckedTTS before build, because build copies the voice lists, selected id, mode and
 * restriction flag into the grid adapters and picks the opening page from them. A grid tap goes
 * through notifyVoiceSelected, which asks the listener to switch mode and, only if that is
 * accepted, reports the chosen voice. The caller then refreshes the highlight with
 * changeVoiceSuccess or changeMode. Below API 23, a set restriction flag keeps the offline page
 * out of reach.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.ReadComponent.TtsModule.Tts.TTSPlayerPresenter;
import com.torbedor.ReadComponent.TtsModule.Tts.adapter.VoiceListAdapter;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSVoice;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.view.widget.slidingBar.TTSVoiceSelectSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class WindowTTSVoice extends WindowBase {
    private TTSVoiceSelectSlidingTabStrip tabStrip;
    private VoicePagerAdapter pagerAdapter;
    private ZYViewPager viewPager;
    private ArrayList<View> pageViews;
    private GridView offlineGridView;
    private GridView onlineGridView;
    private VoiceListAdapter onlineAdapter;
    private VoiceListAdapter offlineAdapter;
    /**
     * Set from onPageSelected to the page just shown: 0 for online, 1 for offline.
     */
    private int currentPage;
    /**
     * Set by setCheckedTTS and by each accepted grid tap; build and changeMode read it to choose
     * the page to show.
     */
    private int mode;

    private List<TTSVoice> onlineVoices;
    private List<TTSVoice> offlineVoices;
    private String selectedVoiceId;
    /**
     * Set by init; combined with an API level below 23, it blocks the offline tab, swiping and the
     * offline opening page.
     */
    private boolean offlineRestricted;

    private TTSPlayerPresenter ttsManager;
    private OnTTSVoiceChangeListener voiceChangeListener;
    public ImageView backButton;

    public WindowTTSVoice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowTTSVoice(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The presenter's view must be a Fragment, or the cast throws ClassCastException. Only this
     * constructor sets ttsManager, which build passes to both adapters; the two XML constructors
     * leave it null.
     */
    public WindowTTSVoice(TTSPlayerPresenter manager) {
        super(((Fragment) manager.getView()).getContext());
        ttsManager = manager;
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();

        // The backdrop goes in at index 0 so it sits behind every later child, covering the window
        // with half-transparent black.
        View view = new View(getContext());
        view.setBackgroundColor(0x80000000);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(view, 0);

        ViewGroup v = (ViewGroup) layoutInflater.inflate(R.layout.pop_read_tts_voice, null);

        tabStrip = v.findViewById(R.id.sliding_tab);
        tabStrip.setTabTextSize(16);
        tabStrip.setDefaultColor(getResources().getColor(R.color.color_222222));
        tabStrip.setSelectedColor(getResources().getColor(R.color.theme_color_font));

        viewPager = v.findViewById(R.id.view_pager);

        backButton = v.findViewById(R.id.back);

        pagerAdapter = new VoicePagerAdapter();
        pageViews = new ArrayList<>();
        // Both grids share the same setup: two columns 12dp apart, 20dp top and bottom padding
        // that content can scroll into because clipToPadding is off, and a transparent selector so
        // pressed cells show no highlight.
        onlineGridView = new GridView(PluginBridge.getAppContext());
        onlineGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onlineGridView.setPadding(0, Util.dipToPixel(20), 0, Util.dipToPixel(20));
        onlineGridView.setClipToPadding(false);
        onlineGridView.setCacheColorHint(0);
        onlineGridView.setSelector(new ColorDrawable(0x00000000));
        onlineGridView.setVerticalScrollBarEnabled(false);
        onlineGridView.setVerticalScrollBarEnabled(false);
        onlineGridView.setHorizontalScrollBarEnabled(false);
        onlineGridView.setScrollingCacheEnabled(false);
        onlineGridView.setFadingEdgeLength(0);
        onlineGridView.setScrollbarFadingEnabled(false);
        onlineGridView.setNumColumns(2);
        onlineGridView.setHorizontalSpacing(Util.dipToPixel(12));
        onlineGridView.setVerticalSpacing(Util.dipToPixel(12));
        onlineGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The adapter receives whatever init left in onlineVoices. If init never ran, setData gets
        // null.
        onlineAdapter = new VoiceListAdapter(ttsManager, "在线语音", viewPager);
        onlineAdapter.setData(onlineVoices);
        onlineAdapter.setSelectedVoice(selectedVoiceId);

        onlineGridView.setAdapter(onlineAdapter);
        onlineGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that Util.inQuickClick reports as too quick are dropped, so a rapid double
                // tap cannot start two voice switches.
                if (Util.inQuickClick()) {
                    return;
                }
                TTSVoice item = (TTSVoice) onlineAdapter.getItem(position);
                notifyVoiceSelected(item, false, position);
            }
        });
        pageViews.add(onlineGridView);

        offlineGridView = new GridView(AppState.getAppContext());
        offlineGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        offlineGridView.setPadding(0, Util.dipToPixel(20), 0, Util.dipToPixel(20));
        offlineGridView.setClipToPadding(false);
        offlineGridView.setCacheColorHint(0);
        offlineGridView.setSelector(new ColorDrawable(0x00000000));
        offlineGridView.setVerticalScrollBarEnabled(false);
        offlineGridView.setVerticalScrollBarEnabled(false);
        offlineGridView.setHorizontalScrollBarEnabled(false);
        offlineGridView.setScrollingCacheEnabled(false);
        offlineGridView.setFadingEdgeLength(0);
        offlineGridView.setScrollbarFadingEnabled(false);
        offlineGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        offlineGridView.setNumColumns(2);
        offlineGridView.setHorizontalSpacing(Util.dipToPixel(12));
        offlineGridView.setVerticalSpacing(Util.dipToPixel(12));
        offlineAdapter = new VoiceListAdapter(ttsManager, "离线语音", viewPager);
        offlineAdapter.setData(offlineVoices);
        offlineAdapter.setSelectedVoice(selectedVoiceId);
        offlineGridView.setAdapter(offlineAdapter);
        offlineGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Util.inQuickClick()) {
                    return;
                }
                TTSVoice item = (TTSVoice) offlineAdapter.getItem(position);
                notifyVoiceSelected(item, true, position);

            }
        });
        pageViews.add(offlineGridView);
        // Online is added first, so index 0 is online and 1 is offline, matching getPageTitle and
        // the checks on position 0 and 1.
        pagerAdapter.changeDataAndNotifyChanged(pageViews);
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);

        tabStrip.setDelegateTabClickListener(new TTSVoiceSelectSlidingTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                // Example: below API 23 with the restriction set, tapping tab 1 forces page 0 and
                // shows a toast instead of switching. Every other tap simply selects its page.
                if (position == 1 && offlineRestricted && Build.VERSION.SDK_INT < 23) {
                    viewPager.setCurrentItem(0);
                    AppState.showToast("抱歉，离线音色因系统升级暂停使用");
                    return;
                }
                viewPager.setCurrentItem(position);
            }
        });

        tabStrip.setDelegatePageListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (position == 0) {
                    // Only the adapter of the page being shown is refreshed, so its cells redraw
                    // with the current selection.
                    onlineAdapter.notifyDataSetChanged();
                } else if (position == 1) {
                    offlineAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        addButtom(v);

        // mode 1 opens on page 0 and any other value on page 1, except that restricted offline
        // voices below API 23 also open on page 0. changeMode uses the same mapping.
        if (mode == 1 || (offlineRestricted && Build.VERSION.SDK_INT < 23)) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }

        // The same condition that blocks the offline tab also passes false to setCanScroll, so
        // swiping cannot reach page 1 either.
        if (offlineRestricted && Build.VERSION.SDK_INT < 23) {
            viewPager.setCanScroll(false);
        }

        setButtomBackground(R.drawable.bg_tts_voice_dialog);
        v.findViewById(R.id.line).setBackgroundColor(ReadColorSupportUtil.getThemeColor("theme_bg2", 0.1f));
    }

    /**
     * onTTSChangeMode is asked first. Its boolean result decides whether onTTSChangeVoice is
     * called at all.
     */
    public interface OnTTSVoiceChangeListener {
        boolean onTTSChangeMode(int newMode, String voiceName);
        void onTTSChangeVoice(int newMode, String id, String voiceName, int position);
    }

    /**
     * Serves the fixed list of page views. Each position always maps to the same View instance, so
     * isViewFromObject is an identity check.
     */
    class VoicePagerAdapter extends PagerAdapter {

        private List<View> views;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The bound check keeps destroyItem from throwing if the list was swapped for a
            // shorter one.
            if (position < views.size()) {
                View view = views.get(position);
                container.removeView(view);
            }
        }

        @Override
        public int getCount() {
            // Reports no pages until changeDataAndNotifyChanged supplies a list.
            return views == null ? 0 : views.size();
        }

        public void changeDataAndNotifyChanged(List<View> views) {
            this.views = views;
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.tts_baidi_online_voice);
                case 1:
                    return getResources().getString(R.string.tts_baidi_local_voice);
            }
            // Positions other than 0 and 1 get an empty title.
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same grid instance is added back each time the pager instantiates it. That works
            // because destroyItem removes it from the container first.
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Requires build to have run, since both adapters are created there. It reapplies
     * selectedVoiceId, which only setCheckedTTS changes, and then picks the page by the same rule
     * build uses.
     */
    public void changeMode() {
        offlineAdapter.setSelectedVoice(selectedVoiceId);
        offlineAdapter.notifyDataSetChanged();

        onlineAdapter.setSelectedVoice(selectedVoiceId);
        onlineAdapter.notifyDataSetChanged();

        if (mode == 1 || (offlineRestricted && Build.VERSION.SDK_INT < 23)) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Requires build. It marks voiceId as selected in both grids, so whichever list holds that id
     * shows it highlighted.
     */
    public void changeVoiceSuccess(String voiceId) {
        offlineAdapter.setSelectedVoice(voiceId);
        offlineAdapter.notifyDataSetChanged();
        onlineAdapter.setSelectedVoice(voiceId);
        onlineAdapter.notifyDataSetChanged();
    }

    /**
     * Voices are paired by index up to the shorter array. For example, 3 ids and 2 names give 2
     * voices. If either array of a pair is null, that list keeps its earlier value, which is null
     * before the first call.
     */
    public void init(String[] offlineIds, String[] offlineName, String[] onlineIds, String[]
            onlineName, boolean statusRestricted) {
        if (onlineIds != null && onlineName != null) {
            onlineVoices = new ArrayList<>();
            for (int i = 0; i < Math.min(onlineIds.length, onlineName.length); i++) {
                onlineVoices.add(new TTSVoice(onlineIds[i], onlineName[i]));
            }
        }

        if (offlineIds != null && offlineName != null) {
            offlineVoices = new ArrayList<>();
            for (int i = 0; i < Math.min(offlineIds.length, offlineName.length); i++) {
                offlineVoices.add(new TTSVoice(offlineIds[i], offlineName[i]));
            }
        }
        offlineRestricted = statusRestricted;
    }

    /**
     * Mode 1 takes the second name argument as the selected id. Every other value, including 0,
     * takes the first. The chosen id reaches the grids at build or on the next changeMode.
     */
    public void setCheckedTTS(int check, String onlineTTSName, String offlineTTSName) {
        mode = check;
        if (mode == 1) {
            selectedVoiceId = offlineTTSName;
        } else if (mode == 0) {
            selectedVoiceId = onlineTTSName;
        } else {
            selectedVoiceId = onlineTTSName;
        }
    }

    public void setOnTTSVoiceChangedListener(OnTTSVoiceChangeListener voiceChangeListener) {
        this.voiceChangeListener = voiceChangeListener;
    }

    /**
     * Does nothing without a listener. selectedVoiceId is left unchanged here, so the highlight
     * moves only when the caller answers with changeVoiceSuccess.
     */
    private void notifyVoiceSelected(TTSVoice voice, boolean isOffline, int position) {
        if (voiceChangeListener != null) {
            String voiceId = voice.getVoiceId();
            String voiceName = voice.getVoiceName();
            boolean handled = false;
            // mode 1 is the online page, mode 0 the offline page
            if (!isOffline) {
                handled = voiceChangeListener == null || voiceChangeListener.onTTSChangeMode(1, voiceId);
            } else {
                handled = voiceChangeListener == null || voiceChangeListener.onTTSChangeMode(0, voiceId);
            }
            // Only an accepted mode change updates mode and reports the voice id, name and grid
            // position. A refusal leaves everything as it was.
            if (handled) {
                if (voiceChangeListener != null) {
                    int tmpMode = isOffline ? 0 : 1;
                    mode = tmpMode;
                    voiceChangeListener.onTTSChangeVoice(tmpMode, voiceId, voiceName, position);
                }
            }
        }
    }
}
