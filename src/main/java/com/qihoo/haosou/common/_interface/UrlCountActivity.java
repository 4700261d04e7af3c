package com.qihoo.haosou.common._interface;

import android.support.v4.app.FragmentActivity;

import com.qihoo.haosou.common.funccount.QdasManager;

/** Base of the browser's activities: each counts as a page in the statistics while it is in front. */
public class UrlCountActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        QdasManager.getInstance().onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        QdasManager.getInstance().onPageEnd(getClass().getSimpleName());
        super.onPause();
    }
}
