package com.qihoo360.accounts.ui.widget;

import android.view.View;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;

/**
 * The row of other sign-in platforms on a sign-in page (WeChat, QQ, Weibo).
 */
public class AuthLoginInputView {

    private final View mLayout;
    private final View[] mButtons;
    private final String[] mPlatforms = {"weixin", "qq", "Sina"};
    private IAuthLoginView.IAuthClickListener mListener;

    public AuthLoginInputView(ViewFragment viewFragment, View rootView) {
        mLayout = rootView.findViewById(R.id.qihoo_accounts_auth_login_layout);
        mButtons = new View[]{rootView.findViewById(R.id.qihoo_accounts_auth_weixin),
                rootView.findViewById(R.id.qihoo_accounts_auth_qq), rootView.findViewById(R.id.qihoo_accounts_auth_sina)};
        for (int i = 0; i < mButtons.length; i++) {
            final String platform = mPlatforms[i];
            mButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAuthClick(platform);
                    }
                }
            });
        }
    }

    /** Shows the row on the page of that key. */
    public void updateView(String pageKey) {
        mLayout.setVisibility(View.VISIBLE);
    }

    public void setAuthClickListener(IAuthLoginView.IAuthClickListener listener) {
        mListener = listener;
    }
}
