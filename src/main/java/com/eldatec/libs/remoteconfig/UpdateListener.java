package com.eldatec.libs.remoteconfig;

/**
 * The outcome of each remote config update check.
 */
public interface UpdateListener {
    void onUpdateStarted();

    void onUpdateFinished();

    void onUpdateFailed();

    void onUpdateUnnecessary();
}
