package com.qihoo360.accounts.ui.base.tools;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The countdown of an SMS-code button: disabled while it counts (the format's "%s" shows the
 * seconds left), then enabled again with the resend text.
 */
public class SmsObserverUtil {

    public static CountDownTimer startCodeTimer(final TextView button, long seconds, final String countDownFormat,
                                                final String sendAgainText) {
        button.setEnabled(false);
        button.setText(String.format(countDownFormat, seconds));
        CountDownTimer timer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(String.format(countDownFormat, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText(sendAgainText);
            }
        };
        timer.start();
        return timer;
    }
}
