package com.qihoo.msearch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qihoo.msearch.base.bean.SplashConfig;
import com.qihoo.msearch.base.utils.Constant;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.msearch.fragment.SplashAdFragment;
import com.qihoo.msearch.fragment.SplashAdWebFragment;
import com.qihoo.msearch.map.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The splash screen after the agreement: shows the stored splash ad of this channel and date in
 * fragment_container when there is one, then opens the map (startMainPage). The splash config
 * (Constant.SPLASH_SCREEN) is fetched each start and stored for the next one.
 */
public class SplashActivity extends FragmentActivity {
    private boolean mainPageStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppGlobal.setApp(getApplicationContext());
        setContentView(R.layout.activity_splash);
        if (savedInstanceState != null) {
            return;
        }
        loadSplashConfig();
        SplashConfig.AdBean.SubBean ad = findAd(new Date());
        if (ad == null) {
            startMainPage();
            return;
        }
        SplashAdFragment fragment = new SplashAdFragment();
        fragment.setConfig(ad, ad.getImg());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, SplashAdFragment.Tag)
                .commitAllowingStateLoss();
    }

    /** Fetches the splash config and stores it (SplashConfig.saveSplashJson) for the next start. */
    private void loadSplashConfig() {
        HttpManager.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, Constant.SPLASH_SCREEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        SplashConfig.saveSplashJson(response);
                    }
                }, null));
    }

    /**
     * The first ad with an image among the stored splash entries of this channel whose time
     * (stime to etime, "yyyy-MM-dd HH:mm:ss", either may be empty) holds the given date, or null.
     */
    static SplashConfig.AdBean.SubBean findAd(Date now) {
        try {
            String json = SplashConfig.getSplashJson();
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            SplashConfig config = new Gson().fromJson(json, SplashConfig.class);
            SplashConfig.AdBean adBean = config == null ? null : config.getData(AppGlobal.getAssetChannel());
            if (adBean == null || adBean.getSubdata() == null) {
                return null;
            }
            for (SplashConfig.AdBean.SubBean sub : adBean.getSubdata()) {
                if (sub != null && !TextUtils.isEmpty(sub.getImg()) && isDue(sub, now)) {
                    return sub;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isDue(SplashConfig.AdBean.SubBean sub, Date now) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            return (TextUtils.isEmpty(sub.getStime()) || !now.before(format.parse(sub.getStime())))
                    && (TextUtils.isEmpty(sub.getEtime()) || !now.after(format.parse(sub.getEtime())));
        } catch (ParseException e) {
            return false;
        }
    }

    /** Back on the ad page goes on to the map, as its 关闭 does. */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SplashAdWebFragment) {
            startMainPage();
        } else {
            super.onBackPressed();
        }
    }

    /** Opens the map with the link that launched the program, once, and closes the splash. */
    public void startMainPage() {
        if (mainPageStarted || isFinishing()) {
            return;
        }
        mainPageStarted = true;
        Intent intent = new Intent(this, NavigationActivity.class);
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();
    }
}
