/*
 * Supplies share content for WeChat, Sina, QQ and messages from a single entity set beforehand.
 * Every platform method wraps that same entity in a new SimpleShare.
 */
package com.qihoo.msearch.base.impl;

import android.content.Context;

import com.galmerel.module.share.info.IShareInfo;
import com.galmerel.module.share.info.ShareEntity;
import com.galmerel.module.share.info.SimpleShare;
import com.galmerel.module.share.templet.AbsWarpTemplateShare;

public class ShareInfoImpl extends AbsWarpTemplateShare {

    /**
     * Null until setShareEntity is called; each warp method uses whatever entity is current at the
     * moment it runs.
     */
    private ShareEntity entity;
    public ShareInfoImpl(Context $context){
        super($context);
    }


    public void setShareEntity(ShareEntity $entity) {
        this.entity = $entity;
    }

    @Override
    public IShareInfo warpWechatInfo() {
        return new SimpleShare(entity);
    }

    @Override
    public IShareInfo warpSinaInfo() {
        return new SimpleShare(entity);
    }

    @Override
    public IShareInfo warpQQInfo() {
        return new SimpleShare(entity);
    }

    @Override
    public IShareInfo warpMessageInfo() {
        return new SimpleShare(entity);
    }
}
