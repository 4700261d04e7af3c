package com.galmerel.module.share;

import com.galmerel.module.share.info.ShareEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The share media the dialog offers, in the order the dialog lists them; ShareManager builds the
 * share ways in the same order.
 */
public class Setting {
    private static Setting sInstance;
    private final List<ShareEntity.SHARE_MEDIA> mShareMedia = new ArrayList<>();

    private Setting() {
        mShareMedia.add(ShareEntity.SHARE_MEDIA.SINA);
        mShareMedia.add(ShareEntity.SHARE_MEDIA.COPYLINK);
        mShareMedia.add(ShareEntity.SHARE_MEDIA.MORE);
    }

    public static synchronized Setting getInstance() {
        if (sInstance == null) {
            sInstance = new Setting();
        }
        return sInstance;
    }

    public List<ShareEntity.SHARE_MEDIA> getShareMedia() {
        return mShareMedia;
    }
}
