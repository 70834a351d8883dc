package com.dorrevo.bikerace.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Requires a layout manager implementing SnapTargetProvider; any other manager fails the cast on
 * the first fling.
 */
public class SlowRecyclerView extends RecyclerView {

    public SlowRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlowRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SlowRecyclerView(final Context context) {
        super(context);
    }

    // Instead of a regular fling, smooth scroll to a snap position derived from the velocity
    @Override
    public boolean fling(int velocityX, int velocityY) {
    	final SnapTargetProvider layoutManager = (SnapTargetProvider)getLayoutManager();
    	
        // Compute the target position, clamped to the adapter range
        final int positionsToAdvance = layoutManager.calculateScrollTarget(
        		getChildAdapterPosition(layoutManager.findSnapView()), velocityX, velocityY);
        // With 10 items, a target of 12 becomes 9 and -2 becomes 0.
        smoothScrollToPosition(Math.max(0, Math.min(getAdapter().getItemCount() - 1, positionsToAdvance)));
        
        // Returning true consumes the fling, so the default fling never runs.
        return true;
    }

}
