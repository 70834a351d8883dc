/*
 * Cancels a Timer if one is given, then purges its cancelled tasks.
 */
package com.dorrevo.bikerace.util;

import java.util.Timer;

public class TimerUtils {

	public static void cancelTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}
}
