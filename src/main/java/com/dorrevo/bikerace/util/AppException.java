/*
 * Checked exception for app-level failures, with an optional message.
 */
package com.dorrevo.bikerace.util;

public class AppException extends Exception {
	private static final long serialVersionUID = 1L;
	public AppException(){
		super();
	}
	public AppException(String message) {
		super(message);
	}

}
