/*
 * Keeps a custom-laid-out toast visible for a chosen time by showing it again every second until a
 * CountDownTimer of that length finishes. show starts the timer and the repeating loop only when
 * canceled is true; while a cycle runs, a further call just changes the text. hide, called by the
 * timer or by the caller, cancels the toast and timer and sets canceled, which stops the loop.
 */
package com.qihoo.msearch.fragment;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.msearch.map.R;

public class CustomToast {

    TimeCounts timecount;
    TextView toastcontent;
    private Toast toast;
    /**
     * Starts true so the first show begins a cycle.
     */
    private boolean canceled = true;
    private Handler handler;

    public CustomToast(Context context) {
        // new Handler() binds to the calling thread's looper, so this constructor needs a thread
        // that has one.
        this(context, new Handler());
    }

    public CustomToast(Context context, Handler handler) {
        // 自定义Toast的布局
        View layout = LayoutInflater.from(context).inflate(
                R.layout.custom_toast, null);

        this.handler = handler;

        toastcontent = (TextView) layout.findViewById(R.id.tv_toastcontent);

        if (toast == null) {
            toast = new Toast(context);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.setGravity(Gravity.BOTTOM, 0, 150);
    }

    public void show(String text, int duration) {
        toastcontent.setText(text);

        if (canceled) {
            // duration is in milliseconds; the 1000 ms ticks do nothing, only onFinish matters.
            timecount = new TimeCounts(duration, 1000);
            timecount.start();
            canceled = false;
            showUntilCancel();

        }
    }

    public void hide() {
        if (toast != null) {
            toast.cancel();
        }
        if (timecount != null) {
            timecount.cancel();
        }
        canceled = true;
    }

    private void showUntilCancel() {
        if (!canceled) {
            toast.show();
            // Re-posts itself every 1000 ms while not canceled, less than LENGTH_SHORT's display
            // time, so the toast keeps being shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUntilCancel();
                }
            }, 1000);
        }
    }

    class TimeCounts extends CountDownTimer {

        public TimeCounts(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            hide();
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
        }

    }
}
