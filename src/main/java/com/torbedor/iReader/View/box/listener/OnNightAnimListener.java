/*
 * Callback asked to start the night-mode animation in the given direction.
 */
package com.torbedor.iReader.View.box.listener;

public interface OnNightAnimListener
{

    void startNightAnim(boolean nightIntoDay);

}
