/*
 * Eight generated levels; the first two have only two hills each, 0.37 and 0.259 high in the
 * first, each 5.0 long.
 */
package com.dorrevo.bikerace.track;

class World12Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(2, 0.37f, 5.0f, 0.05f),
			LevelMaker.build(2, 0.43f, 4.9f, 0.0f),
			LevelMaker.build(5, 0.4f, 4.2f, 0.02f),
			LevelMaker.build(5, 0.37f, 3.7f, 0.05f),
			LevelMaker.build(5, 0.43f, 4.6f, 0.02f),
			LevelMaker.build(5, 0.57f, 4.5f, 0.0f),
			LevelMaker.build(6, 0.5f, 4.3f, 0.0f),
			LevelMaker.build(5, 0.49f, 5.7f, 0.04f),
		};
	}
}
