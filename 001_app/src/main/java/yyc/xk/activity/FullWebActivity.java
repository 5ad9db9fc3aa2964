/*
 * Builds its content in code alone: a full-screen WebView gets HelpActivity's shared setup, then a
 * cache mode from the intent, then the page load.
 */
package yyc.xk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** A web page on the whole screen, loading "uri"; "noCache" (default true) loads it past the cache. */
public class FullWebActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        webView = new WebView(this);
        setContentView(webView);
        HelpActivity.setUpWebView(this, webView);
        boolean noCache = getIntent().getBooleanExtra("noCache", true);
        // The cache mode is set after setUpWebView and before loadUrl, so it governs the very
        // first request.
        webView.getSettings().setCacheMode(noCache ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        webView.loadUrl(getIntent().getStringExtra("uri"));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; the screen closes only when no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
