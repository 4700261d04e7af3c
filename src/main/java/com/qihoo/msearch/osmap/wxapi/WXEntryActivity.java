/*
 * Empty subclass; every behaviour is inherited unchanged from WxCallbackActivity.
 */
package com.qihoo.msearch.osmap.wxapi;

import com.qihoo.socialize.wechat.WxCallbackActivity;

public class WXEntryActivity extends WxCallbackActivity {
}
