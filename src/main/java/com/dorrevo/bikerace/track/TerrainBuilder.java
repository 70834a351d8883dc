/*
 * Turns a level's track segments into one triangle-strip mesh. Each segment becomes a quad pushed
 * sideways by thickness and textured with the viewport texture's UV rectangle. Gaps between
 * consecutive segments are bridged with zero-area triangles, so a single VertexBuffer holds the
 * whole track.
 */
package com.dorrevo.bikerace.track;

import android.graphics.RectF;

import com.dorrevo.bikerace.Board;
import com.dorrevo.engine.b.Texture;
import com.dorrevo.engine.b.Vertex;
import com.dorrevo.engine.a.Vector2;
import com.dorrevo.engine.d.VertexBuffer;
import com.dorrevo.engine.d.MeshList;

import java.util.ArrayList;

public class TerrainBuilder {
	protected Texture viewport = null;
	/**
	 * Width of every quad in world units; set it before calling build, which reads it for each
	 * segment.
	 */
	protected float thickness = 0.05f;
	
	public TerrainBuilder(Texture viewport) {
		this.viewport = viewport;
	}
	
	public void setThickness(float thickness) {
		this.thickness = thickness;
	}
	
	/**
	 * The argument must be a Level or the cast throws ClassCastException; a track with no segments
	 * yields one buffer with no vertices.
	 */
	public MeshList build(Object levelAsObj) {
		Level level = (Level)levelAsObj;
		TrackSegments track = level.getGeometry();
		MeshList output = new MeshList();
		int trackSize = track.getSegmentCount();
		int trackSizeM = trackSize - 1;
		Vector2 deltaPos = new Vector2();
		RectF tb = viewport.getUvRect();
		Board nextSeg = null;
		
		ArrayList<Vertex> trianglesData = new ArrayList<Vertex>();
		for (int ii=0; ii<trackSize; ++ii) {
			Board seg = track.getSegment(ii);
			if (ii < trackSizeM) {
				nextSeg = track.getSegment(ii + 1);
			}
			
			deltaPos.set(seg.start).sub(seg.end);
			float length = deltaPos.y;
			// Start minus end, turned a quarter turn, normalized and scaled, gives an offset
			// perpendicular to the segment whose length is thickness, 0.05 by default.
			deltaPos.rotate((float)Math.PI / 2).normalize().mul(thickness);
			
			// build quad as a triangle strip
			Vertex ta = new Vertex(new Vector2(seg.start), new Vector2(tb.left, tb.top));
			Vertex tb1 = new Vertex(new Vector2(seg.start).add(deltaPos), new Vector2(tb.left, tb.bottom));
			Vertex tc = new Vertex(new Vector2(seg.end), new Vector2(tb.right, tb.top));
			Vertex td = new Vertex(new Vector2(seg.end).add(deltaPos), new Vector2(tb.right, tb.bottom));
			
			// Start, start+offset, end, end+offset zig-zag so the strip's two triangles cover the
			// quad; the track edge takes the UV top row, the offset edge the bottom row.
			trianglesData.add(ta);
			trianglesData.add(tb1);
			trianglesData.add(tc);
			trianglesData.add(td);

			if (nextSeg != null) {
				// check if we have discontinuity
				if (!seg.end.isEqual(nextSeg.start)) {
					// add degenerated triangle
					trianglesData.add(td);
					// Repeating td and then adding the next start forms degenerate triangles, so
					// the strip jumps the gap without drawing across it.
					trianglesData.add(new Vertex(new Vector2(nextSeg.start), new Vector2(tb.left, tb.top)));
				}
			}
		}
		output.addMesh(new VertexBuffer(trianglesData, viewport));
		
		return output;
	}
}
