/*
 * Eight generated levels; a negative drop, as the second's -0.03, raises the track by 0.03 for
 * each unit of hill length.
 */
package com.dorrevo.bikerace.track;

class World7Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(5, 0.42f, 3.6f, 0.04f),
			LevelMaker.build(3, 0.41f, 5.3f, -0.03f),
			LevelMaker.build(4, 0.48f, 5.1f, 0.02f),
			LevelMaker.build(6, 0.49f, 4.2f, -0.03f),
			LevelMaker.build(5, 0.42f, 5.8f, 0.0f),
			LevelMaker.build(5, 0.59f, 4.2f, 0.02f),
			LevelMaker.build(6, 0.66f, 4.7f, -0.02f),
			LevelMaker.build(6, 0.57f, 5.0f, 0.04f),
		};
	}
}
