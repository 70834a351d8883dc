package com.eldatec.libs.ads.interstitial;

import android.app.Activity;

import com.eldatec.libs.ads.AdRequestResult;
import com.eldatec.libs.ads.AdType;
import com.eldatec.libs.ads.AdUtils;
import com.eldatec.libs.ads.AdsConditions;
import com.eldatec.libs.ads.AdsController;
import com.eldatec.libs.ads.network.AdCacheEvent;
import com.eldatec.libs.core.EventListener;
import com.eldatec.libs.core.EventManager;
import com.eldatec.libs.core.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Brokers interstitial ads between multiple {@link InterstitialProvider}. Clients should favor
 * this class over direct interaction with the providers. This {@link EventListener} responds to
 * {@link AdCacheEvent}, in order to display one time ads once they are cached.
 */
public class InterstitialManager implements EventListener {
	/** Placement used to identify cross promo ads. */
	public static final String CROSSPROMO_TAG = "xp_interstitial";
	
	/** Prefix of the tag used to identify one time ads. */
	public static final String ONE_TIME_TAG = "one_time_ad";

	/**
	 * Provider used by cacheInterstitial. It stays null when the constructor gets an empty list,
	 * which makes caching a no-op.
	 */
	private Interstitial currentProvider;
	private List<Interstitial> providersList;
	private InterstitialListeners listener;
	private AdsConditions conditions;
	private boolean hasCalledSetup;
	private boolean hasCalledActivitySetup;
	private InterstitialProviderStrategy providerStrategy;
	
	/**
	 * Set when showOneTimeAd finds nothing ready and is asked to wait. Cleared by the next one
	 * time AdCacheEvent or when an ad is shown right away.
	 */
	private boolean waitingForOneTimeAdCache;
	/**
	 * Start of the wait. It is compared with the conditions' timeout when the cache event arrives.
	 */
	private long timeMillisWhenOneTimeAdCacheWasCalled;

	/**
	 * @param list
	 *            List of interstitial providers.
	 * @param policy
	 *            Switching policy.
	 * @param listener
	 *            Listeners of interstitial events.
	 * @param conditions
	 *            Conditions object, provides critical data for this class.
	 */
	public InterstitialManager(List<Interstitial> list, AdsController.SwitchingPolicy policy, int initialIndex,
							   InterstitialListeners listener, AdsConditions conditions) {
		if (list == null) {
			throw new IllegalArgumentException("List cannot be null!");
		}
		if (conditions == null) {
			throw new IllegalArgumentException("Conditions cannot be null!");
		}
		if (listener == null) {
			throw new IllegalArgumentException("Listener cannot be null!");
		}

		this.conditions = conditions;
		this.providersList = new ArrayList<Interstitial>();
		// Wrapping the listener lets one time ad views be reported to the conditions before the
		// client listener hears of them.
		this.listener = new InterstitialManagerListeners(listener, conditions);
		// Any policy other than PRIORITY gets round robin.
		this.providerStrategy = (policy == AdsController.SwitchingPolicy.PRIORITY) ? new PriorityListProviderStrategy() : new RoundRobinProviderStrategy();

		// Only providers enabled at construction are kept and given the wrapping listener. The
		// others never receive lifecycle calls.
		for (int i = 0; i < list.size(); ++i) {
			Interstitial provider = list.get(i);
			if (conditions.isProviderEnabled(provider)) {
				provider.setListeners(this.listener);
				this.providersList.add(provider);
			}
		}
		if (providersList.size() > 0) {
			currentProvider = (initialIndex >= 0 && initialIndex < providersList.size())
					? providersList.get(initialIndex) : providersList.get(0);
		}

		// Remove all event reception and register ourselves
		EventManager.get().unregister(InterstitialManager.class);
		EventManager.get().register(this);

		// The constructor always sets this flag. checkSetup also needs onActivityCreate to have
		// run.
		this.hasCalledSetup = true;
	}

	/**
	 * Gives every provider a chance to handle the back button before the activity does.
	 * 
	 * @return
	 *   true if all the providers returned true; false if any provider returned false.
	 *   See {@link Interstitial#onActivityBackPressed()}.
	 */
	public boolean onActivityBackPressed() {
		checkSetup();
		boolean result = true;
		int len = providersList.size();
		for (int i = 0; i < len; ++i) {
			// &= does not short-circuit, so every provider gets the callback even after one
			// returns false.
			result &= providersList.get(i).onActivityBackPressed();
		}
		return result;
	}

	/**
	 * No checkSetup here, since this method sets the flag checkSetup requires. Lifecycle methods
	 * called earlier throw IllegalStateException.
	 */
	public void onActivityCreate(Activity activity) {
		if (activity == null) {
			throw new IllegalArgumentException("activity cannot be null!");
		}
		// Set the activity
		int len = providersList.size();
		for (int i = 0; i < len; ++i) {
			Interstitial provider = providersList.get(i);
			// Enablement is checked again, so a provider disabled since construction does not get
			// the activity.
			if (conditions.isProviderEnabled(provider)) {
				provider.onActivityCreate(activity);
			}
		}
		this.hasCalledActivitySetup = true;
	}

	public void onActivityDestroy() {
		checkSetup();
		int len = providersList.size();
		for (int i = 0; i < len; ++i) {
			providersList.get(i).onActivityDestroy();
		}
	}

	public void onActivityStart() {
		checkSetup();
		int len = providersList.size();
		for (int i = 0; i < len; ++i) {
			providersList.get(i).onActivityStart();
		}

		// show one time ad BUT DO NOT CACHE IT if it isn't available
		try {
			// Passing true also clears the one time ad block. If nothing is ready, it starts the
			// wait that onEventReceived completes. Exceptions are logged so the lifecycle call
			// still returns.
			showOneTimeAd(true);
		} catch (Exception e) {
			Logger.warn(this, e);
		}
	}

	public void onActivityResume() {
		checkSetup();
		int len = providersList.size();
		for (int i = 0; i < len; ++i) {
			providersList.get(i).onActivityResume();
		}
	}

	public void onActivityPause() {
		checkSetup();
		int len = providersList.size();
		for (int i = 0; i < len; ++i) {
			providersList.get(i).onActivityPause();
		}
	}

	public void onActivityStop() {
		checkSetup();
		int len = providersList.size();
		for (int i = 0; i < len; ++i) {
			providersList.get(i).onActivityStop();
		}
	}

	/**
	 * Both flags are needed: the constructor sets the first and onActivityCreate sets the second.
	 */
	protected void checkSetup() {
		if (!this.hasCalledSetup) {
			throw new IllegalStateException("Call setup() first!");
		}
		if (!hasCalledActivitySetup) {
			throw new IllegalStateException("Call setActivity() first!");
		}
	}

	/**
	 * Fetches an interstitial with the current provider, using the tag as placement.
	 * Equivalent to cacheInterstitial(tag, tag).
	 * 
	 * @param tag
	 *            Level name or location.
	 */
	public void cacheInterstitial(String tag) {
		cacheInterstitial(tag, tag);
	}
	
	/**
	 * Fetches an interstitial with the current provider.
	 * 
	 * @param tag
	 *            Level name or location.
	 * @param placement
	 *            Level name or location, or other points in the code where interstitials are shown
	 */
	public void cacheInterstitial(String tag, String placement) {
		Logger.log(this, "Caching interstitial; tag=" + tag + ", placement=" + placement);
		checkSetup();
		if (providersList.size() < 1 || currentProvider == null) {
			return;
		}

		if (conditions.areInterstitialsEnabled(tag)) {
			// Fetch only when nothing is cached for this placement. The request is reported before
			// the fetch.
			if (!currentProvider.isAvailable(placement)) {
				listener.onInterstitialRequest(currentProvider, tag);
				currentProvider.fetch(tag, placement);
			}
		}
	}

	/**
	 * Fetches interstitials with all available providers.
	 * 
	 * @param tag
	 *            Level name or location.
	 */
	public void cacheAllInterstitials(String tag) {
		checkSetup();
		if (providersList.size() < 1) {
			return;
		}

		if (conditions.areInterstitialsEnabled(tag)) {
			String placement = tag;
			if (conditions.isCrossPromoModeEnabled(AdType.INTERSTITIAL)) {
				// In cross promo mode every provider fetches the cross promo placement, while
				// availability is still checked by tag.
				placement = CROSSPROMO_TAG;
			}

			int len = providersList.size();
			for (int i = 0; i < len; ++i) {
				Interstitial provider = providersList.get(i);
				// Null entries are skipped.
				if (provider != null && !provider.isAvailable(tag)) {
					listener.onInterstitialRequest(provider, tag);
					provider.fetch(tag, placement);
				}
			}
		}
	}

	/**
	 * Attempts to show an interstitial through the provider strategy.
	 * 
	 * @param tag
	 *            Level name or location.
	 * @return {@link AdRequestResult#SUCCESS} if the ad will be displayed, otherwise the reason
	 *         it won't be
	 */
	public AdRequestResult showInterstitial(String tag) {
		checkSetup();
		// The order of checks decides the result: DISABLED comes before MISSING_PROVIDER, which
		// comes before DENIED.
		if (!conditions.areInterstitialsEnabled(tag)) {
			Logger.warn(this, "Won't show interstitial: feature disabled");
			return AdRequestResult.DISABLED;
		}
		if (providersList.isEmpty()) {
			Logger.warn(this, "Won't show interstitial: no provider available");
			return AdRequestResult.MISSING_PROVIDER;
		}
		if (!conditions.shouldShowInterstitial(tag)) {
			Logger.warn(this, "Won't show interstitial: conditions unmet");
			return AdRequestResult.DENIED;
		}

		boolean result = false;
		// In cross promo mode no regular ad is tried.
		if (conditions.isCrossPromoModeEnabled(AdType.INTERSTITIAL) == true) {
			// Cross promo mode: keep the regular tag but request the cross promo placement.
			result = providerStrategy.showInterstitial(tag, CROSSPROMO_TAG);
		} else {
			// Normal ad.
			result = providerStrategy.showInterstitial(tag, tag);
			if (result == false) {
				// Fall back to a cross promo ad when no regular ad could be shown.
				result = providerStrategy.showInterstitial(tag, CROSSPROMO_TAG);
			}
		}
		if (result) {
			Logger.log(this, "Interstitial to be displayed");
			return AdRequestResult.SUCCESS;
		} else {
			Logger.warn(this, "Won't show interstitial: no data available");
			return AdRequestResult.UNAVAILABLE;
		}
	}

	public boolean isInterstitialReadyToShow(String tag) {
		try {
			// An exception here, such as IllegalStateException before onActivityCreate, makes the
			// method return false instead of propagating.
			checkSetup();
			boolean result = conditions.areInterstitialsEnabled(tag);
			if (result == true) {
				if (conditions.isCrossPromoModeEnabled(AdType.INTERSTITIAL)) {
					result = providerStrategy.isReadyToShow(tag, CROSSPROMO_TAG);
				} else {
					result = providerStrategy.isReadyToShow(tag, tag);
					if (result == false) {
						// Fall back to a cross promo ad
						result = providerStrategy.isReadyToShow(tag, CROSSPROMO_TAG);
					}
				}
			}
			return result;
		} catch (Exception e) {
			Logger.warn(this, e);
			return false;
		}
	}

	/**
	 * Attempts to show a one time ad if one is enabled and ready. If none is ready and
	 * requestNewCache is set, waits for a one time ad to be cached and shows it when the
	 * corresponding {@link AdCacheEvent} arrives within the configured timeout.
	 */
	public void showOneTimeAd(boolean requestNewCache) {
		// Reset the blocked switch so that the flow of one time ads can continue. 
		if (requestNewCache) {
			// Only a call that requests a new cache clears the block. The call made from
			// onEventReceived passes false, so it leaves the block as it is.
			conditions.setOneTimeAdBlocked(false);
		}
		// Check the flags telling us whether a one time ad is allowed.
		if (!conditions.isOneTimeAdEnabled()) {
			return;
		}

		// Build the tag that identifies the ad from this campaign.
		String campaignTag = conditions.getOneTimeCampaignName();
		// For example, campaign "spring" gives "one_time_ad#spring".
		String oneTimeAdTag = 
				InterstitialManager.ONE_TIME_TAG + "#" + campaignTag;

		// One time ads always use the cross promo placement.
		if (providerStrategy.isReadyToShow(oneTimeAdTag, CROSSPROMO_TAG)) {
			Logger.log(this, "Displaying one time ad now");
			// Stop waiting for a cache notification, we are showing the ad now.
			waitingForOneTimeAdCache = false;
			boolean displayed =
					providerStrategy.showInterstitial(oneTimeAdTag, CROSSPROMO_TAG);
			if (displayed) {
				conditions.notifyOneTimeCampaignDisplayed();
			}
		} else if (requestNewCache) {
			// Nothing to show, so wait for a one time ad to be cached.
			Logger.log(this, "No one time ad available, waiting for cache");
			timeMillisWhenOneTimeAdCacheWasCalled = System.currentTimeMillis();
			waitingForOneTimeAdCache = true;
		}
	}
	
	// Blocks the current one time ad
	public void blockOneTimeAd() {
		conditions.setOneTimeAdBlocked(true);
	}

	@Override
	public boolean onEventReceived(Object data) {
		// Always returns false, so the event is never marked consumed.
		boolean consumed = false;
		if (!(data instanceof AdCacheEvent)) {
			return consumed;
		}

		AdCacheEvent event = (AdCacheEvent) data;
		if (event.adType == AdType.INTERSTITIAL) {
			// Check for the one time ad tag.
			if (AdUtils.isOneTimeAdTag(event.tag)) {
				if (waitingForOneTimeAdCache) {
					// Cleared before the timeout check, so a late event ends the wait without
					// showing anything.
					waitingForOneTimeAdCache = false;
					long elapsedTime =
							System.currentTimeMillis() - timeMillisWhenOneTimeAdCacheWasCalled;
					// For example, a 5 second timeout is 5000 ms: an event after 4999 ms shows the
					// ad, one after 5000 ms does not.
					float timeoutInMsc = conditions.getCrossPromoOpeningOneTimeAdTimeoutInSec() * 1000.0f;
					if (elapsedTime < timeoutInMsc) {
						try {
							// Passing false neither clears the block nor starts a new wait.
							showOneTimeAd(false);
						} catch (Exception e) {
							Logger.warn(this, e);
						}
					} else {
						Logger.log(this, "OneTimeAdCacheAndShow timeout");
					}
				}
			}
		}
		return consumed;
	}
	
	// Cycles through the providers in order.
	private class RoundRobinProviderStrategy implements InterstitialProviderStrategy {

		private int currentProviderIndex = 0;

		@Override
		public boolean isReadyToShow(String tag, String placement) {
			for (Interstitial provider : providersList) {
				if (conditions.isProviderEnabled(provider) && provider.isAvailable(placement)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean showInterstitial(String tag, String placement) {
			for (int i = 0; i < providersList.size(); ++i) {
				Interstitial provider = nextProvider();
				if (conditions.isProviderEnabled(provider) && provider.isAvailable(placement)) {
					provider.show(tag, placement);
					return true;
				}
			}
			return false;
		}

		private Interstitial nextProvider() {
			// increment to get to the next provider in the list
			currentProviderIndex = (currentProviderIndex + 1) % providersList.size();
			return providersList.get(currentProviderIndex);
		}
	}

	// Searches from the front of the list for the first enabled provider.
	private class PriorityListProviderStrategy implements InterstitialProviderStrategy {

		private int currentProviderIndex = 0;

		@Override
		public boolean isReadyToShow(String tag, String placement) {
			for (Interstitial provider = firstProvider(); provider != null; provider = nextProvider()) {
				if (provider.isAvailable(placement)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean showInterstitial(String tag, String placement) {
			for (Interstitial provider = firstProvider(); provider != null; provider = nextProvider()) {
				if (provider.isAvailable(placement)) {
					provider.show(tag, placement);
					return true;
				}
			}
			return false;
		}

		private Interstitial firstProvider() {
			return nextProvider_internal(0);
		}

		private Interstitial nextProvider() {
			return nextProvider_internal(currentProviderIndex + 1);
		}

		private Interstitial nextProvider_internal(int index) {
			int size = providersList.size();
			Interstitial provider = null;
			// Leaves currentProviderIndex at the returned provider, or at size when none is
			// enabled, so the next call starts past the end and returns null.
			for (currentProviderIndex = index; currentProviderIndex < size; ++currentProviderIndex) {
				provider = providersList.get(currentProviderIndex);
				if (conditions.isProviderEnabled(provider)) {
					return provider;
				}
			}
			return null;
		}
	}
}
