package com.talsafen.sfly.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talsafen.sfly.R;

/**
 * Shows a web page inside the app: title from the extra "key_web_load_title", page from
 * "key_web_load_url".
 */
public class WebLoadActivity extends BaseActivity {

    private WebView webView;

    @Override
    public String showTitleName() {
        // null when the extra is missing.
        return getIntent().getStringExtra("key_web_load_title");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_load;
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.web_load_view);
        // Links open in this view instead of the browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Read in initData, after initViews has set up webView.
        String url = getIntent().getStringExtra("key_web_load_url");
        // Without a url the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void setupFilter(IntentFilter filter) {
    }

    @Override
    protected boolean isReceiverEnabled() {
        return false;
    }
}
