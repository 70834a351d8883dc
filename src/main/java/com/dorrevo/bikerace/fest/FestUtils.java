/*
 * Maps game values for the fest screens to Android resource ids, localized strings and resolved
 * colors, and adds two small text and time helpers. Every method is static, and the only shared
 * state is a constant suffix table, so calls need no order or setup. Most lookups are switch
 * tables in which a tab, bike type, ability, rarity number, part slot or world and level pair
 * picks one fixed value. Input with no case gets a default instead of an error: the transparent
 * framework color, a shared shop drawable, an empty string, or the rarity 0 color or star. Part
 * icons and level thumbnails take two steps: an outer method picks a second table by slot or
 * world, and that table picks by bike type or level. parseIsoTimestamp turns a UTC timestamp
 * string into epoch milliseconds, and formatOrdinal turns a positive int into an English ordinal.
 */
package com.dorrevo.bikerace.fest;

import android.content.Context;
import android.content.res.Resources;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.fest.modes.ModeContext;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds only static methods and one constant table, with no instance state. The annotation stops
 * the IDE's unused-declaration inspection from flagging members it finds no caller for.
 */
@SuppressWarnings("UnusedDeclaration")
public class FestUtils {

    /**
     * Indexed by the last decimal digit of a position (position % 10). Index 1 gives "st", 2 gives
     * "nd" and 3 gives "rd"; every other digit, including 0, gives "th". formatOrdinal skips this
     * table for 11, 12 and 13 within each hundred.
     */
    private final static String[] ordinalSuffixes = new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};

    /**
     * Returns the tab-bar drawable for one of the four tabs. A switch on an enum throws
     * NullPointerException for a null tab, so callers must pass a real constant. A constant with
     * no case falls through to the transparent framework color, which draws nothing instead of
     * failing.
     */
    public static int tabIconRes(ModeContext.Tab tab) {
        switch (tab) {
            case GARAGE:
                return R.drawable.fest_icon_garage;
            case TOURNAMENTS:
                return R.drawable.fest_icon_tournament;
            case MACHINE:
                return R.drawable.fest_icon_gem_machine;
            case SHOP:
                return R.drawable.fest_icon_gem_shop;
        }

        // Reached only for a Tab constant with no case above. android.R.color.transparent is a
        // framework resource id, so the caller still gets a valid id.
        return android.R.color.transparent;
    }

    /**
     * Looks up the localized tab label through the context's Resources, so the text follows that
     * context's locale. The cases match tabIconRes one for one, and a null tab throws
     * NullPointerException from the switch.
     */
    public static String tabTitle(Context context, ModeContext.Tab tab) {
        Resources r = context.getResources();

        switch (tab) {
            case GARAGE:
                return r.getString(R.string.Fest_TabGarage);
            case TOURNAMENTS:
                return r.getString(R.string.Fest_TabTournaments);
            case MACHINE:
                return r.getString(R.string.Fest_TabMachine);
            case SHOP:
                return r.getString(R.string.Fest_TabShop);
        }

        // An unlisted tab gets an empty string rather than null, so the result can be set as text
        // without a null check.
        return "";
    }

    /**
     * Maps a bike type to the drawable used for that bike's card. The four per-slot part tables
     * below list the same bike types in the same order. Their resource names differ from these
     * only in the first prefix (motot_, motof_, helm_ and body_ instead of loja_). Adding a bike
     * type therefore means adding a matching case here and in suitPartRes, helmetPartRes,
     * backPartRes and frontPartRes.
     */
    public static int cardIconRes(Bike.BikeType type) {
        switch (type) {
            case FEST_ACROBATIC:
                return R.drawable.loja_uncommon_acro;
            case FEST_ACROBATIC_HOG:
                return R.drawable.loja_rare_acro_hog;
            case FEST_ACROBATIC_TURBO:
                return R.drawable.loja_rare_acro_super;
            case FEST_ALLWHEEL:
                return R.drawable.loja_uncommon_mista;
            case FEST_ALLWHEEL_TURBO:
                return R.drawable.loja_rare_super_mista;
            case FEST_COMMON1:
                return R.drawable.loja_ingrediantes_d;
            case FEST_COMMON2:
                return R.drawable.loja_ingrediantes_c;
            case FEST_COMMON3:
                return R.drawable.loja_ingrediantes_a;
            case FEST_COMMON4:
                return R.drawable.loja_ingrediantes_b;
            case FEST_EXTRACHANCE:
                return R.drawable.loja_uncommon_extra;
            case FEST_GHOST:
                return R.drawable.loja_uncommon_ghost;
            case FEST_HOG:
                return R.drawable.loja_uncommon_hog;
            case FEST_HOG_ALLWHEEL:
                return R.drawable.loja_rare_hog_mista;
            case FEST_HOG_ALLWHEEL_EXTRACHANCE_TURBO:
                return R.drawable.loja_legendary_extra_super_mista_hog;
            case FEST_HOG_ALLWHEEL_EXTRA_CHANCE:
                return R.drawable.loja_srare_extra_mista_hog;
            case FEST_HOG_ALLWHEEL_TURBO:
                return R.drawable.loja_srare_super_mista_hog;
            case FEST_HOG_EXTRACHANCE:
                return R.drawable.loja_rare_extra_hog;
            case FEST_PRE_ACROBATIC:
                return R.drawable.loja_common_acro;
            case FEST_PRE_ALLWHEEL:
                return R.drawable.loja_common_mista;
            case FEST_PRE_EXTRACHANCE:
                return R.drawable.loja_common_extra;
            case FEST_PRE_GHOST:
                return R.drawable.loja_common_ghost;
            case FEST_PRE_HOG:
                return R.drawable.loja_common_hog;
            case FEST_PRE_REVERSE:
                return R.drawable.loja_common_re;
            case FEST_PRE_TURBO:
                return R.drawable.loja_common_super;
            case FEST_PRE_UNBREAKABLE:
                return R.drawable.loja_common_unbrk;
            case FEST_REVERSE:
                return R.drawable.loja_uncommon_re;
            case FEST_REVERSE_ACROBATIC_GHOST:
                return R.drawable.loja_srare_acro_ghost_re;
            case FEST_REVERSE_ACROBATIC_GHOST_TURBO:
                return R.drawable.loja_legendary_acro_ghost_super_re;
            case FEST_REVERSE_GHOST:
                return R.drawable.loja_rare_ghost_re;
            case FEST_REVERSE_GHOST_TURBO:
                return R.drawable.loja_srare_super_ghost_re;
            case FEST_REVERSE_UNBREAKABLE:
                return R.drawable.loja_rare_unbrk_re;
            case FEST_REVERSE_UNBREAKABLE_ACROBATIC:
                return R.drawable.loja_srare_acro_unbrk_re;
            case FEST_REVERSE_UNBREAKABLE_ACROBATIC_HOG:
                return R.drawable.loja_legendary_acro_unbrk_re_hog;
            case FEST_TURBO:
                return R.drawable.loja_uncommon_super;
            case FEST_UNBREAKABLE:
                return R.drawable.loja_uncommon_unbrk;
            case FEST_UNBREAKABLE_ACROBATIC:
                return R.drawable.loja_rare_unbrk_acro;
            case FEST_UNBREAKABLE_ACROBATIC_HOG:
                return R.drawable.loja_srare_acro_unbrk_hog;
        }

        // Any bike type without its own case gets this shared shop drawable. A null type never
        // gets here, because the switch throws NullPointerException first.
        return R.drawable.shop_acrobatic;
    }

    /**
     * Maps an ability to its badge icon. iconId starts as the traction icon, so an ability with no
     * case keeps that icon, which is the same one ALLWHEEL sets explicitly. Each listed case
     * overwrites iconId and breaks out to the single return. A null ability throws
     * NullPointerException from the switch.
     */
    public static int abilityIconRes(Context context, BikeAbility ability) {
        int iconId = R.drawable.fest_ability_traction;
        switch (ability) {
            case ACROBATIC:
                iconId = R.drawable.fest_ability_acrobatic;
                break;
            case GHOST:
                iconId = R.drawable.fest_ability_ghost;
                break;
            case ALLWHEEL:
                iconId = R.drawable.fest_ability_traction;
                break;
            case EXTRACHANCE:
                iconId = R.drawable.fest_ability_chance;
                break;
            case HOG:
                iconId = R.drawable.fest_ability_hog;
                break;
            case REVERSE:
                iconId = R.drawable.fest_ability_backward;
                break;
            case TURBO:
                iconId = R.drawable.fest_ability_superspeed;
                break;
            case UNBREAKABLE:
                iconId = R.drawable.fest_ability_helmet;
                break;
        }

        return iconId;
    }

    /**
     * Turns a rarity number into a resolved color int, not a resource id, reading the context's
     * resources on every call. Values 0 to 4 each have their own color. Example: rarityColor(ctx,
     * 3) returns the color stored under fest_rarity_3, while 5 or -1 match no case and fall to the
     * line below.
     */
    public static int rarityColor(Context context, int bikeRarity) {
        switch (bikeRarity) {
            case 0:
                return context.getResources().getColor(R.color.fest_rarity_0);
            case 1:
                return context.getResources().getColor(R.color.fest_rarity_1);
            case 2:
                return context.getResources().getColor(R.color.fest_rarity_2);
            case 3:
                return context.getResources().getColor(R.color.fest_rarity_3);
            case 4:
                return context.getResources().getColor(R.color.fest_rarity_4);
        }

        // Out-of-range rarities reuse rarity 0's color. rarityName returns an empty string for the
        // same input, so a caller that pairs the two gets a colored blank label for such values.
        return context.getResources().getColor(R.color.fest_rarity_0);
    }

    /**
     * Returns the localized rarity label through Context.getString for 0 (Common) up to 4
     * (Legendary). rarityColor and starIconRes take the same 0 to 4 range, so one rarity number
     * can drive all three.
     */
    public static String rarityName(Context context, int bikeRarity) {
        switch (bikeRarity) {
            case 0:
                return context.getString(R.string.Fest_Rarity_Common);
            case 1:
                return context.getString(R.string.Fest_Rarity_Uncommon);
            case 2:
                return context.getString(R.string.Fest_Rarity_Rare);
            case 3:
                return context.getString(R.string.Fest_Rarity_SuperRare);
            case 4:
                return context.getString(R.string.Fest_Rarity_Legendary);
        }

        // Any other number, including negatives, yields an empty string and not null.
        return "";
    }

    /**
     * Returns the localized ability name; its cases match abilityIconRes one for one. The
     * fallbacks differ: here an unlisted ability gets an empty string, while abilityIconRes gives
     * the traction icon. A null ability throws NullPointerException from the switch.
     */
    public static String abilityName(Context context, BikeAbility ability) {
        switch (ability) {
            case ACROBATIC:
                return context.getString(R.string.Fest_Power_Acrobatic);
            case GHOST:
                return context.getString(R.string.Fest_Power_Ghost);
            case ALLWHEEL:
                return context.getString(R.string.Fest_Power_Traction);
            case EXTRACHANCE:
                return context.getString(R.string.Fest_Power_Chance);
            case HOG:
                return context.getString(R.string.Fest_Power_Hog);
            case REVERSE:
                return context.getString(R.string.Fest_Power_Reverse);
            case TURBO:
                return context.getString(R.string.Fest_Power_Super);
            case UNBREAKABLE:
                return context.getString(R.string.Fest_Power_Helmet);
        }

        return "";
    }

    /**
     * Picks a part image in two steps: the slot chooses one of four per-slot tables, and that
     * table chooses by bike type. Example: HELMET with FEST_GHOST goes to helmetPartRes and
     * returns helm_uncommon_ghost. The bike type is only switched on inside the chosen helper. So
     * a null slot throws here, while a null type passes this switch and throws in the helper.
     */
    public static int getPartIconRes(Bike.BikeType bikeType, FestBikePart.PartSlot partSlot) {

        switch (partSlot) {
            case SUIT:
                return suitPartRes(bikeType);

            case HELMET:
                return helmetPartRes(bikeType);

            case BACK:
                return backPartRes(bikeType);

            case FRONT:
                return frontPartRes(bikeType);
        }

        // Reached only for a PartSlot constant without a case above. This fallback is the
        // transparent color, whereas an unlisted bike type inside a helper gets the shop drawable.
        return android.R.color.transparent;
    }

    /**
     * Table for the BACK slot. It has the same bike-type cases as cardIconRes, with motot_ in
     * place of the loja_ prefix.
     */
    private static int backPartRes(Bike.BikeType type) {
        switch (type) {
            case FEST_ACROBATIC:
                return R.drawable.motot_uncommon_acro;
            case FEST_ACROBATIC_HOG:
                return R.drawable.motot_rare_acro_hog;
            case FEST_ACROBATIC_TURBO:
                return R.drawable.motot_rare_acro_super;
            case FEST_ALLWHEEL:
                return R.drawable.motot_uncommon_mista;
            case FEST_ALLWHEEL_TURBO:
                return R.drawable.motot_rare_super_mista;
            case FEST_COMMON1:
                return R.drawable.motot_ingrediantes_d;
            case FEST_COMMON2:
                return R.drawable.motot_ingrediantes_c;
            case FEST_COMMON3:
                return R.drawable.motot_ingrediantes_a;
            case FEST_COMMON4:
                return R.drawable.motot_ingrediantes_b;
            case FEST_EXTRACHANCE:
                return R.drawable.motot_uncommon_extra;
            case FEST_GHOST:
                return R.drawable.motot_uncommon_ghost;
            case FEST_HOG:
                return R.drawable.motot_uncommon_hog;
            case FEST_HOG_ALLWHEEL:
                return R.drawable.motot_rare_hog_mista;
            case FEST_HOG_ALLWHEEL_EXTRACHANCE_TURBO:
                return R.drawable.motot_legendary_extra_super_mista_hog;
            case FEST_HOG_ALLWHEEL_EXTRA_CHANCE:
                return R.drawable.motot_srare_extra_mista_hog;
            case FEST_HOG_ALLWHEEL_TURBO:
                return R.drawable.motot_srare_super_mista_hog;
            case FEST_HOG_EXTRACHANCE:
                return R.drawable.motot_rare_extra_hog;
            case FEST_PRE_ACROBATIC:
                return R.drawable.motot_common_acro;
            case FEST_PRE_ALLWHEEL:
                return R.drawable.motot_common_mista;
            case FEST_PRE_EXTRACHANCE:
                return R.drawable.motot_common_extra;
            case FEST_PRE_GHOST:
                return R.drawable.motot_common_ghost;
            case FEST_PRE_HOG:
                return R.drawable.motot_common_hog;
            case FEST_PRE_REVERSE:
                return R.drawable.motot_common_re;
            case FEST_PRE_TURBO:
                return R.drawable.motot_common_super;
            case FEST_PRE_UNBREAKABLE:
                return R.drawable.motot_common_unbrk;
            case FEST_REVERSE:
                return R.drawable.motot_uncommon_re;
            case FEST_REVERSE_ACROBATIC_GHOST:
                return R.drawable.motot_srare_acro_ghost_re;
            case FEST_REVERSE_ACROBATIC_GHOST_TURBO:
                return R.drawable.motot_legendary_acro_ghost_super_re;
            case FEST_REVERSE_GHOST:
                return R.drawable.motot_rare_ghost_re;
            case FEST_REVERSE_GHOST_TURBO:
                return R.drawable.motot_srare_super_ghost_re;
            case FEST_REVERSE_UNBREAKABLE:
                return R.drawable.motot_rare_unbrk_re;
            case FEST_REVERSE_UNBREAKABLE_ACROBATIC:
                return R.drawable.motot_srare_acro_unbrk_re;
            case FEST_REVERSE_UNBREAKABLE_ACROBATIC_HOG:
                return R.drawable.motot_legendary_acro_unbrk_re_hog;
            case FEST_TURBO:
                return R.drawable.motot_uncommon_super;
            case FEST_UNBREAKABLE:
                return R.drawable.motot_uncommon_unbrk;
            case FEST_UNBREAKABLE_ACROBATIC:
                return R.drawable.motot_rare_unbrk_acro;
            case FEST_UNBREAKABLE_ACROBATIC_HOG:
                return R.drawable.motot_srare_acro_unbrk_hog;
        }

        // An unlisted type shares the same shop drawable fallback as cardIconRes, so a missing
        // part image shows that drawable rather than nothing.
        return R.drawable.shop_acrobatic;
    }

    /**
     * Table for the FRONT slot. It has the same cases as cardIconRes, with the motof_ prefix; a
     * case added to one table has to be added to all five to keep them matching.
     */
    private static int frontPartRes(Bike.BikeType type) {
        switch (type) {
            case FEST_ACROBATIC:
                return R.drawable.motof_uncommon_acro;
            case FEST_ACROBATIC_HOG:
                return R.drawable.motof_rare_acro_hog;
            case FEST_ACROBATIC_TURBO:
                return R.drawable.motof_rare_acro_super;
            case FEST_ALLWHEEL:
                return R.drawable.motof_uncommon_mista;
            case FEST_ALLWHEEL_TURBO:
                return R.drawable.motof_rare_super_mista;
            case FEST_COMMON1:
                return R.drawable.motof_ingrediantes_d;
            case FEST_COMMON2:
                return R.drawable.motof_ingrediantes_c;
            case FEST_COMMON3:
                return R.drawable.motof_ingrediantes_a;
            case FEST_COMMON4:
                return R.drawable.motof_ingrediantes_b;
            case FEST_EXTRACHANCE:
                return R.drawable.motof_uncommon_extra;
            case FEST_GHOST:
                return R.drawable.motof_uncommon_ghost;
            case FEST_HOG:
                return R.drawable.motof_uncommon_hog;
            case FEST_HOG_ALLWHEEL:
                return R.drawable.motof_rare_hog_mista;
            case FEST_HOG_ALLWHEEL_EXTRACHANCE_TURBO:
                return R.drawable.motof_legendary_extra_super_mista_hog;
            case FEST_HOG_ALLWHEEL_EXTRA_CHANCE:
                return R.drawable.motof_srare_extra_mista_hog;
            case FEST_HOG_ALLWHEEL_TURBO:
                return R.drawable.motof_srare_super_mista_hog;
            case FEST_HOG_EXTRACHANCE:
                return R.drawable.motof_rare_extra_hog;
            case FEST_PRE_ACROBATIC:
                return R.drawable.motof_common_acro;
            case FEST_PRE_ALLWHEEL:
                return R.drawable.motof_common_mista;
            case FEST_PRE_EXTRACHANCE:
               return R.drawable.motof_common_extra;
            case FEST_PRE_GHOST:
                return R.drawable.motof_common_ghost;
            case FEST_PRE_HOG:
                return R.drawable.motof_common_hog;
            case FEST_PRE_REVERSE:
                return R.drawable.motof_common_re;
            case FEST_PRE_TURBO:
                return R.drawable.motof_common_super;
            case FEST_PRE_UNBREAKABLE:
                return R.drawable.motof_common_unbrk;
            case FEST_REVERSE:
                return R.drawable.motof_uncommon_re;
            case FEST_REVERSE_ACROBATIC_GHOST:
                return R.drawable.motof_srare_acro_ghost_re;
            case FEST_REVERSE_ACROBATIC_GHOST_TURBO:
                return R.drawable.motof_legendary_acro_ghost_super_re;
            case FEST_REVERSE_GHOST:
                return R.drawable.motof_rare_ghost_re;
            case FEST_REVERSE_GHOST_TURBO:
                return R.drawable.motof_srare_super_ghost_re;
            case FEST_REVERSE_UNBREAKABLE:
                return R.drawable.motof_rare_unbrk_re;
            case FEST_REVERSE_UNBREAKABLE_ACROBATIC:
                return R.drawable.motof_srare_acro_unbrk_re;
            case FEST_REVERSE_UNBREAKABLE_ACROBATIC_HOG:
                return R.drawable.motof_legendary_acro_unbrk_re_hog;
            case FEST_TURBO:
                return R.drawable.motof_uncommon_super;
            case FEST_UNBREAKABLE:
                return R.drawable.motof_uncommon_unbrk;
            case FEST_UNBREAKABLE_ACROBATIC:
                return R.drawable.motof_rare_unbrk_acro;
            case FEST_UNBREAKABLE_ACROBATIC_HOG:
                return R.drawable.motof_srare_acro_unbrk_hog;
        }

        // Same shop drawable fallback as the other bike-type tables.
        return R.drawable.shop_acrobatic;
    }

    /**
     * Table for the HELMET slot. It has the same cases as cardIconRes, with the helm_ prefix.
     */
    private static int helmetPartRes(Bike.BikeType type) {
        switch (type) {
            case FEST_ACROBATIC:
                return R.drawable.helm_uncommon_acro;
            case FEST_ACROBATIC_HOG:
                return R.drawable.helm_rare_acro_hog;
            case FEST_ACROBATIC_TURBO:
                return R.drawable.helm_rare_acro_super;
            case FEST_ALLWHEEL:
                return R.drawable.helm_uncommon_mista;
            case FEST_ALLWHEEL_TURBO:
                return R.drawable.helm_rare_super_mista;
            case FEST_COMMON1:
                return R.drawable.helm_ingrediantes_d;
            case FEST_COMMON2:
                return R.drawable.helm_ingrediantes_c;
            case FEST_COMMON3:
                return R.drawable.helm_ingrediantes_a;
            case FEST_COMMON4:
                return R.drawable.helm_ingrediantes_b;
            case FEST_EXTRACHANCE:
                return R.drawable.helm_uncommon_extra;
            case FEST_GHOST:
                return R.drawable.helm_uncommon_ghost;
            case FEST_HOG:
                return R.drawable.helm_uncommon_hog;
            case FEST_HOG_ALLWHEEL:
                return R.drawable.helm_rare_hog_mista;
            case FEST_HOG_ALLWHEEL_EXTRACHANCE_TURBO:
                return R.drawable.helm_legendary_extra_super_mista_hog;
            case FEST_HOG_ALLWHEEL_EXTRA_CHANCE:
                return R.drawable.helm_srare_extra_mista_hog;
            case FEST_HOG_ALLWHEEL_TURBO:
                return R.drawable.helm_srare_super_mista_hog;
            case FEST_HOG_EXTRACHANCE:
                return R.drawable.helm_rare_extra_hog;
            case FEST_PRE_ACROBATIC:
                return R.drawable.helm_common_acro;
            case FEST_PRE_ALLWHEEL:
                return R.drawable.helm_common_mista;
            case FEST_PRE_EXTRACHANCE:
                return R.drawable.helm_common_extra;
            case FEST_PRE_GHOST:
                return R.drawable.helm_common_ghost;
            case FEST_PRE_HOG:
                return R.drawable.helm_common_hog;
            case FEST_PRE_REVERSE:
                return R.drawable.helm_common_re;
            case FEST_PRE_TURBO:
                return R.drawable.helm_common_super;
            case FEST_PRE_UNBREAKABLE:
                return R.drawable.helm_common_unbrk;
            case FEST_REVERSE:
                return R.drawable.helm_uncommon_re;
            case FEST_REVERSE_ACROBATIC_GHOST:
                return R.drawable.helm_srare_acro_ghost_re;
            case FEST_REVERSE_ACROBATIC_GHOST_TURBO:
                return R.drawable.helm_legendary_acro_ghost_super_re;
            case FEST_REVERSE_GHOST:
                return R.drawable.helm_rare_ghost_re;
            case FEST_REVERSE_GHOST_TURBO:
                return R.drawable.helm_srare_super_ghost_re;
            case FEST_REVERSE_UNBREAKABLE:
                return R.drawable.helm_rare_unbrk_re;
            case FEST_REVERSE_UNBREAKABLE_ACROBATIC:
                return R.drawable.helm_srare_acro_unbrk_re;
            case FEST_REVERSE_UNBREAKABLE_ACROBATIC_HOG:
                return R.drawable.helm_legendary_acro_unbrk_re_hog;
            case FEST_TURBO:
                return R.drawable.helm_uncommon_super;
            case FEST_UNBREAKABLE:
                return R.drawable.helm_uncommon_unbrk;
            case FEST_UNBREAKABLE_ACROBATIC:
                return R.drawable.helm_rare_unbrk_acro;
            case FEST_UNBREAKABLE_ACROBATIC_HOG:
                return R.drawable.helm_srare_acro_unbrk_hog;
        }

        // Same shop drawable fallback as the other bike-type tables.
        return R.drawable.shop_acrobatic;
    }

    /**
     * Table for the SUIT slot. It has the same cases as cardIconRes, with the body_ prefix.
     */
    private static int suitPartRes(Bike.BikeType type) {
        switch (type) {
            case FEST_ACROBATIC:
                return R.drawable.body_uncommon_acro;
            case FEST_ACROBATIC_HOG:
                return R.drawable.body_rare_acro_hog;
            case FEST_ACROBATIC_TURBO:
                return R.drawable.body_rare_acro_super;
            case FEST_ALLWHEEL:
                return R.drawable.body_uncommon_mista;
            case FEST_ALLWHEEL_TURBO:
                return R.drawable.body_rare_super_mista;
            case FEST_COMMON1:
                return R.drawable.body_ingrediantes_d;
            case FEST_COMMON2:
                return R.drawable.body_ingrediantes_c;
            case FEST_COMMON3:
                return R.drawable.body_ingrediantes_a;
            case FEST_COMMON4:
                return R.drawable.body_ingrediantes_b;
            case FEST_EXTRACHANCE:
                return R.drawable.body_uncommon_extra;
            case FEST_GHOST:
                return R.drawable.body_uncommon_ghost;
            case FEST_HOG:
                return R.drawable.body_uncommon_hog;
            case FEST_HOG_ALLWHEEL:
                return R.drawable.body_rare_hog_mista;
            case FEST_HOG_ALLWHEEL_EXTRACHANCE_TURBO:
                return R.drawable.body_legendary_extra_super_mista_hog;
            case FEST_HOG_ALLWHEEL_EXTRA_CHANCE:
                return R.drawable.body_srare_extra_mista_hog;
            case FEST_HOG_ALLWHEEL_TURBO:
                return R.drawable.body_srare_super_mista_hog;
            case FEST_HOG_EXTRACHANCE:
                return R.drawable.body_rare_extra_hog;
            case FEST_PRE_ACROBATIC:
                return R.drawable.body_common_acro;
            case FEST_PRE_ALLWHEEL:
                return R.drawable.body_common_mista;
            case FEST_PRE_EXTRACHANCE:
                return R.drawable.body_common_extra;
            case FEST_PRE_GHOST:
                return R.drawable.body_common_ghost;
            case FEST_PRE_HOG:
                return R.drawable.body_common_hog;
            case FEST_PRE_REVERSE:
                return R.drawable.body_common_re;
            case FEST_PRE_TURBO:
                return R.drawable.body_common_super;
            case FEST_PRE_UNBREAKABLE:
                return R.drawable.body_common_unbrk;
            case FEST_REVERSE:
                return R.drawable.body_uncommon_re;
            case FEST_REVERSE_ACROBATIC_GHOST:
                return R.drawable.body_srare_acro_ghost_re;
            case FEST_REVERSE_ACROBATIC_GHOST_TURBO:
                return R.drawable.body_legendary_acro_ghost_super_re;
            case FEST_REVERSE_GHOST:
                return R.drawable.body_rare_ghost_re;
            case FEST_REVERSE_GHOST_TURBO:
                return R.drawable.body_srare_super_ghost_re;
            case FEST_REVERSE_UNBREAKABLE:
                return R.drawable.body_rare_unbrk_re;
            case FEST_REVERSE_UNBREAKABLE_ACROBATIC:
                return R.drawable.body_srare_acro_unbrk_re;
            case FEST_REVERSE_UNBREAKABLE_ACROBATIC_HOG:
                return R.drawable.body_legendary_acro_unbrk_re_hog;
            case FEST_TURBO:
                return R.drawable.body_uncommon_super;
            case FEST_UNBREAKABLE:
                return R.drawable.body_uncommon_unbrk;
            case FEST_UNBREAKABLE_ACROBATIC:
                return R.drawable.body_rare_unbrk_acro;
            case FEST_UNBREAKABLE_ACROBATIC_HOG:
                return R.drawable.body_srare_acro_unbrk_hog;
        }

        // Same shop drawable fallback as the other bike-type tables.
        return R.drawable.shop_acrobatic;
    }
    
    /**
     * Picks a track thumbnail from a 1-based world number and a 1-based level number. World
     * numbers 1 to 23 each route to their own table, and every table accepts levels 1 to 8.
     * Example: levelThumbnail(3, 5) calls world3Thumb(5) and returns fest_level_thumb_3_5.
     * levelThumbnail(3, 9) and levelThumbnail(24, 1) both return the transparent color. A new
     * world needs both a case here and its own table.
     */
    public static final int levelThumbnail(int worldIndex, int levelIndex) {
    	switch (worldIndex) {
	    	case 1:
	    		return world1Thumb(levelIndex);
	    	case 2:
	    		return world2Thumb(levelIndex);
	    	case 3:
	    		return world3Thumb(levelIndex);
	    	case 4:
	    		return world4Thumb(levelIndex);
	    	case 5:
	    		return world5Thumb(levelIndex);
	    	case 6:
	    		return world6Thumb(levelIndex);
	    	case 7:
	    		return world7Thumb(levelIndex);
	    	case 8:
	    		return world8Thumb(levelIndex);
	    	case 9:
	    		return world9Thumb(levelIndex);

            // Numbers 10 to 12 go to tables whose resource names carry an extra _2_ segment,
            // unlike worlds 1 to 9. The world number is the only key, so renumbering a case
            // changes which table that number reaches.
            case 10:
                return hillsThumb(levelIndex);
            case 11:
                return beachThumb(levelIndex);
            case 12:
                return savannaThumb(levelIndex);

            // Numbers 13 to 15 route to the two holiday tables and the special-tracks table, in
            // that order.
            case 13:
                return holiday1Thumb(levelIndex);
            case 14:
                return holiday2Thumb(levelIndex);
            case 15:
                return specialTracksThumb(levelIndex);

            // Numbers 16 to 23 each route to one more event table. 23 is the highest case, so any
            // larger number falls to the default below.
            case 16:
                return halloweenThumb(levelIndex);
            case 17:
                return thanksgivingThumb(levelIndex);
            case 18:
                return holiday3Thumb(levelIndex);
            case 19:
                return easterThumb(levelIndex);
            case 20:
                return holiday4Thumb(levelIndex);
            case 21:
                return superBowlThumb(levelIndex);
            case 22:
                return julyFourthThumb(levelIndex);
            case 23:
                return christmasThumb(levelIndex);
    	}

    	// Unknown world numbers, including 0 and negatives, return the transparent color instead
    	// of throwing, so a bad index shows an empty image.
    	return android.R.color.transparent;
    }

    /**
     * Parses a UTC timestamp of the exact form year-month-day, literal T,
     * hour:minute:second.millis, literal Z into milliseconds since the epoch. The Z is matched as
     * a literal letter and not read as an offset, so the zone comes only from setTimeZone. For
     * example, the string for one second past the epoch in this form yields 1000. Any failure,
     * including a null or malformed string, returns -1.
     */
    public static long parseIsoTimestamp(String timestamp) {
        // Stays -1 unless parsing completes and getTime runs.
        long millis = -1;
        try {
            // A new SimpleDateFormat is built on each call because the class keeps mutable parse
            // state and is not thread-safe; building it here lets the method run on any thread.
            // Locale.US keeps parsing of the fields from depending on the device locale.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            // Without this line the fields would be read in the device's default zone, and the
            // result would shift by that zone's offset.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

            // DateFormat.parse(String) throws ParseException when the start of the text does not
            // match, and it can stop before the end of the string, so text after the final Z goes
            // unchecked. Its default lenient mode also rolls out-of-range fields over, so a 13th
            // month becomes the first month of the next year.
            java.util.Date date = formatter.parse(timestamp);
            // getTime gives epoch milliseconds, which do not depend on the formatter's zone once
            // the Date exists.
            millis = date.getTime();
        } catch (Exception e) {
            // fail silently
        }
        // Reached both after a successful parse and after the swallowed exception, so this is the
        // method's single exit.
        return millis;
    }

    /**
     * Builds an English ordinal string. Zero and negative positions return an empty string, which
     * also keeps position % 10 from going negative and indexing outside the table. Worked cases:
     * 112 % 100 = 12 keeps "th", giving "112th"; 21 % 100 = 21 takes the default branch, and 21 %
     * 10 = 1 picks "st", giving "21st"; 103 gives "103rd".
     */
    public static String formatOrdinal(int position) {
        if (position <= 0) {
            return "";
        }
        // Starting with "th" covers 11, 12 and 13, whose cases break out without assigning.
        String suffix = "th";
        // The last two digits are checked first to catch 11, 12, 13, 111, 212 and similar numbers.
        // Their last digit alone would pick "st", "nd" or "rd".
        switch (position % 100) {
            case 11:
            case 12:
            case 13:
                break;
            default:
                suffix = ordinalSuffixes[position % 10];
        }

        // String concatenation writes the int as decimal digits followed by the suffix.
        return position + suffix;
    }

    /**
     * Picks the star image for a rarity from 0 to 4. The default label shares case 0's branch, so
     * any other value, such as 7 or -1, gets the same star as 0. Every branch returns, so the
     * method needs no return after the switch.
     */
    public static int starIconRes(int starRarity) {
        switch (starRarity) {
            default:
            case 0:
                return R.drawable.star_preto_big2;
            case 1:
                return R.drawable.star_bronze_big2;
            case 2:
                return R.drawable.star_roxo_big2;
            case 3:
                return R.drawable.star_ouro_big2;
            case 4:
                return R.drawable.star_ruby_big2;
        }
    }

    /**
     * Called from levelThumbnail for world 1. Levels 1 to 8 map to fest_level_thumb_1_1 through
     * fest_level_thumb_1_8, and anything else to transparent. Every table below has this same
     * shape; only the resource names change.
     */
    private static final int world1Thumb(int levelIndex) {
    	switch (levelIndex) {
	    	case 1:
	    		return R.drawable.fest_level_thumb_1_1;
	    	case 2:
	    		return R.drawable.fest_level_thumb_1_2;
	    	case 3:
	    		return R.drawable.fest_level_thumb_1_3;
	    	case 4:
	    		return R.drawable.fest_level_thumb_1_4;
	    	case 5:
	    		return R.drawable.fest_level_thumb_1_5;
	    	case 6:
	    		return R.drawable.fest_level_thumb_1_6;
	    	case 7:
	    		return R.drawable.fest_level_thumb_1_7;
	    	case 8:
	    		return R.drawable.fest_level_thumb_1_8;
    	}

    	// Levels outside 1 to 8, including 0, fall here. A 0-based level index would therefore
    	// show the next level's image, with the last level blank.
    	return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 2; levels 1 to 8 give fest_level_thumb_2_1 through
     * fest_level_thumb_2_8.
     */
    private static final int world2Thumb(int levelIndex) {
    	switch (levelIndex) {
	    	case 1:
	    		return R.drawable.fest_level_thumb_2_1;
	    	case 2:
	    		return R.drawable.fest_level_thumb_2_2;
	    	case 3:
	    		return R.drawable.fest_level_thumb_2_3;
	    	case 4:
	    		return R.drawable.fest_level_thumb_2_4;
	    	case 5:
	    		return R.drawable.fest_level_thumb_2_5;
	    	case 6:
	    		return R.drawable.fest_level_thumb_2_6;
	    	case 7:
	    		return R.drawable.fest_level_thumb_2_7;
	    	case 8:
	    		return R.drawable.fest_level_thumb_2_8;
    	}

    	return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 3; levels 1 to 8 give fest_level_thumb_3_1 through
     * fest_level_thumb_3_8.
     */
    private static final int world3Thumb(int levelIndex) {
    	switch (levelIndex) {
	    	case 1:
	    		return R.drawable.fest_level_thumb_3_1;
	    	case 2:
	    		return R.drawable.fest_level_thumb_3_2;
	    	case 3:
	    		return R.drawable.fest_level_thumb_3_3;
	    	case 4:
	    		return R.drawable.fest_level_thumb_3_4;
	    	case 5:
	    		return R.drawable.fest_level_thumb_3_5;
	    	case 6:
	    		return R.drawable.fest_level_thumb_3_6;
	    	case 7:
	    		return R.drawable.fest_level_thumb_3_7;
	    	case 8:
	    		return R.drawable.fest_level_thumb_3_8;
    	}

    	return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 4; levels 1 to 8 give fest_level_thumb_4_1 through
     * fest_level_thumb_4_8.
     */
    private static final int world4Thumb(int levelIndex) {
    	switch (levelIndex) {
	    	case 1:
	    		return R.drawable.fest_level_thumb_4_1;
	    	case 2:
	    		return R.drawable.fest_level_thumb_4_2;
	    	case 3:
	    		return R.drawable.fest_level_thumb_4_3;
	    	case 4:
	    		return R.drawable.fest_level_thumb_4_4;
	    	case 5:
	    		return R.drawable.fest_level_thumb_4_5;
	    	case 6:
	    		return R.drawable.fest_level_thumb_4_6;
	    	case 7:
	    		return R.drawable.fest_level_thumb_4_7;
	    	case 8:
	    		return R.drawable.fest_level_thumb_4_8;
    	}

    	return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 5; levels 1 to 8 give fest_level_thumb_5_1 through
     * fest_level_thumb_5_8.
     */
    private static final int world5Thumb(int levelIndex) {
    	switch (levelIndex) {
	    	case 1:
	    		return R.drawable.fest_level_thumb_5_1;
	    	case 2:
	    		return R.drawable.fest_level_thumb_5_2;
	    	case 3:
	    		return R.drawable.fest_level_thumb_5_3;
	    	case 4:
	    		return R.drawable.fest_level_thumb_5_4;
	    	case 5:
	    		return R.drawable.fest_level_thumb_5_5;
	    	case 6:
	    		return R.drawable.fest_level_thumb_5_6;
	    	case 7:
	    		return R.drawable.fest_level_thumb_5_7;
	    	case 8:
	    		return R.drawable.fest_level_thumb_5_8;
    	}

    	return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 6; levels 1 to 8 give fest_level_thumb_6_1 through
     * fest_level_thumb_6_8.
     */
    private static final int world6Thumb(int levelIndex) {
    	switch (levelIndex) {
	    	case 1:
	    		return R.drawable.fest_level_thumb_6_1;
	    	case 2:
	    		return R.drawable.fest_level_thumb_6_2;
	    	case 3:
	    		return R.drawable.fest_level_thumb_6_3;
	    	case 4:
	    		return R.drawable.fest_level_thumb_6_4;
	    	case 5:
	    		return R.drawable.fest_level_thumb_6_5;
	    	case 6:
	    		return R.drawable.fest_level_thumb_6_6;
	    	case 7:
	    		return R.drawable.fest_level_thumb_6_7;
	    	case 8:
	    		return R.drawable.fest_level_thumb_6_8;
    	}

    	return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 7; levels 1 to 8 give fest_level_thumb_7_1 through
     * fest_level_thumb_7_8.
     */
    private static final int world7Thumb(int levelIndex) {
    	switch (levelIndex) {
	    	case 1:
	    		return R.drawable.fest_level_thumb_7_1;
	    	case 2:
	    		return R.drawable.fest_level_thumb_7_2;
	    	case 3:
	    		return R.drawable.fest_level_thumb_7_3;
	    	case 4:
	    		return R.drawable.fest_level_thumb_7_4;
	    	case 5:
	    		return R.drawable.fest_level_thumb_7_5;
	    	case 6:
	    		return R.drawable.fest_level_thumb_7_6;
	    	case 7:
	    		return R.drawable.fest_level_thumb_7_7;
	    	case 8:
	    		return R.drawable.fest_level_thumb_7_8;
    	}

    	return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 8; levels 1 to 8 give fest_level_thumb_8_1 through
     * fest_level_thumb_8_8.
     */
    private static final int world8Thumb(int levelIndex) {
    	switch (levelIndex) {
	    	case 1:
	    		return R.drawable.fest_level_thumb_8_1;
	    	case 2:
	    		return R.drawable.fest_level_thumb_8_2;
	    	case 3:
	    		return R.drawable.fest_level_thumb_8_3;
	    	case 4:
	    		return R.drawable.fest_level_thumb_8_4;
	    	case 5:
	    		return R.drawable.fest_level_thumb_8_5;
	    	case 6:
	    		return R.drawable.fest_level_thumb_8_6;
	    	case 7:
	    		return R.drawable.fest_level_thumb_8_7;
	    	case 8:
	    		return R.drawable.fest_level_thumb_8_8;
    	}

    	return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 9, the last numbered world table; levels 1 to 8 give
     * fest_level_thumb_9_1 through fest_level_thumb_9_8.
     */
    private static final int world9Thumb(int levelIndex) {
    	switch (levelIndex) {
	    	case 1:
	    		return R.drawable.fest_level_thumb_9_1;
	    	case 2:
	    		return R.drawable.fest_level_thumb_9_2;
	    	case 3:
	    		return R.drawable.fest_level_thumb_9_3;
	    	case 4:
	    		return R.drawable.fest_level_thumb_9_4;
	    	case 5:
	    		return R.drawable.fest_level_thumb_9_5;
	    	case 6:
	    		return R.drawable.fest_level_thumb_9_6;
	    	case 7:
	    		return R.drawable.fest_level_thumb_9_7;
	    	case 8:
	    		return R.drawable.fest_level_thumb_9_8;
    	}

    	return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 10. Its resource names are fest_level_thumb_hills_2_
     * followed by the level, so hillsThumb(4) returns fest_level_thumb_hills_2_4.
     */
    private static final int hillsThumb(int levelIndex) {
        switch (levelIndex) {
            case 1:
                return R.drawable.fest_level_thumb_hills_2_1;
            case 2:
                return R.drawable.fest_level_thumb_hills_2_2;
            case 3:
                return R.drawable.fest_level_thumb_hills_2_3;
            case 4:
                return R.drawable.fest_level_thumb_hills_2_4;
            case 5:
                return R.drawable.fest_level_thumb_hills_2_5;
            case 6:
                return R.drawable.fest_level_thumb_hills_2_6;
            case 7:
                return R.drawable.fest_level_thumb_hills_2_7;
            case 8:
                return R.drawable.fest_level_thumb_hills_2_8;
        }

        return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 11. Its resource names are fest_level_thumb_beach_2_
     * followed by the level 1 to 8.
     */
    private static final int beachThumb(int levelIndex) {
        switch (levelIndex) {
            case 1:
                return R.drawable.fest_level_thumb_beach_2_1;
            case 2:
                return R.drawable.fest_level_thumb_beach_2_2;
            case 3:
                return R.drawable.fest_level_thumb_beach_2_3;
            case 4:
                return R.drawable.fest_level_thumb_beach_2_4;
            case 5:
                return R.drawable.fest_level_thumb_beach_2_5;
            case 6:
                return R.drawable.fest_level_thumb_beach_2_6;
            case 7:
                return R.drawable.fest_level_thumb_beach_2_7;
            case 8:
                return R.drawable.fest_level_thumb_beach_2_8;
        }

        return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 12. Its resource names are fest_level_thumb_savanna_2_
     * followed by the level 1 to 8.
     */
    private static final int savannaThumb(int levelIndex) {
        switch (levelIndex) {
            case 1:
                return R.drawable.fest_level_thumb_savanna_2_1;
            case 2:
                return R.drawable.fest_level_thumb_savanna_2_2;
            case 3:
                return R.drawable.fest_level_thumb_savanna_2_3;
            case 4:
                return R.drawable.fest_level_thumb_savanna_2_4;
            case 5:
                return R.drawable.fest_level_thumb_savanna_2_5;
            case 6:
                return R.drawable.fest_level_thumb_savanna_2_6;
            case 7:
                return R.drawable.fest_level_thumb_savanna_2_7;
            case 8:
                return R.drawable.fest_level_thumb_savanna_2_8;
        }

        return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 13. Its names have no middle number: holiday1Thumb(2)
     * returns fest_level_thumb_holiday_2, which is a different resource from holiday2Thumb's
     * fest_level_thumb_holiday_2_ series.
     */
    private static final int holiday1Thumb(int levelIndex) {
        switch (levelIndex) {
            case 1:
                return R.drawable.fest_level_thumb_holiday_1;
            case 2:
                return R.drawable.fest_level_thumb_holiday_2;
            case 3:
                return R.drawable.fest_level_thumb_holiday_3;
            case 4:
                return R.drawable.fest_level_thumb_holiday_4;
            case 5:
                return R.drawable.fest_level_thumb_holiday_5;
            case 6:
                return R.drawable.fest_level_thumb_holiday_6;
            case 7:
                return R.drawable.fest_level_thumb_holiday_7;
            case 8:
                return R.drawable.fest_level_thumb_holiday_8;
        }

        return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 14. Its resource names are fest_level_thumb_holiday_2_
     * followed by the level 1 to 8.
     */
    private static final int holiday2Thumb(int levelIndex) {
        switch (levelIndex) {
            case 1:
                return R.drawable.fest_level_thumb_holiday_2_1;
            case 2:
                return R.drawable.fest_level_thumb_holiday_2_2;
            case 3:
                return R.drawable.fest_level_thumb_holiday_2_3;
            case 4:
                return R.drawable.fest_level_thumb_holiday_2_4;
            case 5:
                return R.drawable.fest_level_thumb_holiday_2_5;
            case 6:
                return R.drawable.fest_level_thumb_holiday_2_6;
            case 7:
                return R.drawable.fest_level_thumb_holiday_2_7;
            case 8:
                return R.drawable.fest_level_thumb_holiday_2_8;
        }

        return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 15. Its resource names are
     * fest_level_thumb_specialtracks_ followed directly by the level 1 to 8.
     */
    private static final int specialTracksThumb(int levelIndex) {
        switch (levelIndex) {
            case 1:
                return R.drawable.fest_level_thumb_specialtracks_1;
            case 2:
                return R.drawable.fest_level_thumb_specialtracks_2;
            case 3:
                return R.drawable.fest_level_thumb_specialtracks_3;
            case 4:
                return R.drawable.fest_level_thumb_specialtracks_4;
            case 5:
                return R.drawable.fest_level_thumb_specialtracks_5;
            case 6:
                return R.drawable.fest_level_thumb_specialtracks_6;
            case 7:
                return R.drawable.fest_level_thumb_specialtracks_7;
            case 8:
                return R.drawable.fest_level_thumb_specialtracks_8;
        }

        return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 16. Its resource names are fest_level_thumb_halloween_
     * followed by the level 1 to 8.
     */
    private static final int halloweenThumb(int levelIndex) {
        switch (levelIndex) {
            case 1:
                return R.drawable.fest_level_thumb_halloween_1;
            case 2:
                return R.drawable.fest_level_thumb_halloween_2;
            case 3:
                return R.drawable.fest_level_thumb_halloween_3;
            case 4:
                return R.drawable.fest_level_thumb_halloween_4;
            case 5:
                return R.drawable.fest_level_thumb_halloween_5;
            case 6:
                return R.drawable.fest_level_thumb_halloween_6;
            case 7:
                return R.drawable.fest_level_thumb_halloween_7;
            case 8:
                return R.drawable.fest_level_thumb_halloween_8;
        }

        return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 17. Its resource names are
     * fest_level_thumb_thanksgiving_ followed by the level 1 to 8.
     */
    private static final int thanksgivingThumb(int levelIndex) {
        switch (levelIndex) {
            case 1:
                return R.drawable.fest_level_thumb_thanksgiving_1;
            case 2:
                return R.drawable.fest_level_thumb_thanksgiving_2;
            case 3:
                return R.drawable.fest_level_thumb_thanksgiving_3;
            case 4:
                return R.drawable.fest_level_thumb_thanksgiving_4;
            case 5:
                return R.drawable.fest_level_thumb_thanksgiving_5;
            case 6:
                return R.drawable.fest_level_thumb_thanksgiving_6;
            case 7:
                return R.drawable.fest_level_thumb_thanksgiving_7;
            case 8:
                return R.drawable.fest_level_thumb_thanksgiving_8;
        }

        return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 18. Its resource names are fest_level_thumb_holiday_3_
     * followed by the level 1 to 8.
     */
    private static final int holiday3Thumb(int levelIndex) {
        switch (levelIndex) {
            case 1:
                return R.drawable.fest_level_thumb_holiday_3_1;
            case 2:
                return R.drawable.fest_level_thumb_holiday_3_2;
            case 3:
                return R.drawable.fest_level_thumb_holiday_3_3;
            case 4:
                return R.drawable.fest_level_thumb_holiday_3_4;
            case 5:
                return R.drawable.fest_level_thumb_holiday_3_5;
            case 6:
                return R.drawable.fest_level_thumb_holiday_3_6;
            case 7:
                return R.drawable.fest_level_thumb_holiday_3_7;
            case 8:
                return R.drawable.fest_level_thumb_holiday_3_8;
        }

        return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 19. Its resource names are fest_level_thumb_easter_
     * followed by the level 1 to 8.
     */
    private static final int easterThumb(int levelIndex) {
        switch (levelIndex) {
            case 1:
                return R.drawable.fest_level_thumb_easter_1;
            case 2:
                return R.drawable.fest_level_thumb_easter_2;
            case 3:
                return R.drawable.fest_level_thumb_easter_3;
            case 4:
                return R.drawable.fest_level_thumb_easter_4;
            case 5:
                return R.drawable.fest_level_thumb_easter_5;
            case 6:
                return R.drawable.fest_level_thumb_easter_6;
            case 7:
                return R.drawable.fest_level_thumb_easter_7;
            case 8:
                return R.drawable.fest_level_thumb_easter_8;
        }

        return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 20. Its resource names are fest_level_thumb_holiday_4_
     * followed by the level 1 to 8.
     */
    private static final int holiday4Thumb(int levelIndex) {
        switch (levelIndex) {
            case 1:
                return R.drawable.fest_level_thumb_holiday_4_1;
            case 2:
                return R.drawable.fest_level_thumb_holiday_4_2;
            case 3:
                return R.drawable.fest_level_thumb_holiday_4_3;
            case 4:
                return R.drawable.fest_level_thumb_holiday_4_4;
            case 5:
                return R.drawable.fest_level_thumb_holiday_4_5;
            case 6:
                return R.drawable.fest_level_thumb_holiday_4_6;
            case 7:
                return R.drawable.fest_level_thumb_holiday_4_7;
            case 8:
                return R.drawable.fest_level_thumb_holiday_4_8;
        }

        return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 21. Its resource names are fest_level_thumb_super_bowl_
     * followed by the level 1 to 8.
     */
    private static final int superBowlThumb(int levelIndex) {
        switch (levelIndex) {
            case 1:
                return R.drawable.fest_level_thumb_super_bowl_1;
            case 2:
                return R.drawable.fest_level_thumb_super_bowl_2;
            case 3:
                return R.drawable.fest_level_thumb_super_bowl_3;
            case 4:
                return R.drawable.fest_level_thumb_super_bowl_4;
            case 5:
                return R.drawable.fest_level_thumb_super_bowl_5;
            case 6:
                return R.drawable.fest_level_thumb_super_bowl_6;
            case 7:
                return R.drawable.fest_level_thumb_super_bowl_7;
            case 8:
                return R.drawable.fest_level_thumb_super_bowl_8;
        }

        return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 22. Its resource names are
     * fest_level_thumb_july_fourth_ followed by the level 1 to 8.
     */
    private static final int julyFourthThumb(int levelIndex) {
        switch (levelIndex) {
            case 1:
                return R.drawable.fest_level_thumb_july_fourth_1;
            case 2:
                return R.drawable.fest_level_thumb_july_fourth_2;
            case 3:
                return R.drawable.fest_level_thumb_july_fourth_3;
            case 4:
                return R.drawable.fest_level_thumb_july_fourth_4;
            case 5:
                return R.drawable.fest_level_thumb_july_fourth_5;
            case 6:
                return R.drawable.fest_level_thumb_july_fourth_6;
            case 7:
                return R.drawable.fest_level_thumb_july_fourth_7;
            case 8:
                return R.drawable.fest_level_thumb_july_fourth_8;
        }

        return android.R.color.transparent;
    }

    /**
     * Called from levelThumbnail for world 23, the highest world number it routes. Its resource
     * names are fest_level_thumb_christmas_ followed by the level 1 to 8.
     */
    private static final int christmasThumb(int levelIndex) {
        switch (levelIndex) {
            case 1:
                return R.drawable.fest_level_thumb_christmas_1;
            case 2:
                return R.drawable.fest_level_thumb_christmas_2;
            case 3:
                return R.drawable.fest_level_thumb_christmas_3;
            case 4:
                return R.drawable.fest_level_thumb_christmas_4;
            case 5:
                return R.drawable.fest_level_thumb_christmas_5;
            case 6:
                return R.drawable.fest_level_thumb_christmas_6;
            case 7:
                return R.drawable.fest_level_thumb_christmas_7;
            case 8:
                return R.drawable.fest_level_thumb_christmas_8;
        }

        // As in every level table, a level outside 1 to 8 returns the transparent color instead of
        // throwing.
        return android.R.color.transparent;
    }
}
