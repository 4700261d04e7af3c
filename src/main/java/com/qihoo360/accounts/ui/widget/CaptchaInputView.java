package com.qihoo360.accounts.ui.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The picture-code row, shown when the server asks for a picture code; tapping the picture asks
 * for a new one.
 */
public class CaptchaInputView extends InputLayout {

    private ImageView mCaptchaImage;
    private UserActionCallback mReCaptchaAction;

    public CaptchaInputView(ViewFragment viewFragment, View rootView) {
        super(viewFragment, rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        mCaptchaImage = (ImageView) mRootView.findViewById(R.id.qihoo_accounts_captcha_image);
        mCaptchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReCaptchaAction != null) {
                    mReCaptchaAction.call();
                }
            }
        });
        setVisibility(View.GONE);
    }

    @Override
    protected int getInputEditTextResId() {
        return R.id.qihoo_accounts_captcha;
    }

    @Override
    protected int getInputLayoutResId() {
        return R.id.qihoo_accounts_captcha_layout;
    }

    public void showCaptcha(Bitmap captcha) {
        mCaptchaImage.setImageBitmap(captcha);
        setVisibility(View.VISIBLE);
    }

    public void setReCaptchAction(UserActionCallback action) {
        mReCaptchaAction = action;
    }
}
