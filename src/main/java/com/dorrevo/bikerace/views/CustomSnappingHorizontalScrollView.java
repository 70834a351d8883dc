/*
 * Holds full-width pages in one horizontal LinearLayout inside the scroll view and, when a touch
 * lifts or is cancelled, smoothly scrolls to the page nearest the current offset; the named page
 * snaps use the same page-times-width offset.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Pages side by side, each as wide as the view; a swipe ends on the nearest page. Page 0 is the
 * info page and page 1 the results page.
 */
public class CustomSnappingHorizontalScrollView extends HorizontalScrollView {

    private final LinearLayout pages;

    public CustomSnappingHorizontalScrollView(Context context) {
        this(context, null);
    }

    public CustomSnappingHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.HORIZONTAL);
        // The row wraps its content so it widens as each page is added.
        addView(pages, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public int getNumItems() {
        return pages.getChildCount();
    }

    public void addPage(View page) {
        // Before layout the view's width is 0, so pages then take the screen width instead.
        pages.addView(page, new LinearLayout.LayoutParams(getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void snapToInfoPage() {
        snapToPage(0);
    }

    public void snapToResultsPage() {
        snapToPage(1);
    }

    private void snapToPage(int page) {
        smoothScrollTo(page * getWidth(), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getWidth() > 0) {
            // Rounds the offset in page widths: at width 1080 and scroll 700, 700 / 1080 is about
            // 0.65, giving page 1.
            snapToPage(Math.round(getScrollX() / (float) getWidth()));
            // Returns true even if the superclass declined the event, since the snap has taken it
            // over.
            return true;
        }
        return handled;
    }
}
