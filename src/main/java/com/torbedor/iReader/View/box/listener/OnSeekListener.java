/*
 * Callback for a seek control, where both methods receive the view, position and value.
 */
package com.torbedor.iReader.View.box.listener;

import android.view.View;

public interface OnSeekListener
{

    void adjust(View v, int pos, int value);

    void onSeek(View v, int pos, int value);

}
