package com.tallezo.smsstory_android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class MyWebViewClient extends WebViewClient {

    // keeps every navigation inside the same WebView
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String request) {
        view.loadUrl(request);
        // Returning true after loading the URL ourselves stops the system from handing the link to
        // another app.
        return true;
    }


}
