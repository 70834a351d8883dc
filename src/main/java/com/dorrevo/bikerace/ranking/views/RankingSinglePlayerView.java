/*
 * Vertical ranking list with best-times and same-category tabs, invite and refresh buttons, and an
 * animation that lifts the player's entry to its new rank. setAdapters shows the current tab's
 * adapter, and a tab click swaps in the other held adapter. startUpAnimation floats a copy of the
 * row at startI over the window and hides the original. After a delay it either goes straight to
 * startInsertAnimation or first scrolls through AnimationScrollListener. startInsertAnimation then
 * inserts the entry at finalI, removes the hidden original and notifies the caller.
 */
package com.dorrevo.bikerace.ranking.views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.activities.PlayActivity;
import com.dorrevo.bikerace.activities.TypefaceApplier;
import com.dorrevo.bikerace.ranking.RankingEntry;
import com.dorrevo.engine.graphics.RankingItemData;

public class RankingSinglePlayerView extends RelativeLayout {
    public interface ItemAnimationListener {
        void onItemSelected(RankingEntry entry, View itemView);
    }

    /**
     * Called after a tab click has already switched the displayed adapter.
     */
    public interface TabListener {
        void onTabSelected(RankingType rankingType);
    }

    public enum RankingType {
        BEST_TIMES,
        SAME_CATEGORY
    }

    private static String logTag = "RANKINGVIEW";

    private RecyclerView recyclerView = null;
    private View loadingView = null;
    private View bestTimesTab = null;
    private View sameCategoryTab = null;
    private TextView inviteButton = null;
    private ImageView refreshButton = null;
    private RankingItemsAdapter bestTimesAdapter = null;
    private RankingItemsAdapter sameCategoryAdapter = null;
    /**
     * Tab whose adapter setAdapters shows; it starts as same category and is updated by
     * setTabListener and by tab clicks.
     */
    private RankingType currentRankingType = RankingType.SAME_CATEGORY;
    private ImageView headerBackground;

    public RankingSinglePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.ranking_singleplayer, this);

        recyclerView = (RecyclerView) findViewById(R.id.RankingSingleplayer_RankingRecyclerView);
        loadingView = findViewById(R.id.RankingSingleplayer_Loading);
        bestTimesTab = findViewById(R.id.RankingSingleplayer_RankingAllBikes_Top);
        sameCategoryTab = findViewById(R.id.RankingSingleplayer_RankingSameAbilities_Top);
        inviteButton = (TextView) findViewById(R.id.RankingSingleplayer_RankingInviteButton);
        refreshButton = (ImageView) findViewById(R.id.RankingSingleplayer_RankingRefreshButton);
        headerBackground = (ImageView) findViewById(R.id.RankingSingleplayer_RankingHeaderBackground);
    }

    /**
     * Applies one tint to the invite text, the header background and the refresh icon.
     */
    public void setColor(int color){
        inviteButton.setTextColor(color);
        headerBackground.setColorFilter(color);
        refreshButton.setColorFilter(color);
    }

    /**
     * Records the starting tab without changing the highlight or the adapter, then wires both tab
     * views. A click updates the display first and then reports the chosen tab.
     */
    public void setTabListener(final RankingType rankingType,
                               final RankingSinglePlayerView.TabListener tabListener){
        currentRankingType = rankingType;

        bestTimesTab.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
                showBestTimes();
                tabListener.onTabSelected(RankingType.BEST_TIMES);
            }
        });

        sameCategoryTab.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
                showSameCategory();
                tabListener.onTabSelected(RankingType.SAME_CATEGORY);
            }
        });
    }

    /**
     * Attaches the click listener plus a press effect: the button shrinks to 95% on touch down and
     * returns to full size on release or when the finger leaves it. onTouch returns false, so the
     * event still reaches the click listener.
     */
    public void setInviteButtonListener(final OnClickListener listener){
        if (inviteButton != null)
        {
            inviteButton.setOnClickListener(listener);
            inviteButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            inviteButton.setScaleX(0.95f);
                            inviteButton.setScaleY(0.95f);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            Rect rect = new Rect(inviteButton.getLeft(), inviteButton.getTop(), inviteButton.getRight(), inviteButton.getBottom());
                            // event.getX and getY are relative to the button, so adding its left
                            // and top converts the touch point into the parent coordinates used by
                            // rect.
                            if (rect.contains(inviteButton.getLeft() + (int) event.getX(), inviteButton.getTop() + (int) event.getY()))
                            {
                                // User moved inside bounds
                            } else {
                                inviteButton.setScaleX(1.0f);
                                inviteButton.setScaleY(1.0f);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            inviteButton.setScaleX(1f);
                            inviteButton.setScaleY(1f);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Same press effect and click wiring as the invite button, applied to the refresh icon.
     */
    public void setRefreshButtonListener(final OnClickListener listener){
        if (refreshButton != null)
        {
            refreshButton.setOnClickListener(listener);
            refreshButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            refreshButton.setScaleX(0.95f);
                            refreshButton.setScaleY(0.95f);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            Rect rect = new Rect(refreshButton.getLeft(), refreshButton.getTop(), refreshButton.getRight(), refreshButton.getBottom());
                            if (rect.contains(refreshButton.getLeft() + (int) event.getX(), refreshButton.getTop() + (int) event.getY()))
                            {
                                // User moved inside bounds
                            } else {
                                refreshButton.setScaleX(1.0f);
                                refreshButton.setScaleY(1.0f);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            refreshButton.setScaleX(1f);
                            refreshButton.setScaleY(1f);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Highlights the best-times tab with a translucent black background and clears the other tab.
     * It then swaps in the held adapter, where false keeps existing item views for reuse.
     */
    private void showBestTimes(){
        bestTimesTab.setBackgroundColor(Color.parseColor("#1A000000"));
        sameCategoryTab.setBackground(null);
        recyclerView.swapAdapter(bestTimesAdapter, false);
        currentRankingType = RankingType.BEST_TIMES;
    }

    private void showSameCategory(){
        bestTimesTab.setBackground(null);
        sameCategoryTab.setBackgroundColor(Color.parseColor("#1A000000"));
        recyclerView.swapAdapter(sameCategoryAdapter, false);
        currentRankingType = RankingType.SAME_CATEGORY;
    }

    /**
     * Only shows the spinner; setAdapters hides it again.
     */
    public void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Stores both adapters and hides the spinner. The whole view fades to 0.2 alpha when either
     * adapter is null, even if the other has rows. The adapter shown is the one for
     * currentRankingType.
     */
    public void setAdapters(Context context, RankingItemsAdapter bestTimesAdapter,
                            RankingItemsAdapter sameCategoryItemsAdapter)
    {
        this.bestTimesAdapter = bestTimesAdapter;
        this.sameCategoryAdapter = sameCategoryItemsAdapter;

        loadingView.setVisibility(View.GONE);

        if (bestTimesAdapter == null || sameCategoryItemsAdapter == null){
            setAlpha(0.2f);
        } else {
            setAlpha(1f);
        }

        RecyclerView.Adapter adapter;

        if (currentRankingType == RankingType.BEST_TIMES)
            adapter = bestTimesAdapter;
        else
            adapter = sameCategoryItemsAdapter;

        setupRecycler(context, adapter);
    }

    /**
     * Creates a new vertical LinearLayoutManager on each call and caches up to 20 off-screen item
     * views.
     */
    private void setupRecycler(Context context, RecyclerView.Adapter adapter){

        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

    }

    public void scrollToPosition(int position)
    {
        // Clamps the requested position to the adapter's last item.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null)
            return;
        // Example: position 30 in a 12-item list scrolls to 11.
        recyclerView.scrollToPosition(Math.min(position, adapter.getItemCount() - 1));
    }

    /**
     * Relies on the LinearLayoutManager installed by setupRecycler; offset is the distance in
     * pixels from the list's top edge.
     */
    public void scrollToPositionWithOffset(int position, int offset)
    {
        ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
    }

    /**
     * Refreshes only a row that is laid out. For an off-screen index the holder lookup returns
     * null, and the resulting exception is caught and printed.
     */
    public void refreshItemAt(int index)
    {
        try {
            RankingItemViewHolder holder = (RankingItemViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
            holder.refresh();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts moving the entry at startI to finalI. If no holder is laid out at startI, nothing is
     * animated and listener.onAnimationCancel is called with null, so the caller must handle both
     * outcomes.
     */
    public void startUpAnimation(final Context context, final RankingItemData finalRankingItemData, final int rank,
                                  final RankingItemsAdapter adapter,
                                  final int startI, final int finalI, final Animator.AnimatorListener listener){
        DebugLog.logDebug(logTag, "startUpAnimation: startI: " + startI + "; finalI: " + finalI + "; count: " + adapter.getItemCount());

        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(startI);

        if (holder != null && holder.itemView != null)
        {
            final View itemView = holder.itemView;

            // A 1200 ms move duration makes neighbouring rows slide slowly while the entry is
            // inserted and the original removed. startInsertAnimation installs a default animator
            // again at the end.
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            itemAnimator.setMoveDuration(1200L);
            recyclerView.setItemAnimator(itemAnimator);

            int width = itemView.getWidth();
            int height = itemView.getHeight();
            int[] loc = new int[2];
            // The row's position in the window becomes the starting point of the floating copy.
            itemView.getLocationInWindow(loc);

            // The model is copied before the row is hidden, and this same instance is later
            // inserted at finalI.
            final RankingItemModel rankingItemModel = new RankingItemModel(adapter.getItem(startI));

            final View floatingItem = createFloatingItem(context, finalRankingItemData, rank, rankingItemModel, loc[0], loc[1], width, height);

            // The original row stays in the adapter, hidden, so it holds its slot until
            // startInsertAnimation removes it.
            adapter.hideItem(startI);

            recyclerView.animate().setListener(null);

            final RankingItemsAdapter rankingItemsAdapter = adapter;

            // The 400 ms wait outlasts the floating copy's 200 ms enlarge animation before the
            // target position is checked.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int firstVisibleI = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    DebugLog.logDebug(logTag, "startUpAnimation: postDelayed: firstVisibleI: " + firstVisibleI + "; finalI: " + finalI);

                    // A target at or after the first visible position counts as on screen, so the
                    // insert starts at once.
                    if (finalI >= firstVisibleI)
                    {
                        DebugLog.logDebug(logTag, "startUpAnimation: postDelayed: startInsertA");
                        startInsertAnimation(adapter, floatingItem, rankingItemModel, startI, finalI, listener);
                    }
                    else
                    {
                        // Scroll so the target slot is visible, then insert once scrolling stops
                        int numItensAboveAnimation = 1;
                        // Keeps one row above the target in view: finalI 5 scrolls to 4, and
                        // finalI 0 gives max(-1, 0) = 0.
                        int scrollTo = Math.max(finalI - numItensAboveAnimation, 0);

                        DebugLog.logDebug(logTag, "startUpAnimation: postDelayed: scrollTo: " + scrollTo);
                        // The listener is added before the scroll starts, so the idle state the
                        // scroll ends in is caught.
                        recyclerView.addOnScrollListener(new AnimationScrollListener(rankingItemsAdapter,
                                                                                     floatingItem,
                                                                                     rankingItemModel,
                                                                                     startI,
                                                                                     finalI,
                                                                                     listener));
                        recyclerView.smoothScrollToPosition(scrollTo);
                    }
                }
            }, 400);

        }
        else
        {
            listener.onAnimationCancel(null);
        }
    }

    /**
     * Moves the floating copy onto the row at finalI and changes the real data underneath it.
     */
    private void startInsertAnimation(final RankingItemsAdapter adapter, final View floatingItem,
                                      final RankingItemModel rankingItemModel, final int startI, final int finalI,
                                      final Animator.AnimatorListener listener){

        DebugLog.logDebug(logTag, "startInsertA: startI: " + startI + "; finalI: " + finalI + "; count: " + adapter.getItemCount());

        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(finalI);
        float finalX, finalY;

        int[] loc = new int[2];
        // If the target row is laid out, its window position is the destination; otherwise the
        // copy only rises 10 pixels from where it is.
        if (holder != null)
        {
            holder.itemView.getLocationInWindow(loc);
            DebugLog.logDebug(logTag, "startInsertA: valid holder: finalX: " + loc[0] + "; finalY: " + loc[1]);
        }
        else
        {
            floatingItem.getLocationInWindow(loc);
            loc[1]-=10;
            DebugLog.logDebug(logTag, "startInsertA: INVALID holder: finalX: " + loc[0] + "; finalY: " + loc[1]);
        }

        finalX = loc[0];
        finalY = loc[1];

        floatingItem.animate()
                .x(finalX)
                .y(finalY)
                .setStartDelay(200)
                .setDuration(600L)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        DebugLog.logDebug(logTag, "startInsertA: floatingItem: animationStart");

                        // When finalI is 0, the list jumps to its very top with no offset before
                        // the insert.
                        if (finalI == 0){
                            ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                        }

                        // The insert happens as the copy starts moving, so the slow move animation
                        // opens the gap while the copy travels.
                        adapter.insertItem(finalI, rankingItemModel);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        DebugLog.logDebug(logTag, "startInsertA: floatingItem: animationEnd");

                        floatingItem.animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(200L)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        // When finalI is not greater than startI, inserting at
                                        // finalI shifts the hidden original down one slot. With
                                        // startI 7 and finalI 3, it sits at 8 when removed.
                                        adapter.removeItem(startI + 1);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Clears this listener, removes the copy from the root
                                        // view and restores a default item animator. Only after
                                        // that is the end reported to the caller, with a null
                                        // animator.
                                        floatingItem.animate().setListener(null);
                                        ((ViewGroup)floatingItem.getParent()).removeView(floatingItem);
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        listener.onAnimationEnd(null);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                }).start();

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
    }


    /**
     * Empties and notifies both adapters, drops the references, and detaches the list while
     * recycling its views. setAdapters must be called before the tabs show data again.
     */
    public void releaseAdapters()
    {
        if (bestTimesAdapter != null)
        {
            bestTimesAdapter.clear();
            bestTimesAdapter.notifyDataSetChanged();
        }

        if (sameCategoryAdapter != null)
        {
            sameCategoryAdapter.clear();
            sameCategoryAdapter.notifyDataSetChanged();
        }

        bestTimesAdapter = null;
        sameCategoryAdapter = null;

        recyclerView.swapAdapter(null, true);
    }

    /**
     * One-shot listener that holds everything startInsertAnimation needs, so the insert can wait
     * for a smooth scroll to stop.
     */
    private class AnimationScrollListener extends RecyclerView.OnScrollListener {
        private RankingItemsAdapter adapter = null;
        private View itemView = null;
        private RankingItemModel item = null;
        private int startIndex = 0;
        private int finalIndex = 0;
        private Animator.AnimatorListener listener = null;

        public AnimationScrollListener(RankingItemsAdapter adapter,
                                       View itemView,
                                       RankingItemModel item,
                                       int startIndex,
                                       int finalIndex,
                                       Animator.AnimatorListener listener){
            this.adapter = adapter;
            this.itemView = itemView;
            this.item = item;
            this.startIndex = startIndex;
            this.finalIndex = finalIndex;
            this.listener = listener;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only the idle state triggers the insert, so it runs after the scroll has settled.
            // Removing the listener keeps later scrolls from repeating it.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                DebugLog.logDebug(logTag, "scrollListener: onScrollChanged ");
                startInsertAnimation(adapter, itemView, item, startIndex, finalIndex, listener);
                recyclerView.removeOnScrollListener(this);
            }
            super.onScrollStateChanged(recyclerView, newState);
        }
    }

    /**
     * Consumes every touch on the list, so it can be neither scrolled nor tapped until enableTouch
     * is called.
     */
    public void disableTouch()
    {
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Replaces the blocking listener with one that returns false, so touches reach the list again.
     */
    public void enableTouch()
    {
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Builds the floating copy from the same row layout and binds it with the final ranking data
     * and rank. It is added to the window's root view at the given window coordinates with the
     * original row's size. It starts a 200 ms enlarge to 120%, and startInsertAnimation later
     * scales it back to 100%.
     */
    private View createFloatingItem(Context context,
                                    RankingItemData finalRankingItemData,
                                    int rank,
                                    RankingItemModel model,
                                    float x, float y, int width, int height)
    {
        LayoutInflater li = LayoutInflater.from(context);

        View floatingItem = li.inflate(R.layout.end_race_ranking_item, null);
        TypefaceApplier.applyFonts(context, floatingItem);

        RankingItemViewHolder floatingItemViewHolder = new RankingItemViewHolder(context, floatingItem, rank);

        floatingItemViewHolder.bind(context, model, finalRankingItemData, null);
        floatingItemViewHolder.applyFloatingStyle();

        // The copy is placed in the root view so it can float above the list, outside the list's
        // bounds.
        ViewGroup rootView = (ViewGroup) getRootView();
        rootView.addView(floatingItem);

        floatingItem.getLayoutParams().width = width;
        floatingItem.getLayoutParams().height = height;

        floatingItem.setX(x);
        floatingItem.setY(y);

        floatingItem.animate()
                .scaleX(1.2f)
                .scaleY(1.2f)
                .setDuration(200L)
                .start();
        return floatingItem;
    }

}
