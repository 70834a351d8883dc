/*
 * Card holder showing a player's name, avatar and four counters. Values arrive through bindPlayer
 * rather than bind, which is empty here, so none of the base card binding steps run.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.engine.graphics.RankingItemData;

public class PlayerInfoViewHolder extends ShopItemViewHolder
{
    private final TextView playerName;
    private final ImageView avatar;
    private final TextView multiWinsCount;
    private final TextView consecutiveBest;
    private final TextView consecutiveCurrent;
    private final TextView facebookFriends;

    public PlayerInfoViewHolder(View itemView) {
        super(itemView);

        playerName = (TextView)itemView.findViewById(R.id.ShopCard_PlayerName);
        avatar = (ImageView)itemView.findViewById(R.id.ShopCard_Avatar);
        multiWinsCount = (TextView)itemView.findViewById(R.id.ShopCard_MultiWinsCount);
        consecutiveBest = (TextView)itemView.findViewById(R.id.ShopCard_ConsecutiveBest);
        consecutiveCurrent = (TextView)itemView.findViewById(R.id.ShopCard_ConsecutiveCurrent);
        facebookFriends = (TextView)itemView.findViewById(R.id.ShopCard_FacebookFriends);
    }

    public void bindPlayer(String _playerName, Drawable _avatar, int _multiWinsCount, int _consecutiveCurrent, int _consecutiveBest, int _facebookFriends)
    {
        // Both a null name and an empty name fall back to "Guest".
        String name = _playerName == null || _playerName.isEmpty() ? "Guest": _playerName;

        // Names longer than 14 characters are cut to 12 characters plus "...", 15 in all, and
        // drawn slightly narrower. For example, a 17-character name becomes its first 12
        // characters followed by "...". The scale is reset to 1 otherwise because the holder may
        // be reused for a short name.
        if (name.length()>14)
        {
            name = name.substring(0, 12) + "...";
            playerName.setTextScaleX(.9f);
        }
        else
            playerName.setTextScaleX(1f);
        playerName.setText(name + " ");

        multiWinsCount.setText(Integer.toString(_multiWinsCount));
        consecutiveBest.setText(Integer.toString(_consecutiveBest));
        consecutiveCurrent.setText(Integer.toString(_consecutiveCurrent));

        // Any negative count is shown as "-", while zero still shows "0".
        if (_facebookFriends >= 0)
            facebookFriends.setText(Integer.toString(_facebookFriends));
        else
            facebookFriends.setText("-");

        // A null avatar leaves the image view's current drawable untouched.
        if (_avatar != null)
            avatar.setImageDrawable(_avatar);
    }

    @Override
    public void bind(Context context, RankingItemData rankingData, CardData ghostData) {
    }
}
