/*
 * Shows the activity_info layout and nothing else; the onHome button handler finishes the screen,
 * returning to the activity below it.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Course info screen: the course's name and description.
 */
public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }

    public void onHome(View v) {
        finish();
    }
}
