package com.dorrevo.engine.a;

/**
 * Segment geometry in the plane. Despite the name it has nothing to do with preferences; the name
 * is the one its callers import.
 */
public class PrefsCommitter 
{
	/**
	 * True when segment a-b and segment c-d cross. Segments that only touch at an end point, or
	 * lie on one line, do not count.
	 */
	public static boolean segmentsIntersect(Vector2 a, Vector2 b, Vector2 c, Vector2 d)
	{
		return sideOfLine(a, b, c) * sideOfLine(a, b, d) < 0
				&& sideOfLine(c, d, a) * sideOfLine(c, d, b) < 0;
	}
	
	/**
	 * Returns a new vector at the point of segment a-b nearest to p.
	 */
	public static Vector2 closestPointOnSegment(Vector2 p, Vector2 a, Vector2 b)
	{
		Vector2 ab = new Vector2(b).sub(a);
		float lengthSquared = ab.lengthSquared();
		
		if(lengthSquared == 0)
			return new Vector2(a);
		
		float t = new Vector2(p).sub(a).dot(ab) / lengthSquared;
		t = Math.max(0.0f, Math.min(1.0f, t));
		
		return ab.mul(t).add(a);
	}
	
	/**
	 * Sign of (b - a) x (p - a): 1 when p lies to the left of the line from a to b (counter-clockwise,
	 * y up), -1 to the right, 0 on the line.
	 */
	public static int sideOfLine(Vector2 a, Vector2 b, Vector2 p)
	{
		float cross = (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
		
		return cross > 0 ? 1 : (cross < 0 ? -1 : 0);
	}
}
