/*
 * Bootstraps the app process. attachBaseContext installs secondary dex files. It skips the install
 * in the helper process used for dex checks, and it exits the process if the install fails.
 * onCreate then publishes the instance as a static context and initializes, in order: global
 * helpers, HTTP, the sign-in SDK and SSO, a second Application created by reflection, statistics
 * and push, and asset access.
 */
package com.qihoo.msearch.qmap;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.qihoo.haosou.msearchpublic.util.AssetsUtils;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.utils.SystemUtils;
import com.qihoo.msearch.multidex.MultiDexHelper;
import com.qihoo.msearch.quc.Conf;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.sso.svc.QihooServiceController;
import com.squareup.leakcanary.LeakCanary;

import org.xutils.x;

import java.lang.reflect.Method;

public class QmapApplication extends Application {
    /**
     * Assigned first in onCreate, before super.onCreate, so every later init step can read it;
     * null until onCreate runs.
     */
    public static Context sApplication;

    /**
     * Instance built by initApplicationWrap; null if its class cannot be loaded or instantiated.
     */
    private Application applicationWrap;
    public static String wrapApplicatonName = "com.qihoo.shenbian.QihooApplication";


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
         /*
         * 进程开启前启动假进程进行dex验证，如果已验证过的情况，会直接进入真进程
         */
        try {
            /* Dual-process protection*/
            if (MultiDexHelper.isMultiDexProcess(this)) {
                // Returning here skips MultiDex.install, so the install below only runs outside
                // the helper process.
                return;
            }
            MultiDexHelper.startDexInstallIfNeeded(this);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        /*
         * 实际安装dex的地方
         */
        try {
            MultiDex.install(this);
            MultiDexHelper.setDexOpted(this);
        } catch (Exception e) {
            e.printStackTrace();
            // Startup does not continue after a failed install; the process exits with status 0.
            System.exit(0);
        }
    }

    @Override
    public void onCreate() {
        sApplication = this;
        super.onCreate();

        AppGlobal.setApp(this);
        // Every HttpXUtils3 request goes through xUtils, which needs the application first.
        x.Ext.init(this);
        // The sign-in SDK learns who the app is before any sign-in or account sharing.
        ClientAuthKey.initialize(Conf.SRC, Conf.APP_KEY, Conf.APP_SECRET);
        QihooServiceController.initSSO();

        initApplicationWrap();
        //init app
        initAutoService(this);
        //init assets resource
        AssetsUtils.init(this);
    }

    protected void setupLeakCanary() {
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        LeakCanary.install(this);
    }

    private void initAutoService(Context context){
        try{
            //初始化360数据统计SDK
            boolean QDAS_AGREE =SystemUtils.initQDasStat(context);
            if (QDAS_AGREE) {
                // The auto service and push client start only when statistics init returns true;
                // any exception in these steps is printed and ignored.
                SystemUtils.startAutoService(context);
                //qpush setup
                SystemUtils.initQPushClient(context);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Drives another Application by hand. It creates the instance with the no-arg constructor,
     * then calls the non-public Application.attach(Context) with this app's base context so the
     * instance has a context, then calls its onCreate. Any Throwable, such as a missing class, is
     * printed and startup goes on.
     */
    private void initApplicationWrap() {
        Class applicationClass = null;
        try {
            applicationClass = Class.forName(wrapApplicatonName);
            applicationWrap = (Application) applicationClass.newInstance();

            Method attach = Application.class.getDeclaredMethod("attach", Context.class);
            attach.setAccessible(true);
            attach.invoke(applicationWrap, getBaseContext());

            Method onCreate = applicationClass.getMethod("onCreate");
            onCreate.invoke(applicationWrap);

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        // 低内存的时候执行
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // 程序在内存清理的时候执行
        super.onTrimMemory(level);
    }
}
