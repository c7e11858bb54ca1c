package com.torbedor.iReader.read.Font;

/**
 * Raised while reading a font file's headers: the error code tells which check failed and the
 * value is the one read from the file.
 */
public class FontException extends Exception {
    public static final int ERR_VERSION_NOT_SUPPORT = 1;
    public static final int ERR_TTC_TAG_EXCEPTION = 2;

    private final int errCode;
    private final int value;

    public FontException(int errCode, int value) {
        super("font error " + errCode + ": " + value);
        this.errCode = errCode;
        this.value = value;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getValue() {
        return value;
    }
}
