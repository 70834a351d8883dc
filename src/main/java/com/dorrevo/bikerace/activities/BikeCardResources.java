/*
 * Maps each bike type to the Android resource ids used for its shop card: a themed background
 * drawable, a card drawable and an optional description string. Types without their own case fall
 * back to the regular resources. The description helper turns an id into text only when a real id
 * was found, and otherwise gives an empty string.
 */
package com.dorrevo.bikerace.activities;

import android.content.Context;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.Bike.BikeType;

public class BikeCardResources {

	/**
	 * Only the holiday-themed types get their own background; every other type, including the
	 * medal and special bikes, gets the regular background. A null type throws
	 * NullPointerException from the enum switch.
	 */
	public static int getCardDrawable(BikeType type) {
		switch (type) {
			case JULY_FOURTH:
				return R.drawable.julyfourth_card;
			case SUPER_BOWL:
				return R.drawable.superbowl_card;
			case EASTER:
				return R.drawable.easter_card;
			case SANTA:
				return R.drawable.holiday_card;
			case SANTA_HOG:
				return R.drawable.christmas_card;
			case THANKSGIVING:
				return R.drawable.thanksgiving_card;
			case HALLOWEEN:
				return R.drawable.halloween_card;
			case VALENTINES:
				return R.drawable.valentines_card;
			default:
				return R.drawable.card_regular_background;
		}
	}

	/**
	 * Returns the dimen resource id used for the card of the given bike type.
	 */
	public static int getCardDimen(BikeType type) {
		// The ids returned are drawable ids. BRONZE, SILVER and GOLD all share the same medal
		// card, and any type not listed falls back to the regular card.
		switch (type) {
			case RETRO:
				return R.drawable.card_retro;
			case GIRL:
				return R.drawable.card_girl;
			case ACROBATIC:
				return R.drawable.card_acrobatic;
			case BRONZE:
				return R.drawable.card_medal;
			case NINJA:
				return R.drawable.card_ninja;
			case SPAM:
				return R.drawable.card_future;
			case COP:
				return R.drawable.card_police;
			case SILVER:
				return R.drawable.card_medal;
			case ZOMBIE:
				return R.drawable.card_zombie;
			case BEAT:
				return R.drawable.card_beat;
			case GHOST:
				return R.drawable.card_ghost;
			case ARMY:
				return R.drawable.card_army;
			case GOLD:
				return R.drawable.card_medal;
			case KIDS:
				return R.drawable.card_kids;
			case SUPER:
				return R.drawable.card_super;
			case ULTRA:
				return R.drawable.card_ultra;
			default:
				return R.drawable.card_regular;
		}
	}

	/**
	 * Returns an empty string, never null, when the context or type is null or the type has no
	 * description, so a caller can put the result straight into a view.
	 */
	public static String getCardDescription(Context context, BikeType type) {
		String cardDescription = "";

		if (context != null && type != null) {
			int resId = getCardDescriptionId(type);

			if (resId > 0) {
				cardDescription = context.getString(resId);
			}
		}

		return cardDescription;
	}

	public static int getCardDescriptionId(BikeType type) {
		switch(type) {
			case REGULAR: return R.string.ShopOffer_BikeRegular_Description;
			case SUPER: return R.string.Shop_Item_BikeSuperDescription;
			case ULTRA: return R.string.Shop_Item_BikeUltraDescription;
			case KIDS: return R.string.Shop_Item_BikeKidsDescription;
		}

		// -1 marks the types with no description; getCardDescription filters it out with its resId
		// > 0 test.
		return -1;
	}
}
