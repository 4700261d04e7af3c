/*
 * A bound service that serves device identifiers (AAID, VAID, OAID, UDID) to clients through a
 * QosBridge.Stub binder. onCreate builds the MsaProviders instance from providersFactory, first
 * trying a default factory loaded by reflection, and falls back to MsaProviders.DEFAULT if that
 * fails. onBind starts SDK initialization when no IdSupplier is held; the listener fills the
 * static support flag and supplier and then counts down initLatch. Each binder method waits up to
 * one second on that latch, and fetchId then checks readiness before asking the supplier. onUnbind
 * and onDestroy shut down and clear the supplier, so a later onBind initializes it again.
 */
package com.qihoo360.qos;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo360.qos.library.MsaProviders;
import com.qihoo360.qos.library.SimpleLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class QosService extends Service {

    /**
     * These static volatile fields are shared by every instance and by binder threads. A value
     * written by the init listener or by onCreate is therefore visible to the thread that serves
     * the next binder call.
     */
    public static volatile Callable<MsaProviders> providersFactory;
    public static volatile boolean supported;
    public static volatile MsaProviders.IdSupplier idSupplier;
    /**
     * A new latch with a count of one is made for each initialization in onBind. The init listener
     * counts it down once, and awaitReady blocks on it.
     */
    public static volatile CountDownLatch initLatch;

    /**
     * Assigned once in onCreate. Every failure path there stores MsaProviders.DEFAULT, so the
     * binder methods and fetchId can call isProvidersReady without a null check.
     */
    public MsaProviders providers;

    public final IBinder binder = new QosBridge.Stub() {

        @Override
        public boolean isSupported() {
            // Returns true only when the listener reported support, a supplier is held, and that
            // supplier itself reports support. If initialization timed out, both static values are
            // still unset and the result is false.
            awaitReady();
            boolean ret = false;
            if (supported && idSupplier != null) {
                ret = idSupplier.isSupported();
            }
            SimpleLog.i(null, "Service: isSupported->%s", ret);
            return ret;
        }

        @Override
        public boolean isServiceReady() {
            awaitReady();
            boolean ret = false;
            // Readiness requires the providers built in onCreate to be ready and a factory to be
            // present. Replacing providers with DEFAULT does not clear providersFactory.
            if (providers.isProvidersReady() && providersFactory != null) {
                ret = true;
            }
            SimpleLog.i(null, "Service: isServiceReady->%s", ret);
            return ret;
        }

        @Override
        public String getAAID() throws RemoteException {
            awaitReady();
            // The Callable reads the static idSupplier only when fetchId invokes it. By that point
            // fetchId has found the supplier non-null and supported, and otherwise it returns null
            // without calling the Callable.
            String ret = fetchId(QosService.this, IdFeature.AAID, new Callable<String>() {
                @Override
                public String call() {
                    return idSupplier.getAAID();
                }
            });
            SimpleLog.i(null, "Service: getAAID->%s", ret);
            return ret;
        }

        @Override
        public String getVAID() throws RemoteException {
            awaitReady();
            String ret = fetchId(QosService.this, IdFeature.VAID, new Callable<String>() {
                @Override
                public String call() {
                    return idSupplier.getVAID();
                }
            });
            SimpleLog.i(null, "Service: getVAID->%s", ret);
            return ret;
        }

        @Override
        public String getOAID() throws RemoteException {
            awaitReady();
            String ret = fetchId(QosService.this, IdFeature.OAID, new Callable<String>() {
                @Override
                public String call() {
                    return idSupplier.getOAID();
                }
            });
            SimpleLog.i(null, "Service: getOAID->%s", ret);
            return ret;
        }

        @Override
        public String getUDID() throws RemoteException {
            awaitReady();
            String ret = fetchId(QosService.this, IdFeature.UDID, new Callable<String>() {
                @Override
                public String call() {
                    return idSupplier.getUDID();
                }
            });
            SimpleLog.i(null, "Service: getUDID->%s", ret);
            return ret;
        }
    };

    /**
     * Synchronized and guarded by the null check so that at most one caller stores the default
     * factory. Any reflection failure, such as a missing class or method, propagates to onCreate,
     * which then falls back to DEFAULT.
     */
    public final synchronized void loadStaticProviders() throws Exception {
        if (providersFactory != null) {
            return;
        }
        Class<?> cls = getClassLoader().loadClass("com.qihoo360.qos.staticmsa.MsaProvidersImpl");
        // invoke with a null receiver calls createProvidersFactory as a static method with no
        // arguments. Its result is cast without a check to Callable of MsaProviders.
        Object obj = cls.getMethod("createProvidersFactory").invoke(null);
        assert obj != null;
        providersFactory = (Callable<MsaProviders>) obj;
        SimpleLog.i(null, "default providersFactory:%s loaded.", providersFactory);
    }

    /**
     * Waits at most one second. On timeout or interrupt it only logs and returns, so callers go on
     * reading whatever state exists, which gives false or null if the listener never fired.
     */
    public final void awaitReady() {
        try {
            if (!initLatch.await(1, TimeUnit.SECONDS)) {
                // The fresh Throwable is there only so the log records the stack of the call that
                // timed out.
                SimpleLog.w(new Throwable(), "timeout");
            }
        } catch (InterruptedException e) {
            SimpleLog.w(e, "interrupted.");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        SimpleLog.d(null, "onBind service.intent:%s", intent);
        // Initialization runs only when no supplier is held, which means on the first bind or
        // after releaseSupplier has cleared it. Otherwise the existing binder is returned with no
        // new latch.
        if (idSupplier == null) {
            try {
                // The latch must exist before InitSdk, because the listener may fire synchronously
                // and count it down, and before the entry init, so that binder calls still find it
                // and time out if that init throws.
                initLatch = new CountDownLatch(1);
                Context context = getApplicationContext();
                QosBridge.JLibrary_InitEntry(getApplicationContext());
                // The listener stores the support flag and the supplier before countDown. A thread
                // woken by the latch therefore sees both values.
                int ret = QosBridge.MdidSdkHelper_InitSdk(context, SimpleLog.isEnabled(), new MsaProviders.IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean isSupport, MsaProviders.IdSupplier idSupplierObj) {
                        setSupported(isSupport);
                        idSupplier = idSupplierObj;
                        initLatch.countDown();
                    }
                });
                // A positive return code is only logged. The binder is still returned, and its
                // calls rely on the latch timeout if the listener never fires.
                if (ret > 0) {
                    SimpleLog.w(null, "msa init may failed.code:%s", ret);
                }
            } catch (Throwable e) {
                SimpleLog.e(e, "init msa sdk error.");
            }
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Reads the process name from /proc/<pid>/cmdline. ISO-8859-1 maps each byte to exactly
        // one char.
        int pid = android.os.Process.myPid();
        String processName = null;
        StringBuilder buf = new StringBuilder();
        BufferedReader reader = null;
        try {
        	reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/cmdline"), "iso-8859-1"));
	        int ch;
	        // cmdline separates its arguments with NUL bytes. Stopping at the first 0, or at -1
	        // for end of file, keeps only the first argument, which is the process name. Any read
	        // error leaves processName null.
	        while ((ch = reader.read()) > 0) {
	            buf.append((char) ch);
	        }
	        processName = buf.toString();
        } catch (Throwable e) {
        } finally {
        	if (reader != null) {
	        	try {
	        		reader.close();
	        	} catch (Throwable e) {}
        	}
        }

        if (processName == null || TextUtils.isEmpty(processName)) {
            SimpleLog.e(null, "error get current process name.");
        } else {
            // WebView在Android P上多进程的bug fix
            if (!processName.equals(this.getPackageName()) && Build.VERSION.SDK_INT >= 28) { // android P
                SimpleLog.d(null, "FIX WebView multi-process error on Android P for non main process:%s", processName);
                try {
                	// The platform throws if this is called after WebView has already been used in
                	// the process. That exception is logged and ignored.
                	android.webkit.WebView.setDataDirectorySuffix(processName);
                } catch (Throwable e) {
                    SimpleLog.d(e, "setDataDirectorySuffix error.just ignore this error.");
                }
            }
        }

        try {
            if (providersFactory == null) {
                SimpleLog.i(null, "try loading static msa providers.");
                loadStaticProviders();
            }
            // Throwing here sends the missing-factory case into the same catch as a failed load or
            // a failed factory call, so each of them ends with the DEFAULT providers.
            if (providersFactory == null) {
                SimpleLog.e(null, "you must call QosSdk.setMsaProvidersFactory before use this service.");
                throw new Exception("msa sdk factory not found.");
            }
            providers = providersFactory.call();
        } catch (Throwable e) {
            SimpleLog.e(e, "connect msa sdk error.will use fault msa sdk provider.");
            providers = MsaProviders.DEFAULT;
        }
    }

    @Override
    public void onDestroy() {
        // The supplier is shut down before the framework's own teardown runs.
        releaseSupplier();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SimpleLog.d(null, "onUnbind service.intent:%s", intent);
        if (providersFactory == null) {
            SimpleLog.e(null, "providers not set.");
        }

        // Every unbind releases the supplier, so the next onBind that runs will initialize the SDK
        // again.
        releaseSupplier();

        return super.onUnbind(intent);
    }

    /**
     * Stores the flag in the shared static field and returns the value just assigned.
     */
    public static boolean setSupported(boolean supported1) {
        return supported = supported1;
    }

    public final void releaseSupplier() {
        // The lock serializes release calls made on the same instance, so shutDown runs at most
        // once for each supplier that is held.
        synchronized (this) {
            if (idSupplier != null) {
                try {
                    idSupplier.shutDown();
                    SimpleLog.i(null, "shutdown id supplier:%s", idSupplier);
                } catch (Throwable e) {
                    SimpleLog.e(e, "shutdown id supplier error.");
                }
                // The field is cleared even when shutDown threw, so a later onBind still
                // reinitializes.
                idSupplier = null;
            }
        }
    }

    /**
     * Checks in order that the providers are ready, that a supplier is held, and that support was
     * reported. The first check that fails logs a message and the method returns null. Only when
     * all three pass does it call the producer, and an exception from the producer becomes a
     * RemoteException for the binder caller.
     */
    public static String fetchId(QosService service, IdFeature idFeature, Callable<String> producer) throws RemoteException {
        String id = null;
        if (!service.providers.isProvidersReady()) {
            SimpleLog.e(null, "msa providers is not ready yet.");
        } else if (idSupplier == null) {
            SimpleLog.e(null, "id supplier is not ready.");
        } else if (!supported) {
            SimpleLog.i(null, "system is not supported.");
        } else {
            try {
                id = producer.call();
            } catch (Throwable e) {
                String errMsg = "error get:" + idFeature;
                SimpleLog.e(e, errMsg);
                // The RemoteException(String) constructor exists only from API 15 on, so older
                // levels get the constructor without a message.
                if (Build.VERSION.SDK_INT > 14) {
                    throw new RemoteException(errMsg);
                } else {
                    throw new RemoteException();
                }
            }
        }

        return id;
    }
}
