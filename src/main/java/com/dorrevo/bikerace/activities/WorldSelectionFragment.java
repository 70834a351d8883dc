/*
 * Shows the game's worlds as a horizontal card list split into three groups: a basic page, which
 * also carries the pack, user-level, soon and shop cards, a premium pack and a holiday pack.
 * onCreateView builds each group with its own WorldAdapter over cards from the shared static map.
 * onResume resets every card and attaches the selected group's adapter. Each card is set up lazily
 * on first bind, reading and sometimes writing unlocks in GameProgress, and is given a click
 * listener. Clicks lead to level selection, unlock dialogs, the shop, custom levels or another
 * group, and back steps from a pack to the basic page and then to the main menu.
 */
package com.dorrevo.bikerace.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.LevelRules;
import com.dorrevo.bikerace.rewards.RewardManager;
import com.dorrevo.bikerace.callback.ResultCallback;
import com.dorrevo.bikerace.ads.AdManager;
import com.dorrevo.bikerace.dialogs.VipDialog;
import com.dorrevo.bikerace.dialogs.WorldDialog;
import com.dorrevo.bikerace.giftcards.GiftCard;
import com.dorrevo.bikerace.giftcards.GiftCardManager;
import com.dorrevo.bikerace.image.cache.ProgressStore;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.views.WorldCard;
import com.dorrevo.bikerace.views.WorldViewHolder;
import com.dorrevo.bikerace.views.UserLevelViewHolder;
import com.dorrevo.bikerace.vip.VipManager;
import com.dorrevo.time.Clock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on lifecycle order: groups, selectedGroup and worldList exist only after onCreateView,
 * and onResume, the back button and the group listeners all dereference them.
 */
public class WorldSelectionFragment extends BaseFragment {

    /**
     * Display order of the basic page. BasicGroup.containsWorld checks only these ids, so a
     * special card id never matches this group by membership.
     */
    private static Integer[] basicWorldIds = {1, 2, 3, 4, 5, 6};
    /**
     * The first entry is the scroll target when the advanced pack card is tapped. The length feeds
     * the pack's maximum star count: 8 ids × 8 × 3 = 192.
     */
    private static Integer[] premiumWorldIds = {7, 8, 9, 10, 11, 12, 24, 25};
    /**
     * Display order of the holiday pack. Its first entry, 23, is the scroll target when the stage
     * card is tapped.
     */
    private static Integer[] holidayWorldIds = {23, 22, 21, 20, 19, 18, 17, 16, 15, 13, 14, 26};
    /**
     * Appended after the basic ids only in the basic adapter. -2 and -1 double as the group ids of
     * PremiumGroup and HolidayGroup, which is how a pack's back action scrolls to its own card.
     */
    private static Integer[] specialWorldIds = {-2, -1, 3000, 999, 4000};
    /**
     * Filled once in the static block and shared by every fragment instance. The map cannot
     * change, but each WorldCard in it is mutable, so setup state and listeners written by one
     * adapter are seen by any other adapter using the same id.
     */
    private static Map<Integer, WorldCard> worldCards;
    private GameProgress progress;
    private MultiplayerManager stats;

    /**
     * World id to highlight, read from the intent. It is compared in setupWorldItem. -1 highlights
     * nothing, because the -1 card is set up by setupStageItem instead.
     */
    private int selectedLevel = -1;
    /**
     * Set by WorldUnlockClickListener just before a dialog is opened. createDialog(int) refuses
     * any other id, and MIN_VALUE means no unlock request yet.
     */
    private int unlockWorldId = Integer.MIN_VALUE;
    /**
     * World to scroll to on every resume. It starts as 0, which matches no card, so
     * findPositionOfWorld returns -1 and no scroll happens unless the intent supplied a world.
     */
    private int initialWorldId;
    /**
     * Handed to every UserLevelViewHolder the adapter creates.
     */
    private Handler clickHandler;
    private RecyclerView worldList;
    private ArrayList<ImageView> itemImages;
    /**
     * Cleared of pending messages and set to null in onStop, and created again only in
     * onCreateView.
     */
    private Handler handler;
    private GiftCardManager giftCards = GiftCardManager.getInstance();
    /**
     * Index 0 is the basic group; both lookup helpers fall back to it.
     */
    private List<WorldGroup> groups;
    private WorldGroup selectedGroup;
    /**
     * Registered in onResume and removed in onPause, so gift buttons refresh only while the
     * fragment is in the foreground.
     */
    private final GiftCardManager.GiftCardListener giftListener = new GiftCardManager.GiftCardListener() {
        @Override
        public void onChanged() {
            refreshGiftButtons();
        }
    };

    /**
     * The back action depends on the group. The basic group opens the main menu, and a pack
     * switches back to the basic page scrolled to that pack's card. The null branch covers a back
     * press before onCreateView has chosen a group.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (selectedGroup != null)
                selectedGroup.onSelected();
            else
                openMainMenu();
        }

    };
    /**
     * Passes the current group id as the selected pack, so the shop's return extras can bring the
     * user back to the same page.
     */
    private final View.OnClickListener shopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (baseActivity == null)
                return;

            Bundle extras = new ActivityExtras.ExtrasBuilder().setReturnToActivity(MainActivity.class)
                    .setMainFragment(MainActivity.MenuScreen.WORLD_SELECTION)
                    .setWorldPackSelected(selectedGroup.getGroupId()).getBundle();

            Intent intent = new Intent();
            intent.setClass(view.getContext(), ShopActivity.class);
            intent.putExtras(extras);
            baseActivity.startActivityInternal(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
        }
    };
    private final View.OnClickListener customLevelsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (baseActivity == null)
                return;

            Intent intent = new Intent();
            intent.setClass(view.getContext(), CustomLevelsActivity.class);
            baseActivity.startActivityInternal(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
        }
    };
    /**
     * Switches to the premium group and scrolls smoothly around its first world.
     * findPositionOfWorld(7) gives 0, so scrollToWorld aims at position 1.
     */
    private final View.OnClickListener advancedPackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            findGroupById(-2).selectWorld(premiumWorldIds[0], true);
        }
    };
    /**
     * Switches to the holiday group and scrolls smoothly around world 23, its first card.
     */
    private final View.OnClickListener stagePackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            findGroupById(-1).selectWorld(holidayWorldIds[0], true);
        }
    };
    /**
     * Passed to WorldDialog as one of its multiplayer buttons, together with the reset variant
     * below.
     */
    private final View.OnClickListener multiplayerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (baseActivity == null)
                return;

            MultiplayerFragment fragment = new MultiplayerFragment();
            baseActivity.setFragment(R.id.MainMenu_Root, fragment);
        }
    };
    /**
     * Same as the multiplayer listener, but clears the multiplayer stats first when they have been
     * loaded.
     */
    private final View.OnClickListener multiplayerResetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (baseActivity == null)
                return;

            if (stats != null)
                stats.reset();

            MultiplayerFragment fragment = new MultiplayerFragment();
            baseActivity.setFragment(R.id.MainMenu_Root, fragment);
        }
    };

    /**
     * Replaces this fragment inside MainMenu_Root. It does nothing when the fragment has no
     * activity.
     */
    private void openMainMenu() {
        MainMenuFragment fragment = new MainMenuFragment();
        if (baseActivity != null) {
            baseActivity.setFragment(R.id.MainMenu_Root, fragment);
        }
    }

    /**
     * An unknown id falls back to the basic group. For example, a saved pack id of 5 matches none
     * of 0, -2 and -1, so the basic page is shown.
     */
    private WorldGroup findGroupById(int groupId) {
        for (WorldGroup group : groups) {
            if (group.getGroupId() == groupId)
                return group;
        }

        return groups.get(0);
    }

    /**
     * Matches only listed world ids. Special ids such as 999 or 4000 match no group and fall back
     * to the basic group, which is where their cards are.
     */
    private WorldGroup findGroupByWorld(int worldId) {
        for (WorldGroup group : groups) {
            if (group.containsWorld(worldId))
                return group;
        }

        return groups.get(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before super runs. The fragment returns rootView and ignores
        // super's return value.
        rootView = inflater.inflate(R.layout.world, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            progress = GameProgress.getInstance();
            stats = MultiplayerManager.getInstance();
            handler = new Handler();
            clickHandler = new Handler();
            itemImages = new ArrayList<ImageView>();

            worldList = (RecyclerView) rootView.findViewById(R.id.World_RecyclerView);
            // Each group constructor builds its adapter immediately, and building an adapter
            // clears the configured flag of its cards.
            groups = new ArrayList<WorldGroup>();
            groups.add(new BasicGroup());
            groups.add(new PremiumGroup());
            groups.add(new HolidayGroup());
            selectedGroup = groups.get(0);
            // Reset here so a highlight from an earlier creation is not reused when the intent has
            // no extras.
            selectedLevel = -1;

            Class<?> returnActivity = null;
            initialWorldId = 0;

            // A restored state uses only the saved pack id. initialWorldId stays 0 and
            // selectedLevel stays -1, so nothing is scrolled to or highlighted.
            if (savedInstanceState != null) {
                ActivityExtras.ExtrasReader extras = new ActivityExtras.ExtrasReader(savedInstanceState);
                selectedGroup = findGroupById(extras.getWorldPackSelected());
            } else {
                Bundle bundle = baseActivity.getIntent().getExtras();
                ActivityExtras.ExtrasReader extras = new ActivityExtras.ExtrasReader(bundle);
                if (bundle != null) {
                    // Pack id 0 means no pack was named, so the group is found from the world. For
                    // example, extras with pack 0 and world 8 pick the premium group, and onResume
                    // then scrolls to world 8.
                    if (extras.getWorldPackSelected() == 0) {
                        initialWorldId = extras.getWorldSelectedOrFirst();
                        selectedGroup = findGroupByWorld(initialWorldId);
                    } else {
                        selectedGroup = findGroupById(extras.getWorldPackSelected());
                    }
                    // Recorded only to avoid opening the interstitial again when this screen was
                    // reached from InterstitialActivity.
                    returnActivity = extras.getCallingActivity();
                    selectedLevel = extras.getWorldHighlight();
                }
            }

            View buttonBack = rootView.findViewById(R.id.World_ButtonBack);
            buttonBack.setOnClickListener(backClickListener);

            View buttonShop = rootView.findViewById(R.id.World_ButtonShop);
            // The shop button stays INVISIBLE rather than GONE, so it keeps its place in the
            // layout.
            if (GameConfig.isShopEnabled()) {
                buttonShop.setOnClickListener(shopClickListener);
                buttonShop.setVisibility(View.VISIBLE);
            } else {
                buttonShop.setVisibility(View.INVISIBLE);
            }

            AdManager adManager = AdManager.getInstance();
            // Three conditions must all hold: the screen was not reached from the interstitial,
            // interstitials are enabled, and one is ready. The current world and highlight go into
            // its extras.
            if ((returnActivity != InterstitialActivity.class) && (adManager.isInterstitialEnabled())
                    && (adManager.isInterstitialReady())) {
                openInterstitial(initialWorldId, selectedLevel);
            }

            refreshGiftButtons();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onCreate", e);
            onLoadData();
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onCreate", e);
            throw e;
        }

        return rootView;
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            // Paired with stopUpdates in onStop.
            AppRemoteConfig.getInstance().startUpdates();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onStart", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onStart", e);
            throw e;
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // Assumes the hosting application is a BikeRaceApplication. A different class makes
            // the cast throw, and the catch below reports it.
            BikeRaceApplication application = (BikeRaceApplication) baseActivity.getApplication();
            refreshGiftButtons();
            giftCards.setListener(giftListener);
            // The soundtrack starts only when the activity window already has focus.
            if (baseActivity.hasWindowFocus())
                application.getSoundtrackController().play();

            // onStop detaches the adapter, so every resume attaches it again with a fresh layout
            // manager, and its cards are set up again against current progress.
            for (WorldCard card : worldCards.values())
                card.configured = false;
            // A new layout manager is created here, and the adapter is attached again after onStop
            // detached it.
            setupRecyclerView(selectedGroup.getAdapter());
            // Scrolls without animation, and only when initialWorldId is a card of the selected
            // group's adapter.
            int highlightPosition = selectedGroup.getAdapter().findPositionOfWorld(initialWorldId);
            if (highlightPosition >= 0) {
                scrollToWorld(highlightPosition, false);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onResume", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onResume", e);
            throw e;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // A failure while removing the listener is only printed, so onPause itself never
            // throws from here.
            giftCards.clearListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGameStart() {
        // Clears the reward callback when a game starts.
        RewardManager.getInstance().setCallback((ResultCallback) null);
    }

    @Override
    public void onResumeGame() {
        AdManager.getInstance().setInterstitialPending(false);
    }

    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {
        // Music resumes after a login only when the activity is resumed and the user is now logged
        // in. A logout does nothing here.
        if (baseActivity != null && baseActivity.isActivityResumed() && isLoggedIn) {
            BikeRaceApplication application = (BikeRaceApplication) baseActivity.getApplication();
            application.getSoundtrackController().play();
        }
    }

    // Leaves the screen when the setup fails
    @Override
    public void onLoadData() {
        // The back listener gets a null view. With a pack group selected this switches to the
        // basic group rather than opening the main menu.
        backClickListener.onClick(null);
    }

    @Override
    public boolean isMultiplayerReady() {
        return false;
    }

    // Creates popup windows
    @Override
    public Dialog createDialog(int id) {
        // Returns null while the fragment is detached, so no dialog is built against a missing
        // activity.
        BaseActivity activity = baseActivity;
        if (activity == null || !isAdded())
            return null;

        GameProgress.getInstance();
        VipManager manager = VipManager.getInstance();

        // While a VIP offer can be shown, only the VIP dialog id gets a dialog. Every world id
        // returns null on this path, even one stored in unlockWorldId.
        if (manager.canShowOffer()) {
            if (id == BaseActivity.DialogType.VIP.ordinal()) {
                VipDialog dialog = new VipDialog(baseActivity, new ShopItemClickListener(R.string.Shop_Item_Subscription0_ID),
                        new ShopItemClickListener(R.string.Shop_Item_Subscription1_ID),
                        new ShopItemClickListener(R.string.Shop_Item_Subscription2_ID), "WorldSelection");
                return dialog;
            }
            return null;
        }

        // Only the world last tapped through WorldUnlockClickListener gets a dialog. For example,
        // tapping locked world 8 stores 8, so createDialog(8) resolves the World8 offer and builds
        // the dialog.
        if (id != unlockWorldId)
            return null;
        // Worlds 2 to 12 and 24 have a shop offer. Any other id, such as 25 or -1, keeps null,
        // which turns off the dialog's purchase button through canBuyItem.
        String offerId = null;

        if (id == 2) {
            offerId = getResources().getString(R.string.Shop_Item_World2_ID);
        } else if (id == 3) {
            offerId = getResources().getString(R.string.Shop_Item_World3_ID);
        } else if (id == 4) {
            offerId = getResources().getString(R.string.Shop_Item_World4_ID);
        } else if (id == 5) {
            offerId = getResources().getString(R.string.Shop_Item_World5_ID);
        } else if (id == 6) {
            offerId = getResources().getString(R.string.Shop_Item_World6_ID);
        } else if (id == 7) {
            offerId = getResources().getString(R.string.Shop_Item_World7_ID);
        } else if (id == 8) {
            offerId = getResources().getString(R.string.Shop_Item_World8_ID);
        } else if (id == 9) {
            offerId = getResources().getString(R.string.Shop_Item_World9_ID);
        } else if (id == 10) {
            offerId = getResources().getString(R.string.Shop_Item_World10_ID);
        } else if (id == 11) {
            offerId = getResources().getString(R.string.Shop_Item_World11_ID);
        } else if (id == 12) {
            offerId = getResources().getString(R.string.Shop_Item_World12_ID);
        } else if (id == 24) {
            offerId = getResources().getString(R.string.Shop_Item_World24_ID);
        }

        return createWorldDialog(id, offerId, false);

    }

    @Override
    public Dialog createDialog(int id, Bundle bundle) {
        // The base class gets the first chance. This override only builds the subscription variant
        // of the world dialog for the VIP dialog id.
        Dialog dialog = super.createDialog(id, bundle);
        if (dialog != null)
            return dialog;

        try {
            if (isAdded() == false)
                return null;

            if (id == BaseActivity.DialogType.VIP.ordinal()) {
                // A null bundle makes this throw. The catch reports it and null is returned,
                // because dialog is still null from super.
                int worldId = bundle.getInt("com.dorrevo.bikerace.WorldSelected");
                dialog = createWorldDialog(worldId, null, true);
            }

        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onCreateDialog", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onCreateDialog", e);
            throw e;
        }

        return dialog;
    }

    /**
     * Collects the four unlock requirements and the player's current coins, gems, level and stars,
     * then hands them with the listeners to WorldDialog.
     */
    private Dialog createWorldDialog(final int worldId, String offerId, boolean isSubscription) {
        int coinRequirement = 0;
        int gemRequirement = 0;
        int levelRequirement = 0;
        int starRequirement = 0;
        final String itemName = offerId;

        MultiplayerManager multiplayerStats = MultiplayerManager.getInstance();

        // Positive ids use their own level rule, and the holiday stage card -1 borrows world 13's
        // rule. Any other non-positive id, such as -2, keeps all four requirements at 0.
        if (worldId > 0) {
            coinRequirement = getWorldCoinCost(worldId);
            gemRequirement = getWorldGemCost(worldId);
            levelRequirement = getWorldLevelRequirement(worldId);
            starRequirement = getWorldStarRequirement(worldId);
        } else if (worldId == -1) {
            coinRequirement = getWorldCoinCost(13);
            gemRequirement = getWorldGemCost(13);
            levelRequirement = getWorldLevelRequirement(13);
            starRequirement = getWorldStarRequirement(13);
        }

        // A purchase needs a non-empty offer id and purchases enabled in GameConfig. The shop
        // listener checks this flag again, so a click on a dialog without an offer does nothing.
        final boolean canBuyItem = itemName != null && !itemName.equals("") && GameConfig.isPurchaseEnabled();
        final View.OnClickListener shopListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!canBuyItem || baseActivity == null)
                    return;

                // Besides the offer, the world id is sent so the return extras point back to this
                // world.
                Bundle extras = new ActivityExtras.ExtrasBuilder().setReturnToActivity(MainActivity.class)
                        .setMainFragment(MainActivity.MenuScreen.WORLD_SELECTION).setWorldSelected(worldId)
                        .setShopOfferId(itemName).getBundle();

                Intent intent = new Intent();
                intent.setClass(baseActivity, ShopActivity.class);
                intent.putExtras(extras);
                baseActivity.startActivityInternal(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
            }
        };

        ShopItemClickListener subscription0Listener = null;
        ShopItemClickListener subscription1Listener = null;
        ShopItemClickListener subscription2Listener = null;

        // Subscription buttons are wired only for the VIP variant. Otherwise all three listeners
        // are passed as null.
        if (isSubscription) {
            subscription0Listener = new ShopItemClickListener(R.string.Shop_Item_Subscription0_ID);
            subscription1Listener = new ShopItemClickListener(R.string.Shop_Item_Subscription1_ID);
            subscription2Listener = new ShopItemClickListener(R.string.Shop_Item_Subscription2_ID);
        }

        WorldDialog dialog = new WorldDialog(isSubscription,
                // Activity
                baseActivity,
                // Coin
                coinRequirement, progress.getCoins(),
                // Gems
                gemRequirement, multiplayerStats.getGems(),
                // Level
                levelRequirement, multiplayerStats.getLevel(),
                // Stars
                starRequirement, multiplayerStats.getStars(),
                // Silver Unlocked Texts
                worldId == 10, progress.isBikeLocked(Bike.BikeType.SILVER),
                // Ninja Unlocker Texts
                worldId == 9, progress.isBikeLocked(Bike.BikeType.NINJA),
                // Beat Unlocked Texts
                worldId == 11, progress.isBikeLocked(Bike.BikeType.BEAT),
                // Shop Button
                worldId, canBuyItem, multiplayerResetClickListener, multiplayerClickListener, shopListener,
                subscription0Listener, subscription1Listener, subscription2Listener, "WorldSelection");
        return dialog;
    }

    @Override
    public View getContentView() {
        // Returns null before the view exists or after rootView is cleared.
        return rootView != null ? rootView.findViewById(R.id.World_Root) : null;
    }

    @Override
    public BitmapCache.BackgroundType getBackgroundType() {
        // All three groups return DEFAULT, so this gives DEFAULT whether or not a group is
        // selected.
        if (selectedGroup != null)
            return selectedGroup.getPageType();
        else
            return BitmapCache.BackgroundType.DEFAULT;
    }

    /**
     * The rule's value field is the coin requirement. If getRule throws, or returns null so the
     * field read throws, the cost is 0 and any non-negative coin balance meets it.
     */
    private int getWorldCoinCost(int worldId) {
        try {
            LevelRules.LevelRule rules = LevelRules.getRule(worldId);
            return rules.value;
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * The rule's limit field is the gem requirement, and it also falls back to 0 on any exception.
     */
    private int getWorldGemCost(int worldId) {
        try {
            LevelRules.LevelRule rules = LevelRules.getRule(worldId);
            return rules.limit;
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * The rule's extra field is the multiplayer level requirement, and it also falls back to 0 on
     * any exception.
     */
    private int getWorldLevelRequirement(int worldId) {
        try {
            LevelRules.LevelRule rules = LevelRules.getRule(worldId);
            return rules.extra;
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * The rule's bonus field is the star requirement, and it also falls back to 0 on any
     * exception.
     */
    private int getWorldStarRequirement(int worldId) {
        try {
            LevelRules.LevelRule rules = LevelRules.getRule(worldId);
            return rules.bonus;
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * Aims one card past the requested one, clamped to the last index, so the requested card is
     * not at the edge. For example, position 3 of the 11-card basic page gives target 4, and
     * position 10 gives min(11, 10) = 10. Callers pass only positions ≥ 0, so the adapter is never
     * empty here.
     */
    private void scrollToWorld(int worldPosition, final boolean smooth) {
        final int target = Math.min(worldPosition + 1, worldList.getAdapter().getItemCount() - 1);

        // Posted to the view's queue so it runs after the current pass, once a just-attached
        // adapter and layout manager are in place.
        worldList.post(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager layout = (LinearLayoutManager) worldList.getLayoutManager();
                if (smooth)
                    layout.smoothScrollToPosition(worldList, null, target);
                else {
                    // LinearLayoutManager measures this offset from the start edge, so the
                    // target's left edge lands at the horizontal middle of the root view.
                    final int offset = rootView.getWidth() / 2;
                    layout.scrollToPositionWithOffset(target, offset);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the saved pack again after the activity exists, overriding whatever
        // onCreateView chose.
        if (savedInstanceState != null) {
            try {
                ActivityExtras.ExtrasReader extras = new ActivityExtras.ExtrasReader(savedInstanceState);
                selectedGroup = findGroupById(extras.getWorldPackSelected());
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(this.getClass().getName(), "onActivityCreated", e);
            } catch (Error e) {
                ErrorReporter.getInstance().reportError(this.getClass().getName(), "onActivityCreated", e);
                throw e;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            Bundle updatedOutState = outState;

            // The selected pack id is written through a builder seeded with outState, and super
            // receives the builder's bundle. A null selectedGroup throws here, and the catch below
            // reports it.
            if (updatedOutState != null)
                updatedOutState = new ActivityExtras.ExtrasBuilder(outState).setWorldPackSelected(
                        selectedGroup.getGroupId()).getBundle();

            super.onSaveInstanceState(updatedOutState);
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onSaveInstanceState", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onSaveInstanceState", e);
            throw e;
        }
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean processInput(String input) {
        // Treats any input as a shop offer id and opens the shop for it. This method always
        // reports the input as handled.
        Bundle extras = new ActivityExtras.ExtrasBuilder().setReturnToActivity(MainActivity.class)
                .setMainFragment(MainActivity.MenuScreen.WORLD_SELECTION)
                .setGameType(GameRenderer.GameType.SINGLE_PLAYER).setShopOfferId(input).getBundle();

        Intent intent = new Intent();
        intent.setClass(baseActivity, ShopActivity.class);
        intent.putExtras(extras);
        baseActivity.startActivityInternal(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);

        return true;
    }

    /**
     * All four thresholds must be met. For example, with a rule of 500 coins and 3 stars, a player
     * with 600 coins but 2 stars fails. A requirement whose rule cannot be read counts as 0.
     */
    private boolean canUnlockWorld(GameProgress gameProgress, MultiplayerManager multiplayerManager, int worldId) {
        return (gameProgress.getCoins() >= getWorldCoinCost(worldId))
                && (multiplayerManager.getGems() >= getWorldGemCost(worldId))
                && (multiplayerManager.getLevel() >= getWorldLevelRequirement(worldId))
                && (multiplayerManager.getStars() >= getWorldStarRequirement(worldId));
    }

    /**
     * Called from onCreateView, onResume and the gift listener. It finds the views each time and
     * sets one visibility on all four, so the button, badge, count and container appear and
     * disappear together.
     */
    private void refreshGiftButtons() {
        ImageView giftButton = (ImageView) rootView.findViewById(R.id.Level_ButtonGift);
        ImageView giftBadge = (ImageView) rootView.findViewById(R.id.Level_ButtonGiftBadge);
        TextView giftNotification = (TextView) rootView.findViewById(R.id.Level_ButtonGiftNotification);
        View giftContainer = rootView.findViewById(R.id.Gift_Card_Shop_Button_Container);

        int visibility = View.GONE;
        // Shown only when a gift card is available and the shop is enabled. Otherwise all four
        // views become GONE and keep their old images and text.
        Boolean hasGiftCards = giftCards.hasAvailableGiftCard();
        if (hasGiftCards && GameConfig.isShopEnabled()) {
            visibility = View.VISIBLE;

            giftButton.setOnClickListener(shopClickListener);

            ArrayList<GiftCard> avaliableGiftCards = giftCards.getAvailableGiftCards();
            if (avaliableGiftCards.size() > 0) {
                // With three cards, the button shows card 0's icon, the badge shows card 1's icon,
                // and the count reads "3".
                int firstIcon = avaliableGiftCards.get(0).getIconResId();
                giftButton.setImageDrawable(getResources().getDrawable(firstIcon));

                // The badge is cleared first, so a second icon left from an earlier refresh
                // disappears when only one card remains.
                giftBadge.setImageDrawable(null);
                if (avaliableGiftCards.size() > 1) {
                    int secondIcon = avaliableGiftCards.get(1).getIconResId();
                    giftBadge.setImageDrawable(getResources().getDrawable(secondIcon));
                }

                String text = Integer.toString(avaliableGiftCards.size());
                giftNotification.setText(text);
            }
        }

        giftButton.setVisibility(visibility);
        giftBadge.setVisibility(visibility);
        giftNotification.setVisibility(visibility);
        giftContainer.setVisibility(visibility);
    }

    /**
     * Joins the arrays in argument order. For example, 6 basic ids and 5 special ids give an
     * 11-entry array with the basic ids first.
     */
    private Integer[] concatArrays(Integer[]... arrays) {
        int totalSize = 0;
        for (Integer[] array : arrays)
            totalSize += array.length;
        Integer[] total = new Integer[totalSize];
        int offset = 0;
        for (Integer[] array : arrays) {
            System.arraycopy(array, 0, total, offset, array.length);
            offset += array.length;
        }
        return total;
    }

    @Override
    public void onStop() {
        super.onStop();
        AppRemoteConfig.getInstance().stopUpdates();
        if (handler != null) {
            // Drops any pending messages before the handler is released.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Detaching the adapter here is why onResume attaches one again.
        worldList.setAdapter(null);
    }

    private void openInterstitial(int worldId, int highlightedWorld) {
        Bundle extras = new ActivityExtras.ExtrasBuilder().setCallingActivity(MainActivity.class)
                .setMainFragment(MainActivity.MenuScreen.WORLD_SELECTION).setWorldSelected(worldId)
                .setWorldHighlight(highlightedWorld).getBundle();

        Intent intent = new Intent();
        intent.setClass(baseActivity, InterstitialActivity.class);
        intent.putExtras(extras);
        baseActivity.startActivityInternal(intent, R.anim.fade_in, R.anim.fade_out);
    }

    static {
        // Each card's first argument equals its map key. The premium cards 7 to 12 and 24 to 25
        // reuse the basic worlds' drawables.
        HashMap<Integer, WorldCard> worlds = new HashMap<Integer, WorldCard>();
        worlds.put(1, new WorldCard(1, R.drawable.world_01_default, R.drawable.world_01_pressed, false, 24, false, false, false, false, false));
        worlds.put(2, new WorldCard(2, R.drawable.world_02_default, R.drawable.world_02_pressed, true, 24, false, false, false, false, false));
        worlds.put(3, new WorldCard(3, R.drawable.world_03_default, R.drawable.world_03_pressed, true, 24, false, false, false, false, false));
        worlds.put(4, new WorldCard(4, R.drawable.world_04_default, R.drawable.world_04_pressed, true, 24, false, false, false, false, false));
        worlds.put(5, new WorldCard(5, R.drawable.world_05_default, R.drawable.world_05_pressed, true, 24, false, false, false, false, false));
        worlds.put(6, new WorldCard(6, R.drawable.world_06_default, R.drawable.world_06_pressed, true, 24, false, false, false, false, false));
        worlds.put(7, new WorldCard(7, R.drawable.world_01_default, R.drawable.world_01_pressed, true, 24, false, false, true, false, false));
        worlds.put(8, new WorldCard(8, R.drawable.world_02_default, R.drawable.world_02_pressed, true, 24, false, false, true, false, false));
        worlds.put(9, new WorldCard(9, R.drawable.world_03_default, R.drawable.world_03_pressed, true, 24, false, false, true, false, false));
        worlds.put(10, new WorldCard(10, R.drawable.world_04_default, R.drawable.world_04_pressed, true, 24, false, false, true, false, false));
        worlds.put(11, new WorldCard(11, R.drawable.world_05_default, R.drawable.world_05_pressed, true, 24, false, false, true, false, false));
        worlds.put(12, new WorldCard(12, R.drawable.world_06_default, R.drawable.world_06_pressed, true, 24, false, false, true, false, false));
        worlds.put(24, new WorldCard(24, R.drawable.world_01_default, R.drawable.world_01_pressed, true, 24, false, false, false, true, false));
        worlds.put(25, new WorldCard(25, R.drawable.world_02_default, R.drawable.world_02_pressed, true, 24, false, false, false, true, false));
        worlds.put(23, new WorldCard(23, R.drawable.christmas_level_card_default, R.drawable.christmas_level_card_pressed, false, 24, false, true, false, false, false));
        worlds.put(22, new WorldCard(22, R.drawable.world_julyfourth_default, R.drawable.world_julyfourth_pressed, false, 24, false, true, false, false, false));
        worlds.put(21, new WorldCard(21, R.drawable.world_bikebowl_default, R.drawable.world_bikebowl_pressed, false, 24, false, false, false, false, false));
        worlds.put(20, new WorldCard(20, R.drawable.world_holiday_default, R.drawable.world_holiday_pressed, false, 24, false, false, false, false, true));
        worlds.put(19, new WorldCard(19, R.drawable.world_easter_default, R.drawable.world_easter_pressed, false, 24, false, false, false, false, false));
        worlds.put(18, new WorldCard(18, R.drawable.world_holiday_default, R.drawable.world_holiday_pressed, false, 24, false, false, false, true, false));
        worlds.put(17, new WorldCard(17, R.drawable.world_thanksgiving_default, R.drawable.world_thanksgiving_pressed, false, 24, false, false, false, false, false));
        worlds.put(16, new WorldCard(16, R.drawable.world_halloween_default, R.drawable.world_halloween_pressed, false, 24, false, false, false, false, false));
        worlds.put(15, new WorldCard(15, R.drawable.world_special_tracks_default, R.drawable.world_special_tracks_pressed, false, 24, false, false, false, false, false));
        worlds.put(13, new WorldCard(13, R.drawable.world_holiday_default, R.drawable.world_holiday_pressed, false, 24, false, false, false, false, false));
        worlds.put(14, new WorldCard(14, R.drawable.world_holiday_default, R.drawable.world_holiday_pressed, false, 24, false, false, true, false, false));
        worlds.put(26, new WorldCard(26, R.drawable.world_thanksgiving_default, R.drawable.world_thanksgiving_pressed, false, 24, false, false, true, false, false));
        worlds.put(-1, new WorldCard(-1, R.drawable.christmas_stage_default, R.drawable.christmas_stage_pressed, false, 72, true, true, false, false, false));
        worlds.put(-2, new WorldCard(-2, R.drawable.world_pack_advanced_default, R.drawable.world_pack_advanced_pressed, false, 192, false, false, false, false, false));
        worlds.put(3000, new WorldCard(3000, R.drawable.world_soon, R.drawable.world_soon, false, 0, true, false, false, false, false));
        worlds.put(999, new WorldCard(999, R.drawable.world_userlevels, R.drawable.world_userlevels, false, 0, false, false, false, false, false));
        worlds.put(4000, new WorldCard(4000, R.drawable.world_shop, R.drawable.world_shop, false, 0, true, false, false, false, false));
        // Prevents later changes to the set of ids. The WorldCard objects themselves stay shared
        // and mutable.
        worldCards = Collections.unmodifiableMap(worlds);
    }

    /**
     * Keeps the order of ids. Each Integer is unboxed, and an id without a map entry would put
     * null into the list.
     */
    private List<WorldCard> getWorldsForIds(Integer[] ids) {
        List<WorldCard> worlds = new ArrayList<WorldCard>();
        for (int id : Arrays.asList(ids))
            worlds.add(worldCards.get(id));
        return worlds;
    }

    /**
     * If building the list fails, the error is reported and an empty adapter is used, so the group
     * still has a non-null adapter.
     */
    private WorldAdapter createWorldAdapter(Integer[] ids) {
        WorldAdapter adapter;
        try {
            List<WorldCard> allWorlds = getWorldsForIds(ids);
            adapter = new WorldAdapter(allWorlds);
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "createWorldAdapter", e);
            adapter = new WorldAdapter(new ArrayList<WorldCard>());
        }

        return adapter;
    }

    private void setupRecyclerView(WorldAdapter adapter) {
        // A horizontal manager, not reversed. Each call makes a new one, so a resume does not keep
        // the old scroll position.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false);
        worldList.setLayoutManager(layoutManager);
        worldList.setHasFixedSize(true);
        worldList.setAdapter(adapter);
        // 20 is more than the 11, 8 or 12 cards of any group, so every card's view can stay cached
        // without being recycled.
        worldList.setItemViewCacheSize(20);
        worldList.setDrawingCacheEnabled(true);
        worldList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    /**
     * Wraps the shared cards of one group. It sets them up on demand through getWorldAt and uses
     * each card's id as its view type.
     */
    public class WorldAdapter extends RecyclerView.Adapter {
        private List<WorldCard> worlds;

        public WorldAdapter(List<WorldCard> worlds) {
            // Clearing configured means each card is set up again the first time it is read
            // through this adapter.
            this.worlds = worlds;

            for (WorldCard card : worlds) {
                card.configured = false;
            }
        }

        /**
         * Linear search by card id. It returns -1 when the id is absent, and callers skip
         * scrolling in that case.
         */
        public int findPositionOfWorld(int worldId) {
            for (int i = 0; i < worlds.size(); i++) {
                if (worlds.get(i).id == worldId)
                    return i;
            }

            return -1;
        }

        @Override
        public int getItemCount() {
            return worlds.size();
        }

        private WorldCard getWorldAt(int position) {
            WorldCard world = worlds.get(position);
            // Setup runs once per card per adapter and resume and can store unlocks through
            // progress, so it is not repeated on every bind.
            if (world.configured == false) {
                // -1, -2, 999, 3000 and 4000 get their own setup. Every other id is treated as a
                // regular world, including holiday and premium ids.
                switch (world.id) {
                    case -1:
                        setupStageItem(world);
                        break;
                    case -2:
                        setupAdvancedPackItem(world);
                        break;
                    case 999:
                        setupUserLevelsItem(world);
                        break;
                    case 3000:
                        // Nothing for this item (Soon Card)
                        world.clickListener = null;
                        break;
                    case 4000:
                        setupShopItem(world);
                        break;
                    default:
                        setupWorldItem(world);
                        break;
                }

                world.configured = true;
            }

            return world;
        }

        @Override
        public int getItemViewType(int position) {
            // Reading the card here also triggers its setup, so setup runs before the view holder
            // is created.
            WorldCard card = getWorldAt(position);
            return card.id;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the card id. -1 gets the holiday layout, 999 gets a UserLevelViewHolder,
            // and all others use the plain world layout.
            return createWorldViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindWorldViewHolder((WorldViewHolder) holder, position);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleWorldViewHolder((WorldViewHolder) holder);
        }

        public WorldViewHolder createWorldViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View level;

            switch (viewType) {
                case -1:
                    level = LayoutInflater.from(context).inflate(R.layout.world_item_view_holiday, parent, false);
                    return new WorldViewHolder(level);
                case 999:
                    level = LayoutInflater.from(context).inflate(R.layout.world_item_view, parent, false);
                    if (baseActivity != null)
                        baseActivity.setDefaultLayoutFont(level);
                    return new UserLevelViewHolder(level, clickHandler);
                default:
                    level = LayoutInflater.from(context).inflate(R.layout.world_item_view, parent, false);
                    return new WorldViewHolder(level);
            }
        }

        public void bindWorldViewHolder(WorldViewHolder holder, int position) {
            // Without an activity the holder is left unbound. Binding uses the application context
            // rather than the activity.
            if (baseActivity != null) {
                WorldCard world = getWorldAt(position);
                holder.bind(baseActivity.getApplicationContext(), world);
            }
        }

        public void recycleWorldViewHolder(WorldViewHolder holder) {
            // Calls the adapter's base hook before releasing the holder's own resources.
            super.onViewRecycled(holder);
            holder.recycle();
        }

        /**
         * Decides lock state, stars, tag, highlight and listener for a regular world. It may
         * unlock the world in GameProgress as a side effect. An unavailable world is only hidden,
         * and its other fields keep their earlier values.
         */
        private void setupWorldItem(WorldCard world) {
            int id = world.id;
            if (GameConfig.isWorldAvailable(id)) {
                world.hidden = false;

                boolean locked = progress.isWorldLocked(id);
                boolean requiresNinja = id == 9;
                boolean requiresSilver = id == 10;
                boolean requiresBeat = id == 11;

                int coins = progress.getCoins();

                // A locked world whose four thresholds are met can be unlocked here, without a
                // tap. For example, locked world 10 with enough coins, gems, level and stars still
                // stays locked while the Silver bike is locked.
                if (locked &&
                        coins >= getWorldCoinCost(id) &&
                        stats.getGems() >= getWorldGemCost(id) &&
                        stats.getLevel() >= getWorldLevelRequirement(id) &&
                        stats.getStars() >= getWorldStarRequirement(id)) {
                    // Unlocks the world unless the bike it requires is still locked
                    boolean unlock;
                    if (requiresSilver) {
                        unlock = !progress.isBikeLocked(Bike.BikeType.SILVER);
                    } else if (requiresNinja) {
                        unlock = !progress.isBikeLocked(Bike.BikeType.NINJA);
                    } else {
                        // requiresBeat is false for every id other than 11, so the other worlds
                        // unlock once the four thresholds pass.
                        unlock = !requiresBeat || !progress.isBikeLocked(Bike.BikeType.BEAT);
                    }

                    if (unlock) {
                        locked = false;
                        // Saved in GameProgress, so later reads of this world see it unlocked.
                        progress.unlockWorld(id);
                    }
                }

                world.locked = locked;
                world.stars = progress.getWorldStars(id);
                // The new tag appears only on world 23, when it has no stars yet and the player
                // holds more than 0 coins. The coin count is read before any unlock.
                world.showNewTag = (world.stars <= 0) && (coins > 0) && (id == 23);

                // Locked worlds open the unlock dialog flow, and unlocked ones go to level
                // selection.
                if (locked) {
                    world.clickListener = new WorldUnlockClickListener(id);
                } else {
                    world.clickListener = new LevelSelectClickListener(id);
                }

                world.highlighted = id == selectedLevel;
            } else {
                world.hidden = true;
            }
        }

        /**
         * Always unlocked. It shows the total stars across the premium worlds out of 8 ids × 8 × 3
         * = 192.
         */
        private void setupAdvancedPackItem(WorldCard world) {
            world.clickListener = advancedPackClickListener;
            int totalStarCount = 0;
            for (int worldId : premiumWorldIds) {
                totalStarCount += progress.getWorldStars(worldId);
            }
            world.stars = totalStarCount;
            world.maxStars = premiumWorldIds.length * 8 * 3;
        }

        private void setupStageItem(WorldCard world) {
            int id = world.id;
            // When the stage card is unavailable nothing is set, so its lock state and listener
            // keep their earlier values.
            if (GameConfig.isWorldAvailable(id)) {
                GameProgress gameProgress = GameProgress.getInstance();
                MultiplayerManager multiplayerStats = MultiplayerManager.getInstance();
                // hasProgress becomes true when any of worlds 13 to 23 is locked. If none is
                // locked, the card is unlocked without any checks.
                boolean hasProgress = gameProgress.isWorldLocked(13);
                hasProgress |= gameProgress.isWorldLocked(14);
                hasProgress |= gameProgress.isWorldLocked(15);
                hasProgress |= gameProgress.isWorldLocked(16);
                hasProgress |= gameProgress.isWorldLocked(17);
                hasProgress |= gameProgress.isWorldLocked(18);
                hasProgress |= gameProgress.isWorldLocked(19);
                hasProgress |= gameProgress.isWorldLocked(20);
                hasProgress |= gameProgress.isWorldLocked(21);
                hasProgress |= gameProgress.isWorldLocked(22);
                hasProgress |= gameProgress.isWorldLocked(23);

                if (hasProgress) {
                    boolean[] progressResult = new boolean[]{false, false, false};

                    // Each of worlds 13, 14 and 15 is unlocked on its own as soon as its
                    // thresholds are met, so some can unlock even if the card stays locked.
                    if (canUnlockWorld(gameProgress, multiplayerStats, 13)) {
                        gameProgress.unlockWorld(13);
                        progressResult[0] = true;
                    }

                    if (canUnlockWorld(gameProgress, multiplayerStats, 14)) {
                        gameProgress.unlockWorld(14);
                        progressResult[1] = true;
                    }

                    if (canUnlockWorld(gameProgress, multiplayerStats, 15)) {
                        gameProgress.unlockWorld(15);
                        progressResult[2] = true;
                    }

                    // & is used so no term is skipped. The card stays locked unless all three
                    // worlds passed in this call. For example, 13 and 14 passing with 15 failing
                    // unlocks those two worlds, but the card stays locked.
                    hasProgress = (progressResult[0] & progressResult[1] & progressResult[2]) != true;
                }

                world.locked = hasProgress;

                if (world.locked) {
                    world.clickListener = new WorldUnlockClickListener(id);
                } else {
                    world.clickListener = stagePackClickListener;
                }
            }
        }

        private void setupUserLevelsItem(WorldCard world) {
            int id = world.id;
            // A positive pending count keeps the card unlocked without calling unlockWorld.
            int numberOfNoelLevelsToDo = ProgressStore.getInstance().getPendingLevelCount();
            // & on booleans evaluates both sides. With 2 pending levels, locked is false even when
            // the world itself is locked.
            boolean locked = progress.isWorldLocked(id) & (numberOfNoelLevelsToDo <= 0);
            // A locked card is unlocked and saved as soon as its thresholds are met.
            if (locked && canUnlockWorld(progress, MultiplayerManager.getInstance(), id)) {
                progress.unlockWorld(id);
                locked = false;
            }
            world.locked = locked;
            // Locked cards open the unlock dialog flow, and unlocked ones open the custom levels
            // screen.
            world.clickListener = world.locked ? new WorldUnlockClickListener(id) : customLevelsClickListener;
        }

        /**
         * Visibility follows GameConfig.isPurchaseEnabled, not the isShopEnabled check that the
         * shop button uses. A hidden card also loses its listener.
         */
        private void setupShopItem(WorldCard world) {
            if (GameConfig.isPurchaseEnabled()) {
                world.hidden = false;
                world.clickListener = shopClickListener;
            } else {
                world.hidden = true;
                world.clickListener = null;
            }
        }
    }

    /**
     * A group supplies a page's id, adapter, membership test, background and back behaviour, and
     * selectedGroup always points at one of the three built in onCreateView.
     */
    private abstract class WorldGroup {
        protected abstract int getGroupId();

        protected abstract WorldAdapter getAdapter();

        protected abstract boolean containsWorld(int worldId);

        /**
         * Swaps in this group's adapter on the existing layout manager. It does not reset
         * configured flags, so cards already set up keep their earlier state until the next
         * onResume.
         */
        public void selectWorld(int worldId, boolean smoothScroll) {
            if (baseActivity == null)
                return;

            // The background is applied before the group becomes selected and its adapter is
            // shown.
            baseActivity.setBackground(getPageType());

            selectedGroup = this;
            WorldAdapter groupAdapter = getAdapter();
            worldList.setAdapter(groupAdapter);
            int highlightPosition = groupAdapter.findPositionOfWorld(worldId);
            if (highlightPosition >= 0) {
                scrollToWorld(highlightPosition, smoothScroll);
            }
        }

        protected abstract void onSelected();

        protected abstract BitmapCache.BackgroundType getPageType();
    }

    private class BasicGroup extends WorldGroup {
        /**
         * Only the six basic ids count for membership. The special cards are in the adapter but
         * not in this list.
         */
        private List<Integer> worldIds = Arrays.asList(basicWorldIds);
        private WorldAdapter adapter;

        public BasicGroup() {
            // The page shows the basic worlds followed by the special cards.
            adapter = createWorldAdapter(concatArrays(basicWorldIds, specialWorldIds));
        }

        @Override
        protected int getGroupId() {
            // 0 is also the pack value that makes onCreateView choose the group by world id.
            return 0;
        }

        @Override
        protected WorldAdapter getAdapter() {
            return adapter;
        }

        @Override
        protected boolean containsWorld(int worldId) {
            return worldIds.contains(worldId);
        }

        @Override
        protected BitmapCache.BackgroundType getPageType() {
            return BitmapCache.BackgroundType.DEFAULT;
        }

        @Override
        protected void onSelected() {
            // Back from the basic page leaves the world screen.
            openMainMenu();
        }
    }

    private class PremiumGroup extends WorldGroup {
        private List<Integer> worldIds = Arrays.asList(premiumWorldIds);
        private WorldAdapter adapter;

        public PremiumGroup() {
            adapter = createWorldAdapter(premiumWorldIds);
        }

        @Override
        protected int getGroupId() {
            // Equal to the advanced pack card's id on the basic page, so onSelected scrolls back
            // to that card.
            return -2;
        }

        @Override
        protected WorldAdapter getAdapter() {
            return adapter;
        }

        @Override
        protected boolean containsWorld(int worldId) {
            return worldIds.contains(worldId);
        }

        @Override
        protected BitmapCache.BackgroundType getPageType() {
            return BitmapCache.BackgroundType.DEFAULT;
        }

        @Override
        protected void onSelected() {
            // Back from the pack shows the basic page and scrolls smoothly to the card with this
            // group's id, -2.
            findGroupById(0).selectWorld(getGroupId(), true);
        }
    }

    private class HolidayGroup extends WorldGroup {
        private List<Integer> worldIds = Arrays.asList(holidayWorldIds);
        private WorldAdapter adapter;

        public HolidayGroup() {
            adapter = createWorldAdapter(holidayWorldIds);
        }

        @Override
        protected int getGroupId() {
            // Equal to the stage card's id on the basic page, so onSelected scrolls back to that
            // card.
            return -1;
        }

        @Override
        protected WorldAdapter getAdapter() {
            return adapter;
        }

        @Override
        protected boolean containsWorld(int worldId) {
            return worldIds.contains(worldId);
        }

        @Override
        protected BitmapCache.BackgroundType getPageType() {
            return BitmapCache.BackgroundType.DEFAULT;
        }

        @Override
        protected void onSelected() {
            // Back from the holiday pack shows the basic page and scrolls smoothly to the stage
            // card, -1.
            findGroupById(0).selectWorld(getGroupId(), true);
        }
    }

    /**
     * Opens the shop for one fixed offer, resolved once from a string resource when the listener
     * is built.
     */
    private class ShopItemClickListener implements View.OnClickListener {
        private String itemName = null;

        public ShopItemClickListener(int id) {
            try {
                itemName = getResources().getString(id);
            } catch (Exception e) {
                e.printStackTrace();
                itemName = null;
            }
        }

        @Override
        public void onClick(View view) {
            if (baseActivity == null)
                return;

            Bundle extras = new ActivityExtras.ExtrasBuilder().setReturnToActivity(MainActivity.class)
                    .setMainFragment(MainActivity.MenuScreen.WORLD_SELECTION).setGameType(GameRenderer.GameType.SINGLE_PLAYER)
                    .setShopOfferId(itemName).getBundle();

            Intent intent = new Intent();
            intent.setClass(baseActivity, ShopActivity.class);
            intent.putExtras(extras);

            VipManager manager = VipManager.getInstance();
            // The offer time is recorded before the shop activity starts, so VipManager sees this
            // click as the latest offer shown.
            manager.updateLastOfferTime(Clock.now().getTime());
            baseActivity.startActivityInternal(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
        }
    }

    /**
     * Decides how a tap on a locked card is answered: the VIP dialog while an offer can be shown,
     * otherwise the world unlock dialog. Subscribers get neither.
     */
    private class WorldUnlockClickListener implements View.OnClickListener {
        private int worldId = -1;

        public WorldUnlockClickListener(int worldId) {
            this.worldId = worldId;
        }

        @Override
        public void onClick(View view) {
            if (baseActivity == null)
                return;

            VipManager vipManager = VipManager.getInstance();
            if (vipManager.canShowOffer()) {
                if (vipManager.isSubscriber() == false) {
                    baseActivity.showWorldVipDialog(worldId);
                }
            } else {
                if (vipManager.isSubscriber() == false) {
                    // createDialog(int) builds a world dialog only for an id equal to
                    // unlockWorldId, so the id is stored before openDialog.
                    unlockWorldId = worldId;
                    baseActivity.openDialog(worldId);
                }
            }
        }
    }

    /**
     * Opens level selection for one unlocked world. Only the world id is passed, with no return
     * screen or highlight.
     */
    private class LevelSelectClickListener implements View.OnClickListener {
        private int levelId = -1;

        public LevelSelectClickListener(int levelPackId) {
            this.levelId = levelPackId;
        }

        @Override
        public void onClick(View view) {
            if (baseActivity == null)
                return;

            Intent intent = new Intent();
            intent.setClass(view.getContext(), LevelSelectionActivity.class);

            Bundle extras = new ActivityExtras.ExtrasBuilder().setWorldSelected(
                    levelId).getBundle();

            intent.putExtras(extras);
            baseActivity.startActivityInternal(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
        }
    }
}
