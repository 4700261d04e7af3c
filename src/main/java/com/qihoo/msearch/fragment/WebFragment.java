/*
 * Shows a web page in a WebView under a title bar, taking the URL and title from the arguments set
 * by newInstance. The page is loaded through mHandler message 2, which URL-decodes the stored URL;
 * the refresh control on the error view sends the same message. The WebViewClient shows
 * mapManager's progress dialog while a page loads and keeps navigation inside the WebView except
 * for .apk links. On an error it sends message 1, which inflates the error view from its ViewStub
 * on first use and shows it. The title-bar back button, the back key and a cancelled progress
 * dialog all call mapManager.back().
 */
package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.map.R;

import java.net.URLDecoder;

public class WebFragment extends BaseFragment implements View.OnClickListener{
    public final static String Tag = "WebFragment";
    public final static String KEY_URL = "url";
    public final static String KEY_TITLE = "title";

    private WebView webView;
    private View taxi_fail;
    /**
     * Reset when each page starts and set on error, so onPageFinished hides the error view only
     * after a load that reported no error.
     */
    private boolean loadError;
    /**
     * The error layout is inflated from this stub on the first error only, and taxi_fail keeps it
     * after that.
     */
    private ViewStub viewStub;

    public static WebFragment newInstance(String fromTag, String url ,String title) {
    	WebFragment fragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fromTag", fromTag);
        bundle.putString(KEY_URL, url);
        bundle.putString(KEY_TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup vg, Bundle savedInstanceState) {
        super.onCreateView(inflate, vg, savedInstanceState);
        View root = inflate.inflate(R.layout.fragment_web, null);

        webView = (WebView) root.findViewById(R.id.webview_taxi);
        viewStub = (ViewStub) root.findViewById(R.id.taxi_fail);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        // Pages that declare no charset are decoded as GBK.
        webSettings.setDefaultTextEncodingName("gbk");
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);
        // Every load goes to the network instead of using the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setNeedInitialFocus(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // Two tokens are appended to the default user agent in turn; the second carries the
        // version_name string and is appended directly after the first.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " 360around");
        webSettings.setUserAgentString(
                webSettings.getUserAgentString() + String.format("navichajian_cross (%s)", getActivity().getString(R.string.version_name)));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link ending in .apk goes to the system through ACTION_VIEW and other links
                // load in this WebView; returning true stops the WebView from also loading the URL
                // by itself.
                if (url.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getActivity().startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cancelling the progress dialog leaves the page instead of only hiding the
                // dialog.
                mapManager.showProgress(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        onBackKey();
                    }
                });
                loadError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mapManager.hideProgress();
                if (!loadError && taxi_fail != null) {
                    taxi_fail.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // loadError stays true until the next onPageStarted, so the following
                // onPageFinished leaves the error view visible.
                mHandler.sendEmptyMessage(1);
                loadError = true;
            }
        });

        final TextView tv_title = (TextView) root.findViewById(R.id.tv_title);
        String title = getArguments().getString(KEY_TITLE);
        tv_title.setText(title);

        root.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackKey();
            }
        });
        View tint = root.findViewById(R.id.tint_view);
        ImmersionBar.with(this).statusBarColor(android.os.Build.VERSION.SDK_INT >= 23 ? R.color.transparent : R.color.status_bar_color_nomap).statusBarDarkFont(true).titleBarMarginTop(tint).init();
        // The first load is posted rather than run inline, so it happens after onCreateView
        // returns.
        mHandler.sendEmptyMessage(2);
        return root;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A ViewStub can be inflated only once, so the inflated view is kept and reused on
                // later errors.
                if (taxi_fail == null) {
                    taxi_fail = viewStub.inflate();
                    View shuaxin = taxi_fail.findViewById(R.id.shuanxin);
                    shuaxin.setOnClickListener(WebFragment.this);
                }
                taxi_fail.setVisibility(View.VISIBLE);
            } else if (msg.what == 2) {
                String url = getArguments().getString(KEY_URL);
                // The URL is decoded before loading, so callers of newInstance may pass it
                // percent-encoded.
                url = URLDecoder.decode(url);
                webView.loadUrl(url);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the dialog in case a page was still loading when the view went away.
        mapManager.hideProgress();
        if (webView != null) {
            // The WebView is detached before destroy; removeAllViews clears every child of that
            // parent, not only the WebView.
            ViewGroup parentView = (ViewGroup) webView.getParent();
            parentView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onBackKey() {
        mapManager.back();
    }

    @Override
    public void onClick(View v) {
        // Refresh reloads the URL from the arguments, not the page that last failed.
        mHandler.sendEmptyMessage(2);
    }
}
