/*
 * Read-only contract for one share payload: its type, title, text, image URL, link and bitmap.
 */
package com.galmerel.module.share.info;

import android.graphics.Bitmap;

public interface IShareInfo {
    ShareEntity.SHARE_TYPE getShareType();

    String getShareTitle();

    String getShareContent();

    String getShareImgUrl();

    String getShareUrl();

    Bitmap getShareBitmap();
}
