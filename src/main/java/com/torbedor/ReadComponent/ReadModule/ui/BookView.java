/*
 * FrameLayout that forwards each size change to at most one registered callback. Normally the
 * callback runs synchronously inside onSizeChanged; once setCallOnJNIEventBookOpenSuccess(true) is
 * set, the call is posted to the view's message queue and runs later on the UI thread.
 */
package com.torbedor.ReadComponent.ReadModule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BookView extends FrameLayout {
    private boolean mCallOnJNIEventBookOpenSuccess ;
    private IViewSizeChangedCallback mViewSizeChangedCallback ;

    public BookView(Context context) {
        super(context);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Replaces any earlier callback, since only one is kept.
     */
    public void addViewSizeChangedCallback(IViewSizeChangedCallback callback) {
        mViewSizeChangedCallback = callback ;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mViewSizeChangedCallback != null) {
            if (!mCallOnJNIEventBookOpenSuccess) {
                mViewSizeChangedCallback.onSizeChange(w, h) ;
            }else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        mViewSizeChangedCallback.onSizeChange(w, h) ;
                    }
                });
            }
        }
    }

    public void setCallOnJNIEventBookOpenSuccess(boolean callOnJNIEventBookOpenSuccess) {
        mCallOnJNIEventBookOpenSuccess = callOnJNIEventBookOpenSuccess;
    }

    public interface IViewSizeChangedCallback {
        void onSizeChange(int w, int h) ;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }
}
