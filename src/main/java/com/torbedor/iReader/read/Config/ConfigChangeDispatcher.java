/*
 * Routes reader-setting changes from the UI into ReadSettingsManager's read and general configs,
 * and into a RenderConfig snapshot that is built once from the read config at construction.
 * Settings that affect rendering are also pushed to the native reader core (cast to UICore); after
 * the setters run, applyConfigChange, onRefreshPage or reloadTurnEffect makes them take effect.
 * Many calls hand the snapshot to the read config (changeXxx(..., renderConfig)) so it can fill in
 * fields, and then read those fields back for the core, so the config call must come first. With
 * no core, the settings and the snapshot still change but nothing is pushed. Theme changes end
 * with a synchronous local broadcast plus an optional listener callback.
 */
package com.torbedor.iReader.read.Config;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.ReadComponent.ReadModule.Config.IConfigChange;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.runtime.ReaderController;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.ReadParams;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.DisplayConfig;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.utils.ReflexUtil;

public class ConfigChangeDispatcher implements IConfigChange {

    /**
     * Core that receives pushed settings; it stays null with the no-arg constructor, and every use
     * below is guarded by a null check, so such a dispatcher only updates configs and the
     * snapshot.
     */
    private ReaderController   uiCore;
    /**
     * Single theme listener; setting a new one replaces the previous one, and it is called after
     * the theme broadcast.
     */
    private OnThemeChangeListener themeListener;

    /**
     * Render snapshot shared by all methods; it is mutated in place and never reassigned, and
     * updatePadding reads its paddings as the base values sent to the core.
     */
    private RenderConfig renderConfig;

    /**
     * Builds a dispatcher with no core, for screens that only change stored settings.
     */
    public ConfigChangeDispatcher() {
        this.renderConfig = ReadSettingsManager.getInstance().getReadConfig().buildRenderConfig();
    }

    /**
     * Builds a dispatcher bound to a core; the snapshot still comes from the read config, not from
     * the core.
     */
    public ConfigChangeDispatcher(ReaderController core) {
        uiCore = core;
        this.renderConfig = ReadSettingsManager.getInstance().getReadConfig().buildRenderConfig();
    }

    private void refreshRender(boolean repag) {
    }

    /**
     * This and the following switches up to layoutModeTo only write to the general or read config;
     * the core is not told, so any effect depends on code that later reads those configs.
     */
    public void enablePushSwitch(boolean val) {
        ReadSettingsManager.getInstance().getGeneralConfig().changePush(val);
    }

    public void enableCommunityTipSwitch(boolean val) {
        ReadSettingsManager.getInstance().getGeneralConfig().changeCommunityTip(val);
    }

    public void enableMsgBanner(boolean val) {
        ReadSettingsManager.getInstance().getGeneralConfig().changeMsgBanner(val);
    }

    public void enableCloud(boolean val) {
        ReadSettingsManager.getInstance().getReadConfig().changeAutoCloud(val);
    }

    public void disableAnimation(boolean val) {
        ReadSettingsManager.getInstance().getGeneralConfig().disableAnimation(val);
    }

    public void disableOnlineCover(boolean val) {
        ReadSettingsManager.getInstance().getGeneralConfig().disableOnlineCover(val);
    }

    public void disableBookShelfCoverFlow(boolean val) {
        ReadSettingsManager.getInstance().getGeneralConfig().disableBookShelfCoverFlow(val);
    }

    public void recentListSortTypeTo(int val) {
        ReadSettingsManager.getInstance().getGeneralConfig().changeRecentListSortTypeTo(val);
    }

    public void readerSkinTo(String val) {
        ReadSettingsManager.getInstance().getGeneralConfig().changeReaderSkinTo(val);
    }

    public void screenDirectionTo(int val) {
        ReadSettingsManager.getInstance().getReadConfig().changeScreenDirctionTo(val);
    }

    public void ebk3CacheChapLenTo(int val) {
        ReadSettingsManager.getInstance().getReadConfig().changeEbk3CacheChapLen(val);
    }

    public void enableAnnotation(boolean val) {
        ReadSettingsManager.getInstance().getReadConfig().enableAnnotation(val);
    }

    public void enableShowPositionByPage(boolean val) {
        ReadSettingsManager.getInstance().getReadConfig().enableShowPositionByPage(val);
    }

    public void enableRestMind(boolean val) {
        ReadSettingsManager.getInstance().getReadConfig().enableRestMind(val);
    }

    public void restMindTimeTo(int val) {
        ReadSettingsManager.getInstance().getReadConfig().changeRestMindTimeTo(val);
    }

    public void restReadProgStyleTo(int val) {
        ReadSettingsManager.getInstance().getReadConfig().changeReadProgStyleTo(val);
    }

    public void restReadProgressModeTo(int val) {
        ReadSettingsManager.getInstance().getReadConfig().changeReadProgressModeTo(val);
    }


    /**
     * The snapshot is passed so the read config can update its layout fields too; nothing is
     * pushed to the core here.
     */
    public void layoutModeTo(int val) {
        ReadSettingsManager.getInstance().getReadConfig().changeLayoutModeTo(val, renderConfig);
    }

    /**
     * Returns the live snapshot, not a copy, so callers see every later change this dispatcher
     * makes to it.
     */
    public RenderConfig getRenderConfig() {
        return renderConfig;
    }

    public void readModeTo(Config_Read.ReadMode mode) {
        ReadSettingsManager.getInstance().getReadConfig().changeReadModeTo(mode);
    }

    public void autoScrollEffectTo(int mode) {
        ReadSettingsManager.getInstance().getReadConfig().changeAutoScrollEffectTo(mode);
    }

    public void autoScrollSpeedTo(int speed) {
        ReadSettingsManager.getInstance().getReadConfig().changeAutoScrollSpeedTo(speed);
    }

    public void customLightUpTimeTo(int time) {
        ReadSettingsManager.getInstance().getReadConfig().changeCustomLightUpTimeTo(time);
    }

    /**
     * Brightness values and auto-brightness switches are only stored in the read config; the core
     * never receives them from this class.
     */
    @Override
    public void brightnessTo(float val) {
        ReadSettingsManager.getInstance().getReadConfig().changeBrightnessTo(val);
    }

    @Override
    public void neightBrightnessTo(float val) {
        ReadSettingsManager.getInstance().getReadConfig().changeNeightBrightnessTo(val);
    }

    @Override
    public void enableAutoBrightness(boolean val) {
        ReadSettingsManager.getInstance().getReadConfig().enableAutoBrightness(val);
    }

    @Override
    public void enableNeightAutoBrightness(boolean val) {
        ReadSettingsManager.getInstance().getReadConfig().enableNeightAutoBrightness(val);
    }

    /**
     * Recomputes all four paddings and pushes them, so any single padding change re-sends the
     * other three. It does nothing when there is no core. The snapshot paddings are the base, and
     * fineBook mode can replace edges with DisplayConfig.fineBookPadding depending on info bars,
     * navigation bar, orientation and split screen.
     */
    private void updatePadding(boolean isSplitScreen) {
        if (uiCore != null && renderConfig != null) {
            Config_Read configRead = ReadSettingsManager.getInstance().getReadConfig();
            // Defaults used when the current activity is missing or not an ActivityBase: portrait,
            // with no navigation bar.
            boolean isScreenPortrait = true;
            boolean isPhoneHasNav = false;
            Activity act = AppState.getCurrActivity();
            if (act != null && act instanceof ActivityBase) {
                isPhoneHasNav = ((ActivityBase) act).phoneHasNav();
                isScreenPortrait = ((ActivityBase) act).isScreenPortrait();
            }
            boolean fineBook = DisplayConfig.fineBook;

            // The top edge is replaced only when fineBook is on, the top info bar is hidden and
            // the screen is not split. The bottom edge also needs no navigation bar and portrait
            // orientation. The right edge needs fineBook, no navigation bar and landscape.
            boolean modRenderEtop = fineBook && !configRead.showTopInfoBar && !isSplitScreen;
            boolean modRenderEBottom = fineBook
                    && !configRead.showBottomInfoBar
                    && !isPhoneHasNav && !isSplitScreen
                    && isScreenPortrait;
            boolean modRenderEright = fineBook && !isPhoneHasNav && !isScreenPortrait;

            // Only the left edge adds the first entry of DisplayConfig.getPaddingArray(); the
            // other edges use the snapshot value or the fineBook value.
            int left = renderConfig.getPaddingLeft() + DisplayConfig.getPaddingArray()[0];
            int top = !modRenderEtop ? renderConfig.getPaddingTop() : DisplayConfig.fineBookPadding;
            // Example: fineBookPadding 30 and snapshot right 12 give max(30*2/3, 12) = max(20, 12)
            // = 20; with snapshot right 25 the result stays 25.
            int right = !modRenderEright ? renderConfig.getPaddingRight() : Math.max(DisplayConfig.fineBookPadding * 2 / 3, renderConfig.getPaddingRight());
            int bottom = !modRenderEBottom ? renderConfig.getPaddingBottom() : DisplayConfig.fineBookPadding;

            ((UICore) uiCore).setConfigPadding(left, top, right, bottom);
            ((UICore) uiCore).applyConfigChange();
        }
    }

    /**
     * Pushes the combined enable flag read from the read config, so callers must change the config
     * first; otherwise the core gets the old flag.
     */
    private void applyEnableFlag() {
        if (uiCore != null) {
            int flag = ReadSettingsManager.getInstance().getReadConfig().getEnableFlag();
            uiCore.setConfigEnableFlag(flag);
            ((UICore) uiCore).applyConfigChange();
        }
    }

    /**
     * Both sides take the same value; updatePadding then adds the display offset to the left side
     * only.
     */
    @Override
    public void paddingLRTo(int val, boolean isSplitScreen) {
        getRenderConfig();

        renderConfig.setPaddingLeft(val);
        renderConfig.setPaddingRight(val);
        updatePadding(isSplitScreen);
    }

    @Override
    public void paddingTopTo(int val, boolean isSplitScreen) {
        getRenderConfig();

        renderConfig.setPaddingTop(val);
        updatePadding(isSplitScreen);
    }

    @Override
    public void paddingBottomTo(int val, boolean isSplitScreen) {
        getRenderConfig();

        renderConfig.setPaddingBottom(val);
        updatePadding(isSplitScreen);
    }

    @Override
    public void sizeToLevel(int pt) {
    }

    // 改变字号
    @Override
    public void sizeTo(int pt) {
        ReadSettingsManager.getInstance().getReadConfig().changeFontSizeTo(pt, renderConfig);
        ReadParams.getInstance().font = pt;

        if (uiCore != null) {
            ((UICore) uiCore).setConfigFontSize(renderConfig.getFontSize());
            ((UICore) uiCore).applyConfigChange();
        }
    }

    @Override
    public void sizeIn() {
        // Pre-increment: a snapshot size of 18 passes 19 to changeFontSizeTo and stores 19 in
        // ReadParams.font. This path refreshes with onRefreshPage(true) instead of
        // applyConfigChange.
        int pt = renderConfig.getFontSize();
        ReadSettingsManager.getInstance().getReadConfig().changeFontSizeTo(++pt, renderConfig);
        ReadParams.getInstance().font = pt;

        if (uiCore != null) {
            ((UICore) uiCore).setConfigFontSize(renderConfig.getFontSize());
            ((UICore) uiCore).onRefreshPage(true);
        }
    }

    @Override
    public void sizeOut() {
        // Mirrors sizeIn with pre-decrement: 18 becomes 17 in both the read config call and
        // ReadParams.font.
        int pt = renderConfig.getFontSize();
        ReadSettingsManager.getInstance().getReadConfig().changeFontSizeTo(--pt, renderConfig);
        ReadParams.getInstance().font = pt;

        if (uiCore != null) {
            ((UICore) uiCore).setConfigFontSize(renderConfig.getFontSize());
            ((UICore) uiCore).onRefreshPage(true);
        }
    }

    @Override
    public void themeTo(String path) {
        // changeThemeTo fills the snapshot's background and font color, which are then read back
        // for the core. The enable flag is re-sent because the theme can change it. The theme
        // change is announced even when there is no core.
        ReadSettingsManager.getInstance().getReadConfig().changeThemeTo(path, renderConfig);

        if (uiCore != null) {
            ((UICore) uiCore).setConfigBg(renderConfig.getBgColor(), renderConfig.getBgImgPath(), renderConfig.isUseBgImgPath());
            ((UICore) uiCore).setConfigFontColor(renderConfig.getFontColor());

            int flag = ReadSettingsManager.getInstance().getReadConfig().getEnableFlag();
            uiCore.setConfigEnableFlag(flag);
            ((UICore) uiCore).applyConfigChange();
        }

        notifyThemeChange();
    }

    @Override
    public void fontColorTo(int color) {
        // The color goes to both the read config and the snapshot so later pushes built from the
        // snapshot keep it.
        ReadSettingsManager.getInstance().getReadConfig().changeFontColor(color);
        renderConfig.setFontColor(color);

        if (uiCore != null) {
            ReadSettingsManager.getInstance().getReadConfig().isNightMode();
            ((UICore) uiCore).setConfigFontColor(renderConfig.getFontColor());
            ((UICore) uiCore).applyConfigChange();
        }
    }

    @Override
    public void bgColorTo(int color) {
        // The night-mode state is read before the change so it can be compared after
        // changeBgColor; a solid color also switches the snapshot off background images.
        boolean oldNightMode = ReadSettingsManager.getInstance().getReadConfig().isNightMode();
        ReadSettingsManager.getInstance().getReadConfig().changeBgColor(color);
        renderConfig.isUseBgImgPath(false);
        renderConfig.setBgColor(color);
        if (uiCore != null) {
            uiCore
                    .setConfigEnableFlag(ReadSettingsManager.getInstance().getReadConfig().getEnableFlag());
            boolean newNightMode = ReadSettingsManager.getInstance().getReadConfig().isNightMode();

            ((UICore) uiCore)
                    .setConfigBg(renderConfig.getBgColor(), renderConfig.getBgImgPath(), renderConfig.isUseBgImgPath());
            // 夜间模式状态变化时才重新应用配置
            if (newNightMode != oldNightMode) {
                ((UICore) uiCore).applyConfigChange();
            }
        }
    }


    @Override
    public void bgImgTo(String path) {
        // A null path turns image use off in the snapshot; any non-null path turns it on.
        ReadSettingsManager.getInstance().getReadConfig().changeBgImage(path);
        renderConfig.isUseBgImgPath(path != null);
        renderConfig.setBgImgPath(path);
        if (uiCore != null) {
            ((UICore) uiCore).setConfigBg(renderConfig.getBgColor(), renderConfig.getBgImgPath(), renderConfig.isUseBgImgPath());
        }
    }

    @Override
    public void useBgImg(boolean useBgImgPath) {
        // Only the snapshot flag changes; the read config and the core are not told here.
        renderConfig.isUseBgImgPath(useBgImgPath);
        refreshRender(false);
    }

    @Override
    public void lineSpaceTo(float per) {
        // Only the snapshot and the core get the value; the read config is not called from this
        // method.
        renderConfig.setLineSpace(per);

        if (uiCore != null) {
            ((UICore) uiCore).setConfigLineSpacePer(renderConfig.getLineSpace());
            ((UICore) uiCore).setConfigLineSpaceInnerPer(renderConfig.getLineSpace() * 0.5f);
            ((UICore) uiCore).applyConfigChange();
        }
    }

    @Override
    public void indentCharTo(float per) {
        renderConfig.setIndentWidth(per);
        refreshRender(true);
    }

    @Override
    public void layoutTo(String style, int pos, boolean isSplitScreen) {
        getRenderConfig();
        // changeLayoutTo writes the layout's values into the snapshot, and updatePadding then
        // sends paddings derived from it.
        ReadSettingsManager.getInstance().getReadConfig().changeLayoutTo(style, pos, renderConfig);
        updatePadding(isSplitScreen);
    }

    @Override
    public void sectSpaceTo(float per) {
        renderConfig.setSectSapce(per);
        if (uiCore != null) {
            ((UICore) uiCore).setConfigSectSpacePer(renderConfig.getSectSpace());
            ((UICore) uiCore).setConfigSectSpaceInnerPer(renderConfig.getSectSpace());
            ((UICore) uiCore).applyConfigChange();
        }
    }

    @Override
    public void styleTo(String style) {
        // A style sets line and section spacing together in the snapshot, so both are re-pushed
        // along with the enable flag before one apply.
        ReadSettingsManager.getInstance().getReadConfig().changeStyleTo(style, renderConfig);

        if (uiCore != null) {
            int flag = ReadSettingsManager.getInstance().getReadConfig().getEnableFlag();
            ((UICore) uiCore).setConfigLineSpacePer(renderConfig.getLineSpace());
            ((UICore) uiCore).setConfigLineSpaceInnerPer(renderConfig.getLineSpace() * 0.5f);
            ((UICore) uiCore).setConfigSectSpacePer(renderConfig.getSectSpace());
            ((UICore) uiCore).setConfigSectSpaceInnerPer(renderConfig.getSectSpace());
            uiCore.setConfigEnableFlag(flag);
            ((UICore) uiCore).applyConfigChange();
            LogUtil.E("LOG", "LineSpace:" + renderConfig.getLineSpace() + ",SectSpace:" + renderConfig.getSectSpace());
        }
    }

    @Override
    public void fontFamilyTo(String ttf, int type) {
        // Type 0 changes the main font family; any other type changes the En family.
        // ReflexUtil.setNeedRefresh(true) runs after either branch, even without a core.
        if (type == 0) {
            ReadSettingsManager.getInstance().getReadConfig().changeFontFamilyTo(ttf, renderConfig);
            if (uiCore != null) {
                ((UICore) uiCore).setConfigFontFamily(renderConfig.getFontFamily());
                ((UICore) uiCore).applyConfigChange();
            }

        } else {
            ReadSettingsManager.getInstance().getReadConfig().changeFontEnFamilyTo(ttf, renderConfig);
            if (uiCore != null) {
                ((UICore) uiCore).setConfigFontEnFamily(renderConfig.getFontEnFamily());
                ((UICore) uiCore).applyConfigChange();
            }
        }

        // 切换字体后需要刷新
        ReflexUtil.setNeedRefresh(true);
    }

    public void enableChmZoom(boolean val) {
        ReadSettingsManager.getInstance().getReadConfig().enableChmZoom(val);
    }

    public void enableNightMode(boolean val, boolean needChangeTheme) {
        // The night flag is stored first. With needChangeTheme false, the theme switch goes
        // through themeTo, which also pushes to the core and notifies listeners. With
        // needChangeTheme true, the theme is applied inline, only when a core is present, and
        // listeners are notified either way.
        ReadSettingsManager.getInstance().getGeneralConfig().changeNight(val);
        if (!needChangeTheme)
        {
            if (val) {
                // Night on selects readNightPath from the read config; night off selects
                // readStyleRec from the general config.
                themeTo(ReadSettingsManager.getInstance().getReadConfig().readNightPath);
            } else {
                themeTo(ReadSettingsManager.getInstance().getGeneralConfig().readStyleRec);
            }
        } else {
            if (uiCore != null) {
                if (val)
                    ReadSettingsManager.getInstance().getReadConfig().changeThemeTo(ReadSettingsManager.getInstance().getReadConfig().readNightPath, renderConfig);
                else
                    ReadSettingsManager.getInstance().getReadConfig().changeThemeTo(ReadSettingsManager.getInstance().getGeneralConfig().readStyleRec, renderConfig);

                int flag = ReadSettingsManager.getInstance().getReadConfig().getEnableFlag();
                // Clears the bit of value 2 and sets the bits of value 16, 32 and 256. Example: a
                // flag of 3 becomes (3 & ~2) | 16 | 32 | 256 = 1 + 304 = 305.
                flag = (flag & ~2) | (1 << 4) | (1 << 5) | (1 << 8);
                // Colors are taken from a fresh RenderConfig built from the read config, not from
                // the shared snapshot, and that fresh object is then discarded.
                RenderConfig config = ReadSettingsManager.getInstance().getReadConfig().buildRenderConfig();
                ((UICore) uiCore).setConfigBg(config.getBgColor(), config.getBgImgPath(), config.isUseBgImgPath());
                ((UICore) uiCore).setConfigFontColor(config.getFontColor());
                uiCore.setConfigEnableFlag(flag);
                ((UICore) uiCore).applyConfigChange();
            }
            notifyThemeChange();
        }
    }

    public void enableShowLastLine(boolean val) {
        ReadSettingsManager.getInstance().getReadConfig().enableShowLastLine(val);
    }


    public void enableFullScreenNextPage(boolean val) {
        ReadSettingsManager.getInstance().getReadConfig().enableFullScreenNextPage(val);
        applyEnableFlag();
    }

    public void enableOpenGL(boolean val) {
        ReadSettingsManager.getInstance().getReadConfig().enableOpenGL(val);
        applyEnableFlag();
    }

    public void enableVolumeKey(boolean val) {
        ReadSettingsManager.getInstance().getReadConfig().enableVolumeKey(val);
        applyEnableFlag();
    }

    @Override
    public void enableRealBook(boolean val) {
    }

    public void enableGlobalRealBook(boolean val) {
        // 设置全局RealBook状态,当前渲染配置仅在原本开启时保持开启
        renderConfig.IsRealBookMode(val & renderConfig.IsRealBookMode());
        // The global switch is stored and the enable flag is pushed, but the snapshot flag can
        // only be turned off here, never on.
        ReadSettingsManager.getInstance().getReadConfig().enableRealBook(val);
        applyEnableFlag();
    }

    public void enableGlobalIndent(boolean val) {
        // 同时设置当前渲染配置与全局的缩进状态
        renderConfig.setEnableIndent(val);
        // Only the snapshot and the read config change; no flag or padding is pushed to the core
        // here.
        ReadSettingsManager.getInstance().getReadConfig().enableIndent(val);
    }

    /**
     * Reports the snapshot's right margin as the side width, or 0 when there is no snapshot.
     */
    public int getBookSideWidth() {
        if (renderConfig != null) {
            return renderConfig.getMarginRight();
        }
        return 0;
    }

    public void marginTBTo(int paddingTB, int i) {
        // Top and bottom margins take the same value; only the snapshot changes, and nothing is
        // pushed to the core.
        renderConfig.setMarginTop(paddingTB);
        renderConfig.setMarginBottom(paddingTB);

        refreshRender(true);
        Util.pixelToIn(AppState.getAppContext(), paddingTB);
    }

    public void marginLRTo(int paddingLR, int i) {
        // Left and right margins take the same value, again only in the snapshot.
        renderConfig.setMarginLeft(paddingLR);
        renderConfig.setMarginRight(paddingLR);
        refreshRender(true);
        Util.pixelToIn(AppState.getAppContext(), paddingLR);
    }

    public void enableTwoPage(boolean val) {
        ReadSettingsManager.getInstance().getReadConfig().enableTwoPage(val);
        applyEnableFlag();
    }

    public void turnBookEffectTo(int mode) {
        int oldMode = ReadSettingsManager.getInstance().getReadConfig().bookEffectMode;
        ReadSettingsManager.getInstance().getReadConfig().changeTurnBookEffectTo(mode);

        // In mode 1 the background is re-sent before the effect changes; every mode then sets the
        // effect, enables page-turn scroll action and reloads the effect, in that order.
        if (uiCore != null && renderConfig != null) {
            if (mode == 1)
                ((UICore) uiCore).setConfigBg(renderConfig.getBgColor(), renderConfig.getBgImgPath(), renderConfig.isUseBgImgPath());
        }

        if (uiCore != null) {
            uiCore.setConfigEffectMode(mode);
            ((UICore) uiCore).setEnablePageTurnScrollAction(true);
            ((UICore) uiCore).reloadTurnEffect();
        }
    }

    /**
     * The TTS values are only stored in the read config; none reach the core from here.
     */
    public void ttsExitTimeoutTo(int val) {
        ReadSettingsManager.getInstance().getReadConfig().changeTTSExitTimeout(val);
    }

    public void ttsRestMindTimeTo(int val) {
        ReadSettingsManager.getInstance().getReadConfig().changeTTSRestMindTime(val);
    }

    public void ttsSpeedTo(int val) {
        ReadSettingsManager.getInstance().getReadConfig().changeTTSSpeedTo(val);
    }

    @Override
    public void enableShowInfoBar(boolean val) {
    }

    @Override
    public void enableShowSysBar(boolean val) {
        // The system-bar, immersive, full-screen-next-page, OpenGL, volume-key and two-page
        // switches all store the value and then re-push the combined enable flag.
        ReadSettingsManager.getInstance().getReadConfig().enableShowSysBar(val);
        applyEnableFlag();
    }

    public void enableShowImmersive(boolean val) {
        ReadSettingsManager.getInstance().getReadConfig().enableShowImmersive(val);
        applyEnableFlag();
    }

    public void enableShowTopInfoBar(boolean val) {
        // The snapshot and the read config both get the value before the flag push. updatePadding
        // reads configRead.showTopInfoBar, but padding is not recomputed here.
        renderConfig.setEnableShowTopInfoBar(val);
        ReadSettingsManager.getInstance().getReadConfig().enableShowTopInfoBar(val);
        applyEnableFlag();
    }

    public void enableShowBottomInfoBar(boolean val) {
        renderConfig.setEnableShowBottomInfoBar(val);
        ReadSettingsManager.getInstance().getReadConfig().enableShowBottomInfoBar(val);
        applyEnableFlag();
    }

    public void enableShowBatteryNumber(boolean val) {
        ReadSettingsManager.getInstance().getReadConfig().enableShowBatteryNumber(val);
    }

    /**
     * Callback for code that wants theme changes without registering a broadcast receiver.
     */
    public interface OnThemeChangeListener {
        void onThemeChange();
    }

    public void setOnThemeChangeListener(OnThemeChangeListener l) {
        themeListener = l;
    }

    private void notifyThemeChange() {
        // sendBroadcastSync delivers to registered local receivers before returning, so they run
        // on the calling thread before the listener callback.
        Intent intent = new Intent();
        intent.setAction("msg_read_theme_change");
        LocalBroadcastManager.getInstance(AppState.getAppContext()).sendBroadcastSync(intent);
        if (themeListener != null) {
            themeListener.onThemeChange();
        }
    }

    /**
     * Debug drawing switches only go to the general config; the core is not told here.
     */
    public void enableDebugDrawRenderArea(boolean val) {
        ReadSettingsManager.getInstance().getGeneralConfig().enableDebugDrawRenderArea(val);
    }

    public void enableDebugDrawLineArea(boolean val) {
        ReadSettingsManager.getInstance().getGeneralConfig().enableDebugDrawLineArea(val);
    }

    public void enableDebugDrawSectArea(boolean val) {
        ReadSettingsManager.getInstance().getGeneralConfig().enableDebugDrawSectArea(val);
    }

    public void enableDebugDrawMarginArea(boolean val) {
        ReadSettingsManager.getInstance().getGeneralConfig().enableDebugDrawMarginArea(val);
    }

    public void enableCustomLightUp(boolean val) {
        ReadSettingsManager.getInstance().getReadConfig().enableCustomLightUp(val);
    }


    public void changeHVLayout(boolean isVertical) {
        ReadSettingsManager.getInstance().getReadConfig().changeHVLayout(isVertical);
        // The orientation is stored, pushed and applied before reloadTurnEffect runs.
        if (uiCore != null) {
            ((UICore) uiCore).setConfigIsVerticalLayout(isVertical);
            ((UICore) uiCore).applyConfigChange();
            ((UICore) uiCore).reloadTurnEffect();
        }
    }
}
