package com.qihoo.souplugin.view.searchview;

import android.content.Context;

import com.qihoo.haosou.core.dialog.QihooDialog;
import com.qihoo.souplugin.R;

/** Tells the user why the page is marked unsafe (the unsafe mark of the title bar was tapped). */
public class UrlUnsafeDialog {
    private final Context mContext;

    public UrlUnsafeDialog(Context context) {
        mContext = context;
    }

    public void show() {
        new QihooDialog.Builder(mContext).setTitle(R.string.alert)
                .setMessage(R.string.url_unsafe)
                .setPositiveButton(R.string.ensure, null)
                .show();
    }
}
