/*
 * Shows the screen that appears when the duel coin pot is full, and lets the player upgrade, race,
 * or open a pending chest anyway. onCreateView gets the duel manager and binds the view fields. It
 * then reads the pot state and chest type from the fragment arguments and calls applyState, which
 * sets the captions, the button labels and the shine animation for that state. The click listeners
 * read the same potState to decide which fragment replaces this one in R.id.Duel_Root. Any
 * exception during setup is reported and the screen backs out.
 */
package com.dorrevo.bikerace.duel.views;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.activities.ActivityExtras;
import com.dorrevo.bikerace.activities.BaseFacebookFragment;
import com.dorrevo.bikerace.activities.BikeRaceApplication;
import com.dorrevo.bikerace.activities.BitmapCache.BackgroundType;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.duel.DuelManager2;
import com.dorrevo.bikerace.duel.DuelManager2.DuelFragmentListener;
import com.dorrevo.bikerace.duel.model.DuelChest;

public class DuelPotFullFragment extends BaseFacebookFragment implements DuelFragmentListener {

    /**
     * Each value selects one caption set and button layout in applyState. raceClickListener also
     * reads the value to choose where the race button leads.
     */
    public enum DuelPotFullState {
	CAN_NOT_OPEN, UPGRADE_OR_RACE, UPGRADE_OR_OPEN, FINISH_OR_OPEN
    }

    private TextView titleText;
    private ImageView backButton;

    private View captionLayout;
    private TextView caption1Text;
    private TextView caption2Text;
    private TextView caption3Text;
    private ImageView startButton;
    private ImageView raceButton;
    private TextView raceButtonText;
    private TextView startButtonText;
    private ImageView startButtonCoin;
    private TextView startButtonValue;

    private View buttonEffectArea;
    private ImageView buttonEffect;
    private ObjectAnimator moveAnimationX;

    /**
     * Set once in onCreateView from the arguments and never changed afterwards, so the layout and
     * the race button's target always agree.
     */
    private DuelPotFullState potState;
    /**
     * Only used when the player opens anyway: it is passed to MainScreen so that screen receives
     * the pending chest.
     */
    private DuelChest.ChestType potType;
    private DuelManager2 duel;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
	// Inflation comes first so rootView is set before any findViewById call below.
	rootView = layoutInflater.inflate(R.layout.duel_pot_full_fragment, container, false);
	super.onCreateView(layoutInflater, container, savedInstanceState);

	try {
	    // init must run before getInstance. The manager returned here supplies the coin and ruby
	    // counts shown by applyState.
	    DuelManager.init();
	    duel = DuelManager.getInstance();

	    // Despite its name, this only binds the view fields. It has to run before applyState,
	    // which writes to all of them.
	    performFacebookLogin();

	    Bundle args = getArguments();
	    ActivityExtras.ExtrasReader extrasReader = new ActivityExtras.ExtrasReader(args);
	    potState = extrasReader.getDuelPotFullState();
	    potType = extrasReader.getDuelPendingOpenChest();

	    // With no state in the arguments, the switch falls to its default branch only if a
	    // non-null value is returned. A null state would throw, which the catch below turns into a
	    // report and a back navigation.
	    applyState(potState);

	    baseActivity2.setDefaultLayoutFont(rootView.findViewById(R.id.Duel_PotFull_Root));

	} catch (Exception e) {
	    // Any setup failure is reported and the screen is left with onBackPressed rather than
	    // shown half-built. Errors are reported and rethrown instead.
	    ErrorReporter.getInstance().reportError(this.getClass().getName(), "onCreate", e);
	    if (baseActivity2 != null)
		baseActivity2.onBackPressed();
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

	    BikeRaceApplication application = (BikeRaceApplication) baseActivity2.getApplication();
	    // The throbber is hidden only when the window has focus. Otherwise it stays until
	    // setButtonsActive(true) arrives while the activity is resumed.
	    if (baseActivity2.hasWindowFocus())
		application.getSoundtrackController().play();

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

    @Override
    public void onStop() {
	try {
	    super.onStop();
	} catch (Exception e) {
	    ErrorReporter.getInstance().reportError(this.getClass().getName(), "onStop", e);
	} catch (Error e) {
	    ErrorReporter.getInstance().reportError(this.getClass().getName(), "onStop", e);
	    throw e;
	}
    }

    @Override
    public void onDetach() {
	super.onDetach();
    }

    @Override
    public void onDestroyView() {
	if (moveAnimationX != null)
	    moveAnimationX.cancel();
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

    @Override
    public void onLoginStateChanged(boolean active) {
	if (baseActivity2 != null) {
	    if (baseActivity2.isActivityResumed()) {
		if (active) {
		    BikeRaceApplication application = (BikeRaceApplication) baseActivity2.getApplication();
		    application.getSoundtrackController().play();
		}
	    }
	}
    }

    @Override
    public void onLoadData() {
	MainScreen main = new MainScreen();
	baseActivity2.setFragment(R.id.Duel_Root, main);
    }

    @Override
    public View getContentView() {
	return rootView.findViewById(R.id.Duel_PotFull_Root);
    }

    @Override
    public BackgroundType getBackgroundType() {
	return BackgroundType.DUEL;
    }

    private void performFacebookLogin() {
	titleText = (TextView) rootView.findViewById(R.id.Duel_PotFull_Title);
	backButton = (ImageView) rootView.findViewById(R.id.Duel_PotFull_BackButton);
	captionLayout = rootView.findViewById(R.id.Duel_PotFull_Caption);
	caption1Text = (TextView) rootView.findViewById(R.id.Duel_PotFull_Caption1);
	caption2Text = (TextView) rootView.findViewById(R.id.Duel_PotFull_Caption2);
	caption3Text = (TextView) rootView.findViewById(R.id.Duel_PotFull_Caption3);
	startButton = (ImageView) rootView.findViewById(R.id.Duel_PotFull_StartButton);
	raceButton = (ImageView) rootView.findViewById(R.id.Duel_PotFull_RaceButton);
	raceButtonText = (TextView) rootView.findViewById(R.id.Duel_PotFull_RaceButtonText);
	startButtonText = (TextView) rootView.findViewById(R.id.Duel_PotFull_StartButtonText);
	startButtonCoin = (ImageView) rootView.findViewById(R.id.Duel_PotFull_StartButtonCoin);
	startButtonValue = (TextView) rootView.findViewById(R.id.Duel_PotFull_StartButtonValue);
	buttonEffectArea = rootView.findViewById(R.id.Duel_PotFull_ButtonEffectArea);
	buttonEffect = (ImageView) rootView.findViewById(R.id.Duel_PotFull_ButtonEffect);

    }

    /**
     * Buttons are re-enabled first, then one state's texts are applied. The three actionable
     * states also start the shine animation. UPGRADE_OR_RACE does not set startButtonText or the
     * coin icon, so those keep whatever the layout defines.
     */
    private void applyState(DuelPotFullState state) {
	setButtonsEnabled(true);
	switch (state) {
	case UPGRADE_OR_RACE:
	    caption1Text.setText("You have enough coins to ");
	    caption2Text.setText("start upgrading.");
	    caption3Text.setText("Would you like to upgrade before racing?");
	    raceButtonText.setText("RACE ANYWAY");
	    // The value is padded with one space on each side. For example, 350 coins shows as " 350
	    // ".
	    startButtonValue.setText(" " + duel.getPlayer().getCoins() + " ");
	    animateEffect();
	    break;
	case UPGRADE_OR_OPEN:
	    caption1Text.setText("You have enough coins to ");
	    caption2Text.setText("start upgrading.");
	    caption3Text.setText("If you open the Chest, you may lose some coins.");
	    raceButtonText.setText("OPEN ANYWAY");
	    startButtonText.setText("START UPGRADE");
	    startButtonCoin.setImageDrawable(ContextCompat.getDrawable(baseActivity2, R.drawable.duel_icon_coin));
	    startButtonValue.setText(" " + duel.getPlayer().getCoins() + " ");
	    animateEffect();
	    break;
	case FINISH_OR_OPEN:
	    caption1Text.setText("If you open the Chest, you may ");
	    caption2Text.setText("lose some coins.");
	    caption3Text.setText("You can finish upgrading with rubies to expand your coin pot.");
	    raceButtonText.setText("OPEN ANYWAY");
	    startButtonText.setText("FINISH UPGRADE");
	    startButtonCoin.setImageDrawable(ContextCompat.getDrawable(baseActivity2, R.drawable.duel_icon_ruby));
	    // This is the only state that shows the ruby balance and icon instead of coins.
	    startButtonValue.setText(" " + duel.getPlayer().getRubies() + " ");
	    animateEffect();
	    break;
	// CAN_NOT_OPEN and any other value hide both buttons and the effect area and skip the
	// animation. That leaves only the back button active.
	case CAN_NOT_OPEN:
	default:
	    titleText.setText(" POT IS FULL ");
	    caption1Text.setText("You can't open your gift right now.");
	    caption2Text.setText("");
	    caption3Text.setText("Empty your pot first!");
	    startButton.setVisibility(View.GONE);
	    buttonEffectArea.setVisibility(View.GONE);
	    startButtonText.setVisibility(View.GONE);
	    startButtonValue.setVisibility(View.GONE);
	    startButtonCoin.setVisibility(View.GONE);
	    raceButton.setVisibility(View.GONE);
	    raceButtonText.setVisibility(View.GONE);
	    break;
	}
    }

    /**
     * Slides buttonEffect from 0 across the button width plus three effect widths. For example, a
     * 200px button and a 40px effect give 200 + 3 × 40 = 320px per sweep.
     */
    private void animateEffect() {
	Resources resources = baseActivity2.getResources();
	float totalDistance = resources.getDimension(R.dimen.Duel_PotFull_Button_Width)
		+ (resources.getDimension(R.dimen.Duel_PotFull_Effect_Width) * 3.0F);
	moveAnimationX = new ObjectAnimator();
	moveAnimationX = ObjectAnimator.ofFloat(buttonEffect, "translationX", 0.0F, totalDistance);
	moveAnimationX.setDuration(1500L);
	moveAnimationX.setInterpolator(new com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.LINEAR));
	// The animation repeats forever and restarts at 0 every 1500 ms. The animator is kept in a
	// field and cancelled in onDestroyView.
	moveAnimationX.setRepeatCount(ObjectAnimator.INFINITE);
	moveAnimationX.setRepeatMode(ObjectAnimator.RESTART);

	moveAnimationX.start();

    }

    /**
     * Disabling dims the start button to 40% opacity and clears all three listeners, so taps do
     * nothing. Enabling restores full opacity and the same listener instances.
     */
    private void setButtonsEnabled(boolean enabled) {
	if (enabled) {
	    startButton.setAlpha(1.0f);
	    startButton.setOnClickListener(startClickListener);
	    raceButton.setOnClickListener(raceClickListener);
	    backButton.setOnClickListener(backClickListener);
	} else {
	    startButton.setAlpha(0.4f);
	    startButton.setOnClickListener(null);
	    raceButton.setOnClickListener(null);
	    backButton.setOnClickListener(null);
	}
    }

    @Override
    public void onLoadingStarted() {
	setButtonsEnabled(false);
    }

    @Override
    public void onLoadingFinished() {
	setButtonsEnabled(true);
    }

    @Override
    public void closeDuel() {
	((DuelActivity) baseActivity2).showOutdatedDialog();
    }

    @Override
    public void showNoInternetError() {
    }

    @Override
    public boolean processInput(String text) {
	return false;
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

    View.OnClickListener backClickListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    onLoadData();
	}
    };

    View.OnClickListener startClickListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    // Guards against a detached fragment before opening UpgradeScreen in R.id.Duel_Root.
	    if (baseActivity2 != null) {
		UpgradeScreen upgradeScreen = new UpgradeScreen();
		baseActivity2.setFragment(R.id.Duel_Root, upgradeScreen);
	    }
	}
    };

    View.OnClickListener raceClickListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    // UPGRADE_OR_RACE goes to matchmaking. Both open-anyway states go to MainScreen carrying
	    // potType. CAN_NOT_OPEN does nothing, and in that state the race button is hidden anyway.
	    if (potState == DuelPotFullState.UPGRADE_OR_RACE) {
		DuelFindingMatchFragment duelFindingMatchFragment = new DuelFindingMatchFragment();
		baseActivity2.setFragment(R.id.Duel_Root, duelFindingMatchFragment);
	    } else if (potState == DuelPotFullState.UPGRADE_OR_OPEN || potState == DuelPotFullState.FINISH_OR_OPEN) {
		MainScreen mainScreen = new MainScreen();
		Bundle bundle = new ActivityExtras.ExtrasBuilder().setDuelPendingOpenChest(potType).getBundle();
		mainScreen.setArguments(bundle);
		baseActivity2.setFragment(R.id.Duel_Root, mainScreen);

	    }
	}
    };

}
