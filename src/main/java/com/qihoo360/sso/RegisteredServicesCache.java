/*
 * Keeps a map from package name to ServiceInfo for services that answer one intent action and
 * whose attributes the subclass accepts in parseServiceAttributes. The constructor fills the map
 * synchronously, then registers a receiver for package added and removed broadcasts. A removal
 * drops that package's entry. An addition starts a background thread that looks up a fixed service
 * class in that package and stores the result. Every map access holds mServicesLock,
 * getAllServices hands out copies, and close unregisters the receiver at most once.
 */
package com.qihoo360.sso;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.qihoo360.accounts.base.utils.BinderUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 可应用于外部观察PackageManager的基类。每当包添加或删除，缓存随之更新。
 */
public abstract class RegisteredServicesCache<V> {
    private static final String TAG = "ServiceCache";

    /**
     * The receiver, the query threads, generateServicesMap and getAllServices all lock on this
     * object before they touch mServices.
     */
    private final Object mServicesLock = new Object();
    /**
     * Keyed by package name, so each package has at most one entry and a later put replaces an
     * earlier one.
     */
    private Map<String, ServiceInfo<V>> mServices = new HashMap<>();

    protected final Context mContext;
    private final String mFilterAction;
    /**
     * getAndSet in close lets only the first caller obtain the receiver, so repeated calls and the
     * call from finalize unregister it once.
     */
    private final AtomicReference<BroadcastReceiver> mReceiver;

    /**
     * Holds the parsed attribute value, the service component and the owning app's uid. The
     * constructor is private, so parseServiceInfo is the only place that creates instances.
     */
    public static class ServiceInfo<V> {
        public final V type;
        public final ComponentName componentName;
        public final int uid;

        private ServiceInfo(V type, ComponentName componentName, int uid) {
            this.type = type;
            this.componentName = componentName;
            this.uid = uid;
        }

        @Override
        public String toString() {
            return "ServiceInfo: " + type + ", " + componentName + ", uid " + uid;
        }
    }

    public RegisteredServicesCache(Context context, String intentAction) {
        mContext = context;
        mFilterAction = intentAction;

        // This calls the abstract parseServiceAttributes before any subclass constructor body has
        // run, so that method must not depend on subclass instance fields. When the constructor
        // returns, the initial scan is complete.
        generateServicesMap();

        BroadcastReceiver receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context1, Intent intent) {
                // Package broadcasts carry a package:<name> URI, and its scheme-specific part is
                // the package name.
                String pacakge = intent.getData().getSchemeSpecificPart();
                String action = intent.getAction();
                if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    // Removal touches the map under mServicesLock, like the other writers.
                    synchronized (mServicesLock) {
                        mServices.remove(pacakge);
                    }
                } else {
                    // Handles ACTION_PACKAGE_ADDED. On an app update the platform sends REMOVED
                    // and then ADDED, so the entry is dropped and then queried again.
                    queryServices(pacakge);
                }
            }
        };
        mReceiver = new AtomicReference<>(receiver);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts only match a filter that declares the package data scheme, so without
        // this line the receiver would get nothing.
        intentFilter.addDataScheme("package");
        mContext.registerReceiver(receiver, intentFilter);
    }

    /**
     * 返回注册服务包。
     */
    public List<ServiceInfo<V>> getAllServices() {
        synchronized (mServicesLock) {
            // Returns a snapshot, so callers can iterate without holding the lock and without
            // seeing later changes.
            return new ArrayList<>(mServices.values());
        }
    }

    public void close() {
        BroadcastReceiver receiver = mReceiver.getAndSet(null);
        if (receiver != null) {
            try {
                // Errors from unregistering, such as a receiver that is already unregistered, are
                // deliberately ignored.
                mContext.unregisterReceiver(receiver);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * 从注册读取特定类型的信息和元数据包的属性。
     */
    public abstract V parseServiceAttributes(PackageManager pm, ResolveInfo resolveInfo, String packageName);

    @Override
    protected void finalize() throws Throwable {
        if (mReceiver.get() != null) {
            // ignore
        }
        // Runs as a backstop when the owner never called close. Because close is idempotent, an
        // earlier explicit close turns this into a no-op.
        close();
        super.finalize();
    }

    private void queryServices(final String pacakge) {
        // The lookup runs on its own thread, away from the receiver's thread. Its result reaches
        // the map later, so getAllServices may not yet show a package that was just added.
        new Thread(new Runnable() {

            @SuppressWarnings("unused")
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(pacakge, "com.qihoo360.accounts.sso.svc.AccountService"));
                // The intent names an explicit component, so only the first match is used.
                // GET_META_DATA loads metadata that parseServiceAttributes can read.
                List<ResolveInfo> infos = BinderUtils.queryIntentServices(mContext.getPackageManager(), intent, PackageManager.GET_META_DATA);
                if (infos != null) {
                    if (infos.size() > 0) {
                        ResolveInfo first = infos.get(0);
                        // parseServiceInfo may return null, in which case nothing is stored for
                        // the package.
                        ServiceInfo<V> info = parseServiceInfo(first);
                        if (info != null) {
                            synchronized (mServicesLock) {
                                mServices.put(pacakge, info);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 访问包管理器，并更新缓存的服务列表。
     */
    private void generateServicesMap() {
        try {
            ArrayList<ServiceInfo<V>> services = new ArrayList<>();
            PackageManager pm = mContext.getPackageManager();
            // Any Throwable from the query or from parsing, including a null result list, is
            // swallowed. The map is cleared only after the whole list is built, so on failure the
            // previous contents stay.
            List<ResolveInfo> resolveInfos = BinderUtils.queryIntentServices(pm, new Intent(mFilterAction), PackageManager.GET_META_DATA);
            for (ResolveInfo resolveInfo : resolveInfos) {
                ServiceInfo<V> info = parseServiceInfo(resolveInfo);
                if (info == null) {
                    continue;
                }
                services.add(info);
            }
            // The list is built outside the lock and the map is refilled inside it, so readers
            // never see a partly filled map. If two services share a package, the later one wins.
            synchronized (mServicesLock) {
                mServices.clear();
                for (ServiceInfo<V> info : services) {
                    mServices.put(info.componentName.getPackageName(), info);
                }
            }
        } catch (Throwable e) { // ignore
        }
    }

    /**
     * Returns null when the subclass rejects the service by returning null, and callers then skip
     * it. Otherwise it wraps the value together with the component and the application uid.
     */
    private ServiceInfo<V> parseServiceInfo(ResolveInfo service) {
        ServiceInfo<V> info = null;
        android.content.pm.ServiceInfo si = service.serviceInfo;

        PackageManager pm = mContext.getPackageManager();
        V v = parseServiceAttributes(pm, service, si.packageName);
        if (v == null) {
            return info;
        }

        ComponentName componentName = new ComponentName(si.packageName, si.name);
        ResolveInfo resolveInfo = service;
        int uid = resolveInfo.serviceInfo.applicationInfo.uid;
        info = new ServiceInfo<>(v, componentName, uid);
        return info;
    }

    /**
     * Reads the public field firstInstallTime by reflection. Field.get boxes the long, which gives
     * the Long check. It returns 0 for a null PackageInfo, when the field is missing, or when the
     * value is not a Long.
     */
    protected static final long getPackageInfoFirstInstallTime(PackageInfo pi) {
        if (pi == null) {
            return 0L;
        }
        long v = 0;
        try {
            Class<?> c = pi.getClass();
            Field f = c.getField("firstInstallTime");
            Object r = f.get(pi);
            if (r instanceof Long) {
                v = ((Long) r).longValue();
            }
        } catch (Exception e) {
        }
        return v;
    }
}
