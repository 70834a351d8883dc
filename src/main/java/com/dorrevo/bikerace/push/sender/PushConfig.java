/*
 * Package-private facade that answers each push setting by delegating to GameConfig. The debug and
 * sandbox flags come from GameConfig directly, while the queue URL, the message key names and the
 * per-type value come from GameConfig.pushConfig. Nothing is cached here, so each getter reads
 * GameConfig again on every call, and PushSender reads it for each message it builds.
 */
package com.dorrevo.bikerace.push.sender;

import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.push.PushType;

final class PushConfig {

	static boolean isDebugEnabled() {
		return GameConfig.isDebug();
	}

	static boolean isSandboxMode() {
		return GameConfig.isSandboxMode();
	}

	static String getQueueUrl() {
		return GameConfig.pushConfig.getQueueUrl();
	}

	static String getSenderNameKey() {
		return GameConfig.pushConfig.getSenderNameKey();
	}

	static String getPushTypeValue(PushType type) {
		return GameConfig.pushConfig.getPushTypeValue(type);
	}

	static String getSenderIdKey() {
		return GameConfig.pushConfig.getSenderIdKey();
	}

	static String getFriendIdKey() {
		return GameConfig.pushConfig.getFriendIdKey();
	}

	static String getFriendNameKey() {
		return GameConfig.pushConfig.getFriendNameKey();
	}

	static String getTypeKey() {
		return GameConfig.pushConfig.getTypeKey();
	}

	static String getMessageKey() {
		return GameConfig.pushConfig.getMessageKey();
	}

	public static String getDataKey() {
		return GameConfig.pushConfig.getDataKey();
		
	}

	public static String getTypeOrdinalKey() {
		return GameConfig.pushConfig.getTypeOrdinalKey();
	}
	
}
