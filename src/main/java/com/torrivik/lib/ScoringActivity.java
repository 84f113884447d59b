/*
 * Lets the user pick quick or tournament scoring, then loads that page's URL into the web view on
 * the switcher's second child. Each pick is written to a private preferences file. onCreate
 * reopens the stored page only when the starting intent carries EXTRA_RESUME as true; otherwise
 * the chooser, child 0, stays shown.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewSwitcher;

/**
 * Scoring screen: a chooser between quick scoring and tournament scoring, then the chosen page in
 * a web view. The chosen page is kept, and the resume extra opens it again at once.
 */
public class ScoringActivity extends Activity {
    public static final String EXTRA_RESUME = "com.torrivik.lib.ScoringActivity.resume";
    private static final String PREFS = "ScoringActivity";
    private static final String PREF_PAGE = "page";

    private ViewSwitcher mViewSwitcher;
    private WebView mWebView;

    /**
     * Clears the stored page, so a later resume start shows the chooser instead; commit writes
     * before returning.
     */
    public static void erasePreferences(Context c) {
        c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scoring);

        mViewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setWebViewClient(new WebViewClient());

        String page = getSharedPreferences(PREFS, MODE_PRIVATE).getString(PREF_PAGE, null);
        // Both checks are needed: without a stored page the extra has nothing to reopen, and
        // without the extra a stored page is ignored.
        if (page != null && getIntent().getBooleanExtra(EXTRA_RESUME, false)) {
            showPage(page);
        }
    }

    private void showPage(String page) {
        // Stored before loading so the next resume start reopens this same page.
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(PREF_PAGE, page).commit();
        mWebView.loadUrl(page);
        // Child 1 holds the web view; child 0 is the chooser.
        mViewSwitcher.setDisplayedChild(1);
    }

    public void onQuickScoring(View v) {
        showPage(getString(R.string.scoring_url));
    }

    public void onTournamentScoring(View v) {
        showPage(getString(R.string.escoring_url));
    }

    public void onHome(View v) {
        finish();
    }
}
