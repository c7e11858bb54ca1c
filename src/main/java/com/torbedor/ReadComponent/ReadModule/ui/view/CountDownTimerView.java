package com.torbedor.ReadComponent.ReadModule.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;

/**
 * Text that counts down from the time given to init: it shows the time left as "HH:mm:ss" on
 * every tick and tells the finish listener when it reaches zero. stop cancels a running count.
 */
public class CountDownTimerView extends TextView {

    public interface ICountDownFinishListener {
        void onCallBack();
    }

    private long mMillisInFuture;
    private long mInterval;
    private CountDownTimer mTimer;
    private ICountDownFinishListener mFinishListener;

    public CountDownTimerView(Context context) {
        super(context);
    }

    public void setCountDownFinishListener(ICountDownFinishListener listener) {
        mFinishListener = listener;
    }

    public void init(long millisInFuture, long interval) {
        mMillisInFuture = millisInFuture;
        mInterval = interval;
        showTime(millisInFuture);
    }

    public void start() {
        stop();
        mTimer = new CountDownTimer(mMillisInFuture, mInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                showTime(0);
                if (mFinishListener != null) {
                    mFinishListener.onCallBack();
                }
            }
        };
        mTimer.start();
    }

    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void showTime(long millis) {
        long seconds = Math.max(0, millis / 1000);
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }
}
