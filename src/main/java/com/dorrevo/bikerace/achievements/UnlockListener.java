/*
 * Callback that receives a BikeUnlockInfo once a bike unlock is ready.
 */
package com.dorrevo.bikerace.achievements;

public interface UnlockListener {
	void onBikeUnlockReady(BikeUnlockInfo unlockInfo);
}
