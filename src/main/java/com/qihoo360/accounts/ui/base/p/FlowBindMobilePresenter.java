/*
 * Works out what to do with a signed-in account that needs a bound mobile number. It builds a Q/T
 * cookie map from the arguments, and on resume asks the server for the account's security ways. A
 * secure mobile already on record leads to a user refresh and a bound result. An email on record
 * switches to the security-ways view, and otherwise the bind-mobile view is shown. One loading
 * dialog is shared by every step and closed by whichever callback ends the flow, or by onDestroy.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.SecWaysModel;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.FirstRun;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.ILoadingEmptyView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowBindMobilePresenter extends AbsBasePresenter<ILoadingEmptyView> {

    private String mCookieQ;

    private String mCookieT;

    /**
     * Built only when both Q and T are non-empty; otherwise it stays null, and accountBindMobile
     * then treats the user as not logged in.
     */
    private HashMap<String, String> mCookieMap;


    private FirstRun mFirstRun = new FirstRun();

    private BindMobileActionCallback mBindCallback;

    /**
     * The same bundle given to onCreate, kept so it can be extended and handed on as the arguments
     * of the next view.
     */
    private Bundle mArgBundle;

    private AccountCustomDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArgBundle = savedInstanceState;
        // The keys read here must match those written by generateArgsBundle, and the callback has
        // to be Serializable to travel in the bundle.
        mBindCallback = (BindMobileActionCallback) savedInstanceState.getSerializable("qihoo_account_bind_mobile_callback");
        mCookieQ = savedInstanceState.getString("qihoo_account_q");
        mCookieT = savedInstanceState.getString("qihoo_account_t");
        if (!TextUtils.isEmpty(mCookieQ) && !TextUtils.isEmpty(mCookieT)) {
            mCookieMap = new HashMap<String, String>();
            mCookieMap.put("Q", mCookieQ);
            mCookieMap.put("T", mCookieT);
        }
    }

    /**
     * Produces the bundle onCreate expects; if q or t is null or empty, no cookie map is built and
     * the presenter leaves at once with a toast.
     */
    public static Bundle generateArgsBundle(BindMobileActionCallback callback, String q, String t) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("qihoo_account_bind_mobile_callback", callback);
        bundle.putString("qihoo_account_q", q);
        bundle.putString("qihoo_account_t", t);
        return bundle;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lookup runs from onResume, not onCreate, and it is wrapped in mFirstRun, so that
        // helper decides whether a later resume runs it again.
        mFirstRun.doFirst(new FirstRun.Action() {
            @Override
            public void execute() {
                accountBindMobile(mCookieMap);
            }
        });
    }


    private void accountBindMobile(HashMap<String, String> qt) {
        // With no cookies no request is sent: the user gets a not-logged-in toast, and the
        // activity exits with code 2835 and no data intent.
        if (qt == null || qt.isEmpty()) {
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_not_login));
            mActivity.existForBack(2835, null);
            return;
        }
        // The dialog is shown before the request starts; its timeout listener only dismisses it
        // and does not cancel the request.
        mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 11, new AccountCustomDialog.ITimeoutListener() {
            @Override
            public void onTimeout(Dialog dialog) {
                dialog.dismiss();
            }
        });
        QucRpc request = new QucRpc(
                mActivity,
                ClientAuthKey.getInstance(),
                new IQucRpcListener() {
                    @Override
                    public void onRpcSuccess(RpcResponseInfo response) {
                        // This cast holds because the parser passed to request at the end of this
                        // method always builds a SecWaysResponseInfo.
                        final SecWaysResponseInfo secWaysResponseInfo = (SecWaysResponseInfo) response;
                        final SecWaysModel secWaysModel = (secWaysResponseInfo).secWaysModel;
                        // The choice of next step is made 300 ms later through a new Handler, and
                        // the loading dialog stays up until the chosen branch closes it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A secure mobile wins over emails. With a number present the
                                // dialog stays open during the refresh, and refreshUserInfo's
                                // callbacks close it.
                                if (secWaysModel != null && secWaysModel.mSecMobile != null && !TextUtils.isEmpty(secWaysModel.mSecMobile.mNumber)) {
                                    // Zone and number are joined with no separator, so zone "1"
                                    // and number "5550100" give the account string "15550100".
                                    String mobile = secWaysModel.mSecMobile.mZone + secWaysModel.mSecMobile.mNumber;
                                    refreshUserInfo(mobile, mCookieQ, mCookieT);
                                } else {
                                    if (secWaysModel != null && (!TextUtils.isEmpty(secWaysModel.mLoginEmail) || !TextUtils.isEmpty(secWaysModel.mSecEmail))) {
                                        Bundle bundle = SecWaysPresenter.generateArgsBundle(secWaysModel, secWaysResponseInfo.vt);
                                        // Merging into the original bundle passes on both the
                                        // callback/Q/T keys and the security-ways data plus vt to
                                        // the next view.
                                        mArgBundle.putAll(bundle);
                                        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
                                        FlowBindMobilePresenter.this.showView("qihoo_account_sec_ways", mArgBundle,true);
                                    } else {
                                        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
                                        FlowBindMobilePresenter.this.showView("qihoo_account_bind_mobile", mArgBundle,true);
                                    }
                                }
                            }
                        }, 300);
                    }

                    @Override
                    public void onRpcError(int errType, int errCode, String errMsg, RpcResponseInfo response) {
                        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
                        ToastManager.getInstance().showToast(
                                mActivity,
                                ErrorMessageManager.getErrorMessage(mActivity, errType, errCode, errMsg)
                        );
                        mActivity.existForBack(2835, null);
                    }
                });
        // The cookie map is the only non-null argument; the parser turns the raw reply into the
        // SecWaysResponseInfo that onRpcSuccess expects.
        request.request("AccountToken.getSecWays", null, qt, null, new QucRpc.RpcParserListener() {
            @Override
            public RpcResponseInfo parser(String responseInfo) {
                SecWaysResponseInfo info = new SecWaysResponseInfo();
                info.from(responseInfo);
                return info;
            }
        });
    }


    //解析SecWays, 用于获取然登录邮箱与密保邮箱
    private SecWaysModel parseSecWaysJsonObject(JSONObject secWaysJsonObject) {
        // Returns null when the "secways" object is absent, so callers must check for null before
        // reading any field.
        SecWaysModel secWaysModel = null;
        if (secWaysJsonObject != null) {
            secWaysModel = new SecWaysModel();

            try {
                // optString yields an empty string for a missing key, which TextUtils.isEmpty
                // counts as no email.
                secWaysModel.mSecEmail = secWaysJsonObject.optString("secEmail"); // 密保邮箱
                secWaysModel.mLoginEmail = secWaysJsonObject.optString("loginEmail"); //登录邮箱
                SecWaysModel.SecMobile secMobile = new SecWaysModel.SecMobile();
                JSONObject mobile = secWaysJsonObject.optJSONObject("secMobile");
                //获取密保手机
                if (mobile != null) {
                    // getString throws if zone or number is missing. The catch then skips the
                    // assignment of mSecMobile, while the two emails already read stay set.
                    secMobile.mZone = mobile.getString("zone");
                    secMobile.mNumber = mobile.getString("number");
                } else {
                    secMobile = null;
                }
                secWaysModel.mSecMobile = secMobile;
            } catch (JSONException e) {
            }
        }

        return secWaysModel;
    }

    /**
     * The result type of the getSecWays request: it carries the parsed security ways and the vt
     * string forwarded to SecWaysPresenter.
     */
    class SecWaysResponseInfo extends RpcResponseInfo {
        SecWaysModel secWaysModel;
        String vt;

        @Override
        public void from(JSONObject jo) {
            super.from(jo);
            secWaysModel = parseSecWaysJsonObject(jo.optJSONObject("secways"));
            vt = jo.optString("vt");
        }

    }

    /**
     * On success the callback is told first, then the refreshed account is put into the activity's
     * own intent, and the activity exits with BindMobilePresenter.RESULT_BOUND. Refresh errors
     * only close the dialog and show a toast, so the screen stays open.
     */
    private void refreshUserInfo(String account, String cookieQ, String cookieT) {
        RefreshUser user = new RefreshUser(mActivity, ClientAuthKey.getInstance(), new IRefreshListener() {
            @Override
            public void onRefreshSuccess(UserTokenInfo userTokenInfo) {
                CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
                if (mBindCallback != null) {
                    mBindCallback.bindMobileSuccess(mActivity, userTokenInfo);
                }
                Intent i = mActivity.getIntent();
                Bundle ex = new Bundle();
                ex.putParcelable("qihoo_account_user_info", userTokenInfo.toQihooAccount());
                i.putExtras(ex);
                mActivity.existForBack(BindMobilePresenter.RESULT_BOUND, i);
            }

            @Override
            public void onRefreshError(int errType, int errCode, String errMsg) {
                CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
                ToastManager.getInstance().showToast(
                        mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, errType, errCode, errMsg)
                );
            }

            @Override
            public void onInvalidQT(String msg) {
            }

            @Override
            public void onInvalidQT(int errType, int errCode, String errMsg) {
                CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
                ToastManager.getInstance().showToast(
                        mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, errType, errCode, errMsg)
                );
            }
        });
        user.refresh(account, cookieQ, cookieT);
    }

    @Override
    public void onDestroy() {
        // Closing here covers a dialog still showing if the activity goes away before any RPC or
        // refresh callback has closed it.
        CloseDialogUtil.closeDialogsOnDestroy(mLoadingDialog);
        super.onDestroy();
    }
}
