package com.eldatec.libs.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The library's event bus: the listeners registered to receive the library's events.
 */
public class EventManager {

    private static final EventManager instance = new EventManager();

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public static EventManager get() {
        return instance;
    }

    public void register(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes every listener of the given class, so a new instance can take the old one's place.
     */
    public void unregister(Class<? extends EventListener> type) {
        for (EventListener listener : listeners) {
            if (type.isInstance(listener)) {
                listeners.remove(listener);
            }
        }
    }
}
