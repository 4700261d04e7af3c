/*
 * Builds one JSON entry of an authentication report for a Reports list. toJsonObject chooses the
 * output by whether a service description is present. With one, it writes the report type plus the
 * service uid, package name, two versions and three first-time stamps. Without one, it writes the
 * type and a fixed "ServerInfo is Empty" message.
 */
package com.qihoo360.accounts.sso.cli.m;

import com.qihoo360.sso.QihooServiceDescription;
import com.qihoo360.sso.RegisteredServicesCache;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthReport implements ReportItem {

    /**
     * May be null. toJsonObject checks it on each call and reads type at that moment, so a type
     * changed through setType after construction shows up in the output.
     */
    private RegisteredServicesCache.ServiceInfo<QihooServiceDescription> description;
    private String type;

    public AuthReport(RegisteredServicesCache.ServiceInfo<QihooServiceDescription> description,
            String type) {
        this.description = description;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public JSONObject toJsonObject() {
        if (description != null) {
            return allInfoJson();
        } else {
            return emptyInfoJson();
        }
    }

    private JSONObject allInfoJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("type", type);
            result.put("uid", description.uid);
            QihooServiceDescription sd = description.type;
            result.put("package", sd.packageName);
            result.put("svc_v", sd.svcVersion);
            result.put("rv", sd.requiredVersion);
            result.put("fit", sd.firstInstallTime);
            result.put("fct", sd.firstCreateTime);
            result.put("fmt", sd.firstModifyTime);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return result;
    }

    private JSONObject emptyInfoJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("type", type);
            result.put("msg", "ServerInfo is Empty");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return result;
    }
}
