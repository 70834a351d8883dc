/*
 * Keeps an ordered list of track segments with a running bounding box, and can split itself into
 * chunks ordered along x so that collectIntersecting returns only segments near a query rectangle.
 * buildChunks must run after all segments are added. collectIntersecting reads that chunk list and
 * refills a caller-supplied TrackSegments.
 */
package com.dorrevo.bikerace.track;

import android.graphics.RectF;
import android.util.SparseBooleanArray;

import com.dorrevo.bikerace.Board;

import java.util.ArrayList;

public class TrackSegments {
	private ArrayList<Board> segments = new ArrayList<Board>();
	/**
	 * Starts inverted so the first expandBounds call replaces every side; top keeps the largest y
	 * and bottom the smallest, so top lies above bottom with y pointing up.
	 */
	private RectF bounds = new RectF(9999999f, -9999999f, -9999999f, 9999999f);
	private ArrayList<TrackSegments> chunks = null;
	
	public void addSegment(Board segment) {
		segments.add(segment);
		expandBounds(segment);
	}
	
	public void insertSegment(Board segment, int index) {
		segments.add(index, segment);
		expandBounds(segment);
	}
	
	public void addAllSegments(TrackSegments other) {
		int size = other.getSegmentCount();
		for (int ii=0; ii<size; ++ii) {
			addSegment(other.segments.get(ii));
		}
	}
	
	public RectF getBounds() {
		return bounds;
	}
	
	public Board getSegment(int index) {
		return segments.get(index);
	}
	
	public Board getFirst() {
		return segments.get(0);
	}
	
	public Board getLast() {
		return segments.get(segments.size() - 1);
	}
	
	public int getSegmentCount() {
		return segments.size();
	}
	
	private void expandBounds(Board segment) {
		bounds.left = Math.min(Math.min(bounds.left, segment.start.x), segment.end.x);
		bounds.right = Math.max(Math.max(bounds.right, segment.start.x), segment.end.x);
		bounds.top = Math.max(Math.max(bounds.top, segment.start.y), segment.end.y);
		bounds.bottom = Math.min(Math.min(bounds.bottom, segment.start.y), segment.end.y);
	}

	void buildChunks() {
		chunks = buildChunkList(this);
	}
	
	private static ArrayList<TrackSegments> buildChunkList(TrackSegments tr) {
		int nsegs = tr.getSegmentCount();
		float padding = 0.05f;
		int numberOfChunks = 100;
		// Window width along x: a track 200 wide gives 200 * 1.05 / 100 = 2.1, so the 100 windows
		// cover 210 units from bounds.left.
		float chunkLen = tr.bounds.width() * (1.0f + padding) / numberOfChunks;
		ArrayList<TrackSegments> chunks = new ArrayList<TrackSegments>(numberOfChunks);
		SparseBooleanArray addedSegs = new SparseBooleanArray();
		
		for (int ii=0; ii<nsegs; ++ii) {
			addedSegs.put(ii, false);
		}

		float xs = tr.bounds.left;
		float xe = xs + chunkLen;
		for (int ii=0; ii<numberOfChunks; ++ii) {
			TrackSegments chunk = new TrackSegments();
			for (int sid=0; sid<nsegs; ++sid) {
				Board segment = tr.getSegment(sid);
				
				// Each segment goes to the first window whose closed range holds its start.x, so a
				// start on a shared edge lands in the earlier chunk and no segment is in two
				// chunks.
				if (addedSegs.get(sid) == false) {
					if (segment.start.x >= xs && segment.start.x <= xe) {
						chunk.addSegment(segment);
						addedSegs.put(sid, true);
					}
				}
			}
			xs += chunkLen;
			xe += chunkLen;
			if (chunk.getSegmentCount() > 0) {
				chunks.add(chunk);
			}
		}
		
		// now glue together chunks
		int ii = 0;
		while (ii < chunks.size()) {
			int jj = ii + 1;
			if (jj >= chunks.size()) {
				break;
			}
			TrackSegments c0 = chunks.get(ii);
			TrackSegments c1 = chunks.get(jj);
			int s0 = c0.getSegmentCount();
			// Merges neighbours while the total stays at or below 30: counts 10, 12, 9, 5 give 22,
			// then 22+9=31 is refused and 9+5 merge, leaving 22 and 14.
			if (s0 < 30) {
				int s1 = c1.getSegmentCount();
				if (s0 + s1 <= 30) {
					c0.addAllSegments(c1);
					chunks.remove(jj);
				} else {
					ii = jj;
				}
			} else {
				ii = jj;
			}
		}
		
		// make chunks unbounded vertically
		int chunksSize = chunks.size();
		for (int cc=0; cc<chunksSize; ++cc) {
			TrackSegments chunk = chunks.get(cc);
			// RectF.intersects requires rect.top < bottom and top < rect.bottom, so these values
			// let almost any query pass vertically and only x decides.
			chunk.bounds.top = -99999.9f;
			chunk.bounds.bottom = 99999.9f;
		}
		
		return chunks;
	}

	public void collectIntersecting(RectF rect, TrackSegments segments) {
		// buildChunks must have run, since chunks starts null. The target's list is cleared, then
		// whole chunks meeting rect are appended; chunks share no segments, so nothing is added
		// twice.
		int chunksSize = chunks.size();
		segments.segments.clear();
		for (int cc=0; cc<chunksSize; ++cc) {
			TrackSegments ch = chunks.get(cc);
			if (RectF.intersects(rect, ch.bounds)) {
				segments.segments.addAll(ch.segments);
			}
		}
	}
}
