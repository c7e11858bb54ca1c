/*
 * Callback that receives a click's type, position, on/off state and success flag.
 */
package com.torbedor.iReader.View.box.listener;

public interface OnClickListener
{

    void onClick(int type, int pos, boolean isOn, boolean success);
}
