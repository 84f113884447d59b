/*
 * Fills the store item layout from four string extras on the starting intent: name, date-or-price
 * text, description, and an image URL handed to ImageCache. Callers set the extras under the
 * EXTRA_ keys; the Home button handler finishes the screen.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrivik.lib.helpers.ImageCache;

/**
 * Shows one store item or event: name, date or price, long description and, when given, its image.
 */
public class StoreItemActivity extends Activity {
    /**
     * A missing text extra arrives as null, which a TextView shows as empty.
     */
    public static final String EXTRA_NAME = "com.torrivik.lib.StoreItemActivity.name";
    public static final String EXTRA_DATEPRICE = "com.torrivik.lib.StoreItemActivity.dateprice";
    public static final String EXTRA_DESCRIPTION = "com.torrivik.lib.StoreItemActivity.description";
    public static final String EXTRA_IMAGE = "com.torrivik.lib.StoreItemActivity.image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storeitem);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.name)).setText(intent.getStringExtra(EXTRA_NAME));
        ((TextView) findViewById(R.id.dateprice)).setText(intent.getStringExtra(EXTRA_DATEPRICE));
        ((TextView) findViewById(R.id.description)).setText(intent.getStringExtra(EXTRA_DESCRIPTION));
        // ImageCache clears the view and stops on a null URL; otherwise it shows a cached file at
        // once or downloads on another thread and posts the bitmap through this handler, which is
        // bound to the UI thread because onCreate runs there.
        ImageCache.setImage(this, intent.getStringExtra(EXTRA_IMAGE), (ImageView) findViewById(R.id.image), new Handler());
    }

    public void onHome(View v) {
        finish();
    }
}
