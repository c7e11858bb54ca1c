/*
 * Holds one view reference, set at construction and cleared by destroyUI, plus empty lifecycle
 * hooks that subclasses override for the calls they need.
 */
package com.torbedor.iReader.ui.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

/**
 * Presenter of one view (a fragment). The fragment forwards its lifecycle calls here; destroyUI
 * drops the view, after which isViewAttached() is false and getView() null.
 */
public class BasePresenter<V> {
    /**
     * Null after destroyUI; check isViewAttached before use in code that can run after the view is
     * gone.
     */
    protected V mView;

    public BasePresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    public void destroyUI() {
        // After this, getView() returns null and isViewAttached() returns false.
        mView = null;
    }

    public boolean handleMessage(Message msg) {
        // false means the message was not handled; subclasses return true for the messages they
        // consume.
        return false;
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }
}
