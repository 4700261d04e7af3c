/*
 * Activity shown after a QR code has been scanned, driven by a QrcodeOkPresenter that is given
 * this activity as its view. onCreate installs a wrapping inflater factory, applies the caller's
 * style bundle and language, then hands the intent extras to the presenter, binds the views and
 * reports the scan. The IQrcodeOKView methods switch between a progress bar and the content area,
 * and fill the avatar, a coloured message and a single action button. Each state method replaces
 * the button's click listener, so only the latest state's action fires. Back clicks, activity
 * results and destruction are all forwarded to the presenter.
 */
package com.qihoo360.accounts.ui.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.ui.AddAccountsUtils;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.factory.QihooAccountFactory;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.loader.QucImageLoader;
import com.qihoo360.accounts.ui.base.p.BindMobileActionCallback;
import com.qihoo360.accounts.ui.base.p.QrcodeOkPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IQrcodeOKView;
import com.qihoo360.accounts.ui.tools.AlertUiVersion;
import com.qihoo360.accounts.ui.tools.StatusBarUtils;

public class QrcodeOkActivity extends Activity implements IQrcodeOKView, View.OnClickListener {

    private QrcodeOkPresenter mOkPresenter;
    private ProgressBar mProgressBar;
    private View mQrContentView;
    private ImageView mUserAvatar;
    private ImageView mAvatarMask;
    private View mOptLayoutView;
    private TextView mAccountNameTV;
    private Button mLoginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater = LayoutInflater.from(this);
        LayoutInflater.Factory mFactory = mInflater.getFactory();
        // The wrapping factory is installed before setContentView so that inflating the layout
        // goes through it; installing it after inflation would not affect the views already
        // created.
        mInflater.setFactory(new QihooAccountFactory(mFactory));
        setContentView(R.layout.activity_qrcode_ok);

        //设置用户传入的style
        AlertUiVersion.setAlertUiVersion(getIntent().getExtras().getBundle("qihoo_account_custome_request_params"));
        // The language is set before the presenter exists, so any request the presenter makes
        // already carries it.
        setLanguage();
        mOkPresenter = new QrcodeOkPresenter(this, this);

        // The presenter receives the whole extras bundle, the same one later passed on to the
        // login and bind-phone screens.
        mOkPresenter.initData(getIntent().getExtras());

        // Runs after initData, because initViews already asks the presenter to show the user name.
        initViews();

        //通知二维码已经被扫码
        mOkPresenter.notifyQrcodeScaned();

        StatusBarUtils.setStatusBarBackground(this);
    }

    private void initViews() {
        TextView topTitle = (TextView) findViewById(R.id.qihoo_accounts_top_title);
        topTitle.setText(ResourceReadUtils.getString(this, R.string.qihoo_accounts_scan_login));
        // The back arrow goes to onClick, which cancels the login through the presenter.
        findViewById(R.id.qihoo_accounts_top_back).setOnClickListener(this);
        findViewById(R.id.qihoo_accounts_top_right).setVisibility(View.GONE);

        mProgressBar = (ProgressBar) this.findViewById(R.id.qihoo_accounts_horizonal_progressbar);
        mQrContentView = this.findViewById(R.id.qihoo_accounts_qrcode_content_layout);
        mUserAvatar = (ImageView) this.findViewById(R.id.qihoo_accounts_qrcode_avatar);
        mAvatarMask = (ImageView) this.findViewById(R.id.qihoo_accounts_qrcode_avatar_mask);
        mOptLayoutView = this.findViewById(R.id.qihoo_accounts_qrcode_opt_layout);
        mAccountNameTV = (TextView) this.findViewById(R.id.qihoo_accounts_remind_txt);
        // This call comes after mAccountNameTV is found, since the name text is written into it.
        mOkPresenter.showUserNameStr();
        mLoginBtn = (Button) findViewById(R.id.qihoo_accounts_qrcode_login_btn);
        // Until a show method replaces it, the login button's listener is this activity, whose
        // onClick handles only the back arrow, so a click here does nothing.
        mLoginBtn.setOnClickListener(this);

    }

    /**
     * 国家地区
     */
    private void setLanguage() {
        // Fallback used when reading the language string throws; the exception is swallowed and
        // this value is kept.
        String lang = "zh_CN";
        try {
            lang = ResourceReadUtils.getString(this, com.qihoo360.accounts.ui.base.R.string.quc_lang);
        } catch (Exception e) {

        }
        ClientAuthKey.setQucLanguage(lang);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the back arrow is handled; clicks from any other view that reach here, including
        // the login button's initial listener, are ignored.
        if (viewId == R.id.qihoo_accounts_top_back) {
            mOkPresenter.cancelLogin();
        }
    }

    @Override
    public void showUserInfo(String showUserName, QihooAccount mAccount) {
        // With a null account, neither the avatar nor the name text is changed.
        if (mAccount != null) {
            QucImageLoader avatarLoader = new QucImageLoader.Builder(this).
                    setUrl(mAccount.getAvatorUrl()).
                    toCircleImage(true).
                    setImageView(mUserAvatar).create();
            avatarLoader.loadImage();
			mAccountNameTV.setText(getShowUsernameString(showUserName, mAccount));
            // The mask gets the default head drawable as its background, independent of whether
            // the avatar image loads.
            ResourceReadUtils.setBackground(this, mAvatarMask, R.drawable.icon_user_head_default);
        }
    }

    @Override
    public void showLoading() {
        // Loading and content are exclusive: the option layout and content are hidden while the
        // progress bar shows, and showContentView reverses all three.
        mOptLayoutView.setVisibility(View.GONE);
        mQrContentView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void showContentView() {
        mOptLayoutView.setVisibility(View.VISIBLE);
        mQrContentView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

    }

    @Override
    public void showOathView(String showNameStr, QihooAccount mAccount) {
        showContentView();
        showUserInfo(showNameStr, mAccount);
        mLoginBtn.setText(ResourceReadUtils.getString(this, R.string.qihoo_accounts_scan_confirm_login));
        // The confirm-login state replaces any earlier listener, so a click now starts the QR
        // login through the presenter.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOkPresenter.doQrcodeLogin();
            }
        });

    }

    @Override
    public void showNotLoginView(final UserActionCallback callback) {
        showContentView();
        loadDefaultAvatar(R.drawable.icon_user_default_head);
        mAccountNameTV.setText(getErrorMsg(R.string.qihoo_accounts_not_login));
        mLoginBtn.setText(ResourceReadUtils.getString(this, R.string.qihoo_accounts_goto_login));
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback may be null; the button then only shows its text and does nothing
                // on click.
                if (callback != null) {
                    callback.call();
                }

            }
        });
    }

    private void loadDefaultAvatar(int resid) {
        ResourceReadUtils.setBackground(this, mAvatarMask, resid);
    }

    @Override
    public void showQrcodeExpire(final UserActionCallback callback) {
        showContentView();
        // The expired-code state and showOtherErrorPage share the failure icon and the re-scan
        // label, differing only in message.
        loadDefaultAvatar(R.drawable.icon_user_code_failure);
        mAccountNameTV.setText(getErrorMsg(R.string.qihoo_accounts_qrcode_expire));
        mLoginBtn.setText(ResourceReadUtils.getString(this, R.string.qihoo_accounts_qrcode_re_scan));
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });

    }

    @Override
    public void showLackUserInfoView(String showNameStr, final UserActionCallback callback) {
        showContentView();
        loadDefaultAvatar(R.drawable.icon_user_complete_data);
        // The message comes from the presenter as a string, not a resource id, and is shown in the
        // error colour.
        mAccountNameTV.setText(getErrorMsg(showNameStr));
        mLoginBtn.setText(ResourceReadUtils.getString(this, R.string.qihoo_accounts_qrcode_lack_user_info));
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void showOtherErrorPage(String errorNmae, final UserActionCallback callback) {
        showContentView();
        loadDefaultAvatar(R.drawable.icon_user_code_failure);
        mAccountNameTV.setText(getErrorMsg(errorNmae));
        mLoginBtn.setText(ResourceReadUtils.getString(this, R.string.qihoo_accounts_qrcode_re_scan));
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void toLoginPage(IAccountListener callback, int requestCode) {
        // The login screen is started with this activity's extras; its result returns through
        // onActivityResult using requestCode.
        AddAccountsUtils.startLogin(this, getIntent().getExtras(), callback, requestCode);
    }

    @Override
    public void toBindPhonePage(QihooAccount account, BindMobileActionCallback callback, int requestCode) {
        // The account must be non-null here, because its mQ and mT fields are read directly for
        // the bind request.
        AddAccountsUtils.accountBindMobile(this, getIntent().getExtras(), callback, requestCode, account.mQ, account.mT);
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the activity's own destruction.
        mOkPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the login or bind screens reach the presenter; the null check covers a
        // result arriving when no presenter was created.
        if (mOkPresenter != null) {
            mOkPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    private SpannableStringBuilder getShowUsernameString(String showName, QihooAccount account) {
        SpannableStringBuilder spannable = new SpannableStringBuilder("");
		// When showName is empty or null the account name is used instead: for showName "" and
		// account "abc", the text becomes "abc" in the username colour, a newline, then the hint.
		appendString(spannable,
				TextUtils.isEmpty(showName) ? account.getAccount() : showName,
                R.color.qihoo_accounts_qr_code_username);
        // The newline gets no span, so it keeps the default colour and size.
        spannable.append("\n");
        appendString(spannable, ResourceReadUtils.getString(this, R.string.qihoo_accounts_confirm_info_hint), R.color.qihoo_accounts_qr_code_tips_color,
                new AbsoluteSizeSpan(12, true));
        return spannable;
    }

    private SpannableStringBuilder getErrorMsg(String errorStr) {
        SpannableStringBuilder spannable = new SpannableStringBuilder("");
        // A plain string message is wrapped in a single span with the error colour.
        appendString(spannable, errorStr, R.color.qihoo_accounts_qr_code_error);
        return spannable;
    }

    private SpannableStringBuilder getErrorMsg(int errorResId) {
        SpannableStringBuilder spannable = new SpannableStringBuilder("");
        // The resource id is first turned into a string, then styled the same way as the string
        // overload.
        String errorStr = ResourceReadUtils.getString(this, errorResId);
        appendString(spannable, errorStr, R.color.qihoo_accounts_qr_code_error);
        return spannable;
    }

    private void appendString(SpannableStringBuilder spannable, String str, int colorId) {
        // The span covers only the newly appended text: for "ab\n" (length 3) plus "hint", start
        // is 3 and end is 7.
        int start = spannable.length();
        spannable.append(str);
        int end = spannable.length();
        // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either boundary outside this colour
        // span.
        spannable.setSpan(new ForegroundColorSpan(ResourceReadUtils.getColor(this, colorId)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void appendString(SpannableStringBuilder spannable, String str, int colorId,
                              AbsoluteSizeSpan sizeSpan) {
        int start = spannable.length();
        spannable.append(str);
        int end = spannable.length();
        spannable.setSpan(new ForegroundColorSpan(ResourceReadUtils.getColor(this, colorId)), start,
                end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The size span shares the colour span's range, so the size change affects only the text
        // appended in this call.
        spannable.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
