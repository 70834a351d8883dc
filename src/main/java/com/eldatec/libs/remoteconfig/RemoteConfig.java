package com.eldatec.libs.remoteconfig;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Remote values by key. Values received through update() take effect while updates are started;
 * values received while they are stopped wait for the next start. Each start fetches the values
 * from the remote config service first. Each check tells the listeners its outcome: started then
 * finished when values changed, unnecessary when nothing was new, failed when the fetch failed.
 */
public class RemoteConfig {

    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Object> pending = new HashMap<>();
    private final List<UpdateListener> listeners = new CopyOnWriteArrayList<>();
    private boolean started = false;

    public void addListener(UpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Null when the key has no remote value.
     */
    public synchronized Object get(String key) {
        return values.get(key);
    }

    public void update(Map<String, ?> newValues) {
        synchronized (this) {
            pending.putAll(newValues);
            if (!started) {
                return;
            }
        }
        check();
    }

    public void start() {
        synchronized (this) {
            started = true;
        }
        try {
            update(new Gson().fromJson(RemoteConfigServer.fetch(), Map.class));
        } catch (IOException | JsonParseException e) {
            Log.w("RemoteConfig", "fetch failed", e);
            for (UpdateListener listener : listeners) {
                listener.onUpdateFailed();
            }
        }
    }

    public synchronized void stop() {
        started = false;
    }

    private void check() {
        Map<String, Object> changes;
        synchronized (this) {
            changes = new HashMap<>(pending);
            pending.clear();
        }
        if (changes.isEmpty()) {
            for (UpdateListener listener : listeners) {
                listener.onUpdateUnnecessary();
            }
            return;
        }
        for (UpdateListener listener : listeners) {
            listener.onUpdateStarted();
        }
        synchronized (this) {
            values.putAll(changes);
        }
        for (UpdateListener listener : listeners) {
            listener.onUpdateFinished();
        }
    }
}
