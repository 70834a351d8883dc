/*
 * Decides from remote configuration whether a timed promotion should be shown and which bikes it
 * offers. refresh copies the start and end times, both bike lists, the type, name and description
 * from AppRemoteConfig into static fields. isPromotionActive re-reads them on every call, then
 * checks the enable switch, the time window and whether a promoted bike is still locked in
 * GameProgress. getPromotionBikes and the icon lookup read the same fields, so they reflect
 * whatever the last refresh loaded.
 */
package com.dorrevo.bikerace.promotions;

import android.view.View;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.time.Clock;

public class PromotionManager {
	public enum PromotionType {
		LUNAR_NEW_YEAR,
		VALENTINES_DAY,
		GOOGLE_STARTER_KIT;
		
		/**
		 * Turns a stored ordinal back into a type; a negative or too large index is caught and
		 * gives null instead of throwing, e.g. 3 with three constants gives null.
		 */
		public static PromotionType fromOrdinal(int index) {
			try {
	    		return PromotionType.values()[index];
		    } catch (Exception e) {
		    	return null;
		    }
		}
	}
	
	private static PromotionManager instance = null;
	/**
	 * Master switch that starts off: isPromotionActive returns false whatever the dates until
	 * enable or an override method has run.
	 */
	private static boolean enabled = false;
	
	private static long startTime = 0; 
	private static long endTime = 0;
	
	private static Bike.BikeType[] defaultBikes = null;
	private static Bike.BikeType[] overrideBikes = null;
	
	private static PromotionType promotionType = null;
	
	private static String promoName = null; 
	private static String promoDescription = null;
	
	private PromotionManager() {
		
	}

	public static void init() {
		synchronized (PromotionManager.class) {
			if (instance == null){
				instance = new PromotionManager();
			}
			refresh();
		}
	}
	
	public static void disable() {
		PromotionManager.enabled = false;
	}
	
	public static void enable() {
		PromotionManager.enabled = true;
	}
	
	/**
	 * Both override methods only turn on the master switch; the override bike list itself always
	 * comes from remote config.
	 */
	public static void enableBikeOverride() {
		enable();
	}
	
	public static void enablePromotionOverride() {
		enable();
	}

	public static void refresh() {
		startTime = AppRemoteConfig.getInstance().getPromotionStartTime();
		endTime = AppRemoteConfig.getInstance().getPromotionEndTime();
		defaultBikes = AppRemoteConfig.getInstance().getPromotionDefaultBikes();
		overrideBikes = AppRemoteConfig.getInstance().getPromotionOverrideBikes();
		promotionType = AppRemoteConfig.getInstance().getPromotionType();
		promoName = AppRemoteConfig.getInstance().getPromotionName();
		promoDescription = AppRemoteConfig.getInstance().getPromotionDescription();
	}
	
	public static boolean isPromotionActive() {
		if (!PromotionManager.enabled)
			return false;
		
		refresh();
		
		long now = Clock.now().getTime();
		
		// Both bounds must be positive, so a zero from config means no promotion, and the bounds
		// are exclusive: now equal to endTime is already outside.
		boolean inPromoPeriod = 	
			startTime > 0 && endTime > 0 && 
			now > startTime && 
			now < endTime;		

		if (!inPromoPeriod)
			return false;
		
		if (defaultBikes == null && overrideBikes == null)
			return false;

		// A non-null override list always wins over the default list.
		Bike.BikeType[] bikes = overrideBikes != null ? overrideBikes : defaultBikes;

		// Active only while at least one promoted bike is still locked
		for (Bike.BikeType b : bikes ) {
			if (GameProgress.getInstance().isBikeLocked(b)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static Bike.BikeType[] getPromotionBikes() {
		// Same list choice as isPromotionActive. The starter kit gets the whole list, the two
		// seasonal types only the first bike GameProgress reports locked, as a one-element array;
		// no locked bike or no type gives null.
		Bike.BikeType[] bikes = overrideBikes != null ? overrideBikes : defaultBikes;
		
		if (promotionType != null) {
			switch (promotionType) {
				case GOOGLE_STARTER_KIT:
					return bikes;
				case LUNAR_NEW_YEAR:
				case VALENTINES_DAY:
					for (Bike.BikeType b : bikes ) {
						if (GameProgress.getInstance().isBikeLocked(b)) {
							return new Bike.BikeType[] { b };
						}
					}
					break;
				default:
					break;
			}
		}
		
		return null;
	}
	
	public static String getPromotionName() {
		return promoName;
	}
	
	public static PromotionType getPromotionType() {
		return promotionType;
	}
	
	/**
	 * The main menu's animated icon of the promotion. The starter kit has a button of its own,
	 * so it has none: View.NO_ID.
	 */
	public static int getIconViewId() {
		if (promotionType == PromotionType.LUNAR_NEW_YEAR)
			return R.id.MainMenu_SpecialPromotion_LunarNewYear;
		if (promotionType == PromotionType.VALENTINES_DAY)
			return R.id.MainMenu_SpecialPromotion_Valentines;
		return View.NO_ID;
	}
	
	public static int getPriceIndex() {
		return -1;
	}
}
