/*
 * Pairs an ad id, empty by default rather than null, with the View that shows it. Both are set and
 * read directly, without checks.
 */
package com.torbedor.ReadComponent.ReadModule.bean;

import android.view.View;

public class FeeInfoBean {

    private String adId = "";

    private View view;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
