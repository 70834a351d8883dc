/*
 * Eight generated levels; the second's drop of 0.05 over hills 4.4 long lowers the track by 0.22
 * per hill, 0.66 over three.
 */
package com.dorrevo.bikerace.track;

class World25Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(2, 0.31f, 4.6f, -0.02f),
			LevelMaker.build(3, 0.27f, 4.4f, 0.05f),
			LevelMaker.build(5, 0.31f, 3.6f, 0.04f),
			LevelMaker.build(5, 0.48f, 3.4f, 0.04f),
			LevelMaker.build(5, 0.34f, 5.6f, -0.03f),
			LevelMaker.build(6, 0.39f, 3.4f, 0.04f),
			LevelMaker.build(5, 0.55f, 3.9f, 0.0f),
			LevelMaker.build(5, 0.58f, 4.9f, 0.04f),
		};
	}
}
