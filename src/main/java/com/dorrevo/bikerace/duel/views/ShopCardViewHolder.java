/*
 * Shows one shop item on a recycled card. bind picks the art from the item's index, fills the
 * views that the constructor finds once, and sets the buy button to report the item's product id.
 * bind sets a new click handler on every call, so a reused card reports only the item it was bound
 * to last.
 */
package com.dorrevo.bikerace.duel.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.duel.model.ShopItem;

/**
 * A card of the duel shop: gem pack art (or the pot for the pot card), title, amount and a buy
 * button showing the price.
 */
public class ShopCardViewHolder extends RecyclerView.ViewHolder {

    public interface OnBuyClickListener {
        void onBuyClicked(String productId);
    }

    /**
     * Art for item indexes 0 to 4. bind gives any index of 5 or more the coin icon instead, so a
     * list longer than this table still shows a picture.
     */
    private static final int[] images = {R.drawable.fest_shop_ruby1, R.drawable.fest_shop_ruby2,
            R.drawable.fest_shop_ruby3, R.drawable.fest_shop_ruby4, R.drawable.fest_shop_ruby5};

    private final ImageView image;
    private final TextView title;
    private final TextView amount;
    private final TextView buyButton;

    public ShopCardViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.DuelShopCard_Image);
        title = (TextView) itemView.findViewById(R.id.DuelShopCard_Title);
        amount = (TextView) itemView.findViewById(R.id.DuelShopCard_Amount);
        buyButton = (TextView) itemView.findViewById(R.id.DuelShopCard_BuyButton);
    }

    public void bind(Context context, final ShopItem item, final OnBuyClickListener listener) {
        int index = item.getIndex();
        image.setImageDrawable(ContextCompat.getDrawable(context, index < images.length ? images[index] : R.drawable.duel_icon_coin));
        title.setText(" " + item.getTitle() + " ");
        amount.setText(" " + item.getAmount() + " ");
        buyButton.setText(item.getPrice());
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button does nothing when tapped.
                if (listener != null) {
                    listener.onBuyClicked(item.getProductId());
                }
            }
        });
    }
}
