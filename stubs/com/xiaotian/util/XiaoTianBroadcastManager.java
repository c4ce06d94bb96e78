// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the unavailable com.xiaotian utility library: an in-process broadcast bus keyed
 * by action, delivering on the main thread. Written from its callers.
 */
public class XiaoTianBroadcastManager {

    public interface Receiver<T> {
        void onReceiveXiaoTianBroadcast(Context context, Intent intent, T data);
    }

    private static XiaoTianBroadcastManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<Receiver<?>>> receivers = new HashMap<>();

    private XiaoTianBroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized XiaoTianBroadcastManager getInstance(Context context) {
        if (instance == null) {
            Context application = context.getApplicationContext();
            instance = new XiaoTianBroadcastManager(application != null ? application : context);
        }
        return instance;
    }

    public void registerReceiver(Receiver<?> receiver, String... actions) {
        synchronized (receivers) {
            for (String action : actions) {
                List<Receiver<?>> list = receivers.get(action);
                if (list == null) {
                    list = new ArrayList<>();
                    receivers.put(action, list);
                }
                if (!list.contains(receiver)) {
                    list.add(receiver);
                }
            }
        }
    }

    /**
     * Removes the receiver from every action it was registered for.
     */
    public void unregisterReceiver(Receiver<?> receiver) {
        synchronized (receivers) {
            for (List<Receiver<?>> list : receivers.values()) {
                list.remove(receiver);
            }
        }
    }

    /**
     * May be called from any thread. Each receiver registered for the action when this is called,
     * and still registered when the main thread gets to it, receives an Intent holding this action
     * and null data.
     */
    public void sendBroadcast(final String action) {
        final List<Receiver<?>> targets;
        synchronized (receivers) {
            List<Receiver<?>> list = receivers.get(action);
            if (list == null || list.isEmpty()) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(action);
                for (Receiver<?> receiver : targets) {
                    if (isRegistered(receiver, action)) {
                        receiver.onReceiveXiaoTianBroadcast(context, intent, null);
                    }
                }
            }
        });
    }

    private boolean isRegistered(Receiver<?> receiver, String action) {
        synchronized (receivers) {
            List<Receiver<?>> list = receivers.get(action);
            return list != null && list.contains(receiver);
        }
    }
}
