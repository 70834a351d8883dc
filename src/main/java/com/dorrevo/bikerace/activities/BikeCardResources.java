package com.dorrevo.bikerace.activities;

import android.content.Context;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.Bike.BikeType;

/**
 * Maps a bike type to its card drawable, card dimen and description text.
 */
public class BikeCardResources {

	/**
	 * Seasonal types get their own card and all others use the regular background. A null type
	 * throws NullPointerException from the switch.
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
		// BRONZE, SILVER and GOLD share one dimen, and unlisted types take the default. A null
		// type throws here as well.
		switch (type) {
			case RETRO:
				return com.braranex.pluginads.R.dimen.item_touch_helper_max_drag_scroll_per_frame;
			case GIRL:
				return com.braranex.pluginads.R.dimen.design_tab_scrollable_min_width;
			case ACROBATIC:
				return com.braranex.pluginads.R.dimen.design_navigation_max_width;
			case BRONZE:
				return com.braranex.pluginads.R.dimen.design_tab_text_size_2line;
			case NINJA:
				return com.braranex.pluginads.R.dimen.highlight_alpha_material_dark;
			case SPAM:
				return com.braranex.pluginads.R.dimen.design_snackbar_padding_vertical;
			case COP:
				return com.braranex.pluginads.R.dimen.hint_alpha_material_dark;
			case SILVER:
				return com.braranex.pluginads.R.dimen.design_tab_text_size_2line;
			case ZOMBIE:
				return com.braranex.pluginads.R.dimen.mtrl_btn_dialog_btn_min_width;
			case BEAT:
				return com.braranex.pluginads.R.dimen.disabled_alpha_material_light;
			case GHOST:
				return com.braranex.pluginads.R.dimen.design_snackbar_text_size;
			case ARMY:
				return com.braranex.pluginads.R.dimen.design_navigation_separator_vertical_padding;
			case GOLD:
				return com.braranex.pluginads.R.dimen.design_tab_text_size_2line;
			case KIDS:
				return com.braranex.pluginads.R.dimen.fastscroll_margin;
			case SUPER:
				return com.braranex.pluginads.R.dimen.mtrl_bottomappbar_fabOffsetEndMode;
			case ULTRA:
				return com.braranex.pluginads.R.dimen.mtrl_bottomappbar_fab_cradle_vertical_offset;
			default:
				return com.braranex.pluginads.R.dimen.hint_pressed_alpha_material_dark;
		}
	}

	/**
	 * Returns "" when context or type is null or the type has no description. The null check on
	 * type also keeps the switch in getCardDescriptionId from throwing.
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

	/**
	 * Only four types have a description; the rest, with no default case, reach -1. Android
	 * resource ids are positive, which is why the caller tests resId > 0.
	 */
	public static int getCardDescriptionId(BikeType type) {
		switch(type) {
			case REGULAR: return R.string.ShopOffer_BikeRegular_Description;
			case SUPER: return R.string.Shop_Item_BikeSuperDescription;
			case ULTRA: return R.string.Shop_Item_BikeUltraDescription;
			case KIDS: return R.string.Shop_Item_BikeKidsDescription;
		}

		return -1;
	}
}
