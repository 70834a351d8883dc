/*
 * Eight generated levels; the sixth, with five hills 5.8 long and a drop of 0.02, loses about
 * 0.116 height across each hill.
 */
package com.dorrevo.bikerace.track;

class World22Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(5, 0.39f, 5.5f, -0.02f),
			LevelMaker.build(3, 0.54f, 4.2f, 0.02f),
			LevelMaker.build(6, 0.52f, 4.0f, 0.02f),
			LevelMaker.build(4, 0.45f, 5.3f, -0.02f),
			LevelMaker.build(6, 0.52f, 3.7f, 0.04f),
			LevelMaker.build(5, 0.66f, 5.8f, 0.02f),
			LevelMaker.build(7, 0.54f, 4.6f, -0.02f),
			LevelMaker.build(6, 0.59f, 6.0f, 0.04f),
		};
	}
}
