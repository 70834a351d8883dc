/*
 * Eight generated levels ending in two eight-hill tracks, whose hills run the height pattern 1,
 * 0.7, 0.4 twice and then 1, 0.7.
 */
package com.dorrevo.bikerace.track;

class World23Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(3, 0.41f, 3.1f, 0.0f),
			LevelMaker.build(5, 0.64f, 5.2f, 0.02f),
			LevelMaker.build(4, 0.63f, 5.9f, 0.02f),
			LevelMaker.build(4, 0.48f, 3.4f, 0.02f),
			LevelMaker.build(6, 0.57f, 4.1f, -0.02f),
			LevelMaker.build(6, 0.43f, 3.1f, 0.05f),
			LevelMaker.build(8, 0.56f, 4.3f, 0.0f),
			LevelMaker.build(8, 0.66f, 4.7f, 0.02f),
		};
	}
}
