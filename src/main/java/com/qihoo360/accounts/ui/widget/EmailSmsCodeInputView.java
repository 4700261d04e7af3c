package com.qihoo360.accounts.ui.widget;

import android.view.View;

import com.qihoo360.accounts.ui.base.ViewFragment;

/**
 * The row of a code sent by email: after a code is sent, the send button counts down 120 s.
 */
public class EmailSmsCodeInputView extends SmsCodeInputView {

    public EmailSmsCodeInputView(ViewFragment viewFragment, View rootView) {
        super(viewFragment, rootView, null);
    }

    @Override
    public void showSmsCountdown120s() {
        super.showSmsCountdown120s();
        showSmsCountDown(MobileSmsCodeInputView.COUNT_DOWN_SECONDS);
    }
}
