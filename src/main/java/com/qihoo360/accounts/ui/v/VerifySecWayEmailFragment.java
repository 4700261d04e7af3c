/*
 * Builds the email step of security-method verification: it shows the tips and email address the
 * presenter supplies, collects the email code, and forwards send-code and next clicks to presenter
 * callbacks. onCreateView inflates the layout once and caches the root, detaching it from its old
 * parent on later calls, so initViews runs only once. Pressing enter in the code field clicks
 * Next, which runs the callback from setNextActoin.
 */
package com.qihoo360.accounts.ui.v;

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
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.p.VerifySecWayEmailPresenter;
import com.qihoo360.accounts.ui.base.v.IVerifySecWayEmailView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.EmailSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.TitleBar;

@ViewPresenter(VerifySecWayEmailPresenter.class)
public class VerifySecWayEmailFragment extends ViewFragment implements IVerifySecWayEmailView {

    private TextView mTipsTV;

    private TextView mEmailTV;

    private EmailSmsCodeInputView mEmailCodeInputView;

    private Button mNextBtn;

    private View mRootView;

    @Override
    protected View onCreateView(LayoutInflater inflater,
                                ViewGroup container, Bundle savedInstanceState) {
        // initViews runs only when the root is first inflated; later calls reuse the same views
        // and listeners.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_verify_sec_way_email, container, false);
            initViews(savedInstanceState);
        } else {
            // The cached root must be removed from its previous parent before it is returned,
            // because a View with a parent cannot be added to another container.
            ViewParent parent = mRootView.getParent();
            if(parent != null) {
                ((ViewGroup)parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initViews(Bundle activityArgs) {
        TitleBar titleBar = new TitleBar(this, mRootView, activityArgs);

        titleBar.updateTitle(R.string.qihoo_accounts_sec_way_verify_title);

        // 更新提示
        mTipsTV = (TextView) mRootView.findViewById(R.id.verify_tips);
        // 更新注册邮箱
        mEmailTV = (TextView) mRootView.findViewById(R.id.selected_sec_way_email);
        // 更新邮箱验证码输入视图
        mEmailCodeInputView = new EmailSmsCodeInputView(this, mRootView);
        // The code input widget gets its hint replaced with the email-specific string, read
        // through ResourceReadUtils with the host activity.
        mEmailCodeInputView.setInputEditTextHint(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_email_input_hint));
        // 更新下一步按钮
        mNextBtn = (Button) mRootView.findViewById(R.id.next_btn);
        // 邮箱验证码的回车事件的处理
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {

            @Override
            public void execute() {
                // Simulates a click so enter and the Next button share one path, the listener set
                // in setNextActoin; before that is set, enter has no effect.
                mNextBtn.performClick();
            }
        }, mEmailCodeInputView);
    }

    @Override
    public void setVerifyEmailTips(String tips) {
        mTipsTV.setText(tips);
    }

    @Override
    public void setVerifyEmail(String email) {
        mEmailTV.setText(email);
    }

    @Override
    public String getSmsCode() {
        return mEmailCodeInputView.getInputValue();
    }

    @Override
    public void setSendSmsListener(UserActionCallback action) {
        mEmailCodeInputView.setSendSmsCodeAction(action);
    }

    @Override
    public void showSendSmsCountDown120s() {
        // The countdown itself is run by the input widget; this only starts it.
        mEmailCodeInputView.showSmsCountdown120s();
    }

    @Override
    public void setNextActoin(final UserActionCallback action) {
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null action leaves the button with a listener that does nothing.
                if (action != null) {
                    action.call();
                }
            }
        });
    }

}
