/*
 * Callback for an outcome: success, an error message, or an exception.
 */
package com.dorrevo.bikerace.callback;

public interface ResultCallback {
	public void onSuccess();

	public void onErrorMessage(String errorMessage);

	public void onError(Exception e);
}
