/*
 * Extends the shop item holder with five star images and a rarity label for card entries. bind
 * either shows the container and runs the inherited binding steps plus the rarity text and star
 * count, or hides the container and clears the root click listener when there is no card or the
 * card has no bike.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.engine.graphics.RankingItemData;

public class ShopCardViewHolder extends ShopItemViewHolder {
    protected ImageView[] starImages = null;
    protected TextView rarityLabel = null;

    public ShopCardViewHolder(View itemView) {
        super(itemView);
        // Fixed at five slots; setStarCount loops over exactly these five indices.
        this.starImages = new ImageView[5];
        this.starImages[0] = itemView.findViewById(R.id.ShopCard_Star1);
        this.starImages[1] = itemView.findViewById(R.id.ShopCard_Star2);
        this.starImages[2] = itemView.findViewById(R.id.ShopCard_Star3);
        this.starImages[3] = itemView.findViewById(R.id.ShopCard_Star4);
        this.starImages[4] = itemView.findViewById(R.id.ShopCard_Star5);
        this.rarityLabel = itemView.findViewById(R.id.ShopCard_Rarity);
    }

    @Override
    public void bind(Context context, RankingItemData rankingItemData, CardData cardData) {
        if (cardData!=null && cardData.getBike()!=null) {
            this.container.setVisibility(View.VISIBLE);
            this.bindName(cardData);
            this.loadImage(context, cardData, rankingItemData);
            this.loadBackground(context, cardData, rankingItemData);
            this.bindBikeButtons(cardData);
            this.bindCurrentBike(cardData);
            this.updateSpeedBar(context, cardData);
            this.setRarityText(cardData);
            this.setStarCount(cardData);
            this.bindPowers(cardData);
            this.setRootClickListener(cardData.getOnClickListener());
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space in the layout. The click
            // listener is cleared so that a reused holder does not keep its previous card's
            // action.
            this.container.setVisibility(View.INVISIBLE);
            this.setRootClickListener((View.OnClickListener) null);
        }
    }

    protected void setRarityText(CardData cardData) {
        this.rarityLabel.setText(cardData.getRarityText() + " ");
    }

    /**
     * Shows the first valueP stars: valueP 3 shows stars 1 to 3 and hides 4 and 5, 0 or less shows
     * none, and 5 or more shows all.
     */
    protected void setStarCount(CardData cardData) {
        for (int i =0; i < 5; i++){
            starImages[i].setVisibility(i<cardData.getValueP()?View.VISIBLE:View.GONE);
        }
    }
}
