/*
 * Mutable holder of the engine's drawing settings. Each of the 27 fields has a setter that stores
 * its argument as given, with no range or null check, and a getter, where one is declared, returns
 * the field unchanged. The only computed answer is isUseBgImgPathForUnEngine, which combines the
 * image flag with the path.
 */
package com.torbedor.iReader.read.Core;

/**
 * The drawing settings handed to the engine: sizes and spacings in pixels, colours, fonts,
 * background and which info bars show. Config_Read builds it from the reading settings.
 */
public class RenderConfig {
    /**
     * Current font size; defFontSize below holds a separate default, and neither is clamped
     * against the other.
     */
    private int fontSize;
    private int defFontSize;
    private int infobarFontSize;
    private int fontColor;
    private int bgColor;
    /**
     * May be null or of length zero; both count as no image in isUseBgImgPathForUnEngine.
     */
    private String bgImgPath;
    /**
     * Flag set through the one-argument isUseBgImgPath; alone it does not decide whether
     * non-engine views show the image.
     */
    private boolean useBgImgPath;
    private String fontFamily;
    private String fontEnFamily;
    /**
     * Float like sectSpace and indentWidth, stored without rounding; the paddings and margins are
     * ints.
     */
    private float lineSpace;
    private float sectSpace;
    private float indentWidth;
    private boolean showLastLine;
    private boolean enableIndent;
    private boolean showTopInfoBar;
    private boolean showBottomInfoBar;
    private int infoBarHeight;
    /**
     * Separate from infoBarHeight; setting one leaves the other unchanged.
     */
    private int infoBarTopHeight;
    /**
     * Paddings and margins are independent fields; setting one never changes another.
     */
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;
    /**
     * Read and written through the two IsRealBookMode overloads.
     */
    private boolean realBookMode;

    public int getFontSize() {
        return fontSize;
    }

    /**
     * Stored as given; zero or negative sizes are kept, since nothing checks the range.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getDefFontSize() {
        return defFontSize;
    }

    public void setDefFontSize(int defFontSize) {
        this.defFontSize = defFontSize;
    }

    public int getInfobarFontSize() {
        return infobarFontSize;
    }

    public void setInfobarFontSize(int infobarFontSize) {
        this.infobarFontSize = infobarFontSize;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgImgPath() {
        return bgImgPath;
    }

    public void setBgImgPath(String bgImgPath) {
        // Changing the path does not touch useBgImgPath; both must be set for the image to count
        // in isUseBgImgPathForUnEngine.
        this.bgImgPath = bgImgPath;
    }

    public boolean isUseBgImgPath() {
        return useBgImgPath;
    }

    /**
     * Sets whether the background image is used (the setter keeps the name the callers use).
     */
    public void isUseBgImgPath(boolean useBgImgPath) {
        this.useBgImgPath = useBgImgPath;
    }

    /**
     * Views drawn outside the engine (catalog, lists) show the background image only when it is
     * used and has a path.
     */
    public boolean isUseBgImgPathForUnEngine() {
        // Both conditions must hold: a null path or one of length zero gives false even with the
        // flag true, and the null test comes first so length() is never called on null.
        return useBgImgPath && bgImgPath != null && bgImgPath.length() > 0;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontEnFamily() {
        return fontEnFamily;
    }

    public void setFontEnFamily(String fontEnFamily) {
        this.fontEnFamily = fontEnFamily;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
    }

    public float getSectSpace() {
        return sectSpace;
    }

    /**
     * Writes the field getSectSpace returns; search for this exact name when tracing where section
     * spacing is set.
     */
    public void setSectSapce(float sectSpace) {
        this.sectSpace = sectSpace;
    }

    /**
     * Stored even when enableIndent is false; the two are set independently.
     */
    public void setIndentWidth(float indentWidth) {
        this.indentWidth = indentWidth;
    }

    public void setIsShowLastLine(boolean showLastLine) {
        this.showLastLine = showLastLine;
    }

    public void setEnableIndent(boolean enableIndent) {
        this.enableIndent = enableIndent;
    }

    public void setEnableShowTopInfoBar(boolean showTopInfoBar) {
        this.showTopInfoBar = showTopInfoBar;
    }

    public void setEnableShowBottomInfoBar(boolean showBottomInfoBar) {
        this.showBottomInfoBar = showBottomInfoBar;
    }

    public int getInfoBarHeight() {
        return infoBarHeight;
    }

    public void setInfoBarHeight(int infoBarHeight) {
        this.infoBarHeight = infoBarHeight;
    }

    public void setInfoBarTopHeight(int infoBarTopHeight) {
        this.infoBarTopHeight = infoBarTopHeight;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    /**
     * The no-argument overload reads the flag; the boolean overload below writes it.
     */
    public boolean IsRealBookMode() {
        return realBookMode;
    }

    public void IsRealBookMode(boolean realBookMode) {
        this.realBookMode = realBookMode;
    }
}
