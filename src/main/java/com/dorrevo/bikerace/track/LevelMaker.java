package com.dorrevo.bikerace.track;

import com.dorrevo.bikerace.Board;
import com.dorrevo.engine.a.Vector2;

/**
 * Builds the plain levels of the worlds that have no hand-built tracks: a flat start, a row of
 * smooth hills, a flat finish straight and the run-out after the finish.
 */
class LevelMaker {
	private static final int STEPS_PER_HILL = 12;
	
	/**
	 * @param hills number of hills between the start and the finish straight
	 * @param height height of the highest hill; the hills after it go 1, 0.7, 0.4 times as high
	 * @param width length of one hill
	 * @param drop height lost (or gained, when negative) over each unit of length
	 */
	static Level build(int hills, float height, float width, float drop) {
		TrackSegments segments = new TrackSegments();
		
		// STRAIGHT start, from (2, 0) to (5, 0)
		TrackBuilder.addPolyline(segments, new Vector2[] {
			new Vector2(2.0f, 0),
			new Vector2(3.0f, 0),
		});
		
		float step = width / STEPS_PER_HILL;
		for (int hill = 0; hill < hills; hill++) {
			float hillHeight = height * (1.0f - 0.3f * (hill % 3));
			Vector2[] points = new Vector2[STEPS_PER_HILL + 1];
			points[0] = new Vector2(0, 0);
			float lastY = 0;
			for (int ii = 1; ii <= STEPS_PER_HILL; ii++) {
				float y = hillHeight * (1.0f - (float)Math.cos(2.0 * Math.PI * ii / STEPS_PER_HILL)) * 0.5f;
				points[ii] = new Vector2(step, y - lastY - drop * step);
				lastY = y;
			}
			TrackBuilder.addPolyline(segments, points);
		}
		
		// STRAIGHT finish and the run-out after it
		TrackBuilder.addPolyline(segments, new Vector2[] {
			new Vector2(0, 0),
			new Vector2(4.0f, 0),
			new Vector2(10.0f, 0),
		});
		
		// Star times follow the length ridden from the start to the finish.
		float length = 0;
		for (int ii = 0; ii < segments.getSegmentCount() - 1; ii++) {
			Board segment = segments.getSegment(ii);
			length += new Vector2(segment.end).sub(segment.start).length();
		}
		return new Level(segments, new float[] {length / 2.6f, length / 3.2f, length / 3.7f});
	}
}
