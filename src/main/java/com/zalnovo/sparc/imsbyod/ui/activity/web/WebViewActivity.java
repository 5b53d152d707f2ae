package com.zalnovo.sparc.imsbyod.ui.activity.web;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActivity;

/**
 * Shows the page of the "URL" extra under the "TITLE" extra, inside the app so the user comes
 * straight back to the settings with Back.
 */
public class WebViewActivity extends BaseActivity {

    public static final String EXTRA_TITLE = "TITLE";
    public static final String EXTRA_URL = "URL";

    private WebView mWebView;

    /**
     * Opens an address in this same screen. No custom tabs library is bundled, so this keeps the
     * user in the app just the same.
     */
    public static void openCustomTab(Activity activity, String title, Uri uri) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, uri.toString());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mWebView = (WebView) findViewById(R.id.web_view_content);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Without a client, links would leave the app for the browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back walks the pages first, then leaves the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
