package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.sso.extra.AppPermissionInfo;
import com.qihoo360.sso.utils.CertUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the account server's approval of SSO apps, which is not rebuilt: it approves (all
 * rights) the listed apps whose signing key is one of this app's own keys, and no other app. The
 * answer comes back on the main thread. Not the project's code.
 */
public class CSAuth {

    public interface IAuthListener {
        void onAuthSuccess(List<CsAuthResult> result);

        void onAuthFailed(int errType, int errCode, String errMsg);
    }

    private final Context mContext;
    private final IAuthListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public CSAuth(Context context, ClientAuthKey authKey, IAuthListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void authServer(String jsonServers) {
        final List<CsAuthResult> results = new ArrayList<CsAuthResult>();
        String error = null;
        try {
            String[] own = CertUtils.getPublicKeys(mContext, mContext.getPackageName());
            List<String> ownKeys = own == null ? new ArrayList<String>() : Arrays.asList(own);
            JSONArray ja = new JSONArray(jsonServers);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                CsAuthResult result = new CsAuthResult();
                result.id = jo.optInt("id");
                result.flags = ownKeys.contains(jo.optString("sig")) ? AppPermissionInfo.FLAGS_ALL : 0;
                results.add(result);
            }
        } catch (JSONException e) {
            error = e.getMessage();
        }
        final String errMsg = error;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errMsg != null) {
                    mListener.onAuthFailed(QucRpc.ERR_TYPE_SERVER, AccountServerStandIn.ERR_UNKNOWN_METHOD, errMsg);
                } else {
                    mListener.onAuthSuccess(results);
                }
            }
        });
    }
}
