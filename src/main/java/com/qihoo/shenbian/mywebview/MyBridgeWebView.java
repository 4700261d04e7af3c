package com.qihoo.shenbian.mywebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.msearch.map.R;

/**
 * The browser screens' web view: a BridgeWebView with an error page over it ("tap to reload"), which
 * reloads the last URL asked for.
 */
public class MyBridgeWebView extends FrameLayout {
    private BridgeWebView webView;
    private TextView errorView;
    private String url;

    public MyBridgeWebView(Context context) {
        super(context);
        init(context);
    }

    public MyBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        webView = new BridgeWebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        errorView = new TextView(context);
        errorView.setText(R.string.web_error_reload);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Refresh();
            }
        });
        addView(errorView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public BridgeWebView getWebview() {
        return webView;
    }

    public void loadUrl(String url) {
        if (url != null && !url.startsWith("javascript:")) {
            this.url = url;
        }
        webView.loadUrl(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        String current = webView.getUrl();
        return current != null ? current : url;
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public void showErrorPage(boolean show) {
        errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        webView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    /** Reloads the page, or the last URL asked for when none has loaded. */
    public void Refresh() {
        showErrorPage(false);
        if (webView.getUrl() != null) {
            webView.reload();
        } else if (url != null) {
            webView.loadUrl(url);
        }
    }

    /** Leaves only the current page: the history behind it is dropped. */
    public void clearAllLayer() {
        webView.clearHistory();
    }

    public void setScrollBarShow(boolean show) {
        webView.setVerticalScrollBarEnabled(show);
        webView.setHorizontalScrollBarEnabled(show);
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void destory() {
        removeView(webView);
        webView.stopLoading();
        webView.LoadBankUrl();
        webView.destroy();
    }
}
