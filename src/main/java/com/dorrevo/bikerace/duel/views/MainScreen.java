/*
 * Drives the duel home screen: it binds the shared duel session's manager stats to level, ranking,
 * upgrade and two gift (chest) panels, and routes taps to other duel fragments inside the
 * Duel_Root container. Data arrives through manager listener callbacks registered in onResume and
 * removed in onStop, plus a one-second timer that repaints the chest panels. Opening a chest
 * records the coin balance first, so the next stats callback can fly coin icons for the gain.
 * Several handlers and animators live only from view creation until onStop, which cancels and
 * nulls them.
 */
package com.dorrevo.bikerace.duel.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;
import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.activities.ActivityExtras;
import com.dorrevo.bikerace.activities.BaseActivity;
import com.dorrevo.bikerace.activities.BitmapCache;
import com.dorrevo.bikerace.activities.BaseFacebookFragment;
import com.dorrevo.bikerace.activities.BikeRaceApplication;
import com.dorrevo.bikerace.activities.MainActivity;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.duel.DuelManager2.DuelManagerListener;
import com.dorrevo.bikerace.duel.DuelManager2.DuelUpdateListener;
import com.dorrevo.bikerace.duel.DuelManager2.DuelFragmentListener;
import com.dorrevo.bikerace.duel.DuelSession;
import com.dorrevo.bikerace.duel.event.DuelEvent;
import com.dorrevo.bikerace.duel.model.DuelChest;
import com.dorrevo.bikerace.duel.model.DuelPlayerEntry;
import com.dorrevo.bikerace.duel.model.DuelStats;
import com.dorrevo.bikerace.duel.model.UpgradeTimer;
import com.dorrevo.bikerace.multiplayer.MultiplayerView;
import com.dorrevo.bikerace.multiplayer.MultiplayerGame;
import com.dorrevo.bikerace.util.TimerUtils;
import com.dorrevo.bikerace.views.OutlineTextView;
import com.dorrevo.engine.storage.PrefsCommitter;
import com.dorrevo.facebook.Avatar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements several listener interfaces: the multiplayer view callbacks have empty bodies or
 * return false, while the duel callbacks update this screen on the UI thread.
 */
public class MainScreen extends BaseFacebookFragment implements DuelUpdateListener, DuelManagerListener, DuelFragmentListener, MultiplayerView {

    private DuelManager duelManager;

    private DuelSession duelSession;

    View playButton;

    private DuelHeaderView headerView;

    /**
     * Created in onCreateView, and again in onResume after onStop has cleared and nulled it;
     * the timer task posts each tick through it.
     */
    private Handler uiHandler;

    private TextView levelValue;
    private TextView maxCoinsValue;
    private TextView velocityValue;

    private ImageView topGiftBackground;
    private ImageView bottomGiftBackground;
    private OutlineTextView bottomVictoryValue;
    private OutlineTextView topVictoryValue;

    /**
     * Static, so all instances share it; assigned in onCreateView and read in updateStats for the
     * one-time name prompt flag.
     */
    private static SharedPreferences prefs;
    private RelativeLayout rootLayout;

    private TextView countryLabel;
    private TextView countryValue;
    private TextView worldValue;
    private TextView friendsValue;

    private ImageView upgradeBackground;
    private TextView upgradeValue;
    private TextView upgradeTimerValue;
    private ImageView upgradeCostIcon;
    private TextView upgradeLabel;

    private View rankingBackground;

    private ImageView topGiftFill;
    private ImageView bottomGiftFill;

    private ImageView topGiftBox;
    private ImageView bottomGiftBox;
    private ImageView bottomGiftBox2;
    private ImageView bottomGiftTimer;


    private Timer timer;
    private TimerTask timerTask;

    /**
     * Full pixel width of a gift fill bar, read from dimensions in onCreateView; both gift fills
     * scale this one width by their progress.
     */
    private float giftBottomFillWidth = 0f;
    private float upgradeFillWidth = 0f;
    private ImageView topVictoryWings;
    private View bottomGiftSeparator;
    private TextView bottomNextFreeLabel;

    private View historyBackground;


    private View topGiftBoxContainer;
    private View bottomGiftBoxContainer;

    private int screenWidth;
    private int screenHeight;
    private ImageView levelBackground;

    private View bottomGiftEffectArea;
    private View bottomGiftEffect;

    private ImageView upgradeFill;

    /**
     * Icon caps for the flying animations; flyCoinIcons and flyTrophyIcons compare against them
     * but assign the literal 12 when capping.
     */
    private final int coinIconLimit = 12;
    private final int trophyIconLimit = 12;

    /**
     * Set by openChest and consumed once by onStatsUpdated, which flies coin icons for the gain
     * and then clears them; pendingIconCount holds the coin balance read just before the chest
     * request.
     */
    private boolean pendingFreeGift = false;
    private boolean pendingVictoryGift = false;
    private int pendingIconCount = 0;

    /**
     * Read from the fragment arguments; when true, updateLevelValues plays the level-up squash and
     * bounce instead of setting the text directly.
     */
    private boolean animateLevel = false;
    /**
     * The one looping shimmer animator for the bottom gift; setBottomGiftFill creates it and ends
     * it, and onStop ends it too.
     */
    private ObjectAnimator fillAnimator;
    private ObjectAnimator levelEffectAnimator;
    private ObjectAnimator upgradeEffectAnimator;
    private ObjectAnimator loadingLeftAnimator;
    private ObjectAnimator loadingRightAnimator;

    private View loadingContainer = null;
    private View loadingBike = null;
    private View loadingWheelLeft = null;
    private View loadingWheelRight = null;
    private View loadingBackButton = null;
    private TextView loadingText = null;
    /**
     * Set when a running upgrade timer expires; suppresses the name prompt in updateStats until
     * onResume clears it again.
     */
    private boolean upgradeCompleteHandled = false;
    private Handler upgradeHandler;

    /**
     * Chest type passed in the arguments to open automatically; taken either after a 300 ms delay
     * in onCreateView or in onStatsUpdated once stats exist, and cleared when taken.
     */
    private DuelChest.ChestType pendingGiftType;
    private Handler giftHandler;
    private Handler newUserHandler;

    public MainScreen() {
        super();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    /**
     * Flies coins from the bottom gift separator and trophies from the bottom gift box, each only
     * when its count is positive. Start points come from view getX and getWidth, so layout must be
     * complete; that is why onCreateView calls this from a global layout listener.
     */
    public void showRewards(int totalCoins, int totalTrophies) {
        if (totalCoins > 0) {
            float x =  bottomGiftSeparator.getX() + (bottomGiftSeparator.getWidth() / 2.0f);
            float y = bottomGiftSeparator.getY();
            showCoinIcons(totalCoins, x, y);
        }
        if (totalTrophies > 0) {
            float x =  bottomGiftBoxContainer.getX() + (bottomGiftBoxContainer.getWidth() / 2.0f);
            float y = bottomGiftBoxContainer.getY();
            showTrophyIcons(totalTrophies, x, y);
        }
    }

    /**
     * Turns a gain into a range: with a balance of 150 after gaining 50, flyCoinIcons runs from
     * 100 to 150.
     */
    public void showCoinIcons(int totalCoins, float x, float y) {
        int coins = duelManager.stats.getCoins();
        flyCoinIcons(coins - totalCoins, coins, x, y);
    }

    /**
     * Counts the header from coins up to maxCoins and flies icons to the header coin icon. The
     * icon count is maxCoins itself unless maxCoins / coinIconLimit exceeds 1: with maxCoins 20
     * the integer quotient is 1, so 20 icons fly; with 30 it is 2, so 12 fly. Each icon starts 20
     * ms after the previous one and runs for 600 ms.
     */
    public void flyCoinIcons(int coins, int maxCoins, float x , float y) {
        headerView.animateCoins(coins, maxCoins, 400, 200);
        int maxCoinIcons = maxCoins;
        if (maxCoins / coinIconLimit > 1) {
            maxCoinIcons = 12;
        }
        final ImageView[] iCoinIcons = new ImageView[maxCoinIcons];
        Random iRand = new Random();
        final float endX = headerView.getCoinIconPosition()[0];
        final float endY = headerView.getCoinIconPosition()[1];
        for (int i = 0; i < maxCoinIcons; i++) {
            // each icon starts a random step away from the previous one
            int iVarX = iRand.nextInt((screenWidth / 20)) - (screenWidth / 40);
            // nextInt needs a positive bound, so a screen side under 20 pixels would throw. The
            // offset range is symmetric: a width of 1080 gives nextInt(54) minus 27, from -27 to
            // 26.
            int iVarY = iRand.nextInt((screenHeight / 20)) - (screenHeight / 40);
            x += iVarX;
            y += iVarY;

            iCoinIcons[i] = new ImageView(baseActivity);
            iCoinIcons[i].setBackgroundResource(R.drawable.duel_icon_coin);
            rootLayout.addView(iCoinIcons[i]);
            iCoinIcons[i].setX(x);
            iCoinIcons[i].setY(y);
            final int id = i;
            // The end action hides the icon and removes it from rootLayout, so repeated rewards
            // leave no icons behind; id is copied to a final local so the runnable can capture it.
            iCoinIcons[i].animate().x(endX).y(endY).setInterpolator(new EasingInterpolator(Ease.LINEAR)).setDuration(600).setStartDelay(i * 20).withEndAction(new Runnable() {
                @Override
                public void run() {
                    iCoinIcons[id].setVisibility(View.INVISIBLE);
                    rootLayout.removeView(iCoinIcons[id]);
                }
            }).start();
        }

    }

    public void showTrophyIcons(int totalTrophies, float x, float y) {
        int trophies = duelManager.stats.getTrophies();
        flyTrophyIcons(trophies - totalTrophies, trophies, x, y);
    }

    /**
     * Works like flyCoinIcons for trophies: the header count animation, the same cap rule with
     * trophyIconLimit, and icons flying to the header trophy icon.
     */
    public void flyTrophyIcons(int trophies, int maxTrophies, float x , float y) {
        headerView.animateTrophies(trophies, maxTrophies, 400, 200);
        int maxTrophyIcons = maxTrophies;
        if (maxTrophies / trophyIconLimit > 1) {
            maxTrophyIcons = 12;
        }

        final ImageView[] iTrophyIcons = new ImageView[maxTrophyIcons];
        Random iRand = new Random();
        final float endX = headerView.getTrophyIconPosition()[0];
        final float endY = headerView.getTrophyIconPosition()[1];
        for (int i = 0; i < maxTrophyIcons; i++) {
            // each icon starts a random step away from the previous one
            int iVarX = iRand.nextInt((screenWidth / 20)) - (screenWidth / 40);
            int iVarY = iRand.nextInt((screenHeight / 20)) - (screenHeight / 40);
            x += iVarX;
            y += iVarY;

            iTrophyIcons[i] = new ImageView(baseActivity);
            iTrophyIcons[i].setBackgroundResource(R.drawable.duel_icon_trophy);
            rootLayout.addView(iTrophyIcons[i]);
            iTrophyIcons[i].setX(x);
            iTrophyIcons[i].setY(y);
            final int id = i;
            iTrophyIcons[i].animate().x(endX).y(endY).setInterpolator(new EasingInterpolator(Ease.LINEAR)).setDuration(600).setStartDelay(i * 20).withEndAction(new Runnable() {
                @Override
                public void run() {
                    iTrophyIcons[id].setVisibility(View.INVISIBLE);
                    rootLayout.removeView(iTrophyIcons[id]);
                }
            }).start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into the inherited rootView field before super.onCreateView runs.
        rootView = inflater.inflate(R.layout.duel_main_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        // All setup sits in one try block: any Exception is reported and backs out through
        // onBackPressed, while an Error is reported and rethrown. A failure partway leaves the
        // later fields unassigned.
        try {
            // preferences initialization
            prefs  = baseActivity.getSharedPreferences("duelmain", Context.MODE_PRIVATE);

            // handler initialization
            uiHandler = new Handler();
            // setup fill widths
            giftBottomFillWidth = baseActivity.getResources().getDimension(R.dimen.Duel_Main_GiftBottomFill_Width);
            upgradeFillWidth =  baseActivity.getResources().getDimension(R.dimen.Duel_Main_UpgradeFill_Width);
            // set the font
            baseActivity.setDefaultLayoutFont(rootView.findViewById(R.id.DuelMain_Root));
            // get children views
            playButton = rootView.findViewById(R.id.Duel_PlayButton_Background);
            // The header calls back into this fragment through setDuelHeaderInteractor and holds
            // the activity only through a WeakReference.
            headerView = (DuelHeaderView) rootView.findViewById(R.id.Duel_Header_View);
            headerView.setDuelHeaderInteractor(this);
            headerView.setActivity(new WeakReference<>(baseActivity));
            // add listeners
            playButton.setOnClickListener(playClickListener);

            // get session
            duelSession = DuelSession.getInstance();
            // get manager
            duelManager = duelSession.getDuelManager();
            rootLayout = (RelativeLayout) rootView.findViewById(R.id.DuelMain_Root);

            levelValue = (TextView) rootView.findViewById(R.id.Duel_LevelBox_LevelValue);
            velocityValue = (TextView) rootView.findViewById(R.id.Duel_LevelBox_VelocityValue);
            maxCoinsValue = (TextView) rootView.findViewById(R.id.Duel_LevelBox_MaxCoinsValue);

            countryLabel = (TextView) rootView.findViewById(R.id.Duel_RankingBox_CountryLabel);
            countryValue = (TextView) rootView.findViewById(R.id.Duel_RankingBox_CountryValue);
            friendsValue = (TextView) rootView.findViewById(R.id.Duel_RankingBox_FriendsValue);
            worldValue = (TextView) rootView.findViewById(R.id.Duel_RankingBox_WorldValue);

            upgradeValue = (TextView) rootView.findViewById(R.id.Duel_UpgradeBox_UpgradeValue);
            upgradeTimerValue = (TextView) rootView.findViewById(R.id.Duel_UpgradeBox_TimerValue);
            upgradeLabel = (TextView) rootView.findViewById(R.id.Duel_UpgradeBox_UpgradeLabel);
            upgradeCostIcon = (ImageView) rootView.findViewById(R.id.Duel_UpgradeBox_CostIcon);

            bottomVictoryValue = (OutlineTextView) rootView.findViewById(R.id.Duel_GiftBottomBox_VictoryValue);
            topVictoryValue = (OutlineTextView) rootView.findViewById(R.id.Duel_GiftTopBox_VictoryValue);

            bottomGiftBackground = (ImageView) rootView.findViewById(R.id.Duel_GiftBottomBox_Background);
            topGiftBackground = (ImageView) rootView.findViewById(R.id.Duel_GiftTopBox_Background);

            topGiftFill = (ImageView)rootView.findViewById(R.id.Duel_GiftTop_Fill);
            bottomGiftFill = (ImageView)rootView.findViewById(R.id.Duel_GiftBottom_Fill);

            bottomGiftEffectArea = rootView.findViewById(R.id.Duel_GiftBottom_EffectArea);
            bottomGiftEffect = rootView.findViewById(R.id.Duel_GiftBottom_Effect);


            topGiftBox = (ImageView) rootView.findViewById(R.id.Duel_GiftTopBox_GiftBox);

            bottomGiftBox = (ImageView) rootView.findViewById(R.id.Duel_GiftBottomBox_GiftBox);
            bottomGiftBox2 = (ImageView) rootView.findViewById(R.id.Duel_GiftBottomBox_GiftBox2);

            bottomGiftTimer = (ImageView) rootView.findViewById(R.id.Duel_GiftBottomBox_Timer);

            topVictoryWings = (ImageView) rootView.findViewById(R.id.Duel_GiftTopBox_VictoryWings);
            bottomGiftBackground.setOnClickListener(freeGiftClickListener);
            topGiftBackground.setOnClickListener(victoryGiftClickListener);

            bottomNextFreeLabel = (TextView) rootView.findViewById(R.id.Duel_GiftBottomBox_NextFreeLabel);


            rankingBackground = rootView.findViewById(R.id.Duel_RankingBox_Background);
            rankingBackground.setOnClickListener(rankingClickListener);

            upgradeBackground = (ImageView) rootView.findViewById(R.id.Duel_UpgradeBox_Background);
            upgradeFill = (ImageView) rootView.findViewById(R.id.Duel_Upgrade_Fill);
            upgradeBackground.setOnClickListener(upgradeClickListener);

            historyBackground = rootView.findViewById(R.id.Duel_HistoryBox_Background);
            historyBackground.setOnClickListener(historyClickListener);

            // These container fields point at the same views as topGiftBox and bottomGiftBox; they
            // serve as start points for the flying icons.
            topGiftBoxContainer = rootView.findViewById(R.id.Duel_GiftTopBox_GiftBox);
            bottomGiftBoxContainer = rootView.findViewById(R.id.Duel_GiftBottomBox_GiftBox);
            bottomGiftSeparator = rootView.findViewById(R.id.Duel_GiftBottomBox_Separator);


            levelBackground = (ImageView)rootView.findViewById(R.id.Duel_LevelBox_Background);



            loadingContainer = rootView.findViewById(R.id.DuelMain_LoadingContainer);
            loadingBike = rootView.findViewById(R.id.DuelMain_Loading_Bike);
            loadingWheelLeft = rootView.findViewById(R.id.DuelMain_Loading_WheelLeft);
            loadingWheelRight = rootView.findViewById(R.id.DuelMain_Loading_WheelRight);
            loadingBackButton = rootView.findViewById(R.id.DuelMain_Loading_BackButton);
            loadingText = (TextView) rootView.findViewById(R.id.DuelMain_Loading_Text);
            // The loading overlay's back button goes through handleBack, so it behaves like a
            // system back press.
            loadingBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLoadData();
                }
            });

            // The screen size in pixels sets the range of the random scatter for the flying icons.
            DisplayMetrics metrics = new DisplayMetrics();
            baseActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;

            // Waits for the first layout so view positions are valid. It then flies rewards from a
            // pending duel event or plays the header's first-open animation. Each pending value is
            // cleared so it plays once, and the listener removes itself after its first call.
            headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (duelSession.pendingEvent != null) {
                        DuelEvent pendingEvent = duelSession.pendingEvent;
                        showRewards(pendingEvent.getCoins(), pendingEvent.getTrophies());
                        duelSession.pendingEvent = null;
                    }
                    if (duelSession.getInstance().pendingRefresh) {
                        duelSession.getInstance().pendingRefresh = false;
                        headerView.animateFirstOpen();
                    }
                    headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }
            });

            // Starts the one-second chest refresh; onStop cancels it.
            startTimer();
            // verify if after upgrade
            Bundle extras = getArguments();
            ActivityExtras.ExtrasReader extrasReader = new ActivityExtras.ExtrasReader(extras);
            // animateLevel and pendingGiftType come from the arguments this fragment was created
            // with.
            animateLevel = extrasReader.getDuelHasFinishedUpgrade();
            this.pendingGiftType = extrasReader.getDuelPendingOpenChest();

            // Both gift fills start empty; the timer's first tick sets their real progress.
            setTopGiftFill(0);
            setBottomGiftFill(0);

            DuelStats stats = duelManager.stats;
            // Without a player the loading overlay stays up, and onStatsUpdated finishes the setup
            // later; stats are requested only when the session is ready. With a player loaded, a
            // requested chest opens 300 ms later. pendingGiftType is cleared so onStatsUpdated
            // does not open it a second time.
            if (stats.getPlayer() == null) {
                setLoadingVisible(true);
                if (duelSession.isReady()) {
                    duelManager.loadStats();
                }
            } else {
                setLoadingVisible(false);
                final DuelChest.ChestType chestType = this.pendingGiftType;
                if (this.pendingGiftType != null) {
                    if (giftHandler == null) {
                        giftHandler = new Handler();
                    }
                    giftHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openChest(chestType);
                        }
                    }, 300);
                    this.pendingGiftType = null;
                }
            }

            // Buttons stay disabled until the session is ready; onStatsUpdated enables them.
            setButtonsEnabled(DuelSession.getInstance().isReady());

        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onCreate", e);
            if (baseActivity != null) {
                baseActivity.onBackPressed();
            }
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onCreate", e);
            throw e;
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Lifecycle pass-throughs wrap the superclass call: an Exception is reported and swallowed,
     * and an Error is reported and rethrown.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onStart", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onStart", e);
            throw e;
        }
    }

    /**
     * Registers this fragment for manager and update callbacks, which onStop removes again. It
     * resets upgradeCompleteHandled, redraws from cached stats when a player exists, and asks the
     * manager to sync. The app session resumes only while the window has focus.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            duelSession = DuelSession.getInstance();
            duelManager.addListener((DuelManagerListener) this);
            duelManager.addListener((DuelUpdateListener) this);
            upgradeCompleteHandled = false;
            if (uiHandler == null) {
                uiHandler = new Handler();
                startTimer();
            }
            // refresh the views if the stats are already loaded
            final DuelStats stats = duelManager.stats;
            if (stats != null && stats.getPlayer() != null) {
                updateStats(stats);
                duelManager.addListener(duelListener);
            }

            BikeRaceApplication appInstance = (BikeRaceApplication) baseActivity.getApplication();
            if (baseActivity.hasWindowFocus())
                appInstance.getSoundtrackController().play();
            // Shows the loading overlay while the session is not ready; enableButtons or
            // onStatsUpdated hides it.
            if (!DuelSession.getInstance().isReady()) {
                setLoadingVisible(true);
            }
            duelManager.sync();
            duelSession.setActive(false);
            duelSession.setVisible(false);
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onResume", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onResume", e);
            throw e;
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onPause", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onPause", e);
            throw e;
        }
    }

    /**
     * Undoes what onCreateView and onResume set up: listeners, the looping fill animator, the
     * chest timer and every handler. The timer is cancelled before uiHandler is nulled because its
     * task posts through uiHandler. Removing callbacks keeps pending chest opens, upgrade ticks
     * and loading text changes from reaching the views after stop.
     */
    @Override
    public void onStop() {
        try {
            super.onStop();
            // remove this fragment as listener
            duelSession.getDuelManager().removeListener((DuelManagerListener) this);
            duelSession.getDuelManager().removeListener((DuelUpdateListener) this);
            duelSession.getDuelManager().removeListener(duelListener);
            if (DuelManager.current != null) {
                DuelManager.current.removeFragmentListener(this);
            }
            // end() jumps the animator to its final value, and cancel() plus the null lets
            // setBottomGiftFill build a fresh one later.
            if (fillAnimator != null) {
                fillAnimator.end();
                fillAnimator.cancel();
                fillAnimator = null;
            }
            TimerUtils.cancelTimer(timer);
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler = null;
            }
            if (upgradeHandler != null) {
                upgradeHandler.removeCallbacksAndMessages(null);
                upgradeHandler = null;
            }
            if (newUserHandler != null) {
                newUserHandler.removeCallbacksAndMessages(null);
                newUserHandler = null;
            }
            if (giftHandler != null) {
                giftHandler.removeCallbacksAndMessages(null);
                giftHandler = null;
            }



        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onStop", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onStop", e);
            throw e;
        }

    }

    @Override
    public void onDestroyView() {
        cancelEffectAnimators();
        cancelLoadingAnimators();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onDestroy", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onDestroy", e);
            throw e;
        }
    }

    /**
     * Resumes the app session only for a successful login while the activity is resumed.
     */
    @Override
    public void onLoginStateChanged(boolean value) {
        if (baseActivity != null && baseActivity.isActivityResumed() && value) {
            BikeRaceApplication appInstance = (BikeRaceApplication) baseActivity.getApplication();
            appInstance.getSoundtrackController().play();
        }
    }

    /**
     * Stores the loaded avatar in the session's static avatar manager; a null result is ignored.
     */
    @Override
    public void onFacebookUserLoaded(Avatar facebookUserInfo){
        if (facebookUserInfo != null){
            duelManager.setAvatar(facebookUserInfo);
        }
    }

    @Override
    public View getContentView() {
        if(rootView!=null) {
            return rootView.findViewById(R.id.DuelMain_Root);
        }
        else {
            return null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public BitmapCache.BackgroundType getBackgroundType() {
        return BitmapCache.BackgroundType.DUEL;
    }

    /**
     * Back unwinds one layer at a time: an expanded header collapses first, then an open header
     * panel hides, and only then does the active duel end and the app return to the main activity.
     */
    @Override
    public void onLoadData() {
        if (headerView != null && headerView.isExpanded()) {
            headerView.collapse();
        } else if (headerView != null && headerView.isPanelShown()) {
            headerView.hidePanel();
        } else {
            releaseActiveDuel();
            returnToMainActivity();
        }
    }

    private void releaseActiveDuel() {
        if (DuelManager.current != null) {
            DuelManager.current.disconnect();
        }
    }

    /**
     * Builds the duel error dialogs by id and passes other ids to the superclass. Both buttons of
     * the first three dialogs run handleBack, so confirming or declining leaves the duel; the
     * chest failure dialog only shows a message. Nothing is built unless the fragment is added and
     * has an activity. Each dialog removes itself from the activity on dismiss, so the next
     * request builds it again.
     */
    @Override
    public Dialog createDialog(final int dialogId) {

        ConfirmDialog.MessageDialogListener okListener = new ConfirmDialog.MessageDialogListener() {
            @Override
            public void onConfirm() {
                onLoadData();
            }
        };
        ConfirmDialog.NegativeListener negativeListener = new ConfirmDialog.NegativeListener() {
            @Override
            public void onNegative() {
                okListener.onConfirm();
            }
        };
        Dialog dialog = null;
        if (baseActivity != null && this.isAdded()) {
            if (dialogId == BaseActivity.DialogType.FEST_FINISH_RECOVER.ordinal()) {
                dialog = new ConfirmDialog(baseActivity, String.format(getString(R.string.Fest_Finish_Facebook_Login)), String.format(getString(R.string.General_OK)), okListener, negativeListener, true);
            } else if (dialogId == BaseActivity.DialogType.DUEL_FAILED_TO_CREATE_PLAYER.ordinal()) {
                dialog = new ConfirmDialog(baseActivity, String.format(getString(R.string.Duel_Failed_To_Create_Player)), String.format(getString(R.string.General_OK)), okListener, negativeListener, true);
            } else if (dialogId == BaseActivity.DialogType.DUEL_FAILED_TO_UPDATE_PLAYER.ordinal()) {
                dialog = new ConfirmDialog(baseActivity, String.format(getString(R.string.Duel_Failed_To_Update_Player)), String.format(getString(R.string.General_OK)), okListener, negativeListener, true);
            } else if (dialogId == BaseActivity.DialogType.DUEL_OFFLINE.ordinal()) {
                dialog = new ConfirmDialog(baseActivity, getString(R.string.Duel_Offline_Text), getString(R.string.General_OK), okListener, negativeListener, true);
            } else if (dialogId == BaseActivity.DialogType.DUEL_FAILED_TO_UPDATE_CHEST.ordinal()) {
                dialog = new ConfirmDialog(baseActivity, String.format(getString(R.string.Duel_Failed_To_Update_Chest)), String.format(getString(R.string.General_OK)), null);
            } else {
                dialog = super.createDialog(dialogId);
            }
        }
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (MainScreen.this.baseActivity != null) {
                        MainScreen.this.baseActivity.removeDialog(dialogId);
                    }
                }
            });

        }

        return dialog;
    }

    /**
     * Any input, whatever its text, opens the shop screen and is reported as handled.
     */
    @Override
    public boolean processInput(final String input) {

        return handleInput(input, 0);
    }

    protected boolean handleInput(String input, int flags) {
        openShopScreen();
        return true;
    }

    /**
     * Refreshes baseActivity from getBaseActivity, ends the static duel session, then starts the
     * main activity on its MAIN screen with a fade and finishes the current activity.
     */
    private void returnToMainActivity() {
        baseActivity = getBaseActivity();
        if (baseActivity != null) {
            DuelSession.end();
            Intent intent = new Intent();
            intent.setClass(baseActivity, MainActivity.class);
            intent.putExtras((new ActivityExtras.ExtrasBuilder()).setMainFragment(MainActivity.MenuScreen.MAIN).getBundle());
            baseActivity.startActivityAndFinish(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
        }
    }

    /**
     * Each navigation helper returns early when there is no activity; otherwise it puts a new
     * fragment instance into Duel_Root.
     */
    private void openShopScreen() {
        if (baseActivity == null) return;
        ShopScreen shopScreen = new ShopScreen();
        baseActivity.setFragment(R.id.Duel_Root, shopScreen);
    }

    private void openPotFullScreen(final DuelPotFullFragment.DuelPotFullState state) {
        openPotFullScreen(state, null);
    }

    /**
     * Opens the pot-full fragment with its state and, when given, the chest type it should still
     * offer to open, both passed through ActivityExtras.
     */
    private void openPotFullScreen(final DuelPotFullFragment.DuelPotFullState state, DuelChest.ChestType chestType) {
        if (baseActivity == null) return;

        DuelPotFullFragment potFullScreen = new DuelPotFullFragment();
        Bundle extras = new ActivityExtras.ExtrasBuilder().setDuelPotFullState(state).setDuelPendingOpenChest(chestType).getBundle();
        potFullScreen.setArguments(extras);

        baseActivity.setFragment(R.id.Duel_Root, potFullScreen);
    }

    private void openLeagues() {
        if (baseActivity == null) return;
        DuelLeaguesFragment leagues = new DuelLeaguesFragment();
        // Tells the leagues fragment that it was opened from the MAIN duel screen.
        Bundle bundle = new ActivityExtras.ExtrasBuilder().setDuelFragment(DuelActivity.Screen.MAIN).getBundle();
        leagues.setArguments(bundle);
        baseActivity.setFragment(R.id.Duel_Root, leagues);
    }

    /**
     * Called by the manager, and all of its work is posted with runOnUiThread. It redraws, hides
     * the loading overlay, registers the ranking listener, opens a deferred chest, and flies coins
     * for a chest just opened. The gain is the new balance minus pendingIconCount: 100 before
     * opening and 150 now gives showCoinIcons(50), which counts the header from 100 to 150.
     */
    @Override
    public void onStatsUpdated(final DuelStats stats) {
        if (baseActivity != null) {
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateStats(stats);
                    setLoadingVisible(false);
                    duelManager.addListener(duelListener);
                    if (pendingGiftType != null) {
                        openChest(pendingGiftType);
                        pendingGiftType = null;
                    }
                    // then fly the coins of an opened chest
                    if (pendingFreeGift) {
                        float x = bottomGiftBoxContainer.getX() + (bottomGiftBoxContainer.getWidth() / 2.0f);
                        float y = bottomGiftBoxContainer.getY();
                        showCoinIcons(stats.getCoins() - pendingIconCount, x, y);
                        pendingFreeGift = false;
                        pendingIconCount = 0;
                    }
                    if (pendingVictoryGift) {
                        // The victory gift start point is the top gift box position offset by half
                        // the size of the bottom separator.
                        float x = topGiftBoxContainer.getX() + (bottomGiftSeparator.getWidth() / 2.0f);
                        float y = topGiftBoxContainer.getY() + (bottomGiftSeparator.getHeight() / 2.0f);
                        showCoinIcons(stats.getCoins() - pendingIconCount, x, y);
                        pendingVictoryGift = false;
                        pendingIconCount = 0;
                    }
                    // playClickListener disables the buttons; they come back here, or in
                    // onCreateView when the session is already ready.
                    setButtonsEnabled(true);
                }
            });
        }
    }

    @Override
    public void onUpdatePlayerFailed() {
        // Opens the player update failure dialog, whose buttons lead out through handleBack.
        baseActivity.openDialog(BaseActivity.DialogType.DUEL_FAILED_TO_UPDATE_PLAYER.ordinal());
    }

    @Override
    public void onShopClicked() {
        openShopScreen();
    }

    @Override
    public void onShopRequested() {
        openShopScreen();
    }

    @Override
    public void onLeaguesClicked() {
        openLeagues();
    }

    @Override
    public void onBackRequested() {
        onLoadData();
    }

    /**
     * Redraws only while this fragment is attached and is the visible activity's current fragment,
     * so callbacks after navigation do nothing. It binds the header, ranking, level and upgrade
     * boxes. The name prompt shows once: only for a registered player, only when an expired
     * upgrade has not just redirected, and the hasseenname flag is saved before the prompt opens.
     */
    public void updateStats(DuelStats stats) {
        if (baseActivity != null && baseActivity.isActivityResumed() && baseActivity.getCurrentFragment() == this && isAdded()) {
            headerView.update(stats);
            updateRankingValues(stats.getFriendsValue(), stats.getCountryValue(), stats.getWorldValue());
            updateLevelValues(stats.getVelocityValue(), stats.getMaxCoinsValue(), stats.getLevelValue());
            updateUpgradeBox(stats.getUpgradeTimer());


            if (!upgradeCompleteHandled) {
                boolean hasSeenName = prefs.getBoolean("hasseenname", false);
                if (duelManager.isRegistered()) {
                    if (!hasSeenName) {
                        prefs.edit().putBoolean("hasseenname", true).apply();
                        PrefsCommitter.commit(prefs);
                        headerView.showNamePrompt();
                    }
                }
            }
        }

    }

    /**
     * Velocity and max coins are shown as given, each followed by a space, and the level shows as
     * level + 1. With animateLevel, the old number shows first, squashes vertically to 5 percent
     * after 300 ms, switches to level + 1, bounces elastically to 1.6 times size over one second,
     * then returns to normal scale. For level 4 the label goes from 4 to 5.
     */
    public void updateLevelValues(int velocity, int maxCoins, final int level) {
        this.velocityValue.setText(String.valueOf(velocity) + " ");
        this.maxCoinsValue.setText(String.valueOf(maxCoins) + " ");
        if (animateLevel) {
            animateLevel = false;
            this.levelValue.setText(String.valueOf(level) + " ");
            levelValue.animate().scaleY(0.05f).setStartDelay(300).setDuration(400).setInterpolator(new EasingInterpolator(Ease.QUAD_OUT)).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    levelValue.setText(String.valueOf(level + 1) + " ");
                    levelValue.animate().scaleY(1.6f).scaleX(1.6f).setDuration(1000).setInterpolator(new EasingInterpolator(Ease.ELASTIC_OUT)).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // setListener(null) drops the bounce listener so this last scale-back
                            // does not trigger it again.
                            levelValue.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new EasingInterpolator(Ease.LINEAR)).setListener(null).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        } else {
            this.levelValue.setText(String.valueOf(level + 1) + " ");
        }
    }

    /**
     * Each rank passes through formatValue, and the country code is upper-cased between spaces.
     */
    public void updateRankingValues(long friends, long country, long world) {
        this.friendsValue.setText(formatValue(friends));
        this.countryValue.setText(formatValue(country));
        this.worldValue.setText(formatValue(world));
        this.countryLabel.setText(" "+ duelManager.getCountryCode().toUpperCase() +" ");
    }

    /**
     * Chooses one of three looks for the level and upgrade boxes. With an upgrade end date, an
     * upgrade is running and a ruby-cost countdown ticks each second. Otherwise, if coins reach
     * the upgrade cost, the level box turns green and shows the gains. Otherwise the upgrade bar
     * fills by coins over cost. The first lines reset everything the branches change, so a change
     * of state leaves nothing behind.
     */
    public void updateUpgradeBox(UpgradeTimer timer) {
        View timerIcon = rootView.findViewById(R.id.Duel_UpgradeBox_TimerIcon);
        View timerLabel = rootView.findViewById(R.id.Duel_UpgradeBox_TimerLabel);
        TextView plusLevelValue = (TextView) rootView.findViewById(R.id.Duel_LevelBox_VelocityBonus);
        TextView plusMaxCoinsValue = (TextView) rootView.findViewById(R.id.Duel_LevelBox_MaxCoinsBonus);
        TextView levelLabel = (TextView)rootView.findViewById(R.id.Duel_LevelBox_LevelLabel);
        ImageView levelUpIcon = (ImageView)rootView.findViewById(R.id.Duel_LevelBox_LevelUpIcon);

        // clear all changes and stops effects
        rootView.findViewById(R.id.Duel_LevelBox_Effect).animate().cancel();
        cancelEffectAnimators();
        plusLevelValue.setVisibility(View.GONE);
        plusMaxCoinsValue.setVisibility(View.GONE);
        levelUpIcon.setVisibility(View.GONE);
        velocityValue.setAlpha(1f);
        maxCoinsValue.setAlpha(1f);
        levelLabel.setTextColor(Color.parseColor("#A1703E"));
        levelValue.setTextColor(Color.parseColor("#895E32"));
        if (timer.getUpgradeEndDate() != null) {
            levelBackground.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.duel_main_powerbox_default));
            upgradeBackground.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.duel_main_btn_upgrade_green));
            this.setUpgradeFill(0f);
            timerIcon.setVisibility(View.VISIBLE);
            timerLabel.setVisibility(View.VISIBLE);
            upgradeTimerValue.setVisibility(View.VISIBLE);
            String timeGotoUpgrade = " " + timer.getFormattedRemainingTime(true);
            this.upgradeTimerValue.setText(timeGotoUpgrade);
            upgradeLabel.setText("FINISH UPGRADE NOW ");
            upgradeLabel.setTextColor(Color.parseColor("#417505"));
            upgradeLabel.setAlpha(1f);
            upgradeCostIcon.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.duel_icon_ruby));
            this.upgradeValue.setText(String.valueOf(timer.getGemCost()) + " ");
            upgradeValue.setTextColor(Color.parseColor("#417505"));
            upgradeValue.setAlpha(0.7f);
            // A new handler drives scheduleUpgradeUpdate; onStop clears it, which ends the
            // one-second chain.
            if (upgradeHandler != null) {
                upgradeHandler.removeCallbacksAndMessages(null);
            }
            upgradeHandler = new Handler();
            scheduleUpgradeUpdate(timer);
            startEffects(false);
        } else {
            if (duelManager.getCoins() >= timer.getCoinsToUpgrade()) {
                // extraVelocity is the velocity for the next level minus the current one; its label
                // appears only when the result is positive.
                long extraVelocity = duelManager.stats.getVelocityForLevel(duelManager.getLevel() + 1) - duelManager.stats.getVelocityValue();
                long extraMaxCoins = timer.getCoinsPot() - duelManager.getMaxCoins();

                if (extraVelocity > 0) {
                    plusLevelValue.setVisibility(View.VISIBLE);
                    plusLevelValue.setText("+" + extraVelocity + " ");
                }
                if (extraMaxCoins > 0) {
                    plusMaxCoinsValue.setVisibility(View.VISIBLE);
                    // The pot gain as a truncated percentage of the current max coins: a pot of
                    // 1500 over a max of 1000 gives 500 / 1000 * 100 = 50, shown as +50%.
                    float gainPercentage = (((float)extraMaxCoins) / (((float)duelManager.getMaxCoins()))) * 100;
                    plusMaxCoinsValue.setText("+" + (int)gainPercentage +"% ");
                }

                levelBackground.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.duel_main_powerbox_green));
                // Only this branch sets a click listener on the level box, sending it to the
                // upgrade screen too.
                levelBackground.setOnClickListener(upgradeClickListener);
                levelUpIcon.setVisibility(View.VISIBLE);
                levelLabel.setTextColor(Color.parseColor("#417505"));
                levelValue.setTextColor(Color.parseColor("#417505"));
                velocityValue.setAlpha(0.6f);
                maxCoinsValue.setAlpha(0.6f);

                upgradeBackground.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.duel_main_btn_upgrade_green2));
                this.setUpgradeFill(0f);
                timerIcon.setVisibility(View.GONE);
                timerLabel.setVisibility(View.GONE);
                upgradeTimerValue.setVisibility(View.GONE);
                upgradeLabel.setText("READY TO UPGRADE ");
                upgradeLabel.setTextColor(Color.parseColor("#417505"));
                upgradeLabel.setAlpha(1f);

                upgradeCostIcon.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.duel_icon_coin));
                this.upgradeValue.setText(String.valueOf(timer.getCoinsToUpgrade()) + " ");
                upgradeValue.setTextColor(Color.parseColor("#417505"));
                upgradeValue.setAlpha(0.7f);
                startEffects(true);

            } else {
                long coinsToUpgrade = timer.getCoinsToUpgrade();

                // The share of the cost already held: 300 coins against a cost of 1000 fills 0.3
                // of the bar.
                float filling = ((float) duelManager.getCoins()) / ((float) coinsToUpgrade);

                levelBackground.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.duel_main_powerbox_default));
                upgradeBackground.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.duel_main_btn_upgrade_default));
                this.setUpgradeFill(filling);
                timerIcon.setVisibility(View.GONE);
                timerLabel.setVisibility(View.GONE);
                upgradeTimerValue.setVisibility(View.GONE);
                upgradeLabel.setText("NEXT UPGRADE ");
                upgradeLabel.setTextColor(Color.parseColor("#A1703E"));
                upgradeLabel.setAlpha(0.5f);
                upgradeCostIcon.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.duel_icon_coin));
                this.upgradeValue.setText(String.valueOf(coinsToUpgrade) + " ");
                upgradeValue.setTextColor(Color.parseColor("#FF0000"));
                upgradeValue.setAlpha(0.65f);
            }
        }
    }


    /**
     * Clamps the progress to 0..1, treats anything up to 0.02 as empty, and writes the width as a
     * share of upgradeFillWidth into the existing layout params; 0.5 of a 200 pixel width gives
     * 100.
     */
    private void setUpgradeFill(float value) {
        final float OPACITY_THRESHOLD = 0.02f;
        value = Math.min(Math.max(value,0f),1f);
        if (value <= OPACITY_THRESHOLD ) {
            value = 0f;
        }
        ViewGroup.LayoutParams params = upgradeFill.getLayoutParams();
        int width = (int)(upgradeFillWidth * value);
        params.width = width;
    }

    /**
     * Follows the same rule as setUpgradeFill for the top gift bar, sized against
     * giftBottomFillWidth.
     */
    private void setTopGiftFill(float value) {
        final float OPACITY_THRESHOLD = 0.02f;
        value = Math.min(Math.max(value,0f),1f);

        if (value <= OPACITY_THRESHOLD ) {
            value = 0f;
        }
        ViewGroup.LayoutParams params = topGiftFill.getLayoutParams();
        int width = (int)(giftBottomFillWidth * value);
        params.width = width;

    }

    /**
     * Besides sizing the bar, shows the fill and a shimmer only for progress above 0.02, since
     * 0.02 itself becomes 0 first. The shimmer area is sized like the fill. One looping two-second
     * slide across the full width is created once and kept while progress stays visible. At zero,
     * the fill and the effect hide, the animator is ended and dropped, and the effect offset
     * resets so the next run starts from the left.
     */
    private void setBottomGiftFill(float value) {
        final float OPACITY_THRESHOLD = 0.02f;
        value = Math.min(Math.max(value,0f),1f);
        if (value <= OPACITY_THRESHOLD ) {
            value = 0f;
        }
        ViewGroup.LayoutParams params = bottomGiftFill.getLayoutParams();
        int width = (int)(giftBottomFillWidth * value);
        params.width = width;

        if (value >= OPACITY_THRESHOLD) {
            bottomGiftFill.setVisibility(View.VISIBLE);
            bottomGiftEffect.setVisibility(View.VISIBLE);
            params = bottomGiftEffectArea.getLayoutParams();
            width = (int)(giftBottomFillWidth * value);
            params.width = width;
            if (fillAnimator == null) {
                fillAnimator = new ObjectAnimator();
                fillAnimator = ObjectAnimator.ofFloat(bottomGiftEffect, "translationX", 0, giftBottomFillWidth);
                fillAnimator.setDuration(2000);
                fillAnimator.setInterpolator(new EasingInterpolator(Ease.LINEAR));
                fillAnimator.setRepeatCount(ValueAnimator.INFINITE);
                fillAnimator.setRepeatMode(ValueAnimator.RESTART);
                fillAnimator.start();
            }
        } else {
            bottomGiftFill.setVisibility(View.INVISIBLE);
            bottomGiftEffect.setVisibility(View.INVISIBLE);
            if (fillAnimator != null) {
                fillAnimator.end();
                fillAnimator.cancel();
                fillAnimator = null;
            }
            bottomGiftEffect.setTranslationX(0);
        }
    }

    /**
     * Starts looping slides that move each effect view by its box width plus three effect widths
     * every 1500 ms. The level box slide starts only when levelEnabled; the upgrade box slide
     * always starts. Both animators are kept in fields so updateUpgradeBox can cancel them.
     */
    private void startEffects(boolean levelEnabled) {
        float levelEffectTarget;
        Resources resources = baseActivity.getResources();
        if (levelEnabled) {
            View levelEffect = rootView.findViewById(R.id.Duel_LevelBox_Effect);
            // Cancelling the view's animate() chain first stops any animation already running on
            // the level effect.
            levelEffect.animate().cancel();
            levelEffectTarget = resources.getDimension(R.dimen.Duel_Main_LevelBoxBackground_Width) + 3.f * resources.getDimension(R.dimen.Duel_Main_LevelBoxEffect_Width);
            ObjectAnimator levelAnimator = new ObjectAnimator();
            levelAnimator = ObjectAnimator.ofFloat(levelEffect, "translationX", 0, levelEffectTarget);
            levelAnimator.setDuration(1500);
            levelAnimator.setInterpolator(new EasingInterpolator(Ease.LINEAR));
            levelAnimator.setRepeatCount(ValueAnimator.INFINITE);
            levelAnimator.setRepeatMode(ValueAnimator.RESTART);
            levelAnimator.start();
            levelEffectAnimator = levelAnimator;
        }
        View upgradeEffect = rootView.findViewById(R.id.Duel_UpgradeBox_EffectSmall);
        float upgradeEffectTarget = resources.getDimension(R.dimen.Duel_Main_UpgradeBoxBackground_Width) + 3f * resources.getDimension(R.dimen.Duel_Main_UpgradeBoxEffectSmall_Width);

        ObjectAnimator upgradeAnimator = new ObjectAnimator();
        upgradeAnimator = ObjectAnimator.ofFloat(upgradeEffect, "translationX", 0, upgradeEffectTarget);
        upgradeAnimator.setDuration(1500);
        upgradeAnimator.setInterpolator(new EasingInterpolator(Ease.LINEAR));
        upgradeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        upgradeAnimator.setRepeatMode(ValueAnimator.RESTART);
        upgradeAnimator.start();
        upgradeEffectAnimator = upgradeAnimator;
    }

    /**
     * Shows a rank between spaces only when it is positive and the player is registered; zero,
     * negative or unregistered values show as two dashes.
     */
    public String formatValue(long value) {
        return (value > 0 && duelManager.isRegistered()) ? " " +String.valueOf(value) + " " : "--" ;
    }

    @Override
    public void onChestUpdated(DuelChest chest) {
        updateChestViews(chest);
    }

    /**
     * The manager could not open a chest, so the pot-full screen opens in the CAN_NOT_OPEN state.
     */
    @Override
    public void onCannotOpenChest() {
        openPotFullScreen(DuelPotFullFragment.DuelPotFullState.CAN_NOT_OPEN);
    }

    /**
     * Repaints both gift panels on the UI thread from a chest snapshot; a null chest leaves them
     * unchanged. The timer calls it every second, and chest updates call it too. Unregistered
     * players see only the trophy target text in the bottom panel, while the top victory panel is
     * always repainted.
     */
    public void updateChestViews(final DuelChest chest) {
        if (chest == null) {
            return;
        }
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!duelManager.isRegistered()) {
                    bottomNextFreeLabel.setText("Win " + duelManager.getTrophyTarget() + " thropies to get free gifts.");
                } else {

                    bottomVictoryValue.setText(chest.getFreeChestCountdown());
                    // ready to open: highlight the gift and outline the label
                    if (chest.getFreeChestState() == DuelChest.ChestState.READY_TO_OPEN) {
                        bottomGiftBackground.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.duel_main_giftcontainer_bottom_yellow));
                        bottomGiftBox.setAlpha(1f);
                        // The second gift shows fully only once its own countdown reaches zero;
                        // until then it and the timer icon stay dimmed.
                        if (chest.getSecondChestRemainingSeconds() <= 0) {
                            bottomGiftTimer.setAlpha(0f);
                            bottomGiftBox2.setAlpha(1f);
                        } else {
                            bottomGiftTimer.setAlpha(0.5f);
                            bottomGiftBox2.setAlpha(0.3f);
                        }
                        bottomNextFreeLabel.setText("free gift ");
                        bottomVictoryValue.setTextColor(Color.WHITE);
                        bottomVictoryValue.setOutline(1f, Color.BLACK);
                        // Unit 2 of setTextSize is scaled pixels, so the pixel dimension is
                        // divided by the display density before it is passed.
                        bottomVictoryValue.setTextSize(2, baseActivity.getResources().getDimension(R.dimen.Duel_Main_GiftTopBoxVictoryValueOpen_TextSize) / baseActivity.getResources().getDisplayMetrics().density);
                        setBottomGiftFill(0);
                    } else {
                        bottomGiftBackground.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.duel_main_giftcontainer_bottom_default));
                        bottomGiftBox.setAlpha(0.5f);
                        bottomGiftBox2.setAlpha(0.3f);
                        bottomGiftTimer.setAlpha(0.5f);
                        bottomNextFreeLabel.setText("next free gift ");
                        bottomVictoryValue.setTextColor(Color.rgb(161, 112, 62));
                        // A near-zero width outline with alpha 1 out of 255 leaves almost no
                        // visible outline in the waiting state.
                        bottomVictoryValue.setOutline(0.001f, Color.argb(1, 0, 0, 0));
                        bottomVictoryValue.setTextSize(2, baseActivity.getResources().getDimension(R.dimen.Duel_Main_GiftTopBoxVictoryValue_TextSize) / baseActivity.getResources().getDisplayMetrics().density);
                        // Progress is elapsed time over total time: 900 seconds left of 3600 gives
                        // 1 - 0.25 = 0.75.
                        float fillProgress = (float) (1.0 - (float) chest.getFirstChestRemainingSeconds() / chest.getTotalTime());
                        setBottomGiftFill(fillProgress);
                    }
                }
                // top chest
                topVictoryValue.setText(chest.getVictoryChestCountdown());
                if (chest.getVictoryChestState() == DuelChest.ChestState.READY_TO_OPEN) {
                    topGiftBackground.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.duel_main_giftcontainer_top_yellow));
                    topGiftBox.setAlpha(1f);
                    topVictoryWings.setAlpha(1f);
                    topVictoryValue.setTextColor(Color.WHITE);
                    topVictoryValue.setOutline(1f, Color.BLACK);
                    topVictoryValue.setTextSize(2, baseActivity.getResources().getDimension(R.dimen.Duel_Main_GiftTopBoxVictoryValueOpen_TextSize) / baseActivity.getResources().getDisplayMetrics().density);
                    setTopGiftFill(0);
                } else {
                    topGiftBackground.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.duel_main_giftcontainer_top_default));
                    topGiftBox.setAlpha(0.5f);
                    topVictoryWings.setAlpha(0.6f);
                    topVictoryValue.setTextColor(Color.rgb(161, 112, 62));
                    topVictoryValue.setOutline(0.001f, Color.argb(1, 0, 0, 0));
                    topVictoryValue.setTextSize(2, baseActivity.getResources().getDimension(R.dimen.Duel_Main_GiftTopBoxVictoryValue_TextSize) / baseActivity.getResources().getDisplayMetrics().density);
                    // Progress is victories over the target: 3 of 10 gives 0.3.
                    float fillProgress = (float)chest.getVictoriesCount() / chest.getVictoriesMax();
                    setTopGiftFill(fillProgress);
                }
            }
        });
    }

    /**
     * The chest failure dialog has no listener, so dismissing it stays on this screen.
     */
    @Override
    public void onUpdateChestFailed() {
        baseActivity.openDialog(BaseActivity.DialogType.DUEL_FAILED_TO_UPDATE_CHEST.ordinal());
    }

    private final View.OnClickListener rankingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (baseActivity == null) return;
            RankingScreen rankingScreen = new RankingScreen();
            baseActivity.setFragment(R.id.Duel_Root, rankingScreen);
        }
    };

    /**
     * scheduleUpgradeUpdate also calls this directly with a null view; the argument is ignored.
     */
    private final View.OnClickListener upgradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (baseActivity == null) return;
            UpgradeScreen upgradeScreen = new UpgradeScreen();
            baseActivity.setFragment(R.id.Duel_Root, upgradeScreen);
        }
    };

    /**
     * Requests opening only when the current chest reports the matching gift as READY_TO_OPEN;
     * otherwise nothing happens. Before the request it saves the coin balance and sets the pending
     * flag, so onStatsUpdated can fly the gained coins. FREE opens chest.getChestType() and
     * VICTORY opens chest.getVictoryChestType().
     */
    private void openChest(DuelChest.ChestType chestType) {
        if (chestType == null) return;

        if (chestType == DuelChest.ChestType.FREE) {

            DuelChest chest = duelManager.stats.getCurrentChest();
            if (chest != null && chest.getFreeChestState() == DuelChest.ChestState.READY_TO_OPEN) {
                pendingFreeGift = true;
                pendingIconCount = duelManager.stats.getCoins();
                duelSession.getDuelManager().openChest(chest.getChestType());
            }
        } else if (chestType == DuelChest.ChestType.VICTORY) {

            DuelChest chest = duelManager.stats.getCurrentChest();
            if (chest != null && chest.getVictoryChestState() == DuelChest.ChestState.READY_TO_OPEN) {
                pendingVictoryGift = true;
                pendingIconCount = duelManager.stats.getCoins();
                duelSession.getDuelManager().openChest(chest.getVictoryChestType());
            }
        }
    }


    /**
     * Free gift taps act only for a registered player with a ready chest. When coins already reach
     * the upgrade cost, the pot-full screen asks first: FINISH_OR_OPEN while an upgrade runs,
     * UPGRADE_OR_OPEN otherwise, carrying FREE so the chest can still be opened there. Otherwise
     * the chest opens at once. Exceptions are printed and the tap does nothing.
     */
    public View.OnClickListener freeGiftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            try {
                DuelChest chest = duelManager.stats.getCurrentChest();
                if (chest != null && chest.getFreeChestState() == DuelChest.ChestState.READY_TO_OPEN && duelManager.isRegistered()) {
                    if (duelManager.getCoins() >= duelManager.getUpgradeTimer().getCoinsToUpgrade()) {
                        if (duelManager.getUpgradeTimer().getUpgradeEndDate() != null) {
                            openPotFullScreen(DuelPotFullFragment.DuelPotFullState.FINISH_OR_OPEN, DuelChest.ChestType.FREE);
                        } else {
                            openPotFullScreen(DuelPotFullFragment.DuelPotFullState.UPGRADE_OR_OPEN, DuelChest.ChestType.FREE);
                        }
                    } else {
                        openChest(DuelChest.ChestType.FREE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };


    /**
     * Same flow as the free gift, for the VICTORY chest, except that registration is not checked.
     */
    public View.OnClickListener victoryGiftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DuelChest chest = duelManager.stats.getCurrentChest();
                if (chest != null && chest.getVictoryChestState() == DuelChest.ChestState.READY_TO_OPEN) {
                    if (duelManager.getCoins() >= duelManager.getUpgradeTimer().getCoinsToUpgrade()) {
                        if (duelManager.getUpgradeTimer().getUpgradeEndDate() != null) {
                            openPotFullScreen(DuelPotFullFragment.DuelPotFullState.FINISH_OR_OPEN, DuelChest.ChestType.VICTORY);
                        } else {
                            openPotFullScreen(DuelPotFullFragment.DuelPotFullState.UPGRADE_OR_OPEN, DuelChest.ChestType.VICTORY);
                        }
                    } else {
                        openChest(DuelChest.ChestType.VICTORY);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private final View.OnClickListener historyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (baseActivity == null) return;
            HistoryScreen historyScreen = new HistoryScreen();
            baseActivity.setFragment(R.id.Duel_Root, historyScreen);
        }
    };


    /**
     * Disables every button first, so further taps do nothing while this one navigates.
     * hasFinishedUpgrade is true whenever an upgrade end date exists. With coins at or above the
     * max and that flag false, the pot-full screen offers upgrade or race; otherwise matchmaking
     * opens.
     */
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setButtonsEnabled(false);
            boolean hasFinishedUpgrade = duelManager.getUpgradeTimer().getUpgradeEndDate() != null;
            if (duelManager.getCoins() >= duelManager.getMaxCoins() && !hasFinishedUpgrade) {
                openPotFullScreen(DuelPotFullFragment.DuelPotFullState.UPGRADE_OR_RACE);
            } else {
                openFindingMatch();
            }

        }
    };

    private void openFindingMatch() {
        if(baseActivity == null) return;
        DuelFindingMatchFragment matchScreen = new DuelFindingMatchFragment();
        baseActivity.setFragment(R.id.Duel_Root, matchScreen);
    }

    /**
     * Replaces any earlier timer and ticks every 1000 ms after a 1 ms delay. The task runs on the
     * timer thread, so it goes through uiHandler and then runOnUiThread before it reads the
     * current chest and repaints. uiHandler must already exist, which onCreateView and onResume
     * ensure before calling this.
     */
    private void startTimer() {
        TimerUtils.cancelTimer(timer);
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Handler handler = uiHandler;
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (baseActivity != null) {
                            baseActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DuelChest chest = duelManager.stats.getCurrentChest();
                                    updateChestViews(chest);
                                }
                            });
                        }
                    }
                });


            }
        };
        timer.schedule(timerTask, 1, 1000);
    }


    /**
     * Ranking listener; onStatsUpdated and onResume register it with the manager, onStop removes it.
     */
    private final DuelManagerListener duelListener = new DuelManagerListener() {
        @Override
        public void onEntriesLoaded(final ArrayList<DuelPlayerEntry> topEntries, final ArrayList<DuelPlayerEntry> globalEntries, final ArrayList<DuelPlayerEntry> friendEntries) {
            // one-based position of the player among friends, -1 when absent
            int i = 0;
            // For example, a match at index 2 makes i equal to 3, while an empty list or no match
            // gives -1.
            while (true) {
                if (i >= friendEntries.size()) {
                    i = -1;
                    break;
                }
                if (friendEntries.get(i).getId().equals(duelManager.getPlayerId())) {
                    i++;
                    break;
                }
                i++;
            }
            // The rank is stored on the shared stats first, then updateStats redraws on the UI
            // thread.
            duelManager.stats.setRank(i);
            if (baseActivity != null) {
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStats(duelManager.stats);

                    }
                });
            }
        }

        @Override
        public void onLoadFailed() {

        }

    };

    /**
     * Showing makes every overlay view visible at once and spins both wheels one full turn every
     * 650 ms, without end. Hiding fades each view to transparent over 200 ms, then sets it GONE
     * and restores full alpha, so the next show is not invisible. The views must have been found
     * in onCreateView first.
     */
    private void setLoadingVisible(boolean visible) {
        View[] views = new View[]{loadingContainer, loadingBike, loadingWheelLeft, loadingWheelRight, loadingText, loadingBackButton};
        if (visible) {
            for(final View v: views) {
                v.setVisibility(View.VISIBLE);
            }
            cancelLoadingAnimators();
            ObjectAnimator leftAnimator = ObjectAnimator.ofFloat(loadingWheelLeft, "rotation", 0.f, 360.f);
            leftAnimator.setDuration(650);
            leftAnimator.setRepeatMode(ValueAnimator.RESTART);
            leftAnimator.setRepeatCount(ValueAnimator.INFINITE);
            leftAnimator.setInterpolator(new EasingInterpolator(Ease.LINEAR));
            leftAnimator.start();
            loadingLeftAnimator = leftAnimator;

            ObjectAnimator rightAnimator = ObjectAnimator.ofFloat(loadingWheelRight, "rotation", 0.f, 360.f);
            rightAnimator.setDuration(650);
            rightAnimator.setRepeatMode(ValueAnimator.RESTART);
            rightAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rightAnimator.setInterpolator(new EasingInterpolator(Ease.LINEAR));
            rightAnimator.start();
            loadingRightAnimator = rightAnimator;
        } else {
            loadingWheelLeft.clearAnimation();
            loadingWheelRight.clearAnimation();
            cancelLoadingAnimators();
            for(final View v: views) {
                v.animate().alpha(0.f).setDuration(200).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setVisibility(View.GONE);
                        v.setAlpha(1.f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }
        }
    }

    private void cancelEffectAnimators() {
        if (levelEffectAnimator != null) {
            levelEffectAnimator.cancel();
            levelEffectAnimator = null;
        }
        if (upgradeEffectAnimator != null) {
            upgradeEffectAnimator.cancel();
            upgradeEffectAnimator = null;
        }
    }

    private void cancelLoadingAnimators() {
        if (loadingLeftAnimator != null) {
            loadingLeftAnimator.cancel();
            loadingLeftAnimator = null;
        }
        if (loadingRightAnimator != null) {
            loadingRightAnimator.cancel();
            loadingRightAnimator = null;
        }
    }

    /**
     * Raises the overlay only when it is not already up, which avoids starting the wheel animators
     * again, and then changes the status text.
     */
    public void showCreatingUser() {
        if (loadingContainer.getVisibility() != View.VISIBLE) {
            setLoadingVisible(true);
        }
        loadingText.setText(" Creating new user... ");

    }

    public void showUserCreated() {
        if (loadingContainer.getVisibility() != View.VISIBLE) {
            setLoadingVisible(true);
        }
        loadingText.setText(" New user created... ");
        // After 3000 ms the text goes back to the loading message, but only if the fragment is
        // still attached; onStop removes this pending callback.
        newUserHandler = new Handler();
        newUserHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (baseActivity != null && isAdded()) {
                    loadingText.setText(" LOADING... ");
                }
            }
        }, 3000);
    }

    /**
     * Redraws the countdown once a second by reposting itself through upgradeHandler. When the
     * remaining seconds go negative, it marks the upgrade as handled, opens the upgrade screen
     * through the click listener, clears the text, and stops. A null upgradeHandler, as after
     * onStop, also ends the chain.
     */
    private void scheduleUpgradeUpdate(final UpgradeTimer timer) {
        if (timer.getRemainingSeconds() < 0) {
            upgradeCompleteHandled = true;

            upgradeClickListener.onClick(null);

            upgradeTimerValue.setText("");
        } else {
            String timerText = " " + timer.getFormattedRemainingTime(true);
            upgradeTimerValue.setText(timerText);
            if (upgradeHandler != null) {
                upgradeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scheduleUpgradeUpdate(timer);
                    }
                }, 1000);
            }
        }
    }
    /**
     * Turns on or off every interactive element, including the header's own controls.
     */
    public void setButtonsEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
        historyBackground.setEnabled(enabled);
        bottomVictoryValue.setEnabled(enabled);
        topVictoryValue.setEnabled(enabled);
        rankingBackground.setEnabled(enabled);
        upgradeBackground.setEnabled(enabled);
        headerView.setInteractive(enabled);
        topGiftBackground.setEnabled(enabled);
        bottomGiftBackground.setEnabled(enabled);
        levelBackground.setEnabled(enabled);
    }

    /**
     * Both are posted to the UI thread because they touch views. enableButtons only hides the
     * loading overlay; the buttons come back through onStatsUpdated.
     */
    @Override
    public void onLoadingStarted() {
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setButtonsEnabled(false);
            }
        });
    }

    /**
     * The duel server can't be reached: the duel is offline, and OK leaves it.
     */
    @Override
    public void showNoInternetError() {
        baseActivity.openDialog(BaseActivity.DialogType.DUEL_OFFLINE.ordinal());
    }

    @Override
    public void onLoadingFinished() {
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadingVisible(false);
            }
        });
    }

    /**
     * Casts the host to DuelActivity, so another host activity would throw here.
     */
    @Override
    public void closeDuel() {
        ((DuelActivity)baseActivity).showOutdatedDialog();
    }

    @Override
    public void onMaintenance() {

    }

    /**
     * The multiplayer view callbacks from here on do nothing, and the two queries always return
     * false.
     */
    @Override
    public void showGameList(List<MultiplayerGame> games, int selectedTab, int minSpeedDisplayed,boolean canCreateOwnMatch, boolean mandatorySorting) {

    }

    @Override
    public void setButtonsState(boolean canCreateOwnMatch, boolean anyGameReady) {

    }

    @Override
    public void setRefreshing(boolean loading) {

    }

    @Override
    public void setEmptyVisible(boolean visible) {

    }

    @Override
    public void showMessage(String message) {

    }

    public void showAlert(String message) {

    }

    @Override
    public boolean isMultiplayerReady() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void onGameStart() {

    }

    @Override
    public void onResumeGame() {

    }

    @Override
    public void resetView() {

    }
}
