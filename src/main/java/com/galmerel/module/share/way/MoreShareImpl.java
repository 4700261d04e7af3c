/*
 * Share way that hands the payload to other apps through system intents. onShare picks a web-page
 * view or an image view based on which image data the payload carries. sharePoint offers a
 * plain-text chooser but is not reached from onShare.
 */
package com.galmerel.module.share.way;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.galmerel.module.share.info.IShareInfo;

public class MoreShareImpl extends BaseShareWay {
    public MoreShareImpl(Activity activity, int resIcon, String title) {
        super(activity, resIcon, title);
    }

    @Override
    public void onShare(IShareInfo mInfo) {
        try {
            // With no bitmap and an empty image URL the link is opened as HTML; otherwise it is
            // treated as an image share. Any exception, such as no app being able to handle the
            // intent, is printed and swallowed.
            if (mInfo.getShareBitmap() == null && TextUtils.isEmpty(mInfo.getShareImgUrl())) {
                shareHtml(mInfo);
            } else {
                shareImage(mInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the share URL as plain text with a fixed subject through the system chooser.
     */
    public void sharePoint(IShareInfo mInfo){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(Intent.EXTRA_TEXT, mInfo.getShareUrl());                // 分享的内容
        mActivity.startActivity(Intent.createChooser(intent, "分享到"));
    }
    /**
     * Opens the share URL with a VIEW intent typed text/html, in a new task.
     */
    public void shareHtml(IShareInfo mInfo) {
        Intent it = new Intent();
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setAction("android.intent.action.VIEW");
        String type = "text/html";
        Uri uri = Uri.parse(mInfo.getShareUrl());
        it.setDataAndType(uri, type);
        mActivity.startActivity(it);
    }

    /**
     * A bitmap takes priority over the image URL. It is first inserted into the MediaStore, and
     * the URI string that comes back is parsed and viewed as a JPEG.
     */
    public void shareImage(IShareInfo mInfo) {
        Intent it = new Intent();
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setAction("android.intent.action.VIEW");
        String type = "image/jpg";
        Uri uri;
        //其实这里是需要一个判断的 如果分享的是图片的bitmap对象 则需要插入文件之后调用下面的方式返回uri对象
        if (mInfo.getShareBitmap() != null)
            uri = Uri.parse(MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), mInfo.getShareBitmap(), null, null));
        else uri = Uri.parse(mInfo.getShareImgUrl());
        // Without a bitmap, the image URL becomes the image data.
        it.setDataAndType(uri, type);
        mActivity.startActivity(it);
    }
}
