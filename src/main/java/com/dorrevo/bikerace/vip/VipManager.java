/*
 * Tracks a VIP subscription as a singleton: init(Context) must run before getInstance, which
 * throws otherwise. Values live in a private SharedPreferences file and pass through PrefsHelper's
 * encrypted put and get, using a key loaded or created at construction. The subscription expiry,
 * last offer time and reminder count are all stored as decimal strings and read back as longs,
 * falling back to a default when absent or unreadable. Offer and reminder checks both require
 * loadPrices to have run, the remote config to enable the offer, and no active subscription. Offer
 * texts fill remote-config format strings with the loaded prices.
 */
package com.dorrevo.bikerace.vip;

import android.content.Context;
import android.content.SharedPreferences;

import com.fastmotorrace.xgame.R;
import com.eldatec.libs.billing.BillingManager;
import com.eldatec.libs.billing.ProductInfo;
import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.util.PrefsHelper;
import com.dorrevo.time.Clock;

import javax.crypto.spec.SecretKeySpec;

public class VipManager {
	private static final String sPrefix = "com.dorrevo.bikerace.vip";
	
	private static final String kLastShownOfferTime = "OIRII";
	private static final String kSubscriberExpTime = "CFYWG";
	private static final String kReminderCount = "BPEAB";
	
	/**
	 * Price slots line up with these resource ids by index, so getSubscriptionNText reads
	 * prices[N].
	 */
	private static final int[] subscriptionProductIds = new int[]{
											R.string.Shop_Item_Subscription0_ID,
											R.string.Shop_Item_Subscription1_ID,
											R.string.Shop_Item_Subscription2_ID};

	/**
	 * Although static, the key is assigned only in the constructor, which init lets run once.
	 */
	private static SecretKeySpec cipherKey;
	private SharedPreferences prefs = null;
	private AppRemoteConfig remoteConfig = null;
	private static VipManager instance = null;
	
	private String [] prices = null;
	
	public static VipManager getInstance() {
		synchronized (VipManager.class)
		{
			if (instance == null) 
				throw new IllegalStateException("Call init() first");
			return instance;
		}
	}
	
	public static void init(Context context) {
		synchronized (VipManager.class)
		{
			// Later init calls are ignored, so the first context passed is the one kept.
			if (instance == null) {
				instance = new VipManager(context);
			}
		}
	}
	
	private VipManager(Context context) {
		prefs = context.getSharedPreferences(sPrefix, Context.MODE_PRIVATE);
		remoteConfig = AppRemoteConfig.getInstance();
		cipherKey = PrefsHelper.loadOrCreateKey(prefs, "VQFBR");
	}
	
	// Expiration time in ms
	public void setExpirationTime(long expirationTime) {
		DebugLog.logDebug("VipManager", "setExpirationTime: " + expirationTime);
		saveLong(kSubscriberExpTime, expirationTime);
	}
	
	public void loadPrices(Context context, BillingManager billingManager) {
		// A product the billing manager doesn't return, or a lookup that throws, leaves its slot
		// null. hasPrices still becomes true, since it only checks that the array exists.
		prices = new String[subscriptionProductIds.length];
		for (int i = 0; i < subscriptionProductIds.length; ++i) {
			try {
				ProductInfo p = billingManager.getProduct(context.getString(subscriptionProductIds[i]));
				if (p != null)
					prices[i] = p.getPrice();
			}
			catch (Exception e) {
				e.printStackTrace();
				prices[i] = null;
			}
		}
	}
	
	public boolean hasPrices() {
		return (prices != null);
	}
	
	public boolean isPremiumTier(Bike.BikeType bike) {
		return ((bike != null) && (bike != Bike.BikeType.REGULAR) && bike.isPurchasable());
	}
	
	public boolean canShowOffer() {
		return remoteConfig.isVipOfferEnabled();
	}
	
	public boolean isSubscriber() {
		long expirationTime = loadLong(kSubscriberExpTime, 0);
		long dt = expirationTime - Clock.now().getTime();
		// An expiry of zero, the default when nothing is stored, means no subscription. dt must be
		// strictly positive, so at the exact expiry millisecond this returns false.
		boolean isSubscriber = ((expirationTime > 0) && (dt > 0));
		DebugLog.logDebug("VipManager", "isSubscriber: "+ isSubscriber +"; expirationTime: "+ expirationTime +"; dt: "+ dt);
		return isSubscriber;
	}
	
	public boolean isOfferDue() {
		if ((prices == null) || !canShowOffer() || isSubscriber())
			return false;
		long lastShownTime = loadLong(kLastShownOfferTime, 0);
		// If no time is stored, lastShownTime is 0, so the whole epoch time has passed and the
		// offer is due. If the offer was shown 10 hours ago and the interval is 86,400,000 ms,
		// this returns false.
		long sinceLastShown = Clock.now().getTime() - lastShownTime;
		long interval = remoteConfig.getVipOfferInterval();
		if (sinceLastShown < interval)
			return false;
		return true;
	}
	
	public void updateLastOfferTime(long time) {
		// The stored time only moves forward, so passing an older timestamp cannot shorten the
		// wait.
		if (time > loadLong(kLastShownOfferTime, 0))
			saveLong(kLastShownOfferTime, time);
	}
	
	public boolean shouldShowReminder() {
		if ((prices == null) || !canShowOffer() || isSubscriber())
			return false;
		long tries = loadLong(kReminderCount, 0);
		// The count must exceed the threshold: with a threshold of 3, the fourth increment enables
		// the reminder.
		if (tries <= remoteConfig.getVipReminderThreshold())
			return false;
		return true;
	}
	
	public void incrementReminderCount() {
		long tries = loadLong(kReminderCount, 0);
		saveLong(kReminderCount, tries+1);
	}
	
	public void resetReminderCount() {
		saveLong(kReminderCount, 0);
	}
	
	public void downgradeIfExpired() {
		GameProgress gp = GameProgress.getInstance();
		Bike.BikeType bike = gp.getSelectedBike();
		// Only a premium bike the player does not own falls back to REGULAR, and only once
		// the subscription has lapsed.
		if (isPremiumTier(bike) && gp.isBikeLocked(bike) && !isSubscriber())
			gp.setSelectedBike(Bike.BikeType.REGULAR);
	}
	
	public String getOfferTitle() {
		return remoteConfig.getVipOfferTitle();
	}
	
	public String getOfferMessage() {
		return remoteConfig.getVipOfferMessage();
	}
	
	public String getSubscription0Text() {
		return formatMessage(remoteConfig.getVipSubscription0Format(), prices[0]);
	}
	
	public String getSubscription1Text() {
		return formatMessage(remoteConfig.getVipSubscription1Format(), prices[1]);
	}
	
	public String getSubscription2Text() {
		return formatMessage(remoteConfig.getVipSubscription2Format(), prices[2]);
	}
	
	private String formatMessage(String message, String price) {
		String ret;
		// A null or empty format yields an empty string. A missing price passes "" as the format's
		// argument instead of null.
		if ((message == null) || message.isEmpty())
			ret = "";
		else if ((price == null) || price.isEmpty())
			ret = String.format(message, "");
		else
			ret = String.format(message, price);
		return ret;
	}
	
	private void saveLong(String key, long value) {
		PrefsHelper.putEncrypted(prefs, cipherKey, key, ""+value);
	}
	
	/**
	 * A missing value or non-numeric text makes parseLong throw, which returns the default.
	 */
	private long loadLong(String key, long default_value) {
		String valStr = PrefsHelper.getEncrypted(prefs, cipherKey, key);
		long val;
		try {
		    val = Long.parseLong(valStr);
		} catch(Exception e) {
		    val = default_value;
		}
		return val;
	}
}
