/*
 * Fragment shown from a duel when the player lacks rubies: it offers the smallest of five gem
 * packs that covers the shortfall and sells it through BillingManager. onCreateView binds the
 * views, builds the product id list and the billing manager, and reads the return fragment and the
 * missing ruby count from the arguments. The billing callbacks then chain: billing start requests
 * products, product load requests purchases and fills in the offer, and any owned pack found among
 * the purchases is consumed. A tap on the start button requests the purchase, whose result arrives
 * through onActivityResult and onPurchaseFinished, and success or the back button swaps the stored
 * duel fragment back in.
 */
package com.dorrevo.bikerace.duel.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.eldatec.libs.billing.BillingListener;
import com.eldatec.libs.billing.BillingManager;
import com.eldatec.libs.billing.PayloadBuilder;
import com.eldatec.libs.billing.PurchaseInfo;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.activities.ActivityExtras;
import com.dorrevo.bikerace.activities.BaseActivity;
import com.dorrevo.bikerace.activities.BaseFacebookFragment;
import com.dorrevo.bikerace.activities.BikeRaceApplication;
import com.dorrevo.bikerace.activities.BitmapCache;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.duel.DuelManager2;
import com.dorrevo.bikerace.duel.model.UpgradeTimer;
import com.dorrevo.bikerace.fest.FestData;
import com.dorrevo.bikerace.billing.keys.BillingKeys;
import com.dorrevo.bikerace.vip.VipManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotEnoughRubiesScreen
  extends BaseFacebookFragment
  implements BillingListener, DuelManager2.DuelFragmentListener
{
  /**
   * Rubies the player lacks, read from the fragment arguments; zero or less makes updateOffer call
   * returnToDuel.
   */
  private int rubiesNeeded;
  private TextView title;
  private ImageView backButton;
  private View captionContainer;
  private TextView caption1;
  private ImageView captionCoinImage;
  private TextView captionCoinValue;
  private ImageView startButton;
  private TextView startButtonText;
  private ImageView startButtonRuby;
  private TextView startButtonValue;
  private TextView secondCaption;
  private ImageView offerImage;
  /**
   * Offer artwork by pack index; it must stay in step with productIds and the gempack1 to gempack5
   * names, all five long, because updateOffer uses one index i for all three.
   */
  private static final int[] rubyDrawables = { R.drawable.fest_shop_ruby1, R.drawable.fest_shop_ruby2, R.drawable.fest_shop_ruby3, R.drawable.fest_shop_ruby4, R.drawable.fest_shop_ruby5 };
  private DuelManager duelManager;
  private DuelManager2 duelController;
  private UpgradeTimer duelPlayerData;
  /**
   * Fragment passed in through the arguments and put back into Duel_Root by returnToDuel.
   */
  private BaseFacebookFragment duelFragment;
  private BillingManager billingManager = null;
  /**
   * Last availability reported by onBillingStarted, whether true or false; read by the start
   * button listener.
   */
  private boolean billingReady = false;
  /**
   * True from the moment a consume is requested until onConsumeFinished, so onDestroy does not
   * release the manager while a consume is running.
   */
  private boolean consumePending = false;
  /**
   * Empty until updateOffer picks a pack; the start button refuses to buy while it is empty or
   * null.
   */
  private String selectedProductId = "";
  private List<String> productIds = null;
  
  /**
   * Set by onDestroy when it had to defer the release; onConsumeFinished then releases the manager
   * instead of listing purchases again.
   */
  private boolean destroyPending = false;
  
  public NotEnoughRubiesScreen() {}
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Every findViewById below reads rootView, so it is inflated first.
    rootView = inflater.inflate(R.layout.duel_not_enough_rubies_fragment, container, false);
    
    super.onCreateView(inflater, container, savedInstanceState);
    try
    {
      duelManager = DuelManager.getInstance();
      duelController = DuelManager.getDuelController();
      duelPlayerData = duelController.getUpgradeTimer();
      
      // Position in this list is the pack index: entry i sells gempack(i+1). It must be filled
      // before initBillingManager, which hands the list to the manager.
      productIds = new ArrayList();
      productIds.add(getResources().getString(R.string.Shop_Item_Fest_0GemID));
      productIds.add(getResources().getString(R.string.Shop_Item_Fest_1GemID));
      productIds.add(getResources().getString(R.string.Shop_Item_Fest_2GemID));
      productIds.add(getResources().getString(R.string.Shop_Item_Fest_3GemID));
      productIds.add(getResources().getString(R.string.Shop_Item_Fest_4GemID));
      
      // Binds the widget fields; it must run before setStartButtonEnabled and the back button
      // setup, which both use them.
      performFacebookLogin();
      // The button is active at once, but until updateOffer runs selectedProductId is empty, so a
      // tap only shows the billing unavailable dialog.
      setStartButtonEnabled(true);
      
      // Can throw IllegalStateException when the profile config is invalid; the catch below
      // reports it and leaves the screen.
      initBillingManager();
      Bundle arguments = getArguments();
      ActivityExtras.ExtrasReader extrasReader = new ActivityExtras.ExtrasReader(arguments);
      duelFragment = extrasReader.getDuelFragment().createScreen();
      rubiesNeeded = extrasReader.getDuelMissingRubies();
      
      baseActivity2.setDefaultLayoutFont(rootView.findViewById(R.id.Duel_NotEnoughRubies_Root));
      
      backButton.setOnClickListener(backClickListener);
    }
    catch (Exception e)
    {
      // Any failure during setup is reported and the screen is closed through onBackPressed rather
      // than left half built; Errors are reported and rethrown.
      ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", e);
      
      if (baseActivity2 != null) {
        baseActivity2.onBackPressed();
      }
    }
    catch (Error e)
    {
      ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", e);
      throw e;
    }
    
    return rootView;
  }
  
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
    catch (Error e)
    {
      ErrorReporter.getInstance().reportError(getClass().getName(), "onStart", e);
      throw e;
    }
  }
  
  public void onResume()
  {
    try
    {
      super.onResume();
      // Registered here and unregistered in onStop, so duel manager callbacks reach this screen
      // between onResume and onStop.
      if (DuelManager.current != null)
        DuelManager.current.addFragmentListener(this);
      
      BikeRaceApplication app = (BikeRaceApplication)baseActivity2.getApplication();
      // Sound resumes here only if the window already has focus; otherwise onFocusChanged resumes
      // it when focus arrives.
      if (baseActivity2.hasWindowFocus()) {
        app.getSoundtrackController().play();
      }
    } catch (Exception e) {
      ErrorReporter.getInstance().reportError(getClass().getName(), "onResume", e);
    }
    catch (Error e)
    {
      ErrorReporter.getInstance().reportError(getClass().getName(), "onResume", e);
      throw e;
    }
  }
  
  public void onPause()
  {
    try
    {
      super.onPause();
    }
    catch (Exception e)
    {
      ErrorReporter.getInstance().reportError(getClass().getName(), "onPause", e);
    }
    catch (Error e)
    {
      ErrorReporter.getInstance().reportError(getClass().getName(), "onPause", e);
      throw e;
    }
  }
  
  public void onStop()
  {
    try
    {
      super.onStop();
      
      if (DuelManager.current != null) {
        DuelManager.current.removeFragmentListener(this);
      }
    } catch (Exception e) {
      ErrorReporter.getInstance().reportError(getClass().getName(), "onStop", e);
    }
    catch (Error e)
    {
      ErrorReporter.getInstance().reportError(getClass().getName(), "onStop", e);
      throw e;
    }
  }
  
  public void onDetach()
  {
    super.onDetach();
  }
  
  public void onDestroy()
  {
    try
    {
      super.onDestroy();
      
      if (!consumePending)
      {
        if (billingManager != null)
        {
          billingManager.onDestroy();
          billingManager = null;
        }
      }
      else {
        // Release billing once the pending consume has finished
        destroyPending = true;
      }
      
    } catch (Exception e) {
      ErrorReporter.getInstance().reportError(getClass().getName(), "onDestroy", e);
    }
    catch (Error e)
    {
      ErrorReporter.getInstance().reportError(getClass().getName(), "onDestroy", e);
      throw e;
    }
  }
  
  public void onLoginStateChanged(boolean hasFocus)
  {
    // Resumes sound only when focus is gained while the activity is resumed, the counterpart of
    // the focus check in onResume.
    if ((baseActivity2 != null) && (baseActivity2.isActivityResumed()) && (hasFocus)) {
      BikeRaceApplication app = (BikeRaceApplication)baseActivity2.getApplication();
      app.getSoundtrackController().play();
    }
  }
  
  public void onLoadData()
  {
    if (baseActivity2 != null) {
      // Replaces this screen with the stored duel fragment; nothing happens if the fragment has no
      // activity.
      baseActivity2.setFragment(R.id.Duel_Root, duelFragment);
    }
  }
  
  public View getContentView()
  {
    return rootView.findViewById(R.id.Duel_NotEnoughRubies_Root);
  }
  
  public BitmapCache.BackgroundType getBackgroundType()
  {
    return BitmapCache.BackgroundType.DUEL;
  }
  
  public Dialog createDialog(final int dialogId)
  {
    Dialog dialog = null;
    ConfirmDialog.MessageDialogListener dialogListener = new ConfirmDialog.MessageDialogListener() {
      public void onConfirm() {
        onLoadData();
      }
    };
    
    // Custom dialogs are built only while attached to an activity; both custom messages return to
    // the duel on OK, and any other id falls through to the superclass.
    if ((baseActivity2 != null) && (isAdded())) {
      if (dialogId == BaseActivity.DialogType.DUEL_FAILED_TO_FILL_POT.ordinal()) {
        dialog = new ConfirmDialog(baseActivity2, String.format("Failed to fill pot. Please try again later.", new Object[0]), String.format(getString(R.string.General_OK), new Object[0]), dialogListener);
      }
      else if (dialogId == BaseActivity.DialogType.DUEL_FAILED_TO_START_UPGRADE.ordinal()) {
        dialog = new ConfirmDialog(baseActivity2, String.format("Failed to start bike upgrade. Please try again later.", new Object[0]), String.format(getString(R.string.General_OK), new Object[0]), dialogListener);
      }
      else {
        dialog = super.createDialog(dialogId);
      }
    }
    
    if (dialog != null)
    {
      // Removing the dialog by id on dismiss makes the activity build it afresh through
      // createDialog the next time it is shown.
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface arg0) {
          baseActivity2.removeDialog(dialogId);
        }
      });
    }
    
    return dialog;
  }
  
  /**
   * Only looks up the layout's widgets and stores them in fields.
   */
  private void performFacebookLogin()
  {
    title = ((TextView)rootView.findViewById(R.id.Duel_NotEnoughRubies_Title));
    backButton = ((ImageView)rootView.findViewById(R.id.Duel_NotEnoughRubies_BackButton));
    captionContainer = rootView.findViewById(R.id.Duel_NotEnoughRubies_Caption);
    caption1 = ((TextView)rootView.findViewById(R.id.Duel_NotEnoughRubies_Caption1));
    captionCoinImage = ((ImageView)rootView.findViewById(R.id.Duel_NotEnoughRubies_CaptionCoin));
    captionCoinValue = ((TextView)rootView.findViewById(R.id.Duel_NotEnoughRubies_CaptionCoinValue));
    startButton = ((ImageView)rootView.findViewById(R.id.Duel_NotEnoughRubies_StartButton));
    startButtonText = ((TextView)rootView.findViewById(R.id.Duel_NotEnoughRubies_StartButtonText));
    startButtonRuby = ((ImageView)rootView.findViewById(R.id.Duel_NotEnoughRubies_StartButtonRuby));
    startButtonValue = ((TextView)rootView.findViewById(R.id.Duel_NotEnoughRubies_StartButtonValue));
    secondCaption = ((TextView)rootView.findViewById(R.id.Duel_NotEnoughRubies_SecondCaption2));
    offerImage = ((ImageView)rootView.findViewById(R.id.Duel_NotEnoughRubies_OfferImage));
  }
  
  /**
   * Runs once the product list has loaded, since it reads prices through
   * billingManager.getProduct.
   */
  private void updateOffer()
  {
    if (rubiesNeeded <= 0) {
      onLoadData();
      return;
    }
    selectedProductId = "";
    String priceAmount = "";
    String offerAmount = "";
    int gemCount = 0;
    // Offer the first gem pack that covers the missing rubies, or the last one
    for (int i = 0; i < 5; i++)
    {
      int productNum = i + 1;
      String packName = "gempack" + Integer.toString(productNum);
      FestData.GemPack gemPack = DuelManager.getInstance().getGemPack(packName);
      // Example: needing 30 rubies with gempack1 holding 10 gems and gempack2 holding 50 skips i =
      // 0 and stops at i = 1, taking productIds.get(1) and rubyDrawables[1]; if no pack covers the
      // need, i = 4 is taken anyway.
      if (gemPack.getGemCount() < rubiesNeeded && i != 4) {
        continue;
      }
      offerAmount = gemPack.getLabel();
      gemCount = gemPack.getGemCount();
      selectedProductId = productIds.get(i);
      priceAmount = billingManager.getProduct(selectedProductId).getPrice();
      offerImage.setImageDrawable(ContextCompat.getDrawable(baseActivity2, rubyDrawables[i]));
      break;
    }
    
    // The texts come from the pack just chosen, so the shown need, gem count, label and price
    // describe what selectedProductId will buy.
    captionCoinValue.setText(" " + rubiesNeeded + " ");
    startButtonValue.setText(" " + gemCount + " ");
    secondCaption.setText(" " + offerAmount + " ");
    startButtonText.setText(" " + priceAmount + " ");
    
    setStartButtonEnabled(true);
  }
  
  /**
   * Disabling dims the button to 40 percent alpha and removes the click listener, so a dimmed
   * button cannot start a purchase.
   */
  private void setStartButtonEnabled(boolean enabled) {
    if (enabled)
    {
      startButton.setAlpha(1.0F);
      startButton.setOnClickListener(startClickListener);
    }
    else
    {
      startButton.setAlpha(0.4F);
      startButton.setOnClickListener(null);
    }
  }
  
  public void onLoadingStarted()
  {
    setStartButtonEnabled(false);
  }
  
  public void onLoadingFinished()
  {
    setStartButtonEnabled(true);
  }
  
  public void closeDuel() {
    // Requires the hosting activity to be a DuelActivity; the cast throws ClassCastException
    // otherwise.
    DuelActivity duelActivity = (DuelActivity)baseActivity2;
    duelActivity.showOutdatedDialog();
  }
  
  private void initBillingManager() {
    // Builds the manager only once; later calls keep the existing instance.
    if (billingManager == null)
    {
      PayloadBuilder payloadBuilder = new PayloadBuilder() {
        // Every purchase payload carries the duel player id, read when the payload is requested
        // rather than when the manager is built.
        public Map<String, String> onPayloadRequested() {
          Map<String, String> payloadData = new HashMap<String, String>();
          payloadData.put("player_id", duelController.getPlayerId());
          return payloadData;
        }
        
      };
      if (!GameConfig.isProfileConfigValid()) {
        throw new IllegalStateException("Check the profile config");
      }
      
      // Paying status comes from saved progress; onConsumeFinished updates it after a successful
      // consume.
      boolean isPayingUser = !GameProgress.getInstance().isNonPayingUser();
      // Registers this fragment as the listener, so the billing callbacks below receive the
      // manager's events.
      billingManager = BillingManager.init(baseActivity2).withGoogle(BillingKeys.getPublicKey(), productIds).withProducts(productIds).withAnalytics(ErrorReporter.getInstance().getAnalytics()).withListener(this).withPayingUser(isPayingUser).withPayloadBuilder(payloadBuilder).withCustomPlayerId(baseActivity2.getInterstitialHelper()).withDebug(GameConfig.isDebug()).build();
    }
  }
  
  public void onProductsUpdateFinished(boolean productsAvailable)
  {
    if ((productsAvailable) && (billingManager != null)) {
      // Purchases are listed first so any owned pack gets consumed; the offer is then built from
      // the loaded prices.
      billingManager.updatePurchasesList();
      updateOffer();
    }
  }
  
  public void onPurchasesUpdateFinished(boolean purchasesAvailable)
  {
    if ((purchasesAvailable) && (billingManager != null)) {
      List<PurchaseInfo> purchases = billingManager.getPurchases();
      if (purchases != null) {
        // Consumes only the first owned pack from this screen's list per update; onConsumeFinished
        // lists purchases again, which finds the next one.
        for (int i = 0; i < purchases.size(); i++) {
          String sku = ((PurchaseInfo)purchases.get(i)).getSku();
          if (productIds.contains(sku)) {
            consumePending = true;
            billingManager.consumeProduct(sku);
            break;
          }
        }
      }
    }
  }
  
  public void onBillingStarted(boolean billingAvailable)
  {
    billingReady = billingAvailable;
    if ((billingAvailable) && (billingManager != null)) {
      // Products are requested only once billing is reported available.
      billingManager.updateProductsList();
    }
  }
  
  public void onPurchaseFinished(PurchaseInfo purchaseInfo, PurchaseResult result)
  {
    // A null result is ignored entirely, including the balance refresh below.
    if (result != null) {
      switch (result)
      {
      case SKU_INVALID: 
      case RECEIPT_INVALID: 
      case FAILED: 
        Bundle failedExtras = null;
        // The product id is attached to the failure dialog only when the purchase info names a
        // SKU.
        if (purchaseInfo.getSku() != null) {
          failedExtras = new Bundle();
          failedExtras.putString("productId", purchaseInfo.getSku());
        }
        baseActivity2.showDialogWithArgs(BaseActivity.DialogType.PURCHASE_FAILED.ordinal(), failedExtras);
        break;
      case PRODUCT_ALREADY_OWNED: 
        baseActivity2.openDialog(BaseActivity.DialogType.PURCHASE_CANCELED_BY_USER.ordinal());
        break;
      case SUCCESS: 
        // Listing purchases leads to onPurchasesUpdateFinished, which consumes the bought pack.
        if (billingManager != null) {
          billingManager.updatePurchasesList();
        }
        onLoadData();
        break;
      default: 
        break;
      }
      
      // Every non-null result, failures included, refreshes the ruby balance and the duel data.
      duelController.sync();
      duelController.refresh();
    }
  }
  
  public void onConsumeFinished(String sku, boolean consumed)
  {
    // Cleared whether or not the consume worked.
    consumePending = false;
    if (consumed) {
      GameProgress gProgress = GameProgress.getInstance();
      // A successful consume marks a non-paying user as paying.
      if (gProgress.isNonPayingUser()) {
        gProgress.setPayingUser();
      }
      if (billingManager != null) {
        // If onDestroy ran during the consume, the deferred release happens here; otherwise
        // purchases are listed again to consume any further owned pack.
        if (destroyPending)
        {
          billingManager.onDestroy();
          billingManager = null;
        }
        else {
          billingManager.updatePurchasesList();
        }
      }
    }
  }
  
  public void onException(Exception exception)
  {
    ErrorReporter.getInstance().reportError(getClass().getName(), "Billing Exception", exception);
  }
  
  public void onSubscriptionExpirationUpdated(PurchaseInfo purchaseInfo)
  {
    VipManager.getInstance().setExpirationTime(purchaseInfo.getSubscriptionExpireTime());
  }
  
  @Override
  public boolean isMultiplayerReady()
  {
    return false;
  }
  
  @Override
  public boolean processInput(String itemId)
  {
    return false;
  }
  
  @Override
  public boolean isPaused()
  {
    return false;
  }
  
  @Override
  public void onGameStart() {}
  
  @Override
  public void onResumeGame() {}
  
  @Override
  public void showNoInternetError() {}
  
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (billingManager != null) {
      // Forwards activity results so the manager can finish a purchase started by requestPurchase.
      billingManager.handleActivityResult(requestCode, resultCode, intent);
    }
  }
  
  public void onCancelProduct(String sku) {}
  
  public void onRefundProduct(String sku) {}
  
  View.OnClickListener backClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      onLoadData();
    }
  };
  
  View.OnClickListener startClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      // Shows the billing unavailable dialog when no pack is selected, there is no manager, or the
      // manager reports billing unavailable after onBillingStarted reported it ready; otherwise
      // the selected pack is bought.
      if ((selectedProductId == null) || (selectedProductId.isEmpty()) || (billingManager == null) || (!billingManager.checkIfBillingIsAvailable() && (billingReady)))
      {
        baseActivity2.openDialog(BaseActivity.DialogType.BILLING_UNAVAILABLE.ordinal());
      }
      else {
        // The label names this screen as the purchase origin; no extra fields are sent.
        billingManager.requestPurchase(selectedProductId, baseActivity2, "DuelNotEnoughRubies", new HashMap());
      }
    }
  };
}
