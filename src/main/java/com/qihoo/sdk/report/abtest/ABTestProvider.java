package com.qihoo.sdk.report.abtest;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Runs the A/B tests of every process of the app in one place (authority
 * "com.qihoo.sdk.report.abtest.<appKey>"): RemoteTestService's calls reach a LocalTestService per
 * app key, whose updates go back to the callers as broadcasts (AbTestListenerImpl). An error is
 * answered in "ex".
 */
public class ABTestProvider extends ContentProvider {
    public static final ContextHolder contextHolder = new ContextHolder();
    private static final ProviderMap<String, LocalTestService> services = new ProviderMap<String, LocalTestService>();

    public static final class ContextHolder {
        private volatile Context context;

        public void setContext(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }

    @Override
    public boolean onCreate() {
        if (contextHolder.getContext() == null) {
            contextHolder.setContext(getContext());
        }
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle res = new Bundle();
        try {
            Context context = getContext();
            extras.setClassLoader(getClass().getClassLoader());
            String appKey = extras.getString("key_appkey");
            if ("METHOD_INIT".equals(method)) {
                ABTestConfig config = extras.getParcelable("key_config");
                config.listener = new AbTestListenerImpl(context, appKey);
                AbTestMaintenance.INSTANCE.registerCompletionReceiver(context);
                LocalTestService service = new LocalTestService();
                service.init(context, config);
                services.put(appKey, service);
            } else if ("METHOD_SET_CUSTOMLABELS".equals(method)) {
                services.get(appKey).setCustomLabels(extras.getBundle("key_CustomLabels"));
            } else if ("METHOD_GET_CURRENTTESTS".equals(method)) {
                res.putParcelableArray("ret", services.get(appKey).getTests());
            } else if ("onActivityResumed".equals(method)) {
                services.get(appKey).onActivityResumed(extras);
            } else if ("onActivityPaused".equals(method)) {
                services.get(appKey).onActivityPaused();
            } else if ("onActivityNewIntent".equals(method)) {
                services.get(appKey).onNewIntent(extras.getString("dataString"));
            } else if ("onJoinTest".equals(method)) {
                TestInfo testInfo = extras.getParcelable("joinTest");
                services.get(appKey).joinTest(testInfo);
            } else if ("getTestList".equals(method) || "getTestByEVentName".equals(method)) {
                res.putString("testList", AbTestPrefs.getString(context, appKey, "join_abtest_testList", ""));
                res.putString("tests", AbTestPrefs.getString(context, appKey, "abtest_cachedTests", ""));
            }
        } catch (Throwable e) {
            res.putSerializable("ex", e);
        }
        return res;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
