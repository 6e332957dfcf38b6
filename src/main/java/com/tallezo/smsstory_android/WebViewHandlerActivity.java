/*
 * Shows a web page inside the app under a title bar with a back button. onCreate reads the URL and
 * the title from the bundle stored under "passing url" in the starting intent, so that bundle must
 * be present, then loads the URL.
 */
package com.tallezo.smsstory_android;

import android.support.v7.app.AppCompatActivity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.story.screens.BackClickListener;

public class WebViewHandlerActivity extends AppCompatActivity {

    public ImageView backButton;

    public TextView titleView;

    public WebView webView;

    public String url, title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_handler);
        Bundle bundle = getIntent().getBundleExtra("passing url");
        url = bundle.getString("urlToVisit");
        title = bundle.getString("titleToShow");
        backButton = findViewById(R.id.imageButtonBack);
        webView = findViewById(R.id.webView);
        titleView = findViewById(R.id.textViewTopHolderTitle);
        titleView.setText(title);
        backButton.setOnClickListener(new BackClickListener(this));
        // JavaScript is on, and loading goes through MyWebViewClient rather than the default
        // client.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // With the wide viewport off, the page lays out at the WebView's own width rather than a
        // wider desktop-style viewport.
        webView.getSettings().setUseWideViewPort(false);
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(url);
    }
}
