/*
 * Shows a floating menu over a text selection with highlight, color, note, copy, share, error,
 * translate and dictionary actions, plus a growing dictionary panel. A constructor records the
 * anchor and checks the dictionary plugin state, and build inflates and wires the views. setParams
 * or refreshDictLayout then registers a DictLayoutListener that sizes and places the menu once
 * dictReady is set. Lookups start from setShowDictText or translate, and a DictTranslateCallback
 * fills dictContainer with results. Button taps become an integer type passed to the registered
 * listeners; most methods touch views and so need build first.
 */
package com.torbedor.iReader.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.dict.DictFacade;
import com.torbedor.iReader.dict.DictResult;
import com.torbedor.iReader.dict.TranslateListener;
import com.torbedor.iReader.fileDownload.DownloadPaths;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.DictHighlightLinearLayout;
import com.torbedor.iReader.newidea.Contents;
import com.torbedor.iReader.newidea.ExposeHelper;
import com.torbedor.iReader.plugin.DictPlugin;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.ZipPlugin;
import com.torbedor.iReader.read.Core.Class.TwoPoints;
import com.torbedor.iReader.task.TaskManager;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.ListenerScrollView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class WindowReadHighlight extends AbsWindow
{
    private View         dictPoint;
    private TextView     dictButtonText;
    private TextView     noteButton;
    private TextView     copyButton;
    private TextView     translateButton;
    private TextView     errorButton;
    private TextView     shareButton;
    private TextView     knowledgeButton;
    private TextView     baikeButton;
    private TextView     baiduButton;
    private Animation    popAnimation;
    private RelativeLayout dictLayout;
    /**
     * Height animator started by showMenu; while it runs, further animated resizes are skipped
     * rather than restarted.
     */
    private ValueAnimator    posAnimator;
    private TextView     lineClearButton;
    private TextView     colorSelector;
    private RelativeLayout colorLayout;
    private ImageView    orangeButton;
    private ImageView    greenButton;
    private ImageView    blueButton;
    private ImageView    purpleButton;
    private ImageView    panView;
    private ListenerScrollView iconScroll;
    private View         shadowLeft;
    private View         shadowRight;
    private View         supportByView;
    /**
     * Package-private, like menuView, the size and position fields, dictReady, showDictLayout and
     * the dictionary views, because DictLayoutListener reads and writes them directly.
     */
    TextView             supportByText;
    private TextView     dictTitle;
    /**
     * Root of the inflated menu; null until build runs, which DictLayoutListener checks before
     * calling showMenu.
     */
    View                 menuView;
    int                  menuWidthPx;
    /**
     * Current menu height in pixels. setParams and every DictLayoutListener run reset it to 81dp,
     * and the listener then adds the dictionary area.
     */
    int                  menuHeightPx;
    private HighlightClickListener           clickListener;
    private HighlightTextClickListener       textClickListener;
    private View.OnClickListener             dictClickListener;

    /**
     * Left margin given to the menu's first layout params in build, before any listener has placed
     * it.
     */
    private int                              anchorPosition;

    private TwoPoints                        anchorLayout;
    /**
     * Set by the layout listener: 0 places the menu above the anchor, 1 below it, 2 vertically
     * centred. It selects the pop animation and decides whether showMenu slides the top edge.
     */
    int          positionMode;

    private boolean                     showErrorButton;
    /**
     * When false, build hides knowledgeButton; noteButton is governed by noteHidden instead.
     */
    private boolean                     showNote                          = false;

    int                                 menuLeft;
    int                                 menuTop;
    private int                                 menuWidth;

    /**
     * Fixed at 81dp by the main constructor; used for the initial layout size and the default top
     * offset.
     */
    private int                                 menuHeight;

    private int                                 defaultTop;
    /**
     * True while the loading placeholder is in dictContainer; showSupportBy keeps the attribution
     * hidden during that time.
     */
    private boolean dictLoading             = false;
    /**
     * Set by the two long-press constructors; makes the line button report type 11 unless
     * showRubber is set.
     */
    private boolean       longPressMode;
    private int                                 lastTopMargin;
    /**
     * Holds the menu height applied by the previous showMenu call and is the start value of the
     * next animated resize; lastTopMargin likewise holds the previous top.
     */
    private int                                 currentTopY;

    private int anchorLeft;

    /**
     * anchorLeft and screenHeight are saved by setParams so that refreshDictLayout can repeat the
     * placement after each lookup.
     */
    private int screenHeight;

    /**
     * Current highlight color, compared against the four constants assigned by the color buttons;
     * any other value is treated like the first one.
     */
    private int paintColor;

    /**
     * When true, build labels the line button for clearing and hides panView, and
     * updateCompoundIcon shows the color selector; a tap on the line button then reports type 5.
     */
    private boolean showRubber;

    private boolean clickNoteFlag;

    /**
     * Text stored by setDictText; translate() and the retry links look it up again, and
     * getTranslateKeys returns it.
     */
    private String translateText;

    /**
     * The isChinese argument of setDictText. Together with textIsChinese and translateWithPrefix
     * it decides whether the attribution line is clickable.
     */
    private boolean translateFlag;

    /**
     * Whether the text passed to setShowDictText was detected as Chinese; also picks the source
     * and target language of the translation page.
     */
    private boolean textIsChinese;

    /**
     * When set, getDictLayoutChildrenViewMargins adds 41dp for the dictionary's child margins.
     */
    private boolean dictVisible;

    /**
     * True when translate() was asked to add the prefix marker; it keeps the attribution link
     * enabled for Chinese text.
     */
    private boolean translateWithPrefix;

    /**
     * Dictionary provider from setDictText. When null, translate() sends lookups to DictFacade and
     * the callback is marked isCiBa.
     */
    private PluginBridge.DictProvider translator;

    /**
     * Keyed by the orientation value passed to onExpose; the first report for each key is handled
     * and later ones return early.
     */
    private Map<Integer, Boolean> exposedIds = new HashMap<>();

    private ExposeHelper          exposeHelper     = new ExposeHelper();

    private boolean noteHidden                      = false;
    /**
     * Gate for DictLayoutListener: layout passes are ignored until this is true. Lookup paths set
     * it, and a following layout pass then lets a pending listener run.
     */
    boolean dictReady;
    boolean showDictLayout            = false;
    /**
     * True only while the guide scroll animation is running; touch handling then swallows events.
     */
    private boolean guideRunning;

    DictHighlightLinearLayout midLayout;

    ScrollView dictScroll;
    LinearLayout dictContainer;
    View searchRow;
    /**
     * Loading placeholder, inflated once and reused by every showLoading call.
     */
    private View loadingView;

    /**
     * Delegates to the eight-argument constructor, where index becomes the initial left margin,
     * hasMenu becomes showErrorButton and unusedP3 becomes positionMode.
     */
    public WindowReadHighlight(Context context, TwoPoints anchor, int index, int unusedP1, int menuWidth, int unusedP2, int unusedP3, boolean hasError,
            boolean hasMenu)
    {
        this(context, anchor, index, unusedP1, menuWidth, unusedP2, unusedP3, hasMenu);
        showNote = false;
    }

    @Override
    public void onEnterAnimation()
    {

    }

    @Override
    public void onCloseAnimation()
    {

    }

    /**
     * Tests against menuView's bounds in its parent's coordinates, so x and y must be in that
     * space; menuView must already be built.
     */
    @Override
    protected boolean isTouchInside(float x, float y)
    {
        Rect r = new Rect(menuView.getLeft(), menuView.getTop(), menuView.getRight(), menuView.getBottom());
        return r.contains((int) x, (int) y);
    }

    /**
     * Shows the color selector only in rubber mode, with a 24dp top icon matching paintColor;
     * colors outside the four known constants get the orange icon.
     */
    private void updateCompoundIcon()
    {
        if (showRubber)
        {
            colorSelector.setVisibility(View.VISIBLE);
            Drawable d = null;
            switch (paintColor)
            {
            case -36352:
                d = getResources().getDrawable(R.drawable.highlight_color_orange);
                break;
            case -11093194:
                d = getResources().getDrawable(R.drawable.highlight_color_green);
                break;
            case -12408335:
                d = getResources().getDrawable(R.drawable.highlight_color_blue);
                break;
            case -6004769:
                d = getResources().getDrawable(R.drawable.highlight_color_purple);
                break;
            default:
                d = getResources().getDrawable(R.drawable.highlight_color_orange);
                break;
            }
            if (d != null)
            {
                int width = Util.dipToPixel(getContext(), 24);
                d.setBounds(0, 0, width, width);
                colorSelector.setCompoundDrawables(null, d, null, null);
            }
        }
        else
        {
            colorSelector.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 0 pops up from below and mode 1 down from above, each over 300ms. For mode 2 the
     * previously loaded animation is kept, which in a fresh window is the one build loaded.
     */
    final void loadPopAnimation()
    {
        midLayout.setPosition(positionMode);
        switch (positionMode)
        {
        case 0:// 下弹上
            popAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_bottom);
            popAnimation.setDuration(300);
            break;
        case 1://上弹下
            popAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
            popAnimation.setDuration(300);
            break;
        }
    }

    /**
     * Each call replaces the scroll's touch listener. During a drag the left shadow appears once
     * scrollX reaches 1; returning false leaves the scroll view handling the touch itself.
     */
    private void setupScrollListeners()
    {
        iconScroll.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    if (v.getScrollX() < 1)
                    {
                        shadowLeft.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        shadowLeft.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
        // Posted so the check runs after layout, when canScrollHorizontally reflects the measured
        // width. With overflow to the right only the right shadow shows; otherwise both are
        // removed.
        lineClearButton.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (iconScroll.canScrollHorizontally(1))
                {
                    shadowLeft.setVisibility(View.INVISIBLE);
                    shadowRight.setVisibility(View.VISIBLE);
                }
                else
                {
                    shadowLeft.setVisibility(View.GONE);
                    shadowRight.setVisibility(View.GONE);
                }
            }
        });
    }

    //已添加本地插件并且已安装
    private boolean isDictPluginReady(DictPlugin dictPlugin)
    {
        // All three must hold: the plugin object exists, its meta file exists in the plugin
        // directory, and it reports itself installed.
        return dictPlugin != null &&
                FileUtil.isExist(PluginUtil.getPlugDir("plugin_dict2") +
                "plugin.meta") &&
                dictPlugin.isInstall(0.0, false);
    }

    /**
     * Looks up translateText again; the translate button calls it with the prefix and the retry
     * links call it without. It resets the panel to the loading placeholder, routes the query to
     * translator or DictFacade, and registers a layout listener so the menu is resized.
     */
    private void translate(boolean isTransferShow)
    {

        // Empty or null text leaves all state unchanged.
        if (StringUtil.isEmptyNull(translateText))
        {
            return;
        }
        dictReady = true;
        translateWithPrefix = isTransferShow;
        dictVisible = true;

        baiduButton.setText(translator == null ? R.string.high_line_dict_baidu : R.string.yd_more_translate);
        DictTranslateCallback callback = new DictTranslateCallback(translateText);
        callback.setIsCiBa(translator == null);

        Boolean isChinese = StringUtil.isChinese(translateText);
        String finalDictText = translateText;

        // The prefix marker is added only for Chinese text in prefix mode; the title and
        // translation page still use the unmarked text, because the callback was built from
        // translateText.
        if (isChinese)
        {
            if (isTransferShow)
            {
                finalDictText = translateText + "##_TRANSLATE_PREFIX_##";
            }
        }

        callback.showLoading();
        // Non-Chinese text longer than 300 characters is not sent; the placeholder shows the
        // message instead. A 301-character English selection, for example, stops here.
        if (!isChinese && translateText.length() > 300)
        {
            callback.TranslateCancel("选中内容太多，请查看百度翻译。");
            refreshDictLayout();
            return;
        }

        if (translator == null)
        {
            DictFacade.translateWord(finalDictText, callback);
        }
        else
        {
            translator.translateWord(finalDictText, callback);
        }

        refreshDictLayout();
    }

    /**
     * Sets a square top compound drawable; width is in pixels.
     */
    private void setIconDrawable(TextView textView, int drawableId, int width)
    {

        Drawable leftDrawable = getResources().getDrawable(drawableId);
        leftDrawable.setBounds(0, 0, width, width);
        textView.setCompoundDrawables(null, leftDrawable, null, null);
    }

    /**
     * Animates only when no pop animation is requested and the menu grew since the last call.
     * Example: a height change from 162 to 500 with position 0 animates the height over 100ms
     * while the top slides from the old top to menuTop. Position 1 keeps the top fixed, so the
     * menu grows downward. Otherwise the final params apply at once, with the pop animation if
     * requested.
     */
    final void showMenu(boolean showAnimation, int position)
    {
        boolean isUseAnimator = !showAnimation && currentTopY < menuHeightPx;
        //需要动画但动画仍在运行时，不再处理
        if (isUseAnimator && posAnimator != null && posAnimator.isRunning())
        {
            // Returning here also skips the bookkeeping at the end, so currentTopY and
            // lastTopMargin keep their earlier values.
            return;
        }
        if (isUseAnimator)
        {
            menuView.setVisibility(View.VISIBLE);
            posAnimator = ValueAnimator.ofFloat(currentTopY, menuHeightPx);
            final int startTop = lastTopMargin;
            final int endTOp = menuTop;
            posAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    float layoutHeight = (float) animation.getAnimatedValue();
                    float animatedFLoatValue = animation.getAnimatedFraction();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(menuWidthPx, (int) layoutHeight);
                    params.leftMargin = menuLeft;
                    if (position == 0 || position == 2)
                    {
                        params.topMargin = (int) (startTop + (endTOp - startTop) * animatedFLoatValue);
                    }
                    else
                    {
                        params.topMargin = endTOp;
                    }
                    menuView.setLayoutParams(params);
                }
            });
            posAnimator.setDuration(100);
            posAnimator.start();
        }
        else
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(menuWidthPx, menuHeightPx);
            params.leftMargin = menuLeft;
            params.topMargin = menuTop;
            menuView.setLayoutParams(params);

            menuView.setVisibility(View.VISIBLE);
            if (showAnimation)
            {
                menuView.startAnimation(popAnimation);
            }
        }
        // Recorded for the next call: growth is measured from this height and the next slide
        // starts from this top.
        currentTopY = menuHeightPx;
        lastTopMargin = menuTop;
    }

    /**
     * Repeats placement with a 10dp side margin, 5dp anchor spacing and no pop animation. It
     * reuses the anchorLeft and screenHeight saved by setParams and the anchor given to the
     * constructor.
     */
    private void refreshDictLayout()
    {

        int marginLeftRight = Util.dipToPixel(PluginBridge.getAppContext(), 10);
        int offset;
        int offset2 = Util.dipToPixel(PluginBridge.getAppContext(), 60);
        offset = Util.dipToPixel(PluginBridge.getAppContext(), 5);

        addLayoutListener(anchorLayout, anchorLeft, screenHeight, positionMode, offset, marginLeftRight, false);
    }

    /**
     * The DictLayoutListener constructor takes the margin before the height and the spacing after
     * the anchor, so the arguments are reordered here. Each call adds a new listener, which acts
     * on a later layout pass once dictReady is true.
     */
    private void addLayoutListener(TwoPoints anchor, int menuLeft2, int localHeight, int positionMode, int offset, int dictMarginLeft, boolean animate)
    {
        dictContainer.getViewTreeObserver().addOnGlobalLayoutListener(new DictLayoutListener(this, menuLeft2, dictMarginLeft, localHeight, anchor, offset, animate));
    }

    /**
     * Returns 41dp when a lookup has made the dictionary visible, otherwise 0; DictLayoutListener
     * adds it to the menu height.
     */
    final int getDictLayoutChildrenViewMargins()
    {
        int topMargin = 0;
        if (dictVisible)
        {
            topMargin = Util.dipToPixel(41);
        }
        LogUtil.D("dict_debug", "getDictLayoutChildrenViewMargins= " + topMargin);
        return topMargin;
    }

    /**
     * Replaces the selector with the four color buttons. Orange starts visible and the others stay
     * invisible until their entrance begins.
     */
    private void showColorPicker()
    {
        colorSelector.setVisibility(View.GONE);
        colorLayout.setVisibility(View.VISIBLE);
        orangeButton.setVisibility(View.VISIBLE);
        greenButton.setVisibility(View.INVISIBLE);
        blueButton.setVisibility(View.INVISIBLE);
        purpleButton.setVisibility(View.INVISIBLE);
        setupScrollListeners();
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        // One button step, the diameter plus the left margin; the action buttons start four steps
        // to the left.
        float distance = AppState.getResources().getDimensionPixelSize(R.dimen.highlight_color_diameter)
                + AppState.getResources().getDimensionPixelSize(R.dimen.highlight_color_margin_left);
        // One flag per color so each entrance starts once; an array because the anonymous listener
        // can only capture effectively final locals.
        final boolean[] isStarted = { false, false, false, false };

        final ObjectAnimator orangeAlphaAnimator = ObjectAnimator.ofFloat(orangeButton, "alpha", new float[] { 0f, 1f });
        orangeAlphaAnimator.setInterpolator(interpolator);
        orangeAlphaAnimator.setDuration(100);

        final ObjectAnimator greenTranslationAnimator = ObjectAnimator.ofFloat(greenButton, "translationX", new float[] { -distance, 0 });
        greenTranslationAnimator.setInterpolator(interpolator);
        greenTranslationAnimator.setDuration(100);

        final ObjectAnimator blueTranslationAnimator = ObjectAnimator.ofFloat(blueButton, "translationX", new float[] { -distance, 0f });
        blueTranslationAnimator.setInterpolator(interpolator);
        blueTranslationAnimator.setDuration(100);

        final ObjectAnimator purpleTranslationAnimator = ObjectAnimator.ofFloat(purpleButton, "translationX", new float[] { -distance, 0f });
        purpleTranslationAnimator.setInterpolator(interpolator);
        purpleTranslationAnimator.setDuration(100);

        // The copy and error buttons, plus the dictionary entry and baike button when visible,
        // slide back over 400ms as one set.
        ObjectAnimator copyBtnTransAnimator = ObjectAnimator.ofFloat(copyButton, "translationX", new float[] { -distance * 4, 0f });
        ObjectAnimator translateBtnTransAnimator = ObjectAnimator.ofFloat(errorButton, "translationX", new float[] { -distance * 4, 0f });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(interpolator);
        AnimatorSet.Builder builder = animatorSet.play(copyBtnTransAnimator);
        if (dictLayout.getVisibility() == View.VISIBLE)
        {
            ObjectAnimator dictLayoutTransAnimator = ObjectAnimator.ofFloat(dictLayout, "translationX", new float[] { -distance * 4, 0f });
            builder.with(dictLayoutTransAnimator);
        }
        if (baikeButton.getVisibility() == View.VISIBLE)
        {
            ObjectAnimator baikeTransAnimator = ObjectAnimator.ofFloat(baikeButton, "translationX", new float[] { -distance * 4, 0f });
            builder.with(baikeTransAnimator);
        }
        builder.with(translateBtnTransAnimator);
        // Staggers the color entrances from the copy animation's progress: orange on the first
        // frame, then green, blue and purple after 25%, 50% and 75%. The else-if chain starts at
        // most one per frame, so a frame past 75% with green still pending starts only green and
        // leaves blue and purple to later frames.
        copyBtnTransAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float animatedFLoatValue = animation.getAnimatedFraction();
                if (!isStarted[0])
                {
                    isStarted[0] = true;
                    orangeAlphaAnimator.start();
                    orangeButton.setVisibility(View.VISIBLE);
                }
                else if (!isStarted[1] && animatedFLoatValue > 0.25)
                {
                    isStarted[1] = true;
                    greenTranslationAnimator.start();
                    greenButton.setVisibility(View.VISIBLE);

                }
                else if (!isStarted[2] && animatedFLoatValue > 0.5)
                {
                    isStarted[2] = true;
                    blueTranslationAnimator.start();
                    blueButton.setVisibility(View.VISIBLE);

                }
                else if (!isStarted[3] && animatedFLoatValue > 0.75)
                {
                    isStarted[3] = true;
                    purpleTranslationAnimator.start();
                    purpleButton.setVisibility(View.VISIBLE);
                }
            }
        });
        animatorSet.start();
    }

    /**
     * True only when the current activity exists, is not finishing and has a local class name
     * containing the PDF activity name; any throwable is logged and gives false.
     */
    private boolean isPdfActivity()
    {
        Activity currentActivity = null;
        currentActivity = PluginBridge.getCurrActivity();
        if (currentActivity != null)
        {
            try
            {
                if (!currentActivity.isFinishing() && currentActivity.getLocalClassName().contains("ActivityPDF2"))
                {
                    return true;
                }
            }
            catch (Throwable e)
            {
                LogUtil.E("WindowReadHighlight", e.getMessage());
            }
        }
        return false;
    }

    /**
     * The translate button is shown only when the plugin_dict2 plugin is created and passes
     * isDictPluginReady; otherwise it is hidden.
     */
    private void checkDictPlugin()
    {
        DictPlugin dictPlugin = (DictPlugin) PluginFactory.createPlugin("plugin_dict2");
        //插件未加载，即查词本地插件还未被加载
        if (dictPlugin == null)
        {
            translateButton.setVisibility(View.GONE);
            return;
        }
        //已安装插件
        if (isDictPluginReady(dictPlugin))
        {
            translateButton.setVisibility(View.VISIBLE);
            return;
        }

        translateButton.setVisibility(View.GONE);
    }

    /**
     * Plays a hint that scrolls the button row left by its overflow and back over one second, then
     * stores the guideHighlight flag. The check is posted so that widths are measured. With no
     * overflow nothing plays and the flag stays unset, so the next build tries again.
     */
    private void showGuideAnimation()
    {
        guideRunning = false;
        if (!SocketPreferences.getInstance().getBoolean("guideHighlight", false))
        {
            lineClearButton.post(new Runnable()
            {
                @Override
                public void run()
                {
                    LinearLayout container = (LinearLayout) lineClearButton.getParent();
                    HorizontalScrollView scrollView = (HorizontalScrollView) container.getParent();
                    float delta = container.getWidth() - scrollView.getWidth();
                    if (delta > 0)
                    {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(container, "translationX", new float[] { 0f, -delta, 0f });
                        objectAnimator.setDuration(1000);
                        objectAnimator.addListener(new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                super.onAnimationEnd(animation);
                                guideRunning = false;
                                SocketPreferences.getInstance().setBoolean("guideHighlight", true);
                            }
                        });
                        objectAnimator.start();
                        // Set after start; onInterceptTouchEvent and onTouchEvent swallow touches
                        // until the end listener clears it.
                        guideRunning = true;
                    }
                }
            });
        }
    }

    /**
     * Resets all four color buttons to the blank background and marks the one matching paintColor;
     * unknown colors mark orange.
     */
    private void updateColorBackground()
    {
        orangeButton.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);
        greenButton.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);
        blueButton.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);
        purpleButton.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);
        switch (paintColor)
        {
        case -36352:
            orangeButton.setBackgroundResource(R.drawable.img_color_white);
            break;
        case -11093194:
            greenButton.setBackgroundResource(R.drawable.img_color_white);
            break;
        case -12408335:
            blueButton.setBackgroundResource(R.drawable.img_color_white);
            break;
        case -6004769:
            purpleButton.setBackgroundResource(R.drawable.img_color_white);
            break;
        default:
            orangeButton.setBackgroundResource(R.drawable.img_color_white);
            break;
        }
    }

    /**
     * Derives the static dictPluginState, shared by all windows, from the installed plugins; build
     * reads it. Example: plugin_dict2 installed with an intact dictionary file gives 4. It drops
     * to 2 when the stored version is older than the newest, a download task exists and the plugin
     * reports an update from cached meta.
     */
    private void checkDictState()
    {
        dictPluginState = 1;
        DictPlugin dictPlugin = (DictPlugin) PluginFactory.createPlugin("plugin_dict2");
        if (dictPlugin != null && dictPlugin.isInstall(0.0, false))
        {
            if (dictPlugin.isDirtFileIntact())
            {
                dictPluginState = 4;
                float dictVersion = SocketPreferences.getInstance().getFloat("plugin_dict2_version", 0.0F);
                double newestDictVersion = PluginUtil.getPluginNewestVersion("plugin_dict2");
                if (dictVersion < newestDictVersion)
                {
                    String id = DownloadPaths.getDownloadFullPath("plugin_dict2");
                    if (FileDownloadManager.getInstance().getTask(id) != null && dictPlugin.hasUpdateWithCacheMeta(newestDictVersion))
                    {
                        dictPluginState = 2;
                    }
                }
            }
        }

        //本地查词插件
        if (1 == dictPluginState)
        {
            // The older plugin_dict is checked only while the state is still 1. If installed, it
            // gives 3 when the stored plugin_dict2 version is older than the newest, else 4.
            ZipPlugin dictZipPlugin = (ZipPlugin) PluginFactory.createPlugin("plugin_dict");
            if (dictZipPlugin != null
                    && FileUtil.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta")
                    && dictZipPlugin.isInstall(0.0, false))
            {
                float dictVersion = SocketPreferences.getInstance().getFloat("plugin_dict2_version", 0.0F);
                if (dictVersion < PluginUtil.getPluginNewestVersion("plugin_dict2"))
                {
                    dictPluginState = 3;
                }
                else
                {
                    dictPluginState = 4;
                }
            }
        }

        // dictReady starts true only when no plugin is usable; otherwise it stays false until a
        // lookup path sets it.
        if (1 == dictPluginState)
        {
            dictReady = true;
        }
        else
        {
            dictReady = false;
        }
    }

    /**
     * Maps the tapped view to a button type and notifies both listeners; the color selector only
     * opens the picker and notifies nobody.
     */
    private View.OnClickListener menuClickHandler = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            int btnType = 0;
            String selectText = "";
            if (id == R.id.tex_read_highlight_pan)
            {
                btnType = 0;
            }
            else if (id == R.id.highlight_color_selector)
            {
                updateColorBackground();
                showColorPicker();
                return;
            }
            else if (id == R.id.tex_read_highlight_orange)
            {
                paintColor = -36352;
                updateColorBackground();
                btnType = 1;
            }
            else if (id == R.id.tex_read_highlight_green)
            {
                paintColor = -11093194;
                updateColorBackground();
                btnType = 2;
            }
            else if (id == R.id.tex_read_highlight_blue)
            {
                paintColor = -12408335;
                updateColorBackground();
                btnType = 3;
            }
            else if (id == R.id.tex_read_highlight_purple)
            {
                paintColor = -6004769;
                updateColorBackground();
                btnType = 4;
            }
            else if (id == R.id.tex_read_highlight_line_clear)
            {
                // The line button's type depends on mode: rubber gives 5, long-press gives 11,
                // otherwise the type of the current color. A paintColor set by the green button,
                // for example, gives 2.
                if (showRubber)
                {
                    btnType = 5;
                }
                else if (longPressMode)
                {
                    btnType = 11;
                }
                else
                {
                    // 划线按钮类型随当前颜色变化
                    switch (paintColor)
                    {
                    case -36352:
                        btnType = 1;
                        break;
                    case -11093194:
                        btnType = 2;
                        break;
                    case -12408335:
                        btnType = 3;
                        break;
                    case -6004769:
                        btnType = 4;
                        break;
                    default:
                        btnType = 1;
                        break;
                    }
                }
            }
            else if (id == R.id.tex_read_highlight_note)
            {
                btnType = 6;
            }
            else if (id == R.id.tex_read_highlight_copy)
            {
                btnType = 7;
            }
            else if (id == R.id.tex_read_highlight_err)
            {
                btnType = 8;
            }
            else if (id == R.id.tex_read_highlight_share)
            {
                btnType = 9;
            }
            else if (id == R.id.tex_read_highlight_dict_layout)
            {
                btnType = 10;
                selectText = dictButtonText.getText().toString();
            }
            else if (id == R.id.tex_read_highlight_knowledge)
            {
                btnType = 12;
            }
            else if (id == R.id.tex_read_highlight_transalte)
            {
                // The translate button starts a lookup of translateText before the listeners are
                // told.
                btnType = 13;
                translate(true);
            }
            // The dictionary entry supplies its label text; other TextViews supply their own text,
            // and image buttons leave it empty.
            if (StringUtil.isEmpty(selectText) && v instanceof TextView)
            {
                selectText = ((TextView) v).getText().toString();
            }

            if (clickListener != null)
            {
                clickListener.onClick(btnType);
            }

            if (textClickListener != null)
            {
                textClickListener.onClick(btnType, selectText);
            }
        }
    };

    /**
     * Inflates the menu hidden, binds its views, sets icons and labels for the current flags and
     * decides dictionary entry visibility from dictPluginState. setPaintColor, setShowRubber,
     * setIsClickHighLightNote and setDictListener must be called before this to affect it.
     */
    @Override
    public void build(int level)
    {
        super.build(level);

        // Default pop animation, used until loadPopAnimation replaces it for mode 0 or 1.
        popAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
        popAnimation.setDuration(300);
        disableAnimation();

        // Kept invisible until showMenu places it.
        menuView = RelativeLayout.inflate(getContext(), R.layout.read_highlight_menu, null);
        menuView.setVisibility(View.INVISIBLE);

        // Provisional size and position from the constructor; DictLayoutListener and showMenu
        // replace them.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(menuWidth, menuHeight);
        layoutParams.leftMargin = anchorPosition;
        layoutParams.topMargin = defaultTop;
        menuView.setLayoutParams(layoutParams);

        panView = menuView.findViewById(R.id.tex_read_highlight_pan);
        iconScroll = menuView.findViewById(R.id.highlight_icon_scroll_layout);
        shadowLeft = menuView.findViewById(R.id.scroll_shadow_left);
        shadowRight = menuView.findViewById(R.id.scroll_shadow_right);
        colorSelector = menuView.findViewById(R.id.highlight_color_selector);
        colorLayout = menuView.findViewById(R.id.color_layout);
        orangeButton = menuView.findViewById(R.id.tex_read_highlight_orange);
        greenButton = menuView.findViewById(R.id.tex_read_highlight_green);
        blueButton = menuView.findViewById(R.id.tex_read_highlight_blue);
        purpleButton = menuView.findViewById(R.id.tex_read_highlight_purple);
        lineClearButton = menuView.findViewById(R.id.tex_read_highlight_line_clear);
        noteButton = menuView.findViewById(R.id.tex_read_highlight_note);
        knowledgeButton = menuView.findViewById(R.id.tex_read_highlight_knowledge);
        copyButton = menuView.findViewById(R.id.tex_read_highlight_copy);
        translateButton = menuView.findViewById(R.id.tex_read_highlight_transalte);
        errorButton = menuView.findViewById(R.id.tex_read_highlight_err);
        shareButton = menuView.findViewById(R.id.tex_read_highlight_share);

        dictLayout = menuView.findViewById(R.id.tex_read_highlight_dict_layout);
        dictPoint = menuView.findViewById(R.id.tex_read_highlight_dict_point);
        dictButtonText = menuView.findViewById(R.id.tex_read_highlight_dict);
        baikeButton = menuView.findViewById(R.id.tex_read_highlight_baike);

        midLayout = menuView.findViewById(R.id.layout_read_hight_mid);
        dictScroll = menuView.findViewById(R.id.dict_scroll);
        dictContainer = menuView.findViewById(R.id.layout_dict);

        dictTitle = menuView.findViewById(R.id.dict_title);
        searchRow = menuView.findViewById(R.id.dict_search_rl);
        baiduButton = menuView.findViewById(R.id.dict_baidu);
        supportByView = menuView.findViewById(R.id.dict_by);
        supportByText = menuView.findViewById(R.id.dict_text);
        // Setting a listener makes the attribution area clickable, so taps on it are consumed
        // there instead of reaching the views behind it.
        supportByView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        int iconWidth = Util.dipToPixel(getContext(), 24);
        setIconDrawable(shareButton, R.drawable.icon_hignlight_share, iconWidth);
        setIconDrawable(noteButton, R.drawable.icon_hignlight_idea, iconWidth);
        setIconDrawable(knowledgeButton, R.drawable.icon_hignlight_knowledge, iconWidth);
        setIconDrawable(lineClearButton, showRubber ? R.drawable.icon_hignlight_lineation_clear : R.drawable.icon_hignlight_lineation, iconWidth);
        setIconDrawable(colorSelector, R.drawable.highlight_color_orange, iconWidth);
        setIconDrawable(copyButton, R.drawable.icon_hignlight_copy, iconWidth);
        setIconDrawable(translateButton, R.drawable.icon_highlight_translate, iconWidth);
        setIconDrawable(dictButtonText, R.drawable.icon_hignlight_dict, iconWidth);
        setIconDrawable(baikeButton, R.drawable.icon_hignlight_baike, iconWidth);
        setIconDrawable(errorButton, R.drawable.icon_hignlight_recovery, iconWidth);

        midLayout.setTwoPointF(anchorLayout);

        // Same for the search row.
        searchRow.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        // The tags tell the two buttons apart for the shared dictClickListener, which is attached
        // only if it was set before build.
        baiduButton.setText(R.string.high_line_dict_baidu);
        baiduButton.setTag(Integer.valueOf(5));
        baikeButton.setTag(Integer.valueOf(3));
        if (dictClickListener != null)
        {
            baiduButton.setOnClickListener(dictClickListener);
            baikeButton.setOnClickListener(dictClickListener);
        }

        if (!showRubber)
        {
            lineClearButton.setText(AppState.getString(R.string.read_line));
        }
        if (showRubber)
        {
            lineClearButton.setText(AppState.getString(R.string.read_clear));
            panView.setVisibility(View.GONE);
        }
        else
        {
            lineClearButton.setText(AppState.getString(R.string.read_line));
        }
        // With state 4 the entry is hidden only inside the PDF activity, where a feature task is
        // also queued; otherwise it keeps its inflated visibility. States 2 and 3 show it with its
        // dot, and any other state shows it without.
        if (dictPluginState == 4)
        {
            if (isPdfActivity())
            {
                TaskManager.getInstance().addFeatureTask(1);
                dictLayout.setVisibility(View.GONE);
                dictButtonText.setVisibility(View.GONE);
                dictPoint.setVisibility(View.GONE);
            }
            baiduButton.setVisibility(View.GONE);
        }
        else
        {
            if (dictPluginState == 3
                    || dictPluginState == 2)
            {
                dictLayout.setVisibility(View.VISIBLE);
                dictButtonText.setVisibility(View.VISIBLE);
                dictPoint.setVisibility(View.VISIBLE);
                baiduButton.setVisibility(View.GONE);
            }
            else
            {
                dictLayout.setVisibility(View.VISIBLE);
                dictButtonText.setVisibility(View.VISIBLE);
                dictPoint.setVisibility(View.GONE);
                baiduButton.setVisibility(View.GONE);
            }
        }

        noteButton.setText(getResources().getString(clickNoteFlag ? R.string.high_line_update_idea : R.string.high_line_idea));

        // loadPopAnimation uses the positionMode from the constructor; the layout listener reloads
        // it after placement.
        setupScrollListeners();
        updateCompoundIcon();
        loadPopAnimation();
        panView.setOnClickListener(menuClickHandler);
        colorSelector.setOnClickListener(menuClickHandler);
        orangeButton.setOnClickListener(menuClickHandler);
        greenButton.setOnClickListener(menuClickHandler);
        blueButton.setOnClickListener(menuClickHandler);
        purpleButton.setOnClickListener(menuClickHandler);
        lineClearButton.setOnClickListener(menuClickHandler);
        dictLayout.setOnClickListener(menuClickHandler);
        noteButton.setOnClickListener(menuClickHandler);
        knowledgeButton.setOnClickListener(menuClickHandler);
        copyButton.setOnClickListener(menuClickHandler);
        translateButton.setOnClickListener(menuClickHandler);
        errorButton.setOnClickListener(menuClickHandler);
        shareButton.setOnClickListener(menuClickHandler);
        addRoot(menuView);

        // The error, knowledge and note buttons are hidden after the menu is attached, each
        // according to its own flag.
        if (!showErrorButton)
        {
            errorButton.setVisibility(View.GONE);
        }
        if (!showNote)
        {
            knowledgeButton.setVisibility(View.GONE);
        }
        if (noteHidden)
        {
            noteButton.setVisibility(View.GONE);
        }

        showGuideAnimation();
        // Exposure tracking is attached half a second later and skipped if the scroll view is
        // missing by then.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (exposeHelper == null || iconScroll == null)
                {
                    return;
                }
                exposeHelper.setScrollViewExposeListener(iconScroll, new ExposeHelper.ExposeListener()
                {
                    @Override
                    public void onExpose(View view, int orienation)
                    {
                        if (exposedIds.containsKey(orienation) && exposedIds.get(orienation) == true)
                        {
                            return;
                        }
                        exposedIds.put(orienation, true);
                        int id = view.getId();
                        if (id == R.id.tex_read_highlight_pan)
                        {
                        }
                        else if (id == R.id.tex_read_highlight_share)
                        {
                        }
                        else if (id == R.id.tex_read_highlight_note)
                        {
                        }
                        else if (id == R.id.tex_read_highlight_line_clear)
                        {
                            String btnText = "";
                            if (lineClearButton != null && lineClearButton.getText() != null)
                            {
                                btnText = lineClearButton.getText().toString();
                            }
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * While the guide animation runs, every touch is intercepted so the buttons below do not
     * receive it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (guideRunning)
        {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * During the guide, touches inside the menu are consumed; all others go to AbsWindow's
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        if (guideRunning && isTouchInside(x, y))
        {
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Only false stores the guideDict flag; true leaves the preference unchanged.
     */
    public void setDictGuide(boolean guide)
    {
        if (guide == false)
        {
            SocketPreferences.getInstance().setBoolean("guideDict", true);
        }
    }

    public void setDictListener(View.OnClickListener listener)
    {
        dictClickListener = listener;
    }

    /**
     * Stores the query and provider for translate() without starting a lookup; empty or null text
     * is ignored and all state is kept. translateFlag affects the attribution line on later
     * lookups.
     */
    public void setDictText(String txt, final PluginBridge.DictProvider dictCallback, boolean isChinese, boolean outCancel)
    {
        if (StringUtil.isEmptyNull(txt))
        {
            return;
        }

        dictReady = true;
        translateText = txt;
        translateFlag = isChinese;
        translator = dictCallback;
        translateWithPrefix = false;
        dictVisible = true;

    }

    private void clearDictState()
    {

    }

    public void setIsClickHighLightNote(boolean isClickHighLightNote)
    {
        this.clickNoteFlag = isClickHighLightNote;
    }

    public interface HighlightClickListener
    {
        public void onClick(int btnType);
    }

    public interface HighlightTextClickListener
    {
        public void onClick(int btnType, String text);
    }

    public void setListener(HighlightClickListener listener)
    {
        clickListener = listener;
    }

    public void setListener(HighlightTextClickListener listener)
    {
        textClickListener = listener;
    }

    /**
     * Must be set before build for the selector icon; the color buttons overwrite it later.
     */
    public void setPaintColor(int color)
    {
        paintColor = color;
    }

    /**
     * Records the placement limits and registers a DictLayoutListener with the pop animation on,
     * using rubberBottomDistance as spacing. menuTop is seeded from the anchor top plus half the
     * 81dp height, or centred when that falls off screen: with localHeight 2000, a 162px height
     * and y of -10, it becomes (2000 - 162) >> 1 = 919. The listener recomputes it when it runs.
     */
    public void setParams(int left, int height, int width, int currentY, TwoPoints anchor, int menuLeft2, int localHeight, int positionMode,
            int dictMarginLeft, int rubberBottomDistance)
    {
        anchorLeft = menuLeft2;
        screenHeight = localHeight;
        this.menuLeft = left;
        menuWidthPx = width;
        menuHeightPx = Util.dipToPixel(AppState.getAppContext(), 81);

        float y = anchor.a.y + menuHeight / 2;
        menuTop = (int) (y < 0 || y > localHeight ? (localHeight - menuHeightPx) >> 1 : y);
        this.positionMode = positionMode;

        addLayoutListener(anchor, menuLeft2, localHeight, positionMode, rubberBottomDistance, dictMarginLeft, true);
    }

    /**
     * Read by DictLayoutListener: when the content is under the cap, the dictionary height is
     * added only if this is true.
     */
    public void setShowDictLayout(boolean show)
    {
        showDictLayout = show;
    }

    public String getTranslateKeys()
    {
        return translateText;
    }

    /**
     * Long-press variant that also sets the knowledge and note button flags and always enables the
     * error button.
     */
    public WindowReadHighlight(Context context, TwoPoints anchor, boolean isShowNote, String mofitySource, String updataTime, int mshareHighlightFlag,
            int menuLeft1, int localWidth, int localHeight, int positionMode, int dilatedGroup, boolean hideNote)
    {
        this(context, anchor, menuLeft1, localWidth, localHeight, positionMode, dilatedGroup, true);
        longPressMode = true;
        showNote = isShowNote;
        noteHidden = hideNote;
    }

    /**
     * Long-press variant with the error button enabled.
     */
    public WindowReadHighlight(Context context, TwoPoints anchor, int menuLeft1, int localWidth, int localHeight, int positionMode, int dilatedGroup)
    {
        this(context, anchor, menuLeft1, localWidth, localHeight, positionMode, dilatedGroup, true);
        longPressMode = true;
    }

    /**
     * Main constructor: stores the anchor and sizes and seeds the default top at the anchor top
     * plus half the 81dp height. It runs checkDictState so the shared plugin state is current
     * before build.
     */
    public WindowReadHighlight(Context mContext, TwoPoints p, int menuLeft1, int localWidth, int menuWidth, int localHeight, int positionMode,
            boolean setShowErrorButton)
    {
        super(mContext);

        this.anchorLayout = p;
        this.anchorPosition = menuLeft1;
        this.menuWidth = menuWidth;
        this.menuHeight = Util.dipToPixel(AppState.getAppContext(), 81);
        float y = p.a.y + menuHeight / 2;
        this.defaultTop = (int) y;

        this.positionMode = positionMode;
        checkDictState();
        showErrorButton = setShowErrorButton;
    }

    /**
     * Starts a dictionary lookup of txt. PDF mode, a single punctuation character and any text
     * with isChinese false cancel without a request; for non-Chinese text this also rechecks the
     * translate button. Otherwise a loading placeholder is shown and the query goes to
     * dictCallback or DictFacade. Outside the PDF activity a layout listener is then registered.
     * Unlike setDictText, it stores neither translateText nor translator.
     */
    public void setShowDictText(String txt, final PluginBridge.DictProvider dictCallback, boolean isChinese, boolean openPdf)
    {
        if (StringUtil.isEmptyNull(txt))
        {
            return;
        }
        baiduButton.setText(dictCallback == null ? R.string.high_line_dict_baidu : R.string.yd_more_translate);
        DictTranslateCallback callback = new DictTranslateCallback(txt);
        callback.setIsCiBa(dictCallback == null);

        textIsChinese = StringUtil.isChinese(txt);
        if (openPdf)
        {
            callback.TranslateCancel(null);
            translateButton.setVisibility(View.GONE);
            return;
        }

        //单纯的标点符号不查
        if (txt.length() == 1 && StringUtil.isPunctuation(txt.charAt(0)))
        {
            callback.TranslateCancel(null);
            translateButton.setVisibility(View.GONE);
            return;
        }

        if (isChinese)
        {
            if (textIsChinese)
            {
                //翻译
                checkDictPlugin();
                clearDictState();

            }
            else
            {
                //英文
                translateButton.setVisibility(View.GONE);
                // The length limit is checked on translateText, the text stored by setDictText,
                // not on txt.
                if (!StringUtil.isEmptyNull(translateText) && translateText.length() > 300)
                {
                    callback.TranslateCancel(null);
                    return;
                }
            }
        }
        else
        {
            //不翻译
            if (textIsChinese)
            {
                callback.TranslateCancel(null);
                translateButton.setVisibility(View.GONE);
                return;
            }
            callback.TranslateCancel(null);
            checkDictPlugin();
            clearDictState();
            return;
        }

        // The placeholder goes in before the request is sent; renderResult or the other callbacks
        // later remove or rewrite it.
        callback.showLoading();
        if (dictCallback == null)
        {
            DictFacade.translateWord(txt, callback);
        }
        else
        {
            dictCallback.translateWord(txt, callback);
        }
        callback.showDictTitle();

        // Inside the PDF activity no layout listener is registered from here.
        if (!isPdfActivity())
        {
            refreshDictLayout();
        }
    }

    /**
     * Receives the result of one lookup and renders it into the outer window's dictionary views;
     * the query is kept for the title and the translation page.
     */
    public class DictTranslateCallback implements TranslateListener
    {
        private String query;

        /**
         * True when DictFacade handles the lookup; renderEntry then omits the per-meaning examples
         * from spell.words.
         */
        private boolean isCiBa;

        public DictTranslateCallback(String query)
        {
            this.query = query;
        }

        /**
         * Removes the placeholder found by its id; with none present, only dictLoading is cleared.
         */
        private void hideLoading()
        {
            dictLoading = false;
            View oldLoading = dictContainer.findViewById(R.id.id_dict_translate_loading);
            if (oldLoading != null)
            {
                dictContainer.removeView(oldLoading);
            }
            LogUtil.D("dict_debug", "hideTranslatingView mLayoutDict Height= " + dictContainer.getHeight());
        }

        /**
         * Shows the query as title and reveals the scroll area. The baike button is hidden when
         * baiduButton's text already contains 百科, and the shadows are rechecked because the button
         * row may have changed width.
         */
        private void showDictTitle()
        {
            if (dictTitle != null)
            {
                dictTitle.setText(query);
            }
            if (dictScroll != null)
            {
                dictScroll.setVisibility(View.VISIBLE);
                if (dictTitle != null)
                {
                    dictTitle.setVisibility(View.VISIBLE);

                    if (baikeButton != null)
                    {
                        if (baiduButton.getText().toString().contains("百科"))
                        {
                            baikeButton.setVisibility(View.GONE);
                        }
                        else
                        {
                            baikeButton.setVisibility(View.VISIBLE);
                        }
                        setupScrollListeners();
                    }
                }
            }
        }

        /**
         * Hidden while loading or when AppConfig.getNetType() returns -1; otherwise made visible
         * after 100ms if it is not already. The text comes from a string resource when there is no
         * translator, else from the provider. Chinese text with translateFlag and no prefix gets
         * no click handler; other cases get an icon and open the online translation page.
         */
        private void showSupportBy()
        {
            if (dictLoading || AppConfig.getNetType() == -1)
            {
                supportByText.setVisibility(View.INVISIBLE);
                return;
            }
            if (supportByText.getVisibility() != View.VISIBLE)
            {
                AppState.getHandler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        supportByText.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
            String by = null;
            if (translator == null)
            {
                by = PluginBridge.getAppContext().getString(R.string.high_line_dict_by);
            }
            else
            {
                by = translator.translateSupportBy();
            }
            this.setSupportBy(by);

            supportByText.setText(by);
            if (textIsChinese && translateFlag && !translateWithPrefix)
            {
                supportByText.setOnClickListener(null);
            }
            else
            {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_dict_click);
                drawable.setBounds(0, 0, Util.dipToPixel(12), Util.dipToPixel(12));
                supportByText.setCompoundDrawables(null, null, drawable, null);
                supportByText.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        openTranslatePage();
                    }

                    // Chinese text translates to English, anything else to Chinese. The query is
                    // URL-encoded as UTF-8, and the raw query is used if that throws.
                    private void openTranslatePage()
                    {
                        String fromLang = textIsChinese ? "zh" : "en";
                        String toLang = textIsChinese ? "en" : "zh";
                        String query = DictTranslateCallback.this.query;
                        try
                        {
                            query = URLEncoder.encode(query, "utf-8");
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }
                        String url = "https://fanyi.baidu.com/#" + fromLang + "/" + toLang + "/" + query;

                        Bundle bd = new Bundle();
                        UrlLauncher.startOnlineURLWith(PluginBridge.getCurrActivity(), url, false, bd);
                        Util.overridePendingTransition(PluginBridge.getCurrActivity(), R.anim.options_panel_enter, 0);
                    }
                });
            }
        }

        /**
         * Turns the placeholder into an error line. With no network, a tap reruns translate(false)
         * on translateText; otherwise a no-definition message appears with no click handler.
         * Without a placeholder, only dictLoading changes.
         */
        private void showNetError()
        {
            dictLoading = false;
            View loading = dictContainer.findViewById(R.id.id_dict_translate_loading);
            if (loading != null)
            {
                loading.findViewById(R.id.dict_lang).setVisibility(View.GONE);
                TextView content = loading.findViewById(R.id.dict_content);
                if (NetworkUtil.isNetInvalid())
                {
                    content.setText("网络不可用，点击重试");
                    content.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            translate(false);
                        }
                    });
                }
                else
                {
                    content.setText("暂无释义。");
                    content.setOnClickListener(null);
                }
            }

        }

        public void setSupportBy(String by)
        {
        }

        /**
         * Does nothing before build, while dictContainer is null. The attribution stays hidden
         * until showSupportBy runs.
         */
        private void showLoading()
        {
            if (dictContainer == null)
            {
                return;
            }
            if (loadingView == null)
            {
                loadingView = View.inflate(PluginBridge.getAppContext(), R.layout.read_highlight_dict_item, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                loadingView.setLayoutParams(lp);
            }

            dictLoading = true;
            loadingView.setId(R.id.id_dict_translate_loading);
            loadingView.findViewById(R.id.dict_top_divider).setVisibility(View.GONE);
            loadingView.findViewById(R.id.dict_pron).setVisibility(View.GONE);
            TextView content = loadingView.findViewById(R.id.dict_content);
            loadingView.findViewById(R.id.dict_lang).setVisibility(View.GONE);
            content.setText("加载中…");
            // removeAllViews also detaches the reused placeholder from its earlier insertion, so
            // addView does not fail on a view that already has a parent.
            dictContainer.removeAllViews();
            dictContainer.addView(loadingView);

            supportByText.setVisibility(View.INVISIBLE);
        }

        /**
         * Adds one item per spell: the pronunciation in brackets with its divider when showDiv is
         * true, meanings on separate lines, then labelled source, antonym, synonym, usage and
         * example fields. When isCiBa is false, spell.words must be non-null and at least as long
         * as spell.means. Example: means {a, b} and words {x, empty} give a, an example line for
         * x, then b.
         */
        private void renderEntry(DictResult.Radical radical, boolean showDiv)
        {
            if (radical.spells == null)
                return;

            for (int i = 0; i < radical.spells.length; i++)
            {
                DictResult.Spell spell = radical.spells[i];
                View item = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);
                View itemDivider = item.findViewById(R.id.dict_top_divider);
                TextView pron = item.findViewById(R.id.dict_pron);
                if (!TextUtils.isEmpty(spell.spell))
                {
                    pron.setText("[" + spell.spell + "] ");
                    if (showDiv)
                        itemDivider.setVisibility(View.VISIBLE);
                    else
                        itemDivider.setVisibility(View.GONE);
                }
                else
                {
                    pron.setVisibility(View.GONE);
                    itemDivider.setVisibility(View.GONE);
                }

                String content = "";
                if (spell.means != null && spell.means.length > 0)
                {
                    for (int j = 0; j < spell.means.length; j++)
                    {
                        String mean = spell.means[j];
                        if (!TextUtils.isEmpty(mean))
                        {
                            if (j != 0)
                                content += "\n";

                            content += mean;
                            if (!isCiBa)
                            {
                                String sentence = spell.words[j];
                                if (!TextUtils.isEmpty(sentence))
                                {
                                    content += "\n";
                                    content += "例句：";
                                    content += sentence;
                                }
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(spell.phrase))
                {
                    content += "\n";
                    content += "出自：";
                    content += spell.phrase;
                }

                if (!TextUtils.isEmpty(spell.antonym))
                {
                    content += "\n";
                    content += "反义词：";
                    content += spell.antonym;
                }
                if (!TextUtils.isEmpty(spell.synonym))
                {
                    content += "\n";
                    content += "同义词：";
                    content += spell.synonym;
                }
                if (!TextUtils.isEmpty(spell.usage))
                {
                    content += "\n";
                    content += "用法：";
                    content += spell.usage;
                }
                if (!TextUtils.isEmpty(spell.sentences))
                {
                    content += "\n";
                    content += "例句：";
                    content += spell.sentences;
                }

                TextView contentTv = item.findViewById(R.id.dict_content);
                View lang = item.findViewById(R.id.dict_lang);
                lang.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(content))
                    contentTv.setVisibility(View.GONE);
                else
                    contentTv.setText(content);
                dictContainer.addView(item);
            }
        }

        /**
         * Replaces the placeholder with the rendered result. The radicals array takes priority
         * over the single radical, and its first entry has no divider. A null result only sets
         * dictReady and requests layout, so the menu is placed without title or attribution.
         */
        private void renderResult(DictResult result)
        {
            hideLoading();
            if (result == null)
            {
                dictReady = true;
                dictLayout.requestLayout();
                return;
            }
            dictContainer.removeAllViews();
            if (result.radicals != null)
            {
                for (int index = 0; index < result.radicals.length; index++)
                {
                    DictResult.Radical radical = result.radicals[index];
                    if (radical == null)
                        continue;
                    renderEntry(radical, index > 0 ? true : false);
                }
            }
            else if (result.radical != null)
            {
                if (result.radical.spells != null)
                    renderEntry(result.radical, false);
            }

            //symbol
            if (result.symbols != null)
            {
                // A tiled separator line goes before the phonetic items only when the single
                // radical had spells.
                if (result.radical != null)
                {
                    if (result.radical.spells != null)
                    {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dict_h_line);
                        BitmapDrawable bd = new BitmapDrawable(bitmap);
                        bd.setTileModeX(Shader.TileMode.REPEAT);
                        bd.setDither(true);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        params.topMargin = Util.dipToPixel(getContext(), 5);
                        params.bottomMargin = Util.dipToPixel(getContext(), 5);
                        params.leftMargin = Util.dipToPixel(getContext(), 12);
                        params.rightMargin = Util.dipToPixel(getContext(), 12);
                        View divider = new View(getContext());
                        divider.setBackgroundDrawable(bd);
                        divider.setLayoutParams(params);
                        dictContainer.addView(divider, params);
                    }
                }

                // Each item combines UK, US and generic pronunciation, then word forms on a new
                // line; British a and American b, for example, give UK：[a] US：[b]. count gives a
                // divider to every item with pronunciation after the first.
                int count = 0;
                for (DictResult.PhoneticSymbol symbol : result.symbols)
                {
                    View item = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);
                    TextView pron = item.findViewById(R.id.dict_pron);
                    View itemDivider = item.findViewById(R.id.dict_top_divider);
                    String content = "";
                    String pronText = "";
                    String prefix = "UK：[";
                    pronText = TextUtils.isEmpty(symbol.britishPhonetic) ? pronText : (pronText + prefix + symbol.britishPhonetic + "] ");
                    prefix = "US：[";
                    pronText = TextUtils.isEmpty(symbol.americanPhonetic) ? pronText : (pronText + prefix + symbol.americanPhonetic + "]");
                    pronText = TextUtils.isEmpty(symbol.symbol) ? pronText : (pronText + "[" + symbol.symbol + "]");

                    if (result.wordExchange != null)
                    {

                        if (!TextUtils.isEmpty(result.wordExchange.past) || !TextUtils.isEmpty(result.wordExchange.ing)
                                || !TextUtils.isEmpty(result.wordExchange.done) || !TextUtils.isEmpty(result.wordExchange.third)
                                || !TextUtils.isEmpty(result.wordExchange.plural))
                        {
                            pronText += "\n";
                        }
                        pronText = TextUtils.isEmpty(result.wordExchange.past) ? pronText : (pronText + "过去式：" + result.wordExchange.past);
                        pronText = TextUtils.isEmpty(result.wordExchange.ing) ? pronText : (pronText + "进行时：" + result.wordExchange.ing);
                        pronText = TextUtils.isEmpty(result.wordExchange.done) ? pronText : (pronText + "过去分词：" + result.wordExchange.done);
                        pronText = TextUtils.isEmpty(result.wordExchange.third) ? pronText : (pronText + "第三人称：" + result.wordExchange.third);
                        pronText = TextUtils.isEmpty(result.wordExchange.plural) ? pronText : (pronText + "复数：" + result.wordExchange.plural);
                    }

                    if (TextUtils.isEmpty(pronText))
                    {
                        pron.setVisibility(View.GONE);
                    }
                    else
                    {
                        pron.setText(pronText);
                        
                        if (count > 0)
                            itemDivider.setVisibility(View.VISIBLE);
                        else
                            itemDivider.setVisibility(View.GONE);
                        count++;
                    }
                    
                    // Parts are separated by new lines, each with its part name on its own line,
                    // then meanings joined by the Chinese semicolon; means.means must not be null.
                    // The item is added only when it has pronunciation or content.
                    if (symbol.parts != null)
                    {
                        for (int i = 0; i < symbol.parts.length; i++)
                        {
                            DictResult.PartMeaning means = symbol.parts[i];
                            if (i != 0)
                                content += "\n";
                            if (!TextUtils.isEmpty(means.part))
                                content += means.part + "\n";
                            for (int j = 0; j < means.means.length; j++)
                            {
                                content += means.means[j];
                                if (j < means.means.length - 1)
                                    content += "；";
                            }
                        }
                        TextView contentTv = item.findViewById(R.id.dict_content);
                        View lang = item.findViewById(R.id.dict_lang);
                        lang.setVisibility(View.VISIBLE);

                        contentTv.setText(content);
                    }
                    if (!TextUtils.isEmpty(pronText) || !TextUtils.isEmpty(content))
                        dictContainer.addView(item);
                }
            }

            // Completes the cycle: title, attribution, dictReady and a new layout listener that
            // resizes the menu for the added items.
            showDictTitle();
            showSupportBy();
            dictReady = true;
            refreshDictLayout();
        }

        /**
         * A non-empty message replaces the placeholder text, or becomes a retry prompt when there
         * is no network, and the title is shown. Null or empty removes the placeholder. In every
         * case dictReady is set and layout requested so a pending DictLayoutListener can run.
         */
        public void TranslateCancel(String msg)
        {

            if (!StringUtil.isEmptyNull(msg))
            {
                dictLoading = false;
                View loading = dictContainer.findViewById(R.id.id_dict_translate_loading);
                if (loading != null)
                {
                    TextView content = loading.findViewById(R.id.dict_content);
                    loading.findViewById(R.id.dict_lang).setVisibility(View.GONE);
                    if (NetworkUtil.isNetInvalid())
                    {
                        content.setText("网络不可用，点击重试");
                        content.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                translate(false);
                            }
                        });
                    }
                    else
                    {
                        content.setText(msg);
                        showSupportBy();
                    }

                }
                showDictTitle();
            }
            else
            {
                hideLoading();
            }
            dictReady = true;
            dictLayout.requestLayout();
        }

        /**
         * Shows the network or no-definition message in the placeholder, then lets a pending
         * layout listener run.
         */
        @Override
        public void TranslateError()
        {
            showNetError();
            showDictTitle();
            dictReady = true;
            dictLayout.requestLayout();
        }

        /**
         * Rendering is delayed 100ms on AppState's handler; renderResult itself registers a new
         * layout listener.
         */
        @Override
        public void TranslateOk(final DictResult result)
        {

            AppState.getHandler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    renderResult(result);
                }
            }, 100);
        }

        public void setIsCiBa(boolean ciBa)
        {
            this.isCiBa = ciBa;
        }

        /**
         * Adds a ready-made result view from the provider. No listener is registered here; setting
         * dictReady lets one registered earlier act on the layout pass that addView requests.
         */
        @Override
        public void TranslateOk(View result)
        {
            hideLoading();
            if (result == null)
            {
                dictReady = true;
                dictLayout.requestLayout();
                return;
            }
            dictContainer.addView(result);

            showDictTitle();
            showSupportBy();
            dictReady = true;
        }
    }

    public void setEnableCreatBottle(boolean isShow)
    {
    }

    /**
     * Uses getLocationInWindow, so the two values are the search row's x and y relative to its
     * window.
     */
    public int[] getNoteLocationOnScreen()
    {
        int[] location = new int[2];
        searchRow.getLocationInWindow(location);
        return location;
    }

    /**
     * Lists the visible buttons in a fixed order and numbers each from 1 by its position in the
     * list: with only share and copy visible, share gets 1 and copy gets 2.
     */
    public ArrayList<Contents> getShowContents()
    {
        ArrayList<Contents> mSharePicShowContents = new ArrayList<Contents>();
 
        
        if (Util.isViewVisible(shareButton))
        {
            mSharePicShowContents.add(new Contents(shareButton.getText().toString(), String.valueOf(mSharePicShowContents.size() + 1), "", "button"));
        }
        if (Util.isViewVisible(noteButton))
        {
            mSharePicShowContents.add(new Contents(noteButton.getText().toString(), String.valueOf(mSharePicShowContents.size() + 1), "", "button"));
        }
        if (Util.isViewVisible(lineClearButton))
        {
            mSharePicShowContents.add(new Contents(lineClearButton.getText().toString(), String.valueOf(mSharePicShowContents.size() + 1), "", "button"));
        }
        if (Util.isViewVisible(colorSelector))
        {
            mSharePicShowContents.add(new Contents(colorSelector.getText().toString(), String.valueOf(mSharePicShowContents.size() + 1), "", "button"));
        }
        if (Util.isViewVisible(copyButton))
        {
            mSharePicShowContents.add(new Contents(copyButton.getText().toString(), String.valueOf(mSharePicShowContents.size() + 1), "", "button"));
        }

        if (Util.isViewVisible(dictLayout))
        {
            mSharePicShowContents.add(new Contents(dictButtonText.getText().toString(), String.valueOf(mSharePicShowContents.size() + 1), "", "button"));
        }
        if (Util.isViewVisible(translateButton))
        {
            mSharePicShowContents.add(new Contents(translateButton.getText().toString(), String.valueOf(mSharePicShowContents.size() + 1), "", "button"));
        }
        if (Util.isViewVisible(baikeButton))
        {
            mSharePicShowContents.add(new Contents(baikeButton.getText().toString(), String.valueOf(mSharePicShowContents.size() + 1), "", "button"));
        }
        
        if (Util.isViewVisible(knowledgeButton))
        {
            mSharePicShowContents.add(new Contents(knowledgeButton.getText().toString(), String.valueOf(mSharePicShowContents.size() + 1), "", "button"));
        }
        if (Util.isViewVisible(errorButton))
        {
            mSharePicShowContents.add(new Contents(errorButton.getText().toString(), String.valueOf(mSharePicShowContents.size() + 1), "", "button"));
        }
        return mSharePicShowContents;
    }

    /**
     * Does nothing before build, while errorButton is still null.
     */
    public void hideError()
    {
        if (errorButton != null)
        {
            errorButton.setVisibility(View.GONE);
        }
    }

    /**
     * Must be set before build, which reads it for the line button, pan view and color selector.
     */
    public void setShowRubber(boolean showRubber)
    {
        this.showRubber = showRubber;

    }

    // 查词插件状态：1 不可用，2 更新中，3 需要更新，4 可用
    public static int  dictPluginState;

}
