/*
 * Base RecyclerView holder for a shop card. The constructor looks up every card view once, and
 * bind fills them from a CardData through a fixed sequence of protected steps that subclasses
 * reuse, override or skip. Because holders are reused, each step first resets the views it owns,
 * then shows what the new card needs. A null card, or a card without a bike, hides the container
 * and drops its click listener instead. Image sizes are cached in static fields shared by every
 * holder, and bigImageActive records which size each holder is currently using.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.achievements.Achievement;
import com.dorrevo.bikerace.achievements.AchievementList;
import com.dorrevo.bikerace.achievements.AchievementManager;
import com.dorrevo.bikerace.activities.BikeCardResources;
import com.dorrevo.bikerace.fest.BikeAbility;
import com.dorrevo.bikerace.giftcards.ShopButtonView;
import com.dorrevo.bikerace.promotions.PromotionManager;
import com.dorrevo.engine.graphics.RankingItemData;

import java.util.HashMap;
import java.util.Map;

public class ShopItemViewHolder extends RecyclerView.ViewHolder {

    protected View container = null;
    protected TextView nameText = null;
    protected ImageView imageView = null;
    protected ImageView speedBar = null;
    protected TextView speedText = null;
    protected TextView description = null;
    protected ViewGroup selectBikeButton = null;
    protected ViewGroup currentBikeButton = null;
    protected ShopButtonView purchaseButton = null;
    protected ViewGroup achievementsContainer = null;
    protected ViewGroup achievements = null;
    protected ViewGroup likes = null;
    protected TextView lockedDescription = null;
    protected ImageView animatedBadge = null;
    protected ImageView vipBadge = null;
    /**
     * Maps each ability to its icon. An icon missing from the layout maps to null, and bindPowers
     * skips those entries.
     */
    protected Map<BikeAbility, ImageView> powerIcons = null;

    /**
     * Static size caches, shared by all holders and filled from dimension resources on first use;
     * zero means not yet loaded.
     */
    protected static int imageWidth = 0;
    protected static int imageHeight = 0;

    protected static int bigImageWidth = 0;
    protected static int bigImageHeight = 0;

    /**
     * Records whether this holder's image currently has the big size, so layout params change only
     * when a card switches between big and normal bikes. It starts false, so the first normal bike
     * keeps the layout's own size.
     */
    protected boolean bigImageActive = false;

    public ShopItemViewHolder(View itemView) {
        this(itemView, 0);
    }

    /**
     * A width above zero overrides the item's layout width. The cast requires the item view to
     * already carry RecyclerView.LayoutParams.
     */
    public ShopItemViewHolder(View itemView, int width)
    {
        super(itemView);

        container = itemView.findViewById(R.id.ShopCard_Container);

        nameText = (TextView) itemView.findViewById(R.id.ShopCard_Name);
        imageView = (ImageView) itemView.findViewById(R.id.ShopCard_Image);
        speedBar = (ImageView) itemView.findViewById(R.id.ShopCard_SpeedBar);
        speedText = (TextView) itemView.findViewById(R.id.ShopCard_SpeedBar_Text);
        description = (TextView) itemView.findViewById(R.id.ShopCard_Description);
        selectBikeButton = (ViewGroup) itemView.findViewById(R.id.ShopCard_SelectBikeButton);
        currentBikeButton = (ViewGroup) itemView.findViewById(R.id.ShopCard_CurrentBikeButton);
        purchaseButton = (ShopButtonView)itemView.findViewById(R.id.ShopCard_PurchaseButton);
        achievementsContainer = (ViewGroup) itemView.findViewById(R.id.ShopCard_AchievementsContainer);
        achievements = (ViewGroup) itemView.findViewById(R.id.ShopCard_Achievements);
        likes = (ViewGroup) itemView.findViewById(R.id.ShopCard_Likes);
        lockedDescription = (TextView)itemView.findViewById(R.id.ShopCard_LockedDescription);
        // This view may be absent. loadImage checks for
        // null.
        animatedBadge = (ImageView) itemView.findViewById(R.id.ShopCard_AnimatedBadge);
        vipBadge = (ImageView) itemView.findViewById(R.id.ShopCard_VipBadge);

        powerIcons = new HashMap<>();
        powerIcons.put(BikeAbility.ACROBATIC, (ImageView) itemView.findViewById(R.id.ShopCard_Power_Acrobatic));
        powerIcons.put(BikeAbility.GHOST, (ImageView) itemView.findViewById(R.id.ShopCard_Power_Ghost));
        powerIcons.put(BikeAbility.REVERSE, (ImageView) itemView.findViewById(R.id.ShopCard_Power_Reverse));
        powerIcons.put(BikeAbility.HOG, (ImageView) itemView.findViewById(R.id.ShopCard_Power_Hog));
        powerIcons.put(BikeAbility.ALLWHEEL, (ImageView) itemView.findViewById(R.id.ShopCard_Power_Allwheel));
        powerIcons.put(BikeAbility.EXTRACHANCE, (ImageView) itemView.findViewById(R.id.ShopCard_Power_Extrachance));
        powerIcons.put(BikeAbility.TURBO, (ImageView) itemView.findViewById(R.id.ShopCard_Power_Turbo));
        powerIcons.put(BikeAbility.UNBREAKABLE, (ImageView) itemView.findViewById(R.id.ShopCard_Power_Unbreakable));
        powerIcons.put(BikeAbility.LOWGRAVITY, (ImageView) itemView.findViewById(R.id.ShopCard_Power_Lowgravity));

        if (width > 0)
        {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)itemView.getLayoutParams();
            params.width = width;
            itemView.setLayoutParams(params);
        }
    }

    /**
     * The steps run in a fixed order, ending with the root click listener. bindCurrentBike must
     * run after bindBikeButtons because it overrides the visibility bindBikeButtons sets.
     */
    public void bind(Context context, RankingItemData rankingData, CardData ghostData)
    {
        if (ghostData != null && ghostData.getBike() != null)
        {
            container.setVisibility(View.VISIBLE);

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

        }
        else
        {
            // INVISIBLE keeps the card's space in the list, and clearing the listener stops an
            // empty slot from acting on a previous card's click.
            container.setVisibility(View.INVISIBLE);
            setRootClickListener(null);
        }
    }

    protected void bindName(CardData ghostData)
    {
        // Exceptions are printed and swallowed, so a failure here does not stop the remaining bind
        // steps.
        try
        {
            nameText.setText(ghostData.getTitle() + " ");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void loadImage(Context context, CardData ghostData, RankingItemData rankingData)
    {
        try
        {
            // isFlagF picks the drawable id: the bike's own image resource when the flag is set,
            // otherwise the card resource from BikeCardResources.
            Drawable image = rankingData.getDrawable(context, ghostData.isFlagF() ? ghostData.getBike().getImageRes() : BikeCardResources.getCardDimen(ghostData.getBike()));

            imageView.setImageDrawable(image);

            // ULTRA, SUPER and KIDS use the big image size. Checking bigImageActive makes each
            // branch act only when the size actually changes.
            if (!bigImageActive && (ghostData.getBike() == Bike.BikeType.ULTRA
                    || ghostData.getBike() == Bike.BikeType.SUPER
                    || ghostData.getBike() == Bike.BikeType.KIDS))
            {
                enlargeImage(context);
                bigImageActive = true;
            }
            else if (bigImageActive && (ghostData.getBike() != Bike.BikeType.ULTRA
                    && ghostData.getBike() != Bike.BikeType.SUPER
                    && ghostData.getBike() != Bike.BikeType.KIDS))
            {
                shrinkImage(context);
                bigImageActive = false;
            }

            if (animatedBadge != null)
            {
                // The badge background must be an AnimationDrawable; any other type throws, and
                // the catch below prints the exception.
                if (ghostData.isFlagG()) {
                    animatedBadge.setVisibility(View.VISIBLE);
                    (((AnimationDrawable) animatedBadge.getBackground())).start();
                }
                else
                    animatedBadge.setVisibility(View.GONE);
            }

            if (vipBadge != null)
            {
                if (ghostData.isFlagH())
                    vipBadge.setVisibility(View.VISIBLE);
                else
                    vipBadge.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void loadBackground(Context context, CardData ghostData, RankingItemData rankingData)
    {
        try
        {
            // This runs even if loadImage failed, because each step has its own try block.
            Drawable image = rankingData.getDrawable(context, BikeCardResources.getCardDrawable(ghostData.getBike()));
            container.setBackground(image);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void bindPurchase(CardData ghostData)
    {
        if (purchaseButton != null)
        {
            // Only whether the bike has any achievement is passed on, through setHasAchievements.
            boolean hasAchievement = AchievementManager.getAchievementForBike(ghostData.getBike()) != null;
            boolean highlighted = ghostData.isFlagI();
            boolean purchasable = ghostData.isFlagJ();

            String title = ghostData.getLabelM();
            String subtitle = ghostData.getUpperLabel();

            // The button is hidden unless isFlagJ is set and the title is non-empty. The subtitle
            // may be null.
            if (!purchasable || title == null || title.isEmpty())
            {
                purchaseButton.setVisibility(View.GONE);
            }
            else
            {
                purchaseButton.setVisibility(View.VISIBLE);
                purchaseButton.setHasAchievements(hasAchievement);
                purchaseButton.setPurchaseInfo(highlighted, title, subtitle);
            }
        }
    }
    
    protected void bindBikeButtons(CardData ghostData)
    {
        // Both branches hide currentBikeButton. When isFlagK is set, bindCurrentBike, which runs
        // next, chooses between the two buttons.
        if (ghostData.isFlagK())
        {
            selectBikeButton.setVisibility(View.VISIBLE);
            currentBikeButton.setVisibility(View.GONE);
        }
        else
        {
            selectBikeButton.setVisibility(View.GONE);
            currentBikeButton.setVisibility(View.GONE);
        }
    }

    protected void bindCurrentBike(CardData ghostData)
    {
        if (ghostData.isFlagK())
        {
            // With both isFlagK and isFlagL, the current-bike button replaces the select button.
            // Without isFlagK, both buttons stay hidden from bindBikeButtons.
            if (ghostData.isFlagL())
            {
                selectBikeButton.setVisibility(View.GONE);
                currentBikeButton.setVisibility(View.VISIBLE);
            }
            else
            {
                selectBikeButton.setVisibility(View.VISIBLE);
                currentBikeButton.setVisibility(View.GONE);
            }
        }
    }

    protected void updateSpeedBar(Context context, CardData ghostData)
    {
        try
        {
            // The number is scaled against REGULAR and the bar against ULTRA. For example, if
            // REGULAR's size were 2 and ULTRA's 4, a bike of size 3 would show 150 and fill 0.75
            // of the gauge. The ratio is clamped to the range 0.38 to 1.
            float minVelocity = Bike.BikeType.REGULAR.getSize();
            float maxVelocity = Bike.BikeType.ULTRA.getSize();
            float velocity = ghostData.getBike().getSize();
            float ratio = Math.min(Math.max(velocity / maxVelocity, .38f), 1);
            int velocityInt = Math.round(velocity * (100f/minVelocity));
            speedText.setText(velocityInt + " ");
            int width = (int) context.getResources().getDimension(R.dimen.ShopItemView_SpeedGauge_Width);
            ViewGroup.LayoutParams layoutParams = speedBar.getLayoutParams();
            layoutParams.width = (int) (width * ratio);
            speedBar.setLayoutParams(layoutParams);
        }
        catch (Exception e)
        {
            // Unlike the other steps, failures here go to ErrorReporter rather than being printed.
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "updateSpeedBar", e);
        }
    }

    protected void bindDescription(CardData ghostData)
    {
        if (this.description != null)
        {
            // Hidden first so a reused holder does not keep the previous card's text when the new
            // card has no subtitle.
            description.setVisibility(View.GONE);
        }

        if (ghostData.getSubtitle() != null && description != null)
        {
            this.description.setVisibility(View.VISIBLE);
            this.description.setText(ghostData.getSubtitle());
        }
    }

    protected void bindAchievements(Context context, CardData ghostData)
    {
        // Both rows and the container are reset first, and the likes row is cleared even when the
        // new card has no achievements.
        AchievementList list = ghostData.getAchievements();

        if (this.achievements != null)
        {
            this.achievements.removeAllViews();
        }

        if (achievementsContainer != null)
            achievementsContainer.setVisibility(View.GONE);

        if (likes != null)
        {
            likes.removeAllViews();
        }

        if (list != null && list.hasAchievements())
        {
            // This branch is reached only with a non-empty list. The container and achievements
            // row must exist in the layout here because they are used without null checks.
            achievementsContainer.setVisibility(View.VISIBLE);

            for (Achievement achievement : list.getAchievements())
            {
                // Rows are never hidden. Progress text is added only for ids accepted by
                // isSpecialAchievement, and only while the achievement is locked.
                AchievementView view = new AchievementView(context, achievement, false, isSpecialAchievement(achievement));
                this.achievements.addView(view);
            }

            // Only GIRL bikes get like rows, and only when they have achievements.
            if (ghostData.getBike() == Bike.BikeType.GIRL)
            {
                addLikes(context, ghostData, list);
            }
        }
    }

    protected void bindPowers(CardData ghostData)
    {
        // Every icon is hidden first so abilities of a previously bound bike do not stay visible.
        for (BikeAbility ability : BikeAbility.values())
        {
            ImageView image = powerIcons.get(ability);

            if (image != null)
            {
                image.setVisibility(View.GONE);
            }
        }

        // TURBO stays hidden even when the bike has it. Every other ability that has an icon is
        // shown.
        for (final BikeAbility ability : Bike.abilitiesByType.get(ghostData.getBike()))
        {
            ImageView image = powerIcons.get(ability);

            if (image != null)
            {
                if (ability == BikeAbility.TURBO)
                {
                    image.setVisibility(View.GONE);
                }
                else
                {
                    image.setVisibility(View.VISIBLE);

                    // The click handler reads the powerListener field at click time instead of
                    // capturing it. Every icon this holder binds therefore reports to the most
                    // recently set listener, passing its own ability.
                    if (ghostData.getSelectedListener() != null)
                    {
                        powerListener = ghostData.getSelectedListener();
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (powerListener != null)
                                {
                                    powerListener.onSelected(ability);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    protected void setRootClickListener(View.OnClickListener listener)
    {
        container.setOnClickListener(listener);
    }

    /**
     * Public entry point for cleanup; onRecycle is an empty hook for subclasses to override.
     */
    public void recycle()
    {
        onRecycle();
    }

    protected void onRecycle()
    {

    }

    /**
     * Shared by all power icon click handlers of this holder and assigned in bindPowers.
     */
    private CardData.OnFestSelectedListener powerListener = null;

    // Achievements that also show their current progress
    protected static boolean isSpecialAchievement(Achievement achievement)
    {
        // Calling equals on the constant returns false for a null id instead of throwing.
        return "AchievDieXTimes".equals(achievement.getId()) ||
                "AchievMultiplayerWinsLastLife".equals(achievement.getId()) ||
                "AchievEasterEggs".equals(achievement.getId()) ||
                "AchievTournamentsTop1".equals(achievement.getId()) ||
                "AchievBackFlipMulti".equals(achievement.getId());
    }

    private void shrinkImage(Context context)
    {
        // If either cached size is not positive, both are read from resources. getDimension
        // returns pixels as a float, and the cast truncates them.
        if (imageWidth <= 0 || imageHeight <= 0)
        {
            imageWidth = (int) context.getResources().getDimension(R.dimen.ShopItemView_ImageWidth);
            imageHeight = (int) context.getResources().getDimension(R.dimen.ShopItemView_ImageHeight);
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        imageView.setLayoutParams(layoutParams);
    }

    private void enlargeImage(Context context) {
        // Same lazy cache as shrinkImage, using separate static fields for the big size.
        if (bigImageWidth <= 0 || bigImageHeight <= 0) {
            bigImageWidth = (int) context.getResources().getDimension(R.dimen.ShopItemView_BigImageWidth);
            bigImageHeight = (int) context.getResources().getDimension(R.dimen.ShopItemView_BigImageHeight);
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = bigImageWidth;
        layoutParams.height = bigImageHeight;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Always adds two views, the like first and then the DorreVo one. Each is active only
     * when the achievement is both in this list and recorded at least once by the manager.
     * Otherwise it is a null placeholder, which LikeView draws invisible.
     */
    private void addLikes(Context context, CardData ghostData, AchievementList achievements)
    {
        boolean like = false;
        boolean star = false;

        AchievementManager manager = AchievementManager.getInstance(context);

        Achievement rateAchievement = achievements.findById("AchievLikeBikeRacePage");
        Achievement tfgAchievement = achievements.findById("AchievDorreVoPage");

        int rateCount = manager.getPendingAchievements("AchievLikeBikeRacePage").size();

        if (rateCount > 0 && rateAchievement != null)
            like = true;

        // A non-null tfg keeps LikeView's image shown and wired to the listener, and the empty
        // string hides its text.
        if (like)
            likes.addView(new LikeView(context, "", ghostData.getOnClickListenerU()));
        else
            likes.addView(new LikeView(context, null, null));

        int tfgCount = manager.getPendingAchievements("AchievDorreVoPage").size();

        if (tfgCount > 0 && tfgAchievement != null)
            star = true;

        if (star)
            likes.addView(new LikeView(context, "", ghostData.getOnClickListenerV()));
        else
            likes.addView(new LikeView(context, null, null));
    }
}
