package com.zalnovo.sparc.imsbyod.ui.activity.web;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
        }

        WebView webView = (WebView) findViewById(R.id.web_view_content);
        // Without a client, links would leave the app for the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
