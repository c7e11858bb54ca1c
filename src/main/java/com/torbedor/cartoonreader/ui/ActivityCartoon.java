/*
 * Test screen whose text view, when tapped, records this activity as AppState's current activity
 * and asks a new ReaderProviderImpl to open book 12845158, type 4, source "bookshelf", with an
 * empty extra bundle.
 */
package com.torbedor.cartoonreader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.ReaderProviderImpl;
import com.torbedor.iReader.app.AppState;

public class ActivityCartoon extends ActivityBase {
    /**
     * Holds this activity so the anonymous click listener can pass it to AppState.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartoon);
        TextView textView = (TextView) findViewById(R.id.text);
        activity = this;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty, non-null bundle makes openBook write fromDelivery as false.
                AppState.setCurrActivity(activity);
                ReaderProviderImpl readerProvider = new ReaderProviderImpl();
                Bundle bundle = new Bundle();
                readerProvider.openBook(ActivityCartoon.this, 12845158, 4, "bookshelf", bundle);
            }
        });
    }
}
