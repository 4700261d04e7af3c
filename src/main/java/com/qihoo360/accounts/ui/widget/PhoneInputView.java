package com.qihoo360.accounts.ui.widget;

import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

/**
 * The mobile-number row with its country calling code (+86 unless the user picks another).
 */
public class PhoneInputView extends InputLayout {

    public static final String DEFAULT_COUNTRY_CODE = "+86";

    private TextView mCountryCodeView;

    public PhoneInputView(ViewFragment viewFragment, View rootView) {
        super(viewFragment, rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        mCountryCodeView = (TextView) mRootView.findViewById(R.id.qihoo_accounts_country_code);
        mCountryCodeView.setText(DEFAULT_COUNTRY_CODE);
        EditTextUtil.setEditTextDelEvent(mViewFragment.getAppViewActivity(), mInputEditText,
                mRootView.findViewById(R.id.qihoo_accounts_phone_del));
    }

    @Override
    protected int getInputEditTextResId() {
        return R.id.qihoo_accounts_phone;
    }

    @Override
    protected int getInputLayoutResId() {
        return R.id.qihoo_accounts_phone_input_layout;
    }

    public String getCountryCode() {
        return mCountryCodeView.getText().toString();
    }

    public void setCountryCode(String code) {
        mCountryCodeView.setText(code);
    }

    public void showCountryCode(boolean show) {
        mCountryCodeView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCountryCodeClickAction(final UserActionCallback action) {
        mCountryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.call();
                }
            }
        });
    }
}
