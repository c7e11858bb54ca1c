/*
 * Plain holder for the settings of a floating ad: countdown time, a flag for whether to show it,
 * give and recharge amounts, and a start time kept as a long. Every field starts at zero or false
 * until set, and the setters store values without any checks.
 */
package com.torbedor.ReadComponent.ReadModule.bean;

public class AdFloatBean {
    private int mCountDownTime;
    private boolean mShowAdFloatView;
    private int mGive;
    private int mRecharge;
    private long mStartTime;

    public int getCountDownTime() {
        return mCountDownTime;
    }

    public int getGive() {
        return mGive;
    }

    public int getRecharge() {
        return mRecharge;
    }

    public boolean getShowAdFloatView() {
        return mShowAdFloatView;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setCountDownTime(int countDownTime) {
        mCountDownTime = countDownTime;
    }

    public void setGive(int amount) {
        mGive = amount;
    }

    public void setRecharge(int amount) {
        mRecharge = amount;
    }

    public void setShowAdFloatView(boolean showAdFloatView) {
        mShowAdFloatView = showAdFloatView;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }


}
