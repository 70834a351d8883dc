package com.dorrevo.bikerace.track;

import com.dorrevo.bikerace.Board;
import com.dorrevo.engine.a.Vector2;

class TrackBuilder {
	public static void addPolyline(TrackSegments trackSegments, Vector2[] points) {
		Vector2[] lPoints = new Vector2[points.length];
		for (int i = 0; i < points.length; i++) {
			lPoints[i] = new Vector2(points[i]);
		}

		// The first point is an offset from the current track end; with no segments it is the
		// absolute start.
		if (trackSegments.getSegmentCount() > 0) {
			lPoints[0].add(trackSegments.getLast().end);
			appendChain(trackSegments, lPoints);
		}
		else{
			appendChain(trackSegments, lPoints);
		}
	}
	
	public static void addCurve(TrackSegments trackSegments, int segmentCount, Board baseSegment, float radius, float angle ) {
		addCurve(trackSegments, segmentCount, baseSegment,radius, angle, 1.0f);
	}
	
	public static void addCurve(TrackSegments trackSegments, int segmentCount, Board baseSegment, float radius, float angle, float recenterY) {
		Board aux = new Board(baseSegment);
		// Requires at least one segment. The shifted base segment supplies only its start and its
		// angle to the arc.
		aux.start.add(trackSegments.getLast().end);
		aux.end.add(trackSegments.getLast().end);
		appendArc(trackSegments, segmentCount, aux, radius, angle, recenterY);
	}
	
	public static Board createSegment(double x0, double y0, double x1, double y1){
		return new Board(new Vector2((float) x0,(float) y0), new Vector2((float) x1,(float) y1));
	}
	public static Board createSegment(float x0, float y0, float x1, float y1){
		return new Board(new Vector2(x0,y0), new Vector2(x1,y1));
	}
	/**
	 * Rounds the joints between the last nSegments segments by inserting a connecting segment.
	 * @param granularity angle step, in radians, below which a joint is left as it is
	 */
	public static void roundCorners(TrackSegments trackSegments, int nSegments, float radius, float granularity){
		Vector2 aux = new Vector2();
		// getSegmentCount() is re-read on each pass, so the range grows as segments are inserted.
		for (int i = (trackSegments.getSegmentCount() - nSegments); i < (trackSegments.getSegmentCount() - 1); i++) {
			Board a = trackSegments.getSegment(i);
			Board b = trackSegments.getSegment(i+1);
			if (a.end.isEqual(b.start)){
				float angle = a.angle();
				float angleDelta = b.angle() - angle;
				// Only joints turning by more than granularity are rounded; the 1e-5 margin keeps
				// a turn equal to granularity, give or take float error, unchanged. With positive
				// granularity, clockwise turns (negative delta) are skipped.
				if (angleDelta/granularity > (1.0f +1e-5f)) {
					// Tangent length of a circle of this radius at this turn, e.g. a right angle
					// with radius 2 gives 2.
					float dist = (float) Math.tan(angleDelta/2.0f)*radius;
					float baseDist = (float) Math.tan(granularity);
					aux.set(a.end).sub(a.start);
					aux.mul(1.0f - dist/aux.length());
					a.end.set(a.start).add(aux);
					aux.set(b.start).sub(b.end);
					aux.mul((float) (1.0f - dist*baseDist/(Math.sin(angleDelta) - baseDist*Math.cos(angleDelta))/aux.length()));
					
					b.start.set(b.end).add(aux);
					trackSegments.insertSegment(new Board(a.end, b.start),i+1);
				}
			}
		}
	}
	
	/** 
	 * Appends segments joining the points; the first point is the start, each following one
	 * is an offset from the previous point.
	 */
	private static void appendChain(TrackSegments trackSegments, Vector2[] vec)
	{
		Vector2 v0 = new Vector2();
		Vector2 v1 = new Vector2();

		// Needs at least two points and adds one segment per offset, e.g. (0,0),(1,0),(0,1) gives
		// (0,0)-(1,0) and (1,0)-(1,1).
		int aux = vec.length-1;

		v0.set(vec[0]);
		for (int t = 0; t < (aux-1);t++)
		{
			v1.set(v0);
			v1.add(vec[t+1]);
			trackSegments.addSegment(new Board(v0,v1));
			v0.set(v1);
		}
		v1.set(v0);
		v1.add(vec[aux]);
		trackSegments.addSegment(new Board(v0,v1));
	}

	/**
	 * Appends an arc starting at the base segment's start, turning from the base segment's angle.
	 * @param segmentCount total number of segments
	 * @param angle curve 
	 * @param radius curve
	 * @param recenterY scale applied to the vertical offsets
	 */
	private static void appendArc(TrackSegments trackSegments, int segmentCount, Board baseSegment, float radius, float angle, float recenterY)
	{
		float stepA = (float) (angle/segmentCount);
		// Each chord is as long as the arc step, e.g. angle pi/2, 2 segments, radius 10 gives
		// steps of pi/4 and 7.85.
		float stepR = (float) (radius*stepA);
		float startA = (float) (baseSegment.angle());
		Vector2[] vec = new Vector2[segmentCount+1];
		vec[0] = new Vector2(baseSegment.start);
		for(int t = 1;t <= segmentCount;t++)
		{
			vec[t] = new Vector2((float)(stepR*Math.cos(startA)),(float)(stepR*Math.sin(startA)*recenterY));
			startA += stepA;
		}
		appendChain(trackSegments,vec);		
	}
}
