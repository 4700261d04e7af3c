package com.qihoo360.mobilesafe.authguidelib.env;

import android.content.Context;

import com.qihoo360.mobilesafe.authguidelib.AuthGuider;

/**
 * The permission guide's process-wide environment: the host's context, package and label, and the
 * proxies that AuthGuider's constructor installs (its own defaults when the host passes null).
 */
public class SdkEnv {
    public static final String TAG = "AuthGuide";

    public static boolean DEBUG = false;

    /** True when the host asks for the licence context (QHSDKContext) at start. */
    public static boolean sdkVerification = false;

    public static Context context;

    public static String PACKAGENAME;

    public static String LABEL;

    /** False only inside the security app itself, where activities start through its plug-in host. */
    public static boolean isWorkingAsSdk = false;

    /** Set on the first start after an upgrade of the guide's stored data. */
    public static boolean isNewVersionFirstRun = false;

    /** The notification-listener service whose access code 27 checks. */
    public static String NL_SERVICE_NAME;

    public static AuthGuider.SharedPrefInterface prefProxy;

    public static AuthGuider.BroadcastInterface broadcastProxy;

    public static AuthGuider.UICallbackInterface uiProxy;

    public static AuthGuider.RootInterface rootProxy;
}
