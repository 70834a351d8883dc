/*
 * Lists the shop's cards in a horizontal RecyclerView and sells bikes and VIP subscriptions
 * through BillingManager. onCreate builds the cards before billing exists, so every price starts
 * empty. Billing then reports through a chain of callbacks (started, products listed, purchases
 * listed), and each callback makes the next call. Once purchases are listed, each one is granted
 * again, the cards are rebuilt with prices and ownership, and the offer from the extras is bought
 * once. The cards list is the adapter's only data, and refreshCards is the one place that rebuilds
 * it.
 */
package com.dorrevo.bikerace.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.achievements.Achievement;
import com.dorrevo.bikerace.achievements.AchievementList;
import com.dorrevo.bikerace.achievements.AchievementManager;
import com.dorrevo.bikerace.billing.keys.BillingKeys;
import com.dorrevo.bikerace.dialogs.AbilitiesDescriptionDialog;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.fest.BikeAbility;
import com.dorrevo.bikerace.views.CardData;
import com.dorrevo.bikerace.views.NoAdsViewHolder;
import com.dorrevo.bikerace.views.ShopItemViewHolder;
import com.dorrevo.bikerace.vip.VipManager;
import com.dorrevo.engine.graphics.RankingItemData;
import com.eldatec.libs.billing.BillingListener;
import com.eldatec.libs.billing.BillingManager;
import com.eldatec.libs.billing.ProductInfo;
import com.eldatec.libs.billing.PurchaseInfo;
import com.fastmotorrace.xgame.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The shop screen, opened with the offer to show and the activity to go back to. Callers finish
 * themselves when they open it, so going back starts that activity again with the same extras.
 */
public class ShopActivity extends Activity implements BillingListener {

    /**
     * Handed to every bike card's view holder when it binds, so all cards share one instance.
     */
    private final RankingItemData images = new RankingItemData();
    /**
     * Rebuilt from scratch by refreshCards; position 0 is always the restore card, so bike cards
     * start at position 1.
     */
    private final List<CardData> cards = new ArrayList<CardData>();
    private RecyclerView list = null;
    /**
     * Stays null until the end of onCreate, but refreshCards runs before that, which is why
     * getPrice checks it for null.
     */
    private BillingManager billingManager = null;
    /**
     * The offer the shop was opened for: bought once billing has listed the products.
     */
    private String offerId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop);
        ((TextView) findViewById(R.id.Shop_TitleText)).setText(getTitleId());
        ActivityExtras.ExtrasReader extras = new ActivityExtras.ExtrasReader(getIntent().getExtras());
        offerId = extras.getShopOfferId();

        // The adapter has to be set before refreshCards, because refreshCards notifies it through
        // list.getAdapter().
        list = (RecyclerView) findViewById(R.id.Shop_List);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new ShopAdapter());
        refreshCards();
        // Scrolls to the card whose bike ordinal equals the requested center, so a center of 3
        // scrolls to the card of the bike with ordinal 3. The restore card has no bike and is
        // skipped, and if no card matches, the list stays at its start.
        for (int i = 0; i < cards.size(); i++)
            if (cards.get(i).getBike() != null && cards.get(i).getBike().ordinal() == extras.getShopCenter())
                list.scrollToPosition(i);

        // The product ids are the first identifier of each purchasable bike that has one, followed
        // by the three subscription ids; the same list is given to both withGoogle and
        // withProducts.
        List<String> productIds = new ArrayList<String>();
        for (Bike.BikeType bike : Bike.purchasableTypes)
            if (getSku(bike) != null)
                productIds.add(getSku(bike));
        productIds.add(getString(R.string.Shop_Item_Subscription0_ID));
        productIds.add(getString(R.string.Shop_Item_Subscription1_ID));
        productIds.add(getString(R.string.Shop_Item_Subscription2_ID));
        // Building starts billing, and the result comes back in onBillingStarted.
        billingManager = BillingManager.init(this)
                .withGoogle(BillingKeys.getPublicKey(), productIds)
                .withProducts(productIds)
                .withListener(this)
                .withPayingUser(!GameProgress.getInstance().isNonPayingUser())
                .build();
    }

    @Override
    protected void onDestroy() {
        if (billingManager != null)
            billingManager.onDestroy();
        super.onDestroy();
    }

    /**
     * A bike with no identifiers gets a null SKU, which leaves its card unbuyable and its price
     * null.
     */
    private String getSku(Bike.BikeType bike) {
        String[] identifiers = bike.getIdentifiers(this);
        return identifiers.length > 0 ? identifiers[0] : null;
    }

    /**
     * Returns null when billing is not built yet, when the SKU is null or when billing has not
     * listed that product; a null price goes to the card as it is.
     */
    private String getPrice(String sku) {
        ProductInfo product = (billingManager != null && sku != null) ? billingManager.getProduct(sku) : null;
        return product != null ? product.getPrice() : null;
    }

    /**
     * One card for VIP and restoring purchases, then one for each bike the shop sells: owned bikes
     * (or, for a VIP, every premium bike) can be chosen, locked ones bought.
     */
    private void refreshCards() {
        GameProgress progress = GameProgress.getInstance();
        VipManager vip = VipManager.getInstance();
        cards.clear();
        cards.add(new CardData(CardData.CardType.RESTORE_CARD));
        for (final Bike.BikeType bike : Bike.purchasableTypes) {
            final String sku = getSku(bike);
            // A bike counts as owned when it is unlocked, or when it is premium tier and the
            // player subscribes. A locked premium bike is therefore owned by a subscriber but for
            // sale to anyone else, provided it has a SKU.
            final boolean owned = !progress.isBikeLocked(bike) || (vip.isPremiumTier(bike) && vip.isSubscriber());
            // The listener captures owned and sku as they were at this refresh. Selecting a bike
            // rebuilds the cards, which moves the selected mark and renews the captured values.
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (owned) {
                        GameProgress.getInstance().setSelectedBike(bike);
                        refreshCards();
                    } else if (sku != null) {
                        requestPurchase(sku);
                    }
                }
            };
            CardData.OnFestSelectedListener powerListener = new CardData.OnFestSelectedListener() {
                @Override
                public void onSelected(BikeAbility ability) {
                    new AbilitiesDescriptionDialog(ShopActivity.this, ability).show();
                }
            };
            // The offer flag is set when the SKU equals offerId, and the buy flag when the bike is
            // not owned and has a SKU. The selected flag is set only for an owned bike that is
            // also the selected bike.
            CardData card = new CardData(bike, bike.getName(this), bike.getDescription(this), 0,
                    true, false, vip.isPremiumTier(bike), sku != null && sku.equals(offerId), !owned && sku != null,
                    owned, owned && progress.getSelectedBike() == bike, getPrice(sku), null, null, 0, 0,
                    null, click, powerListener, null, null);
            // A bike with an achievement gets a list holding just that one achievement.
            Achievement achievement = AchievementManager.getAchievementForBike(bike);
            if (achievement != null) {
                AchievementList achievements = new AchievementList();
                achievements.getAchievements().add(achievement);
                card.setAchievements(achievements);
            }
            cards.add(card);
        }
        // The whole list is redrawn, because any card's flags or price can change in one refresh.
        list.getAdapter().notifyDataSetChanged();
    }

    private void requestPurchase(String sku) {
        // Every shop purchase is tagged "Shop" with no extra parameters, and its result arrives in
        // onPurchaseFinished.
        billingManager.requestPurchase(sku, this, "Shop", new HashMap<String, String>());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on so that billing can complete a purchase flow that returned to this activity.
        billingManager.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBillingStarted(boolean success) {
        // On failure no products are listed, so prices stay empty and the offer is never bought.
        if (success)
            billingManager.updateProductsList();
        else
            createDialog(this, BaseActivity.DialogType.BILLING_UNAVAILABLE.ordinal(), null).show();
    }

    @Override
    public void onProductsUpdateFinished(boolean success) {
        // Purchases are listed even when the product update failed.
        billingManager.updatePurchasesList();
    }

    @Override
    public void onPurchasesUpdateFinished(boolean success) {
        // Every owned purchase is granted again here, and this is how the restore card's button
        // restores purchases.
        for (PurchaseInfo purchase : billingManager.getPurchases())
            grant(purchase);
        refreshCards();
        // offerId is cleared after the request, so later purchase updates, such as a restore, do
        // not open the offer again.
        if (offerId != null) {
            requestPurchase(offerId);
            offerId = null;
        }
    }

    /**
     * A bought bike becomes the player's and the next race's; a subscription makes the player a VIP
     * until it expires.
     */
    @Override
    public void onPurchaseFinished(PurchaseInfo purchaseInfo, PurchaseResult result) {
        if (result == PurchaseResult.SUCCESS) {
            // Only a bike purchase changes the selection, because grant returns null for a
            // subscription or an unknown SKU.
            Bike.BikeType bike = grant(purchaseInfo);
            if (bike != null)
                GameProgress.getInstance().setSelectedBike(bike);
            refreshCards();
        } else {
            createDialog(this, BaseActivity.DialogType.PURCHASE_FAILED.ordinal(), null).show();
        }
    }

    private Bike.BikeType grant(PurchaseInfo purchase) {
        // A subscription only moves the VIP expiry to the time the purchase reports.
        if (purchase.isSubscription()) {
            VipManager.getInstance().setExpirationTime(purchase.getSubscriptionExpireTime());
            return null;
        }
        // A SKU that matches no bike grants nothing and returns null. This runs for every listed
        // purchase on each purchases update, not only for new purchases.
        Bike.BikeType bike = Bike.BikeType.findByBikeId(this, purchase.getSku());
        if (bike != null) {
            GameProgress.getInstance().unlockBike(bike);
            GameProgress.getInstance().registerBikePurchase(bike);
        }
        return bike;
    }

    @Override
    public void onConsumeFinished(String sku, boolean success) {
    }

    @Override
    public void onException(Exception exception) {
    }

    @Override
    public void onSubscriptionExpirationUpdated(PurchaseInfo purchaseInfo) {
        // Only the VIP expiry is updated here; the cards are not rebuilt until the next refresh.
        grant(purchaseInfo);
    }

    @Override
    public void onRefundProduct(String sku) {
    }

    @Override
    public void onCancelProduct(String sku) {
    }

    private class ShopAdapter extends RecyclerView.Adapter<ShopItemViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // The view type is the card type's ordinal, which onCreateViewHolder compares against
            // to choose the layout.
            return cards.get(position).getType().ordinal();
        }

        @Override
        public ShopItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == CardData.CardType.RESTORE_CARD.ordinal())
                return new NoAdsViewHolder(inflater.inflate(R.layout.shop_noads_item, parent, false));
            return new ShopItemViewHolder(inflater.inflate(R.layout.shop_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ShopItemViewHolder holder, int position) {
            if (holder instanceof NoAdsViewHolder) {
                // The VIP button sells the first subscription id, and its text shows an empty
                // price until billing has listed that product. The last argument to bindButtons is
                // true only when the player does not subscribe.
                final String vipSku = getString(R.string.Shop_Item_Subscription0_ID);
                String price = getPrice(vipSku);
                ((Button) holder.itemView.findViewById(R.id.ShopCard_NoAds_Button)).setText(getString(R.string.Shop_Vip, price != null ? price : ""));
                ((NoAdsViewHolder) holder).bindButtons(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestPurchase(vipSku);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Restoring lists the purchases again, which leads
                        // onPurchasesUpdateFinished to grant them.
                        billingManager.updatePurchasesList();
                    }
                }, !VipManager.getInstance().isSubscriber());
            } else {
                holder.bind(ShopActivity.this, images, cards.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }
    }

    /**
     * Supplies the title that onCreate shows; a subclass can override it to show another title.
     */
    protected int getTitleId() {
        return R.string.Shop_Title;
    }

    /**
     * The shop's purchase messages, for screens that sell on their own: billing unavailable,
     * purchase failed or canceled. Other ids get no dialog.
     */
    public static Dialog createDialog(Activity activity, int id, Bundle args) {
        int message;
        // Ids are DialogType ordinals, and any other id returns null, so a caller must check
        // before calling show. The calls in this class pass only mapped ids.
        if (id == BaseActivity.DialogType.BILLING_UNAVAILABLE.ordinal()) {
            message = R.string.Shop_BillingUnavailable;
        } else if (id == BaseActivity.DialogType.PURCHASE_FAILED.ordinal()) {
            message = R.string.Shop_PurchaseFailed;
        } else if (id == BaseActivity.DialogType.PURCHASE_CANCELED_BY_USER.ordinal()) {
            message = R.string.Shop_PurchaseCanceledByUser;
        } else {
            return null;
        }
        // Each message has a single OK button.
        return new ConfirmDialog(activity, activity.getString(message), activity.getString(R.string.General_OK), null);
    }

    /**
     * Called after a purchase made outside the shop. The shop reads what is owned each time it
     * opens, so nothing is kept that would need refreshing.
     */
    public static void refreshItems() {
    }

    @Override
    public void onBackPressed() {
        // The return target comes from the extras and falls back to MainActivity when none is
        // given. The shop's own extras are passed on to that activity unchanged.
        Bundle extras = getIntent().getExtras();
        Class<?> returnTo = new ActivityExtras.ExtrasReader(extras).getReturnToActivity();
        Intent intent = new Intent(this, returnTo != null ? returnTo : MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        // The shop finishes after starting the target, so it is not left beneath the activity it
        // returned to.
        finish();
    }
}
