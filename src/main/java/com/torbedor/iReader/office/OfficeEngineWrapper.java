/*
 * Forwards every OfficeEngine call unchanged to the engine given at construction, returning its
 * openFile result as is. OfficeManager.setOfficeEngine stores each engine inside one of these, so
 * the shared engine it hands out is always a wrapper.
 */
package com.torbedor.iReader.office;

public class OfficeEngineWrapper implements OfficeEngine {

    /**
     * The constructor does not check for null; setOfficeEngine puts a new WpsOfficeEngine in place
     * of a null engine before wrapping, so every wrapper it creates has a delegate.
     */
    private final OfficeEngine engine;

    public OfficeEngineWrapper(OfficeEngine engine) {
        this.engine = engine;
    }

    @Override
    public boolean openFile(String path) {
        return engine.openFile(path);
    }

    @Override
    public void setAutoJump(boolean enable) {
        engine.setAutoJump(enable);
    }

    @Override
    public void setClearBuffer(boolean enable) {
        engine.setClearBuffer(enable);
    }

    @Override
    public void setClearFile(boolean enable) {
        engine.setClearFile(enable);
    }

    @Override
    public void setClearTrace(boolean enable) {
        engine.setClearTrace(enable);
    }

    @Override
    public void setOpenMode(int mode) {
        engine.setOpenMode(mode);
    }

    @Override
    public void setReadProgress(float value) {
        engine.setReadProgress(value);
    }

    @Override
    public void setReadScale(int value) {
        engine.setReadScale(value);
    }

    @Override
    public void setReadScrollX(int value) {
        engine.setReadScrollX(value);
    }

    @Override
    public void setReadScrollY(int value) {
        engine.setReadScrollY(value);
    }

    @Override
    public void setSavePath(String path) {
        engine.setSavePath(path);
    }

    @Override
    public void setSendCloseBroad(boolean enable) {
        engine.setSendCloseBroad(enable);
    }

    @Override
    public void setSendSaveBroad(boolean enable) {
        engine.setSendSaveBroad(enable);
    }

    @Override
    public void setThirdPackage(String thirdPackage) {
        engine.setThirdPackage(thirdPackage);
    }

}
