/*
 * Lets a handler report that an operation finished or was cancelled.
 */
package com.dorrevo.bikerace.fest;

public interface CompletionListener {
    public void onComplete();

    public void onCancel();
}
