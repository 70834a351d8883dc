/*
 * An IOException subtype that PushTransport methods declare for failed queue operations.
 */
package com.dorrevo.bikerace.push.sender;

import java.io.IOException;

public class PushException extends IOException {

	private static final long serialVersionUID = 1L;
}
