/*
 * Holds the raw fields of a share as a public mutable record, plus two enums: the share media the
 * menu can offer and the kinds of content a share carries.
 */
package com.galmerel.module.share.info;

import android.graphics.Bitmap;

public class ShareEntity {
    public enum  SHARE_MEDIA{
        WEICHAT,
        WEICHATCIRCLE,
        QQ,
        QQZONE,
        SINA,
        MESSAGE,
        COPYLINK,
        MORE
    }

    public enum SHARE_TYPE {
        TEXT,
        IMAGE,
        MUSIC,
        VIDEO,
        WEBPAGE
    }
    public String mTitle;
    public String mContent;
    public String mImgUrl;
    public String mShareUrl;
    public Bitmap mBitmap;
    /**
     * A new entity defaults to a web-page share until a caller sets another type.
     */
    public SHARE_TYPE mType = SHARE_TYPE.WEBPAGE;
}
