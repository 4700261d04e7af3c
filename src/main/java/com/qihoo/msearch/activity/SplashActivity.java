package com.qihoo.msearch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.msearch.base.bean.SplashConfig;
import com.qihoo.msearch.fragment.SplashAdFragment;
import com.qihoo.msearch.map.R;

/**
 * The splash screen after the agreement: shows the stored splash ad of this channel in
 * fragment_container when there is one, then opens the map (startMainPage).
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
        SplashConfig.AdBean.SubBean ad = findAd();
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

    /** The first ad with an image among the stored splash entries of this channel, or null. */
    private SplashConfig.AdBean.SubBean findAd() {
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
                if (sub != null && !TextUtils.isEmpty(sub.getImg())) {
                    return sub;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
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
