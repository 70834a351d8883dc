/*
 * Shows the player's fest garage as a two-row, horizontally scrolling grid of tiles, and runs the
 * tournament reward claim flow that starts from chest tiles. restoreState either opens a bike
 * screen, reloads data through loadGarageData and onLoaded, or rebuilds at once; rebuildView then
 * has refreshItems fill a GarageAdapter from festData or from the catalog list, and setupRecycler
 * attaches that adapter. The mode field chooses the tiles and how clicks act: the owned garage, a
 * custom selection driven by a BikeSelection, or a star-filtered catalog. Claims queue results in
 * pendingLevels and go through TournamentCallback, a level-up view, LevelUpHandler and a selection
 * box, whose dismissal claims the next queued result. Most UI work is posted through
 * ActionCallback.Action rather than run inside the data callbacks.
 */
package com.dorrevo.bikerace.fest.garage;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.bikerace.HolidayEvents;
import com.dorrevo.bikerace.achievements.AchievementManager;
import com.dorrevo.bikerace.activities.ActivityExtras;
import com.dorrevo.bikerace.activities.FestActivity;
import com.dorrevo.bikerace.ads.AdManager;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.fest.Eligibility;
import com.dorrevo.bikerace.fest.FestCache;
import com.dorrevo.bikerace.fest.FestBikeLevel;
import com.dorrevo.bikerace.fest.FestBikePart;
import com.dorrevo.bikerace.fest.FestData;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.fest.FestSession;
import com.dorrevo.bikerace.fest.FestSorter;
import com.dorrevo.bikerace.fest.RewardEntry;
import com.dorrevo.bikerace.fest.dialogs.BuySlotDialog;
import com.dorrevo.bikerace.fest.dialogs.ChestDialog;
import com.dorrevo.bikerace.fest.dialogs.NotEnoughGemsDialog;
import com.dorrevo.bikerace.fest.dialogs.PopupDialog;
import com.dorrevo.bikerace.fest.modes.ActionCallback;
import com.dorrevo.bikerace.fest.modes.ModeScreen;
import com.dorrevo.bikerace.fest.modes.ModeContext;
import com.dorrevo.bikerace.fest.views.GarageSlot;
import com.dorrevo.bikerace.fest.views.GarageSlotViewHolder;
import com.dorrevo.bikerace.fest.views.PlayerLevelUpAnimationView;
import com.dorrevo.bikerace.fest.views.SelectionBoxAnimation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class GarageScreen extends ModeScreen implements FestData.LoadListener {

    /**
     * Raised by checkSuperBowlAchievement before a claim is started, then read only once the claim
     * result arrives in the TournamentCallback.
     */
    private boolean achievTop1Pending = false;

    /**
     * DEFAULT shows owned items plus add-slot and catalog tiles, CUSTOM lets a BikeSelection
     * toggle bikes and parts with chests left out, and CATALOG lists bike types from
     * setCatalogFilter.
     */
    public enum GarageMode {
        DEFAULT,
        CUSTOM,
        CATALOG
    }

    /**
     * Supplied through setCustomSelection; the toggle methods return the new selected state that
     * is written back onto the tile, and the canSelect methods give each tile's initial selected
     * flag in buildDefaultSlots.
     */
    public interface BikeSelection {
        int getSelectedCount();
        boolean toggleBike(FestBikeLevel bike);
        boolean toggleSlot(FestBikePart slot);
        boolean canSelectBike(FestBikeLevel bike);
        boolean canSelectSlot(FestBikePart slot);
    }

    /**
     * Only setCustomSelection and setCatalogFilter change this, so once an instance leaves DEFAULT
     * it keeps rebuilding in place and no longer reloads garage data in restoreState.
     */
    private GarageMode mode = GarageMode.DEFAULT;
    private List<Bike.BikeType> catalogBikes = new ArrayList<>();
    /**
     * Bikes and parts already chosen in CUSTOM mode; buildDefaultSlots removes them from the grid,
     * so they do not show up twice.
     */
    private List<FestBikeLevel> selectedBikes;
    private List<FestBikePart> selectedSlots;
    private BikeSelection selection;
    /**
     * Results still to be claimed, head first; the head is only read when its claim starts and is
     * popped in onRewardClaimed once that claim has succeeded.
     */
    private LinkedList<TournamentResult> pendingLevels =
            new LinkedList();

    /**
     * Set in bindViews; the slot builders and the purchase listeners read it with no null check.
     */
    FestData festData;

    /**
     * 0 selects the all-bikes title and 1 to 5 the matching star title; any other value leaves the
     * catalog title empty.
     */
    private int starFilter;


    /**Garage recycler**/
    private RecyclerView garageRecycler = null;
    private GarageAdapter adapter = null;

    /**Selected display**/
    private TextView selectedCountText = null;

    private View.OnClickListener addSlotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Indexes 0 and 1 are both read below, so a non-null offer array must hold at least
            // two entries.
            final FestData.SlotOffer[] offer = festData.getSlotOffers();

            if (offer != null) {

                    new BuySlotDialog(activity, festData.getSlotCapacity(),
                            festData.getBikeCount(),
                            offer[0].slots, offer[0].price, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The shortfall is taken when the button is pressed, for example a
                            // price of 50 with 30 gems gives 20, and PurchaseCallback uses it to
                            // choose a gem pack.
                            festData.buySlot(offer[0], new PurchaseCallback(offer[0].price - festData.getGems()));
                        }

                    }, offer[1].slots, offer[1].price, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same as the first offer but for offer index 1, with its own
                            // shortfall taken at click time.
                            festData.buySlot(offer[1], new PurchaseCallback(offer[1].price - festData.getGems()));

                        }
                    }).open();
            }
        }
    };

    private View.OnClickListener listClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Used by the CATALOG tile that buildDefaultSlots appends in DEFAULT mode.
            showCatalog();
        }
    };

    private View.OnClickListener catalogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passed to ChestDialog together with claimClickListener; it switches to the
            // tournaments view.
            showTournaments();
        }
    };

    /**
     * The constructor registers one instance as the inventory's claim listener, so claims started
     * by claimClickListener, LevelUpHandler and RetryDialogHandler all report here.
     */
    public class TournamentCallback implements FestSession.ClaimListener {
        @Override
        public void onClaimNotAvailable() {

            new ActionCallback.Action() {
                @Override
                public void perform() {

                    FestSession inventory = FestManager2.getInstance().getInventory();
                    inventory.resetClaim();
                    activity.setLoadingVisible(false);
                    activity.hideSelectionBox();

                    new ConfirmDialog(activity, activity.getString(R.string.Fest_Tournament_Failed_Claim_NotAvailable),
                                      activity.getString(R.string.General_OK), new ConfirmDialog.MessageDialogListener() {
                        @Override
                        public void onConfirm() {
                            new ActionCallback.Action() {
                                @Override
                                public void perform() {
                                    restoreState((Bundle) null);
                                }
                            }.post();
                        }
                    }).show();
                }
            }.post();

            // This runs straight away in the callback, not inside the posted action, so the flag
            // is lowered before the dialog appears.
            achievTop1Pending = false;
        }

        /**
         * Like onClaimNotAvailable, except that OK also hides running animations and switches to
         * tournaments before restoring state.
         */
        @Override
        public void onClaimFailed() {

            new ActionCallback.Action() {
                @Override
                public void perform() {

                    FestSession inventory = FestManager2.getInstance().getInventory();
                    inventory.resetClaim();
                    activity.setLoadingVisible(false);
                    activity.hideSelectionBox();

                    new ConfirmDialog(activity, activity.getString(R.string.Fest_Tournament_Failed_Claim_Reward),
                                      activity.getString(R.string.General_OK), new ConfirmDialog.MessageDialogListener() {
                        @Override
                        public void onConfirm() {

                            new ActionCallback.Action() {
                                @Override
                                public void perform() {

                                    activity.hideAnimations();
                                    showTournaments();
                                    restoreState((Bundle) null);
                                }
                            }.post();
                        }
                    }).show();
                }
            }.post();

            achievTop1Pending = false;
        }

        /**
         * Pops the finished result, derives its XP, reloads tournament data for the top bar and
         * metrics, then shows the level-up view or goes straight on to the reward box through
         * LevelUpHandler.
         */
        @Override
        public void onRewardClaimed(RewardEntry primaryReward, RewardEntry secondaryReward, Bike.BikeType bikeType, final boolean showDialog,
                                                                    final int slot, final int level, boolean autoClaim, int required, int available, boolean allowVideo) {

            final FestSession inventory = FestManager2.getInstance().getInventory();
            inventory.resetClaim();

            // An automatic claim with nothing queued refills the queue from the inventory, then
            // drops entries from the front until at most pendingCount + 1 remain; with 5 results
            // and a pending count of 2, two are popped and 3 remain.
            if (pendingLevels.isEmpty() && autoClaim) {
                TournamentResult[] levels =
                        inventory.getPendingResults();

                if (levels != null) {
                    pendingLevels = new LinkedList(Arrays.asList(levels));

                    while (pendingLevels != null &&
                                   pendingLevels.size() > inventory.getPendingCount() + 1) {

                        pendingLevels.pop();
                    }
                }
            }


            // With nothing queued the callback ends here with no UI change, and achievTop1Pending
            // is left as it is.
            if (pendingLevels.isEmpty()) {
                return;
            }


            // The claim that just completed was for the head entry, which the claiming code only
            // peeked at, so popping it here moves the queue on to the next result.
            final TournamentResult levelInfo =
                    pendingLevels.pop();

            // Each handled result lowers the inventory's pending count by one, which the trimming
            // above depends on.
            inventory.setPendingCount(inventory.getPendingCount() - 1);

            final FestData data = FestManager2.getInstance().getTournaments();

            final int levelValue = levelInfo.getRank();

            final float[] levelXPs = levelInfo.getXpByRank();

            final String tournamentId = levelInfo.getTournamentId();

            // The rank is 1-based and must be at least 1 and within the XP array; for rank 2 with
            // a second entry of 2.25 the XP is 22, since 22.5 is truncated.
            final int xp = (int) (levelXPs[levelValue - 1] * 10.0f);

            PlayerLevelUpAnimationView.OnLevelUpDismissedListener out =
                    new LevelUpHandler(primaryReward, secondaryReward, bikeType, xp, autoClaim, required, available, allowVideo, tournamentId);

            // This reload only refreshes the top bar, the tab and the level-up tracking; failures
            // and errors are ignored, and nothing orders it against the level-up display posted
            // below.
            data.load(new FestData.LoadListener() {
                @Override
                public void onLoaded() {
                    new ActionCallback.Action() {
                        @Override
                        public void perform() {
                    activity.refreshTopBar();
                    activity.setActiveTab(ModeContext.Tab.GARAGE);

                    // Level-up events are tracked only when the level-up dialog is shown.
                    if (showDialog) {
                        ErrorReporter errorReporter = ErrorReporter.getInstance();
                        errorReporter.trackEvent(ErrorReporter.EventType.LEVEL_UP, level, data.getGems());
                        errorReporter.trackMetric(ErrorReporter.MetricType.LEVEL_UP, data.getPlayerLevel());
                    }
                        }
                    }.post();
                }

                @Override
                public void onFailed() {}

                @Override
                public void onError() {}
            });

            new ActionCallback.Action() {
                @Override
                public void perform() {
                    // When no dialog is wanted, onDismissed is called directly so the reward box
                    // still opens and the claim chain goes on.
                    if (showDialog)
                        activity.showLevelUp(slot, level, out);
                    else
                        out.onDismissed();
                }
            }.post();

            // Completes the achievement for a claim whose rank-1 result raised the flag, then
            // lowers it so later claims start clean.
            if (achievTop1Pending) {
                AchievementManager.getInstance(activity).completeAchievements("AchievTournamentsTop1");
                achievTop1Pending = false;
            }
        }


    }

    private TournamentCallback tournamentCallback = new TournamentCallback();


    /**View.onClick Listeners**/
    private class CatalogClickListener implements View.OnClickListener {
        private Bike.BikeType bikeType = null;


        public CatalogClickListener(Bike.BikeType bt){
            bikeType = bt;
        }

        @Override
        public void onClick(View v) {
            if(bikeType != null) {
                showCatalogBike(bikeType);
            }
        }
    }

    /**
     * position is the tile's index in the adapter list at build time, which in CUSTOM mode is the
     * loop index minus the chest count.
     */
    private class BikeClickListener implements View.OnClickListener {
        private FestBikeLevel bike = null;
        private int position = -1;

        public BikeClickListener(FestBikeLevel bike, int position){
            this.bike = bike;
            this.position = position;
        }

        /**
         * DEFAULT opens bike info, CUSTOM toggles the selection, and CATALOG ignores the click.
         */
        @Override
        public void onClick(View v) {
            if(bike != null){
                switch(mode){
                    case DEFAULT:
                        showBikeInfo(bike);
                        break;
                    case CUSTOM:
                        if(selection != null){
                            boolean nowSelected = selection.toggleBike(bike);

                            // The selection is toggled in any case, but the tile and the counter
                            // are only updated while position still fits the current adapter list.
                            if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
                                adapter.setSlotSelected(position, nowSelected);
                                adapter.notifyItemChanged(position);
                                updateSelectedText(true, selection.getSelectedCount());
                            }
                        }
                        break;
                    case CATALOG:
                        break;
                }
            }
        }
    }

    /**
     * Same behaviour as BikeClickListener but for incomplete parts; in DEFAULT it opens info for
     * the part's bike.
     */
    private class SlotClickListener implements View.OnClickListener {
        private FestBikePart part = null;
        private int position = -1;

        public SlotClickListener(FestBikePart part, int position){
            this.part = part;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(part != null){
                switch(mode){
                    case DEFAULT:
                        showBikeInfo(part.getBike());
                        break;
                    case CUSTOM:
                        if(selection != null){
                            boolean nowSelected = selection.toggleSlot(part);

                            if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
                                adapter.setSlotSelected(position, nowSelected);
                                adapter.notifyItemChanged(position);
                                updateSelectedText(true, selection.getSelectedCount());
                            }
                        }
                        break;
                    case CATALOG:
                        break;
                }
            }
        }
    }

    /**
     * Each item uses the same fest_garage_slot layout, and bind reads the screen's current mode,
     * so a mode change shows after the next rebind.
     */
    public class GarageAdapter extends RecyclerView.Adapter<GarageSlotViewHolder> {

        private List<GarageSlot> slots;

        public GarageAdapter(List<GarageSlot> slots) {
            this.slots = slots;
        }

        @Override
        public GarageSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSlotHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(GarageSlotViewHolder holder, int position) {
            bindSlot(holder, position);
        }

        /**
         * Applies the activity's default font to each new tile before wrapping it in a holder.
         */
        public GarageSlotViewHolder createSlotHolder(ViewGroup parent, int type) {
            View raceLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fest_garage_slot, parent, false);

            activity.setDefaultLayoutFont(raceLayout);

            GarageSlotViewHolder handler = new GarageSlotViewHolder(raceLayout);

            return handler;
        }

        public void bindSlot(GarageSlotViewHolder holder, int position) {
            GarageSlot slotInfo = slots.get(position);
            holder.bind(activity.getApplicationContext(), mode, slotInfo);
        }

        @Override
        public int getItemCount() {
            // A null list counts as no items.
            return slots != null ? slots.size() : 0;
        }

        /**
         * The old list is emptied before being replaced, and the whole grid is refreshed rather
         * than single items.
         */
        public void setSlots(List<GarageSlot> newSlots) {
            if (slots != null) {
                slots.clear();
            }
            slots = newSlots;
            notifyDataSetChanged();
        }

        /**
         * Marks the model only; callers also call notifyItemChanged to redraw the tile.
         */
        public void setSlotSelected(int position, boolean selected) {
            if (slots != null && position >= 0 && position < slots.size()) {
                slots.get(position).setSelected(selected);
            }
        }
    }


    /**
     * Orders by bonus value, then base value, then enum ordinal, each higher first; it looks up
     * both definitions from the shared Eligibility on every comparison.
     */
    private static final Comparator<Bike.BikeType> sortComparator =
            new Comparator<Bike.BikeType>() {
                @Override
                public int compare(final Bike.BikeType bt1, final Bike.BikeType bt2) {

                    final Eligibility blends = FestManager2.getInstance().getBlends();

                    final FestBikeLevel.FestDefinition fd1 = blends.getDefinition(bt1);
                    final FestBikeLevel.FestDefinition fd2 = blends.getDefinition(bt2);

                    final int ordinal1 = bt1.ordinal();
                    final int ordinal2 = bt2.ordinal();

                    final int stars1 = fd1.getBonusValue();
                    final int stars2 = fd2.getBonusValue();

                    final int level1 = fd1.getBaseValue();
                    final int level2 = fd2.getBaseValue();

                    // Example: bonus values 3 and 5 return 1, placing the 3-star type after the
                    // 5-star one; buildCatalogSlots reverses this so the lower values come first.
                    if (stars1 > stars2) {
                        return -1;
                    } else if (stars1 < stars2) {
                        return 1;
                    } else {
                        if (level1 > level2) {
                            return -1;
                        } else if (level1 < level2) {
                            return 1;
                        } else {
                            if (ordinal1 > ordinal2) {
                                return -1;
                            } else if (ordinal1 < ordinal2) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    }
                }
            };


    /**
     * Fetches results, replaces the queue with them and claims the head without removing it;
     * LevelUpHandler also calls this with a null view once the queue is empty on an automatic
     * claim.
     */
    private View.OnClickListener claimClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final FestSession inventory = FestManager2.getInstance().getInventory();

            activity.setLoadingVisible(true);

            inventory.fetchResults(new FestSession.ResultsListener() {

                        @Override
                        public void onResults(final TournamentResult[] levels) {

                            activity.setLoadingVisible(false);
                            // levels must hold at least one result, since getFirst throws on an
                            // empty list.
                            pendingLevels = new LinkedList(Arrays.asList(levels));

                            final TournamentResult levelInfo = pendingLevels.getFirst();

                            // The flag is raised before the claim starts. It is consumed in
                            // onRewardClaimed or cleared in the failure callbacks.
                            checkSuperBowlAchievement(levelInfo.getRank());

                            // The claim result arrives in tournamentCallback, which pops this same
                            // head entry on success.
                            inventory.claimReward(levelInfo.getTournamentId(), tournamentCallback, false, false);
                        }

                        @Override
                        public void onNotAvailable() {

                            activity.setLoadingVisible(false);


                            // This path shows the dialog through runOnUiThread, while the posted
                            // action only restores state after OK.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {

                                    new ConfirmDialog(activity, activity.getString(R.string.Fest_Tournament_Failed_Claim_NotAvailable), activity.getString(R.string.General_OK), new ConfirmDialog.MessageDialogListener() {
                                        @Override
                                        public void onConfirm() {

                                            new ActionCallback.Action() {
                                                @Override
                                                public void perform() {
                                                    restoreState((Bundle) null);
                                                }
                                            }.post();
                                        }
                                    }).show();
                                }
                            });
                        }
                    });

        }
    };


    /**
     * Registering the callback here means claim results reach this screen even when the claim was
     * started by another class.
     */
    public GarageScreen(final FestActivity activity, final ModeContext modeContext){
        super(activity, modeContext);

        FestManager2.getInstance().getInventory().setClaimListener(tournamentCallback);
    }


    @Override
    public void onLoaded() {

        new ActionCallback.Action() {
            @Override
            public void perform() {
                /**Register every garage bike with the cache**/
                FestCache cache = FestManager2.getInstance().getCache();
                List<FestBikeLevel> bikes = festData.getBikes();

                for(FestBikeLevel bike : bikes) {
                    cache.register(bike.getBike());
                }

                rebuildView();
                activity.refreshTopBar();
                activity.setLoadingVisible(false);
            }
        }.post();
    }

    @Override
    public void onFailed() {

        new ActionCallback.Action() {
            @Override
            public void perform() {
                activity.setLoadingVisible(false);
            }
        }.post();
    }

    @Override
    public void onError() {
        onFailed();
    }

    /**
     * Only raises the flag, for a rank of 1 while the SUPER_BOWL event is active; lower ranks
     * leave an earlier raised flag in place.
     */
    private void checkSuperBowlAchievement(int myTournamentRank) {

        if (myTournamentRank == 1 &&
                    HolidayEvents.isEventActive(activity, Bike.BikeType.SUPER_BOWL)) {

            achievTop1Pending = true;
        }
    }

    @Override
    protected void bindViews() {

        festData = FestManager2.getInstance().getTournaments();

        garageRecycler = (RecyclerView) rootView.findViewById(R.id.Fest_Mode_Garage_RecyclerView);

        selectedCountText = (TextView) rootView.findViewById(R.id.Fest_GarageMode_BikesSelectedText);
    }

    /**Mode actions**/
    public void setCustomSelection(List<FestBikeLevel> selectedBikes, List<FestBikePart> selectedSlots, BikeSelection selection){
        this.mode = GarageMode.CUSTOM;
        this.selectedBikes = selectedBikes;
        this.selectedSlots = selectedSlots;
        this.selection = selection;
    }

    /**
     * buildCatalogSlots sorts the given list in place, so the caller's list is reordered too.
     */
    public void setCatalogFilter(List<Bike.BikeType> catalogBikes, int starFilter){
        this.mode = GarageMode.CATALOG;
        this.starFilter = starFilter;
        this.catalogBikes = catalogBikes;
    }

    @Override
    protected boolean isTabbed() {
        return false;
    }

    @Override
    public void restoreState(final Bundle extras) {
        FestBikeLevel bikeInfo = null;

        FestBikeLevel newBikePart = null;

        if (extras != null) {

            String id = extras.getString("BIKE_ID_MOTOINFO");

            bikeInfo = (id == null ? null : FestManager2.getInstance().getTournaments().getBike(id));


            id = extras.getString("BIKE_ID_MOTOPOWERUP");

            if (id != null) {

                newBikePart =
                        FestManager2.getInstance().getTournaments().getBike(id);
            }
        }

        if (bikeInfo != null) {

            showBikeInfo(bikeInfo);
        } else if (newBikePart != null) {

            showBikePowerUp(newBikePart);
        } else if (mode == GarageMode.DEFAULT) {
            loadGarageData();
        } else {
            rebuildView();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fest_mode_garage_home;
    }

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}

    /**
     * refreshItems must run first, because it creates the adapter that setupRecycler attaches.
     */
    final void rebuildView() {
        refreshItems();
        setupRecycler();
    }

    /**
     * Shows the loading indicator and posts the load with this screen as its listener; onLoaded,
     * onFailed or onError hides it again.
     */
    private void loadGarageData(){

        activity.setLoadingVisible(true);

        new ActionCallback.Action() {
            @Override
            public void perform() {
                FestManager2.getInstance().getTournaments().load(GarageScreen.this);
            }
        }.post();
    }



    @Override
    public String getTitle(){

        FestData myDataBlend = FestManager2.getInstance().getTournaments();

        int numBikes = myDataBlend.getBikeCount();
        int festMin = myDataBlend.getSlotCapacity();

        String final_text = "";
        if(mode == GarageMode.CUSTOM) {
            final_text = activity.getString(R.string.Fest_Mode_Garage_Select);
        }
        else if(mode ==  GarageMode.CATALOG) {
            switch(starFilter){
                case 0:
                    final_text = activity.getString(R.string.Fest_Mode_Garage_Catalog_List_AllBikes);
                    break;
                case 1:
                    final_text = activity.getString(R.string.Fest_Mode_Garage_Catalog_List_1Star);
                    break;
                case 2:
                    final_text = activity.getString(R.string.Fest_Mode_Garage_Catalog_List_2Star);
                    break;
                case 3:
                    final_text = activity.getString(R.string.Fest_Mode_Garage_Catalog_List_3Star);
                    break;
                case 4:
                    final_text = activity.getString(R.string.Fest_Mode_Garage_Catalog_List_4Star);
                    break;
                case 5:
                    final_text = activity.getString(R.string.Fest_Mode_Garage_Catalog_List_5Star);
                    break;
                default:
                    break;
            }
        }
        else if(mode == GarageMode.DEFAULT){
            final_text = activity.getString(R.string.Fest_Mode_Garage_Default, numBikes, festMin);
        }
        else {
            final_text = "";
        }

        return final_text;
    }

    @Override
    public int getTitleColor() {

        FestData myDataBlend = FestManager2.getInstance().getTournaments();

        int numBikes = myDataBlend.getBikeCount();
        int festMin = myDataBlend.getSlotCapacity();

        if (mode == GarageMode.DEFAULT && numBikes > festMin) {

            return activity.getResources().getColor(R.color.red_fest_mode);
        } else {
            return super.getTitleColor();
        }
    }

    private void updateSelectedText(boolean visible, int count){
        if(visible){
            selectedCountText.setVisibility(View.VISIBLE);

            // The label text is followed by the count and a trailing space, for example the label
            // then 3 then a space.
            String selected = activity.getText(R.string.Fest_Mode_Garage_BikesSelected) + Integer.toString(count) + " ";

            selectedCountText.setText(selected);
        } else {
            selectedCountText.setVisibility(View.GONE);
        }
    }


    /**
     * CUSTOM reuses the default slot layout but shows the selected count; the other modes hide the
     * counter.
     */
    private void refreshItems(){
        switch(mode){
            case CUSTOM:
                buildDefaultSlots();
                updateSelectedText(true, selection != null ? selection.getSelectedCount() : 0);
                break;
            case CATALOG:
                buildCatalogSlots();
                updateSelectedText(false, 0);
                break;
            case DEFAULT:
            default:
                buildDefaultSlots();
                updateSelectedText(false, 0);
                break;
        }
    }

    /**
     * Lists from festData are copied before sorting and filtering, so the data object's own lists
     * are not changed.
     */
    private void buildDefaultSlots(){
        List<FestBikeLevel> bikes = festData.getBikes();
        bikes = new ArrayList<>(bikes);
        FestSorter.sortFestBikes(bikes);

        if(selectedBikes != null && !selectedBikes.isEmpty()) {
            // Removal works by equals, so every entry equal to a selected bike is dropped.
            bikes.removeAll(selectedBikes);
        }

        List<FestBikePart> incompleteSlots = festData.getIncompleteBikes();
        incompleteSlots = new ArrayList<>(incompleteSlots);
        FestSorter.sortBikeParts(incompleteSlots);
        if(selectedSlots != null && !selectedSlots.isEmpty()) {
            incompleteSlots.removeAll(selectedSlots);
        }


        List<FestData.Chest> chests = festData.getChests();
        chests = new ArrayList<>(chests);

        int freeSlots = festData.getSlotCapacity();
        // Over capacity every item gets a slot, otherwise the capacity sets the slot count
        int numSlots;
        // Example: capacity 10 with 2 chests, 3 bikes and 1 part gives 10 tiles, with chests at
        // 0-1, bikes at 2-4, the part at 5 and empty slots at 6-9.
        if (festData.getBikeCount() > freeSlots) {
            numSlots = bikes.size() + incompleteSlots.size() + chests.size();
        } else {
            numSlots = freeSlots;
        }

        // The two extra places are for the add-slot and catalog tiles added in DEFAULT mode.
        ArrayList<GarageSlot> slots = new ArrayList<GarageSlot>(numSlots+2);
        //Chests are not available for selection
        int startingSlotIndex = mode == GarageMode.CUSTOM ? chests.size() : 0;
        for(int i = startingSlotIndex; i < numSlots; ++i){
            View.OnClickListener listener = null;

            GarageSlot.Type type = GarageSlot.Type.EMPTY;
            int chestType = 0;
            boolean activesOnly = false;
            int reward = 0;
            FestBikeLevel fullSlotContent = null;
            FestBikePart incompleteSlotContent = null;
            boolean interactible = false;
            boolean selected = false;

            if(i < chests.size()){
                final FestData.Chest chest = chests.get(i);

                type = GarageSlot.Type.CHEST;

                chestType = chest.getType();
                activesOnly = chest.isActiveOnly();
                reward = chest.getReward();


                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new ChestDialog(activity, chest, catalogClickListener, claimClickListener).show();
                    }
                };
            } else if(i >= chests.size() && i < chests.size() + bikes.size()) {
                type = GarageSlot.Type.FULL;

                final FestBikeLevel bike = bikes.get(i - chests.size());
                fullSlotContent = bike;
                // slots.size() is the position this tile will have in the adapter, which differs
                // from i by the chest count in CUSTOM mode.
                listener = new BikeClickListener(bike, slots.size());
                interactible = (mode == GarageMode.CUSTOM);
                // A tile starts selected only in CUSTOM mode with a selection present and
                // canSelectBike true.
                selected = (mode == GarageMode.CUSTOM && selection != null ? selection.canSelectBike(bike) : false);
            } else if(i >= chests.size() + bikes.size() && i < chests.size() + bikes.size() + incompleteSlots.size()) {
                type = GarageSlot.Type.INCOMPLETE;

                FestBikePart part = incompleteSlots.get(i - (chests.size() + bikes.size()));
                incompleteSlotContent = part;
                listener = new SlotClickListener(part, slots.size());
                interactible = (mode == GarageMode.CUSTOM);
                selected = (mode == GarageMode.CUSTOM && selection != null ? selection.canSelectSlot(part) : false);
            }

            // Outside CUSTOM mode, tiles at or above the capacity are disabled; with a capacity of
            // 5 and 7 items, tiles 5 and 6 show but are disabled.
            boolean enabled = (mode == GarageMode.CUSTOM || freeSlots > i);
            GarageSlot slotInfo =
                new GarageSlot(type, listener, chestType, activesOnly, reward, fullSlotContent, incompleteSlotContent, enabled, interactible, selected);
            slots.add(slotInfo);
        }


        // In DEFAULT mode the add-slot and catalog tiles always come last, after any empty or
        // overflow tiles.
        if(mode == GarageMode.DEFAULT){
            View.OnClickListener listener = addSlotClickListener;
            GarageSlot.Type type = GarageSlot.Type.ADD_SLOT;
            GarageSlot slotInfo = new GarageSlot(type, listener, 0, false, 0, (Bike.BikeType) null, null, true, false, false);
            slots.add(slotInfo);

            listener = listClickListener;
            type = GarageSlot.Type.CATALOG;
            slotInfo = new GarageSlot(type, listener, 0, false, 0, (Bike.BikeType) null, null, true, false, false);
            slots.add(slotInfo);
        }

        // The first build creates the adapter that setupRecycler attaches; later builds swap its
        // list and refresh it.
        if(adapter == null)
            adapter = new GarageAdapter(slots);
        else
            adapter.setSlots(slots);
    }

    /**
     * One enabled or locked FULL tile per bike type, sorted by the reversed comparator so lower
     * bonus values come first.
     */
    private void buildCatalogSlots(){
        Collections.sort(catalogBikes, Collections.reverseOrder(sortComparator));

        ArrayList<GarageSlot> slots = new ArrayList<>(catalogBikes.size());
        FestCache cache = FestManager2.getInstance().getCache();
        for(int i = 0;i < catalogBikes.size(); i++){
            GarageSlot.Type type = GarageSlot.Type.FULL;

            Bike.BikeType bt = catalogBikes.get(i);

            View.OnClickListener listener = new CatalogClickListener(bt);
            FestBikePart incompleteSlotContent = null;
            int chestType = 0;
            boolean activesOnly = false;
            int reward = 0;
            boolean interactible = false;
            boolean selected = false;
            // A bike type is enabled unless the cache reports it as locked.
            boolean enabled = !cache.isLocked(catalogBikes.get(i));

            GarageSlot slotInfo = new GarageSlot(type, listener, chestType, activesOnly, reward, bt, incompleteSlotContent, enabled, interactible, selected);
            slots.add(slotInfo);
        }

        if(adapter == null)
            adapter = new GarageAdapter(slots);
        else
            adapter.setSlots(slots);

        // The title depends on starFilter, so it is refreshed whenever the catalog is built.
        context.updateTitle();
    }


    /**
     * The adapter is attached only while the recycler has none; later rebuilds reach the screen
     * through setSlots and notifyDataSetChanged.
     */
    private void setupRecycler() {

        if (garageRecycler != null && garageRecycler.getAdapter() == null) {

            GridLayoutManager layoutManager = new GridLayoutManager(activity.getApplicationContext(), 2, GridLayoutManager.HORIZONTAL, false);
            garageRecycler.setLayoutManager(layoutManager);

            garageRecycler.setHasFixedSize(true);
            garageRecycler.setAdapter(adapter);
            garageRecycler.setItemViewCacheSize(20);
            garageRecycler.setDrawingCacheEnabled(true);
            garageRecycler.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);

        }
    }

    /**
     * Carries one claim's rewards and retry data from the level-up view to the reward selection
     * box, and chains the next claim when that box is dismissed.
     */
    private class LevelUpHandler
            implements PlayerLevelUpAnimationView.OnLevelUpDismissedListener {

        public LevelUpHandler(RewardEntry primaryReward, RewardEntry secondaryReward, Bike.BikeType bikeType, int xp, boolean autoClaim,
                int required, int available, boolean allowVideo, String tournamentId) {

            this.primaryReward = primaryReward;
            this.secondaryReward = secondaryReward;
            this.bikeType = bikeType;
            this.xp = xp;

            this.autoClaim = autoClaim;
            this.required = required;
            this.available = available;
            this.allowVideo = allowVideo;

            this.tournamentId = tournamentId;
        }

        @Override
        public void onDismissed() {

            // Used by the selection box to offer a paid or video retry for this tournament.
            final RetryDialogHandler retryCallback =
                    new RetryDialogHandler(tournamentId, required, available, allowVideo);


            SelectionBoxAnimation.DismissListener onComplete =
                    new SelectionBoxAnimation.DismissListener() {

                        // With the queue empty, an automatic claim fetches fresh results through
                        // claimClickListener and a manual one shows tournaments; otherwise the
                        // next head entry is claimed.
                        @Override
                        public void onDismiss() {

                            activity.setLoadingVisible(true);

                            if (pendingLevels.isEmpty()) {
                                if (autoClaim) {
                                    claimClickListener.onClick(null);
                                } else {
                                    showTournaments();

                                }
                            } else {
                                TournamentResult levelInfo = pendingLevels.getFirst();

                                checkSuperBowlAchievement(levelInfo.getRank());

                                FestManager2.getInstance().getInventory().claimReward(levelInfo.getTournamentId(), tournamentCallback, false, false);
                            }
                        }
                    };

            activity.setLoadingVisible(false);

            // With no primary reward the secondary one is shown, flagged true, so secondaryReward
            // must then be non-null.
            if (primaryReward == null) {
                if (secondaryReward.getType() ==
                            RewardEntry.Type.BIKE) {

                    activity.showSelectionBox(FestManager2.getInstance().getBlends().getDefinition(secondaryReward.getItem()), xp, true, autoClaim, onComplete, retryCallback);
                } else {


                    activity.showSelectionBoxFor(FestManager2.getInstance().getBlends().getPartDefinition("", secondaryReward.getItem(), secondaryReward.getQuantity()), bikeType, xp, true, autoClaim, onComplete, retryCallback);
                }
            } else {
                if (primaryReward.getType()
                        == RewardEntry.Type.BIKE) {
                    activity.showSelectionBox(FestManager2.getInstance().getBlends().getDefinition(primaryReward.getItem()), xp, false, autoClaim, onComplete, retryCallback);
                } else {
                    activity.showSelectionBoxFor(FestManager2.getInstance().getBlends().getPartDefinition("", primaryReward.getItem(), primaryReward.getQuantity()), bikeType, xp, false, autoClaim, onComplete, retryCallback);
                }
            }
        }

        RewardEntry primaryReward;
        RewardEntry secondaryReward;

        String tournamentId;

        Bike.BikeType bikeType;

        int xp;

        boolean autoClaim;

        int required;
        int available;

        boolean allowVideo;
    }

    /**
     * Reports the outcome of a slot purchase started from the add-slot dialog.
     */
    private class PurchaseCallback implements FestData.PurchaseListener {

        @Override
        public void onFailure() {
            new ActionCallback.Action() {
                @Override
                public void perform() {
                    new ConfirmDialog(activity, activity.getString(R.string.Fest_Slot_Buy_Fail_Text), activity.getString(R.string.General_OK), null).show();
                }
            }.post();
        }

        @Override
        public void onNotEnoughGems() {
            new ActionCallback.Action() {
                @Override
                public void perform() {

                    FestData.GemPack gp1 = festData.getGemPack("gempack1");
                    FestData.GemPack gp2 = festData.getGemPack("gempack2");

                    final int gemCount;
                    final String gemId;
                    // The first pack is offered when the shortfall is below its gem count,
                    // otherwise the second; with a shortfall of 20 and a first pack of 50 gems,
                    // the first pack is chosen.
                    if (required < gp1.getGemCount()) {
                        gemCount = gp1.getGemCount();
                        gemId = activity.getString(R.string.Shop_Item_Fest_0GemID);
                    } else {
                        gemCount = gp2.getGemCount();
                        gemId = activity.getString(R.string.Shop_Item_Fest_1GemID);
                    }

                    new NotEnoughGemsDialog(activity, required, gemCount, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.requestPurchase(gemId, "NotEnoughRubiesPopup");
                        }
                    }).show();

                }
            }.post();
        }

        /**
         * Rebuilds so the new capacity shows, and refreshes the gem bar and the title, which
         * includes the capacity in DEFAULT mode.
         */
        @Override
        public void onPurchased(int added) {
            new ActionCallback.Action() {
                @Override
                public void perform() {
                    rebuildView();
                    activity.refreshTopBar();
                    context.updateTitle();
                }
            }.post();
        }

        public PurchaseCallback(int required) {
            this.required = required;
        }

        /**
         * Gem shortfall captured when the purchase was requested.
         */
        private int required;
    }

    /**
     * Builds the retry popup for a reward claim and offers either a gem-paid retry or a rewarded
     * video, depending on allowVideo and whether an ad is ready.
     */
    private class RetryDialogHandler
            implements SelectionBoxAnimation.ClickListenerSetter {

        public RetryDialogHandler(String tournamentId,
                int required, int available, boolean allowVideo) {

            this.tournamentId = tournamentId;
            this.required = required;
            this.available = available;
            this.allowVideo = allowVideo;

        }

        @Override
        public void setListener(final View.OnClickListener backOut) {
            final FestSession inventory = FestManager2.getInstance().getInventory();

            final AdManager adManager = AdManager.getInstance();

            final View.OnClickListener buyEntry = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The gem count is read again at click time, so a balance bought meanwhile
                    // counts.
                    available =
                            FestManager2.getInstance().getTournaments().getGems();

                    if (available < required) {

                        // Passes only the shortfall, for example 30 required with 12 available
                        // gives 18.
                        context.showNotEnoughGems(required - available);
                    } else {

                        dialog.dismiss();

                        // The dialog is dismissed before the claim is retried, and the outcome
                        // again goes to tournamentCallback.
                        inventory.claimReward(tournamentId, tournamentCallback, true, false);
                    }
                }
            };


            final View.OnClickListener watchVideo = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final String videoRateKey = "Tournaments_VideoRetryReward";

                    // On reward, the claim is retried and the listener stored under the same key
                    // is removed so it cannot run twice.
                    final Runnable videoComplete = new Runnable() {
                        @Override
                        public void run() {
                            FestManager2.getInstance().getInventory().retryClaim(tournamentId, true, true);

                            adManager.removeListeners(videoRateKey);
                        }
                    };

                    // The runnable handed to showVideoAd marks a retry as pending and removes the
                    // reward listener.
                    final Runnable olderVersion = new Runnable() {
                        @Override
                        public void run() {
                            FestManager2.getInstance().getInventory().setRetryPending(true);

                            adManager.removeListeners(videoRateKey);
                        }
                    };

                    final Bundle extras =
                            new ActivityExtras.ExtrasBuilder()
                                    .setTournamentId(tournamentId)
                                    .setReturnToActivity(activity.getClass())
                                    .setGameType(GameRenderer.GameType.TOURNAMENT)
                                    .setIsRewardedVideoAd(true)
                                    .setIsRewardedVideoAd(true)
                                    .getBundle();

                    dialog.dismiss();

                    // The reward listener is registered before the ad is requested, so it is in
                    // place by the time the reward arrives.
                    adManager.setOnRewardListener(videoComplete, videoRateKey);

                    adManager.showVideoAd(activity, olderVersion);
                }
            };


            final PopupDialog.Builder diagBuilder = new PopupDialog.Builder(activity);

            diagBuilder.setTexts(activity.getString(R.string.Fest_Chest_Empty_Title), null, activity.getString(R.string.Fest_Chest_Empty_Retry));

            // The video button is offered only when allowed and an ad is ready under the same key;
            // otherwise the gem button shows the required cost.
            if (allowVideo && adManager.getAdsController().isVideoAdReadyToShow("Tournaments_VideoRetryReward", true)) {
                diagBuilder.addButton(rubyButton, false, false, String.format(activity.getString(R.string.Fest_Collect_Retry_Try_Again), ""), watchVideo, true);
            } else {
                diagBuilder.addButton(rubyButton, false, true, String.format(activity.getString(R.string.Fest_Collect_Retry_Try_Again), String.valueOf(required)), buyEntry, true);
            }

            diagBuilder.addButton(cancelButton, false, false, "CANCEL", backOut, false);
            diagBuilder.setBackListener(backOut);

            // Stored in the field so both button handlers can dismiss it; it is set before the
            // dialog is shown and any button can be pressed.
            dialog = diagBuilder.create();

            dialog.setButtonHighlighted(rubyButton, false);

            dialog.show();

        }

        int required;
        int available;

        boolean allowVideo;

        private final String tournamentId;

        /**
         * Button ids passed to addButton and setButtonHighlighted.
         */
        private static final int rubyButton = 1;
        private static final int cancelButton = 2;

        PopupDialog dialog;
    }


}
