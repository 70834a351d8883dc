/*
 * Formats the time left until an absolute end timestamp, measured against Clock.now() in
 * milliseconds, as a day, hour, minute and second countdown. It also picks how often such a label
 * needs refreshing, formats decimals to two or four places, and wraps Android's uptime and
 * elapsed-realtime clocks.
 */
package com.dorrevo.bikerace.util;

import android.os.SystemClock;

import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.time.Clock;

import java.text.DecimalFormat;
import java.util.Locale;

public class TimeUtils {
	
	public static String formatCountdown(long end) {
		return formatCountdown(end, true, true);
	}
	
	public static String formatCountdown(long end, boolean showSeconds, boolean usePlainMinutesFormat) {
		// dt is the number of milliseconds left. Only a negative value counts as finished, so
		// exactly zero falls through and prints "0s".
		long dt = end - Clock.now().getTime();
		if (dt < 0)
			return " FINISHED ";
		// Each unit is peeled off by integer division, and the remainder is kept for the next
		// unit. For example, dt = 93,784,000 gives 1d, 2h, 3m and 4s.
		long numDays = dt / (1000 * 3600 * 24);
		dt -= numDays * (1000 * 3600 * 24);
		long numHours = dt / (1000 * 3600);
		dt -= numHours * (1000 * 3600);
		long numMinutes = dt / (1000 * 60);
		dt -= numMinutes * (1000 * 60);
		long numSeconds = dt / 1000;
		if (showSeconds) {
			if (numDays > 0)
				return String.format(Locale.US, "%dd %dh %dm %ds", numDays, numHours, numMinutes, numSeconds);
			else if (numHours > 0)
				return String.format(Locale.US, "%dh %dm %ds", numHours, numMinutes, numSeconds);
			else if (numMinutes > 0) {
				// The compact form rounds the minute up, so 2m 30s left shows "3m".
				if (usePlainMinutesFormat)
					return String.format(Locale.US, "%dm %ds", numMinutes, numSeconds);
				else
					return String.format(Locale.US, "%dm", numMinutes+1);
			}
			else
				return String.format(Locale.US, "%ds", numSeconds);
		}
		else {
			// Without seconds, the label keeps only the two largest units, except in the minute
			// and second cases.
			if (numDays > 0)
				return String.format(Locale.US, "%dd %dh", numDays, numHours);
			else if (numHours > 0)
				return String.format(Locale.US, "%dh %dm", numHours, numMinutes);
			else if (numMinutes > 0) {
				if (usePlainMinutesFormat)
					return String.format(Locale.US, "%dm %ds", numMinutes, numSeconds);
				else
					return String.format(Locale.US, "%dm", numMinutes+1);
			}
			else
				return String.format(Locale.US, "%ds", numSeconds);
		}
	}
	
	public static long countdownInterval(long end, boolean showSeconds, boolean usePlainMinutesFormat) {
		long dt = end - Clock.now().getTime();
		if (dt < 0)
			return -1;
		else if (showSeconds)
			return 1000;
		else {
			// The refresh period matches the smallest unit shown. Days with nonzero hours refresh
			// hourly, and hours with nonzero minutes refresh each minute. Plain format, or under
			// two minutes with no days, refreshes each second.
			long numDays = dt / (1000 * 3600 * 24);
			dt -= numDays * (1000 * 3600 * 24);
			long numHours = dt / (1000 * 3600);
			long numMinutes = (dt - numHours*(1000 * 3600)) / (1000 * 60);
			if ((numDays > 0) && (numHours != 0))
				return 1000 * 3600;
			else if ((numHours > 0) && (numMinutes != 0))
				return 1000 * 60;
			else if (usePlainMinutesFormat || ((numDays == 0) && (dt < 1000 * 60 * 2)))
				return 1000;
			else
				return 1000 * 60;
		}
	}
	
	public static String formatDecimal(float n, boolean isTiming) {
		// Timing values, and any value when four digits are off, get two decimals: 3.14159 gives
		// "3.14", otherwise "3.1416". The "#" pattern drops a zero integer part, so 0.5 gives
		// ".50".
		if ((isTiming)||!GameProgress.getInstance().isFourDigitsEnabled())
			return new DecimalFormat("#.00").format(n).toString();
		else
			return new DecimalFormat("#.0000").format(n).toString();
	}
	
	/**
	 * Uptime stops during deep sleep, while elapsedRealtime on 93 keeps counting through it.
	 */
	public static long uptimeMillis() {
		return SystemClock.uptimeMillis();
	}
	
	public static long realtimeMillis() {
		return SystemClock.elapsedRealtime();
	}
}
