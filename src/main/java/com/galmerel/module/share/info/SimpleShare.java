/*
 * Adapts a ShareEntity to IShareInfo by reading the entity's public fields on every call. Nothing
 * is copied, so changes to the entity after construction show up in later getter results.
 */
package com.galmerel.module.share.info;

import android.graphics.Bitmap;

public class SimpleShare implements IShareInfo {
    private ShareEntity entity;

    /**
     * The entity is not null-checked here, so a null entity only fails on the first getter call.
     */
    public SimpleShare(ShareEntity entity){
        this.entity = entity;
    }

    @Override
    public ShareEntity.SHARE_TYPE getShareType() {
        return this.entity.mType;
    }

    @Override
    public String getShareTitle() {
        return this.entity.mTitle;
    }

    @Override
    public String getShareContent() {
        return this.entity.mContent;
    }

    @Override
    public String getShareImgUrl() {
        return this.entity.mImgUrl;
    }

    @Override
    public String getShareUrl() {
        return this.entity.mShareUrl;
    }

    @Override
    public Bitmap getShareBitmap() {
        return this.entity.mBitmap;
    }
}
