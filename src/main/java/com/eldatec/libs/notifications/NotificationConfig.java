/*
 * Holds notification settings in a mutable object whose setters return the same object for
 * chaining, while the getters return the stored values as they are. Local notifications start
 * enabled and push notifications disabled; the icon starts at 0, and the project number, app name
 * and channel start null.
 */
package com.eldatec.libs.notifications;

/**
 * Settings of the notifications: local ones on or off, their icon and channel, and push (remote)
 * notifications with the GCM project and app name they register under.
 */
public class NotificationConfig {
    /**
     * True by default, so a config that never calls setEnabled keeps local notifications on.
     */
    private boolean enabled = true;
    /**
     * 0 until set; Android never assigns 0 as a resource id.
     */
    private int defaultIcon = 0;
    /**
     * False by default and set apart from enabled, so each flag is switched on its own.
     */
    private boolean remoteEnabled = false;
    /**
     * Kept as a string, so the project number is stored exactly as given.
     */
    private String gcmProjectNumber = null;
    private String gcmAppName = null;
    private String defaultChannel = null;

    public NotificationConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public NotificationConfig setDefaultIcon(int defaultIcon) {
        this.defaultIcon = defaultIcon;
        return this;
    }

    public NotificationConfig setRemoteEnabled(boolean remoteEnabled) {
        this.remoteEnabled = remoteEnabled;
        return this;
    }

    public NotificationConfig setGcmProjectNumber(String gcmProjectNumber) {
        this.gcmProjectNumber = gcmProjectNumber;
        return this;
    }

    public NotificationConfig setGcmAppName(String gcmAppName) {
        this.gcmAppName = gcmAppName;
        return this;
    }

    public NotificationConfig setDefaultChannel(String defaultChannel) {
        this.defaultChannel = defaultChannel;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getDefaultIcon() {
        return defaultIcon;
    }

    public boolean isRemoteEnabled() {
        return remoteEnabled;
    }

    public String getDefaultChannel() {
        return defaultChannel;
    }

    public String getGcmProjectNumber() {
        return gcmProjectNumber;
    }

    public String getGcmAppName() {
        return gcmAppName;
    }
}
