/*
 * Builds eight hard-coded race tracks and returns them as an array of Level objects. getTracks
 * calls one private builder per track in order, so index i holds the track made by
 * buildTrack(i+1). Each builder makes its own TrackSegments, runs a fixed sequence of
 * TrackBuilder.addPolyline and TrackBuilder.addCurve calls on it, and wraps it in a Level with
 * three values. Every call in a builder works on that one segments object, so the order of the
 * calls is the order of the track. The direction passed to a curve through createSegment often
 * points the same way as the last point of the polyline just before it.
 */
package com.dorrevo.bikerace.track;

import com.dorrevo.bikerace.objects.LevelObject;
import com.dorrevo.engine.a.Vector2;

/**
 * Holds only static builders and no fields, so nothing is cached between requests.
 */
class TrackCatalog
{
    /**
     * Every call builds a new array and calls all eight builders again, so each caller gets its
     * own TrackSegments and Level objects and never shares them with another call.
     */
    public static Level[] getTracks()
    {
    	// The size must match the number of assignments below; a new track needs both a larger
    	// array and another assignment, or the extra slot stays null.
    	Level[] tracks = new Level[8];
    	
        tracks[0] = buildTrack1();
        tracks[1] = buildTrack2();
        tracks[2] = buildTrack3();
        tracks[3] = buildTrack4();
        tracks[4] = buildTrack5();
        tracks[5] = buildTrack6();
        tracks[6] = buildTrack7();
        tracks[7] = buildTrack8();
    	
    	return tracks;
    }
    
    /**
     * Track 1: a flat lead-in, curves joined by straights whose y/x ratio comes from tan(slope),
     * and a flat finish.
     */
    private static Level buildTrack1()
    {
        TrackSegments segments = new TrackSegments();
        
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
            new Vector2(0.5f, 0),       // STRAIGHT
            new Vector2(2.0f, 0),
        });
        
        // Every addCurve call here passes an integer, a segment from createSegment, a float and an
        // angle in radians; in every call in this class the float and the angle have the same
        // sign.
        TrackBuilder.addCurve(segments, 30,
        		TrackBuilder.createSegment(0, 0, 0, -1), 6.0f, (float)Math.PI*0.5f);      // QUARTER CIRCLE
        // This angle is the same float literal that slope is set from, so tan(slope) in the
        // straights below is computed on exactly this value.
        TrackBuilder.addCurve(segments, 30,
        		TrackBuilder.createSegment(0, 0, 1, 0), 2.0f, 0.87266463f);
       	// Declared double but set from a float literal, so it holds that float's value exactly;
       	// tan(slope) is about 1.1918, so the second point below works out to (2.0, about 2.384).
       	double slope = 0.87266463f;
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
            new Vector2(1.3f,          (float)(Math.tan(slope)*1.0)),     // STRAIGHT
            new Vector2(2.0f,          (float)(Math.tan(slope)*2.0)),
        });
        // The direction (1, tan(slope)) has the same y/x ratio as the second point of the polyline
        // above.
        TrackBuilder.addCurve(segments, 30,
        		TrackBuilder.createSegment(0, 0, 1, Math.tan(slope)), 2.0f, (float)Math.PI);      // HALF CIRCLE
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(-0.6f,         (float)(Math.tan(slope)*-0.5f)),     // STRAIGHT
     	   new Vector2(-0.1f,         (float)(Math.tan(slope)*-0.1f)),
        });
        // The direction (-0.1, tan(slope)*-0.1) repeats the last point of the polyline above
        // exactly.
        TrackBuilder.addCurve(segments, 30,
        		TrackBuilder.createSegment(0, 0, -0.1f, Math.tan(slope)*-0.1f), 0.7f, 4.537856f);
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(-0.5f,         (float)(Math.tan(slope)*0.5f+0.2f)),     // STRAIGHT
     	   new Vector2(-0.01f,        (float)(Math.tan(slope)*0.01f)),
        });
        // (-0.1, tan(slope)*0.1) is the last point above scaled by ten, so it points the same way.
        TrackBuilder.addCurve(segments, 30,
        		TrackBuilder.createSegment(0, 0, -0.1f, Math.tan(slope)*0.1f), 2.0f, (float)Math.PI);      // HALF CIRCLE
        // The second point here and both points of the next polyline have the y/x ratio
        // -tan(slope), about -1.19; for example 2.2 gives about -2.622.
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
            new Vector2(0,             0),     // STRAIGHT
            new Vector2(2.2f,          (float)(Math.tan(slope)*-2.2f)),
        });
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
    	   new Vector2(1.1f,      (float)(Math.tan(slope)*-1.1f)),  
    	   new Vector2(0.1f,      (float)(Math.tan(slope)*-0.1f)),
        });
        // The direction (0.1, tan(slope)*-0.1) repeats the last point of the polyline above.
        TrackBuilder.addCurve(segments, 30,
        		TrackBuilder.createSegment(0, 0, 0.1f, Math.tan(slope)*-0.1f), 2.0f, 1.2217306f);
        
        // Flat finish; every track in this class ends with a polyline whose last point is (10.0,
        // 0), and every track starts with a polyline whose points all have y 0.
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(8.0f,       0),
     	   new Vector2(12.0f,      0),     
    	   new Vector2(10.0f,      0),     
        });

        // Each track passes three values, each smaller than the one before; only buildTrack8 also
        // passes an object array.
        return new Level(segments,
        		new float[]{15.5f, 12.6f, 10.5f});
    }
    
    /**
     * Track 2: a short flat start, curves and straights that include one full turn, and a flat
     * finish.
     */
    private static Level buildTrack2()
    {
        TrackSegments segments = new TrackSegments();
        
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
            new Vector2(1, 0),       // STRAIGHT
            new Vector2(0.5f, 0),
        });
        TrackBuilder.addCurve(segments, 20,
        		TrackBuilder.createSegment(0, 0, 1, 0), 1.0f, 1.3962635f);
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(-2.0f, -3.0f),     
     	   new Vector2(-0.5f, 0),     
        });
        TrackBuilder.addCurve(segments, 25,
        		TrackBuilder.createSegment(0, 0, -1, 0), 2.5f, (float)Math.PI);
        TrackBuilder.addCurve(segments, 25,
        		TrackBuilder.createSegment(0, 0, 1, 0), 4.5f, 1.3962635f);
        // tan(1.3962635) is about 5.671, so the second point is about (1.0, 5.671), using the same
        // angle as the curve just before.
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(0.0f, 0.0f),    
     	   new Vector2(1.0f, (float)Math.tan(1.3962635f))  
        });
        // This is one of three full turns in the class, and each of them is passed with a negative
        // float and the angle -2π.
        TrackBuilder.addCurve(segments, 10,
        		TrackBuilder.createSegment(0, 0, -1, 1), -0.5f, -(float)Math.PI*2);      // FULL CIRCLE
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(-6.0f, -5.5f),    
     	   new Vector2(0.5f, -0.25f)  
        });
        // The direction (0.5, -0.25) repeats the last point of the polyline above.
        TrackBuilder.addCurve(segments, 30,
        		TrackBuilder.createSegment(0, 0, 0.5f, -0.25f), 1.5f, 3.752458f);
        TrackBuilder.addCurve(segments, 25,
        		TrackBuilder.createSegment(0, 0, -1, -0.05f), 4.2f, (float)Math.PI);
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(0.0f, 0.0f),    
     	   new Vector2(8.0f, 0.0f)  
        });
        TrackBuilder.addCurve(segments, 20,
        		TrackBuilder.createSegment(0, 0, 1, 0), 4.0f, 1.3962635f);
        // Math.tan on the widened float gives about 5.671, so this direction has the same ratio as
        // the steep straight built earlier.
        TrackBuilder.addCurve(segments, 20,
        		TrackBuilder.createSegment(0, 0, 1, Math.tan(1.3962635f)), -3.9f, -(float)Math.PI);      // HALF CIRCLE
        // tan(-1.3962635) is about -5.671, but with x 0 the direction is (0, -5.671), along
        // negative y only.
        TrackBuilder.addCurve(segments, 30,
        		TrackBuilder.createSegment(0, 0, 0, Math.tan(-1.3962635f)), 6.0f, (float)Math.PI*0.5f);      // QUARTER CIRCLE
        
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(0.0f, 0.0f),
     	   new Vector2(10.0f, 0.0f),     
    	   new Vector2(10.0f, 0.0f),     
        });

        return new Level(segments,
        		new float[]{25.0f, 21.8f, 16.7f});
    }
    
    /**
     * Track 3: short quarter curves near the start, then sloped straights linked by curves, each
     * curve's direction matching the straight before it.
     */
    private static Level buildTrack3()
    {
    	TrackSegments segments = new TrackSegments();
        
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
            new Vector2(2, 0),       // STRAIGHT
            new Vector2(4.0f, 0),
        });
        TrackBuilder.addCurve(segments, 6,
        		TrackBuilder.createSegment(0, 0, 1, 0), 0.5f, (float)Math.PI*0.5f);      // QUARTER CIRCLE
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
            new Vector2(0, 0),       // STRAIGHT
            new Vector2(0.2f, 0),
        });
        TrackBuilder.addCurve(segments, 6,
        		TrackBuilder.createSegment(0, 0, 0, -1), 0.5f, (float)Math.PI*0.5f);      // QUARTER CIRCLE
        TrackBuilder.addCurve(segments, 30,
        		TrackBuilder.createSegment(0, 0, 1, 0), 3.0f, 0.5235988f);      // SMALL ARC
        // tan(0.5235988) is about 0.5774, so the second point is about (1, 0.5774), using the same
        // angle as the arc just above.
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(0.0f, 0.0f),    
     	   new Vector2(1.0f, (float)Math.tan(0.5235988f))  
        });
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(0.0f, 0.0f),
     	   new Vector2(-1.0f, -1.0f),     
        });
        // The direction (-1, -1) repeats the last point of the polyline above.
        TrackBuilder.addCurve(segments, 30,
        		TrackBuilder.createSegment(0, 0, -1, -1), 1.5f, 2.3561945f);
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(0.0f, 0.0f),
     	   new Vector2(1.0f, 0.0f),     
        });
        TrackBuilder.addCurve(segments, 15,
        		TrackBuilder.createSegment(0, 0, 1, 0), 3.0f, 2.0943952f);
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(-3.0f, -0.3f),     
     	   new Vector2(0.1f,  0.1f)
        });
        // The direction (0.1, 0.1) repeats the last point above; the next curve does the same with
        // (0.1, -0.1).
        TrackBuilder.addCurve(segments, 20,
        		TrackBuilder.createSegment(0, 0, 0.1f, 0.1f), 1.0f, 4.8869224f);
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
 	      new Vector2(1.2f, -2.0f),     
     	   new Vector2(0.1f,  -0.1f)
        });
        TrackBuilder.addCurve(segments, 30,
        		TrackBuilder.createSegment(0, 0, 0.1f, -0.1f), 1.2f, 4.363323f);
        TrackBuilder.addPolyline(segments, new Vector2[]
                {
             	   new Vector2(-2.5f, 5.0f),     
             	   new Vector2(-0.5f,  -0.5f)
                });
        // (-0.1, -0.1) points the same way as the last point above, (-0.5, -0.5), at one fifth of
        // its length.
        TrackBuilder.addCurve(segments, 30,
        		TrackBuilder.createSegment(0, 0, -0.1f, -0.1f), 1.2f, 3.4906585f);
        TrackBuilder.addPolyline(segments, new Vector2[]
            {
         	   new Vector2(4.5f, 1.0f),     
         	   new Vector2(5.0f,  -5.0f)
            });
        // (1, -1) points the same way as (5.0, -5.0) above; the integer here is 2, the smallest in
        // this class after the 4 used in track 4.
        TrackBuilder.addCurve(segments, 2,
        		TrackBuilder.createSegment(0, 0, 1, -1), 0.5f, (float)Math.PI*0.25f);      // SMALL ARC
        
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(0.0f, 0.0f),
     	   new Vector2(7.0f, 0.0f),     
    	   new Vector2(10.0f, 0.0f),     
        });

        return new Level(segments,
        		new float[]{21f, 16.5f, 14.3f});
    }
    
    /**
     * Track 4: mostly a chain of curves, each given a direction built from tan of an angle, with
     * only one straight before the flat finish.
     */
    private static Level buildTrack4()
    {
    	TrackSegments segments = new TrackSegments();
        
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
            new Vector2(2, 0),       // STRAIGHT
            new Vector2(3.0f, 0),
        });
        TrackBuilder.addCurve(segments, 10,
        		TrackBuilder.createSegment(0, 0, 1, 0), 1.0f, 1.0471976f);
        // tan(1.0471976) is about 1.732, so this direction is about (1, 1.732), and the next
        // call's is about (1, -1.732).
        TrackBuilder.addCurve(segments, 8,
        		TrackBuilder.createSegment(0, 0, 1, Math.tan(1.0471976f)), -1.5f, -2.0943952f);    
        TrackBuilder.addCurve(segments, 8,
        		TrackBuilder.createSegment(0, 0, 1, -Math.tan(1.0471976f)), -1.0f, -2.0943952f);    
        TrackBuilder.addCurve(segments, 8,
        		TrackBuilder.createSegment(0, 0, -1, 0), 1.0f, 2.0943952f);   
        TrackBuilder.addCurve(segments, 8,
        		TrackBuilder.createSegment(0, 0, 1, -Math.tan(1.0471976f)), 1.8f, (float)Math.PI);   
        TrackBuilder.addCurve(segments, 8,
        		TrackBuilder.createSegment(0, 0, -1, Math.tan(1.0471976f)), -1, -(float)Math.PI);   
        TrackBuilder.addCurve(segments, 4,
        		TrackBuilder.createSegment(0, 0, 1, -Math.tan(1.0471976f)), 2, 1.0471976f);   
        TrackBuilder.addCurve(segments, 4,
        		TrackBuilder.createSegment(0, 0, 1, 0), -2, -1.0471976f);   
        // tan(2.0943952) is about -1.732, so -tan gives a direction of about (1, 1.732), and the
        // next call, using +tan, gives about (1, -1.732).
        TrackBuilder.addCurve(segments, 7,
        		TrackBuilder.createSegment(0, 0, 1, -Math.tan(2.0943952f)), -3.0f, -2.0943952f);    
        TrackBuilder.addCurve(segments, 8,
        		TrackBuilder.createSegment(0, 0, 1, Math.tan(2.0943952f)), 1, 1.0471976f);    
        TrackBuilder.addCurve(segments, 8,
        		TrackBuilder.createSegment(0, 0, 1, 0), -1, -(float)Math.PI); 
        TrackBuilder.addCurve(segments, 10,
        		TrackBuilder.createSegment(0, 0, -1, 0), 2, (float)Math.PI); 
        TrackBuilder.addCurve(segments, 12,
        		TrackBuilder.createSegment(0, 0, 1, 0), 2.5f, (float)Math.PI*0.5f); 
        
        // The next four curves alternate between directions (0, 1) and (0, -1); each (0, 1) call
        // passes a negative float and angle, and each (0, -1) call positive ones.
        TrackBuilder.addCurve(segments, 8,
        		TrackBuilder.createSegment(0, 0, 0, 1), -2, -(float)Math.PI); 
        TrackBuilder.addCurve(segments, 8,
        		TrackBuilder.createSegment(0, 0, 0, -1), 0.5f, (float)Math.PI); 
        TrackBuilder.addCurve(segments, 8,
        		TrackBuilder.createSegment(0, 0, 0, 1), -0.5f, -(float)Math.PI); 
        TrackBuilder.addCurve(segments, 8,
        		TrackBuilder.createSegment(0, 0, 0, -1), 2, 0.25f*(float)Math.PI); 
        
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(0.0f, 0.0f),
     	   new Vector2(5.0f, -5.0f),     
        });
        // (1, -1) points the same way as the last point (5.0, -5.0) above.
        TrackBuilder.addCurve(segments, 2,
        		TrackBuilder.createSegment(0, 0, 1, -1), 0.5f, (float)Math.PI*0.25f);
        
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(0.0f, 0.0f),
     	   new Vector2(10f, 0.0f),     
    	   new Vector2(10f, 0.0f),     
        });

        return new Level(segments,
        		new float[]{22f, 17.5f, 14.3f});
    }
    
    /**
     * Track 5: a flat start, a long ripple section, stepped straights, curves and a flat finish.
     */
    private static Level buildTrack5()
    {
    	TrackSegments segments = new TrackSegments();
        
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
            new Vector2(2, 0),       // STRAIGHT
            new Vector2(3.0f, 0),
        });
        // After (0, 0) come 48 points with x 0.1: 12 pairs alternating y 0.1 and -0.05, then 12
        // pairs alternating 0.05 and -0.1, so each pair's y values sum to +0.05 in the first half
        // and -0.05 in the second.
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
            new Vector2(0,      0),       // RIPPLES
            new Vector2(0.1f,   0.1f),
            new Vector2(0.1f,   -0.05f),
            new Vector2(0.1f,   0.1f),
            new Vector2(0.1f,   -0.05f),
            new Vector2(0.1f,   0.1f),
            new Vector2(0.1f,   -0.05f),
            new Vector2(0.1f,   0.1f),
            new Vector2(0.1f,   -0.05f),
            new Vector2(0.1f,   0.1f),
            new Vector2(0.1f,   -0.05f),
            new Vector2(0.1f,   0.1f),
            new Vector2(0.1f,   -0.05f),
            new Vector2(0.1f,   0.1f),
            new Vector2(0.1f,   -0.05f),
            new Vector2(0.1f,   0.1f),
            new Vector2(0.1f,   -0.05f),
            new Vector2(0.1f,   0.1f),
            new Vector2(0.1f,   -0.05f),
            new Vector2(0.1f,   0.1f),
            new Vector2(0.1f,   -0.05f),
            new Vector2(0.1f,   0.1f),
            new Vector2(0.1f,   -0.05f),
            new Vector2(0.1f,   0.1f),
            new Vector2(0.1f,   -0.05f),
            new Vector2(0.1f,   0.05f),
            new Vector2(0.1f,   -0.1f),
            new Vector2(0.1f,   0.05f),
            new Vector2(0.1f,   -0.1f),
            new Vector2(0.1f,   0.05f),
            new Vector2(0.1f,   -0.1f),
            new Vector2(0.1f,   0.05f),
            new Vector2(0.1f,   -0.1f),
            new Vector2(0.1f,   0.05f),
            new Vector2(0.1f,   -0.1f),
            new Vector2(0.1f,   0.05f),
            new Vector2(0.1f,   -0.1f),
            new Vector2(0.1f,   0.05f),
            new Vector2(0.1f,   -0.1f),
            new Vector2(0.1f,   0.05f),
            new Vector2(0.1f,   -0.1f),
            new Vector2(0.1f,   0.05f),
            new Vector2(0.1f,   -0.1f),
            new Vector2(0.1f,   0.05f),
            new Vector2(0.1f,   -0.1f),
            new Vector2(0.1f,   0.05f),
            new Vector2(0.1f,   -0.1f),
            new Vector2(0.1f,   0.05f),
            new Vector2(0.1f,   -0.1f),
        });
        // Three two-point polylines, each with a negative-y first point and a second point at y 0.
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(1.8f, -1.0f),
     	   new Vector2(1.0f, 0),     
        });
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(2.0f, -1.0f),
     	   new Vector2(1.0f, 0),     
        });
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(2.0f, -1.0f),
     	   new Vector2(2.0f, 0),     
        });
        TrackBuilder.addCurve(segments, 15,
        		TrackBuilder.createSegment(0, 0, 1, 0), 2.0f, 2.0943952f);
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(-4.2f, 1.9f),     
     	   new Vector2(-0.1f,  -0.1f)
        });
        // The direction (-0.1, -0.1) repeats the last point of the polyline above.
        TrackBuilder.addCurve(segments, 30,
        		TrackBuilder.createSegment(0, 0, -0.1f, -0.1f), 1.2f, 4.712389f);
        TrackBuilder.addPolyline(segments, new Vector2[]
                {
             	   new Vector2(-6.5f, 0.8f),     
             	   new Vector2(4.5f,  0.0f)
                });
        TrackBuilder.addPolyline(segments, new Vector2[]
                {
             	   new Vector2(-6.0f, 0.0f),
             	   new Vector2(0.0f,  -0.1f)
                });
        // The direction (0.0, -0.1) repeats the last point of the polyline above, so it has no x
        // part.
        TrackBuilder.addCurve(segments, 30,
        		TrackBuilder.createSegment(0, 0, 0.0f, -0.1f), 1.0f, 1.0471976f);
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(0.0f, 0.0f),
     	   new Vector2(6.0f, -3.0f),     
        });
        TrackBuilder.addPolyline(segments, new Vector2[]
                {
             	   new Vector2(-0.8f, 5.7f),     
             	   new Vector2(1.0f,  -1.0f)
                });
        // The direction (1, -1) repeats the last point of the polyline above.
        TrackBuilder.addCurve(segments, 20,
        		TrackBuilder.createSegment(0, 0, 1, -1), 1.0f, 1.0471976f);
        TrackBuilder.addPolyline(segments, new Vector2[]
                {
             	   new Vector2(3.0f, -1.0f),
             	   new Vector2(3.0f,  0),  
             	   new Vector2(10.0f,  0),  
                });
        
        return new Level(segments,
        		new float[]{24f, 19.5f, 17.5f});
    }
    
    /**
     * Track 6: a short straight, then six half-turn curves, then steeper curves and a stepped
     * finish.
     */
    private static Level buildTrack6()
    {
    	TrackSegments segments = new TrackSegments();
        
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
            new Vector2(2, 0),       // STRAIGHT
            new Vector2(1.0f, 0),
        });
        // The six half turns alternate between directions (1, 0) and (-1, 0), with floats 0.8,
        // 1.8, 2.2, 2.6, 3.0 and 3.4 and integers rising from 15 to 40.
        TrackBuilder.addCurve(segments, 15,
        		TrackBuilder.createSegment(0, 0, 1, 0), 0.8f, (float)Math.PI);
        TrackBuilder.addCurve(segments, 25,
        		TrackBuilder.createSegment(0, 0, -1, 0), 1.8f, (float)Math.PI);
        TrackBuilder.addCurve(segments, 25,
        		TrackBuilder.createSegment(0, 0, 1, 0), 2.2f, (float)Math.PI);
        TrackBuilder.addCurve(segments, 25,
        		TrackBuilder.createSegment(0, 0, -1, 0), 2.6f, (float)Math.PI);
        TrackBuilder.addCurve(segments, 30,
        		TrackBuilder.createSegment(0, 0, 1, 0), 3.0f, (float)Math.PI);
        TrackBuilder.addCurve(segments, 40,
        		TrackBuilder.createSegment(0, 0, -1, 0), 3.4f, (float)Math.PI);
        
        TrackBuilder.addCurve(segments, 25,
        		TrackBuilder.createSegment(0, 0, 1, 0), 3.8f, 1.3962635f);
        // tan(1.3962635) is about 5.671, so the second point is about (1.0, 5.671), and the next
        // curve starts along that same ratio.
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(0.0f, 0.0f),
     	   new Vector2(1.0f, (float)Math.tan(1.3962635f)),     
        });
        TrackBuilder.addCurve(segments, 25,
        		TrackBuilder.createSegment(0, 0, 1, Math.tan(1.3962635f)), -2.25f, -2.792527f);   
        // tan(-1.3962635) is about -5.671, giving a direction of about (1, -5.671).
        TrackBuilder.addCurve(segments, 25,
        		TrackBuilder.createSegment(0, 0, 1, Math.tan(-1.3962635f)), 4.0f, 2.9670596f);   
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(1.5f, 4f),
     	   new Vector2(0.0f, 2f),    
     	   new Vector2(2.0f, 0),
    	   new Vector2(10f, 0),
        });
        
        return new Level(segments,
        		new float[]{23f, 18.5f, 16f});
    }
    
    /**
     * Track 7: one run of straight, short curves and a full turn, laid twice, then a flat finish.
     */
    private static Level buildTrack7()
    {
        TrackSegments segments = new TrackSegments();
        
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
            new Vector2(2, 0),       // STRAIGHT
            new Vector2(2.0f, 0),
        });
        TrackBuilder.addCurve(segments, 20,
        		TrackBuilder.createSegment(0, 0, 1, 0), 2.0f, 1.9198622f);
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(-3.5f, 1.0f),
     	   new Vector2(2.5f, 0.0f),
     	   new Vector2(0.0f, -1.0f),
     	   new Vector2(-2.5f, 0.0f),
     	   new Vector2(0.0f, 1.0f),
        });
        
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(5.5f, -3f),     
     	   new Vector2(1, -1f)
        });
        // (0.5, -0.5) points the same way as the last point (1, -1) above.
        TrackBuilder.addCurve(segments, 10,
        		TrackBuilder.createSegment(0, 0, 0.5f, -0.5f), 0.5f, (float)Math.PI*0.25f);
        
        TrackBuilder.addPolyline(segments, new Vector2[]
                {
                   new Vector2(0, 0),       // STRAIGHT
                   new Vector2(1, 0),     
                });
        TrackBuilder.addCurve(segments, 10,
        		TrackBuilder.createSegment(0, 0, 1, 0), 0.5f, (float)Math.PI*0.25f);
        
        TrackBuilder.addPolyline(segments, new Vector2[]
                {
                   new Vector2(0, 0),       // STRAIGHT
                   new Vector2(0.5f, 0.5f),     
                });
        // The two full turns in this track are the only createSegment calls in the class whose
        // first two arguments are not (0, 0); both use (-0.5, 2.0).
        TrackBuilder.addCurve(segments, 30,
        		TrackBuilder.createSegment(-0.5f, 2.0f, 1, 0), -1.2f, -(float)Math.PI*2.0f);      // FULL CIRCLE
                
        // The same run of polyline, curve, straight, curve, straight and full turn as above is
        // repeated, except that the first point's x is 2.5 instead of 5.5.
        TrackBuilder.addPolyline(segments, new Vector2[]
                        {
                     	   new Vector2(2.5f, -3f),     
                     	   new Vector2(1, -1f)
                        });
        TrackBuilder.addCurve(segments, 10,
        		TrackBuilder.createSegment(0, 0, 0.5f, -0.5f), 0.5f, (float)Math.PI*0.25f);
                        
        TrackBuilder.addPolyline(segments, new Vector2[]
                {
                   new Vector2(0, 0),       // STRAIGHT
                   new Vector2(1, 0),     
                });
        TrackBuilder.addCurve(segments, 10,
        		TrackBuilder.createSegment(0, 0, 1, 0), 0.5f, (float)Math.PI*0.25f);
                        
        TrackBuilder.addPolyline(segments, new Vector2[]
                        {
                           new Vector2(0, 0),       // STRAIGHT
                           new Vector2(0.5f, 0.5f),     
                        });
        TrackBuilder.addCurve(segments, 30,
        		TrackBuilder.createSegment(-0.5f, 2.0f, 1, 0), -1.2f, -(float)Math.PI*2.0f);      // FULL CIRCLE
           
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
     	   new Vector2(3.0f, -1.0f),
     	   new Vector2(3.0f,  0),  
     	   new Vector2(10.0f,  0),  
        });
        
        return new Level(segments,
        		new float[]{19f, 14f, 11.7f});
    }
    
    /**
     * Track 8: the only track that builds its values first and also places an object.
     */
    private static Level buildTrack8()
    {
    	float[] thresholds = new float[]{33f, 29.8f, 26f};
		TrackSegments segments = new TrackSegments();
        
        TrackBuilder.addPolyline(segments, new Vector2[]
        {
            new Vector2(2, 0),       // STRAIGHT
            new Vector2(2.0f, 0),
        });
        TrackBuilder.addCurve(segments, 20,
        		TrackBuilder.createSegment(0, 0, 1, 0), 1.0f, (float)Math.PI*0.25f);     
        // This curve and the one two calls later use direction (1, 1) with a negative float and
        // the angle -π; the curves between them use (-1, -1) with positive ones.
        TrackBuilder.addCurve(segments, 20,
        		TrackBuilder.createSegment(0, 0, 1, 1), -2.0f, -(float)Math.PI);       
        TrackBuilder.addCurve(segments, 40,
        		TrackBuilder.createSegment(0, 0, -1, -1), 3.0f, 3.3161259f);       
        TrackBuilder.addCurve(segments, 20,
        		TrackBuilder.createSegment(0, 0, 1, 1), -1.0f, -(float)Math.PI);       
        TrackBuilder.addCurve(segments, 30,
        		TrackBuilder.createSegment(0, 0, -1, -1), 3.5f, 3.9269907f);    
        TrackBuilder.addPolyline(segments, new Vector2[]
                {
                   new Vector2(-10.5f, 8.0f),       // STRAIGHT
                   new Vector2(0.20f, 0.0f),     
                });
        TrackBuilder.addCurve(segments, 20,
        		TrackBuilder.createSegment(0, 0, 1, 1), 2.9f, 2.617994f);     
        TrackBuilder.addPolyline(segments, new Vector2[]
                        {
                           new Vector2(8.5f, -11.8f),
                           new Vector2(0.20f, 0.0f),     
                           new Vector2(2.0f, 2.0f),     
                        });
        TrackBuilder.addCurve(segments, 20,
        		TrackBuilder.createSegment(0, 0, 1, 1), 2.5f, (float)Math.PI);    
        // STRAIGHT
        TrackBuilder.addPolyline(segments, new Vector2[]
                                {
                                   new Vector2(6.1f, -2.5f),       
                                   new Vector2(2.0f, 0.0f),     
                                });
            TrackBuilder.addCurve(segments, 30,
            		TrackBuilder.createSegment(0, 0, 1, 0), 3.0f, 2.792527f);     
            TrackBuilder.addPolyline(segments, new Vector2[]
                        {
                           new Vector2(-9.0f, -2.2f),       
                           new Vector2(6.0f, 0.3f),     
                        });
            // The direction (6.0, 0.3) repeats the last point of the polyline above.
            TrackBuilder.addCurve(segments, 10,
            		TrackBuilder.createSegment(0, 0, 6.0f, 0.3f), 1.0f, 1.9198622f);     
            TrackBuilder.addPolyline(segments, new Vector2[]
                        {
                           new Vector2(-7.0f, 0.8f),       
                           new Vector2(4.0f, 0.3f),     
                        });
            TrackBuilder.addCurve(segments, 10,
            		TrackBuilder.createSegment(0, 0, 6.0f, 0.3f), 1.0f, 0.69813174f);     
            TrackBuilder.addPolyline(segments, new Vector2[]
                        {
            				new Vector2(5.0f, 0.0f),       
            				new Vector2(3.0f, 0.0f), 
            				new Vector2(10.0f, 0.0f),       
            				
                        });
        
        // A single LevelObject made from three integers and a position; it goes to Level as the
        // third argument.
        LevelObject[] obstacles = new LevelObject[]
		{
				LevelObject.create(17, 13, 8, new Vector2(13.24f, -0.37f)),
		};
        
        // The three-argument Level constructor is used only here; the other tracks pass just the
        // segments and their values.
        return new Level(segments, thresholds, obstacles);
    }
}
