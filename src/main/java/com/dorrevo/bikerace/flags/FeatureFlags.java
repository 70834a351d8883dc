package com.dorrevo.bikerace.flags;

import com.dorrevo.bikerace.AppRemoteConfig;

/**
 * Numeric switches read by name from the remote config. A flag that is not set reads 0 (off).
 */
public class FeatureFlags {
	private static FeatureFlags instance = null;

	public static synchronized FeatureFlags getInstance() {
		if (instance == null)
			instance = new FeatureFlags();
		return instance;
	}

	public int getFlag(String name) {
		Object value = AppRemoteConfig.getInstance().getRemoteConfig().get(name);
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value instanceof Boolean)
			return ((Boolean) value) ? 1 : 0;
		return 0;
	}
}
