/*
 * Wraps the account SDK's sign-in and sign-out flows for the app behind one shared instance that
 * also serves as the SDK's result listener. Each start method builds launch parameters from
 * IntentAdapter and hands the SDK this object, so the SDK's result comes back to
 * handleLoginSuccess. That method stores the account through MangeLogin, records the platform,
 * points FavoriteSyn at the new user, pulls favorites into HistoryManager and posts bus events.
 * logout clears the same MangeLogin and FavoriteSyn state whether the server call succeeds or
 * fails.
 */
package com.qihoo.msearch.quc;

import android.app.Activity;

import com.google.gson.Gson;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.msearch.base.bean.MyFavorite;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.FavoriteSyn;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.AddAccountsUtils;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.LogoutManager;
import com.qihoo360.accounts.ui.base.tools.AccountLoginParamsBuilder;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;

public class LoginUtils implements IAccountListener {
    /**
     * Created eagerly and returned by Instance(); the constructor is package-private, so outside
     * the package every flow shares this object and its lastAccountName.
     */
    private static LoginUtils instance = new LoginUtils();
    /**
     * Request codes handed to the SDK: 161 goes with SMS login and 164 with all four third-party
     * auth methods; 163 and 177 are not passed anywhere in this class.
     */
    public final static int REQUEST_CODE_PHONE_LOGIN = 161;
    public final static int REQUEST_CODE_ACCOUNT_LOGIN = 162;
    public final static int REQUEST_CODE_PASSIVE_LOGIN = 163;
    public final static int REQUEST_CODE_AUTH_LOGIN = 164;
    public static final int REQUEST_CODE_BIND_MOBILE = 177;
    /**
     * Starts empty; set by a successful sign-in (handleLoginSuccess), emptied at logout.
     */
    public String lastAccountName = "";

    LoginUtils() {
    }

    public static LoginUtils Instance() {
        return instance;
    }

    /**
     * Starts SMS-code login. A null activity does nothing, and any exception is only printed, so
     * the caller gets no sign that the flow failed to open.
     */
    public void login(Activity activity) {
        if (activity != null) {
            try {
                AccountLoginParamsBuilder paramsBuilder = IntentAdapter.getInitParams(activity);
                AddAccountsUtils.startSmsCodeLogin(activity, paramsBuilder
                        .build(), this, REQUEST_CODE_PHONE_LOGIN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same pattern as login but through authLogin, with the platform chosen by the literal string
     * passed to the SDK, here "weixin".
     */
    public void authWechatLogin(Activity activity) {
        if (activity != null) {
            try {
                AccountLoginParamsBuilder paramsBuilder = IntentAdapter.getInitParams(activity);
                AddAccountsUtils.authLogin(activity,
                        paramsBuilder.build(), this,
                        "weixin",
                        REQUEST_CODE_AUTH_LOGIN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void authQqLogin(Activity activity) {
        if (activity != null) {
            try {
                AccountLoginParamsBuilder paramsBuilder = IntentAdapter.getInitParams(activity);
                AddAccountsUtils.authLogin(activity,
                        paramsBuilder.build(), this,
                        "qq",
                        REQUEST_CODE_AUTH_LOGIN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The platform string here is "Sina" with a capital letter, unlike the lowercase strings in
     * the other auth methods.
     */
    public void authSinaLogin(Activity activity) {
        if (activity != null) {
            try {
                AccountLoginParamsBuilder paramsBuilder = IntentAdapter.getInitParams(activity);
                AddAccountsUtils.authLogin(activity,
                        paramsBuilder.build(), this,
                        "Sina",
                        REQUEST_CODE_AUTH_LOGIN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void authCmLogin(Activity activity) {
        if (activity != null) {
            try {
                AccountLoginParamsBuilder paramsBuilder = IntentAdapter.getInitParams(activity);
                AddAccountsUtils.authLogin(activity,
                        paramsBuilder.build(), this,
                        "cm_login",
                        REQUEST_CODE_AUTH_LOGIN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //被动登录（静默登录）
    public void toPassiveLogin(Activity activity) {
        // Silent sign-in: title and subtitle both come from LastLoginTypeTool defaults, and the
        // subtitle is derived from the activity.
        if (activity != null) {
            try {
                AccountLoginParamsBuilder paramsBuilder = IntentAdapter
                        .getPassiveLoginParams(activity);
                //被动登录支持复写Title, LastLoginTypeTool可以获取默认的被动登录Title和副标题
                paramsBuilder.passiveLoginTitle(LastLoginTypeTool
                        .getDefaultPassiveTitle());
                paramsBuilder.passiveLoginSubTitle(LastLoginTypeTool
                        .getDefaultPassiveSubTitle(activity));
                // The SDK takes an array of login values; this passes a single element,
                // LastLoginTypeTool's default for this activity.
                AddAccountsUtils.startPassiveLogin(activity,
                        paramsBuilder.build(), this,
                        new String[]{LastLoginTypeTool.getDefaultPassiveLoginValue(activity)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 被动登录
     */
    public void toPassiveLogin(Activity activity, String passiveLoginTitle, String passiveLoginSubTitle) {
        // Same flow as the overload above except the caller supplies the title and subtitle; the
        // login value array is still the LastLoginTypeTool default.
        if (activity != null) {
            try {
                AccountLoginParamsBuilder paramsBuilder = IntentAdapter
                        .getPassiveLoginParams(activity);
                //被动登录支持复写Title, LastLoginTypeTool可以获取默认的被动登录Title和副标题
                paramsBuilder.passiveLoginTitle(passiveLoginTitle);
                paramsBuilder.passiveLoginSubTitle(passiveLoginSubTitle);

                AddAccountsUtils.startPassiveLogin(activity,
                        paramsBuilder.build(), this,
                        new String[]{LastLoginTypeTool.getDefaultPassiveLoginValue(activity)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void logout(final Activity activity, final LogoutCallback callback) {
        if (activity == null) {
            return;
        }
        try {
            // With no stored account there is nothing to sign out, so the method returns without
            // calling the callback at all.
            final QihooAccount account = MangeLogin.get(activity);
            if (account == null) {
                LogUtils.d("account is null");
                return;
            }
            new LogoutManager().logout(activity, account, new LogoutManager.ILogoutListener() {
                @Override
                public void onStart() {

                }

                @Override
                public boolean isForceLogout() {
                    // Returning false tells the SDK this is not a forced logout.
                    return false;
                }

                @Override
                public void onSuccess() {
                    // 调用此方法清除本地登录框缓存的用户信息
                    MangeLogin.clear(activity);
                    // Dropping the favorites user id stops later favorite syncs from using the
                    // signed-out identity.
                    FavoriteSyn.Instance().setUserId(null, null);
                    if (callback != null) {
                        callback.onLogoutSuccess();
                    }
                }

                @Override
                public void onError(int errorType, int errorCode,
                                    String errorMsg, RpcResponseInfo rpcErrorInfo) {
                    // 调用此方法清除本地登录框缓存的用户信息
                    MangeLogin.clear(activity);
                    FavoriteSyn.Instance().setUserId(null, null);
                    if (callback != null) {
                        callback.onLogoutError(errorType, errorCode, errorMsg, rpcErrorInfo);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleRegisterError(int errType, int errCode, String errMsg) {
        // Each SDK hook except handleLoginSuccess returns false and does no work of its own.
        return false;
    }

    @Override
    public boolean handleRegisterSuccess(AppViewActivity appViewActivity, UserTokenInfo userTokenInfo) {
        return false;
    }

    @Override
    public boolean handleLoginError(int platformType, int error, String errorMessage) {
        return false;
    }

    @Override
    public boolean handleLoginSuccess(AppViewActivity activity, UserTokenInfo userTokenInfo) {
        // Order of steps: persist the account, remember the platform for the next silent sign-in,
        // keep the user name, then set FavoriteSyn's ids before asking it for the favorites list.
        QihooAccount account = userTokenInfo.toQihooAccount();
        MangeLogin.store(activity, account);
        LastLoginTypeTool.save(activity, userTokenInfo.mPlatformName);
        lastAccountName = userTokenInfo.mUsername;
        FavoriteSyn.Instance().setUserId(userTokenInfo.q, userTokenInfo.t);
        FavoriteSyn.Instance().getFavoriteList("1", new HttpXUtils3.OnCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    // A null parse result or missing data list skips both the item saves and the
                    // sync event; parse errors are caught and only printed.
                    MyFavorite.SynFavoriteResult ret = new Gson().fromJson(result, MyFavorite.SynFavoriteResult.class);
                    if (ret != null && ret.data != null) {
                        for (MyFavorite.FavoriteInfo subdata : ret.data) {
                            // Items are saved one at a time as each entry is converted to a
                            // favorite item.
                            HistoryManager.getHistoryManager().saveFavoritesItemOnly(MyFavorite.FavoriteInfo_2_FavoriteItem(subdata));
                        }
                        // Posted once, after every item in the list has been saved.
                        QEventBus.getEventBus().post(new ApplicationEvents.SynFavoriteHistoryEvent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                LogUtils.d(error);
            }
        });
        // Posted right after the favorites request is made, not from its callback, so listeners
        // may run before the favorites are saved.
        QEventBus.getEventBus().post(new ApplicationEvents.SynLoginSuccessEvent());
        ToastUtils.show(activity, userTokenInfo.mUsername + "已登录");
        return false;
    }

    /**
     * Receives the outcome of logout; both methods are invoked only after the local account cache
     * and favorites user id have been cleared.
     */
    public interface LogoutCallback {
        void onLogoutError(int actionType, int errno, String errMsg,
                           RpcResponseInfo rpcReturnErrorInfo);

        void onLogoutSuccess();
    }
}
