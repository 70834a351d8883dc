/*
 * Sends a message to a queue URL or acknowledges one by receipt handle.
 */
package com.dorrevo.bikerace.push.sender;

public interface PushTransport {
	void send(String queueUrl, String message) throws PushException;
	void acknowledge(String queueUrl, String receiptHandle) throws PushException;
}
