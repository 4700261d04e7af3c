package com.qihoo.shenbian.activity;

import android.app.Activity;

/**
 * The base of the nearby-services screens: a plain Activity, the one type that the part's helpers
 * (browser bridge, share, dialogs) take for a screen.
 */
public class BaseActivity extends Activity {
}
