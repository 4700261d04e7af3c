package com.qihoo.shenbian.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.qihoo.shenbian._public.context.MAroundContext;

/**
 * Shares a page of the browser screens: title, text and link go to the system's share sheet.
 * The icon and the screenshot are not sent (the sheet takes text).
 */
public class ShareWebManager {
    private static ShareWebManager sInstance;
    private Context mContext;

    public ShareWebManager(Context context) {
        mContext = context;
        sInstance = this;
    }

    /** The manager made last, or one on the application's context. */
    public static synchronized ShareWebManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShareWebManager(MAroundContext.getApplicationContext());
        }
        return sInstance;
    }

    /** Builds the share intent: the title as subject, the text and the link as its body. */
    public static Intent buildShareIntent(String title, String content, String url) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(content)) {
            text.append(content);
        }
        if (!TextUtils.isEmpty(url)) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(url);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title == null ? "" : title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        return send;
    }

    public void share(String title, String content, String url, String imageUrl, Bitmap icon, Bitmap capture) {
        if (mContext == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent chooser = Intent.createChooser(buildShareIntent(title, content, url), title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(chooser);
    }

    public void finish() {
        if (sInstance == this) {
            sInstance = null;
        }
        mContext = null;
    }
}
