/*
 * Eight generated levels; with a drop of 0.05, the fourth loses 0.05 height per unit of hill
 * length, about 0.255 across each hill.
 */
package com.dorrevo.bikerace.track;

class World15Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(5, 0.44f, 3.7f, -0.02f),
			LevelMaker.build(3, 0.3f, 5.8f, 0.0f),
			LevelMaker.build(4, 0.46f, 5.6f, 0.04f),
			LevelMaker.build(6, 0.51f, 5.1f, 0.05f),
			LevelMaker.build(6, 0.57f, 5.9f, 0.05f),
			LevelMaker.build(5, 0.55f, 4.7f, 0.05f),
			LevelMaker.build(8, 0.49f, 3.5f, -0.02f),
			LevelMaker.build(7, 0.44f, 4.5f, -0.02f),
		};
	}
}
