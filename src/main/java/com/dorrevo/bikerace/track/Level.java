package com.dorrevo.bikerace.track;

import com.dorrevo.bikerace.Board;
import com.dorrevo.bikerace.objects.LevelObject;
import com.dorrevo.engine.a.Vector2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One level: its track, the times its stars ask for (slowest first) and the objects placed on it.
 * The bike starts halfway along the first segment; the finish is the start of the last segment,
 * the run-out every track ends with.
 */
public class Level {
	private TrackSegments geometry = null;
	private float[] starTimes = null;
	private ArrayList<LevelObject> objects = null;
	private Vector2 start = new Vector2();
	private Vector2 finish = new Vector2();
	
	public Level(TrackSegments geometry, float[] starTimes) {
		this(geometry, starTimes, new LevelObject[0]);
	}
	
	public Level(TrackSegments geometry, float[] starTimes, LevelObject[] objects) {
		this.geometry = geometry;
		this.starTimes = starTimes;
		this.objects = new ArrayList<LevelObject>(Arrays.asList(objects));
		
		Board first = geometry.getFirst();
		start.set(first.end).sub(first.start).mul(0.5f).add(first.start);
		finish.set(geometry.getLast().start);
		// collectIntersecting reads the chunks built here.
		geometry.buildChunks();
	}
	
	public TrackSegments getGeometry() {
		return geometry;
	}
	
	public Vector2 getStart() {
		return start;
	}
	
	public Vector2 getFinish() {
		return finish;
	}
	
	public List<LevelObject> getObjects() {
		return objects;
	}
	
	/**
	 * The number of star times the run beat (a time equal to a star time earns it).
	 */
	public int getStars(float time) {
		int stars = 0;
		for (float starTime : starTimes) {
			if (time <= starTime) {
				stars++;
			}
		}
		return stars;
	}
	
	/**
	 * The time the next star asks for, or 0 when the run earned every star.
	 */
	public float getStarProgress(float time) {
		float next = 0;
		for (float starTime : starTimes) {
			if (time > starTime) {
				next = Math.max(next, starTime);
			}
		}
		return next;
	}
}
