/*
 * Holds a bike type with a count, which RewardManager reads as the points needed to unlock that
 * bike.
 */
package com.dorrevo.bikerace.rewards;

import com.dorrevo.bikerace.Bike;

public class BikeReward {

	private Bike.BikeType bike = null;
	private int count = 0;

	public BikeReward(Bike.BikeType bike, int count) {
		this.bike = bike;
		this.count = count;
	}
	
	public BikeReward(int index, int count) {
		this(Bike.BikeType.fromIndex(index), count);
	}
	
	public Bike.BikeType getBike() {
		return bike;
	}
	
	public int getCount() {
		return count;
	}
}
