package com.dorrevo.bikerace;

/**
 * The outcome of one API request: the response body, a cache hit, an unexpected status, or an
 * exception.
 */
public interface RequestCallback {
    void onSuccess(String response);

    void onCached();

    void onError(int statusCode, String reason, String body);

    void onException(Throwable error);
}
