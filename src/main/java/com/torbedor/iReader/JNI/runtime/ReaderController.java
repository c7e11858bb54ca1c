/*
 * Extends UICore to adjust reader settings before they reach the base class. The effect mode may
 * be downgraded and is remembered. The enable flag is rewritten for fine books or according to
 * book type. Auto-scroll start and stop keep a public flag in step, and book properties are built
 * lazily from the current BookInfo and then cached.
 */
package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.BookInfo;
import com.torbedor.iReader.read.Config.ReadSettingsManager;

public class ReaderController extends UICore {

    private int effectMode;
    private BookProperty bookProperty = null;

    public boolean autoScrolling;
    private boolean fineBook; //精排原书

    public ReaderController(JNIHandler mJniEventHandler) {
        super(mJniEventHandler);
        // Values 1 to 12 are split into three interleaved groups of four, which are passed with 4
        // to setGestureArea.
        final int[] HEADER_ARRAY = new int[]{1, 4, 7, 10};
        final int[] MIDDLE_ARRAY = new int[]{2, 5, 8, 11};
        final int[] BOTTOM_ARRAY = new int[]{3, 6, 9, 12};

        setGestureArea(4, HEADER_ARRAY, MIDDLE_ARRAY, BOTTOM_ARRAY);
    }

    public static BookProperty getFileBookProperty(String filePath) {
        BookInfo bookInfo = core.getFileBookInfo(filePath);
        if (bookInfo == null) {
            return null;
        }
        return new BookProperty(bookInfo);
    }

    /**
     * 设置是否为精排原书
     */
    public void setFineBook(boolean fineBook) {
        this.fineBook = fineBook;
    }

    protected boolean isDebugAble() {
        return false;
    }

    public int getcurrentEffectMode() {
        return effectMode;
    }

    public boolean appendChap(String file, int type, ZLError error) {
        // Type 5 goes to appendEpub, which takes no ZLError; every other type goes to appendChap
        // with error.
        if (type == 5) {
            return super.appendEpub(file);
        } else {
            return super.appendChap(file, error);
        }
    }

    public BookProperty getBookProperty() {
        // Built from the first non-null BookInfo and then cached. While getBookInfo returns null,
        // this returns null and tries again on the next call. Once built, the cached value is not
        // rebuilt.
        if (bookProperty == null) {
            BookInfo info = getBookInfo();
            if (info != null) {
                bookProperty = new BookProperty(info);
            }
        }
        return bookProperty;
    }

    @Override
    public void setConfigEffectMode(int mode) {
        // When the read config restricts effect modes, mode 3 becomes 1; effectMode stores the
        // value actually passed on.
        if (ReadSettingsManager.getInstance().getReadConfig().restrictEffectMode && mode == 3) {
            mode = 1;
        }
        effectMode = mode;
        super.setConfigEffectMode(mode);
    }

    @Override
    public void onTryStartAutoScroll() {
        autoScrolling = true;
        super.onTryStartAutoScroll();
    }

    @Override
    public void onStopAutoScroll() {
        autoScrolling = false;
        super.onStopAutoScroll();
    }

    @Override
    public void setConfigEnableFlag(int flag) {
        // The fine book branch takes priority over the book type check; for example, flag 0x3
        // becomes 0x31. When BookInfo is null, the flag passes through unchanged.
        if (fineBook) {
            // 精排原书：清除0x2位，打开0x10与0x20位
            flag = (flag & (~0x2))
                    | 0x10
                    | 0x20;
        } else if (null != getBookInfo() && getBookInfo().mBookType != 24) {
            // 书籍类型不为24时清除0x200位
            flag = flag & (~0x200);
        }
        super.setConfigEnableFlag(flag);
    }
}
