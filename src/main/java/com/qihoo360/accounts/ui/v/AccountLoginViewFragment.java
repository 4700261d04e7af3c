package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.AccountLoginPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IAccountLoginView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.TitleBar;

/**
 * The page of signing in with an account name and password (reached from the SMS sign-in page).
 */
@ViewPresenter(AccountLoginPresenter.class)
public class AccountLoginViewFragment extends ViewFragment implements IAccountLoginView {

    private EditText mAccountInput;
    private EditText mPasswordInput;
    private ProtocolView mProtocolView;
    private View mLoginBtn;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.view_fragment_account_login, container, false);
        new TitleBar(this, root, savedInstanceState).updateTitle(R.string.qihoo_accounts_account_login);
        mAccountInput = (EditText) root.findViewById(R.id.qihoo_accounts_login_account);
        mPasswordInput = (EditText) root.findViewById(R.id.qihoo_accounts_login_password);
        mProtocolView = new ProtocolView(this, root, savedInstanceState.getString("qihoo_account_license_url"),
                savedInstanceState.getString("qihoo_account_privacy_url"));
        mLoginBtn = root.findViewById(R.id.login_btn);
        return root;
    }

    @Override
    public String getAccount() {
        return mAccountInput.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return mPasswordInput.getText().toString();
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public void setLoginListener(final UserActionCallback action) {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.call();
            }
        });
    }
}
