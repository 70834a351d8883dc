/*
 * Row contract for RankingAdapter: build new rows from a template, bind an item and set the
 * avatar.
 */
package com.dorrevo.bikerace.multiplayer.rooms.views;

import android.content.Context;
import android.graphics.Bitmap;

public interface RankingItemView {
    public RankingItemView createView(Context context);

    public void setRankingItem(RankingItem rankingItem);

    public void setAvatarImage(Bitmap bmp);
}
