package com.qihoo360.mobilesafe.authguidelib;

import android.content.Context;

/**
 * Stand-in for the vendor's SDK licence context, which AuthGuider starts only when
 * SdkEnv.sdkVerification is set (this app leaves it off). Not the project's code: it holds the
 * context and verifies or grants nothing.
 */
public class QHSDKContext {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }
}
