/*
 * Share way that copies the payload's link to the clipboard and confirms with a short toast.
 */
package com.galmerel.module.share.way;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.galmerel.module.share.info.IShareInfo;

public class CopylinkShareImpl extends BaseShareWay {
    public CopylinkShareImpl(Activity activity, int resIcon, String title) {
        super(activity, resIcon, title);
    }

    @Override
    public void onShare(IShareInfo mInfo) {
        ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE) ;
        // Only the share URL is copied; title, text and images are ignored. The legacy text-only
        // clipboard API is used.
        clipboardManager.setText(mInfo.getShareUrl());
        Toast.makeText(mActivity, "已经复制到剪贴板~", Toast.LENGTH_SHORT).show();
    }
}
