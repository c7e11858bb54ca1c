/*
 * Settings an engine collects before openFile launches a document; in WpsOfficeEngine each setter
 * only stores a field that the next openFile reads, so the setters must be called before it.
 */
package com.torbedor.iReader.office;

public interface OfficeEngine {

    boolean openFile(String path);

    void setAutoJump(boolean enable);
    void setClearBuffer(boolean enable);
    void setClearFile(boolean enable);
    void setClearTrace(boolean enable);
    void setOpenMode(int mode);
    void setReadProgress(float value);
    void setReadScale(int value);
    void setReadScrollX(int value);
    void setReadScrollY(int value);
    void setSavePath(String path);
    void setSendCloseBroad(boolean enable);
    void setSendSaveBroad(boolean enable);
    void setThirdPackage(String thirdPackage);
}
