/*
 * Helpers for home-screen shortcuts and launcher checks on particular devices. They broadcast
 * shortcut-install intents, show a call-settings dialog, and query a launcher content provider for
 * whether shortcuts are enabled. They also detect the device brand from Build.BRAND and a UI
 * version read through reflection, and compare version strings part by part. State that lasts goes
 * through SpUtils into the PREFS_NAME_SHORTCUT file, while the isShow flag lives only in memory
 * for the process.
 */
package com.qihoo.msearch.base.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.msearch.base.dialog.CallSettingDialog;
import com.qihoo.msearch.map.R;

import java.lang.reflect.Method;
import java.util.HashMap;

import static com.qihoo.msearch.base.utils.SpKeyUtils.KEY_IS_SHORTCUT_CHECKED;
import static com.qihoo.msearch.base.utils.SpKeyUtils.KEY_MAP_PAGE_SHOW_SETTING_SP;
import static com.qihoo.msearch.base.utils.SpKeyUtils.KEY_OPEN_MAP_COUNTER;
import static com.qihoo.msearch.base.utils.SpKeyUtils.PREFS_NAME_SHORTCUT;

public class ShortcutUtils {
    /**
     * Broadcast action that launchers listen for to install a shortcut; addShortcut sends an
     * intent with this action.
     */
    private static final String SHORTCUTINTENT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * Launcher provider URIs that checkLaunchShortCutState can take as its SHORT_CUT_URI argument
     * to read the enableShortcut row.
     */
    public static final String SHORT_CUT_URI1 = "content://com.yulong.android.launcher3.compound/simplestorage/";
    public static final String SHORT_CUT_URI2 = "content://com.qiku.android.launcher3.compound/simplestorage/";
    /**
     * Minimum version that compareSoVersion measures its argument against.
     */
    private static final String SO_APP_VERSION = "4.5.1";
    /**
     * Process-wide flag that is not persisted, so it reads false again after the process restarts;
     * only the two accessors below touch it.
     */
    private static boolean isShow = false;

    public static void setSettingDialogShow( boolean show){
        isShow = show;
    }

    public static boolean getSettingDialogShow(){
        return  isShow;
    }

    /**
     * Stored asynchronously through SpUtils.setBoolean, and silently dropped if SpUtils has no
     * application context.
     */
    public static void setMapPageShowDialogPrefs(boolean agreeShowSettingDialog) {
        SpUtils.setBoolean(PREFS_NAME_SHORTCUT, KEY_MAP_PAGE_SHOW_SETTING_SP, agreeShowSettingDialog);
    }

    public static void showCallSettingDialog(Activity mContext) {
        CallSettingDialog callSettingDlg = new CallSettingDialog(mContext);
        DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Resets the open counter to 0 however the dialog is dismissed (button, back key
                // or outside touch).
                SpUtils.setInt(PREFS_NAME_SHORTCUT, KEY_OPEN_MAP_COUNTER, 0);
            }
        };
        callSettingDlg.setOnDismissListener(listener);
        // Showing a dialog on a finishing activity can throw a BadTokenException, so it is
        // skipped; the dismiss listener then never runs and the counter keeps its value.
        if(!mContext.isFinishing())
            callSettingDlg.show();
    }


    //adds the app's shortcut into the launcher
    public static void addShortcut(Context context) {
        Intent shortCutIntent = new Intent(SHORTCUTINTENT);
        String appName = context.getResources().getString(R.string.app_name);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
        // false asks the launcher not to add a second shortcut when one with the same name already
        // exists; the launcher decides whether to honour it.
        shortCutIntent.putExtra("duplicate", false);
        Intent shortcut = new Intent( "android.intent.action.MAIN", null);
        shortcut.addCategory ("android.intent.category.LAUNCHER");
        // These flags make a tap on the shortcut start or resume the app's task the way the normal
        // launcher icon does.
        shortcut.setFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        String packageName = context.getPackageName();
        // The shortcut target is assumed to be SplashActivity directly in the app's package;
        // renaming or moving that class leaves the shortcut pointing at a missing activity.
        String className = packageName + ".SplashActivity";
        ComponentName localComponentName = new ComponentName (packageName, className);
        shortcut.setComponent(localComponentName);
        shortCutIntent.putExtra (Intent.EXTRA_SHORTCUT_INTENT, shortcut);
        Intent.ShortcutIconResource localShortcutIconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.splash_icon);
        // This key string is the value of Intent.EXTRA_SHORTCUT_ICON_RESOURCE.
        shortCutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", localShortcutIconResource);
        // Fire-and-forget: nothing reports whether the launcher created the shortcut.
        context.sendBroadcast(shortCutIntent);
    }

    public static void setCreateShortCutBroadCast(Context context, boolean mConfirm) {
        // A false argument does nothing at all, and it does not clear a flag set earlier.
        if(mConfirm){
            Intent shortcut = new Intent("com.qihoo.msearch.qmap.shortcut");
            context.sendBroadcast(shortcut);
            SpUtils.setBoolean(PREFS_NAME_SHORTCUT, KEY_IS_SHORTCUT_CHECKED, true);
        }
    }

    /**
     * Returns true when the given version string is equal to or after SO_APP_VERSION, comparing
     * dot-separated parts numerically (non-numeric parts case-insensitively).
     */
    public static boolean compareSoVersion(String soAppVersion ){
        //<version>4.5.1</version>
        float ret = compareVersionParts(soAppVersion, SO_APP_VERSION);
        // Compares each part as a number, so "4.10.0" sorts after "4.5.1". A null argument throws
        // NullPointerException.
        if(ret >= 0){
            // Trace: "4.5.1" gives 0, so true; "4.6" gives 1, so true; "4.5" is padded to "4.5.0"
            // against "4.5.1", giving -1, so false.
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns the sign of the first differing part and 0 if all parts match; a missing trailing
     * part counts as "0", so "4.5" equals "4.5.0".
     */
    private static int compareVersionParts(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i].trim() : "0";
            String y = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                // Long.valueOf throws if either part is not numeric, for example "5b", and the
                // pair is then compared as text ignoring case.
                c = Long.valueOf(x).compareTo(Long.valueOf(y));
            } catch (NumberFormatException e) {
                c = x.compareToIgnoreCase(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Each action is tried in its own try block, so a missing activity for the first does not stop
     * the second; both may open if both exist, and every failure is silent.
     */
    public static void call360SettingActivity(Context mContext){
        try{
            Intent intent = new Intent("com.yulong.android.launcher3.settings");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            mContext.startActivity(intent);
        }catch(Throwable e){
        }
        try{
            Intent intent = new Intent("com.qiku.android.launcher3.settings");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            mContext.startActivity(intent);
        }catch(Throwable e){
        }
    }

    public static boolean isVer1OrVer2() {
        boolean is360Phone = false;
        String brand = Build.BRAND;
        try {
            // "360" is matched case-sensitively and "qiku" case-insensitively; a brand matching
            // neither returns false without reading the property.
            if (!TextUtils.isEmpty(brand)
                    && (brand.contains("360") || brand.toLowerCase().contains("qiku"))) {
                String version = SystemProperties_get("ro.build.uiversion");
                if(TextUtils.isEmpty(version)){
                    return is360Phone;
                }

                // Plain substring test on the property value, so a value such as "V2.0" counts.
                if (version.contains("1.0") || version.contains("2.0")) {
                    is360Phone = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return is360Phone;
    }

    /**
     * Checks only the first of the two brand substrings used by isVer1OrVer2, case-sensitively,
     * and reads no UI version.
     */
    public static boolean is360Phone() {
        boolean is360Phone = false;
        String brand = Build.BRAND;
        try {
            if (null != brand
                    && (brand.contains("360"))) {
                is360Phone = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return is360Phone;
    }

    /**
     * Reads a system property by reflecting on the hidden android.os.SystemProperties.get(String);
     * any exception, such as a missing class or blocked access, yields null.
     */
    private static String SystemProperties_get(String key)
    {
        String result = null;
        try
        {
            HashMap<String, Class<?>> mClassCache = new HashMap<>();
            HashMap<String, Method> mMethodCache = new HashMap<>();
            String className = "android.os.SystemProperties";
            String methodName = "get";
            String keyWord = className + "." + methodName + "(String)";
            Class<?> klass = mClassCache.get(className);
            if (klass == null) {
                klass = Class.forName(className);
                mClassCache.put(className, klass);
            }
            Method method = mMethodCache.get(keyWord);
            if (method == null) {
                method = klass.getDeclaredMethod(methodName, java.lang.String.class);
                mMethodCache.put(keyWord, method);
            }
            // The receiver is null because the reflected get method is static.
            result = (String)method.invoke(null, key);
        }
        catch (Exception e)
        {
        }

        return result;
    }
    /**
     * Returns true only when the first row whose key is enableShortcut has a value exactly equal
     * to "true" (case-sensitive); no row, a null cursor, a null value or any thrown error gives
     * false.
     */
    public static boolean checkLaunchShortCutState(Context mContext ,String SHORT_CUT_URI){
        boolean vRet = false;
        final String ENABLE_SHORT_CUT = "enableShortcut";
        final String VALUE_TAG = "value";
        final String VALUE_ID = "_id";
        final String KEY_TAG = "key";
        String selection = KEY_TAG + "=?";

        Uri uri = Uri.parse(SHORT_CUT_URI);
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(uri, null, selection, new String[] { ENABLE_SHORT_CUT }, null);
            if ((c != null) && (c.getCount() > 0) && (c.moveToFirst()))
            {
                // getColumnIndex returns -1 when the column is missing; getString then throws, and
                // the catch below turns that into false.
                String sRet = c.getString(c.getColumnIndex(VALUE_TAG));

                c.getInt(c.getColumnIndex(VALUE_ID));
                if (sRet.equals("true")) {
                    vRet = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on every path, including after a caught
            // exception.
            if(c != null){
                c.close();
            }
        }
        return vRet;
    }
}
