/*
 * Runs the bonus wheel shown after a race. A tap starts a spin, and a second tap or a timeout of
 * 30 to just under 32 seconds picks a 40 or 50 discount. A results panel then offers three bikes
 * at that discount through the billing manager. The spin is a state machine in spinState, shared
 * by the click listener, onPause/onResume and a SpinRunnable that reposts itself on the wheel view
 * each frame and rotates wheelMatrix around the view center. When it reaches FINISHED, a
 * BlinkRunnable flashes the result art and shows the panel. Billing callbacks chain from start to
 * product list to purchase list, then unlock bikes already bought; cancel or refund callbacks lock
 * them again.
 */
package com.dorrevo.bikerace.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.eldatec.libs.billing.BillingListener;
import com.eldatec.libs.billing.BillingManager;
import com.eldatec.libs.billing.PurchaseInfo;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.Bike.BikeType;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.bikerace.achievements.AchievementManager;
import com.dorrevo.bikerace.billing.keys.BillingKeys;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.activities.ActivityExtras.ExtrasBuilder;
import com.dorrevo.bikerace.activities.ActivityExtras.ExtrasReader;
import com.dorrevo.bikerace.track.WorldCatalog;
import com.dorrevo.bikerace.vip.VipManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BonusRoundActivity extends BaseActivity implements BillingListener {
	
	/**
	 * Per discount, the [start, end] arcs of the wheel as fractions of a full turn;
	 * isOnDiscountSegment uses them to decide where the wheel may stop.
	 */
	private final static Map<Integer, PointF[]> fullAngleRanges;
	/**
	 * Coarser arcs used only to choose which discount is won from the angle at the moment stopping
	 * begins.
	 */
	private final static Map<Integer, PointF[]> partialAngleRanges;
	
	static {
		Map<Integer, PointF[]> full = new HashMap<Integer, PointF[]>();
		// Example: 40 maps to 0.25–0.35 and 0.75–0.85, that is 90°–126° and 270°–306°; 10 covers
		// the wrap at 0° through its 0.00–0.05 and 0.95–1.00 pairs.
		full.put(10, new PointF[] {new PointF(0.00f, 0.05f), new PointF(0.45f, 0.55f), new PointF(0.95f, 1.00f)});
		full.put(20, new PointF[] {new PointF(0.15f, 0.25f), new PointF(0.65f, 0.75f)});
		full.put(30, new PointF[] {new PointF(0.35f, 0.45f), new PointF(0.85f, 0.95f)});
		full.put(40, new PointF[] {new PointF(0.25f, 0.35f), new PointF(0.75f, 0.85f)});
		full.put(50, new PointF[] {new PointF(0.05f, 0.15f), new PointF(0.55f, 0.65f)});
		fullAngleRanges = Collections.unmodifiableMap(full);
		
		Map<Integer, PointF[]> partial = new HashMap<Integer, PointF[]>();
		// Together the 50 and 40 pairs tile 0.0 to 1.0 with no gap, so any angle in [0, 360) maps
		// to 40 or 50. Each full 40 or 50 arc lies inside a partial arc of the same key, e.g.
		// 0.25–0.35 inside 0.20–0.40.
		partial.put(50, new PointF[] {new PointF(0.00f, 0.20f), new PointF(0.40f, 0.70f), new PointF(0.90f, 1.00f)});
		partial.put(40, new PointF[] {new PointF(0.20f, 0.40f), new PointF(0.70f, 0.90f)});
		partialAngleRanges = Collections.unmodifiableMap(partial);
	}
	
	private View.OnClickListener spinClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The first tap creates the spin task at 480 degrees per second and swaps in the stop
			// icon. A second tap only moves the state to SEARCHING_STOP, which the running task
			// reads on its next frame; later taps fall to default and do nothing.
			switch (spinState) {
			case NOT_STARTED:
				spinButton.setImageResource(R.drawable.spin_btn_stop);
				spinState = SpinState.STARTED;
				spinTask = new SpinRunnable(480f);
				wheelView.post(spinTask);
				break;
			case STARTED:
				spinState = SpinState.SEARCHING_STOP;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Asks for confirmation before leaving the results panel; confirming goes on through
	 * continueAfterBonus. onExitRequested calls this with a null view, which works because the
	 * view argument is never read.
	 */
	private View.OnClickListener discountDialogListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Resources res = getResources();
			ConfirmDialog dialog = new ConfirmDialog(BonusRoundActivity.this, res.getString(R.string.BonusRound_Discount_Dialog_Description), 
				res.getString(R.string.BonusRound_Discount_Dialog_Button1), res.getString(R.string.BonusRound_Discount_Dialog_Button2), 
				null, new ConfirmDialog.MessageDialogListener() {
					@Override
					public void onConfirm() {
						continueAfterBonus();
					}
				});
			dialog.show();
		}
	};
	
	private GameProgress profile;
	private ErrorReporter appServices;
	private View wheelContainer;
	private View resultPanel;
	private ImageView wheelView;
	private Bitmap baseWheelBitmap;
	private Bitmap resultWheelBitmap;
	private Bitmap scaledWheelBitmap;
	private ImageView spinButton;
	private ImageView discountImage;
	private View ghostButton;
	private View ultraButton;
	private View superButton;
	private TextView ghostLockedLabel;
	private TextView ultraLockedLabel;
	private TextView superLockedLabel;
	private TextView discountTextTop;
	private TextView discountTextMiddle;
	private TextView discountTextBottom;
	
	/**
	 * Zero until the first layout pass with a non-empty wheel view; rotation uses half of these as
	 * its pivot.
	 */
	private int wheelWidth = 0;
	private int wheelHeight = 0;
	private int worldIndex;
	private int levelIndex;
	/**
	 * Holds the centering translation plus every rotation applied so far; the layout callback and
	 * the spin task both post onto it.
	 */
	private Matrix wheelMatrix;
	/**
	 * -1 until the spin picks a discount, then 40 or 50.
	 */
	private int wonDiscount = -1;
	/**
	 * Set once the results panel is visible; exit requests only open the confirm dialog after
	 * this.
	 */
	private boolean discountShown = false;
	private BillingManager billingManager;
	/**
	 * Set by onBillingStarted; requestPurchase refuses purchases until it is true.
	 */
	private boolean billingAvailable;
	private boolean bonusUnlocked;
	
	/**
	 * Shared between the click listener, lifecycle callbacks and the spin task; only FINISHED
	 * survives a pause.
	 */
	private SpinState spinState = SpinState.NOT_STARTED;
	/**
	 * Kept so onPause can turn the wheel back to its start before a new task replaces it.
	 */
	private SpinRunnable spinTask = null;
	/**
	 * Starts true and is cleared in onResume. Both runnables return without reposting while it is
	 * set, which ends their frame loops.
	 */
	private boolean paused = true;
	
	private void startLevel() {
		// The next race is the phase after the one just played, in the same world, as a
		// single-player game.
		Bundle b = new ExtrasBuilder().setWorldSelected(worldIndex).setPhaseSelected(levelIndex + 1)
				.setGameType(GameRenderer.GameType.SINGLE_PLAYER).setIntentCreationTimeNow().getBundle();
		Intent i = new Intent();
		i.setClass(BonusRoundActivity.this, PlayActivity.class);
		i.putExtras(b);
		startActivityAndFinish(i, R.anim.hold, R.anim.hold);
	}
	
	private void openLevelSelect() {
		Bundle b = new ExtrasBuilder().setWorldSelected(worldIndex).getBundle();
		Intent i = new Intent();
		i.setClass(BonusRoundActivity.this, LevelSelectionActivity.class);
		i.putExtras(b);
		// The level list the race was started from is replaced.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityAndFinish(i, R.anim.hold, R.anim.hold);
	}
	
	/**
	 * bonusUnlocked is true when levelIndex has reached the world's limit; then there is no next
	 * phase to start, so level selection opens instead.
	 */
	private void continueAfterBonus() {
		if (bonusUnlocked) {
			openLevelSelect();
		} else {
			startLevel();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// Basic layout initialization
			super.onCreate(savedInstanceState);
			
			profile = GameProgress.getInstance();
			appServices = ErrorReporter.getInstance();
			
			ExtrasReader bundle = new ExtrasReader(getIntent().getExtras());
			worldIndex = bundle.getWorldSelectedOrFirst();
			levelIndex = bundle.getPhaseSelectedOrFirst();
			// Example: with a world limit of 10, levelIndex 10 or more sends the player to level
			// selection when leaving, and lower values start phase levelIndex + 1.
			bonusUnlocked = levelIndex >= WorldCatalog.getWorldLimit(worldIndex);
			
			setContentView(R.layout.bonus_round);
			
			//Billing initialization
			initBilling();
			
			// Initialize background
			ImageView background = (ImageView) findViewById(R.id.bonusround_background);
			background.setImageDrawable(BitmapCache.getInstance().acquire(BitmapCache.BackgroundType.SPIN_ROULLETE));
			
			// Initialize wheel view
			wheelView = (ImageView) findViewById(R.id.bonusround_wheel);
			baseWheelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spin_wheel);
			// The first layout pass with a non-zero size scales the wheel to a min(width, height)
			// square and centers it; the size check keeps later layout passes from redoing this.
			wheelView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (wheelHeight == 0 || wheelWidth == 0) {
							wheelHeight = wheelView.getHeight();
							wheelWidth = wheelView.getWidth();
							Matrix m = new Matrix();
							// Width and height are each scaled to the shorter view side, so the
							// bitmap becomes square. Example: a 600×800 view and a 300×300 bitmap
							// give scale 2 and a 600×600 bitmap.
							m.postScale((float) Math.min(wheelWidth, wheelHeight) / baseWheelBitmap.getWidth(), 
									(float) Math.min(wheelWidth, wheelHeight) / baseWheelBitmap.getHeight());
							scaledWheelBitmap = Bitmap.createBitmap(baseWheelBitmap, 0, 0, baseWheelBitmap.getWidth(), 
									baseWheelBitmap.getHeight(), m, false);
							resultWheelBitmap = scaledWheelBitmap;
							
							// Integer halves center the bitmap in the view. In the 600×800 example
							// dx = 300 − 300 = 0 and dy = 400 − 300 = 100.
							float dx = wheelWidth/2 - scaledWheelBitmap.getWidth()/2;
							float dy = wheelHeight/2 - scaledWheelBitmap.getHeight()/2;						
							
							// wheelMatrix is assigned later in onCreate, but this callback runs
							// only after layout, so the matrix exists by then.
							wheelMatrix.postTranslate(dx, dy);
							wheelView.setImageBitmap(scaledWheelBitmap);
							wheelView.setImageMatrix(wheelMatrix);
						}
					}
				});
			
			spinButton = (ImageView) findViewById(R.id.bonusround_button);
			spinButton.setOnClickListener(spinClickListener);
			
			wheelContainer = (View) findViewById(R.id.bonusround_wheel_container);
			resultPanel = (View) findViewById(R.id.bonusround_results);
			View panelButton = (View) findViewById(R.id.bonusround_panel_button);
			panelButton.setOnClickListener(discountDialogListener);
			
			discountImage = (ImageView) findViewById(R.id.bonusround_discount);
			
			ghostButton = (View) findViewById(R.id.bonusround_buyghost);			
			ultraButton = (View) findViewById(R.id.bonusround_buyultra);
			superButton = (View) findViewById(R.id.bonusround_buysuper);
			
			discountTextTop = (TextView) findViewById(R.id.bonusround_discount_text_top);
			discountTextMiddle = (TextView) findViewById(R.id.bonusround_discount_text_middle);
			discountTextBottom = (TextView) findViewById(R.id.bonusround_discount_text_bottom);
			
			ghostLockedLabel = (TextView) findViewById(R.id.bonusround_ghost_locked_label);
			ultraLockedLabel = (TextView) findViewById(R.id.bonusround_ultra_locked_label);
			superLockedLabel = (TextView) findViewById(R.id.bonusround_super_locked_label);
			
			// Needs profile and all three button/label pairs, so it runs after every findViewById
			// above.
			refreshBikeLocks();
			
			// A reset matrix matches the new spin task, whose tracked angle starts at 0.
			if (wheelMatrix == null) {
				// Instantiate matrix if needed
				wheelMatrix = new Matrix();
			} else {
				// Reset matrix
				wheelMatrix.reset();
			}
			
			setDefaultLayoutFont(this.getContentView());
		} catch (Exception e) {
			// Any exception during setup is reported and the screen is closed through the back
			// path; Errors are reported and rethrown.
			ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", e);
			onBackPressed();
		} catch (Error e) {
			ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", e);
			throw e;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		
		// An unfinished spin cannot survive a pause, so the button returns to its spin state for a
		// fresh tap. A finished spin replays the blink, which ends by showing the results panel
		// again.
		if (spinState != SpinState.FINISHED) {
			spinState = SpinState.NOT_STARTED;
			spinButton.setVisibility(View.VISIBLE);
			spinButton.setImageResource(R.drawable.spin_btn_spin);
		} else if (wheelView != null) {
			wheelView.post(new BlinkRunnable());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		
		// Settling rotates by 360 minus the tracked angle, bringing the total rotation to a whole
		// turn. Dropping the task then lets the next tap start over from angle 0.
		if (spinState != SpinState.FINISHED) {
			spinState = SpinState.NOT_STARTED;
			
			if (spinTask != null) {
				spinTask.settleWheel();
				spinTask = null;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
			
			if (billingManager != null) {
				billingManager.onDestroy();
			}
			
			// This releases the wheel background from onCreate; BaseActivity releases the screen
			// background at onStop.
			BitmapCache cache = BitmapCache.getInstance();
			// The background acquired in onCreate is released here, once, at the end of the
			// activity's life.
			cache.release(BitmapCache.BackgroundType.SPIN_ROULLETE);
			
		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(getClass().getName(), "onDestroy", e);
		} catch (Error e) {
			ErrorReporter.getInstance().reportError(getClass().getName(), "onDestroy", e);
			throw e;
		}
	}
	
	/**
	 * Shows the results panel. Only 40 and 50 get purchase listeners bound to the matching
	 * discounted product IDs for the three bikes.
	 */
	private void showDiscountResult() {
		// Switches the screen background to DEFAULT; BaseActivity releases it at onStop.
		setBackground(BitmapCache.BackgroundType.DEFAULT);
		
		discountShown = true;
		wheelContainer.setVisibility(View.INVISIBLE);
		resultPanel.setVisibility(View.VISIBLE);
		if (wonDiscount == 40) {
			discountImage.setImageResource(R.drawable.spin_txt_40);
			ghostButton.setOnClickListener(new PurchaseClickListener(getString(R.string.Shop_Item_BikeGhostID_Discount40)));
			ultraButton.setOnClickListener(new PurchaseClickListener(getString(R.string.Shop_Item_BikeUltraID_Discount40)));
			superButton.setOnClickListener(new PurchaseClickListener(getString(R.string.Shop_Item_BikeSuperID_Discount40)));
		} else if (wonDiscount == 50) {
			discountImage.setImageResource(R.drawable.spin_txt_50);
			ghostButton.setOnClickListener(new PurchaseClickListener(getString(R.string.Shop_Item_BikeGhostID_Discount50)));
			ultraButton.setOnClickListener(new PurchaseClickListener(getString(R.string.Shop_Item_BikeUltraID_Discount50)));
			superButton.setOnClickListener(new PurchaseClickListener(getString(R.string.Shop_Item_BikeSuperID_Discount50)));
		}
		
		// The same formatted text, with the won discount filled in, goes on all three bike
		// buttons.
		String discountBtnText = String.format(getResources().getString(R.string.BonusRound_Discount_Button),
			wonDiscount);
		discountTextTop.setText(discountBtnText);
		discountTextMiddle.setText(discountBtnText);
		discountTextBottom.setText(discountBtnText);
	}
	
	@Override
	protected BitmapCache.BackgroundType createBackground() {
		return BitmapCache.BackgroundType.SPIN;
	}
	
	@Override
	protected View getContentView()
	{
		return findViewById(R.id.background);
	}
	
	/**
	 * While the wheel is still shown this does nothing, so exit requests are ignored until the
	 * results panel is up.
	 */
	@Override
	protected void onExitRequested() {
		if (discountShown) {
			discountDialogListener.onClick(null);
		}
	}
	
	// =====================================================================================
	//  Shop view dialogs
	// =====================================================================================
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// GDPR dialogs come from the base class; every other id is built by the shop's shared
		// dialog factory.
		if (id == DialogType.GDPR.ordinal()) {
			return super.onCreateDialog(id);
		}
		
		return ShopActivity.createDialog(this, id, null);		
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// The GDPR branch calls the one-argument super method, so args are not passed on for that
		// dialog.
		if (id == DialogType.GDPR.ordinal()) {
			return super.onCreateDialog(id);
		}
		
		return ShopActivity.createDialog(this, id, args);
	}
	
	@Override
	protected boolean handleDialogAction(String spinKey) {
		return false;
	}
	
	// =====================================================================================
	//  Billing
	// =====================================================================================
	
	private void initBilling() {
		try {
			// The null check keeps billing from being built twice; billing may also be turned off
			// in config. If anything here throws, billingManager stays null, and the buy buttons
			// then show the purchase-failed dialog through requestPurchase.
			if (billingManager == null && GameConfig.isBillingEnabled()) {
				// Get all product IDs of bike items
				LinkedList<String> consumableSkus = new LinkedList<String>();
				Bike.BikeType[] allBikes = Bike.BikeType.values();
				
				for (Bike.BikeType bike : allBikes) {
					// Every identifier of every bike type is registered, including the discounted
					// variants used on this screen.
					String[] skus = bike.getIdentifiers(this);
					for (String sku : skus) {
						consumableSkus.add(sku);
					}
				}
				
				if (!GameConfig.isProfileConfigValid()) {
					throw new IllegalStateException("Check the profile config");
				}
				
				// Initialize the billing manager
				boolean payingUser = !GameProgress.getInstance().isNonPayingUser();
				// Paying-user status, analytics and the player id are handed to the billing
				// manager when it is built.
				billingManager = BillingManager.init(this)
						.withGoogle(BillingKeys.getPublicKey(), consumableSkus)
						.withProducts(consumableSkus)
						.withAnalytics(ErrorReporter.getInstance().getAnalytics())
						.withListener(this)
						.withPayingUser(payingUser)
						.withCustomPlayerId(getInterstitialHelper())
						.withDebug(GameConfig.isDebug()).build();
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(getClass().getName(), "initShopData", e);
		} catch (Error e) {
			ErrorReporter.getInstance().reportError(getClass().getName(), "initShopData", e);
			throw e;
		}
	}
	
	/**
	 * A bike that is no longer locked has its buy button hidden and its label shown. Nothing here
	 * shows the buttons again, so a bike locked later stays hidden until the screen is recreated.
	 */
	private void refreshBikeLocks() {
		if (!profile.isBikeLocked(Bike.BikeType.GHOST)) {
			ghostButton.setVisibility(View.GONE);
			ghostLockedLabel.setVisibility(View.VISIBLE);
		}
		
		if (!profile.isBikeLocked(Bike.BikeType.ULTRA)) {
			ultraButton.setVisibility(View.GONE);
			ultraLockedLabel.setVisibility(View.VISIBLE);
		}
		
		if (!profile.isBikeLocked(Bike.BikeType.SUPER)) {
			superButton.setVisibility(View.GONE);
			superLockedLabel.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onProductsUpdateFinished(boolean success) {
		if (billingManager != null) {
			billingManager.updatePurchasesList();
		}
	}
	
	@Override
	public void onPurchasesUpdateFinished(boolean success) {
		restorePurchases();
	}
	
	@Override
	public void onBillingStarted(boolean success) {
		billingAvailable = success;
		if (success && billingManager != null) {
			billingManager.updateProductsList();
		}
	}
	
	@Override
	public void onPurchaseFinished(PurchaseInfo purchaseInfo, PurchaseResult result) {
		// SUCCESS unlocks the bike. FAILED and SKU_INVALID show the failure dialog, with the
		// product id when one is known. PRODUCT_ALREADY_OWNED opens the canceled-by-user dialog.
		// Any other result is ignored.
		switch (result) {
		case SUCCESS:
			handlePurchasedSku(purchaseInfo.getSku());
			break;
		case FAILED:
		case SKU_INVALID:
			Bundle failedArgs = null;
			if (purchaseInfo.getSku() != null) {
				failedArgs = new Bundle();
				failedArgs.putString("productId", purchaseInfo.getSku());
			}
			showDialogWithArgs(DialogType.PURCHASE_FAILED.ordinal(), failedArgs);
			break;
		case PRODUCT_ALREADY_OWNED:
			openDialog(DialogType.PURCHASE_CANCELED_BY_USER.ordinal());
			break;
		}
	}

	@Override
	public void onCancelProduct(String purchaseInfo) {
		grantPurchasedBike(purchaseInfo);
	}
	
	@Override
	public void onRefundProduct(String purchaseInfo) {
		grantPurchasedBike(purchaseInfo);
	}
	
	@Override
	public void onException(Exception exception) {
		ErrorReporter.getInstance().reportError(getClass().getName(), "Billing Exception", exception);
	}
	
	@Override
	public void onSubscriptionExpirationUpdated(PurchaseInfo info) {
		VipManager.getInstance().setExpirationTime(info.getSubscriptionExpireTime());
	}

	@Override
	public void onConsumeFinished(String skuId, boolean success) {}
	
	/**
	 * Maps the regular, 40 and 50 IDs of each bike to that bike, unlocks it, then refreshes this
	 * screen's buttons and the shop's item list even when the product is unknown.
	 */
	private void handlePurchasedSku(String sku) {
		try {
			Resources res = getResources();
			if (sku.equals(res.getString(R.string.Shop_Item_BikeGhostID)) ||
					sku.equals(res.getString(R.string.Shop_Item_BikeGhostID_Discount40)) ||
					sku.equals(res.getString(R.string.Shop_Item_BikeGhostID_Discount50))) {
				grantBike(sku, BikeType.GHOST);
			} else if (sku.equals(res.getString(R.string.Shop_Item_BikeUltraID)) ||
					sku.equals(res.getString(R.string.Shop_Item_BikeUltraID_Discount40)) ||
					sku.equals(res.getString(R.string.Shop_Item_BikeUltraID_Discount50))) {
				grantBike(sku, BikeType.ULTRA);
			} else if (sku.equals(res.getString(R.string.Shop_Item_BikeSuperID)) ||
					sku.equals(res.getString(R.string.Shop_Item_BikeSuperID_Discount40)) ||
					sku.equals(res.getString(R.string.Shop_Item_BikeSuperID_Discount50))) {
				grantBike(sku, BikeType.SUPER);
			} else {
				appServices.reportMessage("onProductPurchase", "Invalid product: " + sku);
			}
			
			refreshBikeLocks();
			
			ShopActivity.refreshItems();
		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(getClass().getName(), "onProductPurchased", e);
		} catch (Error e) {
			ErrorReporter.getInstance().reportError(getClass().getName(), "onProductPurchased", e);
			throw e;
		}
	}
	
	/**
	 * Despite its name, this revokes a bike. It resolves the bike from any of its three IDs, moves
	 * the selection to REGULAR if that bike was selected, and locks it.
	 */
	private void grantPurchasedBike(String bikeSku) {
		try {
			Resources res = getResources();
			BikeType productBike = null;
			BikeType bikeSet = profile.getSelectedBike();
			boolean isGhost = bikeSku.equals(res.getString(R.string.Shop_Item_BikeGhostID)) ||
					bikeSku.equals(res.getString(R.string.Shop_Item_BikeGhostID_Discount40)) ||
					bikeSku.equals(res.getString(R.string.Shop_Item_BikeGhostID_Discount50));
			
			String achievGroup = null;
			// Resolve the bike of the product; the ghost bike also has an achievement group
			if (isGhost) {
				productBike = BikeType.GHOST;
				achievGroup = "AchievGroupBike";
			} else if (bikeSku.equals(res.getString(R.string.Shop_Item_BikeUltraID)) ||
					bikeSku.equals(res.getString(R.string.Shop_Item_BikeUltraID_Discount40)) ||
					bikeSku.equals(res.getString(R.string.Shop_Item_BikeUltraID_Discount50))) {
				productBike = BikeType.ULTRA;
			} else if (bikeSku.equals(res.getString(R.string.Shop_Item_BikeSuperID)) ||
					bikeSku.equals(res.getString(R.string.Shop_Item_BikeSuperID_Discount40)) ||
					bikeSku.equals(res.getString(R.string.Shop_Item_BikeSuperID_Discount50))) {
				productBike = BikeType.SUPER;
			} else {
				appServices.reportMessage("onProductPurchase", "Invalid product: " + bikeSku);
			}
			
			if (productBike != null) {
				if (bikeSet == productBike) {
					// The revoked bike is selected, fall back to the regular bike
					profile.setSelectedBike(BikeType.REGULAR);
				}
				
				profile.lockBike(productBike);
				
				// Only the ghost bike sets achievGroup, so only its revocation re-checks the bike
				// achievement group.
				if (achievGroup != null) {
					// Re-evaluate the bike achievement group
					AchievementManager achievMgr = AchievementManager.getInstance(getApplicationContext());
					achievMgr.checkGroup(achievMgr.getGroup(achievGroup), false);
				}
				
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(getClass().getName(), "onProductPurchased", e);
		} catch (Error e) {
			ErrorReporter.getInstance().reportError(getClass().getName(), "onProductPurchased", e);
			throw e;
		}
	}
	
	/**
	 * Only acts on a locked bike, so a repeated success callback for a bike already owned shows no
	 * second completion dialog. It saves the profile after unlocking and selecting the bike.
	 */
	private void grantBike(String sku, BikeType bikeType) {
		if (profile.isBikeLocked(bikeType)) {
			profile.unlockBike(bikeType);
			profile.setSelectedBike(bikeType);
			profile.save();
			
			Bundle args = new Bundle();
			args.putString("productId", sku);
			showDialogWithArgs(DialogType.PURCHASE_COMPLETED.ordinal(), args);
		}
	}
	
	private void requestPurchase(String sku) {
		// Both a built manager and a successful billing start are needed; otherwise the failure
		// dialog is shown at once.
		if (billingManager != null && billingAvailable) {
			billingManager.requestPurchase(sku, this, "BonusRound", new HashMap<String, String>());
		} else {
			openDialog(DialogType.PURCHASE_FAILED.ordinal());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase flow results are forwarded so the billing manager can finish a pending
		// purchase.
		if (billingManager != null) {
			billingManager.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Unlocks every locked bike that matches an owned purchase and refreshes the buttons only if
	 * something changed. Any purchase at all also saves the profile of a non-paying user.
	 */
	private void restorePurchases() {
		if (billingManager != null) {
			List<PurchaseInfo> purchases = billingManager.getPurchases();
			boolean update = false;
			for (PurchaseInfo info : purchases) {
				BikeType bikeType = BikeType.findByBikeId(this, info.getSku());
				if (bikeType != null && profile.isBikeLocked(bikeType)) {
					profile.unlockBike(bikeType);
					update = true;
				}
			}
			
			if (update) {
				refreshBikeLocks();
			}
			
			// Save the profile when there are purchases for a non-paying user
			if (purchases != null &&
					purchases.size() > 0 &&
					profile.isNonPayingUser()) {
				profile.save();
			}
		}
	}
	
	private class PurchaseClickListener implements View.OnClickListener {

		private String productId = null;
		
		public PurchaseClickListener(String sku) {
			productId = sku;
		}
		
		@Override
		public void onClick(View v) {
			// When billing is known to be down, a dedicated dialog is shown. With no manager at
			// all, the click still reaches requestPurchase, which shows the purchase-failed
			// dialog.
			if (billingManager != null && !billingManager.checkIfBillingIsAvailable()) {
				BonusRoundActivity.this.openDialog(DialogType.BILLING_UNAVAILABLE.ordinal());
			} else {
				if (productId != null) {
					requestPurchase(productId);
				}
			}
		}
	}
	
	/**
	 * Flashes the result art five times and then shows the results panel. It posts itself with
	 * each frame's delay, and each new instance starts at frame 0.
	 */
	private class BlinkRunnable implements Runnable {

		/**
		 * Delays after frames 0 to 4; their sum, 2300 ms, passes between the first flash and the
		 * results panel.
		 */
		private long[] frameDelays = {500l, 400l, 500l, 400l, 500l};
		private int frame = 0;
		
		@Override
		public void run() {
			if (paused) return;
			// After frame 5 nothing reposts, so this guard only stops a run that arrives past the
			// last frame.
			if (frame > frameDelays.length || frame < 0) return;
			
			if (frame == 0) {
				wheelView.setImageBitmap(resultWheelBitmap);
				wheelView.postDelayed(this, frameDelays[0]);
			} else if (frame == 1) {
				wheelView.setImageBitmap(scaledWheelBitmap);
				wheelView.postDelayed(this, frameDelays[1]);
			} else if (frame == 2) {
				wheelView.setImageBitmap(resultWheelBitmap);
				wheelView.postDelayed(this, frameDelays[2]);
			} else if (frame == 3) {
				wheelView.setImageBitmap(scaledWheelBitmap);
				wheelView.postDelayed(this, frameDelays[3]);
			} else if (frame == 4) {
				wheelView.setImageBitmap(resultWheelBitmap);
				wheelView.postDelayed(this, frameDelays[4]);
			} else if (frame == 5) {
				// Frame 5 posts nothing, which ends the blink loop.
				showDiscountResult();
			}
			
			frame++;
		}
	}
	
	/**
	 * Advances the wheel once per posted frame by speed × elapsed seconds and tracks the total in
	 * angle modulo 360.
	 */
	private class SpinRunnable implements Runnable {

		/**
		 * Each spin times out after 30000 ms plus 0 to 1999 ms taken from the clock, so the length
		 * varies a little between spins.
		 */
		private final long spinDuration = 30000l + System.currentTimeMillis() % 2000;
		private long startTime = 0l;
		private boolean resultBitmapReady = false;
		private boolean resultComputed = false;
		private float speed = 0f;
		private long lastFrameTime = 0l;
		private float angle = 0f;
		
		public SpinRunnable(float startSpeed) {
			speed = startSpeed;
		}
		
		@Override
		public void run() {
			if (paused) return;
			
			// On the first frame dt is 0, so the wheel does not jump by the time spent waiting for
			// the first post.
			if (lastFrameTime == 0l) {
				// First frame, initialize time stamp
				lastFrameTime = System.currentTimeMillis();
			}
			
			long currentTime = System.currentTimeMillis();
			float dt = (currentTime - lastFrameTime) / 1000f;
			lastFrameTime = currentTime;
			
			switch (spinState) {
			case STARTED:
				
				// Start searching for a stop once the spin duration has elapsed
				if (startTime == 0l) {
					startTime = System.currentTimeMillis();
				} else {
					// The timeout is measured from the first STARTED frame, since startTime stays
					// 0 until then.
					if (System.currentTimeMillis() - startTime > spinDuration) {
						spinState = SpinState.SEARCHING_STOP;
					}
				}
				
				float rotDT = speed * dt;
				angle = (angle + rotDT) % 360f;
				rotateWheel(rotDT);
				wheelView.post(this);
				
				break;
			// Speed does not drop while searching; the wheel keeps turning at 480 degrees per
			// second until the angle lands inside a stop window.
			case SEARCHING_STOP:
				
				rotDT = speed * dt;
				angle = (angle + rotDT) % 360f;
				
				// The discount is fixed once, from the angle on the first searching frame.
				// Example: angle 100° gives t ≈ 0.278, inside 40's 0.20–0.40, so 40 is won.
				if (!resultComputed) {
					wonDiscount = getPartialDiscountAt(angle);
					resultComputed = true;
				}
				
				// When the angle reaches a stop window, this frame's rotation is not applied to
				// the matrix, the state becomes FINISHED, and the next frame builds the result.
				if (!resultComputed || !isOnDiscountSegment(wonDiscount)) {
					rotateWheel(rotDT);
				} else {
					spinState = SpinState.FINISHED;
					speed = 0f;
				}
				
				wheelView.post(this);
				break;
			// Runs once; it does not repost, so the spin loop ends after the result bitmap is
			// built and the blink is started.
			case FINISHED:
				
				if (!resultBitmapReady) {
					// Initialize discount result bitmap
					Matrix m = new Matrix();
					
					// The 40 and 50 arcs each recur exactly 180° apart, so a half turn leaves the
					// same discount under the same point. The tracked angle is not updated for
					// this turn.
					if (angle > 180f) {
						rotateWheel(180f);
					}
					
					if (wonDiscount == 40) {
						resultWheelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spin_wheel_40);
					} else {
						resultWheelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spin_wheel_50);
					}
			
					// Uses the same scale as the plain wheel, with crop bounds taken from the
					// plain wheel bitmap, so each result drawable must be at least that size.
					m.postScale((float) Math.min(wheelWidth, wheelHeight) / baseWheelBitmap.getWidth(), 
							(float) Math.min(wheelWidth, wheelHeight) / baseWheelBitmap.getHeight());
					resultWheelBitmap = Bitmap.createBitmap(resultWheelBitmap, 0, 0, baseWheelBitmap.getWidth(), 
							baseWheelBitmap.getHeight(), m, false);
					resultBitmapReady = true;
					
					// Run animation to display the result
					wheelView.post(new BlinkRunnable());
				}
				
				break;
			default:
				break;
			}
		}
		
		/**
		 * Despite the parameter name, dt is a rotation in degrees, applied around the view center
		 * on top of the existing matrix.
		 */
		private void rotateWheel(float dt) {
			wheelMatrix.postRotate(dt, wheelWidth / 2, wheelHeight / 2);
			wheelView.setImageMatrix(wheelMatrix);
		}
		
		/**
		 * Returns the discount whose partial angular range contains the given angle, or 0
		 */
		private int getPartialDiscountAt(float angle) {
			// Maps the angle to a fraction of a turn and returns the first partial key whose pair
			// contains it; for angles in [0, 360) the partial pairs cover the whole turn.
			float t = (angle % 360f) / 360f;
			for (int key : partialAngleRanges.keySet()) {
				PointF[] ranges = partialAngleRanges.get(key);
				boolean onRange = false;
				for (int i = 0; i < ranges.length; i++) {
					if (ranges[i].x <= t && t <= ranges[i].y) {
						onRange = true;
						break;
					}
				}
				
				if (onRange) return key;
			}
			
			return 0;
		}
		
		/**
		 * Returns the discount whose full angular range contains the given angle, or 0
		 */
		private int getFullDiscountAt(float angle) {
			float t = (angle % 360f) / 360f;
			for (int key : fullAngleRanges.keySet()) {
				PointF[] ranges = fullAngleRanges.get(key);
				boolean onRange = false;
				for (int i = 0; i < ranges.length; i++) {
					if (ranges[i].x <= t && t <= ranges[i].y) {
						onRange = true;
						break;
					}
				}
				
				if (onRange) return key;
			}
			return 0;
		}
		
		// Checks if the current angle is on one of the full segments of the given discount
		private boolean isOnDiscountSegment(int discount) {
			// The stop needs both the full arc at this angle to match the won discount and the
			// angle to lie within 23° of both ends of one of its arcs. Example: 40's arc 90°–126°
			// gives a window of 103° to 113°.
			int realDiscount = getFullDiscountAt(angle);
			
			if (discount == realDiscount) {
				PointF[] segments = fullAngleRanges.get(discount);
				if (segments != null) {
					for (int i = 0; i < segments.length; i++) {
						// For a 36°-wide arc this leaves a window about 10° wide around its
						// middle.
						if (23 > Math.abs(segments[i].x * 360f - angle) && 
								23 > Math.abs(segments[i].y * 360f - angle)) {
							return true;
						}
					}
				}
			}
			
			return false;
		}
	
		/**
		 * Rotating by 360 minus the tracked angle adds up to a whole turn, so the wheel art
		 * returns to where this spin began.
		 */
		public void settleWheel() {
			rotateWheel(360f - angle);
		}
	}
	
	/**
	 * A spin moves forward through these states in order; onPause sends every state but FINISHED
	 * back to NOT_STARTED.
	 */
	private enum SpinState {
		NOT_STARTED, STARTED, SEARCHING_STOP, FINISHED
	}
}
