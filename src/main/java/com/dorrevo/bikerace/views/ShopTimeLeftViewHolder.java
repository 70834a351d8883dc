/*
 * Shop card holder for event bikes. It runs the base binding steps, then adds a time-left area
 * that shows either the remaining event time or an expired state with the event name. bind stores
 * the bike and isFlagK in fields, so refreshTimeLeft can later update the area from HolidayEvents
 * without the card data. Images skip the base class's resizing and badges, and one achievement can
 * forward clicks to a listener set through setClickListener.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.HolidayEvents;
import com.dorrevo.bikerace.achievements.Achievement;
import com.dorrevo.bikerace.achievements.AchievementList;
import com.dorrevo.engine.graphics.RankingItemData;

public class ShopTimeLeftViewHolder extends ShopItemViewHolder {

    protected View timeLeftContainer = null;
    protected TextView timeLeftContent = null;
    protected TextView timeLeftTitle = null;

    /**
     * Copied from isFlagK in bindTimeLeft; while it is true, refreshTimeLeft changes nothing.
     */
    private boolean selected = false;
    /**
     * Bike of the last bound card, used by refreshTimeLeft; it stays null until bind sees a card
     * with a bike.
     */
    private Bike.BikeType edition = null;

    /**
     * Read at click time by the achievement handler, so it may be set before or after bind.
     */
    private View.OnClickListener clickListener = null;

    public ShopTimeLeftViewHolder(View itemView) {
        super(itemView);

        timeLeftContainer = itemView.findViewById(R.id.ShopCard_TimeLeftContainer);
        timeLeftContent = (TextView) itemView.findViewById(R.id.ShopCard_TimeLeftContent);
        timeLeftTitle = (TextView) itemView.findViewById(R.id.ShopCard_TimeLeftTitle);
    }

    public void setClickListener(View.OnClickListener listener)
    {
        this.clickListener = listener;
    }

    @Override
    public void bind(Context context, RankingItemData rankingData, CardData ghostData)
    {
        // Same steps as the base bind, with bindTimeLeft last because it may hide the container
        // that was just made visible.
        if (ghostData != null && ghostData.getBike() != null)
        {
            container.setVisibility(View.VISIBLE);
            this.edition = ghostData.getBike();

            bindName(ghostData);

            loadImage(context, ghostData, rankingData);
            loadBackground(context, ghostData, rankingData);
            bindPurchase(ghostData);

            bindBikeButtons(ghostData);
            bindCurrentBike(ghostData);

            updateSpeedBar(context, ghostData);
            bindDescription(ghostData);

            bindAchievements(context, ghostData);
            bindPowers(ghostData);

            setRootClickListener(ghostData.getOnClickListener());

            bindTimeLeft(context, ghostData);

         }
        else
        {
            container.setVisibility(View.INVISIBLE);
            setRootClickListener(null);
        }
    }

    @Override
    protected void loadImage(Context context, CardData ghostData, RankingItemData rankingData)
    {
        try
        {
            // Always uses the bike's image resource, with no big-image resizing and no badge
            // handling.
            Drawable image = rankingData.getDrawable(context, ghostData.getBike().getImageRes());
            imageView.setImageDrawable(image);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindAchievements(Context context, CardData ghostData)
    {
        AchievementList list = ghostData.getAchievements();

        if (this.achievements != null)
        {
            this.achievements.removeAllViews();
        }

        if (achievementsContainer != null)
            achievementsContainer.setVisibility(View.GONE);

        // Unlike the base class, any non-null list shows the container, even an empty one, and no
        // like rows are added.
        if (list != null)
        {
            achievementsContainer.setVisibility(View.VISIBLE);

            for (Achievement achievement : list.getAchievements())
            {
                View.OnClickListener listener = null;

                // Only the AchievEasterEggs row of an EASTER card gets a status button. Its
                // handler passes null as the view to clickListener.
                if (ghostData.getBike() == Bike.BikeType.EASTER && achievement.getId().equals("AchievEasterEggs"))
                {
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickListener != null)
                            {
                                clickListener.onClick(null);
                            }
                        }
                    };
                }

                AchievementView view = new AchievementView(context, achievement, false, isSpecialAchievement(achievement), listener);
                this.achievements.addView(view);
            }
        }
    }

    protected void bindTimeLeft(Context context, CardData ghostData)
    {
        // If isFlagF is false, the whole card is hidden. With isFlagF, isFlagK hides the time area
        // and shows the achievements. Otherwise, isFlagJ shows the live time through
        // refreshTimeLeft, and without isFlagJ the expired state is shown.
        selected = ghostData.isFlagK();

        if (ghostData.isFlagF())
        {
            if (ghostData.isFlagK())
            {
                timeLeftContainer.setVisibility(View.GONE);
                achievements.setVisibility(View.VISIBLE);
            }
            else
            {
                if (ghostData.isFlagJ())
                {
                    refreshTimeLeft(context);
                }
                else
                {
                    showExpired(ghostData.getBike());
                }
            }
        }
        else
        {
            container.setVisibility(View.GONE);
        }
    }

    // Returns true when the event has already ended
    public boolean refreshTimeLeft(Context context)
    {
        // While selected, the time area is left as it is and false is returned.
        if (selected)
            return false;
        else
        {
            // A negative remaining time means the event has ended; zero still shows the time text.
            long timeLeft = HolidayEvents.getEventRemainingTime(context, this.edition);

            // Event is over
            if (timeLeft < 0)
            {
                showExpired(this.edition);
                return true;
            }
            else
            {
                showTimeLeft(context, this.edition);
            }

            return false;
        }
    }

    @Override
    public void recycle()
    {
        super.recycle();
    }

    private void showTimeLeft(Context context, Bike.BikeType edition)
    {
        timeLeftContainer.setVisibility(View.VISIBLE);
        String remainingTime = HolidayEvents.getEventTimeText(context, edition);
        timeLeftContent.setText(remainingTime);
        timeLeftContent.setVisibility(View.VISIBLE);
        achievements.setVisibility(View.VISIBLE);
    }

    private void showExpired(Bike.BikeType edition)
    {
        timeLeftContainer.setVisibility(View.VISIBLE);
        String eventName = HolidayEvents.getEventName(edition);
        timeLeftTitle.setText(eventName);
        timeLeftContent.setVisibility(View.GONE);
        // The achievements row is hidden as well; showTimeLeft or a selected card shows it again.
        achievements.setVisibility(View.GONE);
    }
}
