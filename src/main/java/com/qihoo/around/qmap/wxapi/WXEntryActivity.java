/*
 * Subclasses WxCallbackActivity without adding members, so all behavior is inherited.
 */
package com.qihoo.around.qmap.wxapi;

import com.qihoo.socialize.wechat.WxCallbackActivity;

public class WXEntryActivity extends WxCallbackActivity {
}
