package com.torrivik.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Photos screen: the course's photo page in a web view, with the page's progress while it loads.
 */
public class GalleryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        final ProgressBar progress = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
        WebView webView = (WebView) findViewById(R.id.webview);
        // Links stay in the view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        // The chrome client reports load progress from 0 to 100. The bar follows it and hides once
        // the page reaches 100.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                // GONE rather than INVISIBLE, so the finished bar gives its space back to the
                // page.
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl(getString(R.string.photos_url));
    }

    public void onHome(View v) {
        finish();
    }
}
