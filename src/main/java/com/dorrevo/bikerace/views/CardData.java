/*
 * Carries what a card view needs to draw one card: its CardType, bike, texts, numeric values,
 * flags, rarity and click callbacks. The no-argument constructor yields an EMPTY card with null
 * texts and listeners and zero values. The CardType constructor keeps those defaults but changes
 * the type, and the long constructor always builds a BIKE card. After construction only setLabels
 * setFlagH and setAchievements change state, and everything else is read through getters. The listeners are only
 * stored here and are never invoked by this class.
 */
package com.dorrevo.bikerace.views;

import android.view.View;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.achievements.AchievementList;
import com.dorrevo.bikerace.cards.Rarity;
import com.dorrevo.bikerace.fest.BikeAbility;

public class CardData {
    /**
     * EMPTY is the type of a default card; only the long constructor produces BIKE, and the other
     * types come from the CardType constructor.
     */
    public enum CardType{
        EMPTY,
        BIKE,
        PLAYER_CARD,
        RESTORE_CARD
    }
    /**
     * Receives the selected BikeAbility; CardData only stores this listener for a view to call.
     */
    public interface OnFestSelectedListener {
        void onSelected(BikeAbility ability);
    }
    private CardType type;
    private Bike.BikeType bike;
    private String title;
    private String subtitle;
    private int level;
    private boolean flagF;
    private boolean flagG;
    private boolean flagH;
    private boolean flagI;
    private boolean flagJ;
    private boolean flagK;
    private boolean flagL;
    private String labelM;
    private String upperLabel;
    private String rarityText;
    private int valueP;
    private int valueQ;
    private Rarity rarity;
    private View.OnClickListener onClickListener;
    private OnFestSelectedListener selectedListener;
    private View.OnClickListener onClickListenerU;
    private View.OnClickListener onClickListenerV;

    /**
     * Every field starts as null, zero or false; flagH is not assigned here and keeps Java's
     * default of false.
     */
    public CardData(){
        this.type = CardType.EMPTY;
        this.bike = null;
        this.title = null;
        this.subtitle = null;
        this.level = 0;
        this.flagF = false;
        this.flagG = false;
        this.flagI = false;
        this.flagJ = false;
        this.flagK = false;
        this.flagL = false;
        this.labelM = null;
        this.upperLabel = null;
        this.rarityText = null;
        this.valueP = 0;
        this.valueQ = 0;
        this.rarity = null;
        this.onClickListener = null;
        this.selectedListener = null;
        this.onClickListenerU = null;
        this.onClickListenerV = null;
    }

    /**
     * Runs the defaults first, so a card made this way has a type but no bike;
     * ShopCardViewHolder.bind hides such a card because getBike returns null.
     */
    public CardData(CardType type){
        this();
        this.type=type;
    }

    /**
     * Sets the type to BIKE regardless of the arguments, so a null bike still yields a BIKE card,
     * which the shop holder then hides as if it were empty.
     */
    public CardData(
            Bike.BikeType bike, String title, String subtitle, int level,
            boolean flagF, boolean flagG, boolean flagH, boolean flagI, boolean flagJ, boolean flagK, boolean flagL,
            String labelM, String upperLabel, String rarityText, int valueP, int valueQ,
            Rarity rarity, View.OnClickListener onClickListener, OnFestSelectedListener selectedListener,
            View.OnClickListener onClickListenerU, View.OnClickListener onClickListenerV
    ){
        this.type=CardType.BIKE;
        this.bike = bike;
        this.title = title;
        this.subtitle = subtitle;
        this.level = level;
        this.flagF = flagF;
        this.flagG = flagG;
        this.flagH = flagH;
        this.flagI = flagI;
        this.flagJ = flagJ;
        this.flagK = flagK;
        this.flagL = flagL;
        this.labelM = labelM;
        this.upperLabel = upperLabel;
        this.rarityText = rarityText;
        this.valueP = valueP;
        this.valueQ = valueQ;
        this.rarity = rarity;
        this.onClickListener = onClickListener;
        this.selectedListener = selectedListener;
        this.onClickListenerU = onClickListenerU;
        this.onClickListenerV = onClickListenerV;
    }

    /**
     * Overwrites labelM, upperLabel and flagJ together, so a caller changing one of them must pass
     * the current values of the others to keep them.
     */
    public void setLabels(String rightLower, String upper, boolean hasBlueTextTop){
        labelM = rightLower;
        upperLabel = upper;
        flagJ = hasBlueTextTop;
    }
    /**
     * The only flag with a setter; the other flags are fixed at construction or, for flagJ,
     * changed through setLabels.
     */
    public void setFlagH(boolean flagH){
        this.flagH = flagH;
    }
    public CardType getType() {
        return type;
    }

    public Bike.BikeType getBike() {
        return bike;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isFlagF() {
        return flagF;
    }

    public boolean isFlagG() {
        return flagG;
    }

    public boolean isFlagH() {
        return flagH;
    }

    public boolean isFlagI() {
        return flagI;
    }

    public boolean isFlagJ() {
        return flagJ;
    }

    public boolean isFlagK() {
        return flagK;
    }

    public boolean isFlagL() {
        return flagL;
    }

    public String getLabelM() {
        return labelM;
    }

    public String getUpperLabel() {
        return upperLabel;
    }

    public String getRarityText() {
        return rarityText;
    }

    /**
     * ShopCardViewHolder reads this value as the number of visible stars.
     */
    public int getValueP() {
        return valueP;
    }

    public int getValueQ() {
        return valueQ;
    }

    public Rarity getRarity() {
        return rarity;
    }

    private AchievementList achievements = null;

    /**
     * The achievements that win the card's bike; null (none shown) unless set.
     */
    public AchievementList getAchievements() {
        return achievements;
    }

    public void setAchievements(AchievementList achievements) {
        this.achievements = achievements;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public OnFestSelectedListener getSelectedListener() {
        return selectedListener;
    }

    public View.OnClickListener getOnClickListenerU() {
        return onClickListenerU;
    }

    public View.OnClickListener getOnClickListenerV() {
        return onClickListenerV;
    }
}
