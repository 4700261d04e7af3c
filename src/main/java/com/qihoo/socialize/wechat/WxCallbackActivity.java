package com.qihoo.socialize.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The screen WeChat returns to after a request of the app (the app's wxapi.WXEntryActivity
 * extends it). The app bundles no WeChat SDK and starts no WeChat sign-in, so no sign-in waits for
 * the answer: the screen closes at once.
 */
public class WxCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
    }
}
