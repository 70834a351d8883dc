/*
 * Maps integer world ids to world content and presentation. createWorld builds a World from a
 * level source and a pair of theme drawables. The other lookups return the display name, tint
 * colour, thumbnail drawable and level limit for an id. Ids 1 to 26 are built-in worlds and 999 is
 * the user world loaded through UserLevelLoader, while the public arrays group these ids for
 * callers. Each lookup is its own switch with its own default, so an unknown id gives null, 8,
 * "Undefined", a fixed colour or the first thumbnail depending on the method.
 */
package com.dorrevo.bikerace.track;

import android.content.Context;
import android.graphics.Color;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.image.cache.ProgressStore;
import com.dorrevo.bikerace.image.cache.UserLevelLoader;
import com.dorrevo.bikerace.image.cache.UserWorld;

public class WorldCatalog {
	/** All worlds. */
	public final static int[] allWorldIds = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26};
	/** All worlds plus the user world (999). */
	public final static int[] allWorldIdsWithUser = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26, 999};

	/**
	 * Empty, so any loop or membership check over it finds nothing.
	 */
	public final static int[] fallbackWorldIds = {};
	
	/**
	 * Also empty; no id matches it.
	 */
	public final static int[] placeholderWorldIds = {};
	
	/**
	 * Also empty; no id matches it.
	 */
	public final static int[] hiddenWorldIds = {};
	
	/**
	 * Ids whose theme drawables, colours and thumbnails each repeat one of worlds 1 to 6: 7 to 12
	 * in order, 24 like 1 and 25 like 2.
	 */
	public final static int[] secondGroupIds = {
	    7 ,8 ,9 ,10 ,11 ,12 ,24, 25
	};
	
	public final static int[] firstGroupIds = {
		1 ,2 ,3 ,4 ,5 ,6
	};
	
	/**
	 * 18 and 20 are listed here and again in specialIds.
	 */
	public final static int[] thirdGroupIds = {
		15 ,16 ,17 ,18 ,19 ,20 ,21 ,22 ,23 ,26
	};
	
	/**
	 * 13 and 14 belong to no group array, only to this one.
	 */
	public final static int[] specialIds = {
		13, 14, 18, 20
	};
	
	/**
	 * Returns null for any id without a case, so callers should check the id with isValidWorld or
	 * test the result. The large drawable passed first is what getDimenId(true) returns, and the
	 * plain one is what getDimenId(false) returns.
	 */
	public static World createWorld(int worldId, Context context) {
		switch (worldId) {
		case 1:
			return new World(worldId, World1Levels.getLevels(), R.drawable.world_theme_desert_large, R.drawable.world_theme_desert);
		case 2:
			return new World(worldId, World2Levels.getLevels(), R.drawable.world_theme_arctic_large, R.drawable.world_theme_arctic);
		case 3:
			return new World(worldId, World3Levels.getLevels(), R.drawable.world_theme_dunes_large, R.drawable.world_theme_dunes);
		case 4:
			return new World(worldId, World4Levels.getLevels(), R.drawable.world_theme_hills_large, R.drawable.world_theme_hills);
		case 5:
			return new World(worldId, World5Levels.getLevels(), R.drawable.world_theme_beach_large, R.drawable.world_theme_beach);
		case 6:
			return new World(worldId, World6Levels.getLevels(), R.drawable.world_theme_savanna_large, R.drawable.world_theme_savanna);
		case 7:
			// Worlds 7 to 12 pair their own level sets with the themes of worlds 1 to 6 in the
			// same order.
			return new World(worldId, World7Levels.getLevels(), R.drawable.world_theme_desert_large, R.drawable.world_theme_desert);
		case 8:
			return new World(worldId, World8Levels.getLevels(), R.drawable.world_theme_arctic_large, R.drawable.world_theme_arctic);
		case 9:
			return new World(worldId, World9Levels.getLevels(), R.drawable.world_theme_dunes_large, R.drawable.world_theme_dunes);
		case 10:
			return new World(worldId, World10Levels.getLevels(), R.drawable.world_theme_hills_large, R.drawable.world_theme_hills);
		case 11:
			return new World(worldId, World11Levels.getLevels(), R.drawable.world_theme_beach_large, R.drawable.world_theme_beach);
		case 12:
			return new World(worldId, World12Levels.getLevels(), R.drawable.world_theme_savanna_large, R.drawable.world_theme_savanna);
		case 13:
			// World 13 takes its levels from TrackCatalog.getTracks() instead of a WorldNLevels
			// class.
			return new World(worldId, TrackCatalog.getTracks(), R.drawable.world_theme_holiday_large, R.drawable.world_theme_holiday);
		case 14:
			// 14, 15, 18 and 20 share the holiday theme with 13, and 26 below reuses 17's theme.
			return new World(worldId, World14Levels.getLevels(), R.drawable.world_theme_holiday_large, R.drawable.world_theme_holiday);
		case 15:
			return new World(worldId, World15Levels.getLevels(), R.drawable.world_theme_holiday_large, R.drawable.world_theme_holiday);
		case 16:
			return new World(worldId, World16Levels.getLevels(), R.drawable.world_theme_halloween_large, R.drawable.world_theme_halloween);
		case 17:
			return new World(worldId, World17Levels.getLevels(), R.drawable.world_theme_thanksgiving_large, R.drawable.world_theme_thanksgiving);
		case 18:
			return new World(worldId, World18Levels.getLevels(), R.drawable.world_theme_holiday_large, R.drawable.world_theme_holiday);
		case 19:
			return new World(worldId, World19Levels.getLevels(), R.drawable.world_theme_easter_large, R.drawable.world_theme_easter);
		case 20:
			return new World(worldId, World20Levels.getLevels(), R.drawable.world_theme_holiday_large, R.drawable.world_theme_holiday);
		case 21:
			return new World(worldId, World21Levels.getLevels(), R.drawable.world_theme_bikebowl_large, R.drawable.world_theme_bikebowl);
		case 22:
			return new World(worldId, World22Levels.getLevels(), R.drawable.world_theme_julyfourth_large, R.drawable.world_theme_julyfourth);
		case 23:
			return new World(worldId, World23Levels.getLevels(), R.drawable.world_theme_christmas_large, R.drawable.world_theme_christmas);
		case 24:
			return new World(worldId, World24Levels.getLevels(), R.drawable.world_theme_desert_large, R.drawable.world_theme_desert);
		case 25:
			return new World(worldId, World25Levels.getLevels(), R.drawable.world_theme_arctic_large, R.drawable.world_theme_arctic);
		case 26:
			return new World(worldId, World26Levels.getLevels(), R.drawable.world_theme_thanksgiving_large, R.drawable.world_theme_thanksgiving);
			
		// The user world is a UserWorld built from levels loaded with the context, given no world
		// id, with the desert theme.
		case 999: // user world
			return new UserWorld(UserLevelLoader.loadLevels(context), R.drawable.world_theme_desert_large, R.drawable.world_theme_desert);
			
		default:
			return null;
		}
	}
	
	/**
	 * Linear scan over allWorldIdsWithUser, so 1 to 26 and 999 pass; -1, which getWorldName still
	 * names, does not.
	 */
	public static boolean isValidWorld(int id) {
		for (int validId: allWorldIdsWithUser) {
			if (id == validId) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The user world's limit is the level count held by the ProgressStore instance; every other
	 * id, valid or not, gets 8.
	 */
	public static int getWorldLimit(int worldId) {
		switch (worldId) {
		case 999:
			return ProgressStore.getInstance().getLevelCount();
		default:
			return 8;
		}
	}
	
	/**
	 * Resolves each id to a localized string resource; -1 and unknown ids return fixed English
	 * text instead.
	 */
	public static String getWorldName(Context context, int worldId) {
		switch (worldId) {
		case 1:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World1_Name);
		case 2:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World2_Name);
		case 3:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World3_Name);
		case 4:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World4_Name);
		case 5:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World5_Name);
		case 6:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World6_Name);
		case 7:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World7_Name);
		case 8:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World8_Name);
		case 9:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World9_Name);
		case 10:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World10_Name);
		case 11:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World11_Name);
		case 12:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World12_Name);
		case 13:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World13_Name);
		case 14:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World14_Name);
		case 15:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World15_Name);
		case 16:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World16_Name);
		case 17:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World17_Name);
		case 18:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World18_Name);
		case 19:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World19_Name);
		case 20:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World20_Name);
		case 21:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World21_Name);
		case 22:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World22_Name);
		case 23:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World23_Name);
		case 24:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World24_Name);
		case 25:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World25_Name);
		case 26:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_World26_Name);
			
		// -1 appears in none of the id arrays here, yet it gets its own label.
		case -1:
			return "Special Pack";
			
		case 999:
			return context.getString(com.fastmotorrace.xgame.R.string.Shop_Item_WorldUser_Name);
			
		default:
			// Reached by 0 and by any id without a case, including negatives other than -1.
			return "Undefined";
		}
	}
	
	/**
	 * Returns a packed colour int from Color.rgb with full alpha. Ids 1 to 12 cycle through six
	 * colours, so 7 matches 1 and 12 matches 6. 24 and 25 match 1 and 2, and 999 matches 1. Every
	 * id without a case, including 13 to 23 and 26, gets the default, which equals world 2's
	 * colour.
	 */
	public static int getWorldColor(int worldId) {
		switch (worldId) {
		case 1:
			return Color.rgb(161, 112, 62);
		case 2:
			return Color.rgb(75, 108, 156);
		case 3:
			return Color.rgb(147, 143, 102);
		case 4:
			return Color.rgb(65, 136, 74);
		case 5:
			return Color.rgb(43, 123, 115);
		case 6:
			return Color.rgb(166, 110, 62);
		case 7:
			return Color.rgb(161, 112, 62);
		case 8:
			return Color.rgb(75, 108, 156);
		case 9:
			return Color.rgb(147, 143, 102);
		case 10:
			return Color.rgb(65, 136, 74);
		case 11:
			return Color.rgb(43, 123, 115);
		case 12:
			return Color.rgb(166, 110, 62);
		case 24:
			return Color.rgb(161, 112, 62);
		case 25:
			return Color.rgb(75, 108, 156);
			
		case 999:
			return Color.rgb(161, 112, 62);
			
		default:
			return Color.rgb(75, 108, 156);
		}
	}
	
	/**
	 * Only ids 1 to 6 have distinct thumbnails. 7 to 12 reuse them in order, 25 reuses world 2's,
	 * and every other id, including 999 and unknown ids, gets world 1's.
	 */
	public static int getWorldThumbnail(Context ctx, int worldId) {
		switch (worldId) {
		case 1:
			return com.fastmotorrace.xgame.R.drawable.wld_world1_thumbnail;
		case 2:
			return com.fastmotorrace.xgame.R.drawable.wld_world2_thumbnail;
		case 3:
			return com.fastmotorrace.xgame.R.drawable.wld_world3_thumbnail;
		case 4:
			return com.fastmotorrace.xgame.R.drawable.wld_world4_thumbnail;
		case 5:
			return com.fastmotorrace.xgame.R.drawable.wld_world5_thumbnail;
		case 6:
			return com.fastmotorrace.xgame.R.drawable.wld_world6_thumbnail;
		case 7:
			return com.fastmotorrace.xgame.R.drawable.wld_world1_thumbnail;
		case 8:
			return com.fastmotorrace.xgame.R.drawable.wld_world2_thumbnail;
		case 9:
			return com.fastmotorrace.xgame.R.drawable.wld_world3_thumbnail;
		case 10:
			return com.fastmotorrace.xgame.R.drawable.wld_world4_thumbnail;
		case 11:
			return com.fastmotorrace.xgame.R.drawable.wld_world5_thumbnail;
		case 12:
			return com.fastmotorrace.xgame.R.drawable.wld_world6_thumbnail;
		case 13:
			return com.fastmotorrace.xgame.R.drawable.wld_world1_thumbnail;
		case 14:
			return com.fastmotorrace.xgame.R.drawable.wld_world1_thumbnail;
		case 15:
			return com.fastmotorrace.xgame.R.drawable.wld_world1_thumbnail;
		case 16:
			return com.fastmotorrace.xgame.R.drawable.wld_world1_thumbnail;
		case 17:
			return com.fastmotorrace.xgame.R.drawable.wld_world1_thumbnail;
		case 18:
			return com.fastmotorrace.xgame.R.drawable.wld_world1_thumbnail;
		case 19:
			return com.fastmotorrace.xgame.R.drawable.wld_world1_thumbnail;
		case 20:
			return com.fastmotorrace.xgame.R.drawable.wld_world1_thumbnail;
		case 21:
			return com.fastmotorrace.xgame.R.drawable.wld_world1_thumbnail;
		case 22:
			return com.fastmotorrace.xgame.R.drawable.wld_world1_thumbnail;
		case 23:
			return com.fastmotorrace.xgame.R.drawable.wld_world1_thumbnail;
		case 24:
			return com.fastmotorrace.xgame.R.drawable.wld_world1_thumbnail;
		case 25:
			return com.fastmotorrace.xgame.R.drawable.wld_world2_thumbnail;
		case 26:
			return com.fastmotorrace.xgame.R.drawable.wld_world1_thumbnail;
			
		case 999:
			return com.fastmotorrace.xgame.R.drawable.wld_world1_thumbnail;
			
		default:
			return com.fastmotorrace.xgame.R.drawable.wld_world1_thumbnail;
		}
	}
}
