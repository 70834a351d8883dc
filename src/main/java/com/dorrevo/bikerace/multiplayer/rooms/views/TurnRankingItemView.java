/*
 * Draws one row of a turn ranking: name, points gained, race time, rank, and any trophy or medal
 * marks. Like the season row, it is built from a template through createView, filled by
 * setRankingItem and given its avatar through setAvatarImage. Every bind resets all fields, so a
 * recycled row shows only the new item. A negative time marks a player with no result.
 */
package com.dorrevo.bikerace.multiplayer.rooms.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.activities.TypefaceApplier;

import java.util.Locale;

public class TurnRankingItemView extends LinearLayout implements RankingItemView {

    private TextView nameView;
    private TextView positionView;
    private TextView pointsView;
    private TextView timeView;

    private ImageView imageView;

    private ImageView leftBackground;

    private ImageView frameImage;

    private ImageView prizeImage;

    private RankingItem item;

    /**
     * The layout's initial avatar drawable, restored when setAvatarImage receives null.
     */
    private Drawable defaultAvatar;

    @Override
    public RankingItemView createView(Context context) {
        return new TurnRankingItemView(context);
    }

    public TurnRankingItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.multiplayer_room_raking_item_view, this);

        nameView = (TextView) findViewById(R.id.MRTurRankingItem_Name);
        positionView = (TextView) findViewById(R.id.MRTurRankingItem_Position);
        pointsView = (TextView) findViewById(R.id.MRTurRankingItem_Points);
        timeView = (TextView) findViewById(R.id.MRTurRankingItem_Time);

        imageView = (ImageView) findViewById(R.id.MRTurRankingItem_Image);

        leftBackground = (ImageView) findViewById(R.id.MRTurRankingItem_LeftBG);

        frameImage = (ImageView) findViewById(R.id.MRTurRankingItem_PictureFrame);

        prizeImage = (ImageView) findViewById(R.id.MRTurRankingItem_Prize);
        // Always true for a new instance, so this records the layout's avatar before any bitmap
        // replaces it.
        if (defaultAvatar == null) {
            defaultAvatar = imageView.getDrawable();
        }

        TypefaceApplier.applyFonts(context, this);
    }

    @Override
    public void setRankingItem(RankingItem rankingItem) {
        this.item = rankingItem;
        bindItem();
    }

    private void bindItem() {
        nameView.setText(item.name.toUpperCase(Locale.US) + " ");

        // Points always get a plus sign, so a score of zero reads "+0".
        pointsView.setText("+" + item.points + " ");

        leftBackground.setImageResource(getBaseResource());
        frameImage.setImageResource(getFrameResource());
        updatePrize();

        if (item.isCurrentUser) {
            nameView.setTextColor(Color.parseColor("#FEBA2C"));
        } else {
            nameView.setTextColor(Color.parseColor("#3F3F3F"));
        }

        // A negative time puts dashes in place of both time and rank. Otherwise the time is
        // formatted to two decimals with the default locale's separator, so 12.345 becomes
        // "12.35".
        if (item.time < 0) {
            timeView.setText("- ");
            positionView.setText("- ");
        } else {
            timeView.setText(String.format("%.2f ", item.time));
            positionView.setText(item.position + " ");
        }
    }

    @Override
    public void setAvatarImage(Bitmap bmp) {
        if (bmp == null) {
            imageView.setImageDrawable(defaultAvatar);
        } else {
            imageView.setImageBitmap(bmp);
        }
    }

    /**
     * The top-three backgrounds need a time above zero, while bindItem blanks only negative times.
     * A time of exactly 0 therefore shows "0.00" and its rank on the default background.
     */
    private int getBaseResource() {
        if (item.time > 0) {
            if (item.position == 1) {
                return R.drawable.roomrank_turn_bg_1;
            } else if (item.position == 2) {
                return R.drawable.roomrank_turn_bg_2;
            } else if (item.position == 3) {
                return R.drawable.roomrank_turn_bg_3;
            } else {
                return R.drawable.roomrank_turn_bg;
            }
        } else {
            return R.drawable.roomrank_turn_bg;
        }
    }

    /**
     * A trophy takes precedence over a medal when both are set.
     */
    private int getFrameResource() {
        if (item.hasTrophy) {
            return R.drawable.roomrank_picture_trophy_frame;
        } else if (item.hasMedal) {
            return R.drawable.roomrank_picture_medal_frame;
        } else {
            return R.drawable.roomrank_picture_frame;
        }
    }

    /**
     * Reached only through updatePrize when one of the prizes is set, so a non-trophy here means a
     * medal.
     */
    private int getPrizeResource() {
        if (item.hasTrophy) {
            return R.drawable.mark_trophy;
        } else {
            return R.drawable.mark_medal;
        }
    }

    /**
     * Rows without a prize use GONE, which frees the prize's space in the row.
     */
    private void updatePrize() {
        if (item.hasTrophy || item.hasMedal) {
            prizeImage.setVisibility(View.VISIBLE);
            prizeImage.setImageResource(getPrizeResource());
        } else {
            prizeImage.setVisibility(View.GONE);
        }
    }
}
