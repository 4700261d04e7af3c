/*
 * Saves and loads the account list as a single file. To save, the list becomes a JSON array that
 * is encrypted with AESCrypt under CommonUtils.sKey, Base64-encoded and written; loading reverses
 * those steps. Both entry points call CommonUtils.buildKey before sKey is read. Writes go to a
 * temporary file that replaces the data file only after a successful write, and reads fall back to
 * the temporary file when the data file is absent. Installed packages are fetched on every load
 * and store so that each account's package references are tied to their uids.
 */
package com.qihoo360.accounts.sso.svc.m;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.AESCrypt;
import android.util.Base64;
import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.CommonUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class JsonStore {
    @SuppressWarnings("unused")
    private static final String TAG = "ACCOUNT.JsonStore";

    /**
     * Appends to the caller's list rather than replacing it; a missing file or JSON that fails to
     * parse leaves the list unchanged.
     */
    public static void loadAccounts(Context context, ArrayList<JsonAccount> accounts) {
        CommonUtils.buildKey(context);

        String text = fromFile(context);

        if (!TextUtils.isEmpty(text)) {
            try {
                // The flag 3 matches the one used in storeAccounts. If decryption throws, text
                // keeps the encoded value and is handed to the JSON parse below.
                text = AESCrypt.decrypt(CommonUtils.sKey, Base64.decode(text, 3)); // decode
            } catch (Exception e) {

            }

            if (!TextUtils.isEmpty(text)) {
                JSONArray ja = null;

                try {
                    ja = new JSONArray(text);
                } catch (Throwable e) {
                    ja = null;
                }

                if ((ja != null) && (ja.length() > 0)) {
                    // Installed packages are needed to check each stored package reference against
                    // its uid.
                    List<PackageInfo> infos = BinderUtils.getInstalledPackages(context.getPackageManager(), 0);
                    JsonStore.fromJSON(accounts, infos, ja);
                }
            }
        }
    }

    /**
     * Replaces the whole file with the current list, so an empty list is written as an empty
     * array.
     */
    public static final void storeAccounts(Context context, ArrayList<JsonAccount> accounts) {
        CommonUtils.buildKey(context);

        JSONArray ja = toJSON(context, accounts);
        String text = ja.toString();

        if (!TextUtils.isEmpty(text)) {
            try {
                text = Base64.encodeToString(AESCrypt.encrypt(CommonUtils.sKey, text),
                        3); // encode
            } catch (Exception e) {

            }

            if (!TextUtils.isEmpty(text)) {
                toFile(context, text);
            }
        }
    }

    private static final void toFile(Context context, String text) {
        // Writing to a temporary file and then renaming it keeps the previous data file intact if
        // the write fails midway.
        String tempName = "E1B4F6FFDAFAAB413A534D99632C27E4.new";

        // 先删除可能存在的 new 文件
        File fNew = new File(ServiceFileUtils.getPath(context) + "/" + tempName);
        // A temporary file left from an earlier attempt is removed both by path and through the
        // context, so the new write starts empty.
        if (fNew.exists()) {
            fNew.delete();
        }
        context.deleteFile(tempName);

        // 将内容写入 tempName
        OutputStream os = null;

        try {
            os = context.openFileOutput(tempName, Context.MODE_PRIVATE);
            os.write(text.getBytes("UTF-8"));
        } catch (Throwable e) {
            // An incomplete temporary file must not replace the data file.
            fNew.delete();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Throwable e) {
                // Ignore this exception.
            }
        }

        // 将内容转移到配置项文件
        if (fNew.exists()) {
            // Reached only if the temporary file still exists, meaning the write did not fail.
            File f = new File(ServiceFileUtils.getPath(context)
                    + "/E1B4F6FFDAFAAB413A534D99632C27E4.dat");

            // The old data file is deleted before the rename; if the process stops in between,
            // fromFile still finds the temporary copy.
            if (f.exists()) {
                f.delete();
            }

            fNew.renameTo(f);
            fNew.delete();
        }
    }

    /**
     * Returns null when neither file exists or reading fails; an empty file yields an empty
     * string.
     */
    private static final String fromFile(Context context) {
        String ret = null;

        File f = new File(ServiceFileUtils.getPath(context)
                + "/E1B4F6FFDAFAAB413A534D99632C27E4.dat");
        if (!f.exists()) {
            f = new File(ServiceFileUtils.getPath(context)
                    + "/E1B4F6FFDAFAAB413A534D99632C27E4.new");
            if (!f.exists()) {
                return ret;
            }
        }

        InputStream is = null;
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];

        try {
            is = context.openFileInput(f.getName());
            // Reads by file name through the context in 1024-char chunks, decoding UTF-8 to match
            // how toFile wrote the bytes.
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            ret = writer.toString();
        } catch (Throwable e) {
            ret = null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable e) {
            }
        }

        return ret;
    }

    private static final JSONArray toJSON(Context context, ArrayList<JsonAccount> accounts) {
        JSONArray ja = new JSONArray();

        if (accounts != null) {
            // The package list is fetched once and shared by every account's buildJSON.
            List<PackageInfo> infos = BinderUtils.getInstalledPackages(context.getPackageManager(), 0);

            for (int i = 0; i < accounts.size(); i++) {
                JsonAccount acc = accounts.get(i);
                ja.put(acc.buildJSON(infos));
            }
        }

        return ja;
    }

    private static final void fromJSON(ArrayList<JsonAccount> accounts,
                                       List<PackageInfo> infos, JSONArray ja) {
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.optJSONObject(i);

            if (jo != null) {
                JsonAccount acc = new JsonAccount(infos, jo);

                // Accounts with no package reference left after the uid check are dropped, so an
                // account survives a reload only while at least one referencing package is still
                // installed with its recorded uid.
                if (acc.getPackages() > 0) {
                    accounts.add(acc);
                }
            }
        }
    }
}
