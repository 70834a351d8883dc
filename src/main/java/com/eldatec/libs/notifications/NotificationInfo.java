package com.eldatec.libs.notifications;

import java.util.Map;

/**
 * One local notification: its code (a later one with the same code replaces it), its text, its
 * delay from now, and extras: a Bundle under "notification_extra_intent_data" goes with the
 * intent that a tap on the notification starts.
 */
public class NotificationInfo {
    private String code;
    private String text;
    private long delayInMillis;
    private Map<String, Object> extras;

    public NotificationInfo withCode(String code) {
        this.code = code;
        return this;
    }

    public NotificationInfo withText(String text) {
        this.text = text;
        return this;
    }

    public NotificationInfo withDelayInMillis(long delayInMillis) {
        this.delayInMillis = delayInMillis;
        return this;
    }

    public NotificationInfo withExtras(Map<String, Object> extras) {
        this.extras = extras;
        return this;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public long getDelayInMillis() {
        return delayInMillis;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }
}
