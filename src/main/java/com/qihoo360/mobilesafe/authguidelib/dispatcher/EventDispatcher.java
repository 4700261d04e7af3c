package com.qihoo360.mobilesafe.authguidelib.dispatcher;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the events that EventReceiver turns broadcasts into (50 screen on/off, 80 connectivity)
 * to the modules registered for them.
 */
public class EventDispatcher {

    public static final int EVENT_SCREEN = 50;
    public static final int EVENT_CONNECTIVITY = 80;

    public interface EventListener {
        void onEvent(int event, Bundle data);
    }

    private final Map<Integer, List<EventListener>> listeners = new HashMap<Integer, List<EventListener>>();

    public synchronized void register(int event, EventListener listener) {
        List<EventListener> list = listeners.get(event);
        if (list == null) {
            list = new ArrayList<EventListener>();
            listeners.put(event, list);
        }
        list.add(listener);
    }

    public void request(int event, Bundle data) {
        List<EventListener> targets;
        synchronized (this) {
            List<EventListener> list = listeners.get(event);
            if (list == null) {
                return;
            }
            targets = new ArrayList<EventListener>(list);
        }
        for (EventListener listener : targets) {
            listener.onEvent(event, data);
        }
    }
}
