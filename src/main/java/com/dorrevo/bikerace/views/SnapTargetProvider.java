package com.dorrevo.bikerace.views;

import android.view.View;

/**
 * A layout manager that tells SlowRecyclerView where a fling should stop.
 */
public interface SnapTargetProvider {

    /**
     * The child nearest to the snap point, or null without children.
     */
    View findSnapView();

    /**
     * The adapter position to scroll to after a fling with this velocity, starting from the
     * centered child's position.
     */
    int calculateScrollTarget(int lastCenteredChildPosition, int velocityX, int velocityY);
}
