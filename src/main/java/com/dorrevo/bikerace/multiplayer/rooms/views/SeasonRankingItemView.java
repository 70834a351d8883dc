/*
 * Draws one row of the season ranking: name, points, rank, how many places the player moved, and
 * any trophy or medal marks. RankingAdapter keeps one instance as a template and calls createView
 * for each row. setRankingItem then binds a RankingItem, and setAvatarImage supplies the picture
 * separately, possibly later when an avatar load finishes. Because rows are recycled, every bind
 * sets each field and visibility again from the item alone.
 */
package com.dorrevo.bikerace.multiplayer.rooms.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.activities.TypefaceApplier;

import java.util.Locale;

public class SeasonRankingItemView extends RelativeLayout implements RankingItemView {

    TextView nameView;
    TextView scoreView;
    TextView positionView;
    TextView diffView;
    ImageView avatarImage;

    ImageView upDownIcon;

    RankingItem item;

    private ImageView frameImage;

    private ImageView prizeImage;

    private ImageView leftBackground;

    /**
     * Drawable the inflated layout gives the avatar, kept so that a null bitmap can restore it.
     */
    private Drawable defaultAvatar;

    /**
     * Factory used by RankingAdapter: the template instance builds each fresh row through this
     * method.
     */
    @Override
    public RankingItemView createView(Context context) {
        return new SeasonRankingItemView(context);
    }

    public SeasonRankingItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.multiplayer_room_season_ranking_item, this);

        nameView = (TextView) findViewById(R.id.MRSeasonRankingItem_Name);
        scoreView = (TextView) findViewById(R.id.MRSeasonRankingItem_Score);
        positionView = (TextView) findViewById(R.id.MRSeasonRankingItem_Position);
        diffView = (TextView) findViewById(R.id.MRSeasonRankingItem_Diff);

        upDownIcon = (ImageView) findViewById(R.id.MRSeasonRankingItem_UpDown);

        avatarImage = (ImageView) findViewById(R.id.MultiplayerItem_Avatar_Image);

        frameImage = (ImageView) findViewById(R.id.MRTurRankingItem_PictureFrame);

        prizeImage = (ImageView) findViewById(R.id.MRTurRankingItem_Prize);

        leftBackground = (ImageView) findViewById(R.id.MRSeasonRankingItem_LeftBG);

        // defaultAvatar is still null in a new instance, so this always captures the layout's
        // initial avatar drawable.
        if (defaultAvatar == null) {
            defaultAvatar = avatarImage.getDrawable();
        }

        TypefaceApplier.applyFonts(context, this);
    }

    private void bindItem() {
        nameView.setText(item.name.toUpperCase(Locale.US) + " ");

        // The current user's name gets its own highlight color, and every other player shares a
        // second color.
        if (item.isCurrentUser) {
            nameView.setTextColor(Color.parseColor("#FEBA2C"));
        } else {
            nameView.setTextColor(Color.parseColor("#3F3F3F"));
        }

        // Only the size of the move is written, and the icon shows its direction, so a rankDelta
        // of -3 reads "3" with the down icon.
        diffView.setText(Math.abs(item.rankDelta) + " ");

        leftBackground.setImageResource(getBaseResource());
        frameImage.setImageResource(getFrameResource());
        updatePrize();

        // Both views are made visible first because a recycled row may have hidden them for an
        // earlier item that did not move.
        upDownIcon.setVisibility(View.VISIBLE);
        diffView.setVisibility(View.VISIBLE);

        if (item.rankDelta > 0) {
            upDownIcon.setImageResource(R.drawable.roomrank_ico_up);
            diffView.setTextColor(Color.parseColor("#2fa12f"));
        } else if (item.rankDelta < 0) {
            upDownIcon.setImageResource(R.drawable.roomrank_ico_dwn);
            diffView.setTextColor(Color.parseColor("#9A2A0E"));
        } else {
            upDownIcon.setVisibility(View.INVISIBLE);
            diffView.setVisibility(View.INVISIBLE);
        }

        // A player with no points shows dashes instead of a score and rank, even though
        // updateRanking assigned a rank.
        if (item.points > 0) {
            scoreView.setText(item.points + " ");
            positionView.setText(item.position + " ");
        } else {
            scoreView.setText(" -");
            positionView.setText("- ");
        }
    }

    @Override
    public void setRankingItem(RankingItem rankingItem) {
        this.item = rankingItem;
        bindItem();
    }

    @Override
    public void setAvatarImage(Bitmap bmp) {
        if (bmp == null) {
            avatarImage.setImageDrawable(defaultAvatar);
        } else {
            avatarImage.setImageBitmap(bmp);
        }
    }

    /**
     * Picks the left background by rank, but only players with points get the top-three variants;
     * rank 2 with 0 points falls to the default, just as rank 5 does.
     */
    private int getBaseResource() {
        if (item.points > 0) {
            if (item.position == 1) {
                return R.drawable.ranking_left_bg_1;
            } else if (item.position == 2) {
                return R.drawable.ranking_left_bg_2;
            } else if (item.position == 3) {
                return R.drawable.ranking_left_bg_3;
            } else {
                return R.drawable.ranking_left_bg;
            }
        } else {
            return R.drawable.ranking_left_bg;
        }
    }

    /**
     * A trophy takes precedence over a medal when both flags are set.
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
     * Reached only through updatePrize when a trophy or medal is present, so anything that is not
     * a trophy here is a medal.
     */
    private int getPrizeResource() {
        if (item.hasTrophy) {
            return R.drawable.mark_trophy;
        } else {
            return R.drawable.mark_medal;
        }
    }

    /**
     * GONE rather than INVISIBLE, so a row with no prize gives up that space in the layout.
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
