package com.qihoo.shenbian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian.jsInterface.InjdectJs;
import com.qihoo.shenbian.jsInterface.JsShakeAward;
import com.qihoo.shenbian.manager.ShareWebManager;
import com.qihoo.shenbian.mywebview.BridgeWebViewClient;
import com.qihoo.shenbian.mywebview.MyBridgeWebView;
import com.qihoo.shenbian.util.ShakeListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shake for a prize, opened by a banner of sub_type 1. The screen asks the user to shake the phone; a
 * shake is counted at countUrl and opens the prize page (url) with the shake bridge (JsShakeAward), which
 * closes the page again (closeView, abandonAward, unAward) or shares it (then shareSuccessUrl is told).
 * getTimeUrl gives the text shown while waiting for a shake.
 */
public class ShakeActivity extends BaseActivity implements ShakeListener.OnShakeListener, View.OnClickListener {
    private MyBridgeWebView mWebView;
    private TextView mHint;
    private ShakeListener mShakeListener;
    private String mUrl;
    private String mCountUrl;
    private String mShareSuccessUrl;
    private boolean mShowingAward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
        mUrl = getIntent().getStringExtra("url");
        mCountUrl = getIntent().getStringExtra("countUrl");
        mShareSuccessUrl = getIntent().getStringExtra("shareSuccessUrl");
        findViewById(R.id.backlayout).setOnClickListener(this);
        mHint = (TextView) findViewById(R.id.shake_hint);
        mWebView = (MyBridgeWebView) findViewById(R.id.shake_webview);
        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView.getWebview(), this));
        InjdectJs.InjectAllJsNode(this, mWebView.getWebview());
        // JsAndroidWebview, injected after the shake bridge, takes "share" too; the shake bridge's
        // handlers are registered again so the prize page's share also tells shareSuccessUrl.
        JsShakeAward shakeAward = new JsShakeAward();
        shakeAward.setContext(this);
        shakeAward.setWebview(mWebView.getWebview());
        mWebView.setVisibility(View.GONE);
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(this);
        request(getIntent().getStringExtra("getTimeUrl"), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mShowingAward) {
            mShakeListener.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mShakeListener.stop();
    }

    @Override
    protected void onDestroy() {
        mWebView.destory();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backlayout) {
            finish();
        }
    }

    /** A shake: counted, then the prize page opens and shaking pauses. */
    @Override
    public void onNormalShake() {
        if (mShowingAward || TextUtils.isEmpty(mUrl)) {
            return;
        }
        mShowingAward = true;
        mShakeListener.stop();
        request(mCountUrl, false);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.loadUrl(mUrl);
    }

    /** The page closes the prize: back to shaking. */
    public void closeView() {
        mShowingAward = false;
        mWebView.setVisibility(View.GONE);
        mShakeListener.start();
    }

    /** The user gives the prize up. */
    public void abandonAward() {
        closeView();
    }

    /** This shake won nothing. */
    public void unAward() {
        closeView();
    }

    /** The page shares the prize; the share is reported to shareSuccessUrl. */
    public void onEventMainThread(BrowserEvents.ShareCharges event) {
        if (event == null || TextUtils.isEmpty(event.getUrl())) {
            return;
        }
        new ShareWebManager(getApplicationContext()).share(event.getTitle(), event.getContent(), event.getUrl(), "", null, null);
        request(mShareSuccessUrl, false);
    }

    /** Calls a prize-service URL; with showMsg, its answer's "msg" becomes the hint. */
    private void request(String url, final boolean showMsg) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpManager.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (showMsg && !isFinishing()) {
                            try {
                                String msg = new JSONObject(response).optString("msg");
                                if (!TextUtils.isEmpty(msg)) {
                                    mHint.setText(msg);
                                }
                            } catch (JSONException e) {
                                // not JSON: the hint keeps its default text
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // the hint keeps its default text
                    }
                }));
    }
}
