/*
 * Drives an SMS verification-code field: initView finds the delete button and the send-code text
 * view, hooks the delete button to the input, makes this object the send view's click listener,
 * and loads the default countdown format and "send again" label from resources. A click on the
 * send view only runs the callback given to setSendSmsCodeAction. The caller then starts the
 * countdown with showSmsCountDown, which runs a timer on that same send view using the current
 * format and label. The text setters override those defaults, but initView assigns them, so
 * overrides set before it runs are replaced.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

public class SmsCodeInputView extends InputLayout implements View.OnClickListener {

    /**
     * Run on each click of the send view; while null, clicks do nothing.
     */
    protected UserActionCallback mSendSmsCodeAction;

    protected TextView mSendSmsCodeView;

    protected View mDelView;

    /**
     * Image-captcha view from the constructor; it may be null, which hideCaptchaView checks.
     */
    private CaptchaInputView mCaptchaView;

    /**
     * Needs exactly the "%s" placeholder that the timer fills with the remaining time.
     */
    protected String mCountDownFormatStr;

    protected String mSendAgainText;

    protected Context mContext;

    public SmsCodeInputView(ViewFragment viewFragment, View rootView, CaptchaInputView captchaView) {
        super(viewFragment, rootView);
        mCaptchaView = captchaView;
    }

    @Override
    protected void initView() {
        super.initView();
        mDelView = mRootView.findViewById(R.id.qihoo_accounts_sms_del);
        // Links the delete view to this input's edit text through EditTextUtil.
        EditTextUtil.setEditTextDelEvent(mViewFragment.getAppViewActivity(), mInputEditText, mDelView);

        mSendSmsCodeView = (TextView) mRootView.findViewById(R.id.qihoo_accounts_send_sms_code);
        // 点击发送短信
        mSendSmsCodeView.setOnClickListener(this);
        mContext = mViewFragment.getAppViewActivity();
        mCountDownFormatStr = getDefaultCountDownFormatStr();
        mSendAgainText = ResourceReadUtils.getString(mViewFragment.getAppViewActivity(),
                R.string.qihoo_accounts_sms_code_send);
    }

    private String getDefaultCountDownFormatStr() {
        // Puts "%s" between two resource strings, so first "A" and last "B" give "A%sB".
        return ResourceReadUtils.getString(mViewFragment.getAppViewActivity(),
                R.string.qihoo_accounts_register_down_sms_captcha_send_time_first) + "%s"
                + ResourceReadUtils.getString(mViewFragment.getAppViewActivity(),
                R.string.qihoo_accounts_register_down_sms_captcha_send_time_last);
    }

    public void setSendSmsCodeAction(UserActionCallback sendSmsCodeAction) {
        mSendSmsCodeAction = sendSmsCodeAction;
    }

    @Override
    protected int getInputEditTextResId() {
        return R.id.qihoo_accounts_sms_code;
    }

    @Override
    protected int getInputLayoutResId() {
        return R.id.qihoo_accounts_sms_code_input_layout;
    }

    public void setInputEditTextSelection(int index) {
        getInputEditText().setSelection(index);
    }

    public void setInputEditTextHint(String hint) {
        getInputEditText().setHint(hint);
    }

    /**
     * 如果图形验证码正显示着，隐藏之
     */
    private void hideCaptchaView() {
        if (mCaptchaView != null && mCaptchaView.isVisible()) {
            mCaptchaView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (mSendSmsCodeAction != null) {
            mSendSmsCodeAction.call();
        }
    }

    public void setSendNormalText(String normalText) {
        // Null or empty text is ignored and the current label stays.
        if (!TextUtils.isEmpty(normalText)) {
            mSendSmsCodeView.setText(normalText);
        }
    }

    public void setSendCountDownTextFormat(String countDownFormat) {
        // A format without "%s", such as "Resend", is rejected and the previous format is kept.
        if (!TextUtils.isEmpty(countDownFormat) && countDownFormat.contains("%s")) {
            mCountDownFormatStr = countDownFormat;
        }
    }

    public void setSendAgainText(String sendAgainText) {
        if (!TextUtils.isEmpty(sendAgainText)) {
            mSendAgainText = sendAgainText;
        }
    }

    /**
     * 隐藏图形验证码
     */
    protected void showSmsCountdown120s() {
        // Starts no timer; the countdown itself comes only from showSmsCountDown.
        hideCaptchaView();
    }

    public void showSmsCountDown(long min) {
        // Passes min unchanged as the timer length, with the current format and label, to run on
        // the send view.
        SmsObserverUtil.startCodeTimer(mSendSmsCodeView, min, mCountDownFormatStr, mSendAgainText);
    }
}
