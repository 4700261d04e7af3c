package com.qihoo360.accounts.ui.widget;

import android.view.View;

import com.qihoo360.accounts.ui.base.ViewFragment;

/**
 * The SMS-code row of a mobile number: after a code is sent, the send button counts down 120 s.
 */
public class MobileSmsCodeInputView extends SmsCodeInputView {

    public static final long COUNT_DOWN_SECONDS = 120;

    public MobileSmsCodeInputView(ViewFragment viewFragment, View rootView, CaptchaInputView captchaView) {
        super(viewFragment, rootView, captchaView);
    }

    @Override
    public void showSmsCountdown120s() {
        super.showSmsCountdown120s();
        showSmsCountDown(COUNT_DOWN_SECONDS);
    }
}
