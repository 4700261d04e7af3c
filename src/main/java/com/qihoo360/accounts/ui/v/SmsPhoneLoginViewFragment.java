/*
 * Builds the SMS-code phone login screen and gives the presenters named in the annotation access
 * to its widgets through the ISmsPhoneLoginView and IAuthLoginView methods. onCreateView inflates
 * the layout once and caches the root, and initViews wires the title bar, phone, captcha, SMS
 * code, login button, auth-login and protocol widgets into it. Getters read the current input, and
 * setters install callbacks (login, send SMS, country choice, recaptcha) that the widgets run on
 * user action. The bundle passed in as savedInstanceState is kept in mArgsBundle and read again by
 * the account-login switch and its click handlers.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.SmsPhoneLoginPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.base.v.ISmsPhoneLoginView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.AuthLoginInputView;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

@ViewPresenter({SmsPhoneLoginPresenter.class, AuthLoginByAutoCompleteInfoPresenter.class})
public class SmsPhoneLoginViewFragment extends ViewFragment implements ISmsPhoneLoginView, IAuthLoginView {

    private TextView mAccountLoginTV;
    private MobileSmsCodeInputView mMobileSmsCodeInputView;
    private CaptchaInputView mCaptchaInputView;
    private PhoneInputView mPhoneInputView;
    private Button mLoginBtn;
    private AuthLoginInputView mAuthLoginInputView;
    private Bundle mArgsBundle;
    private ProtocolView mProtocolView;
    private View mRootView;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Stored before initViews because initViews and initAccountLoginTV read their options from
        // mArgsBundle; the keys read there show this bundle carries the screen's arguments.
        mArgsBundle = savedInstanceState;

        // The root is cached on the fragment, so initViews runs only on the first call and later
        // calls return the same widgets with their listeners and input intact.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_sms_phone_login_view, container, false);
            initViews(savedInstanceState);
        } else {
            // A View can have only one parent, so the cached root is detached from its old
            // container; otherwise adding it to the new container throws IllegalStateException.
            ViewParent parent = mRootView.getParent();
            if(parent != null) {
                ((ViewGroup)parent).removeView(mRootView);
            }
        }

        return mRootView;
    }

    private void initViews(Bundle activityArgs) {
        // 更新标题
        SpecialTitleBar specialHeaderBar = new SpecialTitleBar(this, mRootView, activityArgs);
        specialHeaderBar.updateSpecialTitle(mArgsBundle, "qihoo_account_phone_login_page_title", R.string.qihoo_accounts_sms_verify_login);
        specialHeaderBar.updateBackgroundByQuc(mArgsBundle, "qihoo_account_sms_login_title_bar_background");

        // 手机号输入框
        mPhoneInputView = new PhoneInputView(this, this.mRootView);

        // Created before the SMS code view because MobileSmsCodeInputView takes the captcha view
        // in its constructor.
        mCaptchaInputView = new CaptchaInputView(this, mRootView);

        // 短信验证码输入框
        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, mCaptchaInputView);

        // 登录按钮
        mLoginBtn = (Button) mRootView.findViewById(R.id.login_btn);

        // 账号登录按钮
        initAccountLoginTV();

        // 授权登录输入框控件
        mAuthLoginInputView = new AuthLoginInputView(this, mRootView);
        mAuthLoginInputView.updateView("qihoo_account_sms_phone_login_view");

        // 协议展示与选择
        String license = activityArgs.getString("qihoo_account_license_url");
        // Bundle.getString returns null for a missing key, and the value is passed to ProtocolView
        // as is.
        String privacy = activityArgs.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, this.mRootView, license, privacy);

        // 输入框的回车事件的处理
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {

            @Override
            public void execute() {
                // Pressing enter in the phone, captcha or SMS code field clicks the login button,
                // so it runs whatever callback setLoginListener installed, or nothing if none was
                // set yet.
                mLoginBtn.performClick();
            }
        }, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView);
    }

    // The hide flag wins over the only-phone flag, and both default to false: with no flags the
    // button is shown and opens the account-password screen; with hide true the button is GONE and
    // no listener is set.
    private void initAccountLoginTV() {
        mAccountLoginTV = (TextView) mRootView.findViewById(R.id.account_login_btn);
        boolean isHide = mArgsBundle.getBoolean("qihoo_account_is_hide_account_login", false);
        boolean isOnlyPhone = mArgsBundle.getBoolean("qihoo_account_is_only_phone_login", false);
        if (isHide) {
            mAccountLoginTV.setVisibility(View.GONE);
        } else {
            mAccountLoginTV.setVisibility(View.VISIBLE);
            if (isOnlyPhone) {
                // 切换到手机密码登陆界面
                mAccountLoginTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same argument bundle is handed on, so the phone-password screen gets
                        // the same options as this one.
                        showView("qihoo_account_phone_pwd_login_view", mArgsBundle);
                    }
                });
            } else {
                // 切换到账号密码登陆界面
                mAccountLoginTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes mArgsBundle on unchanged, as the phone-password branch does.
                        showView("qihoo_account_login_view", mArgsBundle);
                    }
                });
            }
        }
    }

    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public void setCountryAction(UserActionCallback action) {
        mPhoneInputView.setCountryCodeClickAction(action);
    }

    @Override
    public void showCountrySelectView(boolean showIt) {
        mPhoneInputView.showCountryCode(showIt);
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getInputValue();
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        mPhoneInputView.setInputValue(phoneNumber);
        // Moves the cursor to the end of the number just filled in.
        EditTextUtil.selectionEnd(mPhoneInputView.getInputEditText());
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getInputValue();
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public void setSendSmsListener(UserActionCallback action) {
        mMobileSmsCodeInputView.setSendSmsCodeAction(action);
    }

    // 发送短信验证码倒计时
    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.showSmsCountdown120s();
    }

    // 自动填充短信验证码
    @Override
    public void fillSmsCode(String smsCode) {
        mMobileSmsCodeInputView.setInputValue(smsCode);
        // The selection is the length of the value read back, so the cursor lands at the end; for
        // "123456" it is set to 6.
        mMobileSmsCodeInputView.setInputEditTextSelection(mMobileSmsCodeInputView.getInputValue().length());
    }

    // 设置登陆
    @Override
    public void setLoginListener(final UserActionCallback action) {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null action the button stays clickable but a click does nothing.
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    @Override
    public void showCaptcha(Bitmap captchaBmp, UserActionCallback reCaptchAction) {
        // Shows the new captcha image and replaces the action used to request another one.
        mCaptchaInputView.showCaptcha(captchaBmp);
        mCaptchaInputView.setReCaptchAction(reCaptchAction);
    }

    @Override
    public void updateSelectedCountryInfo(String code, String id) {
        mPhoneInputView.setCountryCode(code);
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public void setLastLoginPhoneNumber(String countryCode, String countryKey, String lastLoginPhoneNumber) {
        mPhoneInputView.setCountryCode(countryCode);
        mPhoneInputView.setInputValue(lastLoginPhoneNumber);
        // Once country and number are restored, focus moves straight to the SMS code field, since
        // the phone number is already filled.
        EditTextUtil.setViewFocus(mMobileSmsCodeInputView.getInputEditText());
    }

    @Override
    public void setAuthClickListener(IAuthClickListener listener) {
        mAuthLoginInputView.setAuthClickListener(listener);
    }
}
