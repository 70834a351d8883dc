/*
 * The four push kinds; PushSender sends each one's ordinal as data.
 */
package com.dorrevo.bikerace.push;

public enum PushType {
	POKE,
	FIRST_LOGIN,
	CHALLENGE,
	RANKING_FRIEND
}
