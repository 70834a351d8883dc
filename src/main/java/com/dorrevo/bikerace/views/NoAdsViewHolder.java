/*
 * Card holder for the no-ads and restore entries. It looks up two containers and two buttons in
 * addition to the base shop card views, and bindButtons wires them. Its bind is empty, so none of
 * the base card binding steps run for this holder.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.view.View;

import com.fastmotorrace.xgame.R;
import com.dorrevo.engine.graphics.RankingItemData;

public class NoAdsViewHolder extends ShopItemViewHolder
{
    protected View noAdsContainer = null;
    protected View restoreContainer = null;
    protected View noAdsButton = null;
    protected View restoreButton = null;

    public NoAdsViewHolder(View itemView)
    {
        super(itemView);

        noAdsContainer = itemView.findViewById(R.id.ShopCard_NoAds_Container);
        restoreContainer = itemView.findViewById(R.id.ShopCard_Restore_Container);
        noAdsButton = itemView.findViewById(R.id.ShopCard_NoAds_Button);
        restoreButton = itemView.findViewById(R.id.ShopCard_Restore_Button);
    }

    public void bindButtons(View.OnClickListener onNoAdsClick, View.OnClickListener onRestoreClick, boolean purchasable)
    {
        // When the item is not purchasable, the container is hidden and the button also loses its
        // listener, its clickability and its enabled state, so a reused holder cannot fire an
        // earlier listener.
        if (purchasable)
        {
            noAdsContainer.setVisibility(View.VISIBLE);
            noAdsButton.setOnClickListener(onNoAdsClick);
        }
        else
        {
            noAdsContainer.setVisibility(View.GONE);
            noAdsButton.setOnClickListener(null);
            noAdsButton.setClickable(false);
            noAdsButton.setEnabled(false);
        }

        // The restore listener is set whether or not the item is purchasable.
        restoreButton.setOnClickListener(onRestoreClick);
    }

    @Override
    public void bind(Context context, RankingItemData rankingData, CardData ghostData) {

    }
}
