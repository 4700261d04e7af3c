/*
 * Shows the login agreement page in a WebView under a title bar with a back button and a progress
 * bar. onCreate inflates the layout, and initViews finds the views, configures the WebView and
 * loads the fixed agreement address. The web client shows the progress bar when a page starts and
 * hides it when the page finishes; the chrome client feeds load progress into the bar. onDestroy
 * tears down the WebView through forceDestroy before calling the framework's own destroy.
 */
package com.qihoo.socialize.quick.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.socialize.quick.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

public class CmProtocolActivity extends Activity {

    private WebView mWebView;
    private Button mBackBtn;
    private TextView mTitleTV;
    private ProgressBar mProgressBar;

    private static final String CM_LOGIN_PROTOCOL_URL = "https://wap.cmpassport.com/resources/html/contract.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.umcsdk_protocol_webview);

        initViews();

    }

    private void initViews() {
        mBackBtn = (Button) findViewById(R.id.umcsdk_title_return_button);
        mTitleTV = (TextView) findViewById(R.id.umcsdk_title_name_text);
        mProgressBar = (ProgressBar) findViewById(R.id.ProgressBar);
        mWebView = (WebView) findViewById(R.id.web_view);

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes the activity; it does not step back through WebView
                // history.
                finish();
            }
        });

        mTitleTV.setText(ResourceReadUtils.getString(this, R.string.qihoo_umc_login_protocol_web_title));

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        // A wide viewport with overview mode fits the page width to the screen, and the built-in
        // controls let the user zoom.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // With LOAD_NO_CACHE, the agreement is fetched from the network each time the page opens.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        // setMixedContentMode exists only from API 21 onward, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // The bar is shown again on every page start, so a redirect or a followed link shows it
        // again.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setProgress(newProgress);
            }
        });

        mWebView.loadUrl(CM_LOGIN_PROTOCOL_URL);

    }


    @Override
    public void onDestroy() {
        forceDestroy();
        super.onDestroy();
    }
    public void forceDestroy(){
        // Any throwable during teardown is swallowed, so onDestroy still reaches super.onDestroy.
        try
        {
            // The WebView is detached from its parent before it is stopped, cleared and destroyed.
            ViewParent parent = mWebView.getParent();
            if (parent != null)
            {
                ((ViewGroup)parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            // JavaScript is switched off and the content cleared before destroy, so no script
            // keeps running while the view is released.
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.destroy();
            return;
        }
        catch (Throwable localThrowable)
        {
        }
    }
}
