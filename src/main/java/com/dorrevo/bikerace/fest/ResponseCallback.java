/*
 * Receives one ApiClient outcome: onSuccess on a cache skip, or else the body, an error status or
 * an exception.
 */
package com.dorrevo.bikerace.fest;

interface ResponseCallback {
    public void onSuccess();

    public void onError(int status, String error, String response);

    public void onResponse(String response);

    public void onException(Throwable error);
}
