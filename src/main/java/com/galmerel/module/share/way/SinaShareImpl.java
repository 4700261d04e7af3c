/*
 * Shares an IShareInfo to the Weibo or Weibo Lite app through an ACTION_SEND intent that targets
 * that app's activity directly. onShare first checks that either app is installed, showing a toast
 * and stopping if neither is. shareWebToWeibo then picks the MIME type, finds the app's activity,
 * fills in the text and image extras and launches it.
 */
package com.galmerel.module.share.way;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.galmerel.module.share.ChannelUtil;
import com.galmerel.module.share.R;
import com.galmerel.module.share.info.IShareInfo;

import java.util.List;

public class SinaShareImpl extends BaseShareWay {


    public SinaShareImpl(Activity activity, int imgID, String title) {
        super(activity, imgID, title);
    }


    @Override
    public void onShare(IShareInfo mInfo) {
        if (isWeiboInstall()) {
            // Every share type, IMAGE or otherwise, takes the same path.
            switch (mInfo.getShareType()) {
                case IMAGE:
                default:
                    shareWebToWeibo(mInfo);
                    break;
            }
        }

    }

    /**
     * Tries the full Weibo app first, then Weibo Lite; on false it also shows the long toast, so
     * callers need not notify the user.
     */
    protected boolean isWeiboInstall() {
        boolean isInstall = ChannelUtil.isWeiboInstall(mActivity);
        if (!isInstall) {
            isInstall = ChannelUtil.isWeiboLiteInstall(mActivity);
        }
        if (!isInstall)
            Toast.makeText(mActivity, mActivity.getString(R.string.share_weibo_not_install), Toast.LENGTH_LONG).show();
        return isInstall;
    }

    private void shareWebToWeibo(IShareInfo shareInfo) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The type is text/plain only when there is neither an image URL nor a bitmap; it decides
        // which activities the query below returns.
        if (TextUtils.isEmpty(shareInfo.getShareImgUrl()) && shareInfo.getShareBitmap() == null)
            sendIntent.setType("text/plain");
        else
            sendIntent.setType("image/*");
        try {
            PackageManager packageManager = mActivity.getPackageManager();
            String packageName = "";
            ResolveInfo resolveInfo = null;
            List<ResolveInfo> infos = packageManager.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Pick the first activity belonging to Weibo or Weibo Lite
            for (ResolveInfo temInfo : infos) {
                // packageName keeps the last inspected package, but it is read only after a match,
                // so it then names the matched app.
                packageName = temInfo.activityInfo.applicationInfo.packageName;
                if ("com.sina.weibo".equals(packageName) || "com.sina.weibolite".equals(packageName)) {
                    resolveInfo = temInfo;
                    break;
                }
            }
            if (resolveInfo != null) {
                sendIntent.setClassName(packageName, resolveInfo.activityInfo.name);
                // Title "A", content "B" and URL "u" give "A  B  u"; a missing title leaves a
                // leading two spaces.
                StringBuilder shareText = new StringBuilder();
                if (!TextUtils.isEmpty(shareInfo.getShareTitle()))
                    shareText.append(shareInfo.getShareTitle());
                if (!TextUtils.isEmpty(shareInfo.getShareContent()))
                    shareText.append("  ").append(shareInfo.getShareContent());
                if (!TextUtils.isEmpty(shareInfo.getShareUrl()))
                    shareText.append("  ").append(shareInfo.getShareUrl());
                if (!TextUtils.isEmpty(shareText.toString()))
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
                // A bitmap takes priority over an image URL; it is saved to MediaStore and the
                // returned URI string is sent.
                if (shareInfo.getShareBitmap() != null) {
                    String path = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), shareInfo.getShareBitmap(), null, null);
                    Uri imageUri = Uri.parse(path);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                } else if (!TextUtils.isEmpty(shareInfo.getShareImgUrl())) {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareInfo.getShareImgUrl()));
                }
                mActivity.startActivity(sendIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
