/*
 * Displays a web page whose address arrives in the "detail_url" intent extra, using a WebView with
 * a progress bar above it. If the extra is missing, or the device is running under a monkey test,
 * onCreate finishes immediately. Otherwise it inflates the layout, configures the WebView and
 * loads the page. Only http or https addresses are loaded. Geolocation is granted only to origins
 * on the same host as the detail URL. SSL errors cancel the load. Closing the screen ends the
 * whole process unless it is in multi-window mode.
 */
package com.bravimex.weatherlive;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.util.CommonUtils;

public class WeatherDetailActivity extends Activity{
    private WebView webView;
    private ProgressBar progressBar;

/**
 * This field is built before onCreate but uses progressBar, which is only assigned in initViews.
 * The callbacks fire only after a load starts, so progressBar is set by then.
 */
WebChromeClient chromeClient = new WebChromeClient(){
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The second argument grants permission only when isDetailOrigin matches. The
                // third argument, false, means the choice is not retained, so each request is
                // asked again.
                callback.invoke(origin, isDetailOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                AppLog.debug("WeatherDetailActivity" , "onProgressChanged " + newProgress);
                // Above 90% the bar hides 300 ms later. Otherwise a hidden bar is shown again. For
                // example, 95 hides the bar after the delay, and a new load reporting 40 brings it
                // back.
                if(newProgress > 90){
                    // new Handler() binds to the looper of the calling thread, where
                    // WebChromeClient callbacks are delivered.
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }, 300);
                }else{
                    if(progressBar.getVisibility() == View.INVISIBLE){
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
    };

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            // The title comes from the "detail_title" extra, falling back to the app name when
            // that extra is absent or empty.
            if(getIntent()!=null && ! TextUtils.isEmpty(getIntent().getStringExtra("detail_title"))){
                actionBar.setTitle(getIntent().getStringExtra("detail_title"));
            }else{
                actionBar.setTitle(R.string.app_name);
            }

            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.settings_back_icon_light));
        }
    }

    private void initViews(){
        progressBar = findViewById(R.id.webviewProgress);
        webView = findViewById(R.id.web_view_detail);
        // Scripts and DOM storage are enabled for the page. Text zoom is fixed at 100%, so the
        // system font scale does not change the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new DetailWebViewClient());
        webView.setWebChromeClient(chromeClient);
    }

    private void loadDetailPage(){
        setupActionBar();
        CommonUtils.setLightNavigationBar(this, true);
        // Anything that is not an http or https address is skipped, which leaves the WebView
        // blank.
        if(getIntent()!=null && ! TextUtils.isEmpty(getIntent().getStringExtra("detail_url"))
                && isWebUrl(getIntent().getStringExtra("detail_url"))){
            webView.loadUrl(getIntent().getStringExtra("detail_url"));
        }
    }

    /**
     * The scheme check ignores case. A string without a scheme gives a null scheme and returns
     * false.
     */
    private static boolean isWebUrl(String url){
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Returns false when the origin, the intent or the URL extra is missing, or when the detail
     * URL has no host. Otherwise it compares the two hosts, ignoring case.
     */
    private boolean isDetailOrigin(String origin){
        if(origin == null || getIntent() == null || TextUtils.isEmpty(getIntent().getStringExtra("detail_url"))){
            return false;
        }
        String detailHost = Uri.parse(getIntent().getStringExtra("detail_url")).getHost();
        String originHost = Uri.parse(origin).getHost();
        return detailHost != null && detailHost.equalsIgnoreCase(originHost);
    }

    private class DetailWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the URL with ACTION_VIEW. Any failure, such as having no app that handles the intent,
     * is caught and printed.
     */
    public static void openInBrowser(Context context,String detailTitle, String detailUrl){
        try{
            Uri uri = Uri.parse(detailUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
      finish();
    }

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isUserAMonkey is true under the UI exerciser monkey, so the screen closes without
        // loading anything in that case.
        if(getIntent() == null || TextUtils.isEmpty(getIntent().getStringExtra("detail_url")) || ActivityManager.isUserAMonkey()){
            finish();
        }else {
            setContentView(R.layout.activity_detail);
            initViews();
            loadDetailPage();
        }
    }

    // Ends the process on close unless the activity runs in multi-window mode
    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Multi-window mode only exists from N on, so on earlier versions the process always
        // exits.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            if(!isInMultiWindowMode()){
                System.exit(0);
            }
        }else{
            System.exit(0);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button closes the screen, and the result still comes from the superclass.
            case android.R.id.home:
                onBackPressed();
                break;
            default:break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
