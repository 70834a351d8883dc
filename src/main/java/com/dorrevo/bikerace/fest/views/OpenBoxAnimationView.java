package com.dorrevo.bikerace.fest.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrevo.bikerace.Bike.BikeType;
import com.dorrevo.bikerace.fest.FestBikeLevel.FestDefinition;
import com.dorrevo.bikerace.fest.FestBikePart;
import com.dorrevo.bikerace.fest.FestUtils;
import com.fastmotorrace.xgame.R;

/**
 * A box that opens to show the prize in it: a whole fest bike, a bike part, or nothing.
 */
public class OpenBoxAnimationView extends FrameLayout {

    public interface OpenBoxListener {
        void onOpened();

        void setContinueListener(View.OnClickListener listener);
    }

    private static final int[] BOX_FRAMES = {
            R.drawable.fest_box_open_0, R.drawable.fest_box_open_1, R.drawable.fest_box_open_2,
            R.drawable.fest_box_open_3, R.drawable.fest_box_open_4
    };

    private final ImageView boxImage;
    private final ImageView prizeImage;
    private boolean empty;

    public OpenBoxAnimationView(Context context) {
        this(context, null);
    }

    public OpenBoxAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxImage = new ImageView(context);
        prizeImage = new ImageView(context);
        addView(boxImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(prizeImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The opening animation of a box of the given value (0 to 4); alt gives the box that holds
     * nothing.
     */
    public static int frameRes(int value, boolean alt) {
        if (alt) {
            return R.drawable.fest_box_open_empty;
        }
        return BOX_FRAMES[Math.max(0, Math.min(value, BOX_FRAMES.length - 1))];
    }

    public void setupEmpty(int value) {
        empty = true;
        boxImage.setImageResource(frameRes(value, true));
        prizeImage.setImageDrawable(null);
    }

    public void setup(FestDefinition prize) {
        empty = false;
        boxImage.setImageResource(frameRes(prize.getBaseValue(), false));
        prizeImage.setImageResource(FestUtils.cardIconRes(prize.getBike()));
    }

    public void setupReward(FestBikePart reward, BikeType opponent) {
        empty = false;
        boxImage.setImageResource(frameRes(reward != null ? reward.getPrice() : 0, reward == null));
        if (reward != null) {
            prizeImage.setImageResource(FestUtils.getPartIconRes(reward.getBike(), reward.getDefinition()));
        } else {
            prizeImage.setImageResource(FestUtils.cardIconRes(opponent));
        }
    }

    /**
     * Plays the opening; once it is over, shows the prize and tells the listener. A tap puts a
     * prize's box away; an empty box offers the listener that click instead (the box pick's
     * retry popup, for an empty primary reward).
     */
    public void setOpenBoxListener(final OpenBoxListener listener) {
        setOnClickListener(null);
        prizeImage.setVisibility(View.INVISIBLE);
        AnimationDrawable animation = (AnimationDrawable) boxImage.getDrawable();
        int duration = 0;
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            duration += animation.getDuration(i);
        }
        animation.stop();
        animation.selectDrawable(0);
        animation.start();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                prizeImage.setVisibility(View.VISIBLE);
                listener.onOpened();
                View.OnClickListener putAway = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setVisibility(View.GONE);
                    }
                };
                if (empty) {
                    listener.setContinueListener(putAway);
                } else {
                    setOnClickListener(putAway);
                }
            }
        }, duration);
    }
}
