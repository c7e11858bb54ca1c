package com.torbedor.iReader.online.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The payment page opened again for a re-order (pay redirect from the reader or a page's "Pay"
 * action). It is the fee page for the order address it gets as "url"; its result goes back to the
 * opener like the fee page's.
 */
public class ActivityReFee extends ActivityFee {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (TextUtils.isEmpty(intent.getStringExtra("feeUrl"))) {
            intent.putExtra("feeUrl", intent.getStringExtra("url"));
        }
        super.onCreate(savedInstanceState);
    }
}
