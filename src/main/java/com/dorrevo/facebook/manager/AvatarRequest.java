package com.dorrevo.facebook.manager;

/**
 * A pending avatar load, which AvatarCache.cancel drops.
 */
public interface AvatarRequest {
}
