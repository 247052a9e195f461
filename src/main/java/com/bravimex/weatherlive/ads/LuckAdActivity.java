/*
 * Shows a reward page in a WebView in its own activity, started through launch with a title and a
 * detail URL. onCreate closes at once when the intent has no detail_url or a monkey test is
 * running. Otherwise it loads the URL stored in AdPrefs, not the one passed in the intent. Back
 * and the action bar's home button both finish the activity. Destroying it ends the whole process
 * unless it runs in multi-window mode on Android N or later.
 */
package com.bravimex.weatherlive.ads;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.util.CommonUtils;

public class LuckAdActivity extends Activity {

    private WebView webView;

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            AppLog.debug("LuckAdActivity", "onProgressChanged " + newProgress);
            if (newProgress > 90) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 300);
            }
            super.onProgressChanged(view, newProgress);
        }
    };

    @Override
    public void onBackPressed() {
        // Finishes without stepping back through the WebView's page history.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The detail_url extra only has to be present; its value is not used for loading.
        if (getIntent() == null || TextUtils.isEmpty(getIntent().getStringExtra("detail_url")) || ActivityManager.isUserAMonkey()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_ad_detail);
        initWebView();
        startLoading();
    }

    private void initWebView() {
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new LuckAdWebViewClient());
        webView.setWebChromeClient(chromeClient);
    }

    private void startLoading() {
        initActionBar();
        CommonUtils.setLightNavigationBar(this, true);
        webView.loadUrl(AdPrefs.getLuckAdUrl(getApplicationContext()));
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_news_reward);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The up button shows a close icon, and through onOptionsItemSelected it finishes the
            // activity just like Back.
            actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.actionbar_close));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private class LuckAdWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link opens inside this WebView and is not handed to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the request, so pages with certificate errors do not load.
            handler.cancel();
        }
    }

    public static void launch(Context context, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(context, LuckAdActivity.class);
        // NEW_TASK lets launch start the activity from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("detail_title", title);
        intent.putExtra("detail_url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On N and later the process is not ended while in multi-window mode; on older versions it
        // always is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!isInMultiWindowMode()) {
                System.exit(0);
            }
        } else {
            System.exit(0);
        }
    }

}
