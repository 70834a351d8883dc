/*
 * Runs the duel shop: a horizontal list of five gem-pack cards sold through the billing library,
 * plus a card that fills the pot with rubies, all behind an animated loading overlay until player
 * data arrives. onCreateView fills the product id list, builds the cards and starts billing.
 * onResume registers listeners, rebuilds the adapter, shows the overlay and asks for a player
 * refresh; onPlayerUpdated then updates the header, decides whether the pot card is shown and
 * hides the overlay. Billing is a callback chain: started, products (prices), purchases, consume,
 * then a polling handler that refreshes the player. The consumePending, purchaseCheckPending and
 * destroyPending flags tie that chain to the fragment lifecycle.
 */
package com.dorrevo.bikerace.duel.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;
import com.fastmotorrace.xgame.R;
import com.eldatec.libs.billing.BillingListener;
import com.eldatec.libs.billing.BillingManager;
import com.eldatec.libs.billing.PayloadBuilder;
import com.eldatec.libs.billing.ProductInfo;
import com.eldatec.libs.billing.PurchaseInfo;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.activities.ActivityExtras;
import com.dorrevo.bikerace.activities.BaseActivity;
import com.dorrevo.bikerace.activities.BaseFacebookFragment;
import com.dorrevo.bikerace.activities.BitmapCache;
import com.dorrevo.bikerace.activities.BikeRaceApplication;
import com.dorrevo.bikerace.billing.keys.BillingKeys;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.duel.DuelManager2;
import com.dorrevo.bikerace.duel.model.DuelStats;
import com.dorrevo.bikerace.duel.model.ShopItem;
import com.dorrevo.bikerace.fest.FestData;
import com.dorrevo.bikerace.vip.VipManager;
import com.dorrevo.facebook.Avatar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopScreen extends BaseFacebookFragment implements BillingListener, DuelManager2.DuelFragmentListener, DuelManager2.DuelManagerListener, DuelManager2.DuelUpdateListener
{
    private DuelHeaderView headerView;
    private  DuelManager2 duelManager;
    /**
     * Used only for isReady(), both before the refresh in onResume and in the post-purchase
     * polling loop; it is fetched again on every resume.
     */
    private DuelManager duelService;
    private ShopAdapter adapter = null;
    private  RecyclerView recyclerView;

    private View loadingContainer = null;
    private View loadingBike = null;
    private View loadingWheelLeft = null;
    private View loadingWheelRight = null;
    private View loadingText = null;
    private View loadingBackButton = null;
    private ObjectAnimator weelLeftAnimator = null;
    private ObjectAnimator weelRightAnimator = null;

    /**
     * Built once in buildEntries. Indexes 0 to 4 are the gem packs in productIds order and index 5
     * is the pot card with an empty product id. Prices are later written into these same objects.
     */
    ArrayList<ShopItem> entries = null;
    private BillingManager billingManager = null;
    /**
     * Set by onBillingStarted; the buy handler uses it so billing is reported unavailable only
     * after a start has actually succeeded.
     */
    private boolean billingStarted = false;
    /**
     * True from the moment an owned gem pack is sent for consumption until onConsumeFinished.
     * While true, onDestroy defers releasing the billing manager and the post-purchase refresh is
     * held back.
     */
    private boolean consumePending = false;
    /**
     * Set by onConsumeFinished so that the next purchases update, once nothing is left to consume,
     * starts the polling refresh of the player.
     */
    private boolean purchaseCheckPending = false;
    private List<String> productIds = null;
    /**
     * Records that onDestroy ran during a consume, so onConsumeFinished releases the billing
     * manager instead of asking for the purchase list again.
     */
    private boolean destroyPending = false;

    /**
     * Created only for the post-purchase polling; onStop drops its pending callbacks and clears it
     * so nothing runs after the screen stops.
     */
    private Handler handler;
    /**
     * With a 300 ms delay and 10 retries, the poll runs at most 11 times: the first run at 300 ms
     * and the last at about 3.3 s.
     */
    private int retryDelayMs = 300;
    private int maxRetries = 10;
    private int retriesLeft = maxRetries;

    /**
     * Set when onCreateView throws. onResume and onPause then return early and onStop skips
     * unregistering, because no listeners were added.
     */
    private boolean fragmentFailed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.duel_shop_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        try
        {
            duelService = DuelManager.getInstance();
            duelManager = DuelManager.getDuelManager();
            baseActivity2.setDefaultLayoutFont(rootView.findViewById(R.id.Duel_Shop_Root));

            // Order matters: position i holds the product id of gem-pack card i, and buildEntries
            // reads indexes 0 to 4, so exactly five ids are needed here.
            productIds = new ArrayList<>();
            productIds.add(getResources().getString(R.string.Shop_Item_Fest_0GemID));
            productIds.add(getResources().getString(R.string.Shop_Item_Fest_1GemID));
            productIds.add(getResources().getString(R.string.Shop_Item_Fest_2GemID));
            productIds.add(getResources().getString(R.string.Shop_Item_Fest_3GemID));
            productIds.add(getResources().getString(R.string.Shop_Item_Fest_4GemID));

            headerView = (DuelHeaderView) rootView.findViewById(R.id.Duel_Shop_HeaderView);
            headerView.setDuelHeaderInteractor(this);
            headerView.setActivity(new WeakReference<>(baseActivity2));
            // The header first shows the stats already held by the manager; fresher stats arrive
            // later through onPlayerUpdated.
            headerView.update(duelManager.stats);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.Duel_Shop_RecyclerView);

            loadingContainer = rootView.findViewById(R.id.Duel_Shop_LoadingContainer);
            loadingBike = rootView.findViewById(R.id.Duel_Shop_Loading_Bike);
            loadingWheelLeft = rootView.findViewById(R.id.Duel_Shop_Loading_WheelLeft);
            loadingWheelRight = rootView.findViewById(R.id.Duel_Shop_Loading_WheelRight);
            loadingText = rootView.findViewById(R.id.Duel_Shop_Loading_Text);
            loadingBackButton = rootView.findViewById(R.id.Duel_Shop_Loading_BackButton);
            loadingBackButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onLoadData();
                }
            });

            // buildEntries must run after productIds is filled, and initBilling after both,
            // because the cards and the billing setup share the same ids.
            buildEntries();

            initBilling();

        }
        catch (Exception e)
        {
            // Any failure while building the screen, including the IllegalStateException from
            // initBilling, is reported, marks the fragment failed and leaves through the
            // activity's back handling. Errors are reported and rethrown instead.
            ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", e);
            fragmentFailed = true;
            if (baseActivity2 != null)
            {
                baseActivity2.onBackPressed();
            }
        }
        catch (Error er)
        {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", er);
            throw er;
        }
        return rootView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onStart()
    {
        try
        {
            super.onStart();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onStart", e);
        }
        catch (Error er)
        {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onStart", er);
            throw er;
        }
    }

    @Override
    public void onResume()
    {
        try
        {
            super.onResume();

            if (fragmentFailed)
            {
                return;
            }
            duelService = DuelManager.getInstance();
            if (DuelManager.current != null)
                DuelManager.current.addFragmentListener(this);
            duelManager.addListener((DuelManager2.DuelUpdateListener) this);

             // A new adapter is created on every resume because onStop detaches and drops the
             // previous one. It starts by serving all six cards until a player update decides
             // otherwise.
             adapter =  new ShopAdapter(entries);
            setupRecyclerView(adapter);

            // The overlay stays up until onPlayerUpdated or onDuelEnded hides it.
            setLoading(true);

            // A refresh is requested here only when the duel service reports ready; its answer
            // comes back through onPlayerUpdated.
            if(duelService.isReady())
            {
                duelManager.refresh();
            }

            BikeRaceApplication app = (BikeRaceApplication) baseActivity2.getApplication();
            // The screen manager is told about focus only when the window already has it;
            // setRefreshEnabled covers the later case.
            if(baseActivity2.hasWindowFocus())
                app.getSoundtrackController().play();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onResume", e);
        }
        catch (Error er)
        {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onResume", er);
            throw er;
        }
    }

    @Override
    public void onPause()
    {
        try
        {
            super.onPause();
            if (fragmentFailed)
            {
                return;
            }
            // Removes the listener that onResume added to the DuelManager2 instance; the events
            // listener stays registered until onStop.
            DuelManager.getDuelManager().removeListener((DuelManager2.DuelUpdateListener) this);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onPause", e);
        }
        catch (Error er)
        {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onPause", er);
            throw er;
        }
    }

    @Override
    public void onStop()
    {
        try {
            super.onStop();
            if (!fragmentFailed && DuelManager.current != null)
            {
                DuelManager.current.removeFragmentListener(this);
            }

            if (recyclerView != null)
            {
                // Detaching the adapter lets the views release their cards; onResume builds a new
                // adapter anyway.
                recyclerView.setAdapter(null);
                adapter = null;
            }

            if(handler != null)
            {
                // Cancels any queued polling runnable so it cannot touch the managers after the
                // screen has stopped.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onStop", e);
        }
        catch (Error er)
        {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onStop", er);
            throw er;
        }
    }

    @Override
    public void onDestroyView()
    {
        if (weelLeftAnimator != null) weelLeftAnimator.cancel();
        if (weelRightAnimator != null) weelRightAnimator.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            super.onDestroy();
            // While a purchase is being consumed, the billing manager is released once consumption finishes
            if (!consumePending) {
                if (billingManager != null) {
                    billingManager.onDestroy();
                    billingManager = null;
                }
            } else {
                    destroyPending = true;
            }
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onDestroy", e);
        }
        catch (Error er)
        {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onDestroy", er);
            throw er;
        }
    }

    @Override
    public void onLoginStateChanged(boolean enabled)
    {
        if (baseActivity2 != null)
        {
            // Focus is reported only while the activity is in the foreground and refresh is being
            // enabled; disabling does nothing here.
            if (baseActivity2.isActivityResumed() && enabled)
            {
                BikeRaceApplication app = (BikeRaceApplication) baseActivity2.getApplication();
                app.getSoundtrackController().play();
            }
        }
    }

    @Override
    public View getContentView()
    {
        return rootView.findViewById(R.id.Duel_Shop_Root);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public BitmapCache.BackgroundType getBackgroundType()
    {
        return BitmapCache.BackgroundType.DUEL;
    }

    @Override
    public void onLoadData()
    {
        // Going back always replaces this screen with a new MainScreen in the duel container.
        baseActivity2.setFragment(R.id.Duel_Root, new MainScreen());
    }

    private void performFacebookLogin()
    {
        // Replaces this screen with the leagues fragment and passes SHOP as the screen extra;
        // openShop routes here.
        DuelLeaguesFragment duelLeaguesFragment = new DuelLeaguesFragment();
        duelLeaguesFragment.setArguments(new ActivityExtras.ExtrasBuilder().setDuelFragment(DuelActivity.Screen.SHOP).getBundle());
        baseActivity2.setFragment(R.id.Duel_Root, duelLeaguesFragment);
    }

    @Override
    public Dialog createDialog(final int id)
    {
        new ConfirmDialog.MessageDialogListener() {
            @Override
            public void onConfirm() {
                onLoadData();
            }
        };
        Dialog dialog = null;
        // A dialog is built only while the fragment is attached to its activity; otherwise null is
        // returned.
        if ((baseActivity2 != null) && isAdded()) {
            dialog = super.createDialog(id);
        }
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Removing the dialog by id on dismiss makes the activity build it anew the
                    // next time that id is opened.
                    baseActivity2.removeDialog(id);
                }
            });
            return dialog;
        }

        return dialog;
    }

    @Override
    public void onFacebookUserLoaded(Avatar playerInfo)
    {
        if (playerInfo != null)
        {
            // A null avatar leaves the stored profile untouched.
            DuelManager.getInstance().setAvatar(playerInfo);
        }

    }

    @Override
    public void onLeaguesClicked()
    {
            performFacebookLogin();
    }


    @Override
    public void onBackRequested()
    {
        onLoadData();
    }

    private void setLoading(boolean loading)
    {
        // Showing the overlay makes all six views visible and starts two endlessly repeating,
        // linear 650 ms full turns of the wheels. Hiding fades each view out over 200 ms.
        final View[] views  = new View[]
        {
            loadingContainer,
            loadingBike,
            loadingWheelLeft,
            loadingWheelRight,
            loadingText,
            loadingBackButton
        };

        if (loading)
        {
            float fullRotation = 360f;
            int duration = 650;

            for (View view : views)
            {
                view.setVisibility(View.VISIBLE);
            }

            if (weelLeftAnimator != null) weelLeftAnimator.cancel();
            weelLeftAnimator = ObjectAnimator.ofFloat(loadingWheelLeft,
                    "rotation", 0f, fullRotation);
            weelLeftAnimator.setDuration(duration);
            weelLeftAnimator.setRepeatMode(ObjectAnimator.RESTART);
            weelLeftAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            weelLeftAnimator.setInterpolator(new EasingInterpolator(Ease.LINEAR));
            weelLeftAnimator.start();

            if (weelRightAnimator != null) weelRightAnimator.cancel();
            weelRightAnimator = ObjectAnimator.ofFloat(loadingWheelRight,
                    "rotation", 0f, fullRotation);
            weelRightAnimator.setDuration(duration);
            weelRightAnimator.setRepeatMode(ObjectAnimator.RESTART);
            weelRightAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            weelRightAnimator.setInterpolator(new EasingInterpolator(Ease.LINEAR));
            weelRightAnimator.start();
        }
        else
        {
            loadingWheelLeft.clearAnimation();
            loadingWheelRight.clearAnimation();
            if (weelLeftAnimator != null)
            {
                weelLeftAnimator.cancel();
                weelLeftAnimator = null;
            }
            if (weelRightAnimator != null)
            {
                weelRightAnimator.cancel();
                weelRightAnimator = null;
            }

            for (final View target : views)
            {
                target.animate().alpha(0f).setDuration(200).setListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        target.setVisibility(View.GONE);
                        // Alpha is restored after the view is set to GONE, so the next
                        // setLoading(true), which only changes visibility, shows the views fully
                        // opaque.
                        target.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {
                    }
                }).start();
            }
        }
    }

    @Override
    public void onShopClicked()
    {

    }

    @Override
    public void onMessage(String itemId)
    {

    }


    @Override
    public void onStatsUpdated(final DuelStats duelPlayerInfo)
    {
        // Player updates may arrive off the UI thread, so the view work is posted to it.
        this.baseActivity2.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                headerView.update(duelPlayerInfo);
                // The pot card is shown only while the pot is below capacity. For example, amount
                // 3 of capacity 5 shows all six cards, and amount 5 of 5 shows only the five gem
                // packs.
                adapter.setShowAllEntries(duelPlayerInfo.getPotAmount() < duelPlayerInfo.getPotCapacity());
                adapter.notifyDataSetChanged();
                // The overlay is hidden only after the adapter has switched lists, so the user
                // never sees the wrong set of cards.
                ShopScreen.this.setLoading(false);
            }
        });
    }

    @Override
    public void onChestUpdated(com.dorrevo.bikerace.duel.model.DuelChest chest) {}

    @Override
    public void onCannotOpenChest() {}

    @Override
    public void onUpdateChestFailed() {}

    @Override
    public void onUpdatePlayerFailed()
    {
        // A failed player update leaves the overlay up and opens the failure dialog on the
        // activity.
        baseActivity2.openDialog(BaseActivity.DialogType.DUEL_FAILED_TO_UPDATE_PLAYER.ordinal());
    }

    @Override
    public void onShopRequested()
    {

    }

    @Override
    public boolean isMultiplayerReady()
    {
        return false;
    }

    @Override
    public boolean isPaused()
    {
        return false;
    }

    @Override
    public void onCancelProduct(String id)
    {

    }

    @Override
    public void onRefundProduct(String id)
    {

    }


    @Override
    public void onGameStart() { }

    @Override
    public void onResumeGame() {

    }

    @Override
    public boolean processInput(String itemId)
    {
        return false;
    }

    private void buildEntries()
    {
        entries = new ArrayList<ShopItem>();
        for (int i = 1; i <= 5; i++)
        {
            // Gem packs are looked up by the keys gempack1 to gempack5 and paired with productIds
            // by index i − 1; for example, card 0 pairs gempack1 with the first id.
            String currProductId = "gempack" + Integer.toString(i);
            FestData.GemPack pack = DuelManager.getInstance().getGemPack(currProductId);

            entries.add(new ShopItem(i - 1,
                    productIds.get(i - 1),
                    pack.getLabel(),
                    " BUY ", pack.getGemCount()));
        }

        // The missing amount is capacity minus current amount; for example, capacity 10 and amount
        // 4 give 6. It is computed only here, when the screen is created.
        final int quantity =   duelManager.getPotCapacity() - duelManager.getPotAmount() ;
        final int pot = duelManager.getPotFillCost();
        // The empty product id marks this card for the buy handler, which fills the pot with
        // rubies instead of starting a store purchase; the price text is the fill cost.
        entries.add(new ShopItem(5, "", "Fill up pot", Integer.toString(pot),  quantity));

        // Shows the cards at once; onResume replaces this adapter with a new one over the same
        // entries.
        adapter = new ShopAdapter(entries);
        setupRecyclerView(adapter);
    }


    /**
     * Serves one of two lists over the same items: the full list, or a copy without the last (pot)
     * card. setShowAllEntries swaps between them, and callers must call notifyDataSetChanged
     * afterwards.
     */
    public class ShopAdapter extends RecyclerView.Adapter
    {
        private List<ShopItem> visibleEntries;
        private List<ShopItem> allEntries;
        private List<ShopItem> trimmedEntries;

        public ShopCardViewHolder createItemViewHolder(ViewGroup parent, int viewType)
        {
            final View card = LayoutInflater.from(parent.getContext()).inflate(R.layout.duel_shop_card_entry, parent, false);
            baseActivity2.setDefaultLayoutFont(card);
            return new ShopCardViewHolder(card);
        }

        public void bindItemViewHolder(ShopCardViewHolder holder, int position)
        {
            final ShopItem entry =  visibleEntries.get(position);
            holder.bind(baseActivity2, entry, buyClickListener);
        }

        public ShopAdapter(List<ShopItem> entries) {
            // The trimmed list leaves out the last entry (filling up the pot)
            List<ShopItem> trimmedList = new ArrayList(entries);
            // The guard keeps an empty input from failing; in that case both lists are empty.
            if (trimmedList.size() > 0)
            {
                trimmedList.remove(trimmedList.size() -1);
            }
            trimmedEntries = trimmedList;
            allEntries = entries;
            // allEntries and visibleEntries share the caller's list rather than a copy, so price
            // updates to its items appear in the adapter.
            visibleEntries = entries;
        }

        @Override
        public int getItemCount()
        {
            // A null list counts as zero cards instead of failing.
            return (visibleEntries != null) ? visibleEntries.size() : 0;
        }

        public void setShowAllEntries(boolean showAll)
        {
            if (showAll)
            {
                visibleEntries = allEntries;
            }
            else
            {
                visibleEntries = trimmedEntries;
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i)
        {
            return createItemViewHolder(parent, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position)
        {
            bindItemViewHolder((ShopCardViewHolder) viewholder, position);
        }
    }

    private ShopCardViewHolder.OnBuyClickListener buyClickListener = new ShopCardViewHolder.OnBuyClickListener() {
        @Override
        public void onBuyClicked(String productId) {
            // The overlay goes up before anything else; the pot path and the purchase path leave
            // hiding it to later callbacks.
            setLoading(true);

            // An empty product id stands for filling up the pot with rubies
            if (productId == null || productId.isEmpty())
            {
                // The shortfall is fill cost minus rubies. For example, a cost of 50 with 80
                // rubies gives −30, so the pot is filled; a cost of 50 with 20 rubies gives 30,
                // which is passed on to the not-enough-rubies screen.
                final int quantity =   duelManager.getPotFillCost() - duelManager.getRubies();
                if (quantity <= 0)
                {
                    // The manager's cache is invalidated before the fill is requested with no
                    // callback.
                    duelManager.stats.clear();
                    duelManager.fillPot((DuelManager2.DuelUpgradeCallback)null);
                    return;
                }

                final NotEnoughRubiesScreen notEnoughRubiesScreen = new NotEnoughRubiesScreen();
                notEnoughRubiesScreen.setArguments(new ActivityExtras.ExtrasBuilder().setDuelFragment(DuelActivity.Screen.SHOP).setDuelMissingRubies(quantity).getBundle());
                baseActivity2.setFragment(R.id.Duel_Root, notEnoughRubiesScreen);

                return;
            }

            if (billingManager != null) {
                // Billing is reported unavailable when the manager is missing, or when it started
                // and now reports no availability. Before the start has finished, the purchase
                // request is still sent.
                if (!billingManager.checkIfBillingIsAvailable() && billingStarted) {
                    baseActivity2.openDialog(BaseActivity.DialogType.BILLING_UNAVAILABLE.ordinal());
                } else {
                    Map<String, String> tags = new HashMap<String, String>();
                    billingManager.requestPurchase(productId, baseActivity2, "DuelShop", tags);
                }
            } else {
                baseActivity2.openDialog(BaseActivity.DialogType.BILLING_UNAVAILABLE.ordinal());
            }
        }
    };

    private void setupRecyclerView(ShopAdapter adapter)
    {
        // Cards scroll horizontally; the fixed-size flag tells the list that its own size does not
        // change when the items change.
        LinearLayoutManager manager = new LinearLayoutManager(baseActivity2,
                LinearLayoutManager.HORIZONTAL , false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // A view cache of 20 is larger than the six cards, so cards scrolled off screen are kept
        // instead of being bound again.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    @Override
    public void onLoadingStarted()
    {
        // A starting duel covers the shop with the overlay; onDuelEnded hides it on the UI thread.
        setLoading(true);
    }

    @Override
    public void onLoadingFinished()
    {
        baseActivity2.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {setLoading(false); }
        });
    }

    @Override
    public void closeDuel()
    {
        ((DuelActivity) baseActivity2).showOutdatedDialog();
    }

    private void initBilling() {
        // The billing manager is built only once; it is released in onDestroy, or in
        // onConsumeFinished if the destroy was deferred.
        if (billingManager == null) {
            PayloadBuilder payloadBuilder = new PayloadBuilder() {
                @Override
                public Map<String, String> onPayloadRequested()
                {
                    final Map<String, String> map = new HashMap<>();
                    // The player id is read each time the billing library asks for a payload, so
                    // it reflects the manager's current player.
                    map.put("player_id", duelManager.getPlayerId());
                    return map;
                }
            };

            if (!GameConfig.isProfileConfigValid()) {
                // The thrown exception reaches the catch in onCreateView, which marks the fragment
                // failed and leaves the screen.
                throw new IllegalStateException("Check the profile config");
            }

            final GameProgress gameProgress = GameProgress.getInstance();
            final boolean isPaying = !gameProgress.isNonPayingUser();


            // The same five product ids are registered as store products and as the product list,
            // with this fragment as the listener for every billing callback below.
            billingManager = BillingManager.init(baseActivity2)
                    .withGoogle(BillingKeys.getPublicKey(), productIds)
                    .withProducts(productIds)
                    .withAnalytics(ErrorReporter.getInstance().getAnalytics())
                    .withListener(this)
                    .withPayingUser(isPaying)
                    .withPayloadBuilder(payloadBuilder)
                    .withCustomPlayerId(baseActivity2.getInterstitialHelper())
                    .withDebug(GameConfig.isDebug())
                    .build();
        }
    }

    @Override
    public void onProductsUpdateFinished(boolean success)
    {
        // Store prices are copied into the shared entries, so each card shows its price the next
        // time it is bound.
        if (success && billingManager != null)
        {
            // Asking for the purchase list leads to onPurchasesUpdateFinished, which consumes any
            // gem pack the player still owns.
            billingManager.updatePurchasesList();

            for (ShopItem entry: entries)
            {
                ProductInfo product = billingManager.getProduct(entry.getProductId());
                if(product != null)
                {
                    entry.setPrice(product.getPrice());
                }
            }
        }
    }

    @Override
    public void onPurchasesUpdateFinished(boolean success) {
        if (success) {
            if (billingManager != null) {
                final List<PurchaseInfo> purchases = billingManager.getPurchases();
                if (purchases != null) {
                    // Only the first owned sku that is one of the five gem-pack ids is consumed
                    // per pass. After a successful consume, onConsumeFinished asks for the list
                    // again, so owned packs are consumed one per round.
                    for (int i = 0; i < purchases.size(); i++) {
                        final String purchaseSku = purchases.get(i).getSku();
                        if (productIds.contains(purchaseSku)) {
                            consumePending = true;
                            billingManager.consumeProduct(purchaseSku);
                            break;
                        }
                    }
                }
            }
        }

        // Starts the poll only after a consume has finished and no further pack is waiting. The
        // flag is cleared first, so each consume starts at most one poll.
        if (!consumePending && purchaseCheckPending && duelManager != null)
        {
            purchaseCheckPending = false;

            handler = new Handler();
            retriesLeft = maxRetries;

            // Polls until the duel service is ready, then refreshes the player
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    boolean shouldContinue = true;
                    // While the service is not ready, a retry is spent and the runnable reposts
                    // itself. With 10 retries, a service that becomes ready on the third run is
                    // refreshed at about 900 ms.
                    if (duelService.isReady() == false && retriesLeft > 0) {
                        retriesLeft--;
                        handler.postDelayed(this, retryDelayMs);
                        shouldContinue = false;
                    } else if (duelService.isReady() && retriesLeft > 0) {
                        retriesLeft = 0;
                        // The cache is invalidated before the refresh, so the player data is
                        // requested anew after the purchase.
                        duelManager.stats.clear();
                        duelManager.refresh();

                    }

                    // Reached after a refresh, or when retries run out without the service
                    // becoming ready; the handler is then cleared and no further run is queued.
                    if (shouldContinue) {


                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        retriesLeft = 0;
                    }
                }
            }, retryDelayMs);

        }
    }

    @Override
    public void onBillingStarted(boolean success) {
        // A successful start asks for the product list, which continues the chain in
        // onProductsUpdateFinished.
        billingStarted = success;
        if (success && billingManager != null) {
            billingManager.updateProductsList();
        }
    }

    @Override
    public void onPurchaseFinished(PurchaseInfo purchaseInfo, PurchaseResult result) {
        // A purchase that failed leaves nothing to wait for.
        if (result != PurchaseResult.SUCCESS) setLoading(false);
        if (result != null) {
            switch (result) {

                case SKU_INVALID:
                case RECEIPT_INVALID:
                case FAILED:
                    Bundle bundle = null;
                    // The failure dialog gets the sku as an argument when one is known, and null
                    // arguments otherwise.
                    if (purchaseInfo.getSku() != null) {
                        bundle = new Bundle();
                        bundle.putString("productId", purchaseInfo.getSku());
                    }
                    baseActivity2.showDialogWithArgs(BaseActivity.DialogType.PURCHASE_FAILED.ordinal(), bundle);
                    break;

                case PRODUCT_ALREADY_OWNED:
                    baseActivity2.openDialog(BaseActivity.DialogType.PURCHASE_CANCELED_BY_USER.ordinal());
                    break;
                case SUCCESS:
                    if (billingManager != null) {
                        // A successful purchase changes nothing locally; the purchase list request
                        // leads to the consume in onPurchasesUpdateFinished.
                        billingManager.updatePurchasesList();
                    }

                    break;

                default:

                    break;
            }
        }
    }

    @Override
    public void onConsumeFinished(final String sku, boolean wasSuccessfullyConsumed) {
        // Whatever the outcome, the consume is over, and the next purchases update may start the
        // player refresh.
        consumePending = false;
        purchaseCheckPending = true;

        if (wasSuccessfullyConsumed) {
            GameProgress gameProgress = GameProgress.getInstance();
            // A successful consume marks a non-paying user as paying; billing setup in initBilling
            // reads this status.
            if (gameProgress.isNonPayingUser()) {
                gameProgress.setPayingUser();
            }
            if (billingManager != null) {
                // If onDestroy ran during the consume, the manager is released now instead of
                // asking for more purchases.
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
        // Billing exceptions are only reported; the screen state and the overlay are left as they
        // are.
        ErrorReporter.getInstance().reportError(getClass().getName(), "Billing Exception", exception);
    }

    @Override
    public void onSubscriptionExpirationUpdated(PurchaseInfo purchaseInfo) {
        // Subscription expiry times from billing are passed on to the VIP manager.
        VipManager.getInstance().setExpirationTime(purchaseInfo.getSubscriptionExpireTime());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (billingManager != null) {
            // Every activity result is passed to the billing manager while it exists, which lets
            // it finish a purchase flow started from requestPurchase.
            billingManager.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
