package com.eldatec.libs.core;

public interface EventListener {
    /**
     * Returns true when the listener consumed the event.
     */
    boolean onEventReceived(Object data);
}
