/*
 * Horizontal ranking strip with two tabs, best times and same category, that share one
 * horizontally scrolling RecyclerView. The caller either shows the logged-off state with
 * setupShoulPlayMultiplayer, or calls showTabs to enter the loading state and then setData once
 * both adapters are ready. setData shows the adapter of the tab recorded by showTabs. A tab click
 * swaps the matching held adapter into the recycler and toggles its empty-list message. clear
 * empties both adapters and detaches them.
 */
package com.dorrevo.bikerace.ranking.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.activities.PlayActivity;

public class RankingSinglePlayerHorizontalView extends RelativeLayout
{
    private View loggedOffContainer = null;
    private View loggedInContainer = null;
    private RecyclerView bestItemsRecycler = null;
    private View bestTimesTab = null;
    private View sameCategoryTab = null;
    private View bestTimesInactiveTab = null;
    private View sameCategoryInactiveTab = null;
    private View loadingContainer = null;
    private TextView bestItemsEmptyText = null;
    private TextView categoryItemsEmptyText = null;
    private TextView errorMessageText = null;
    private RankingItemsAdapter bestTimesAdapter = null;
    private RankingItemsAdapter sameCategoryAdapter = null;
    /**
     * Tab whose adapter setData places in the recycler; showTabs sets it, and it starts as best
     * times.
     */
    private RankingSinglePlayerView.RankingType rankingType = RankingSinglePlayerView.RankingType.BEST_TIMES;

    public RankingSinglePlayerHorizontalView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.ranking_singleplayer_horizontal, this);

        loggedOffContainer = findViewById(R.id.Play_Won_RankingLoggedOffContainer);
        loggedInContainer = findViewById(R.id.Play_Won_RankingLoggedInContainer);
        bestItemsRecycler = (RecyclerView) findViewById(R.id.Play_Won_RankingBestItemsContainer);
        bestTimesTab = findViewById(R.id.Play_Won_RankingTab1);
        sameCategoryTab = findViewById(R.id.Play_Won_RankingTab2);
        bestTimesInactiveTab = findViewById(R.id.Play_Won_RankingInnactiveTab1);
        sameCategoryInactiveTab = findViewById(R.id.Play_Won_RankingInnactiveTab2);
        loadingContainer = findViewById(R.id.Play_Won_RankingLoadingContainer);
        bestItemsEmptyText = (TextView) findViewById(R.id.Play_Won_RankingBestItemsEmptyText);
        categoryItemsEmptyText = (TextView) findViewById(R.id.Play_Won_RankingCategoryItemsEmptyText);
        errorMessageText = (TextView) findViewById(R.id.Play_RankingErrorMessage);
    }

    /**
     * Shows the logged-off container in place of the ranking and wires its multiplayer button to
     * the given listener.
     */
    public void setupShoulPlayMultiplayer(OnClickListener onMultiplayerListener)
    {
        loggedOffContainer.setVisibility(View.VISIBLE);
        loggedInContainer.setVisibility(View.GONE);

        findViewById(R.id.Play_Won_Ranking_MultiplayerButton).setOnClickListener(onMultiplayerListener);
    }

    /**
     * Puts the view in its loading state before data arrives: the spinner shows, and the error and
     * empty texts stay hidden until setData decides on them. Clicks are caught by the inactive tab
     * views. Each click first switches the display locally and then tells tabListener which tab
     * was chosen. These clicks do not change the rankingType field.
     */
    public void  showTabs(final RankingSinglePlayerView.RankingType rankingType,
                          final RankingSinglePlayerView.TabListener tabListener){
        loggedInContainer.setVisibility(View.VISIBLE);
        loggedOffContainer.setVisibility(View.GONE);

        loadingContainer.setVisibility(View.VISIBLE);
        errorMessageText.setVisibility(View.INVISIBLE);
        bestItemsEmptyText.setVisibility(View.INVISIBLE);
        categoryItemsEmptyText.setVisibility(View.INVISIBLE);

        this.rankingType = rankingType;

        bestTimesInactiveTab.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
                showBestTimes();
                tabListener.onTabSelected(RankingSinglePlayerView.RankingType.BEST_TIMES);
            }
        });

        sameCategoryInactiveTab.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
                showSameCategory();
                tabListener.onTabSelected(RankingSinglePlayerView.RankingType.SAME_CATEGORY);
            }
        });
    }

    /**
     * Marks best times as the active tab and shows its adapter; passing false to swapAdapter lets
     * the recycler keep current item views for reuse. A null or empty adapter makes the best-times
     * empty message visible.
     */
    private void showBestTimes(){
        bestTimesTab.setVisibility(View.VISIBLE);
        sameCategoryTab.setVisibility(View.INVISIBLE);

        categoryItemsEmptyText.setVisibility(View.INVISIBLE);

        bestItemsRecycler.swapAdapter(bestTimesAdapter, false);

        if (bestTimesAdapter != null && bestTimesAdapter.getItemCount() > 0)
            bestItemsEmptyText.setVisibility(View.GONE);
        else
            bestItemsEmptyText.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of showBestTimes for the same-category tab, with its own adapter and empty message.
     */
    private void showSameCategory(){
        bestTimesTab.setVisibility(View.INVISIBLE);
        sameCategoryTab.setVisibility(View.VISIBLE);

        bestItemsEmptyText.setVisibility(View.INVISIBLE);

        bestItemsRecycler.swapAdapter(sameCategoryAdapter, false);

        if (sameCategoryAdapter != null && sameCategoryAdapter.getItemCount() > 0)
            categoryItemsEmptyText.setVisibility(View.GONE);
        else
            categoryItemsEmptyText.setVisibility(View.VISIBLE);
    }



    /**
     * Stores both adapters and leaves the loading state. If both are null, the error message shows
     * and both empty texts are blanked. Otherwise each empty text holds a message only when its
     * adapter is null or has no items, and an empty string when it has rows. The selected tab's
     * text is then made visible, so a message appears only in the empty case. Example: on the
     * best-times tab, with 5 best-time items and an empty category adapter, the list shows and the
     * visible best-times text is blank.
     */
    public void setData(Context context,
                        RankingItemsAdapter bestTimesAdapter,
                        RankingItemsAdapter sameCategoryAdapter)
    {
        this.bestTimesAdapter = bestTimesAdapter;
        this.sameCategoryAdapter = sameCategoryAdapter;

        loadingContainer.setVisibility(View.GONE);

        if (bestTimesAdapter == null && sameCategoryAdapter == null)
        {
            errorMessageText.setVisibility(View.VISIBLE);
            bestItemsEmptyText.setText("");
            categoryItemsEmptyText.setText("");
        }
        else
        {
            if (bestTimesAdapter != null && bestTimesAdapter.getItemCount() > 0)
                bestItemsEmptyText.setText("");
            else
                bestItemsEmptyText.setText(R.string.RankingBestEmptyList);

            if (sameCategoryAdapter != null && sameCategoryAdapter.getItemCount() > 0)
                categoryItemsEmptyText.setText("");
            else
                categoryItemsEmptyText.setText(R.string.RankingCategoryEmptyList);

            if (rankingType == RankingSinglePlayerView.RankingType.BEST_TIMES){
                bestItemsEmptyText.setVisibility(View.VISIBLE);
                categoryItemsEmptyText.setVisibility(View.INVISIBLE);
            }
            else{
                bestItemsEmptyText.setVisibility(View.INVISIBLE);
                categoryItemsEmptyText.setVisibility(View.VISIBLE);
            }
        }

        // The recycler receives the adapter of the tab recorded by showTabs, which may be null.
        RankingItemsAdapter adapter;
        if (rankingType == RankingSinglePlayerView.RankingType.BEST_TIMES)
            adapter = bestTimesAdapter;
        else
            adapter = sameCategoryAdapter;

        setupRecycler(context, adapter);
    }

    /**
     * Installs a new horizontal LinearLayoutManager on every call and caches up to 20 off-screen
     * item views.
     */
    private void setupRecycler(Context context, RecyclerView.Adapter adapter){

        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        bestItemsRecycler.setLayoutManager(llm);
        bestItemsRecycler.setHasFixedSize(true);
        bestItemsRecycler.setAdapter(adapter);

        bestItemsRecycler.setItemViewCacheSize(20);
        bestItemsRecycler.setDrawingCacheEnabled(true);
        bestItemsRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    /**
     * Empties both adapters and notifies them so bound rows clear, then drops the references.
     * swapAdapter with null and true detaches the list and recycles the views it held. setData
     * must be called again before the tabs show data.
     */
    public void clear(){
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

        bestItemsRecycler.swapAdapter(null, true);
    }
}
