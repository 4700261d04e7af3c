package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.SecWaysPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.ISecWaysView;
import com.qihoo360.accounts.ui.widget.TitleBar;

/**
 * The page of the account's security ways: verify by its email, or bind a mobile directly.
 */
@ViewPresenter(SecWaysPresenter.class)
public class SecWaysViewFragment extends ViewFragment implements ISecWaysView {

    private TextView mEmailView;
    private View mVerifyEmailBtn;
    private View mBindMobileBtn;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.view_fragment_sec_ways, container, false);
        new TitleBar(this, root, savedInstanceState).updateTitle(R.string.qihoo_accounts_sec_way_verify_title);
        mEmailView = (TextView) root.findViewById(R.id.qihoo_accounts_sec_ways_email);
        mVerifyEmailBtn = root.findViewById(R.id.qihoo_accounts_verify_email_btn);
        mBindMobileBtn = root.findViewById(R.id.qihoo_accounts_bind_mobile_btn);
        return root;
    }

    @Override
    public void showEmail(String email) {
        mEmailView.setText(email);
        mVerifyEmailBtn.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setVerifyEmailAction(UserActionCallback action) {
        setClick(mVerifyEmailBtn, action);
    }

    @Override
    public void setBindMobileAction(UserActionCallback action) {
        setClick(mBindMobileBtn, action);
    }

    private static void setClick(View view, final UserActionCallback action) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.call();
            }
        });
    }
}
