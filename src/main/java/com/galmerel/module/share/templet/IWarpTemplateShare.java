/*
 * Payload factories, one per group of media, that AbsWarpTemplateShare calls when building its
 * list.
 */
package com.galmerel.module.share.templet;

import com.galmerel.module.share.info.IShareInfo;

public interface IWarpTemplateShare {
    IShareInfo warpSinaInfo();
    IShareInfo warpWechatInfo();
    IShareInfo warpQQInfo();
    IShareInfo warpMessageInfo();
}
