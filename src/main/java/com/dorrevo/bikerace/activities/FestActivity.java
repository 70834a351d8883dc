/*
 * Runs the tournament screens. It builds the top and bottom bars, hands page content to a
 * ModeContext tab controller and a FestNavigator, and shows the shared overlays those controllers
 * request through its public methods: loading wheels, box opening, selection box, level-up and
 * dimmed background. On create it takes the tournament target from saved state or the intent and
 * starts billing. It then registers through runWithCallbacks, whose success runs loadFest to read
 * player data, request tournaments and open the default page; any failure opens the offline
 * dialog. Billing callbacks consume one owned listed product at a time before any deferred
 * purchase. refreshTopBar redraws currency and stamina and schedules the next stamina refresh.
 */
package com.dorrevo.bikerace.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.eldatec.libs.billing.BillingListener;
import com.eldatec.libs.billing.BillingManager;
import com.eldatec.libs.billing.PayloadBuilder;
import com.eldatec.libs.billing.PurchaseInfo;
import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike.BikeType;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.ErrorReporter.PlayMode;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.GameRenderer.GameType;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.achievements.Achievement;
import com.dorrevo.bikerace.achievements.AchievementListener;
import com.dorrevo.bikerace.achievements.AchievementManager;
import com.dorrevo.bikerace.achievements.AchievementNotice;
import com.dorrevo.bikerace.achievements.BikeUnlockInfo;
import com.dorrevo.bikerace.achievements.UnlockListener;
import com.dorrevo.bikerace.activities.BaseActivity.DialogType;
import com.dorrevo.bikerace.activities.ActivityExtras.ExtrasBuilder;
import com.dorrevo.bikerace.activities.ActivityExtras.ExtrasReader;
import com.dorrevo.bikerace.ads.AdManager;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.dialogs.ConfirmDialog.MessageDialogListener;
import com.dorrevo.bikerace.dialogs.ConfirmDialog.NegativeListener;
import com.dorrevo.bikerace.dialogs.BikeUnlockDialog;
import com.dorrevo.bikerace.fest.FestBikePart;
import com.dorrevo.bikerace.fest.FestData;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.fest.FestSession;
import com.dorrevo.bikerace.fest.FestTournamentRecord;
import com.dorrevo.bikerace.fest.FestTournamentState;
import com.dorrevo.bikerace.fest.FestTutorial;
import com.dorrevo.bikerace.fest.Tournament;
import com.dorrevo.bikerace.fest.TournamentEntry;
import com.dorrevo.bikerace.fest.FestBikeLevel.FestDefinition;
import com.dorrevo.bikerace.fest.navigation.FestNavigator;
import com.dorrevo.bikerace.fest.modes.ModeContext;
import com.dorrevo.bikerace.fest.modes.ModeContext.Tab;
import com.dorrevo.bikerace.fest.views.FestTabView;
import com.dorrevo.bikerace.fest.views.OpenBoxAnimationView;
import com.dorrevo.bikerace.fest.views.OpenBoxAnimationView.OpenBoxListener;
import com.dorrevo.bikerace.fest.views.PlayerLevelUpAnimationView;
import com.dorrevo.bikerace.fest.views.PlayerLevelUpAnimationView.OnLevelUpDismissedListener;
import com.dorrevo.bikerace.fest.views.PlayerLevelXpView;
import com.dorrevo.bikerace.fest.views.SelectionBoxAnimation;
import com.dorrevo.bikerace.fest.views.SelectionBoxAnimation.ClickListenerSetter;
import com.dorrevo.bikerace.fest.views.SelectionBoxAnimation.DismissListener;
import com.dorrevo.bikerace.garage.GarageManager;
import com.dorrevo.bikerace.rewards.RewardManager;
import com.dorrevo.bikerace.billing.keys.BillingKeys;
import com.dorrevo.bikerace.util.ConnectivityChecker;
import com.dorrevo.bikerace.util.TimerUtils;
import com.dorrevo.bikerace.views.NotificationPresenter;
import com.dorrevo.bikerace.vip.VipManager;
import com.dorrevo.facebook.Avatar;
import com.dorrevo.time.Clock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("UseSparseArrays")
public class FestActivity extends BaseFacebookActivity implements BillingListener, AchievementListener, UnlockListener {

	/**
	 * Static, so it is shared by every instance and filled once by getGemName; it maps a gem
	 * product id to the gem count of the matching pack and is frozen after filling.
	 */
	private static Map<String, Integer> gemPrices;
	
	/**
	 * Tournament data from FestManager2; it supplies hard currency, stamina, player level and XP,
	 * gem packs and the player id sent in the billing payload.
	 */
	private FestData festManager;
	private TextView titleText;
	private View loadingContainer;
	private ImageView loadingWheelLeft;
	private ImageView loadingWheelRight;
	private View staminaFill;
	private View staminaRefill;
	private View darkBackground;
	private View topBarContainer;
	private View bottomBarContainer;
	private PlayerLevelXpView playerLevelXpView;
	private OpenBoxAnimationView openBoxAnimation;	
	private SelectionBoxAnimation selectionBoxAnimation;
	private PlayerLevelUpAnimationView playerLevelUpAnimation;
	/**
	 * Preferences object whose tutorial flags block back navigation and force the default page on
	 * tab clicks while the tutorial runs.
	 */
	private FestTournamentState tournamentState;
		
	private BillingManager billingManager;
	/**
	 * Set only by onBillingStarted; requestPurchase does nothing until billing reports it is
	 * available.
	 */
	private boolean billingStarted;
	/**
	 * Set by performFacebookLogin and cleared by unlockInput; while set, every tab and plus-button
	 * click is ignored.
	 */
	private boolean inputLocked;
	private List<String> productIds;
	/**
	 * Shop offer id read at creation; it is bought once the purchases list has loaded and nothing
	 * is being consumed, and then it is cleared so it is bought only once.
	 */
	private String pendingPurchaseId;
	private AppRemoteConfig remoteConfig;
	/**
	 * True from consumeProduct until onConsumeFinished; while true, onDestroy leaves the billing
	 * manager alive and sets destroyPending instead.
	 */
	private boolean consumingProduct = false;
	/**
	 * Tells onConsumeFinished to tear down billing that onDestroy skipped because a consume was in
	 * flight.
	 */
	private boolean destroyPending = false;
	
	/**
	 * True when the intent asks to open all tournaments; intent extras then win over any saved
	 * state.
	 */
	private boolean launchedFromIntent = false;
	
	/**
	 * Consumed by the UNLOCK_BIKE case of onCreateDialog, which clears it after building the
	 * dialog, so each unlock info yields one dialog.
	 */
	private BikeUnlockInfo unlockBikeInfo;	
	/**
	 * Exists only while the five-second box-selection timeout is posted; onStop removes its
	 * callbacks and drops it.
	 */
	private Handler handler;
	/**
	 * Visibility of contentContainer before an open-box animation hid it; openBoxListener restores
	 * this value when the box opens.
	 */
	private int savedVisibility;
	/**
	 * Runs the stamina refill task; scheduleStaminaRefill cancels and replaces it, and onDestroy
	 * cancels it.
	 */
	Timer timer;
	
	private ModeContext tabController;
	private FestNavigator festTutorialController;
	private ViewGroup contentContainer;
	private FestTabView tournamentsTab;
	private FestTabView garageTab;
	private FestTabView machineTab;
	private FestTabView shopTab;
	private View backButton;
	private TextView hardCurrencyText;
	private View hardPlusButton;
	private View menuButton;
	
	/**
	 * Set when the support mail app is started; onResume then leaves for the main screen when the
	 * user comes back.
	 */
	private boolean mailAppLaunched = false;
	
	/**
	 * After an unlock from the dialog, the garage is refreshed before the bike is recorded as
	 * unlocked in game progress.
	 */
	private BikeUnlockDialog.UnlockCallback garageItemListener = new BikeUnlockDialog.UnlockCallback() {
		@Override
		public void onUnlock(BikeType bike) {
			GarageManager.getInstance().refreshGarage();
			GameProgress.getInstance().unlockBike(bike);
		}
	};
	
	/**
	 * Opens the shop scrolled to the bike's ordinal, with this activity as the return target and
	 * tournament game type.
	 */
	private BikeUnlockDialog.UnlockCallback unlockShopListener = new BikeUnlockDialog.UnlockCallback() {
		@Override
		public void onUnlock(BikeType bike) {
			Bundle extras = new ExtrasBuilder()
					.setReturnToActivity(FestActivity.class)
					.setGameType(GameType.TOURNAMENT)
					.setShopCenter(bike.ordinal())
					.getBundle();
			
			Intent intent = new Intent();
			intent.setClass(FestActivity.this, ShopActivity.class);
	    	intent.putExtras(extras);
	    	
	    	startActivityInternal(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
		}
	};
	
	private final FestData.Listener festListener = new FestData.Listener() {
	};
	
	private final View.OnClickListener refillStaminaClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			tabController.switchMode(false, 0);
		}
	};
	
	private final View.OnClickListener menuClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			festTutorialController.openMenu();
		}
	};
	
	/**
	 * Shared by the top-bar button and hardware back through onExitRequested. With no tab
	 * controller, back always leaves. Otherwise it leaves only when the selection box is hidden,
	 * the controller allows going back and no tutorial runs.
	 */
	private final View.OnClickListener backClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			if (tabController == null) {
				returnToMain();
			} else if (selectionBoxAnimation.getVisibility() != View.VISIBLE && 
					tabController.canGoBack() &&
					!tournamentState.isTutorialRunning()) {
				returnToMain();
			}
		}
	};
	
	/**
	 * Shared by the four tabs and the hard-currency plus button. Checks run in order: input lock,
	 * then remote-config gating, which sends the player to the main screen, then the tutorial
	 * restriction, then the view that was tapped.
	 */
	private View.OnClickListener tabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (inputLocked) {
				return;
			}
			
			if (remoteConfig.isFestBlocked() || !remoteConfig.isFestEnabled()) {
				returnToMain();
			} else if (tournamentState.isTutorialRunning() && v != machineTab) {
				tabController.openDefault();
			} else if (v == tournamentsTab) {
				tabController.openTournaments(null);
			} else if (v == garageTab) {
				tabController.openGarage(null);			
			} else if (v == machineTab) {
				tabController.openMachine(null);
			} else if (v == shopTab || v == hardPlusButton) {
				tabController.openShop(null);
			}
		}
	};
		
	/**
	 * Caller's listener from showOpenBox or showOpenBoxFor, forwarded once when the box opens.
	 */
	private OpenBoxListener pendingBoxCallback = null;
	
	/**
	 * Fixed listener installed on the box animation; it restores the content visibility saved by
	 * showOpenBox* and then forwards to the pending caller.
	 */
	private OpenBoxListener openBoxListener = new OpenBoxListener() {
		@Override
		public void onOpened() {
			contentContainer.setVisibility(savedVisibility);
			
			if (pendingBoxCallback != null) {
				// The field is cleared before the call, so a callback that starts another box
				// keeps the new pending listener instead of having it wiped afterwards.
				OpenBoxListener toCall = pendingBoxCallback;
				pendingBoxCallback = null;
				toCall.onOpened();
			}
		}

		@Override
		public void setContinueListener(View.OnClickListener skipListener) {
			// A tap on the opened box puts it away.
			openBoxAnimation.setOnClickListener(skipListener);
		}
	};
	
	// interface for controllers
	public void launchRace(String offerId, TournamentEntry entryMessages, GameType gameType) {
		Bundle extras = new ExtrasBuilder()
			.setReturnToActivity(FestActivity.class)
			.setGameType(gameType)
			.setTournamentData(FestSession.buildTournamentData(offerId, entryMessages.getTrack()))	
			.setShopOfferId(entryMessages.getShopOfferId())
			.setFbRequest(entryMessages.getFbRequest())
			.setMultiplayerTryNumber(0)
			.setIntentCreationTimeNow()
			.getBundle();
		
		Intent intent = new Intent();
		intent.setClass(FestActivity.this, PlayActivity.class);
    	intent.putExtras(extras);
    	
    	startActivityInternal(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
    	
    	// The inventory must hold a tournament for offerId, because its detail supplies the bike
    	// written to the race-start log.
    	Tournament tournament = FestManager2.getInstance().getInventory().getTournament(offerId);
    	
    	PlayMode playMode = (gameType == GameType.TOURNAMENT) ? PlayMode.RACE : PlayMode.PRACTICE;
    	
    	ErrorReporter.getInstance().logRaceStart(entryMessages.getShopOfferId(), entryMessages.getFbRequest(), tournament.getDetail().getBike(), playMode);
	}
	
	/**
	 * Only locks tab input; the login flow must call unlockInput to release the tabs.
	 */
	public void performFacebookLogin() {
		inputLocked = true; 
	}
	
	/**
	 * Wraps the three optional runnables in ActionCallbacks that post each one to the UI thread
	 * and skip null ones, shows the loading wheels, then hands the callbacks to the navigator.
	 * Hiding the wheels is left to the runnables, as loadFest and showOffline do.
	 */
	public void runWithCallbacks(final Runnable success, final Runnable failure, final Runnable cancelled) {
		FestData.ActionCallbacks callbacks = new FestData.ActionCallbacks() {
			@Override
			public void onSuccess() {
				if (success != null) {
					runOnUiThread(success);
				}
			}
			
			@Override
			public void onFailure() {
				if (failure != null) {
					runOnUiThread(failure);
				}
			}
			
			@Override
			public void onCancel() {
				if (cancelled != null) {
					runOnUiThread(cancelled);
				}
			}
		};
		
		setLoadingVisible(true);
		festTutorialController.addCallbacks(callbacks);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			if (mailAppLaunched) {
				returnToMain();
			}
			
			Bundle extras;
			// With no saved state, the intent extras serve as the persisted state for both the
			// tournament extras and the pending purchase id.
			Bundle peristedState = savedInstanceState;
			
			if (peristedState == null) {
				extras = getIntent().getExtras();
				peristedState = extras;
			}
			
			// The open-all flag is always read from the intent itself, whatever the saved state
			// holds.
			ExtrasReader reader = new ExtrasReader(getIntent().getExtras());
			launchedFromIntent = reader.getTournamentOpenAll();
			
			if (launchedFromIntent) {
				extras = buildTournamentExtras(getIntent().getExtras());
			} else {
				extras = buildTournamentExtras(peristedState);
			}
			
			// Reads from the same fallback bundle, so a relaunch from the shop with an offer id
			// queues that purchase.
			pendingPurchaseId = readTournamentId(peristedState);
			
	        setContentView(R.layout.fest_main);
	        
	        festManager = FestManager2.getInstance().getTournaments();
	        // The paused flag is set by showFinishRecover; a new screen drops the old data
	        // listener and clears the flag.
	        if (FestManager2.getInstance().isPaused()) {
	        	festManager.setListener(null);
	        	FestManager2.getInstance().setPaused(false);
	        }
	        
	        // Can throw IllegalStateException when the profile config is invalid; the outer catch
	        // reports it and the rest of setup is skipped.
	        initBilling();
	        remoteConfig = AppRemoteConfig.getInstance();
	        	        
	        contentContainer = (ViewGroup)findViewById(R.id.Fest_ContentContainer);
	        // The tab controller receives the extras from buildTournamentExtras, which are null
	        // when no tournament was requested.
	        tabController = new ModeContext(this, contentContainer, extras);
	        festTutorialController = new FestNavigator(FestActivity.this);
			
			backButton = findViewById(R.id.Fest_TopBar_BackButton);
			backButton.setOnClickListener(backClick);
			
			// Each tab gets the shared click handler and its Tab value; setActiveTab later marks
			// one of them selected.
			tournamentsTab = (FestTabView)findViewById(R.id.Fest_BottomBar_TournamentsButton);
			tournamentsTab.setOnClickListener(tabClick);		
			tournamentsTab.setup(ModeContext.Tab.TOURNAMENTS);
			
			garageTab = (FestTabView)findViewById(R.id.Fest_BottomBar_GarageButton);
			garageTab.setOnClickListener(tabClick);
			garageTab.setup(ModeContext.Tab.GARAGE);
			
			machineTab = (FestTabView)findViewById(R.id.Fest_BottomBar_MachineButton);	
			machineTab.setOnClickListener(tabClick);
			machineTab.setup(ModeContext.Tab.MACHINE);
	        
			shopTab = (FestTabView)findViewById(R.id.Fest_BottomBar_ShopButton);
			shopTab.setOnClickListener(tabClick);
			shopTab.setup(ModeContext.Tab.SHOP);
			
			hardPlusButton = (View)findViewById(R.id.Fest_TopBar_HardPlusButton);
			hardPlusButton.setOnClickListener(tabClick);
			
			hardCurrencyText = (TextView)findViewById(R.id.Fest_TopBar_Hard);
			
			titleText = (TextView)findViewById(R.id.Fest_TopBar_CurrentMode_Name);
			
			menuButton = (View)findViewById(R.id.Fest_TopBar_MenuButton);
			menuButton.setOnClickListener(menuClick);
	        
			// Starts GONE; setLoadingVisible afterwards toggles it between VISIBLE and INVISIBLE.
			loadingContainer = findViewById(R.id.loading_container);
			loadingContainer.setVisibility(View.GONE);
			
	        loadingWheelLeft = (ImageView)findViewById(R.id.loading_wheel_left);
	        loadingWheelRight = (ImageView)findViewById(R.id.loading_wheel_right);
			
			staminaFill = findViewById(R.id.Fest_TopBar_Stamina_Fill);
			staminaRefill = findViewById(R.id.Fest_TopBar_Stamina_Refill);
			staminaRefill.setOnClickListener(refillStaminaClick);
			
			openBoxAnimation = (OpenBoxAnimationView)findViewById(R.id.Fest_Main_AnimationOpenBox);
			selectionBoxAnimation = (SelectionBoxAnimation)findViewById(R.id.Fest_Main_AnimationSelectionBox);
			
			tournamentState = FestManager2.getInstance().getPreferences();
			
			darkBackground = findViewById(R.id.Fest_Dark_Background);
			topBarContainer = findViewById(R.id.Fest_TopBarContainer);
			bottomBarContainer = findViewById(R.id.Fest_BottomBarContainer);
			playerLevelXpView = (PlayerLevelXpView)findViewById(R.id.Fest_TopBar_PlayerLevel);
			playerLevelUpAnimation = (PlayerLevelUpAnimationView)findViewById(R.id.Fest_Main_PlayerLevelUpAnimation);
			
			// hide the title while it does not fit and is ellipsized
			titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {	
				@Override
				public void onGlobalLayout() {
					// The layout is null until the first text layout pass, so nothing changes
					// before then.
					Layout layout = titleText.getLayout();
					if (layout != null) {
						if ( layout.getEllipsisCount(0) > 0 && titleText.getVisibility() == View.VISIBLE ){
				            titleText.setVisibility(View.INVISIBLE);
						}
						// Both conditions also test the current visibility, so visibility changes
						// only on a real transition and not on every layout pass.
						if ( layout.getEllipsisCount(0) == 0 && titleText.getVisibility() != View.VISIBLE ) {
				        	titleText.setVisibility(View.VISIBLE);
						}
					}					
				}
			});
			
			// Null leaves every tab clickable and none selected until the controller opens a page.
			setActiveTab(null);

			setDefaultLayoutFont(getContentView());
			
			// An interrupted tutorial resumes at its second step; the preference refresh runs only
			// outside the tutorial.
			if (tournamentState.isTutorialRunning() || tournamentState.isTutorialSecondStepPending()) {
				showTutorialSecondStep();
			} else if (tournamentState.needsRefresh()) {
				tournamentState.refresh();
			}
			
			final FestSession inventory = FestManager2.getInstance().getInventory();
			
			// A box selection left pending shows the selection box in its loading state until the
			// selection completes or the timeout below fires.
			if (inventory.isBoxSelectionPending()) {
				selectionBoxAnimation.setVisibility(View.VISIBLE);
				selectionBoxAnimation.showLoading();
				
				handler = new Handler();
				
				// finish the box selection if it is still pending after five seconds
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Checked again on firing, because the selection may have finished during
						// the 5000 ms wait; only then is it forced to finish and the page
						// refreshed.
						if (inventory.isBoxSelectionPending()) {
							inventory.finishBoxSelection();
							
							hideSelectionBox();
							tabController.refresh();
						}
					}
				}, 5000);
			}
			
			((BikeRaceApplication)getApplication()).getSoundtrackController().play();
			
			// The player is registered first; then the fest is read and its default page opens.
			runWithCallbacks(new Runnable() {
				@Override
				public void run() {
					loadFest();
				}
			}, showOffline, showOffline);
		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", e);
		} catch (Error error) {
			ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", error);
			throw error;
		}
	}
	
	/**
	 * Hides the wheels and opens the offline dialog, whose OK returns to the main screen.
	 */
	private final Runnable showOffline = new Runnable() {
		@Override
		public void run() {
			setLoadingVisible(false);
			openDialog(DialogType.FEST_OFFLINE.ordinal());
		}
	};
	
	/**
	 * Reads the player and the tournaments from the tournaments server, then opens the default
	 * page; a failure reports the fest offline.
	 */
	private void loadFest() {
		festManager.load(new FestData.LoadListener() {
			@Override
			public void onLoaded() {
				// Currency and stamina are drawn as soon as player data loads, before the
				// tournaments list arrives.
				refreshTopBar();
				FestManager2.getInstance().getInventory().requestTournaments(new FestSession.TournamentListener() {
					@Override
					public void onTournamentsChanged() {
						// Tournament callbacks are posted to the UI thread, because hiding the
						// wheels and opening a page touch views.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setLoadingVisible(false);
								tabController.openDefault();
							}
						});
					}
					
					@Override
					public void onTournamentLoadFailed() {
						runOnUiThread(showOffline);
					}
				});
			}
			
			@Override
			public void onFailed() {
				runOnUiThread(showOffline);
			}
			
			@Override
			public void onError() {
				runOnUiThread(showOffline);
			}
		});
	}
	
	@Override
	public void onPause() {
		try {
			super.onPause();
			
			tabController.pause();
			setLoadingVisible(false);
						
			AchievementManager achievementManager = AchievementManager.getInstance(getApplicationContext());
			achievementManager.removeListeners(this);
			achievementManager.release();
		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(getClass().getName(), "onPause", e);
		} catch (Error error) {
			ErrorReporter.getInstance().reportError(getClass().getName(), "onPause", error);
			throw error;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	
	/**
	 * Posted to the UI thread so controllers may call it from any thread.
	 */
	public void finishStaminaAnimation() {
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				FestManager2.getInstance().getInventory().finishStaminaAnimation();
			}
		});
	}
	
	public void hideSelectionBox() {
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				selectionBoxAnimation.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	@Override
    public void onResume() {
		try {
	        super.onResume();
	        
	        if (mailAppLaunched) {
	        	returnToMain();
	        }
	        
	        final FestSession inventory = FestManager2.getInstance().getInventory();
			
	        // achievements manager setup
	        AchievementManager achievementManager = AchievementManager.getInstance((Context) this);
			achievementManager.addListener((UnlockListener)this);
			achievementManager.addListener((AchievementListener)this);
    		
	        tabController.resume();	
	        
	        if (!ConnectivityChecker.isNetworkAvailable(this)) {
	        	openDialog(DialogType.FEST_OFFLINE.ordinal());
	        }
	        
	        TypefaceApplier.applyFonts(this, getContentView());
	        
	        // While a box selection is pending, the content keeps its current visibility so the
	        // selection box stays in front.
	        if (!inventory.isBoxSelectionPending()) {
				contentContainer.setVisibility(View.VISIBLE);
			}
	        
	        // The flag is one-shot: it is cleared first, then the selection box is hidden, the
	        // no-video dialog shown and the tournaments page opened.
	        if (inventory.isVideoAdMissing()) {
	        	inventory.setVideoAdMissing(false);
	        	hideSelectionBox();
	        	showNoVideoAd();
	        	tabController.openTournaments(null);
	        }
		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(getClass().getName(), "onResume", e);
		} catch (Error error) {
			ErrorReporter.getInstance().reportError(getClass().getName(), "onResume", error);
			throw error;
		}
	}
	
	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
			
			if (!consumingProduct) {
				if (billingManager != null) {
					billingManager.onDestroy();
					billingManager = null;
				}
			} else {
				destroyPending = true;
			}
			
			// Removes the ad listeners registered under the two tournament video placements.
			AdManager.getInstance().removeListeners("Tournaments_VideoStamina");
			AdManager.getInstance().removeListeners("Tournaments_VideoRetryReward");
			
			TimerUtils.cancelTimer(timer);
		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(getClass().getName(), "onDestroy", e);
		} catch (Error error) {
			ErrorReporter.getInstance().reportError(getClass().getName(), "onDestroy", error);
			throw error;
		}
	}
	
	public void showTitle(final String title, final int color) {
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				titleText.setText(title);
				titleText.setTextColor(color);
			}
		});
	}
	
	/**
	 * The selected tab is made unclickable, so tapping it again does nothing. For example, GARAGE
	 * selects the garage tab and leaves the other three clickable; null selects none.
	 */
	public void setActiveTab(Tab nav) {
		tournamentsTab.setClickable(nav != Tab.TOURNAMENTS);
		tournamentsTab.setSelected(nav == Tab.TOURNAMENTS);
		garageTab.setClickable(nav != Tab.GARAGE);
		garageTab.setSelected(nav == Tab.GARAGE);
		machineTab.setClickable(nav != Tab.MACHINE);
		machineTab.setSelected(nav == Tab.MACHINE);
		shopTab.setClickable(nav != Tab.SHOP);
		shopTab.setSelected(nav == Tab.SHOP);
	}
	
	public void showNameTooShort() {
		openDialog(DialogType.FEST_NAME_TOO_SHORT.ordinal());
	}
		
	/**
	 * Posted to the UI thread. The identity interpolator gives the wheels constant speed. Both
	 * wheels share one Animation instance, so they turn in step.
	 */
	public void setLoadingVisible(final boolean visible) {
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				if (visible) {			
					Animation rotateWheel = AnimationUtils.loadAnimation(FestActivity.this, R.anim.wheel_rotation);
					
					rotateWheel.setInterpolator(new Interpolator() {	
						@Override
						public float getInterpolation(float input) {
							return input;
						}
					});
					
					loadingWheelLeft.startAnimation(rotateWheel);
					loadingWheelRight.startAnimation(rotateWheel);
					loadingContainer.setVisibility(View.VISIBLE);
				} else {
					loadingWheelLeft.clearAnimation();
					loadingWheelRight.clearAnimation();
					loadingContainer.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * Saves the content visibility before hiding it so onOpened can restore it; the caller's
	 * listener runs after that restore.
	 */
	public void showOpenBox(FestDefinition createBoxFor, OpenBoxListener listener) {
		savedVisibility = contentContainer.getVisibility();
		contentContainer.setVisibility(View.INVISIBLE);
		
		pendingBoxCallback = listener;
		
		openBoxAnimation.setup(createBoxFor);
		openBoxAnimation.setVisibility(View.VISIBLE);
		openBoxAnimation.setOpenBoxListener(openBoxListener);
	}
	
	/**
	 * Same flow as showOpenBox, but the box is set up to reveal a reward part for a given bike
	 * type.
	 */
	public void showOpenBoxFor(FestBikePart part, BikeType type, OpenBoxListener listener) {
		savedVisibility = contentContainer.getVisibility();
		contentContainer.setVisibility(View.INVISIBLE);
		
		pendingBoxCallback = listener;
		
		openBoxAnimation.setupReward(part, type);
		openBoxAnimation.setVisibility(View.VISIBLE);
		openBoxAnimation.setOpenBoxListener(openBoxListener);
	}
	
	/**
	 * Posted to the UI thread; the prize is set up before the view is made visible so the first
	 * frame shows it, and the listeners get the same includeActions flag.
	 */
	public void showSelectionBox(final FestDefinition selectionFromBox, final int totalAnimationDuration, 
			final boolean whiteEdges, final boolean includeActions,	final DismissListener selectedListener, 
			final ClickListenerSetter dismissedListener) {
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				selectionBoxAnimation.setupWithPrize(selectionFromBox, totalAnimationDuration, whiteEdges, includeActions);
				selectionBoxAnimation.setVisibility(View.VISIBLE);
				selectionBoxAnimation.setDismissListener(selectedListener, dismissedListener, includeActions);
			}
		});		
	}
	
	/**
	 * Same as showSelectionBox, but for a reward part of a bike type instead of a box definition.
	 */
	public void showSelectionBoxFor(final FestBikePart partType, final BikeType bikeType, final int totalAnimationDuration, 
			final boolean whiteEdges, final boolean includeActions, final DismissListener selectedListener, 
			final ClickListenerSetter dismissedListener) {
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				selectionBoxAnimation.setupWithReward(partType, bikeType, totalAnimationDuration, whiteEdges, includeActions);
				selectionBoxAnimation.setVisibility(View.VISIBLE);
				selectionBoxAnimation.setDismissListener(selectedListener, dismissedListener, includeActions);
			}
		});
	}

	/**
	 * Not posted to the UI thread, so callers must already be on it.
	 */
	public void showLevelUp(int level, int delay, OnLevelUpDismissedListener listener) {
		playerLevelUpAnimation.showLevel(level, delay);
		playerLevelUpAnimation.setVisibility(View.VISIBLE);
		playerLevelUpAnimation.show(listener);
	}
	
	/**
	 * Only hides the three overlays; contentContainer visibility and any pending box callback are
	 * left as they are.
	 */
	public void hideAnimations() {
		openBoxAnimation.setVisibility(View.INVISIBLE);
		selectionBoxAnimation.setVisibility(View.INVISIBLE);
		playerLevelUpAnimation.setVisibility(View.INVISIBLE);		
	}
	
	public void unlockInput() {
		inputLocked = false;
	}
	
	/**
	 * View updates are posted to the UI thread; scheduling the next refill runs right away on the
	 * caller's thread.
	 */
	public void refreshTopBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hardCurrencyText.setText("" + festManager.getHardCurrency());
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)staminaFill.getLayoutParams();
				// For example, 3 of 5 stamina gives weight 0.6 for the fill. This is float
				// division, so a maximum of 0 gives NaN or Infinity rather than throwing.
				float newWeight = ((float)festManager.getStamina()) / (float)festManager.getMaxStamina();
				
				// The layout pass is requested only when the weight changes.
				if (params.weight != newWeight) {
					params.weight = newWeight;
					staminaFill.setLayoutParams(params);
					staminaFill.invalidate();
				}
				
				// The navigator refreshes on each top-bar redraw.
				festTutorialController.refresh();
				
				FestData.LevelClaim claim = festManager.getLevelClaim();
				// The shop badge needs both the remote-config switch and an available level claim;
				// otherwise it is hidden.
				if (remoteConfig.isLevelClaimBadgeEnabled() && claim != null && claim.isAvailable()) {
					shopTab.showBadge();
				} else {
					shopTab.hideBadge();
				}
			}
		});
		
		scheduleStaminaRefill();
	}

	/**
	 * Acts only below maximum stamina; at maximum, any existing timer is left alone. The delay is
	 * next refill time minus now. For example, a refill due at now+90000 fires after 90 s. The
	 * task installs a refresh listener whose update calls refreshTopBar, which schedules the
	 * following refill.
	 */
	private void scheduleStaminaRefill() {
		try {
			final FestData data = FestManager2.getInstance().getTournaments();
			if (data.getStamina() < data.getMaxStamina()) {
				long millisecondsUntilRefill = data.getNextRefillTime() - Clock.now().getTime();
				// The previous timer is cancelled before a new one is created, so only one refill
				// task is live.
				TimerUtils.cancelTimer(timer);
				timer = new Timer();
				
				if (millisecondsUntilRefill > 0) {
					timer.schedule(new TimerTask() {	
						@Override
						public void run() {
							// Runs on the Timer thread; refreshTopBar posts its view work to the
							// UI thread.
							data.setListener(new FestData.RefreshListener() {	
								@Override
								public void onUpdated() {
									// Only an update redraws; no-change and error reports are
									// ignored, so no further refill is scheduled from them.
									refreshTopBar();
								}
								
								@Override
								public void onNoChange() {						
								}
								
								@Override
								public void onError() {					
								}
							});		
						}
					}, millisecondsUntilRefill);
				} else if (millisecondsUntilRefill < 0) {
					data.setListener(new FestData.RefreshListener() {	
						@Override
						public void onUpdated() {
							refreshTopBar();
						}
						
						@Override
						public void onNoChange() {						
						}
						
						@Override
						public void onError() {					
						}
					});	
				}
			}
		} catch (Exception e) {
			// Failures are only reported; no retry is scheduled.
			ErrorReporter.getInstance().reportError(e);
		}
	}
	
	/**
	 * Null state gives null; otherwise the shop offer id stored in the bundle.
	 */
	private String readTournamentId(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return null;
		}
		
        ExtrasReader reader = new ExtrasReader(savedInstanceState);
		
        return reader.getShopOfferId();      
	}
	
	/**
	 * Translates incoming extras into the bundle the tab controller reads. Open-all wins; next
	 * comes tournament data resolved to a record id; then a plain tournament id. It returns null
	 * when none applies.
	 */
	private Bundle buildTournamentExtras(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return null;
		}
		
		Bundle extras = null;
		ExtrasReader reader = new ExtrasReader(savedInstanceState);
		
		String tournamentData = reader.getTournamentData();
		String tournamentId = reader.getTournamentId();
		// Both default to -1, so a track is passed only when the bundle holds positive world and
		// level values.
		int track = reader.getWorldSelected(-1);
		int level = reader.getPhaseSelected(-1);
		
		if (reader.getTournamentOpenAll()) {
			extras = new Bundle();
    		extras.putBoolean("tournament_open_all", true);
		} else if (tournamentData != null) {
			extras = new Bundle();
			
			FestTournamentRecord record = FestManager2.getInstance().getInventory().getRecord(tournamentData);
			// Falls back to the plain tournament id when no record matches the data or the record
			// has no id.
			tournamentId = (record != null && record.getId() != null) ? record.getId() : tournamentId;
			
    		extras.putString("tournament_id", tournamentId);
    		// For example, world 2 with level 0 adds no track keys, so the controller gets only
    		// the tournament id.
    		if (track > 0 && level > 0) {
    			extras.putInt("tournament_track_world", track);
        		extras.putInt("tournament_track_level", level);
    		}
    	} else if (tournamentId != null) {
    		extras = new Bundle();
    		extras.putString("tournament_id", tournamentId);
    		
    		if (track > 0 && level > 0) {
    			extras.putInt("tournament_track_world", track);
        		extras.putInt("tournament_track_level", level);
    		}
    	}
			
		return extras;
	}
	
	private void returnToMain() {
		Intent intent = new Intent();
		intent.setClass(FestActivity.this, MainActivity.class);
    	
    	startActivityInternal(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
	}
	
	@Override
	protected BitmapCache.BackgroundType createBackground() {
		return BitmapCache.BackgroundType.FEST;
	}
	
	@Override
	protected View getContentView() {
		return findViewById(R.id.Fest_Root);
	}	
	
	protected boolean allowsBackButton() {
		return true;
	}
	
	@Override
	protected void onExitRequested() {
		backClick.onClick(backButton);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Bundle extras = buildTournamentExtras(intent.getExtras());
		
		tabController.handleIntent(extras);
	}
	
	@Override
	protected boolean handleDialogAction(String shopItem) {
		Bundle extras = new ExtrasBuilder()
			.setReturnToActivity(FestActivity.class)
			.setShopOfferId(shopItem)
			.getBundle();
		
		Intent intent = new Intent();
		intent.setClass(FestActivity.this, ShopActivity.class);
		intent.putExtras(extras);
    	
    	startActivityInternal(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
    	
    	return true;
	}
	
	/**
	 * Builds billing once per instance. It lists seven products, five gem packs and two special
	 * offers, and passes them both as store products and as the product list. The profile check
	 * throws before anything is built.
	 */
	private void initBilling() {
		if (billingManager == null) {
			Resources res = getResources();
			productIds = new ArrayList<String>();
			productIds.add(res.getString(R.string.Shop_Item_Fest_0GemID));
			productIds.add(res.getString(R.string.Shop_Item_Fest_1GemID));
			productIds.add(res.getString(R.string.Shop_Item_Fest_2GemID));
			productIds.add(res.getString(R.string.Shop_Item_Fest_3GemID));
			productIds.add(res.getString(R.string.Shop_Item_Fest_4GemID));
			productIds.add(res.getString(R.string.Shop_Item_Fest_SpecialOffer1));
			productIds.add(res.getString(R.string.Shop_Item_Fest_SpecialOffer2));

			// The payload is built on request, so it reads the player id current at purchase time.
			PayloadBuilder payloadBuilder = new PayloadBuilder() {
				@Override
				public Map<String, String> onPayloadRequested() {
					Map<String, String> variables = new HashMap<String, String>();
					variables.put("player_id", festManager.getPlayerId());
					
					return variables;
				}
			};
			
			if (!GameConfig.isProfileConfigValid()) {
				throw new IllegalStateException("Check the profile config");
			}
			
			// Whether the user counts as paying comes from game progress.
			boolean payingUser = !GameProgress.getInstance().isNonPayingUser();
			
			billingManager = BillingManager.init(this)
					.withGoogle(BillingKeys.getPublicKey(), productIds)
					.withProducts(productIds)
					.withAnalytics(ErrorReporter.getInstance().getAnalytics())
					.withListener(this)
					.withPayingUser(payingUser)
					.withPayloadBuilder(payloadBuilder)
					.withCustomPlayerId(getInterstitialHelper())
					.withDebug(GameConfig.isDebug())
					.build();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = super.onCreateDialog(id);
		if (dialog != null) {
			return dialog;
		}

		if (id == DialogType.BILLING_UNAVAILABLE.ordinal()) {
			dialog = new ConfirmDialog(this, getResources().getString(R.string.Shop_BillingUnavailable),
					getString(R.string.General_OK), null);
		} else if (id == DialogType.UNLOCK_BIKE.ordinal()) {
			if (unlockBikeInfo != null) {
				// The info is cleared after use; with no info stored, this id falls through to the
				// other overload.
				dialog = new BikeUnlockDialog(this, unlockBikeInfo, garageItemListener, unlockShopListener);
				unlockBikeInfo = null;
			}
		} else if (id == DialogType.NO_VIDEO_AD_AVAILABLE.ordinal()) {
			dialog = new ConfirmDialog(this, getString(R.string.No_Video_Ad_Available), getString(R.string.General_OK), null);
		}

		return dialog == null ? onCreateDialog(id, null) : dialog;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		
		Dialog dialog = super.onCreateDialog(id);
		if (dialog != null) {
			return dialog;
		}
		
		if (id == DialogType.PURCHSE_REFUND.ordinal()) {
			// The refund, completion and revocation messages show the gem pack name for the
			// product id taken from the bundle.
			String productId = bundle.getString("productId");
			String name = getGemName(productId);
			
			String message = String.format(getResources().getString(R.string.Shop_Refunded), name);
			dialog = new ConfirmDialog(this, message, 
					getString(R.string.General_OK), null);			
		} else if (id == DialogType.PURCHASE_COMPLETED.ordinal()) {
			String productId = bundle.getString("productId");
			String name = getGemName(productId);
			
			String message = String.format(getResources().getString(R.string.Shop_PurchaseCompleted), name);
			dialog = new ConfirmDialog(this, message, 
					getString(R.string.General_OK), null);
		} else if (id == DialogType.PURCHASE_FAILED.ordinal()) {
			dialog = new ConfirmDialog(this, getResources().getString(R.string.Shop_PurchaseFailed), 
					getString(R.string.General_OK), null);
		} else if (id == DialogType.PURCHASE_CANCELED_BY_USER.ordinal()) {
			dialog = new ConfirmDialog(this, getResources().getString(R.string.Shop_PurchaseCanceledByUser), 
					getString(R.string.General_OK), null);
		} else if (id == DialogType.PURCHASE_REVOKED.ordinal()) {
			String productId = bundle.getString("productId");
			String name = getGemName(productId);
			
			String message = String.format(getResources().getString(R.string.Shop_PurchaseRevoked), name);
			dialog = new ConfirmDialog(this, message, 
					getString(R.string.General_OK), null);
		} else if (id == DialogType.FEST_OFFLINE.ordinal()) {
			// OK on the offline dialog returns to the main screen.
			dialog = new ConfirmDialog(this, getResources().getString(R.string.Fest_Offline_Text), 
					getString(R.string.General_OK), new ConfirmDialog.MessageDialogListener() {	
						@Override
						public void onConfirm() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									returnToMain();
								}
							});
						}
					});
		} else if (id == DialogType.FEST_RUBIES_FAILED.ordinal()) {
			dialog = new ConfirmDialog(this, getString(R.string.Fest_Shop_Failed_To_Buy), 
					getString(R.string.General_OK), null);
		} else if (id == DialogType.FEST_RUBIES_REQUESTED.ordinal()) {
			dialog = new ConfirmDialog(this, getString(R.string.Fest_Shop_Waiting_Approved_To_Buy), 
					getString(R.string.General_OK), null);
		} else if (id == DialogType.FEST_TUTORIAL_FIRST_STEP.ordinal()) {
			// The three tutorial dialogs are built by the tab controller.
			dialog = tabController.createTutorialFirstStep();
		} else if (id == DialogType.FEST_TUTORIAL_SECOND_STEP.ordinal()) {
			dialog = tabController.createTutorialSecondStep();
		} else if (id == DialogType.FEST_TUTORIAL_THRID_STEP.ordinal()) {
			dialog = tabController.createTutorialThirdStep();
		} else if (id == DialogType.TOURNAMENTS_RESET_ACCOUNT.ordinal()) {
			// Yes resets both the stored preferences and the tournament data and then leaves. No
			// and the neutral choice both just return to the main screen.
			MessageDialogListener confirmListener = new MessageDialogListener() {	
				@Override
				public void onConfirm() {
					tournamentState.reset();
					FestManager2.getInstance().getTournaments().resetData();
					
					returnToMain();
				}
			};
			
			MessageDialogListener cancelListener = new MessageDialogListener() {	
				@Override
				public void onConfirm() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							returnToMain();
						}
					});
						
				}
			};
			
			NegativeListener neutralListener = new NegativeListener() {
				@Override
				public void onNegative() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							returnToMain();
						}
					});					
				}
			};		
			
			dialog = new ConfirmDialog(this, getString(R.string.Fest_Reset_Account), 
					getString(R.string.General_Yes), getString(R.string.General_No), 
					confirmListener, cancelListener, neutralListener);
		} else if (id == DialogType.FEST_FINISH_RECOVER.ordinal()) {
			// OK on the recovery notice acts like a back press.
			MessageDialogListener backListener = new MessageDialogListener() {	
				@Override
				public void onConfirm() {
					onBackPressed();
				}
			};
			dialog = new ConfirmDialog(this, String.format(getString(R.string.Fest_Finish_Facebook_Login)), 
					String.format(getString(R.string.General_OK)), backListener);
		} else if (id == DialogType.FEST_NAME_TOO_SHORT.ordinal()) {				
			dialog = new ConfirmDialog(this, getString(R.string.Fest_Register_Name_Too_Short), 
					getString(R.string.General_OK), new MessageDialogListener() {
						@Override
						public void onConfirm() {
							runOnUiThread(new Runnable() {						
								@Override
								public void run() {
									isNavigatorActive();
								}
							});
						}
					});
		} else if (id == DialogType.TOURNAMENTS_ACCOUNT_USED.ordinal()) {
			// Customer support sends a report with the device maker and model; reset opens the
			// reset-account dialog; the neutral choice returns to the main screen.
			MessageDialogListener supportListener = new MessageDialogListener() {	
				@Override
				public void onConfirm() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String message = "Tournaments login failed - player unauthorized"
								+ "\nBrand: " + Build.MANUFACTURER
								+ "\nModel: " + Build.MODEL
								+ "\n\nPlease provide any information that you can to help us find the problem.\n";
						
							sendSupportEmail(new String[] { "support@racing-studio.example" }, "Tournaments Loading Problem", message);
						}
					});
				}
			};
			
			MessageDialogListener resetListener = new MessageDialogListener() {	
				@Override
				public void onConfirm() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showResetAccount();			
						}
					});
				}
			};
			
			NegativeListener neutralListener = new NegativeListener() {
				@Override
				public void onNegative() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							returnToMain();
						}
					});					
				}
			};
			
			dialog = new ConfirmDialog(this, getString(R.string.Fest_Register_Account_Used), 
					getString(R.string.General_CustomerSupport), getString(R.string.General_ResetTournaments), 
					supportListener, resetListener, neutralListener, true);
		}
		
		return dialog;
	}
	
	/**
	 * ACTION_SENDTO with a mailto URI targets mail apps only. With none installed, the screen
	 * returns to the main screen. Otherwise the flag makes onResume leave once the user comes
	 * back.
	 */
	public void sendSupportEmail(String[] addresses, String subject, String message) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, addresses);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		
		if (intent.resolveActivity(getPackageManager()) != null) {
			mailAppLaunched = true;
			startActivity(intent);
		} else {
			returnToMain();
		}
	}
	
	/**
	 * Fills the static map on first use from the gem packs named "gempack1" to "gempack5". If a
	 * lookup throws, the map is frozen with the packs read so far and kept for the process
	 * lifetime. The gem count is then formatted into the name template.
	 */
	private String getGemName(String productId) {
		
		if (gemPrices == null) {
			Map<String, Integer> internalMap = new HashMap<String, Integer>();
			
			try {
				internalMap.put(getString(R.string.Shop_Item_Fest_0GemID), festManager.getGemPack("gempack1").getGemCount());
				internalMap.put(getString(R.string.Shop_Item_Fest_1GemID), festManager.getGemPack("gempack2").getGemCount());
				internalMap.put(getString(R.string.Shop_Item_Fest_2GemID), festManager.getGemPack("gempack3").getGemCount());
				internalMap.put(getString(R.string.Shop_Item_Fest_3GemID), festManager.getGemPack("gempack4").getGemCount());
				internalMap.put(getString(R.string.Shop_Item_Fest_4GemID), festManager.getGemPack("gempack5").getGemCount());
			} catch (Exception e) {
				ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", e);
			}
			
			gemPrices = Collections.unmodifiableMap(internalMap);
		}
		
		return getString(R.string.Shop_Item_Fest_GemNameTemplate, gemPrices.get(productId));
	}
	
	/**
	 * Each show method opens a dialog by its DialogType ordinal; the dialogs themselves are
	 * created in onCreateDialog.
	 */
	public void showTutorialFirstStep() {
		openDialog(DialogType.FEST_TUTORIAL_FIRST_STEP.ordinal());
	}
	
	public void showTutorialSecondStep() {
		openDialog(DialogType.FEST_TUTORIAL_SECOND_STEP.ordinal());
	}
	
	public void showTutorialThirdStep() {
		openDialog(DialogType.FEST_TUTORIAL_THRID_STEP.ordinal());
	}	
	
	public void showNoVideoAd() {
		openDialog(DialogType.NO_VIDEO_AD_AVAILABLE.ordinal());
	}	

	public void showAccountUsed() {
		openDialog(DialogType.TOURNAMENTS_ACCOUNT_USED.ordinal());
	}
	
	public void showResetAccount() {
		openDialog(DialogType.TOURNAMENTS_RESET_ACCOUNT.ordinal());
	}
		
	/**
	 * Sets the paused flag before the dialog, so the next onCreate clears the data listener and
	 * unpauses.
	 */
	public void showFinishRecover() {
		FestManager2.getInstance().setPaused(true);
		openDialog(DialogType.FEST_FINISH_RECOVER.ordinal());
	}
	
	/**
	 * Fades over 250 ms. Showing sets VISIBLE before the fade-in. Hiding keeps the view visible
	 * during the fade-out and sets INVISIBLE when it ends. The guards skip a fade when the view is
	 * already in the target state.
	 */
	public void setDarkBackgroundVisible(boolean visible) {
		if (visible) {
			if (darkBackground.getVisibility() != View.VISIBLE) {
				darkBackground.setVisibility(View.VISIBLE);
				
				AlphaAnimation animation = new AlphaAnimation(0f, 1f);
				animation.setDuration(250);
				
				darkBackground.startAnimation(animation);
			}					
		} else {
			if (darkBackground.getVisibility() != View.INVISIBLE) {			
				AlphaAnimation animation = new AlphaAnimation(1f, 0f);
				animation.setDuration(250);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						darkBackground.setVisibility(View.INVISIBLE);
					}
				});
				
				darkBackground.startAnimation(animation);
			}
		}
	}
	
	/**
	 * Slides both bars by their own height over 350 ms. The top bar's visibility alone decides
	 * whether either bar animates.
	 */
	public void setBarsVisible(boolean visible) {
		if (visible) {
			if (topBarContainer.getVisibility() != View.VISIBLE) {
				TranslateAnimation topAnimation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0f, 
						TranslateAnimation.RELATIVE_TO_SELF, 0f,
						TranslateAnimation.RELATIVE_TO_SELF, -1f, 
						TranslateAnimation.RELATIVE_TO_SELF, 0f);
				
				topAnimation.setDuration(350);				
				topBarContainer.setVisibility(View.VISIBLE);
				topBarContainer.startAnimation(topAnimation);
				
				TranslateAnimation bottomAnimation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0f, 
						TranslateAnimation.RELATIVE_TO_SELF, 0f,
						TranslateAnimation.RELATIVE_TO_SELF, 1f, 
						TranslateAnimation.RELATIVE_TO_SELF, 0f);
				
				bottomAnimation.setDuration(350);				
				bottomBarContainer.setVisibility(View.VISIBLE);
				bottomBarContainer.startAnimation(bottomAnimation);
			}
		} else {
			if (topBarContainer.getVisibility() != View.INVISIBLE) {			
				TranslateAnimation animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0f, 
						TranslateAnimation.RELATIVE_TO_SELF, 0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0f, 
						TranslateAnimation.RELATIVE_TO_SELF, -1f);
				
				animation.setDuration(350);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						topBarContainer.setVisibility(View.INVISIBLE);
					}
				});
				
				// The bar is kept visible during the slide-out and made INVISIBLE only in
				// onAnimationEnd.
				topBarContainer.setVisibility(View.VISIBLE);
				topBarContainer.startAnimation(animation);

				TranslateAnimation bottomAnimation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0f, 
						TranslateAnimation.RELATIVE_TO_SELF, 0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0f, 
						TranslateAnimation.RELATIVE_TO_SELF, 1f);
				
				bottomAnimation.setDuration(350);
				bottomAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						bottomBarContainer.setVisibility(View.INVISIBLE);
					}
				});
				
				bottomBarContainer.setVisibility(View.VISIBLE);
				bottomBarContainer.startAnimation(bottomAnimation);
			}
		}
	}
	
	@Override
	public void onProductsUpdateFinished(boolean success) {
		if (success && billingManager != null) {
			billingManager.updatePurchasesList();
			tabController.onBillingReady(billingManager);
		}
	}

	@Override
	public void onPurchasesUpdateFinished(boolean success) {
		if (success && billingManager != null) {
			List<PurchaseInfo> purchases = billingManager.getPurchases();
			
			if (purchases != null) {
	    		for (int i = 0; i < purchases.size(); ++i) {
	    			PurchaseInfo purchase = purchases.get(i);
	    			String productId = purchase.getSku();
	    			
	    			if (productIds.contains(productId)) {
	    				consumingProduct = true;
	    				billingManager.consumeProduct(productId);
	    				break;
	    			}
	    		}
			}
			
			if (!consumingProduct && pendingPurchaseId != null && !pendingPurchaseId.isEmpty()) {
				requestPurchase(pendingPurchaseId, "Tournaments");
				
				pendingPurchaseId = null;
			}
		}
		
        RewardManager.getInstance().load();
	}
	
	@Override
	public void onBillingStarted(boolean billingAvailable) {
		billingStarted = billingAvailable;
		
		if (billingAvailable && billingManager != null) {
			billingManager.updateProductsList();
		}
	}

	@Override
	public void onPurchaseFinished(PurchaseInfo purchase, BillingListener.PurchaseResult result) {
		if (result != null) {
			switch (result) {
				case RECEIPT_INVALID:
				case SKU_INVALID:
				case FAILED:
					Bundle extras = null;
					
					// The product id is attached only when the purchase has one.
					if (purchase.getSku() != null) {
						extras = new Bundle();
						extras.putString("productId", purchase.getSku());
					}
					
					showDialogWithArgs(DialogType.PURCHASE_FAILED.ordinal(), extras);
					break;
		
				case PRODUCT_ALREADY_OWNED:
					// An already-owned product shows the canceled-by-user dialog.
					openDialog(DialogType.PURCHASE_CANCELED_BY_USER.ordinal());	
					break;
		
				case SUCCESS:
					if (billingManager != null) {
						billingManager.updatePurchasesList();
					}

					break;

				default:
					break;
			}
			
			festManager.setListener(new FestData.RefreshListener() {				
				@Override
				public void onUpdated() {
					refreshTopBar();
				}								
				
				@Override
				public void onNoChange() {
					
				}
				
				@Override
				public void onError() {
					
				}
			});
		}
	}

	@Override
	public void onCancelProduct(String productId) {

	}

	@Override
	public void onRefundProduct(String productId) {

	}
	
	@Override
	public void onConsumeFinished(String productId, boolean success) {
		consumingProduct = false;
		
		if (success) {
			GameProgress gameProgress = GameProgress.getInstance();
			if (gameProgress.isNonPayingUser()) {
    			gameProgress.setPayingUser();
    		}
			
			if (billingManager != null) {
				if (destroyPending) {
					billingManager.onDestroy();
					billingManager = null;
				} else {
					billingManager.updatePurchasesList();
				}
			}
		}
	}

	@Override
	public void onException(Exception exception) {
		ErrorReporter.getInstance().reportError(getClass().getName(), "Billing Exception", exception);
	}

	@Override
	public void onSubscriptionExpirationUpdated(PurchaseInfo subscription) {
		VipManager.getInstance().setExpirationTime(subscription.getSubscriptionExpireTime());
	}
	
	@Override	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		
		if (billingManager != null) {
			billingManager.handleActivityResult(requestCode, resultCode, data);
		}
    }
	
	/**
	 * Does nothing when billing is missing, not yet started or the id is null; no extra parameters
	 * are sent.
	 */
	public void requestPurchase(String productId, String context) {
		if (billingManager != null && billingStarted && productId != null) {
			billingManager.requestPurchase(productId, this, context, new HashMap<String, String>());
		}
	}
	
	@Override
	public void onBikeUnlockReady(BikeUnlockInfo unlockInfo) {
		unlockBikeInfo = unlockInfo;
					
		if (unlockInfo != null) {
			runOnUiThread(new Runnable() {
			    public void run() {
					openDialog(DialogType.UNLOCK_BIKE.ordinal());
				}
			});
		}
	}
	
	@Override
	public void showNotification(final Achievement achievement, final AchievementNotice notice) {		
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				public void run() {
					NotificationPresenter.show(getContentView(), achievement, notice);
				}
			});
		}
	}
	
	public void hideLevelXp() {
		runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				playerLevelXpView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Progress runs from the XP threshold of the current level to that of the next; for example,
	 * at level 4 it uses thresholds 4 and 5, and reaching the maximum level sets the max flag.
	 */
	public void showLevelXp(final int xpGained) {
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				FestTutorial tutorial = FestManager2.getInstance().getRewards();
				int level = festManager.getPlayerLevel();
				
				playerLevelXpView.setVisibility(View.VISIBLE);
				playerLevelXpView.setLevelProgress(level, tutorial.getXpForLevel(level), tutorial.getXpForLevel(level + 1), festManager.getPlayerXp(), tutorial.getMaxLevel() == level, xpGained);
			}
		});		
	}
	
	/**
	 * Only a watched video acts: once the data refreshes, the top bar is redrawn and the new
	 * stamina tracked. A failed video is ignored.
	 */
	public void grantVideoReward() {
		final FestData festData = FestManager2.getInstance().getTournaments();
		festData.requestVideo(new FestData.VideoListener() {
			
			@Override
			public void onVideoWatched() {
				festData.setListener(new FestData.RefreshListener() {
					@Override
					public void onUpdated() {
						refreshTopBar();
						ErrorReporter.getInstance().trackEvent(ErrorReporter.EventType.VIDEO, festData.getStamina());
					}
					
					@Override
					public void onNoChange() {					
					}
					
					@Override
					public void onError() {
					}
				});
			}

			@Override
			public void onVideoFailed() {

			}
		});
	}
	
	@Override
	protected void onRemoteConfigLoaded(BikeType bike) {
		unlockBikeInfo = AchievementManager.getInstance((Context) this).createUnlockInfo(bike);
		unlockBikeInfo.setShowing(true);
		
		openDialog(DialogType.UNLOCK_BIKE.ordinal());
	}
	
	public boolean isNavigatorActive() {
		return festTutorialController.isActive();
	}
	
	public void startRaceTutorial() {
		festTutorialController.startRaceTutorial();
	}
	
	public FestData.RegistrationListener getFestProgress() {
		return tabController.getRegistrationListener();
	}
	
	@Override
	protected void onFacebookUserLoaded(Avatar avatar) {
		festTutorialController.onAvatarLoaded(avatar);
	}
	
	@Override
	protected void onFacebookLoginResult(boolean success) {
		festTutorialController.handleLoginResult();
	}
	
	public ViewGroup getContentRoot() {
		return (ViewGroup)getContentView();
	}
}
