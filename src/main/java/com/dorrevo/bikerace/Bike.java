/*
 * Defines the bike catalogue and the per-instance bike used in the race simulation. The nested
 * BikeType enum maps each bike to its shop name, store identifiers, pricing label, description,
 * size and icon, and it sorts types into purchasable, holiday, world-cup and festival groups.
 * Static tables built at class load give each type a category, an ability list and a hog flag, and
 * derive the purchasable, world-cup and normal type lists from them. A Bike instance owns three
 * particles (body, front wheel, rear wheel) in a ParticleGroup, joined by springs. Factories set
 * its tuning, reset or attachPhysicsBody place it, setState drives the wheels, and update plus the
 * per-board force and hit methods run each simulation step.
 */
package com.dorrevo.bikerace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.tracking.LevelTracker;
import com.dorrevo.bikerace.fest.FestBikeLevel;
import com.dorrevo.bikerace.fest.FestManager;
import com.dorrevo.bikerace.fest.FestUtils;
import com.dorrevo.bikerace.fest.BikeAbility;
import com.dorrevo.engine.a.PrefsCommitter;
import com.dorrevo.engine.a.Vector2;
import com.dorrevo.engine.b.Color;
import com.dorrevo.engine.c.Particle;
import com.dorrevo.engine.c.ParticleGroup;
import com.dorrevo.engine.c.Spring;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A bike is built by a factory, placed by reset (or given a shared group by attachPhysicsBody),
 * then each step the caller sets its state, calls update to pull the wheels toward the body, and
 * asks for wheel and body forces against each Board. The constructor leaves state unset (null)
 * until reset or setState runs, and CRASHED is terminal for update, which then does nothing.
 */
@SuppressLint("FloatMath")
public class Bike {

    // Order matters: types are looked up by their index.
    public enum BikeType {
        //@formatter:off
        REGULAR,
        SUPER,
        KIDS,
        GHOST,
        NINJA,
        COP,
        RETRO,
        BRONZE,
        SILVER,
        GOLD,
        GIRL,
        ACROBATIC,
        BEAT,
        SPAM,
        ULTRA,
        ZOMBIE,
        ARMY,
        HALLOWEEN,
        THANKSGIVING,
        SANTA,
        EASTER,
        /**
         * Keeps its slot in the enum even though it has no shop data; it has its own factory,
         * category and empty ability list. Removing or moving it would shift the index of every
         * later constant, which fromIndex depends on.
         */
        NOT_USED_IOS_DAILY_WORLD_BIKE_INDEX_HOLDER,
        WORLDCUP_USA,
        WORLDCUP_ENGLAND,
        WORLDCUP_AUSTRALIA,
        WORLDCUP_NETHERLANDS,
        WORLDCUP_FRANCE,
        WORLDCUP_GERMANY,
        WORLDCUP_BRAZIL,
        WORLDCUP_SPAIN,
        WORLDCUP_JAPAN,
        WORLDCUP_BELGIUM,
        WORLDCUP_MEXICO,
        WORLDCUP_ITALY,
        WORLDCUP_ARGENTINA,
        /**
         * Festival types run from FEST_COMMON1 through FEST_HOG_ALLWHEEL_EXTRACHANCE_TURBO.
         * isFestival lists exactly these, create(BikeType, Vector2) rejects them, and createFest
         * builds them instead.
         */
        FEST_COMMON1,
        FEST_PRE_REVERSE,
        FEST_PRE_UNBREAKABLE,
        FEST_PRE_ACROBATIC,
        FEST_PRE_HOG,
        FEST_PRE_ALLWHEEL,
        FEST_PRE_GHOST,
        FEST_PRE_EXTRACHANCE,
        FEST_PRE_TURBO,
        FEST_COMMON2,
        FEST_REVERSE,
        FEST_UNBREAKABLE,
        FEST_ACROBATIC,
        FEST_HOG,
        FEST_ALLWHEEL,
        FEST_GHOST,
        FEST_EXTRACHANCE,
        FEST_TURBO,
        FEST_COMMON3,
        FEST_ACROBATIC_TURBO,
        FEST_REVERSE_GHOST,
        FEST_UNBREAKABLE_ACROBATIC,
        FEST_REVERSE_UNBREAKABLE,
        FEST_ACROBATIC_HOG,
        FEST_ALLWHEEL_TURBO,
        FEST_HOG_ALLWHEEL,
        FEST_HOG_EXTRACHANCE,
        FEST_COMMON4,
        FEST_REVERSE_GHOST_TURBO,
        FEST_REVERSE_ACROBATIC_GHOST,
        FEST_REVERSE_UNBREAKABLE_ACROBATIC,
        FEST_UNBREAKABLE_ACROBATIC_HOG,
        FEST_HOG_ALLWHEEL_TURBO,
        FEST_HOG_ALLWHEEL_EXTRA_CHANCE,
        FEST_REVERSE_ACROBATIC_GHOST_TURBO,
        FEST_REVERSE_UNBREAKABLE_ACROBATIC_HOG,
        FEST_HOG_ALLWHEEL_EXTRACHANCE_TURBO,
        /**
         * These later types sit after the festival block; adding new constants at the end keeps
         * the index of every existing one unchanged.
         */
        SUPER_BOWL,
        JULY_FOURTH,
        SANTA_HOG,
        DUEL_BLUE,
        DUEL_RED,
        VALENTINES,
        RAINBOW,
        MOON;
        //@formatter:on

        public static BikeType fromIndex(final int index) {
            // Any out-of-range index, negative or too large, throws inside the array access and
            // falls back to REGULAR, so this never returns null. For example fromIndex(1) gives
            // SUPER and fromIndex(-1) gives REGULAR. values() builds a new array on every call.
            try {
                return BikeType.values()[index];
            } catch (Exception e) {
                return REGULAR;
            }
        }

        /**
         * Scans every type and every one of its store identifiers in enum order and returns the
         * first type whose list contains bikeId exactly. Types whose identifier list is empty can
         * never match. Returns null when nothing matches, so callers must check the result; a null
         * bikeId throws from equals only if some type has identifiers, because equals is called on
         * the identifier, not on bikeId.
         */
        public static BikeType findByBikeId(final Context context, final String bikeId) {
            for (final BikeType bikeType : BikeType.values()) {
                final String[] identifiers = bikeType.getIdentifiers(context);
                for (final String identifier : identifiers) {
                    if (identifier.equals(bikeId)) {
                        return bikeType;
                    }
                }
            }
            return null;
        }

        /**
         * Festival bikes always get an empty name here. Both duel colours share one string, and
         * every type not listed (world-cup types and the placeholder slot) falls to the default
         * and also returns an empty string, never null.
         */
        public String getName(final Context context) {
            if (isFestival()) {
                return "";
            }
            switch (this) {
                case REGULAR:
                    return context.getString(R.string.Shop_Item_BikeRegularName);
                case SUPER:
                    return context.getString(R.string.Shop_Item_BikeSuperName);
                case KIDS:
                    return context.getString(R.string.Shop_Item_BikeKidsName);
                case GHOST:
                    return context.getString(R.string.Shop_Item_BikeGhostName);
                case NINJA:
                    return context.getString(R.string.Shop_Item_BikeNinjaName);
                case COP:
                    return context.getString(R.string.Shop_Item_BikePoliceName);
                case RETRO:
                    return context.getString(R.string.Shop_Item_BikeRetroName);
                case BRONZE:
                    return context.getString(R.string.Shop_Item_BikeBronzeName);
                case SILVER:
                    return context.getString(R.string.Shop_Item_BikeSilverName);
                case GOLD:
                    return context.getString(R.string.Shop_Item_BikeGoldName);
                case GIRL:
                    return context.getString(R.string.Shop_Item_BikeGirlName);
                case ACROBATIC:
                    return context.getString(R.string.Shop_Item_BikeAcrobaticName);
                case BEAT:
                    return context.getString(R.string.Shop_Item_BikeBeatName);
                case SPAM:
                    return context.getString(R.string.Shop_Item_BikeFutureName);
                case ULTRA:
                    return context.getString(R.string.Shop_Item_BikeUltraName);
                case ZOMBIE:
                    return context.getString(R.string.Shop_Item_BikeZombieName);
                case ARMY:
                    return context.getString(R.string.Shop_Item_BikeArmyName);
                case HALLOWEEN:
                    return context.getString(R.string.Shop_Item_BikeHalloweenName);
                case THANKSGIVING:
                    return context.getString(R.string.Shop_Item_BikeThanksgivingName);
                case SANTA:
                    return context.getString(R.string.Shop_Item_BikeHolidayName);
                case EASTER:
                    return context.getString(R.string.Shop_Item_BikeEasterName);
                case SUPER_BOWL:
                    return context.getString(R.string.Shop_Item_BikeSuperBowlName);
                case JULY_FOURTH:
                    return context.getString(R.string.Shop_Item_BikeJulyFourthName);
                case SANTA_HOG:
                    return context.getString(R.string.Shop_Item_BikeChristmasName);
                case VALENTINES:
                    return context.getString(R.string.Shop_Item_BikeValentinesName);
                case DUEL_BLUE:
                case DUEL_RED:
                    return context.getString(R.string.Shop_Item_BikeDuelName);
                case RAINBOW:
                    return context.getString(R.string.Shop_Item_BikeRainbowName);
                case MOON:
                    return context.getString(R.string.Shop_Item_BikeMoonName);
                default:
                    return "";
            }
        }

        /**
         * Returns every store product id that unlocks this type; the first entry is the base id
         * and the rest cover discounts, gift cards and pricing-test variants. Types without an
         * entry return a new empty array, not null, so loops over the result are safe but indexing
         * element 0 is not.
         */
        public String[] getIdentifiers(final Context context) {
            switch (this) {
                // The seven SUPER ids are returned as one array, so findByBikeId maps any of these
                // discount, gift-card or pricing variants back to SUPER.
                case SUPER:
                    // @formatter:off
                    return new String[] {
                        context.getString(R.string.Shop_Item_BikeSuperID),
                        context.getString(R.string.Shop_Item_BikeSuperID_Discount40),
                        context.getString(R.string.Shop_Item_BikeSuperID_Discount50),
                        context.getString(R.string.Shop_Item_BikeSuperID_GiftCard5),
                        context.getString(R.string.Shop_Item_BikeSuperID_GiftCard10),
                        context.getString(R.string.Shop_Item_BikeSuperID_Pricing1),
                        context.getString(R.string.Shop_Item_BikeSuperID_Pricing2) };
                    // @formatter:on
                case KIDS:
                    // Kids has its base id plus the two gift-card ids, but no discount or pricing
                    // variants.
                    return new String[] { context.getString(R.string.Shop_Item_BikeKidsID), context.getString(R.string.Shop_Item_BikeKidsID_GiftCard5),
                                         context.getString(R.string.Shop_Item_BikeKidsID_GiftCard10) };
                case GHOST:
                    // @formatter:off
                    return new String[] {
                        context.getString(R.string.Shop_Item_BikeGhostID),
                        context.getString(R.string.Shop_Item_BikeGhostID_Discount40),
                        context.getString(R.string.Shop_Item_BikeGhostID_Discount50),
                        context.getString(R.string.Shop_Item_BikeGhostID_GiftCard5),
                        context.getString(R.string.Shop_Item_BikeGhostID_GiftCard10),
                        context.getString(R.string.Shop_Item_BikeGhostID_Pricing1),
                        context.getString(R.string.Shop_Item_BikeGhostID_Pricing2)};
                    // @formatter:on
                case NINJA:
                    // Ninja and, below, Acrobatic carry the two pricing-test ids alongside the
                    // base id, matching the entries getPricingLabel reads for test groups 1 and 2.
                    return new String[] { context.getString(R.string.Shop_Item_BikeNinjaID), context.getString(R.string.Shop_Item_BikeNinjaID_Pricing1),
                                         context.getString(R.string.Shop_Item_BikeNinjaID_Pricing2) };
                case COP:
                    return new String[] { context.getString(R.string.Shop_Item_BikePoliceID) };
                case RETRO:
                    return new String[] { context.getString(R.string.Shop_Item_BikeRetroID) };
                case BRONZE:
                    return new String[] { context.getString(R.string.Shop_Item_BikeBronzeID) };
                case SILVER:
                    return new String[] { context.getString(R.string.Shop_Item_BikeSilverID) };
                case GOLD:
                    return new String[] { context.getString(R.string.Shop_Item_BikeGoldID) };
                case GIRL:
                    return new String[]{ context.getString(R.string.Shop_Item_BikeGirlID) };
                case ACROBATIC:
                    return new String[]{ context.getString(R.string.Shop_Item_BikeAcrobaticID),
                                         context.getString(R.string.Shop_Item_BikeAcrobaticID_Pricing1),
                                         context.getString(R.string.Shop_Item_BikeAcrobaticID_Pricing2) };
                case BEAT:
                    return new String[] { context.getString(R.string.Shop_Item_BikeBeatID) };
                case SPAM:
                    return new String[] { context.getString(R.string.Shop_Item_BikeFutureID) };
                case ULTRA:
                    // @formatter:off
                    return new String[] {
                        context.getString(R.string.Shop_Item_BikeUltraID),
                        context.getString(R.string.Shop_Item_BikeUltraID_Discount40),
                        context.getString(R.string.Shop_Item_BikeUltraID_Discount50),
                        context.getString(R.string.Shop_Item_BikeUltraID_GiftCard5),
                        context.getString(R.string.Shop_Item_BikeUltraID_GiftCard10),
                        context.getString(R.string.Shop_Item_BikeUltraID_Pricing1),
                        context.getString(R.string.Shop_Item_BikeUltraID_Pricing2)};
                        // @formatter:on
                case ZOMBIE:
                    return new String[] { context.getString(R.string.Shop_Item_BikeZombieID) };
                case ARMY:
                    return new String[] { context.getString(R.string.Shop_Item_BikeArmyID) };
                case HALLOWEEN:
                    return new String[] { context.getString(R.string.Shop_Item_BikeHalloweenID) };
                case THANKSGIVING:
                    return new String[] { context.getString(R.string.Shop_Item_BikeThanksgivingID) };
                case SANTA:
                    return new String[] { context.getString(R.string.Shop_Item_BikeHolidayID) };
                case EASTER:
                    return new String[] { context.getString(R.string.Shop_Item_BikeEasterID) };
                case SUPER_BOWL:
                    return new String[] { context.getString(R.string.Shop_Item_BikeSuperBowlID) };
                case JULY_FOURTH:
                    return new String[] { context.getString(R.string.Shop_Item_BikeJulyFourthID) };
                case SANTA_HOG:
                    return new String[] { context.getString(R.string.Shop_Item_BikeChristmasID) };
                case VALENTINES:
                    return new String[] { context.getString(R.string.Shop_Item_BikeValentinesID) };
                default:
                    return new String[0];
            }
        }

        /**
         * Precondition: the type must list at least one identifier. For types that fall to the
         * empty default in getIdentifiers, such as REGULAR or any festival or world-cup type,
         * index 0 throws ArrayIndexOutOfBoundsException.
         */
        public String getFirstIdentifier(final Context context) {
            return getIdentifiers(context)[0];
        }

        /**
         * The store id of the bike's promotion offer. The store lists no separate promotion ids, so
         * it is empty and callers fall back to the regular offer.
         */
        public String getPromotionOfferId(final Context context) {
            return "";
        }

        /**
         * Reads which pricing-test group this player was assigned from the LevelTracker singleton,
         * keyed by the pricing test id in the settings, and turns it into a label. A null or empty
         * label is normalised to an empty string so callers only ever see a non-null result.
         */
        public String getPricingText(final Context context) {
            int pricingTestControlGroup = LevelTracker.getInstance().getTestGroup(GameConfig.SettingsKey.getPricingTestId());
            String pricingString = getPricingLabel(context, pricingTestControlGroup);
            if (pricingString == null || pricingString.isEmpty()) {
                return "";
            }

            return pricingString;
        }

        /**
         * Group 1 and group 2 each pick the matching pricing string for SUPER, GHOST, NINJA,
         * ACROBATIC and ULTRA; any other type, and any other group number (including 0 or
         * negative), yields an empty string. The label comes from the same string resources
         * getIdentifiers uses as the pricing-variant store ids.
         */
        private String getPricingLabel(final Context context, final int pricingTestControlGroup) {
            switch (pricingTestControlGroup) {
                case 1:
                    // The default label is placed before REGULAR so that every other type shares
                    // the empty-string branch. Each inner case returns, so control never falls
                    // through from case 1 into case 2.
                    switch (this) {
                        default:
                        case REGULAR:
                            return "";
                        case SUPER:
                            return context.getString(R.string.Shop_Item_BikeSuperID_Pricing1);
                        case GHOST:
                            return context.getString(R.string.Shop_Item_BikeGhostID_Pricing1);
                        case NINJA:
                            return context.getString(R.string.Shop_Item_BikeNinjaID_Pricing1);
                        case ACROBATIC:
                            return context.getString(R.string.Shop_Item_BikeAcrobaticID_Pricing1);
                        case ULTRA:
                            return context.getString(R.string.Shop_Item_BikeUltraID_Pricing1);
                    }
                case 2:
                    switch (this) {
                        default:
                        case REGULAR:
                            return "";
                        case SUPER:
                            return context.getString(R.string.Shop_Item_BikeSuperID_Pricing2);
                        case GHOST:
                            return context.getString(R.string.Shop_Item_BikeGhostID_Pricing2);
                        case NINJA:
                            return context.getString(R.string.Shop_Item_BikeNinjaID_Pricing2);
                        case ACROBATIC:
                            return context.getString(R.string.Shop_Item_BikeAcrobaticID_Pricing2);
                        case ULTRA:
                            return context.getString(R.string.Shop_Item_BikeUltraID_Pricing2);
                    }
                default:
                    return "";
            }
        }

        /**
         * All holiday types share one special description and skip the switch. Types that are
         * neither holiday nor listed below, such as REGULAR, world-cup and festival types, get
         * null, so callers must handle a missing description.
         */
        public String getDescription(final Context context) {
            if (isHoliday()) {
                return context.getString(R.string.ShopOffer_BikeSpecial_Description);
            }
            switch (this) {
                case SUPER:
                    return context.getString(R.string.ShopOffer_BikeSuper_Description);
                case KIDS:
                    return context.getString(R.string.ShopOffer_BikeKids_Description);
                case GHOST:
                    return context.getString(R.string.ShopOffer_BikeGhost_Description);
                case NINJA:
                    return context.getString(R.string.ShopOffer_BikeNinja_Description);
                case COP:
                    return context.getString(R.string.ShopOffer_BikePolice_Description);
                case RETRO:
                    return context.getString(R.string.ShopOffer_BikeRetro_Description);
                case BRONZE:
                    return context.getString(R.string.ShopOffer_BikeBronze_Description);
                case SILVER:
                    return context.getString(R.string.ShopOffer_BikeSilver_Description);
                case GOLD:
                    return context.getString(R.string.ShopOffer_BikeGold_Description);
                case GIRL:
                    return context.getString(R.string.ShopOffer_BikeGirl_Description);
                case ACROBATIC:
                    return context.getString(R.string.ShopOffer_BikeAcrobatic_Description);
                case BEAT:
                    return context.getString(R.string.ShopOffer_BikeBeat_Description);
                case SPAM:
                    return context.getString(R.string.ShopOffer_BikeFuture_Description);
                case ULTRA:
                    return context.getString(R.string.ShopOffer_BikeUltra_Description);
                case ZOMBIE:
                    return context.getString(R.string.ShopOffer_BikeZombie_Description);
                case ARMY:
                    return context.getString(R.string.ShopOffer_BikeArmy_Description);
                default:
                    return null;
            }
        }

        /**
         * Returns the bike's size, which matches the first constructor argument its factory passes
         * (maxSteer in the constructor). Festival types take their size from the festival
         * definition: a definition that lists TURBO gives SUPER's size, while a missing
         * definition, a null ability array or no TURBO gives REGULAR's size. The recursion ends at
         * once because REGULAR and SUPER are not festival types.
         */
        public float getSize() {
            if (isFestival()) {
                // The definitions map is keyed by BikeType and its value is cast to
                // FestDefinition; a type with no entry yields null and is handled just below.
                FestBikeLevel.FestDefinition festDef = (FestBikeLevel.FestDefinition) FestManager.getInstance().getBikeDefinitions().get(this);
                if (festDef == null) {
                    return REGULAR.getSize();
                }
                BikeAbility[] bikeAbilities = festDef.getAbilities();
                if (bikeAbilities == null) {
                    return REGULAR.getSize();
                }
                // Only the presence of TURBO matters; other abilities do not change the size. For
                // example FEST_ALLWHEEL_TURBO's definition would give 132, FEST_HOG would give 44.
                for (BikeAbility bikeAbility : bikeAbilities) {
                    if (bikeAbility == BikeAbility.TURBO) {
                        return SUPER.getSize();
                    }
                }
                return REGULAR.getSize();
            }
            // REGULAR and default come first, so any type not listed, including DUEL_BLUE,
            // DUEL_RED and the placeholder slot, also gets 44.
            switch (this) {
                case REGULAR:
                default:
                    // 0.44 × 100 evaluates to 44, the width createRegular passes.
                    return 0.44f * 100.0f;

                case SUPER:
                case WORLDCUP_USA:
                    // 132 is three times 44 and equals the width passed by createSuper and
                    // createWorldCupUsa.
                    return 132.0f;

                case NINJA:
                case BRONZE:
                case SILVER:
                case GOLD:
                case RETRO:
                case KIDS:
                case GHOST:
                case GIRL:
                case COP:
                case ACROBATIC:
                case BEAT:
                case SPAM:
                case WORLDCUP_FRANCE:
                case WORLDCUP_NETHERLANDS:
                case WORLDCUP_GERMANY:
                case WORLDCUP_SPAIN:
                case WORLDCUP_JAPAN:
                case WORLDCUP_BELGIUM:
                case WORLDCUP_MEXICO:
                case WORLDCUP_ARGENTINA:
                case ZOMBIE:
                case ARMY:
                case HALLOWEEN:
                case EASTER:
                case THANKSGIVING:
                case SUPER_BOWL:
                case SANTA_HOG:
                case VALENTINES:
                case RAINBOW:
                case SANTA:
                case JULY_FOURTH:
                case MOON:
                    return 0.44f * 100.0f;

                case ULTRA:
                    // 0.44 × 3.5 × 100 gives 154, the width createUltra passes.
                    return 0.44f * 3.5f * 100.0f;

                // These four world-cup sizes are 44 scaled by 2.2, 1.2, 1.3 and 1.4 (96.8, 52.8,
                // 57.2, 61.6) and must stay equal to the widths in their factories so size and
                // physics agree.
                case WORLDCUP_ENGLAND:
                    return 96.8f;
                case WORLDCUP_AUSTRALIA:
                    return 52.800003f;
                case WORLDCUP_BRAZIL:
                    return 57.199997f;
                case WORLDCUP_ITALY:
                    return 61.6f;
            }
        }

        /**
         * Festival types take their card icon from FestUtils instead of this table. Every other
         * type has its own shop or world-cup drawable, and anything unlisted (for example the
         * placeholder slot) shows the regular bike's image.
         */
        public int getImageRes() {
            if (isFestival()) {
                return FestUtils.cardIconRes(this);
            }
            switch (this) {
                case REGULAR:
                    return R.drawable.shop_regular;
                case SUPER:
                    return R.drawable.shop_super;
                case KIDS:
                    return R.drawable.shop_kids;
                case GHOST:
                    return R.drawable.shop_ghost;
                case NINJA:
                    return R.drawable.shop_ninja;
                case COP:
                    return R.drawable.shop_police;
                case RETRO:
                    return R.drawable.shop_retro;
                case BRONZE:
                    return R.drawable.shop_bronze;
                case SILVER:
                    return R.drawable.shop_silver;
                case GOLD:
                    return R.drawable.shop_gold;
                case GIRL:
                    return R.drawable.shop_girl;
                case ACROBATIC:
                    return R.drawable.shop_acrobatic;
                case BEAT:
                    return R.drawable.shop_beat;
                case SPAM:
                    return R.drawable.shop_future;
                case ULTRA:
                    return R.drawable.shop_ultra;
                case ZOMBIE:
                    return R.drawable.shop_zombie;
                case ARMY:
                    return R.drawable.shop_army;
                case HALLOWEEN:
                    return R.drawable.shop_halloween;
                case THANKSGIVING:
                    return R.drawable.shop_thanksgiving;
                case SANTA:
                    return R.drawable.shop_holiday;
                case EASTER:
                    return R.drawable.shop_easter;
                case SUPER_BOWL:
                    return R.drawable.shop_super_bowl;
                case JULY_FOURTH:
                    return R.drawable.shop_july_fourth;
                case SANTA_HOG:
                    return R.drawable.shop_santa_hog;
                case VALENTINES:
                    return R.drawable.shop_valentines;
                case DUEL_BLUE:
                    return R.drawable.shop_duel_blue;
                case DUEL_RED:
                    return R.drawable.shop_duel_red;
                case RAINBOW:
                    return R.drawable.shop_rainbow;
                case MOON:
                    return R.drawable.shop_moon;
                case WORLDCUP_USA:
                    return R.drawable.copa_usa01_final;
                case WORLDCUP_ENGLAND:
                    return R.drawable.copa_inglaterra01_final;
                case WORLDCUP_AUSTRALIA:
                    return R.drawable.copa_australia01_final;
                case WORLDCUP_NETHERLANDS:
                    return R.drawable.copa_holanda01_final;
                case WORLDCUP_FRANCE:
                    return R.drawable.copa_franca01_final;
                case WORLDCUP_GERMANY:
                    return R.drawable.copa_alemanha01_final;
                case WORLDCUP_BRAZIL:
                    return R.drawable.copa_brasil01_final;
                case WORLDCUP_SPAIN:
                    return R.drawable.copa_espanha01_final;
                case WORLDCUP_JAPAN:
                    return R.drawable.copa_japao01_final;
                case WORLDCUP_BELGIUM:
                    return R.drawable.copa_belgium01_final;
                case WORLDCUP_MEXICO:
                    return R.drawable.copa_mexico01_final;
                case WORLDCUP_ITALY:
                    return R.drawable.copa_italy01_final;
                case WORLDCUP_ARGENTINA:
                    return R.drawable.copa_argentina01_final;
                default:
                    return R.drawable.shop_regular;
            }
        }

        /**
         * Only the original shop line, REGULAR through ARMY, counts as purchasable. Holiday,
         * world-cup, festival, duel and later types return false, and the static purchasableTypes
         * list is built from this test.
         */
        public boolean isPurchasable() {
            switch (this) {
                case REGULAR:
                case SUPER:
                case KIDS:
                case GHOST:
                case NINJA:
                case COP:
                case RETRO:
                case BRONZE:
                case SILVER:
                case GOLD:
                case GIRL:
                case ACROBATIC:
                case BEAT:
                case SPAM:
                case ULTRA:
                case ZOMBIE:
                case ARMY:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * The holiday group picks the shared special description in getDescription. RAINBOW, MOON
         * and the duel types are not part of it.
         */
        public boolean isHoliday() {
            switch (this) {
                case HALLOWEEN:
                case THANKSGIVING:
                case SANTA:
                case EASTER:
                case SUPER_BOWL:
                case JULY_FOURTH:
                case SANTA_HOG:
                case VALENTINES:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Lists all thirteen world-cup constants; the static worldCupTypes list is filled from
         * this test for types that are not purchasable.
         */
        public boolean isWorldCup() {
            switch (this) {
                case WORLDCUP_USA:
                case WORLDCUP_ENGLAND:
                case WORLDCUP_AUSTRALIA:
                case WORLDCUP_NETHERLANDS:
                case WORLDCUP_FRANCE:
                case WORLDCUP_GERMANY:
                case WORLDCUP_BRAZIL:
                case WORLDCUP_SPAIN:
                case WORLDCUP_JAPAN:
                case WORLDCUP_BELGIUM:
                case WORLDCUP_MEXICO:
                case WORLDCUP_ITALY:
                case WORLDCUP_ARGENTINA:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * True for the festival block only. Many other methods branch on it first: getName returns
         * empty, getSize and getImageRes defer to festival data, and create(BikeType, Vector2)
         * throws.
         */
        public boolean isFestival() {
            switch (this) {
                case FEST_COMMON1:
                case FEST_PRE_REVERSE:
                case FEST_PRE_UNBREAKABLE:
                case FEST_PRE_ACROBATIC:
                case FEST_PRE_HOG:
                case FEST_PRE_ALLWHEEL:
                case FEST_PRE_GHOST:
                case FEST_PRE_EXTRACHANCE:
                case FEST_PRE_TURBO:
                case FEST_COMMON2:
                case FEST_REVERSE:
                case FEST_UNBREAKABLE:
                case FEST_ACROBATIC:
                case FEST_HOG:
                case FEST_ALLWHEEL:
                case FEST_GHOST:
                case FEST_EXTRACHANCE:
                case FEST_TURBO:
                case FEST_COMMON3:
                case FEST_ACROBATIC_TURBO:
                case FEST_REVERSE_GHOST:
                case FEST_UNBREAKABLE_ACROBATIC:
                case FEST_REVERSE_UNBREAKABLE:
                case FEST_ACROBATIC_HOG:
                case FEST_ALLWHEEL_TURBO:
                case FEST_HOG_ALLWHEEL:
                case FEST_HOG_EXTRACHANCE:
                case FEST_COMMON4:
                case FEST_REVERSE_GHOST_TURBO:
                case FEST_REVERSE_ACROBATIC_GHOST:
                case FEST_REVERSE_UNBREAKABLE_ACROBATIC:
                case FEST_UNBREAKABLE_ACROBATIC_HOG:
                case FEST_HOG_ALLWHEEL_TURBO:
                case FEST_HOG_ALLWHEEL_EXTRA_CHANCE:
                case FEST_REVERSE_ACROBATIC_GHOST_TURBO:
                case FEST_REVERSE_UNBREAKABLE_ACROBATIC_HOG:
                case FEST_HOG_ALLWHEEL_EXTRACHANCE_TURBO:
                    return true;
                default:
                    return false;
            }
        }
        
    }

    /**
     * The control state of a bike. setState turns ACCELERATING and BRAKING into wheel spin, the
     * force methods read it each step, and CRASHED also removes the body particle from the group.
     */
    public static enum BikeState {
        //@formatter:off
        ACCELERATING,
        BRAKING,
        IDLE,
        CRASHED
        //@formatter:on
    }

    /**
     * Groups bike types by shared behaviour. Several types map onto one category through
     * categoryByType, and some categories exist only for combined festival abilities.
     */
    public static enum BikeCategory {
        //@formatter:off
        NORMAL,
        SUPER,
        ULTRA,
        GHOST,
        ACROBATIC,
        KIDS,
        HOG,
        ZOMBIE,
        REVERSE,
        WORLDCUP_AUSTRALIA,
        WORLDCUP_ITALY,
        WORLDCUP_BRAZIL,
        WORLDCUP_ENGLAND,
        WORLDCUP_USA,
        FEST_ALLWHEEL,
        FEST_TURBO,
        FEST_ACROBATIC_TURBO,
        FEST_REVERSE_GHOST,
        FEST_UNBREAKABLE_ACROBATIC,
        FEST_REVERSE_UNBREAKABLE,
        FEST_ACROBATIC_HOG,
        FEST_ALLWHEEL_TURBO,
        FEST_HOG_ALLWHEEL,
        FEST_REVERSE_GHOST_TURBO,
        FEST_REVERSE_ACROBATIC_GHOST,
        FEST_REVERSE_UNBREAKABLE_ACROBATIC,
        FEST_UNBREAKABLE_ACROBATIC_HOG,
        FEST_HOG_ALLWHEEL_TURBO,
        FEST_REVERSE_ACROBATIC_GHOST_TURBO, 
        FEST_REVERSE_UNBREAKABLE_ACROBATIC_HOG
        //@formatter:on
    }

    /**
     * Maps every BikeType to its category. The static block further down calls get(type).equals on
     * every type, so a new BikeType without an entry here makes class loading fail with a
     * NullPointerException.
     */
    public static final Map<BikeType, BikeCategory> categoryByType;
    static {
        // Filled in a temporary HashMap and wrapped at the end, so the public map cannot be
        // modified after class load; static blocks run in source order, so this map is complete
        // before the list-building block reads it.
        Map<BikeType, BikeCategory> tempMap = new HashMap<BikeType, BikeCategory>();
        tempMap.put(BikeType.REGULAR, BikeCategory.NORMAL);
        tempMap.put(BikeType.SUPER, BikeCategory.SUPER);
        tempMap.put(BikeType.KIDS, BikeCategory.KIDS);
        tempMap.put(BikeType.GHOST, BikeCategory.GHOST);
        tempMap.put(BikeType.NINJA, BikeCategory.NORMAL);
        tempMap.put(BikeType.COP, BikeCategory.NORMAL);
        tempMap.put(BikeType.RETRO, BikeCategory.NORMAL);
        tempMap.put(BikeType.BRONZE, BikeCategory.NORMAL);
        tempMap.put(BikeType.SILVER, BikeCategory.NORMAL);
        tempMap.put(BikeType.GOLD, BikeCategory.NORMAL);
        tempMap.put(BikeType.GIRL, BikeCategory.NORMAL);
        tempMap.put(BikeType.ACROBATIC, BikeCategory.ACROBATIC);
        // BEAT and ARMY share the HOG category with the festival hog bike; the category is
        // independent of the hog flag held in hogFlagByType.
        tempMap.put(BikeType.BEAT, BikeCategory.HOG);
        tempMap.put(BikeType.SPAM, BikeCategory.NORMAL);
        tempMap.put(BikeType.ULTRA, BikeCategory.ULTRA);
        tempMap.put(BikeType.ZOMBIE, BikeCategory.ZOMBIE);
        tempMap.put(BikeType.ARMY, BikeCategory.HOG);
        tempMap.put(BikeType.HALLOWEEN, BikeCategory.NORMAL);
        tempMap.put(BikeType.THANKSGIVING, BikeCategory.NORMAL);
        tempMap.put(BikeType.SANTA, BikeCategory.REVERSE);
        // SANTA_HOG reuses the festival acrobatic-hog category, while its ability list below adds
        // REVERSE as well.
        tempMap.put(BikeType.SANTA_HOG, BikeCategory.FEST_ACROBATIC_HOG);
        tempMap.put(BikeType.EASTER, BikeCategory.NORMAL);
        tempMap.put(BikeType.NOT_USED_IOS_DAILY_WORLD_BIKE_INDEX_HOLDER, BikeCategory.NORMAL);

        tempMap.put(BikeType.WORLDCUP_USA, BikeCategory.WORLDCUP_USA);
        tempMap.put(BikeType.WORLDCUP_ENGLAND, BikeCategory.WORLDCUP_ENGLAND);
        tempMap.put(BikeType.WORLDCUP_AUSTRALIA, BikeCategory.WORLDCUP_AUSTRALIA);
        tempMap.put(BikeType.WORLDCUP_NETHERLANDS, BikeCategory.NORMAL);
        tempMap.put(BikeType.WORLDCUP_FRANCE, BikeCategory.NORMAL);
        tempMap.put(BikeType.WORLDCUP_GERMANY, BikeCategory.NORMAL);
        tempMap.put(BikeType.WORLDCUP_BRAZIL, BikeCategory.WORLDCUP_BRAZIL);
        tempMap.put(BikeType.WORLDCUP_SPAIN, BikeCategory.NORMAL);
        tempMap.put(BikeType.WORLDCUP_JAPAN, BikeCategory.NORMAL);
        tempMap.put(BikeType.WORLDCUP_BELGIUM, BikeCategory.NORMAL);
        tempMap.put(BikeType.WORLDCUP_MEXICO, BikeCategory.NORMAL);
        tempMap.put(BikeType.WORLDCUP_ITALY, BikeCategory.WORLDCUP_ITALY);
        tempMap.put(BikeType.WORLDCUP_ARGENTINA, BikeCategory.NORMAL);
        
        // The festival common and PRE_ types all fall into NORMAL, so they also land in
        // normalTypes.
        tempMap.put(BikeType.FEST_COMMON1, BikeCategory.NORMAL);
        tempMap.put(BikeType.FEST_PRE_REVERSE, BikeCategory.NORMAL);
        tempMap.put(BikeType.FEST_PRE_UNBREAKABLE, BikeCategory.NORMAL);
        tempMap.put(BikeType.FEST_PRE_ACROBATIC, BikeCategory.NORMAL);
        tempMap.put(BikeType.FEST_PRE_HOG, BikeCategory.NORMAL);
        tempMap.put(BikeType.FEST_PRE_ALLWHEEL, BikeCategory.NORMAL);
        tempMap.put(BikeType.FEST_PRE_GHOST, BikeCategory.NORMAL);
        tempMap.put(BikeType.FEST_PRE_EXTRACHANCE, BikeCategory.NORMAL);
        tempMap.put(BikeType.FEST_PRE_TURBO, BikeCategory.NORMAL);
        tempMap.put(BikeType.FEST_COMMON2, BikeCategory.NORMAL);
        tempMap.put(BikeType.FEST_REVERSE, BikeCategory.REVERSE);
        // FEST_UNBREAKABLE shares the ZOMBIE category, matching ZOMBIE's single UNBREAKABLE
        // ability.
        tempMap.put(BikeType.FEST_UNBREAKABLE, BikeCategory.ZOMBIE);
        tempMap.put(BikeType.FEST_ACROBATIC, BikeCategory.ACROBATIC);
        tempMap.put(BikeType.FEST_HOG, BikeCategory.HOG);
        tempMap.put(BikeType.FEST_ALLWHEEL, BikeCategory.FEST_ALLWHEEL);
        tempMap.put(BikeType.FEST_GHOST, BikeCategory.GHOST);
        tempMap.put(BikeType.FEST_EXTRACHANCE, BikeCategory.NORMAL);
        tempMap.put(BikeType.FEST_TURBO, BikeCategory.FEST_TURBO);
        tempMap.put(BikeType.FEST_COMMON3, BikeCategory.NORMAL);
        tempMap.put(BikeType.FEST_ACROBATIC_TURBO, BikeCategory.FEST_ACROBATIC_TURBO);
        tempMap.put(BikeType.FEST_REVERSE_GHOST, BikeCategory.FEST_REVERSE_GHOST);
        tempMap.put(BikeType.FEST_UNBREAKABLE_ACROBATIC, BikeCategory.FEST_UNBREAKABLE_ACROBATIC);
        tempMap.put(BikeType.FEST_REVERSE_UNBREAKABLE, BikeCategory.FEST_REVERSE_UNBREAKABLE);
        tempMap.put(BikeType.FEST_ACROBATIC_HOG, BikeCategory.FEST_ACROBATIC_HOG);
        tempMap.put(BikeType.FEST_ALLWHEEL_TURBO, BikeCategory.FEST_ALLWHEEL_TURBO);
        tempMap.put(BikeType.FEST_HOG_ALLWHEEL, BikeCategory.FEST_HOG_ALLWHEEL);
        // No category carries EXTRACHANCE, so combinations with it collapse to the category
        // without it: FEST_HOG_EXTRACHANCE becomes HOG, and the two longer hog/allwheel
        // extra-chance types become FEST_HOG_ALLWHEEL and FEST_HOG_ALLWHEEL_TURBO.
        tempMap.put(BikeType.FEST_HOG_EXTRACHANCE, BikeCategory.HOG);
        tempMap.put(BikeType.FEST_COMMON4, BikeCategory.NORMAL);
        tempMap.put(BikeType.FEST_REVERSE_GHOST_TURBO, BikeCategory.FEST_REVERSE_GHOST_TURBO);
        tempMap.put(BikeType.FEST_REVERSE_ACROBATIC_GHOST, BikeCategory.FEST_REVERSE_ACROBATIC_GHOST);
        tempMap.put(BikeType.FEST_REVERSE_UNBREAKABLE_ACROBATIC, BikeCategory.FEST_REVERSE_UNBREAKABLE_ACROBATIC);
        tempMap.put(BikeType.FEST_UNBREAKABLE_ACROBATIC_HOG, BikeCategory.FEST_UNBREAKABLE_ACROBATIC_HOG);
        tempMap.put(BikeType.FEST_HOG_ALLWHEEL_TURBO, BikeCategory.FEST_HOG_ALLWHEEL_TURBO);
        tempMap.put(BikeType.FEST_HOG_ALLWHEEL_EXTRA_CHANCE, BikeCategory.FEST_HOG_ALLWHEEL);
        tempMap.put(BikeType.FEST_REVERSE_ACROBATIC_GHOST_TURBO, BikeCategory.FEST_REVERSE_ACROBATIC_GHOST_TURBO);
        tempMap.put(BikeType.FEST_REVERSE_UNBREAKABLE_ACROBATIC_HOG, BikeCategory.FEST_REVERSE_UNBREAKABLE_ACROBATIC_HOG);
        tempMap.put(BikeType.FEST_HOG_ALLWHEEL_EXTRACHANCE_TURBO, BikeCategory.FEST_HOG_ALLWHEEL_TURBO);
        
        tempMap.put(BikeType.SUPER_BOWL, BikeCategory.NORMAL);
        // JULY_FOURTH is the only holiday bike given a non-normal category here, matching its
        // ACROBATIC ability and the heavier mass in its factory.
        tempMap.put(BikeType.JULY_FOURTH, BikeCategory.ACROBATIC);
        tempMap.put(BikeType.VALENTINES, BikeCategory.NORMAL);
        tempMap.put(BikeType.DUEL_BLUE, BikeCategory.NORMAL);
        tempMap.put(BikeType.DUEL_RED, BikeCategory.NORMAL);
        tempMap.put(BikeType.RAINBOW, BikeCategory.NORMAL);
        tempMap.put(BikeType.MOON, BikeCategory.NORMAL);

        // The wrapper stops puts and removes through categoryByType; the enum values stored are
        // immutable anyway.
        categoryByType = Collections.unmodifiableMap(tempMap);
    }

    /**
     * Maps each type to the abilities it grants. Every type has an entry, and types without
     * abilities get an empty array rather than null, so callers can loop without a null check.
     */
    public static final Map<BikeType, BikeAbility[]> abilitiesByType;
    static {
        Map<BikeType, BikeAbility[]> tempMap = new HashMap<Bike.BikeType, BikeAbility[]>();
        // A fresh empty array per entry. The unmodifiable wrapper below does not protect array
        // contents, so writing into any of these arrays changes it for every reader.
        tempMap.put(BikeType.REGULAR, new BikeAbility[] {});
        tempMap.put(BikeType.SUPER, new BikeAbility[] { BikeAbility.UNBREAKABLE });
        tempMap.put(BikeType.KIDS, new BikeAbility[] { BikeAbility.UNBREAKABLE, BikeAbility.LOWGRAVITY });
        tempMap.put(BikeType.GHOST, new BikeAbility[] { BikeAbility.GHOST });
        tempMap.put(BikeType.NINJA, new BikeAbility[] {});
        tempMap.put(BikeType.COP, new BikeAbility[] {});
        tempMap.put(BikeType.RETRO, new BikeAbility[] {});
        tempMap.put(BikeType.BRONZE, new BikeAbility[] {});
        tempMap.put(BikeType.SILVER, new BikeAbility[] {});
        tempMap.put(BikeType.GOLD, new BikeAbility[] {});
        tempMap.put(BikeType.GIRL, new BikeAbility[] {});
        tempMap.put(BikeType.ACROBATIC, new BikeAbility[] { BikeAbility.ACROBATIC });
        tempMap.put(BikeType.BEAT, new BikeAbility[] { BikeAbility.HOG });
        tempMap.put(BikeType.SPAM, new BikeAbility[] {});
        // ULTRA carries three abilities at once, the most of any shop bike.
        tempMap.put(BikeType.ULTRA, new BikeAbility[] { BikeAbility.GHOST, BikeAbility.HOG, BikeAbility.ACROBATIC });
        tempMap.put(BikeType.ZOMBIE, new BikeAbility[] { BikeAbility.UNBREAKABLE });
        tempMap.put(BikeType.ARMY, new BikeAbility[] { BikeAbility.HOG });
        tempMap.put(BikeType.HALLOWEEN, new BikeAbility[] {});
        tempMap.put(BikeType.THANKSGIVING, new BikeAbility[] {});
        tempMap.put(BikeType.SANTA, new BikeAbility[] { BikeAbility.REVERSE });
        // SANTA_HOG has HOG and REVERSE as abilities even though hogFlagByType leaves it false;
        // its factory passes reversed and the wider wheel spacing directly.
        tempMap.put(BikeType.SANTA_HOG, new BikeAbility[] { BikeAbility.REVERSE, BikeAbility.HOG, BikeAbility.ACROBATIC });
        tempMap.put(BikeType.EASTER, new BikeAbility[] {});
        tempMap.put(BikeType.NOT_USED_IOS_DAILY_WORLD_BIKE_INDEX_HOLDER, new BikeAbility[] {});

        tempMap.put(BikeType.WORLDCUP_USA, new BikeAbility[] {});
        tempMap.put(BikeType.WORLDCUP_ENGLAND, new BikeAbility[] {});
        tempMap.put(BikeType.WORLDCUP_AUSTRALIA, new BikeAbility[] {});
        tempMap.put(BikeType.WORLDCUP_NETHERLANDS, new BikeAbility[] {});
        tempMap.put(BikeType.WORLDCUP_FRANCE, new BikeAbility[] {});
        tempMap.put(BikeType.WORLDCUP_GERMANY, new BikeAbility[] {});
        tempMap.put(BikeType.WORLDCUP_BRAZIL, new BikeAbility[] {});
        tempMap.put(BikeType.WORLDCUP_SPAIN, new BikeAbility[] {});
        tempMap.put(BikeType.WORLDCUP_JAPAN, new BikeAbility[] {});
        tempMap.put(BikeType.WORLDCUP_BELGIUM, new BikeAbility[] {});
        tempMap.put(BikeType.WORLDCUP_MEXICO, new BikeAbility[] {});
        tempMap.put(BikeType.WORLDCUP_ITALY, new BikeAbility[] {});
        tempMap.put(BikeType.WORLDCUP_ARGENTINA, new BikeAbility[] {});

        tempMap.put(BikeType.FEST_COMMON1, new BikeAbility[] {});
        tempMap.put(BikeType.FEST_PRE_REVERSE, new BikeAbility[] {});
        tempMap.put(BikeType.FEST_PRE_UNBREAKABLE, new BikeAbility[] {});
        tempMap.put(BikeType.FEST_PRE_ACROBATIC, new BikeAbility[] {});
        tempMap.put(BikeType.FEST_PRE_HOG, new BikeAbility[] {});
        tempMap.put(BikeType.FEST_PRE_ALLWHEEL, new BikeAbility[] {});
        tempMap.put(BikeType.FEST_PRE_GHOST, new BikeAbility[] {});
        tempMap.put(BikeType.FEST_PRE_EXTRACHANCE, new BikeAbility[] {});
        tempMap.put(BikeType.FEST_PRE_TURBO, new BikeAbility[] {});
        tempMap.put(BikeType.FEST_COMMON2, new BikeAbility[] {});
        tempMap.put(BikeType.FEST_REVERSE, new BikeAbility[] { BikeAbility.REVERSE });
        tempMap.put(BikeType.FEST_UNBREAKABLE, new BikeAbility[] { BikeAbility.UNBREAKABLE });
        tempMap.put(BikeType.FEST_ACROBATIC, new BikeAbility[] { BikeAbility.ACROBATIC });
        tempMap.put(BikeType.FEST_HOG, new BikeAbility[] { BikeAbility.HOG });
        tempMap.put(BikeType.FEST_ALLWHEEL, new BikeAbility[] { BikeAbility.ALLWHEEL });
        tempMap.put(BikeType.FEST_GHOST, new BikeAbility[] { BikeAbility.GHOST });
        tempMap.put(BikeType.FEST_EXTRACHANCE, new BikeAbility[] { BikeAbility.EXTRACHANCE });
        tempMap.put(BikeType.FEST_TURBO, new BikeAbility[] { BikeAbility.TURBO });
        tempMap.put(BikeType.FEST_COMMON3, new BikeAbility[] {});
        // Combined festival types list their abilities in the order shown; getSize only checks
        // whether TURBO appears anywhere in the festival definition, so order has no effect there.
        tempMap.put(BikeType.FEST_ACROBATIC_TURBO, new BikeAbility[] { BikeAbility.TURBO, BikeAbility.ACROBATIC });
        tempMap.put(BikeType.FEST_REVERSE_GHOST, new BikeAbility[] { BikeAbility.REVERSE, BikeAbility.GHOST });
        tempMap.put(BikeType.FEST_UNBREAKABLE_ACROBATIC, new BikeAbility[] { BikeAbility.UNBREAKABLE, BikeAbility.ACROBATIC });
        tempMap.put(BikeType.FEST_REVERSE_UNBREAKABLE, new BikeAbility[] { BikeAbility.REVERSE, BikeAbility.UNBREAKABLE });
        tempMap.put(BikeType.FEST_ACROBATIC_HOG, new BikeAbility[] { BikeAbility.ACROBATIC, BikeAbility.HOG });
        tempMap.put(BikeType.FEST_ALLWHEEL_TURBO, new BikeAbility[] { BikeAbility.TURBO, BikeAbility.ALLWHEEL });
        tempMap.put(BikeType.FEST_HOG_ALLWHEEL, new BikeAbility[] { BikeAbility.HOG, BikeAbility.ALLWHEEL });
        tempMap.put(BikeType.FEST_HOG_EXTRACHANCE, new BikeAbility[] { BikeAbility.HOG, BikeAbility.EXTRACHANCE });
        tempMap.put(BikeType.FEST_COMMON4, new BikeAbility[] {});
        tempMap.put(BikeType.FEST_REVERSE_GHOST_TURBO, new BikeAbility[] { BikeAbility.REVERSE, BikeAbility.GHOST, BikeAbility.TURBO });
        tempMap.put(BikeType.FEST_REVERSE_ACROBATIC_GHOST, new BikeAbility[] { BikeAbility.REVERSE, BikeAbility.ACROBATIC, BikeAbility.GHOST });
        tempMap.put(BikeType.FEST_REVERSE_UNBREAKABLE_ACROBATIC, new BikeAbility[] { BikeAbility.REVERSE, BikeAbility.UNBREAKABLE, BikeAbility.ACROBATIC });
        tempMap.put(BikeType.FEST_UNBREAKABLE_ACROBATIC_HOG, new BikeAbility[] { BikeAbility.UNBREAKABLE, BikeAbility.ACROBATIC, BikeAbility.HOG });
        tempMap.put(BikeType.FEST_HOG_ALLWHEEL_TURBO, new BikeAbility[] { BikeAbility.HOG, BikeAbility.ALLWHEEL, BikeAbility.TURBO });
        tempMap.put(BikeType.FEST_HOG_ALLWHEEL_EXTRA_CHANCE, new BikeAbility[] { BikeAbility.HOG, BikeAbility.ALLWHEEL, BikeAbility.EXTRACHANCE });
        tempMap.put(BikeType.FEST_REVERSE_ACROBATIC_GHOST_TURBO, new BikeAbility[] { BikeAbility.REVERSE, BikeAbility.ACROBATIC, BikeAbility.GHOST, BikeAbility.TURBO });
        tempMap.put(BikeType.FEST_REVERSE_UNBREAKABLE_ACROBATIC_HOG, new BikeAbility[] { BikeAbility.REVERSE, BikeAbility.UNBREAKABLE, BikeAbility.ACROBATIC, BikeAbility.HOG });
        tempMap.put(BikeType.FEST_HOG_ALLWHEEL_EXTRACHANCE_TURBO, new BikeAbility[] { BikeAbility.HOG, BikeAbility.ALLWHEEL, BikeAbility.EXTRACHANCE, BikeAbility.TURBO });
        
        tempMap.put(BikeType.SUPER_BOWL, new BikeAbility[] {});
        tempMap.put(BikeType.JULY_FOURTH, new BikeAbility[] { BikeAbility.ACROBATIC });
        tempMap.put(BikeType.VALENTINES, new BikeAbility[] {});
        tempMap.put(BikeType.DUEL_BLUE, new BikeAbility[] {});
        tempMap.put(BikeType.DUEL_RED, new BikeAbility[] {});
        tempMap.put(BikeType.RAINBOW, new BikeAbility[] {});
        tempMap.put(BikeType.MOON, new BikeAbility[] {});

        // Only the map itself is read-only; see the note on the arrays above.
        abilitiesByType = Collections.unmodifiableMap(tempMap);
    }

    /**
     * Three derived lists, each in enum order. purchasableTypes and worldCupTypes never share a
     * type; normalTypes is computed separately and can overlap either.
     */
    final public static List<BikeType> purchasableTypes;
    final public static List<BikeType> worldCupTypes;
    final public static List<BikeType> normalTypes;
    static {
        List<BikeType> purchasableBuilder = new ArrayList<Bike.BikeType>();
        List<BikeType> worldCupBuilder = new ArrayList<Bike.BikeType>();
        List<BikeType> normalBuilder = new ArrayList<Bike.BikeType>();

        // Walks types in declaration order, so each list keeps enum order.
        for (BikeType type : BikeType.values()) {
            // The else-if means a type that is purchasable is never checked for world cup; the two
            // groups do not overlap in the shown switches, so the result is the same as two
            // separate tests.
            if (type.isPurchasable()) {
                purchasableBuilder.add(type);
            } else if (type.isWorldCup()) {
                worldCupBuilder.add(type);
            }

            // Requires a categoryByType entry for every type, otherwise get returns null and
            // equals throws during class initialisation. For example REGULAR, NINJA,
            // WORLDCUP_FRANCE and FEST_COMMON1 all land here, while SUPER and FEST_HOG do not.
            if (categoryByType.get(type).equals(BikeCategory.NORMAL)) {
                normalBuilder.add(type);
            }
        }

        purchasableTypes = Collections.unmodifiableList(purchasableBuilder);
        worldCupTypes = Collections.unmodifiableList(worldCupBuilder);
        normalTypes = Collections.unmodifiableList(normalBuilder);
    }

    /**
     * Decides the isHog field of each bike and, in createFest, whether the wider wheel spacing is
     * used. Only festival types with HOG in their name are true; shop and holiday bikes with the
     * HOG ability stay false here.
     */
    private static final Map<BikeType, Boolean> hogFlagByType;
    static {
        Map<BikeType, Boolean> builder = new HashMap<BikeType, Boolean>();
        // Seeds every type with false first, so lookups by any BikeType return a Boolean, never
        // null.
        for (BikeType type : BikeType.values()) {
            builder.put(type, false);
        }
        builder.put(BikeType.FEST_HOG, true);
        builder.put(BikeType.FEST_ACROBATIC_HOG, true);
        builder.put(BikeType.FEST_HOG_ALLWHEEL, true);
        builder.put(BikeType.FEST_HOG_EXTRACHANCE, true);
        builder.put(BikeType.FEST_HOG_ALLWHEEL_TURBO, true);
        builder.put(BikeType.FEST_HOG_ALLWHEEL_EXTRA_CHANCE, true);
        builder.put(BikeType.FEST_HOG_ALLWHEEL_EXTRACHANCE_TURBO, true);
        builder.put(BikeType.FEST_UNBREAKABLE_ACROBATIC_HOG, true);
        builder.put(BikeType.FEST_REVERSE_UNBREAKABLE_ACROBATIC_HOG, true);

        hogFlagByType = Collections.unmodifiableMap(builder);
    }

    /**
     * Shared static gravity vectors; each bike keeps a reference to one of them rather than its
     * own copy. Negative y pulls downward in the simulation's coordinates.
     */
    protected static final Vector2 gravityDefault = new Vector2(0.0f, -4.0f);
    /**
     * Weaker pull for the kids bike, three quarters of the default.
     */
    protected static final Vector2 gravityKids = new Vector2(0.0f, -3.0f);
    /**
     * Stronger pull used by large bikes: SUPER, ULTRA, and the large variant of the flag-based
     * create.
     */
    protected static final Vector2 gravitySuper = new Vector2(0.0f, -6.0f);

    /**
     * The world-cup gravities rise with the bike's size: Australia (52.8 wide) gets -4.2 up to USA
     * (132 wide) at -5.8.
     */
    protected static final Vector2 gravityAustralia = new Vector2(0.0f, -4.2f);
    protected static final Vector2 gravityItaly = new Vector2(0.0f, -4.3f);
    protected static final Vector2 gravityBrazil = new Vector2(0.0f, -4.5f);
    protected static final Vector2 gravityEngland = new Vector2(0.0f, -5.0f);
    protected static final Vector2 gravityUsa = new Vector2(0.0f, -5.8f);

    // Collision attributes
    protected boolean rearCrashable;

    /**
     * The drawable for this bike; null after construction until setSprite is called, since the
     * constructor never assigns it.
     */
    protected Color sprite;

    /**
     * Null from construction until reset or setState runs. The force methods read it: ACCELERATING
     * drives, BRAKING brakes or powers depending on reversed, and CRASHED disables hitsBoard and
     * update.
     */
    protected BikeState state;
    /**
     * Stored and public, but none of the methods here reads it when computing forces.
     */
    public float mass;
    /**
     * Caps the driving push in computeWheelForce; factories pass the bike's size here, 44 for
     * regular bikes.
     */
    protected float maxSteer;
    /**
     * Scales the driving push along the surface; 16 for regular bikes, 32 for large ones.
     */
    protected float acceleration;
    /**
     * Scales the braking push; 12 for regular bikes.
     */
    protected float torque;
    /**
     * A ghost bike never reports a board hit from hitsBoard.
     */
    public boolean ghost = false;
    /**
     * Swaps braking for powering: in BRAKING state a reversed bike drives its rear wheel backwards
     * instead of stopping both wheels.
     */
    public boolean reversed = false;
    /**
     * Copied from hogFlagByType at construction.
     */
    public boolean isHog = false;
    /**
     * When false the front wheel never drives or powers, only brakes; when true it also pushes
     * while ACCELERATING or reversed-BRAKING.
     */
    public boolean wheelie = false;

    // Particles backing the physics
    public Particle body = null;
    /**
     * Front and rear wheels are the middle and last members of physicsBody; attachPhysicsBody and
     * copyPhysicsBody rely on that order.
     */
    public Particle frontWheel = null;
    public Particle rearWheel = null;
    /**
     * Group order is always body, front wheel, rear wheel as built by the constructor and reset.
     */
    public ParticleGroup physicsBody = null;

    // Spring links
    protected Spring frontLink;
    /**
     * Rear and front links pull each wheel toward its rest distance from the body; the wheelbase
     * link holds the wheels apart. All three run each step in update.
     */
    protected Spring rearLink;
    protected Spring wheelbaseLink;
    /**
     * Stiffer spring used only in computeWheelForce, between a wheel and its contact point on a
     * board.
     */
    protected Spring bodyLink;

    public float stiffness = 1600;
    public float damping = 40;

    // Scratch helpers
    protected Vector2 scratchVec;
    /**
     * scratchVec, scratchVecA, scratchVecB and scratchVecC are reused across calls to avoid
     * allocation, so two methods must not run on one bike at the same time and no result may keep
     * a reference to them.
     */
    protected Vector2 scratchVecA;
    protected Vector2 scratchVecB;
    protected Vector2 scratchVecC;

    /**
     * Reused by wheelContacts for each query; bounds is not read by the methods here.
     */
    protected RectF wheelBounds;
    protected RectF bounds;
    /**
     * A very heavy particle (mass 1e9) placed at the contact point so bodyLink moves the wheel and
     * not the contact.
     */
    protected Particle scratchSegment;

    // Data
    protected Vector2 frontOffset;
    /**
     * Starting positions in world space, rebuilt by reset from the given position plus fixed local
     * offsets.
     */
    protected Vector2 rearOffset;
    protected Vector2 bodyOffset;
    /**
     * Signed horizontal distances of the front (positive) and rear (negative) wheels from the
     * body; the same values size the springs and place the wheels in updateRider and reset.
     */
    protected float frontLength;
    protected float rearLength;
    /**
     * Holds the constructor's powerTorque, 2000 in every factory, and becomes the rear wheel's
     * angular velocity in setState.
     */
    protected float pedalSpeed;
    protected BikeType type;
    /**
     * The shared gravity vector chosen by the factory; see getGravity.
     */
    protected Vector2 gravity;
    /**
     * Always starts at 0 and changes only through setStage.
     */
    protected int stage;
    /**
     * 0 except when set by the flag-based create or carried over by copyAt.
     */
    protected int variant;

    /**
     * Builds any non-festival type with its own tuning by delegating to its factory. Null type or
     * position throws IllegalArgumentException and a festival type throws
     * UnsupportedOperationException. The returned bike's state is still unset until reset or
     * setState is called.
     */
    public static Bike create(final BikeType bikeType, final Vector2 position) {
        if (bikeType == null) {
            throw new IllegalArgumentException("Type cannot be null!");
        }
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }
        // Festival bikes need createFest, which takes its spacing from the hog flag and resets the
        // bike.
        if (bikeType.isFestival()) {
            throw new UnsupportedOperationException();
        }

        switch (bikeType) {
            case REGULAR:
                return createRegular(position);
            case SUPER:
                return createSuper(position);
            case KIDS:
                return createKids(position);
            case GHOST:
                return createGhost(position);
            case NINJA:
                return createNinja(position);
            case COP:
                return createCop(position);
            case RETRO:
                return createRetro(position);
            case BRONZE:
                return createBronze(position);
            case SILVER:
                return createSilver(position);
            case GOLD:
                return createGold(position);
            case GIRL:
                return createGirl(position);
            case ACROBATIC:
                return createAcrobatic(position);
            case BEAT:
                return createBeat(position);
            case SPAM:
                return createSpam(position);
            case ULTRA:
                return createUltra(position);
            case ZOMBIE:
                return createZombie(position);
            case ARMY:
                return createArmy(position);
            case HALLOWEEN:
                return createHalloween(position);
            case THANKSGIVING:
                return createThanksgiving(position);
            case SANTA:
                return createSanta(position);
            case EASTER:
                return createEaster(position);
            case NOT_USED_IOS_DAILY_WORLD_BIKE_INDEX_HOLDER:
                return createUnusedIosDaily(position);

            case WORLDCUP_USA:
                return createWorldCupUsa(position);
            case WORLDCUP_ENGLAND:
                return createWorldCupEngland(position);
            case WORLDCUP_AUSTRALIA:
                return createWorldCupAustralia(position);
            case WORLDCUP_NETHERLANDS:
            case WORLDCUP_FRANCE:
            case WORLDCUP_GERMANY:
            case WORLDCUP_SPAIN:
            case WORLDCUP_JAPAN:
            case WORLDCUP_BELGIUM:
            case WORLDCUP_MEXICO:
            case WORLDCUP_ARGENTINA:
                // Eight world-cup types have no tuning of their own and get regular-bike values
                // under their own type.
                return createOfType(position, bikeType);

            case WORLDCUP_BRAZIL:
                return createWorldCupBrazil(position);
            case WORLDCUP_ITALY:
                return createWorldCupItaly(position);
            case SANTA_HOG:
                return createSantaHog(position);

            case SUPER_BOWL:
                return createSuperBowl(position);
            case JULY_FOURTH:
                return createJulyFourth(position);
            case VALENTINES:
                return createValentines(position);
            case DUEL_BLUE:
                return createDuelBlue(position);
            case DUEL_RED:
                return createDuelRed(position);
            case RAINBOW:
                return createRainbow(position);
            case MOON:
                return createMoon(position);

            // Only reached by a type not listed above; the festival check already returned, so
            // this falls back to regular tuning.
            default:
                return createRegular(position);
        }
    }

    /**
     * Builds a bike from feature flags instead of a per-type table; bikeType only sets the type
     * field and is not checked for null. The bike is placed at a fresh Vector2 rather than a given
     * position, so callers need reset to move it into place.
     */
    public static Bike create(final BikeType bikeType, final boolean large, final boolean heavy,
                              final boolean ghostWheel, final boolean rearCrashable, final boolean wheelie,
                              final boolean reversed, final boolean farSpaced, final int variant) {
        // large picks SUPER-like width, acceleration and gravity; otherwise regular values are
        // used.
        float width = large ? 132 : 44;
        float torque = 12;
        float acceleration = large ? 32 : 16;
        float powerTorque = 2000;
        float mass = heavy ? 1.5f : 1.0f;
        Vector2 gravity = large ? gravitySuper : gravityDefault;
        // farSpaced selects the wider wheelbase also used by BEAT, ARMY, ULTRA and SANTA_HOG:
        // wheels at +0.25 and -0.285 instead of +0.17 and -0.20.
        float frontWheelDistance = farSpaced ? +0.25f : +0.17f;
        float rearWheelDistance = farSpaced ? -0.285f : -0.20f;
        // A rearCrashable request also marks the bike as ghost. For example ghostWheel=false,
        // rearCrashable=true gives ghost and rearCrashable both true; ghostWheel=true,
        // rearCrashable=true gives ghost true but rearCrashable false.
        boolean isGhost = ghostWheel | rearCrashable;
        boolean isRearCrashable = rearCrashable && !ghostWheel;

        // The order of arguments follows the full constructor: size, acceleration, torque, mass,
        // pedal speed, position, wheel offsets, gravity and then the boolean flags and variant.
        return new Bike(bikeType, width, acceleration, torque, mass, powerTorque, new Vector2(), frontWheelDistance,
                rearWheelDistance, gravity, isGhost, isRearCrashable, reversed, wheelie, variant);
    }

    /**
     * The factories below share one pattern: reject a null position, then call the constructor
     * with fixed tuning. Ghost here sets only the ghost flag, so hitsBoard never reports hits but
     * the body gets no surface force.
     */
    public static Bike createGhost(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.GHOST, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityDefault, true, false);
    }

    /**
     * Kids combines ghost and rearCrashable with the weaker gravityKids pull.
     */
    public static Bike createKids(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.KIDS, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityKids, true, true);
    }

    /**
     * The baseline tuning: width 44, acceleration 16, torque 12, mass 1, pedal speed 2000, close
     * wheel spacing and default gravity, not ghost and not rearCrashable.
     */
    public static Bike createRegular(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.REGULAR, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityDefault, false, false);
    }

    /**
     * SUPER triples the width (132), doubles acceleration (32) and uses the stronger gravitySuper,
     * with both ghost and rearCrashable on.
     */
    public static Bike createSuper(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.SUPER, 132, 32, 12, 1, 2000, position, +0.17f, -0.20f, gravitySuper, true, true);
    }

    /**
     * NINJA through GIRL, and SPAM, reuse the baseline tuning; only the type differs.
     */
    public static Bike createNinja(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.NINJA, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityDefault, false, false);
    }

    public static Bike createCop(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.COP, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityDefault, false, false);
    }

    public static Bike createRetro(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.RETRO, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityDefault, false, false);
    }

    public static Bike createBronze(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.BRONZE, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityDefault, false, false);
    }

    public static Bike createSilver(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.SILVER, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityDefault, false, false);
    }

    public static Bike createGold(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.GOLD, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityDefault, false, false);
    }

    public static Bike createGirl(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.GIRL, 44, 16, 12, 1.0f, 2000, position, +0.17f, -0.20f, gravityDefault, false, false);
    }

    public static Bike createAcrobatic(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        // Acrobatic is the baseline with mass 1.5.
        return new Bike(BikeType.ACROBATIC, 44, 16, 12, 1.5f, 2000, position, +0.17f, -0.20f, gravityDefault, false, false);
    }

    public static Bike createBeat(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        // BEAT keeps the baseline tuning but uses the wide wheel spacing.
        return new Bike(BikeType.BEAT, 44, 16, 12, 1.0f, 2000, position, +0.25f, -0.285f, gravityDefault, false,
                false);
    }

    public static Bike createSpam(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.SPAM, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityDefault, false, false);
    }

    /**
     * ULTRA has the largest width (154), acceleration 40, torque 24, mass 2, wide spacing and
     * gravitySuper, and is ghost but not rearCrashable.
     */
    public static Bike createUltra(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.ULTRA, 154, 40, 24, 2, 2000, position, +0.25f, -0.285f, gravitySuper, true, false);
    }

    public static Bike createZombie(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        // Zombie is the baseline with both ghost and rearCrashable on.
        return new Bike(BikeType.ZOMBIE, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityDefault, true, true);
    }

    public static Bike createArmy(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        // ARMY matches BEAT: baseline tuning with wide wheel spacing.
        return new Bike(BikeType.ARMY, 44, 16, 12, 1, 2000, position, +0.25f, -0.285f, gravityDefault, false,
                false);
    }

    public static Bike createHalloween(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.HALLOWEEN, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityDefault, false, false);
    }

    public static Bike createThanksgiving(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.THANKSGIVING, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityDefault, false, false);
    }

    public static Bike createSanta(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        // The extra true selects the reversed constructor, so BRAKING powers the rear wheel
        // backward.
        return new Bike(BikeType.SANTA, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityDefault, false, false, true);
    }

    public static Bike createSantaHog(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }
        // SANTA_HOG is reversed, wide-spaced and heavier (mass 1.5).
        return new Bike(BikeType.SANTA_HOG, 44, 16, 12, 1.5f, 2000, position, +0.25f, -0.285f, gravityDefault, false,
                false, true);
    }

    public static Bike createEaster(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.EASTER, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityDefault, false, false);
    }

    public static Bike createSuperBowl(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.SUPER_BOWL, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityDefault, false, false);
    }

    public static Bike createJulyFourth(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        // July Fourth is the baseline with mass 1.5, like the acrobatic bike.
        return new Bike(BikeType.JULY_FOURTH, 44, 16, 12, 1.5f, 2000, position, +0.17f, -0.20f, gravityDefault, false, false);
    }

    public static Bike createValentines(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.VALENTINES, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityDefault, false, false);
    }

    public static Bike createDuelBlue(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.DUEL_BLUE, 44, 16, 12, 1.0f, 2000, position, +0.17f, -0.20f, gravityDefault, false,
                false);
    }

    public static Bike createDuelRed(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.DUEL_RED, 44, 16, 12, 1.0f, 2000, position, +0.17f, -0.20f, gravityDefault, false,
                false);
    }

    public static Bike createRainbow(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.RAINBOW, 44, 16, 12, 1.0f, 2000, position, +0.17f, -0.20f, gravityDefault, false,
                false);
    }

    public static Bike createMoon(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.MOON, 44, 16, 12, 1.0f, 2000, position, +0.17f, -0.20f, gravityDefault, false,
                false);
    }

    /**
     * Applies baseline tuning under any given type without checking it, so a festival type passed
     * here is built as a regular bike.
     */
    public static Bike createOfType(final Vector2 position, final BikeType bikeType) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(bikeType, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityDefault, false, false);
    }

    /**
     * Each world-cup factory scales the baseline: Australia uses width 44×1.2 = 52.8 and
     * acceleration and torque ×1.1 (17.6, 13.2).
     */
    public static Bike createWorldCupAustralia(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        return new Bike(BikeType.WORLDCUP_AUSTRALIA, 52.800003f, 17.6f, 13.200001f, 1, 2000, position, +0.17f, -0.20f,
                gravityAustralia, false, false);
    }

    public static Bike createWorldCupBrazil(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        // Brazil scales width, acceleration and torque all by 1.3: 57.2, 20.8 and 15.6.
        return new Bike(BikeType.WORLDCUP_BRAZIL, 57.199997f, 20.80f, 15.599999f, 1, 2000, position, +0.17f, -0.20f, gravityBrazil,
                false, false);
    }

    public static Bike createWorldCupEngland(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        // England scales width by 2.2 (96.8) and acceleration and torque by 1.6 (25.6, 19.2).
        return new Bike(BikeType.WORLDCUP_ENGLAND, 96.8f, 25.60f, 19.2f, 1, 2000, position, +0.17f, -0.20f, gravityEngland,
                false, false);
    }

    public static Bike createWorldCupUsa(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        // USA scales width by 3 (132) and acceleration and torque by 2 (32, 24), with the
        // strongest world-cup gravity.
        return new Bike(BikeType.WORLDCUP_USA, 132f, 32, 24, 1, 2000, position, +0.17f, -0.20f, gravityUsa, false, false);
    }

    public static Bike createWorldCupItaly(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null");
        }

        // Italy scales width by 1.4 (61.6) and acceleration and torque by 1.2 (19.2, 14.4).
        return new Bike(BikeType.WORLDCUP_ITALY, 61.6f, 19.20f, 14.400001f, 1, 2000, position, +0.17f, -0.20f, gravityItaly, false,
                false);
    }

    public static Bike createUnusedIosDaily(final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }

        // Gives the placeholder slot baseline tuning so create never fails for it.
        return new Bike(BikeType.NOT_USED_IOS_DAILY_WORLD_BIKE_INDEX_HOLDER, 44, 16, 12, 1, 2000, position, +0.17f, -0.20f, gravityDefault,
                false, false);
    }

    /**
     * Builds festival bikes through the flag-based create with every flag false except spacing,
     * then resets to the given position so the bike starts IDLE there. A hog festival type gets
     * the wide wheelbase; all others get the close one.
     */
    public static Bike createFest(BikeType bikeType, final Vector2 position) {
        if (position == null) {
            throw new IllegalArgumentException("Position cannot be null!");
        }
        // A null flag (no entry) counts as false; every BikeType has an entry, so this only
        // matters for a null bikeType.
        Boolean isHog = hogFlagByType.get(bikeType);
        Bike bike = create(bikeType, false, false, false, false, false, false,
                isHog == null ? false : isHog, 0);
        bike.reset(position);
        return bike;
    }

    /**
     * Reports whether the board strikes the rider's body, which the caller can treat as a crash.
     * Null board throws; a crashed or ghost bike never hits.
     */
    public boolean hitsBoard(final Board board) {
        if (board == null) {
            throw new IllegalArgumentException("Board cannot be null!");
        }

        // The cheap box test comes first: the body must lie within 0.38 of the board's bounding
        // box before any segment math runs.
        if (state != BikeState.CRASHED && !ghost && wheelContacts(body, board, 0.38f)) {
            // A hit occurs when the board crosses either frame line, from body to front wheel or
            // from body to rear wheel.
            if (PrefsCommitter.segmentsIntersect(board.start, board.end, body.position, frontWheel.position)
                    || PrefsCommitter.segmentsIntersect(body.position, rearWheel.position, board.start, board.end)) {
                return true;
            }
            // Otherwise measures the offset from the body to its closest point on the board.
            scratchVec.set(PrefsCommitter.closestPointOnSegment(body.position, board.start, board.end)).sub(body.position);
            // Compares squared lengths to avoid a square root: a body within 0.05 of the board
            // (0.0025 squared) counts as a hit.
            if (scratchVec.lengthSquared() <= .05f * .05f) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stretch measured by the contact spring for the rear wheel, or 0 when the wheel
     * is outside the board's padded box.
     */
    public float computeRearWheelForce(final Board board, final float dt) {
        if (board == null) {
            throw new IllegalArgumentException("Board cannot be null!");
        }

        // The rear wheel uses a 0.20 margin, smaller than the body's 0.38.
        if (wheelContacts(rearWheel, board, 0.20f)) {
            boolean driving = (state == BikeState.ACCELERATING);
            // A normal bike brakes in BRAKING state; a reversed one instead powers the rear wheel
            // backward, so braking and powering are never both true.
            boolean breaking = (state == BikeState.BRAKING && !reversed);
            boolean powering = (state == BikeState.BRAKING && reversed);

            return computeWheelForce(rearWheel, board, dt, driving, breaking, powering);
        } else {
            return 0;
        }
    }

    /**
     * Only rearCrashable bikes get a body force; it uses braking mode, so a body touching a board
     * slows along the surface rather than being driven.
     */
    public float computeBodyForce(final Board board, final float dt) {
        if (board == null) {
            throw new IllegalArgumentException("Board cannot be null!");
        }

        if (rearCrashable && wheelContacts(body, board, 0.38f)) {
            return computeWheelForce(body, board, dt, false, true, false);
        } else {
            return 0;
        }
    }

    /**
     * Like the rear wheel, but the front wheel only drives or powers when wheelie is on, and
     * ignoreDriving suppresses both while still allowing normal braking.
     */
    public float computeFrontWheelForce(final Board board, final float dt, boolean ignoreDriving) {
        if (board == null) {
            throw new IllegalArgumentException("Board cannot be null!");
        }

        if (wheelContacts(frontWheel, board, 0.20f)) {
            // Example: ACCELERATING, ignoreDriving false, wheelie false gives driving false, so
            // only the contact spring acts on the front wheel.
            boolean driving = (state == BikeState.ACCELERATING && !ignoreDriving) && wheelie;
            boolean breaking = (state == BikeState.BRAKING && !reversed);
            // The local is named braking but is passed as the powering argument, so a reversed
            // wheelie bike pushes its front wheel backward in BRAKING state.
            boolean braking = (state == BikeState.BRAKING && reversed && !ignoreDriving) && wheelie;

            return computeWheelForce(frontWheel, board, dt, driving, breaking, braking);
        } else {
            return 0;
        }
    }

    /**
     * Degrees between -180 and 180; 0 when the front wheel is level to the right of the rear, 90
     * when directly above it.
     */
    public float getAngle() {
        return (float) Math.toDegrees(getAngleRadians());
    }

    /**
     * Uses atan2 of the rear-to-front wheel vector. For example rear at (0,0) and front at (1,1)
     * gives π/4.
     */
    public float getAngleRadians() {
        double angle = (float) Math.atan2((double) (frontWheel.position.y - rearWheel.position.y),
                (double) (frontWheel.position.x - rearWheel.position.x));
        return (float) angle;
    }
    
    /**
     * Both getCenter and getVelocity come from the whole particle group, so after a crash removes
     * the body they reflect the wheels only.
     */
    public Vector2 getCenter()
    {
        return physicsBody.getCentroid();
    }
    
    public Vector2 getVelocity()
    {
        return physicsBody.getCentroidVelocity();
    }
    
    /**
     * Returns the live position vector; changing it moves the body.
     */
    public Vector2 getBodyPosition()
    {
        return body.position;
    }

    /**
     * Builds a new group from copies of the first, middle and last particles, keeping the body,
     * front, rear order attachPhysicsBody expects.
     */
    public ParticleGroup copyPhysicsBody() {
        ParticleGroup result = new ParticleGroup();

        result.addParticle(physicsBody.copyFirstParticle());
        result.addParticle(physicsBody.copyMiddleParticle());
        result.addParticle(physicsBody.copyLastParticle());

        return result;
    }

    public BikeState getState() {
        return state;
    }

    public BikeType getType() {
        return type;
    }

    /**
     * Returns the shared static vector itself, so callers must not modify it; it would change
     * gravity for every bike that uses it.
     */
    public Vector2 getGravity() {
        return gravity;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int value) {
        stage = value;
    }

    public Color getSprite() {
        return sprite;
    }

    public void setSprite(final Color value) {
        sprite = value;
    }

    public boolean isCrashed() {
        return (state == BikeState.CRASHED);
    }

    /**
     * Pulls the wheels toward their rest distances each step, rear link first, then front link,
     * then the wheelbase; the contact spring is applied separately in computeWheelForce.
     */
    public void update(final float dt) {
        // A crashed bike has lost its body particle from the group, so the body springs stop.
        if (state == BikeState.CRASHED) {
            return;
        }

        rearLink.applySpring(body, rearWheel, dt);
        frontLink.applySpring(body, frontWheel, dt);
        wheelbaseLink.applySpring(rearWheel, frontWheel, dt);
    }

    /**
     * Adopts a group whose first, middle and last members are body, front wheel and rear wheel. A
     * group with no first member marks the bike crashed and keeps the previous body reference.
     */
    public void attachPhysicsBody(final ParticleGroup physicsBody) {
        if (physicsBody.getFirstParticle() == null)
            state = BikeState.CRASHED;
        else
            body = physicsBody.getFirstParticle();

        // Wheels are always taken from the group, even in the crashed case.
        frontWheel = physicsBody.getMiddleParticle();
        rearWheel = physicsBody.getLastParticle();
        this.physicsBody = physicsBody;
    }

    /**
     * Places the body at a given point and rebuilds both wheels around it at the given angle, also
     * spinning the wheels as if they rolled the distance moved. Used when the position comes from
     * outside the simulation.
     */
    public void updateRider(float positionX, float positionY, float angle, float dt)
    {
        // With dt of zero the velocity cannot be derived, so the old velocity is kept and the body
        // just jumps.
        if (dt != 0)
        {
            // Uses the velocity vector as scratch: it first holds minus the old position, so it
            // must be set before the position is overwritten.
            body.velocity.set(body.position).mul(-1);

            body.position.set(positionX, positionY);

            // Adding the new position gives new minus old, and dividing by dt gives velocity.
            // Example: old (0,0), new (0.1,0), dt 0.05 gives velocity (2,0).
            body.velocity.add(body.position).div(dt);
        }
        else
        {
            body.position.set(positionX, positionY);
        }
        // Distance moved divided by a 0.1 radius gives radians rolled, then converts to degrees.
        // With the example above: 2 × 0.05 / 0.1 = 1 radian, about 57.3 degrees. When dt is 0 the
        // product is 0 and the wheels do not spin.
        float degrees = body.velocity.length() * dt / 0.1f * 180.0f / (float)Math.PI;

        // Update wheels based on body
        scratchVec.set(rearLength, -0.32f);
        // Wheel offsets are (rearLength, -0.32) and (frontLength, -0.32) in the bike's frame,
        // rotated by angle and then moved to the body position; 0.32 is the body-to-wheel drop
        // also used to size the springs.
        scratchVec.rotate(angle);
        scratchVec.add(body.position);
        rearWheel.position.set(scratchVec);

        // Both wheels turn by the same amount; subtracting makes forward motion spin them in the
        // same sense as the negative pedal speed set in setState.
        rearWheel.angle = rearWheel.angle - degrees;

        scratchVec.set(frontLength, -0.32f);
        scratchVec.rotate(angle);
        scratchVec.add(body.position);
        frontWheel.position.set(scratchVec);

        frontWheel.angle = frontWheel.angle - degrees;
    }

    /**
     * Sets the state and applies its immediate effect on the wheels; null throws. The wheel
     * particles must exist, so this needs a constructed bike.
     */
    public void setState(BikeState newValue) {
        if (newValue == null) {
            throw new IllegalArgumentException("State cannot be null!");
        }

        state = newValue;

        switch (state) {
            case ACCELERATING:
                // Drives the rear wheel with the negative pedal speed, -2000 for every
                // factory-built bike.
                rearWheel.angularVelocity = -pedalSpeed;
                break;

            case BRAKING:
                // A normal bike stops both wheels spinning; a reversed bike spins the rear wheel
                // the other way at full pedal speed.
                if (!reversed) {
                    rearWheel.angularVelocity = 0;
                    frontWheel.angularVelocity = 0;
                } else {
                    rearWheel.angularVelocity = pedalSpeed;
                }
                break;

            case IDLE:
                break;

            case CRASHED:
                // Removes the body from the group so later group-wide queries see only the wheels;
                // reset adds it back.
                physicsBody.removeParticle(body);
                break;
        }
    }


    /**
     * The shorter constructors fill defaults in steps: reversed false, then wheelie false, then
     * variant 0.
     */
    protected Bike(final BikeType type, float maxSteer, float acceleration, float torque, float mass,
            float powerTorque, final Vector2 position, float frontWheelDistance, float rearWheelDistance,
            final Vector2 gravity, boolean ghost, boolean rearCrashable) {
        this(type, maxSteer, acceleration, torque, mass, powerTorque, position, frontWheelDistance, rearWheelDistance,
                gravity, ghost, rearCrashable, false);
    }

    protected Bike(final BikeType type, float maxSteer, float acceleration, float torque, float mass,
            float powerTorque, final Vector2 position, float frontWheelDistance, float rearWheelDistance,
            final Vector2 gravity, boolean ghost, boolean rearCrashable, boolean reversed) {
        this(type, maxSteer, acceleration, torque, mass, powerTorque, position, frontWheelDistance, rearWheelDistance,
                gravity, ghost, rearCrashable, reversed, false);
    }
    
    protected Bike(final BikeType type, float maxSteer, float acceleration, float torque, float mass,
            float powerTorque, final Vector2 position, float frontWheelDistance, float rearWheelDistance,
            final Vector2 gravity, boolean ghost, boolean rearCrashable, boolean reversed, boolean wheelie) {
        this(type, maxSteer, acceleration, torque, mass, powerTorque, position, frontWheelDistance, rearWheelDistance,
                gravity, ghost, rearCrashable, reversed, wheelie, 0);
    }

    /**
     * The full constructor. Places body and wheels around position, builds the group in body,
     * front, rear order, stores the tuning, and sizes the springs so their rest lengths match the
     * starting shape. It does not set state or sprite.
     */
    protected Bike(final BikeType type, float maxSteer, float acceleration, float torque, float mass,
            float powerTorque, final Vector2 position, float frontWheelDistance, float rearWheelDistance,
            final Vector2 gravity, boolean ghost, boolean rearCrashable, boolean reversed, boolean wheelie, final int variant) {
        // Collision attributes
        this.rearCrashable = true;

        // The rearCrashable default above is replaced by the argument further down.
        sprite = null;

        // Spring links
        frontLink = null;
        rearLink = null;
        wheelbaseLink = null;
        bodyLink = null;

        // Scratch helpers
        scratchVec = new Vector2();
        scratchVecA = new Vector2();
        scratchVecB = new Vector2();
        scratchVecC = new Vector2();

        wheelBounds = new RectF();
        bounds = new RectF();
        // Mass 1e9 makes this particle behave as fixed when springs act between it and a wheel.
        scratchSegment = new Particle(scratchVec, scratchVec, 1e9f, 0.0f, 0.0f);

        // Data
        this.frontLength = frontWheelDistance;
        this.rearLength = rearWheelDistance;
        // Wheels start 0.1 above position, spaced by the wheel distances; the body starts 0.42
        // above, so each wheel is 0.32 below the body.
        this.frontOffset = new Vector2(frontWheelDistance, 0.1f).add(position);
        this.rearOffset = new Vector2(rearWheelDistance, 0.1f).add(position);
        this.bodyOffset = new Vector2(0.0f, 0.42f).add(position);

        // Initial velocity shared by the new particles
        Vector2 p0 = new Vector2();

        // Create physics objects at their offsets
        scratchVec.set(bodyOffset);
        // Each particle is created from scratchVec after it is set to that particle's offset, all
        // with mass 1.
        body = new Particle(scratchVec, p0, 1.0f, 0.0f, 0.0f);
        scratchVec.set(frontOffset);
        frontWheel = new Particle(scratchVec, p0, 1.0f, 0.0f, 0.0f);
        scratchVec.set(rearOffset);
        rearWheel = new Particle(scratchVec, p0, 1.0f, 0.0f, 0.0f);

        // The order of adds defines first, middle and last, which attachPhysicsBody and
        // copyPhysicsBody depend on.
        physicsBody = new ParticleGroup();
        physicsBody.addParticle(body);
        physicsBody.addParticle(frontWheel);
        physicsBody.addParticle(rearWheel);

        this.mass = mass;
        this.maxSteer = maxSteer;
        this.acceleration = acceleration;
        this.torque = torque;
        this.pedalSpeed = powerTorque;
        this.ghost = ghost;
        this.rearCrashable = rearCrashable;
        this.type = type;
        this.gravity = gravity;
        this.reversed = reversed;
        // Reads the hog flag by type; only festival hog types get true.
        this.isHog = Boolean.TRUE.equals(hogFlagByType.get(type));
        this.wheelie = wheelie;
        this.variant = variant;
        // Stage always begins at 0; only setStage changes it.
        this.stage = 0;

        // Sized spring-dampers
        float lengthA = (float) Math.sqrt((float) (Math.pow(0.32f, 2) + Math.pow(frontWheelDistance, 2)));
        // Rest lengths are the diagonal from body to each wheel. Close spacing: front sqrt(0.32² +
        // 0.17²) ≈ 0.362, rear sqrt(0.32² + 0.20²) ≈ 0.377. Wide spacing gives about 0.406 and
        // 0.428.
        float lengthB = (float) Math.sqrt((float) (Math.pow(0.32f, 2) + Math.pow(rearWheelDistance, 2)));

        // Stiffness 1600 and damping 40 for the frame springs.
        frontLink = new Spring(1600, 40, lengthA);
        rearLink = new Spring(1600, 40, lengthB);
        // Rest length is the full wheelbase: 0.17 − (−0.20) = 0.37 for close spacing, 0.25 −
        // (−0.285) = 0.535 for wide.
        wheelbaseLink = new Spring(1600, 40, frontWheelDistance - rearWheelDistance);
        // A stiffer spring (4900, damping 112) with rest length 0.1; it keeps each wheel about 0.1
        // from the surface in computeWheelForce.
        bodyLink = new Spring(4900, 112, 0.1f);
    }

    /**
     * Tests whether a particle lies inside the board's bounding box grown by epsilon on every
     * side. Example: board (0,0) to (1,0.5), epsilon 0.2 gives x from -0.2 to 1.2 and y from -0.2
     * to 0.7.
     */
    protected boolean wheelContacts(final Particle wheel, final Board surface, float epsilon) {
        // Orders the endpoints so left is the smaller x and top the smaller y, letting boards be
        // drawn in either direction.
        if (surface.start.x < surface.end.x) {
            wheelBounds.left = surface.start.x - epsilon;
            wheelBounds.right = surface.end.x + epsilon;
        } else {
            wheelBounds.left = surface.end.x - epsilon;
            wheelBounds.right = surface.start.x + epsilon;
        }

        if (surface.start.y < surface.end.y) {
            wheelBounds.top = surface.start.y - epsilon;
            wheelBounds.bottom = surface.end.y + epsilon;
        } else {
            wheelBounds.top = surface.end.y - epsilon;
            wheelBounds.bottom = surface.start.y + epsilon;
        }

        // RectF.contains needs left < right and top < bottom, which the positive epsilon
        // guarantees even for a flat or vertical board.
        return wheelBounds.contains(wheel.position.x, wheel.position.y);
    }

    /**
     * Applies surface contact to one particle: a spring along the surface normal, optional drive
     * or power along the surface, or braking against motion. It then sets the wheel's spin from
     * its motion about the contact point and returns the spring's measured stretch, or 0 when the
     * particle is 0.1 or more from the board.
     */
    protected float computeWheelForce(final Particle wheel, final Board surface, final float dt, boolean driving,
            boolean braking, boolean powering) {
        // Find the nearest point
        Vector2 contact = scratchVec;
        // The closest point on the board segment to the wheel is the contact point.
        contact.set(PrefsCommitter.closestPointOnSegment(wheel.position, surface.start, surface.end));

        Vector2 wi = scratchVecA;
        wi.set(wheel.position).sub(contact);
        Vector2 k = scratchVecB;
        float deltaLength = 0;

        // Squared distance compared with 0.01 avoids a square root; only particles within 0.1 of
        // the surface feel any force.
        if (wi.lengthSquared() < 0.1f * 0.1f) {
            // Surface normal
            Vector2 sv = scratchVecA;
            // Reuses scratchVecA, whose offset value is no longer needed. The vector (−dy, dx) is
            // the segment direction turned a quarter turn and serves as the surface normal.
            sv.set(surface.start.y - surface.end.y, surface.end.x - surface.start.x);
            scratchSegment.position.set(contact);

            // bodyLink acts between the wheel and the heavy contact particle along that normal;
            // its measured length change is what this method returns.
            deltaLength = bodyLink.applySpringAndMeasure(wheel, scratchSegment, sv, dt);

            // From here sv holds the unnormalised segment direction, so its length equals the
            // board length.
            sv.set(surface.end).sub(surface.start);
            float segmentLength = sv.length();

            if (driving || powering) {
                // Push along the surface, capped by maxSteer
                float directionFlip = (Math.abs(sv.dot(wheel.velocity) * acceleration / segmentLength) < maxSteer) ? 
                        acceleration / segmentLength : 
                        maxSteer / Math.abs(sv.dot(wheel.velocity));

                // The push is acceleration per unit of surface while acceleration times the
                // along-surface speed stays below maxSteer, and above that it shrinks as maxSteer
                // over speed. Example: length 2, acceleration 16, maxSteer 44, sv·v = 1 gives
                // factor 8 and a push of 16·dt; sv·v = 20 gives factor 2.2 and a push of 4.4·dt.
                // The sign then follows which side of the line the wheel lies on.
                directionFlip *= (PrefsCommitter.sideOfLine(surface.start, surface.end, wheel.position) < 0) ? -1.0f : 1.0f;
                // Powering drives the same amount in the opposite direction along the surface.
                directionFlip *= (powering)?-1:1;

                // Apply torque
                k.set(sv).mul(directionFlip * dt);

                wheel.velocity.add(k);
            }
            else if (braking) {
                // Braking always pushes against the current motion along the surface; with no
                // motion along it, the push goes in the segment's start-to-end direction.
                float directionFlip = (sv.dot(wheel.velocity) > 0) ? -1.0f : 1.0f;

                // Apply torque
                k.set(sv).mul(torque / segmentLength * dt * directionFlip);

                // The braking push has magnitude torque·dt along the unit surface direction, for
                // example 12·dt on a regular bike.
                wheel.velocity.add(k);
            }

            // Offset from contact to wheel is recomputed because scratchVecA was overwritten
            // above.
            scratchVecC.set(wheel.position).sub(contact);
            // Spin is the cross product of offset and velocity over the squared offset, in
            // degrees. Example: offset (0,0.1), velocity (1,0) gives −0.1/0.01 = −10 radians per
            // second, about −573 degrees per second.
            wheel.angularVelocity = (float) Math
                    .toDegrees((scratchVecC.x * wheel.velocity.y - scratchVecC.y * wheel.velocity.x)
                            / (scratchVecC.x * scratchVecC.x + scratchVecC.y * scratchVecC.y));
        }

        return deltaLength;
    }

    /**
     * Writes into the caller's rectangle the box around all three particles, padded by 0.2 on each
     * side, with top holding the smaller y.
     */
    public void getBounds(final RectF dest) {
        dest.left = Math.min(body.position.x,  Math.min(rearWheel.position.x,frontWheel.position.x)) - 0.2f;
        dest.right = Math.max(body.position.x, Math.max(rearWheel.position.x,frontWheel.position.x)) + 0.2f;
        dest.top = Math.min(body.position.y,  Math.min(rearWheel.position.y,frontWheel.position.y)) - 0.2f;
        dest.bottom = Math.max(body.position.y,Math.max(rearWheel.position.y,frontWheel.position.y)) + 0.2f;
    }

    /**
     * Puts the bike back at the starting shape around position: offsets and particles are
     * recomputed, all motion and rotation cleared, the group rebuilt and state set to IDLE. This
     * also brings back a body removed by a crash.
     */
    public void reset(final Vector2 position) {
        bodyOffset.set(0.0f, 0.42f).add(position);
        rearOffset.set(rearLength, 0.1f).add(position);
        frontOffset.set(frontLength, 0.1f).add(position);

        // Particles take the offsets' values here; offsets stay separate vectors.
        body.position.set(bodyOffset);
        rearWheel.position.set(rearOffset);
        frontWheel.position.set(frontOffset);

        // All velocities, spins and angles are zeroed so no motion carries over from before.
        body.velocity.set(0.0f, 0.0f);
        rearWheel.velocity.set(0.0f, 0.0f);
        frontWheel.velocity.set(0.0f, 0.0f);

        body.angularVelocity = 0.0f;
        rearWheel.angularVelocity = 0.0f;
        frontWheel.angularVelocity = 0.0f;

        body.angle = 0.0f;
        rearWheel.angle = 0.0f;
        frontWheel.angle = 0.0f;

        // Clearing before re-adding keeps the body, front, rear order and avoids duplicates.
        physicsBody.clear();
        physicsBody.addParticle(body);
        physicsBody.addParticle(frontWheel);
        physicsBody.addParticle(rearWheel);

        // IDLE means neither driving nor braking until setState is called.
        state = BikeState.IDLE;
    }
    
    public int getVariant() {
        return variant;
    }

    /**
     * Builds a fresh bike with the same tuning, flags, gravity and variant at newPosition. Only
     * construction data is copied: motion, state, stage and sprite start fresh, so state stays
     * unset until reset or setState.
     */
    public Bike copyAt(Vector2 newPosition) {
        return new Bike(this.type, this.maxSteer, this.acceleration, this.torque, this.mass,
                this.pedalSpeed, newPosition, this.frontLength, this.rearLength,
                this.gravity, this.ghost, this.rearCrashable, this.reversed, this.wheelie, this.variant);
    }

}
