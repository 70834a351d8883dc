/*
 * Receives the end of each Facebook logout or login attempt.
 */
package com.dorrevo.facebook.manager;

public interface FacebookListener {
    void onFinishedLogout();

    void onFinishedLogin(boolean wasSuccessful, boolean wasForced);
}
