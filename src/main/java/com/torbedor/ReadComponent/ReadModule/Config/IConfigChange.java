package com.torbedor.ReadComponent.ReadModule.Config;

/**
 * The reading setting changes a reader screen can ask for; ConfigChangeDispatcher stores each in
 * the read config and pushes it to the attached core.
 */
public interface IConfigChange {
    void brightnessTo(float val);
    void neightBrightnessTo(float val);
    void enableAutoBrightness(boolean val);
    void enableNeightAutoBrightness(boolean val);
    void paddingLRTo(int val, boolean isSplitScreen);
    void paddingTopTo(int val, boolean isSplitScreen);
    void paddingBottomTo(int val, boolean isSplitScreen);
    void sizeToLevel(int pt);
    void sizeTo(int pt);
    void sizeIn();
    void sizeOut();
    void themeTo(String path);
    void fontColorTo(int color);
    void bgColorTo(int color);
    void bgImgTo(String path);
    void useBgImg(boolean useBgImgPath);
    void lineSpaceTo(float per);
    void indentCharTo(float per);
    void layoutTo(String style, int pos, boolean isSplitScreen);
    void sectSpaceTo(float per);
    void styleTo(String style);
    void fontFamilyTo(String ttf, int type);
    void enableRealBook(boolean val);
    void enableShowInfoBar(boolean val);
    void enableShowSysBar(boolean val);
}
