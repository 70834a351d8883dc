/*
 * Eight generated levels; in the last, seven hills repeat the 1, 0.7, 0.4 height pattern, so its
 * fourth hill is full height again.
 */
package com.dorrevo.bikerace.track;

class World17Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(3, 0.33f, 4.0f, 0.04f),
			LevelMaker.build(4, 0.43f, 3.6f, 0.0f),
			LevelMaker.build(4, 0.54f, 5.8f, 0.02f),
			LevelMaker.build(5, 0.56f, 5.2f, -0.02f),
			LevelMaker.build(5, 0.58f, 4.7f, 0.04f),
			LevelMaker.build(5, 0.53f, 5.4f, 0.0f),
			LevelMaker.build(5, 0.66f, 5.7f, -0.03f),
			LevelMaker.build(7, 0.47f, 5.9f, 0.0f),
		};
	}
}
