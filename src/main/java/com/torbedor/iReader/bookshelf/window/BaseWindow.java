package com.torbedor.iReader.bookshelf.window;

import androidx.fragment.app.Fragment;

/**
 * A window shown over a fragment. Subclasses say whether it is showing, whether it may show now
 * and its priority among windows, and show and dismiss it.
 */
public abstract class BaseWindow<T extends Fragment> {
    private final T fragment;

    public BaseWindow(T fragment) {
        this.fragment = fragment;
    }

    public T getFragment() {
        return fragment;
    }

    public abstract boolean isShowing();

    public abstract boolean canShow();

    public abstract int getPriority();

    public abstract void show();

    public abstract void dismiss();
}
