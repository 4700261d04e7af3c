package com.qihoo360.accounts.ui.base.v;

/**
 * A page that offers sign-in through other platforms (its row of platform buttons).
 */
public interface IAuthLoginView {

    /** A platform button was tapped ("weixin", "qq", "Sina"). */
    interface IAuthClickListener {
        void onAuthClick(String platform);
    }

    void setAuthClickListener(IAuthClickListener listener);
}
