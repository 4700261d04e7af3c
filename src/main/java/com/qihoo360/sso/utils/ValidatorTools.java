package com.qihoo360.sso.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.qihoo360.sso.extra.AppPermissionInfo;
import com.qihoo360.sso.extra.SignatureParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The SSO service's list of client apps and their rights, kept in a file of the app's files
 * folder. An app not in the list is checked by its signature (SignatureParser) first.
 */
public class ValidatorTools {

    private final String mFileName;
    private final Map<String, AppPermissionInfo> mClients = new HashMap<String, AppPermissionInfo>();

    public ValidatorTools(Context context, String fileName) {
        mFileName = fileName;
        load(context);
    }

    public synchronized void addPermission(String packageName, AppPermissionInfo permission) {
        mClients.put(packageName, permission);
    }

    public synchronized AppPermissionInfo getPermission(String packageName) {
        return mClients.get(packageName);
    }

    /** Checks a new client by its signature and hands its rights to the delegate. */
    public void verifyApp(Context context, String packageName, PackageManager pm, ResponseDelegate delegate)
            throws RemoteException {
        SignatureParser parser = new SignatureParser(packageName);
        parser.verify(context);
        delegate.onVerifyCustome(parser.getAppPermissionInfo());
    }

    /** Hands the rights of a calling client (from the list, else by its signature) to the delegate. */
    public void callingPermission(Context context, String packageName, PackageManager pm, ResponseDelegate delegate)
            throws RemoteException {
        AppPermissionInfo permission = getPermission(packageName);
        if (permission == null) {
            SignatureParser parser = new SignatureParser(packageName);
            parser.verify(context);
            permission = parser.getAppPermissionInfo();
            addPermission(packageName, permission);
        }
        delegate.onVerifyCustome(permission);
    }

    public synchronized void saveClientList(Context context) {
        JSONArray ja = new JSONArray();
        try {
            for (Map.Entry<String, AppPermissionInfo> item : mClients.entrySet()) {
                AppPermissionInfo info = item.getValue();
                ja.put(new JSONObject().put("pkg", item.getKey()).put("id", info.id).put("flag", info.flags)
                        .put("values", info.values).put("body", info.body == null ? "" : info.body));
            }
        } catch (JSONException e) {
            return;
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(new File(context.getFilesDir(), mFileName));
            os.write(ja.toString().getBytes("UTF-8"));
        } catch (Exception e) {
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void load(Context context) {
        File f = new File(context.getFilesDir(), mFileName);
        if (!f.exists()) {
            return;
        }
        FileInputStream is = null;
        try {
            is = new FileInputStream(f);
            byte[] data = new byte[(int) f.length()];
            int read = 0;
            while (read < data.length) {
                int n = is.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONArray ja = new JSONArray(new String(data, 0, read, "UTF-8"));
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                mClients.put(jo.getString("pkg"), new AppPermissionInfo(jo.optInt("id"), jo.optInt("flag"),
                        jo.optInt("values"), jo.optString("body")));
            }
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
