package com.qihoo.msearch.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.msearch.activity.SplashActivity;

/**
 * The page of a tapped splash ad, in the splash screen; its close button goes on to the map.
 */
public class SplashAdWebFragment extends Fragment {
    private static final String KEY_FROM = "fromTag";
    private static final String KEY_URL = "url";
    private WebView webView;

    public static SplashAdWebFragment newInstance(String fromTag, String url) {
        SplashAdWebFragment fragment = new SplashAdWebFragment();
        Bundle args = new Bundle();
        args.putString(KEY_FROM, fromTag);
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(getActivity());
        close.setText("关闭");
        close.setPadding(24, 12, 24, 12);
        close.setBackgroundColor(0x99000000);
        close.setTextColor(0xFFFFFFFF);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof SplashActivity) {
                    ((SplashActivity) getActivity()).startMainPage();
                }
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        String url = getArguments() == null ? null : getArguments().getString(KEY_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
