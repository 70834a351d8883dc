/*
 * Shop card holder that shows a star rating and a flag image. Its bind runs a subset of the base
 * steps, with bindFlag and bindStars taking the place of the purchase, description and achievement
 * steps. The views those skipped steps own keep their layout state.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.engine.graphics.RankingItemData;

public class StarsViewHolder extends ShopItemViewHolder {

    protected ImageView[] stars = null;
    protected ImageView flagImage = null;

    public StarsViewHolder(View itemView) {
        super(itemView);

        // Exactly five star views; bindStars requires all of them to be present in the layout.
        stars = new ImageView[5];

        stars[0] = (ImageView)itemView.findViewById(R.id.ShopCard_Star1);
        stars[1] = (ImageView)itemView.findViewById(R.id.ShopCard_Star2);
        stars[2] = (ImageView)itemView.findViewById(R.id.ShopCard_Star3);
        stars[3] = (ImageView)itemView.findViewById(R.id.ShopCard_Star4);
        stars[4] = (ImageView)itemView.findViewById(R.id.ShopCard_Star5);

        flagImage = (ImageView)itemView.findViewById(R.id.ShopCard_FlagImage);
    }

    @Override
    public void bind(Context context, RankingItemData rankingData, CardData ghostData)
    {
        if (ghostData != null && ghostData.getBike() != null)
        {
            container.setVisibility(View.VISIBLE);

            bindName(ghostData);

            loadImage(context, ghostData, rankingData);
            loadBackground(context, ghostData, rankingData);

            bindBikeButtons(ghostData);
            bindCurrentBike(ghostData);

            updateSpeedBar(context, ghostData);
            bindFlag(ghostData);

            bindStars(ghostData);
            bindPowers(ghostData);

            setRootClickListener(ghostData.getOnClickListener());

        }
        else
        {
            container.setVisibility(View.INVISIBLE);
            setRootClickListener(null);
        }
    }

    protected void bindFlag(CardData ghostData)
    {
        // getValueQ is used directly as a drawable resource id.
        flagImage.setImageResource(ghostData.getValueQ());
    }

    protected void bindStars(CardData ghostData)
    {
        // getValueP stars are shown from the left. For example, 3 shows stars 0 to 2 and hides
        // stars 3 and 4. Values above 5 show all five, and zero or less shows none.
        for (int i=0;i<5;++i)
            stars[i].setVisibility(i < ghostData.getValueP() ? View.VISIBLE : View.GONE);
    }
}
