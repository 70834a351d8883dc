/*
 * Queues push notifications by turning the sender, the friend and the push kind into a JSON
 * message and posting it to the configured queue on a background thread. Both public methods build
 * a flat string map keyed by PushConfig names. When a type is given, they also build a nested map
 * holding the type's ordinal. sendAsync converts both maps to JSON and sends the text. Sending
 * never blocks or reports back to the caller, and failures are printed only in debug mode.
 */
package com.dorrevo.bikerace.push.sender;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.push.PushType;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSender {

	/**
	 * The debug log line is written right after the thread starts, whether or not the send later
	 * succeeds.
	 */
	public static void sendPush(String senderId, String friendId, String friendName, PushType type, AmazonSQS client) {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put(PushConfig.getSenderIdKey(), senderId);
		attributes.put(PushConfig.getFriendIdKey(), friendId);
		attributes.put(PushConfig.getFriendNameKey(), friendName);
		attributes.put(PushConfig.getTypeKey(), PushConfig.getPushTypeValue(type));
		
		Map<String, Object> typeAttributes = new HashMap<String, Object>();
		if (type != null) {
			typeAttributes.put(PushConfig.getTypeOrdinalKey(), type.ordinal());
		}

		sendAsync(PushConfig.getQueueUrl(), attributes, typeAttributes, client);

		DebugLog.logDebug("PushSender", "Sending push: friendName=" + friendName + ", friendId=" + friendId + ", type=" + type);		
	}

	/**
	 * Same flow as sendPush, plus the message text stored under the message key.
	 */
	public static void sendPushWithMessage(String senderId, String friendId, String friendName, PushType type,
			String message, AmazonSQS client) {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put(PushConfig.getSenderIdKey(), senderId);
		attributes.put(PushConfig.getFriendIdKey(), friendId);
		attributes.put(PushConfig.getFriendNameKey(), friendName);
		attributes.put(PushConfig.getTypeKey(), PushConfig.getPushTypeValue(type));
		attributes.put(PushConfig.getMessageKey(), message);
		
		Map<String, Object> typeAttributes = new HashMap<String, Object>();
		if (type != null) {
			typeAttributes.put(PushConfig.getTypeOrdinalKey(), type.ordinal());
		}

		sendAsync(PushConfig.getQueueUrl(), attributes, typeAttributes, client);

		DebugLog.logDebug("PushSender", "Sending push: friendName=" + friendName + ", friendId=" + friendId + ", type=" + type);		
	}

	/**
	 * Each call starts its own thread. The caller builds the maps fresh and never touches them
	 * afterwards, so the thread is their only reader.
	 */
	private static void sendAsync(final String queueUrl, final Map<String, String> attributes,
			final Map<String, Object> typeAttributesAsync, final AmazonSQS client) {
		new Thread() {
			public void run() {
				try {
					JSONObject attributesJson = new JSONObject();
					for (Entry<String, String> attribute : attributes.entrySet()) {
						attributesJson.put(attribute.getKey(), attribute.getValue());
					}
					JSONObject typeAttributesJson = new JSONObject();
					for (Entry<String, Object> attribute : typeAttributesAsync.entrySet()) {
						typeAttributesJson.put(attribute.getKey(), attribute.getValue());
					}					
					// The nested data object is added only when it has entries, so a null type
					// yields a message with no data key at all.
					if (typeAttributesJson.length() > 0) {
						attributesJson.put(PushConfig.getDataKey(), typeAttributesJson);
					}
					SendMessageRequest request = new SendMessageRequest();
					request.setQueueUrl(queueUrl);
					request.setMessageBody(attributesJson.toString());
					client.sendMessage(request);
				} catch (JSONException e) {
					if (PushConfig.isDebugEnabled()) {
						e.printStackTrace();
					}
				} catch (AmazonServiceException e) {
					if (PushConfig.isDebugEnabled()) {
						e.printStackTrace();
					}
				} catch (AmazonClientException e) {
					if (PushConfig.isDebugEnabled()) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
}
