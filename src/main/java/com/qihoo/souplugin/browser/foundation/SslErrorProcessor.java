package com.qihoo.souplugin.browser.foundation;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.qihoo.haosou.core.dialog.QihooDialog;
import com.qihoo.souplugin.R;

/**
 * Asks the user whether to go on to a page whose certificate is not trusted: going on proceeds,
 * anything else (cancel, back, a dismissed dialog) cancels the load.
 */
public class SslErrorProcessor {
    private final WebView mView;
    private final SslErrorHandler mHandler;
    private final SslError mError;
    private boolean mAnswered;

    public SslErrorProcessor(WebView view, SslErrorHandler handler, SslError error) {
        mView = view;
        mHandler = handler;
        mError = error;
    }

    public void process() {
        String message = mView.getContext().getString(R.string.ssl_error, mError == null ? "" : mError.getUrl());
        new QihooDialog.Builder(mView.getContext()).setTitle(R.string.alert)
                .setMessage(message)
                .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(true);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        answer(false);
                    }
                })
                .show();
    }

    private void answer(boolean proceed) {
        if (mAnswered) {
            return;
        }
        mAnswered = true;
        if (proceed) {
            mHandler.proceed();
        } else {
            mHandler.cancel();
        }
    }
}
