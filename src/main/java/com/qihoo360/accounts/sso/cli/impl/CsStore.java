/*
 * Persists a blacklist of SSO service packages that failed authentication on the client, as a JSON
 * array of SSOServerInfo objects in one file under the service file directory. saveBlackList turns
 * each service entry into an SSOServerInfo that holds only its package name and that name's hash
 * as id, then overwrites the file. loadBlackList first migrates an older file name, then reads the
 * array back into a caller-supplied map keyed by package name. The two methods share only the file
 * path, which both build the same way.
 */
package com.qihoo360.accounts.sso.cli.impl;

import android.content.Context;

import com.qihoo360.accounts.base.utils.IoStreamUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.sso.QihooServiceDescription;
import com.qihoo360.sso.RegisteredServicesCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录在客户端认证失败端sso
 */
public class CsStore {

    private static final String TAG = "ACCOUNT." + CsStore.class.getSimpleName();
    
    /**
     * load 历史认证失败的SSO列表
     */
    public static final void loadBlackList(Context context, Map<String, SSOServerInfo> blackListMap) {
        // old file
        File oldFile = new File(ServiceFileUtils.getPath(context) + "/qihoo360_accounts_cs_auth.dat");
        File f = new File(ServiceFileUtils.getPath(context) + "/E5236AA052F398D139F7A9BFE4457259.dat");
        try {
            // The legacy file is renamed only when the new file is absent, so newer data is never
            // overwritten. The old file is then deleted either way, so its contents are discarded
            // when the new file already existed. Any exception during this migration is swallowed
            // and loading continues.
            if(oldFile.exists() && !f.exists()) {
                oldFile.renameTo(f);
            }
            oldFile.delete();
        } catch (Exception e) {
        }
        
        if (f.exists()) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(f);
                // The buffer is sized from available() and filled by one read call. The bytes are
                // decoded with the platform default charset, which matches the getBytes() call
                // used by saveBlackList.
                int len = fis.available();
                byte[] buffer = new byte[len];
                fis.read(buffer);
                fis.close();
                String jsonString = new String(buffer);
                JSONArray ja = new JSONArray(jsonString);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jsonObj = ja.optJSONObject(i);
                    SSOServerInfo info = SSOServerInfo.fromJsonObject(jsonObj);
                    // A later entry with the same package name replaces an earlier one, and
                    // existing map entries for other packages are kept because the map is only
                    // added to. An I/O or JSON parse failure ends loading silently and keeps
                    // whatever was put so far.
                    blackListMap.put(info.packageName, info);
                }
            } catch (IOException e) {
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 将认证失败的SSO列表记录到外存中
     */
    public static final void saveBlackList(Context context,
            ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> list) {
        // A null list leaves the stored file untouched, while an empty list writes "[]" and so
        // clears the stored blacklist.
        if (list == null) {
            return;
        }
        List<SSOServerInfo> blackList = new ArrayList<SSOServerInfo>();
        for (int i = 0; i < list.size(); i++) {
            RegisteredServicesCache.ServiceInfo<QihooServiceDescription> item = list.get(i);
            SSOServerInfo info = new SSOServerInfo();
            info.packageName = (item.type).packageName;
            // The id is the String hashCode of the package name, so two different names can share
            // an id. sig and version stay null, so org.json drops those keys when they are put,
            // and on load they read back as "".
            info.id = item.type.packageName.hashCode();
            blackList.add(info);
        }

        JSONArray ja = new JSONArray();
        for (Iterator<?> iterator = blackList.iterator(); iterator.hasNext();) {
            SSOServerInfo serverInfo = (SSOServerInfo) iterator.next();
            JSONObject jo = serverInfo.toJsonObject();
            ja.put(jo);
        }
        File f = new File(ServiceFileUtils.getPath(context) + "/E5236AA052F398D139F7A9BFE4457259.dat");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            // FileOutputStream truncates the file, so each save replaces the whole list rather
            // than appending to it. closeSilently in finally closes the stream even when the write
            // fails.
            fos.write(ja.toString().getBytes());
            fos.flush();
        } catch (IOException e) {
        } finally {
            IoStreamUtils.closeSilently(fos);
        }
    }

}
