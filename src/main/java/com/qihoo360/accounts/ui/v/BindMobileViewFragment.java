package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.BindMobilePresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IBindMobileView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.TitleBar;

/**
 * The page that binds a mobile number: the number, its SMS code and the bind button.
 */
@ViewPresenter(BindMobilePresenter.class)
public class BindMobileViewFragment extends ViewFragment implements IBindMobileView {

    private PhoneInputView mPhoneInputView;
    private MobileSmsCodeInputView mSmsCodeInputView;
    private View mBindBtn;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.view_fragment_bind_mobile, container, false);
        new TitleBar(this, root, savedInstanceState).updateTitle(R.string.qihoo_accounts_bind_mobile_title);
        mPhoneInputView = new PhoneInputView(this, root);
        mSmsCodeInputView = new MobileSmsCodeInputView(this, root, null);
        mBindBtn = root.findViewById(R.id.qihoo_accounts_bind_btn);
        return root;
    }

    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getInputValue();
    }

    @Override
    public String getSmsCode() {
        return mSmsCodeInputView.getInputValue();
    }

    @Override
    public void setSendSmsListener(UserActionCallback action) {
        mSmsCodeInputView.setSendSmsCodeAction(action);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mSmsCodeInputView.showSmsCountdown120s();
    }

    @Override
    public void setBindListener(final UserActionCallback action) {
        mBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.call();
            }
        });
    }
}
