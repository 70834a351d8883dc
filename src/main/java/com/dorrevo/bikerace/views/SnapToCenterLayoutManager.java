/*
 * Lays out items in a line and supplies the snap logic used by a custom fling. findSnapView picks
 * the child nearest the horizontal middle, and calculateScrollTarget turns a fling velocity into a
 * target adapter position. smoothScrollToPosition then scrolls so that position's view ends up
 * centered. The extraSpace value is added twice both to the measured cell width and to each
 * centering scroll.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SnapToCenterLayoutManager extends LinearLayoutManager implements SnapTargetProvider {

	private static class CenteredSmoothScroller extends LinearSmoothScroller {

	    int extraSpace = 0;
	    
	    CenteredSmoothScroller(final Context context, final int extraSpace){
	        super(context);
	        this.extraSpace = extraSpace;
	    }

	    // We need to add the extra space to reach the target
	    @Override
	    public int calculateDtToFit(final int viewStart, final int viewEnd, final int boxStart, final int boxEnd, final int snapPreference) {
	        // Ignores snapPreference and aligns centers: a box of 0..1000 and a view at 100..300
	        // give 500 - 200 = 300, plus twice extraSpace.
	        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2) + (extraSpace * 2);
	    }
	}
	
	int extraSpace = 0;
	
	public SnapToCenterLayoutManager(final Context context) {
		super(context);
	}
	
	public SnapToCenterLayoutManager(final Context context, final int orientation, final boolean reverseLayout, final int extraSpace) {
		super(context, orientation, reverseLayout);
		this.extraSpace = extraSpace;
	}
	
	// Scrolls so that the target view ends up centered
	@Override
	public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
	    final CenteredSmoothScroller centeredSmoothScroller = new CenteredSmoothScroller(recyclerView.getContext(), extraSpace);
	    centeredSmoothScroller.setTargetPosition(position);
	    startSmoothScroll(centeredSmoothScroller);
	}
	
	/**
	 * @see com.dorrevo.bikerace.views.SnapTargetProvider#findSnapView()
	 */
	@Override
	public View findSnapView() {
		// Uses only the horizontal middle of the view. With no children it returns null, and on a
		// tie the earlier child wins.
		final float centeredPosition = getWidth() / 2.0f;
    	float bestDistanceToCenter = 0;
    	View bestChoice = null;
    	for (int i = 0 ; i < getChildCount() ; i++) {
    		final View currentView = getChildAt(i);
    		final float distanceToCenter = Math.abs(centeredPosition - ((getDecoratedRight(currentView) + getDecoratedLeft(currentView)) / 2.0f));
    		if ((bestChoice == null) || (distanceToCenter < bestDistanceToCenter)) {
    			bestChoice = currentView;
    			bestDistanceToCenter = distanceToCenter;
    		}

    	}
    	return bestChoice;
	}
	
	/**
	 * @see com.dorrevo.bikerace.views.SnapTargetProvider#calculateScrollTarget(int, int, int)
	 */
	@Override
	public int calculateScrollTarget(final int lastCenteredChildPosition, final int velocityX, final int velocityY) {
		if (getChildCount() > 0) {
			int viewsToAdvance = 0;
			final int direction = velocityX >= 0 ? 1 : -1;
			// Smooth scroll with deceleration
			final float scrollDistance = -(velocityX * velocityX) / (2 * -30000.0f);
			final View firstView = getChildAt(0);
        	// The first laid-out child's width stands for every cell.
        	final int cellWidth = getDecoratedRight(firstView) - getDecoratedLeft(firstView) + (extraSpace * 2);
        	// Round to the nearest whole cell
        	viewsToAdvance = (int)((scrollDistance + cellWidth / 2) / cellWidth);
			
			// With a 200 px cell, 150 px gives (150 + 100) / 200 = 1, so the target is one
			// position forward for a non-negative velocity. The result is not clamped here;
			// SlowRecyclerView clamps it to the adapter range.
			return lastCenteredChildPosition + direction * viewsToAdvance;
		}
		// With no children there is nothing to measure, so position 0 is returned.
		return 0;
	}
}
