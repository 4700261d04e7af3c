package com.qihoo.msearch.qmap.wxapi;

import com.qihoo.socialize.wechat.WxCallbackActivity;

/**
 * Inherits all WeChat callback handling from WxCallbackActivity unchanged.
 */
public class WXEntryActivity extends WxCallbackActivity {
}
