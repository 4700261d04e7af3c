/*
 * Shows a loading screen while MultiDex.install runs on a background AsyncTask, then deletes the
 * marker file that MultiDexHelper polls for, finishes, and ends its own process. The back key is
 * swallowed so the user cannot leave mid-install. If the install fails with a message containing
 * the cache directory name, a short toast is shown and the worker waits two seconds before the
 * post-execute step runs.
 */
package com.qihoo.msearch.multidex;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.qihoo.msearch.map.R;

/**
 * 多dex安装过程中，不让用户操作
 */
public class DexActivity extends Activity {

    /**
     * Substring searched for in an install exception's message; only failures whose message
     * contains it get the toast.
     */
    private static final String ERROR_EXCPTION = "code_cache";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loading_for_dex);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(Void... v) {
                try {
                    long start = System.currentTimeMillis();
                    MultiDex.install(DexActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    // This runs on the worker thread, so its two-second sleep delays onPostExecute
                    // and keeps the toast on screen before the process exits.
                    handleDexInstallFaild(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Removing the marker lets the polling loop in startDexInstallIfNeeded stop
                // waiting before its 15-second limit.
                MultiDexHelper.deleteTempFile();
                finish();
                overridePendingTransition(0, 0);
                // Ends this whole process, not just the activity.
                System.exit(0);
            }
        }.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // Consuming back keeps the loading screen up until the install finishes.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void handleDexInstallFaild(Exception e) {
        // A null or empty message gets no toast and no delay.
        if (TextUtils.isEmpty(e.getMessage())) {
            return;
        }

        if (!e.getMessage().contains(ERROR_EXCPTION)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DexActivity.this, "多dex安装失败", Toast.LENGTH_SHORT).show();
            }
        });
        try {
            Thread.sleep(2000);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }
}
