package com.qihoo360.accounts.ui.base.p;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo360.accounts.ui.base.v.IWebView;

/**
 * Shows a web page of the account service ("url" of the arguments) signed in with the account's
 * Q/T cookies. When the page leads to an address that carries new Q and T (the password was
 * changed), the page closes with result 1 and them as extras "Q" and "T".
 */
public class WebViewPresenter extends AbsBasePresenter<IWebView> {

    public static final int RESULT_NEW_QT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = savedInstanceState.getString("url");
        if (TextUtils.isEmpty(url)) {
            mView.backView();
            return;
        }
        String q = savedInstanceState.getString("Q");
        String t = savedInstanceState.getString("T");
        if (!TextUtils.isEmpty(q) && !TextUtils.isEmpty(t)) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(url, "Q=" + q);
            cookieManager.setCookie(url, "T=" + t);
        }
        WebView webView = mView.getWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleNewQT(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mView.onPageStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mView.onPageFinished();
            }
        });
        webView.loadUrl(url);
    }

    private boolean handleNewQT(String url) {
        Uri uri = Uri.parse(url);
        if (uri.isHierarchical()) {
            String q = uri.getQueryParameter("Q");
            String t = uri.getQueryParameter("T");
            if (!TextUtils.isEmpty(q) && !TextUtils.isEmpty(t)) {
                Intent data = new Intent();
                data.putExtra("Q", q);
                data.putExtra("T", t);
                mActivity.setPageResult(RESULT_NEW_QT, data);
                return true;
            }
        }
        return false;
    }
}
