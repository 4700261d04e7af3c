/*
 * Serializes one service-related error report to a JSON string for the AccountReport interface. It
 * writes type and errorMsg, and adds the service uid, package, version and time fields only when
 * service info was given, using the same keys as AuthReport.
 */
package com.qihoo360.accounts.sso.cli.m;

import com.qihoo360.accounts.api.auth.AccountReport;
import com.qihoo360.sso.QihooServiceDescription;
import com.qihoo360.sso.RegisteredServicesCache;

import org.json.JSONException;
import org.json.JSONObject;

public class Report implements AccountReport {

    RegisteredServicesCache.ServiceInfo<QihooServiceDescription> mServiceInfo;
    String type;
    String errorMesg;

    public Report(RegisteredServicesCache.ServiceInfo<QihooServiceDescription> info, String type, String errorMesg) {
        mServiceInfo = info;
        this.type = type;
        this.errorMesg = errorMesg;
    }

    @Override
    public String toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("type", type);
            result.put("errorMsg", errorMesg);
            // With null info the output holds only type and errorMsg. A null type or errorMesg
            // drops that key, because org.json removes a key that is put with a null value.
            if (mServiceInfo != null) {
                result.put("uid", mServiceInfo.uid);
                QihooServiceDescription sd = mServiceInfo.type;
                result.put("package", sd.packageName);
                result.put("svc_v", sd.svcVersion);
                result.put("rv", sd.requiredVersion);
                result.put("fit", sd.firstInstallTime);
                result.put("fct", sd.firstCreateTime);
                result.put("fmt", sd.firstModifyTime);
            }
            
        } catch (JSONException e) {
            // Unlike AuthReport, only JSONException is caught here, so other runtime exceptions
            // reach the caller.
            e.printStackTrace();
        }

        return result.toString();
    }

}
