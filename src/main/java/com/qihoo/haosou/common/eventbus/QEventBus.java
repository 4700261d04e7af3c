/*
 * Keeps greenrobot EventBus instances in a registry keyed by tag, so callers sharing a tag share
 * one bus. getEventBus creates each wrapper lazily under a lock, and each wrapper builds its own
 * EventBus whose throwSubscriberException flag comes from isProductionPackage. Register,
 * unregister and post calls forward to that bus. In non-production mode they log the subscriber or
 * event with the calling frame from getCaller and rethrow only subscriber invocation failures; in
 * production mode registration errors are swallowed.
 */
package com.qihoo.haosou.common.eventbus;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.haosou.msearchpublic.util.ApkUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import java.util.HashMap;
import java.util.Map;

public class QEventBus {
    public static final int EVENTBUS_PRIORITY_HIGH = 100;
    private static final int EVENTBUS_PRIORITY_NORMAL = 50;

    /**
     * Maps tag to wrapper; it is read and written only inside synchronized(lock) in getEventBus.
     */
    private static Map<String, QEventBus> mapEventBus = new HashMap<String, QEventBus>();
    private static final Object lock = new Object();

    private static boolean isProductPackFlagSet = false;
    /**
     * Null until isProductionPackage first runs. getEventBus uses the change from null to set to
     * patch buses built earlier, exactly once, guarded by isProductPackFlagSet.
     */
    private static Boolean isProductPack = null;

    /**
     * Built per wrapper at construction; calling isProductionPackage here is also what first fills
     * isProductPack.
     */
    private EventBus eventBus = EventBus.builder()
            .logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false)
            .throwSubscriberException(!isProductionPackage())
            .build();

    /**
     * Fills the cache with true on the first call, then returns the cached value.
     */
    private static boolean isProductionPackage() {
        if (null == isProductPack) {
            isProductPack = true;
        }

        boolean ret = true;
        if (null != isProductPack) {
            ret = isProductPack;
        }

        return ret;
    }

    private static String getCaller() {
        String ret = "Unknown";
        try {
            // Scans frames from the top and skips any whose generated tag contains StackTrace or
            // this class's simple name. The first remaining tag is returned. It falls back to
            // Unknown when no frame qualifies or anything is thrown during the scan.
            int len = Thread.currentThread().getStackTrace().length;
            for (int nIndex = 0; nIndex < len; ++nIndex) {
                ret = ApkUtil.generateTag(Thread.currentThread().getStackTrace()[nIndex]);
                if (!ret.contains("StackTrace") && !ret.contains(QEventBus.class.getSimpleName())) {
                    break;
                } else {
                    ret = "Unknown";
                }
            }
        } catch (Exception | Error e) {

        }

        return ret;
    }

    public static QEventBus getEventBus(String uniqueTag) {
        synchronized (lock) {
            // Runs at most once, after the flag is known. Every bus created before that point is
            // reset through reflection to throw only when not in production.
            if (null != isProductPack && !isProductPackFlagSet) {
                isProductPackFlagSet = true;
                for (QEventBus value : mapEventBus.values()) {
                    setThrowSubscriberException(value.eventBus, !isProductPack);
                }
            }

            // Null or empty tags all share the single default bus.
            if (TextUtils.isEmpty(uniqueTag)) {
                uniqueTag = "default";
            }
            if (!mapEventBus.containsKey(uniqueTag)) {
                mapEventBus.put(uniqueTag, new QEventBus());
            }
            return mapEventBus.get(uniqueTag);
        }
    }

    /** EventBus 2.4.0 takes this flag from its builder only: set it on a bus already built. */
    private static void setThrowSubscriberException(EventBus bus, boolean value) {
        try {
            java.lang.reflect.Field field = EventBus.class.getDeclaredField("throwSubscriberException");
            field.setAccessible(true);
            field.setBoolean(bus, value);
        } catch (Exception e) {
            Log.w("QEventBus", e);
        }
    }

    public static QEventBus getEventBus() {
        return getEventBus(null);
    }

    public void register(Object subscriber) {
        register(subscriber, EVENTBUS_PRIORITY_NORMAL);
    }

    public void register(Object subscriber, int priority) {
        if (isProductionPackage()) {
            try {
                eventBus.register(subscriber, priority);
            } catch (Exception e) {
            }
        } else {
            try {
                eventBus.register(subscriber, priority);
            } catch (EventBusException e) {
                // In non-production mode, only subscriber invocation failures propagate; any other
                // EventBusException from register is dropped.
                if (e.toString().contains("Invoking subscriber failed")) {
                    throw e;
                }
            }
        }
    }

    public void registerSticky(Object subscriber) {
        registerSticky(subscriber, EVENTBUS_PRIORITY_NORMAL);
    }

    public void registerSticky(Object subscriber, int priority) {
        if (isProductionPackage()) {
            // Unlike register, production mode here catches only EventBusException, so other
            // runtime exceptions reach the caller.
            try {
                eventBus.registerSticky(subscriber, priority);
            } catch (EventBusException e) {
            }
        } else {
            try {
                eventBus.registerSticky(subscriber, priority);
            } catch (EventBusException e) {
                if (e.toString().contains("Invoking subscriber failed")) {
                    throw e;
                }
            }
        }
    }

    public void unregister(Object subscriber) {
        if (isProductionPackage()) {
            try {
                eventBus.unregister(subscriber);
            } catch (Exception e) {
            }
        } else {
            // subscriber must be non-null in this mode, since its class and hash code are read
            // before unregistering.
            Log.d("QEventBus", "unregister [" + subscriber.getClass().toString() + "(" + subscriber.hashCode() + ")] @ " + getCaller());
            try {
                eventBus.unregister(subscriber);
            } catch (EventBusException e) {
                if (e.toString().contains("Invoking subscriber failed")) {
                    throw e;
                }
            }
        }
    }

    public void post(Object event) {
        if (!isProductionPackage()) {
            // event must be non-null in this mode, because its class is read for the log line
            // before posting.
            Log.d("QEventBus", "post [" + event.getClass().toString() + "] @ " + getCaller());
        }
        eventBus.post(event);
    }

    public void postSticky(Object event) {
        if (!isProductionPackage()) {
            Log.d("QEventBus", "postSticky [" + event.getClass().toString() + "] @ " + getCaller());
        }
        eventBus.postSticky(event);
    }

    public <T> T getStickyEvent(Class<T> eventType) {
        return eventBus.getStickyEvent(eventType);
    }

    public <T> T removeStickyEvent(Class<T> eventType) {
        return eventBus.removeStickyEvent(eventType);
    }

    public boolean removeStickyEvent(Object event) {
        return eventBus.removeStickyEvent(event);
    }
}
