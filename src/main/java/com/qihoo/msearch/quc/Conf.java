/*
 * Holds account-SDK constants; SRC, APP_KEY and APP_SECRET are passed to ClientAuthKey.initialize
 * during application onCreate.
 */
package com.qihoo.msearch.quc;

public class Conf {

    public static final boolean DEBUG = false;

    public static final String SRC = "mpc_qmap_and";

    public static final String APP_KEY = "YOUR_APP_KEY";

    public static final String APP_SECRET = "YOUR_APP_SECRET";

    public static final String CM_APP_ID = "YOUR_CM_APP_ID";

    public static final String CM_APP_KEY = "YOUR_CM_APP_KEY";
}
