package com.torbedor.iReader.View.box.listener;

import android.view.View;

/**
 * Reports the checked state of view v.
 */
public interface OnCheckListener
{

    /**
     * @param v
     * @param isChecked 是否勾选
     */
    void onCheck(View v, boolean isChecked);
}
