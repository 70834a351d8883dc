/*
 * Shows one bike as a selectable card. The constructor inflates the card layout and caches its
 * views. setup fills those views from a FestBikeLevel. Clicks on the two buttons are forwarded to
 * listeners the caller sets. The card keeps the bound bike so that a listener, which receives the
 * card itself as its view, can read the bike back through getBike. Which of the two buttons shows
 * depends on whether the bike may be played now.
 */
package com.dorrevo.bikerace.fest.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.activities.TypefaceApplier;
import com.dorrevo.bikerace.fest.FestBikeLevel;
import com.dorrevo.bikerace.fest.BikeAbility;
import com.dorrevo.bikerace.fest.FestUtils;
import com.dorrevo.time.Clock;

public class BikeSelectionCardView extends RelativeLayout {

    /**
     * Holds one image slot per ability; bindBikeInfo shows at most this many abilities and ignores
     * any beyond them.
     */
    private static final int[] powerIconIds = { R.id.Fest_Mode_Tournament_Bike_Selection_Power_1,
            R.id.Fest_Mode_Tournament_Bike_Selection_Power_2, R.id.Fest_Mode_Tournament_Bike_Selection_Power_3,
            R.id.Fest_Mode_Tournament_Bike_Selection_Power_4 };

    /**
     * Star slots for the bonus value; a bonus above this count shows every star and no more.
     */
    private static final int[] starIds = { R.id.Fest_Mode_Tournament_Bike_Selection_Star_1,
            R.id.Fest_Mode_Tournament_Bike_Selection_Star_2, R.id.Fest_Mode_Tournament_Bike_Selection_Star_3,
            R.id.Fest_Mode_Tournament_Bike_Selection_Star_4, R.id.Fest_Mode_Tournament_Bike_Selection_Star_5 };

    private TextView titleText;
    private ImageView bikeImage;
    private TextView alreadyInUseText;
    private View button;
    private View buttonAgainParent;
    private TextView buttonAgainPriceText;

    private ImageView[] powerImages = new ImageView[powerIconIds.length];
    private ImageView[] starImages = new ImageView[starIds.length];
    private FestBikeLevel bike;

    private OnClickListener buttonClickListener;
    private OnClickListener buttonAgainClickListener;

    public BikeSelectionCardView(Context context, AttributeSet attributes) {
        super(context, attributes);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fest_mode_tournament_bike_selection_card, this);

        titleText = (TextView) findViewById(R.id.Fest_Mode_Tournament_Bike_Selection_Card_Title);
        bikeImage = (ImageView) findViewById(R.id.Fest_Mode_Tournament_Bike_Selection_Card_Image);
        alreadyInUseText = (TextView) findViewById(R.id.Fest_Mode_Tournament_Bike_Selection_Card_Already_In_Use);
        button = findViewById(R.id.Fest_Mode_Tournament_Bike_Selection_Card_Button);
        buttonAgainParent = findViewById(R.id.Fest_Mode_Tournament_Bike_Selection_Card_AgainButton_Parent);
        buttonAgainPriceText = (TextView) findViewById(R.id.Fest_Mode_Tournament_Bike_Selection_Card_AgainButton_PriceText);

        // The inner views get private forwarders rather than the caller's listeners, so the
        // caller's listeners can be set or replaced at any time after construction.
        button.setOnClickListener(buttonListener);
        buttonAgainParent.setOnClickListener(buttonAgainListener);

        for (int i = 0; i < powerIconIds.length; i++) {
            powerImages[i] = (ImageView) findViewById(powerIconIds[i]);
        }

        for (int i = 0; i < starImages.length; i++) {
            starImages[i] = (ImageView) findViewById(starIds[i]);
        }
        TypefaceApplier.applyFonts(context, this);
    }

    /**
     * Forwards a click on the main button, passing the card rather than the button so the receiver
     * can call getBike; clicks arriving before a listener is set are ignored.
     */
    private OnClickListener buttonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (buttonClickListener != null) {
                buttonClickListener.onClick(BikeSelectionCardView.this);
            }
        }
    };

    private OnClickListener buttonAgainListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (buttonAgainClickListener != null) {
                buttonAgainClickListener.onClick(BikeSelectionCardView.this);
            }
        }
    };

    public void setButtonOnClickListener(OnClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setButtonAgainOnClickListener(OnClickListener listener) {
        this.buttonAgainClickListener = listener;
    }

    public void setButtonAgainPrice(int buyBikePrice) {
        if (buttonAgainPriceText != null) {
            buttonAgainPriceText.setText(" USE IT  " + buyBikePrice + " ");
        }
    }

    public void setup(FestBikeLevel bike) {
        // With no timestamp the bike is treated as playable, so the main button shows and the
        // again button stays hidden.
        bindBike(bike, true, -1);
    }

    public void setup(FestBikeLevel bike, long lastBikePlayedTimestamp) {
        // The bike counts as playable only once Clock's current time is strictly past the given
        // timestamp; a timestamp still ahead of or equal to now shows the already-in-use text and
        // the again button instead.
        bindBike(bike, Clock.now().getTime() > lastBikePlayedTimestamp, lastBikePlayedTimestamp);
    }

    private void bindBike(FestBikeLevel bike, boolean canPlayBike, long lastBikePlayedTimestamp) {
        this.bike = bike;
        bindBikeInfo(bike.getDefinition(), bike.getLevel(), canPlayBike, lastBikePlayedTimestamp);
    }

    public void bindBikeInfo(FestBikeLevel.FestDefinition bikeDefinition, int level, boolean canPlayBike, long lastBikePlayedTimestamp) {
        BikeAbility[] powers = bikeDefinition.getAbilities();

        bikeImage.setImageResource(FestUtils.cardIconRes(bikeDefinition.getBike()));
        // Levels at or beyond the definition's level count show the max label; for example with 5
        // levels, level 5 shows max and level 3 shows the level string formatted with 3.
        titleText.setText(level >= bikeDefinition.getLevelCount() ? getContext().getResources().getString(R.string.Fest_Bike_Mode_Bike_Level_Max)
                : getContext().getResources().getString(R.string.Fest_Bike_Mode_Bike_Level, level));
        for (int i = 0; i < powerImages.length; i++) {
            // A null ability array hides every slot; with two abilities, slots 0 and 1 show their
            // icons and slots 2 and 3 are GONE, collapsing their space.
            if (powers != null && powers.length > i) {
                powerImages[i].setVisibility(View.VISIBLE);
                powerImages[i].setImageResource(FestUtils.abilityIconRes(getContext(), powers[i]));
            } else {
                powerImages[i].setVisibility(View.GONE);
            }
        }
        int bonus = bikeDefinition.getBonusValue();
        for (int i = 0; i < starImages.length; i++) {
            // Stars use INVISIBLE rather than GONE, so the row keeps its width; a bonus of 2 shows
            // the first two stars and leaves three empty spaces, and zero or less shows none.
            if (i < bonus) {
                starImages[i].setVisibility(View.VISIBLE);
            } else {
                starImages[i].setVisibility(View.INVISIBLE);
            }
        }

        // Exactly one of the two buttons is visible in either case, and the in-use text appears
        // only together with the again button.
        if (canPlayBike) {
            button.setVisibility(View.VISIBLE);
            buttonAgainParent.setVisibility(View.GONE);
            alreadyInUseText.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.GONE);
            buttonAgainParent.setVisibility(View.VISIBLE);
            alreadyInUseText.setVisibility(View.VISIBLE);
            alreadyInUseText.setText(getContext().getString(R.string.Fest_Bike_Selection_Already_In_Use));
        }
    }

    public FestBikeLevel getBike() {
        return bike;
    }

}
