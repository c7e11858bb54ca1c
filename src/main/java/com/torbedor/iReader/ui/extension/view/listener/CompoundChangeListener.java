package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

/**
 * Told when the checked button of a button group changes.
 */
public interface CompoundChangeListener {
    void onCompoundChangeListener(View view, CharSequence name, int index, Object value);
}
