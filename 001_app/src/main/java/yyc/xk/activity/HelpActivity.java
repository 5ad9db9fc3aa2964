/*
 * Both this screen and FullWebActivity call setUpWebView, so a change there affects both. It
 * enables JavaScript and DOM storage, exposes WebBridge to the page under the name XK, keeps link
 * navigation inside the view, and sends every download the page starts to ChooseActivity instead
 * of a browser.
 */
package yyc.xk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page with its title ("name") in the action bar, loading "uri". The page reaches the app through
 * WebBridge; a download link on it opens ChooseActivity (download or play).
 */
public class HelpActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));
        // The up arrow is handled in onOptionsItemSelected as a plain finish.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView = new WebView(this);
        setContentView(webView);
        setUpWebView(this, webView);
        webView.loadUrl(getIntent().getStringExtra("uri"));
    }

    // 网页共用的设置：JS 接口、页内跳转、下载链接、输入法遮挡
    static void setUpWebView(final Activity activity, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new WebBridge(activity, webView), "XK");
        // A plain WebViewClient makes links load in this WebView instead of handing them to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The name comes from the URL, the Content-Disposition or the MIME type. The
                // extension is cut at the last dot, so clip.v2.mp4 gives clip.v2, while a name
                // without a dot is kept whole.
                String name = URLUtil.guessFileName(url, contentDisposition, mimetype);
                Intent intent = new Intent(activity, ChooseActivity.class);
                intent.putExtra("path", url);
                intent.putExtra("name", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
                // The calling screen is handed over through ChooseActivity's static field, set
                // before the start so it is in place when that screen opens.
                ChooseActivity.currentActivity = activity;
                activity.startActivity(intent);
            }
        });
        KeyboardResizeHelper.assist(activity);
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
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
