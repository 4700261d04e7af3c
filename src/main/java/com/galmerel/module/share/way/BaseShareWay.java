package com.galmerel.module.share.way;

import android.app.Activity;
import android.content.Intent;

import com.galmerel.module.share.info.IShareWay;

/**
 * One share channel as shown in the share dialog: its icon, its title and the activity it shares
 * from. Subclasses do the sharing in onShare.
 */
public abstract class BaseShareWay implements IShareWay {
    protected Activity mActivity;
    private int mResIcon;
    private String mTitle;

    public BaseShareWay(Activity activity, int resIcon, String title) {
        mActivity = activity;
        mResIcon = resIcon;
        mTitle = title;
    }

    public int getResIcon() {
        return mResIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
