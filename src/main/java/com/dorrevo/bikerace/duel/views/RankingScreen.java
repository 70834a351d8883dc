/*
 * Shows the duel leaderboard with three filters (friends, country and global) in a RecyclerView.
 * On resume, performFacebookLogin either registers rankingUpdateListener with the duel manager, if
 * duel is unlocked, or shows the lock message. When entries arrive, onEntriesLoaded stores all
 * three lists, computes the player's friends position and selects the global filter. Each filter
 * listener highlights its button, decides whether to show the lock text or the Facebook button,
 * and hands a new RankingAdapter and rank to applyFilter. applyFilter swaps the adapter on the UI
 * thread. Pressing the Facebook button sets facebookPending, so the next onResume leaves for
 * MainScreen instead of reloading.
 */
package com.dorrevo.bikerace.duel.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.activities.BaseActivity;
import com.dorrevo.bikerace.activities.BaseFacebookFragment;
import com.dorrevo.bikerace.activities.BikeRaceApplication;
import com.dorrevo.bikerace.activities.BitmapCache.BackgroundType;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.duel.DuelManager2;
import com.dorrevo.bikerace.duel.DuelManager2.DuelFragmentListener;
import com.dorrevo.bikerace.duel.DuelManager2.DuelManagerListener;
import com.dorrevo.bikerace.duel.model.DuelPlayerEntry;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.facebook.Avatar;

import java.util.ArrayList;
import java.util.List;

public class RankingScreen extends BaseFacebookFragment implements DuelFragmentListener {

    /**
     * Set only by the Facebook button. When onResume next runs, goBack is called instead of
     * reloading the ranking.
     */
    private boolean facebookPending = false;

    private TextView positionText = null;
    private TextView countryText = null;
    private TextView friendsFilterButton = null;
    private TextView countryFilterButton = null;
    private TextView globalFilterButton = null;
    private TextView lockText = null;
    private View facebookButton = null;

    /**
     * This is the 1-based index of the current player in friendsEntries, computed in
     * onEntriesLoaded. Only the friends filter uses it, because country and global ranks come from
     * duel.
     */
    private int playerPosition;
    private SharedPreferences prefs;

    private RecyclerView recyclerView = null;
    private DuelManager2 duel;

    /**
     * These lists stay null until the first onEntriesLoaded. RankingAdapter reports zero rows for
     * a null list, so filters pressed before loading show an empty list.
     */
    ArrayList<DuelPlayerEntry> globalEntries = null;
    ArrayList<DuelPlayerEntry> countryEntries = null;
    ArrayList<DuelPlayerEntry> friendsEntries = null;

    private final View.OnClickListener backListener = new View.OnClickListener() {
	@Override
	public void onClick(View view) {
	    if (baseActivity2 != null) {
		MainScreen mainScreen = new MainScreen();
		baseActivity2.setFragment(R.id.Duel_Root, mainScreen);
	    }
	}
    };

    private final View.OnClickListener friendsFilterListener = new View.OnClickListener() {
	@Override
	public void onClick(View view) {
	    try {
		highlightFilter(view);

		// Three outcomes, checked in order. If the player needs a Facebook login, the Facebook
		// button is shown. If duel is locked, the lock text is shown. Otherwise both are hidden. A
		// loaded, non-empty friends list skips both checks.
		boolean needsFbLogin = !isFacebookUser();
		boolean isLockedByUser = !duel.isUnlocked();

		if (friendsEntries != null && friendsEntries.size() > 0) {
		    needsFbLogin = false;
		    isLockedByUser = false;
		}

		if (needsFbLogin) {
		    lockText.setVisibility(View.GONE);
		    setFacebookVisible(true);
		} else if (isLockedByUser) {
		    lockText.setVisibility(View.VISIBLE);
		    setFacebookVisible(false);
		} else {
		    lockText.setVisibility(View.GONE);
		    setFacebookVisible(false);
		}

		// The adapter is applied in every branch, so the friends rows (or an empty list) replace
		// the previous filter even when login or unlocking is needed.
		RankingAdapter adapter = new RankingAdapter(friendsEntries);
		applyFilter(adapter, playerPosition);

	    } catch (Exception e) {
		ErrorReporter.getInstance().reportError(this.getClass().getName(), "filterFriendsListener", e);
	    }
	}
    };

    private final View.OnClickListener countryFilterListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    try {
		highlightFilter(v);

		// While locked, the country and global filters only show the lock text. The previous
		// adapter and position text stay as they were.
		if (!duel.isUnlocked()) {
		    lockText.setVisibility(View.VISIBLE);
		} else {
		    RankingAdapter adapter = new RankingAdapter(countryEntries);
		    // The rank comes from the manager rather than from countryEntries. A value of 0 or
		    // below is shown as " -- " by applyFilter.
		    long position = duel.stats.getCountryValue();
		    applyFilter(adapter, position);
		}

	    } catch (Exception e) {
		ErrorReporter.getInstance().reportError(this.getClass().getName(), "filterCountryListener", e);
	    }
	}
    };

    private final View.OnClickListener globalFilterListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    try {
		highlightFilter(v);

		if (!duel.isUnlocked()) {
		    lockText.setVisibility(View.VISIBLE);
		} else {
		    RankingAdapter adapter = new RankingAdapter(globalEntries);
		    long position = duel.stats.getWorldValue();
		    applyFilter(adapter, position);
		}

	    } catch (Exception e) {
		ErrorReporter.getInstance().reportError(this.getClass().getName(), "filterGlobalListener", e);
	    }
	}
    };

    /**
     * All view changes are posted to the UI thread, so filter listeners can be invoked from
     * manager callbacks. runOnUiThread runs the task at once when already on the UI thread. The
     * loading view is hidden here, so any filter that reaches applyFilter ends the spinner.
     */
    private void applyFilter(final RankingAdapter adapter, final long position) {
	try {
	    baseActivity2.runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    hideLoading();
		    recyclerView.setAdapter(adapter);
		    positionText.setVisibility(View.VISIBLE);
		    // A non-positive rank is shown as " -- ". For example, a rank of 0 shows " -- " and a
		    // rank of 12 shows " 12 ".
		    if (position <= 0)
			positionText.setText(" -- ");
		    else
			positionText.setText(" " + position + " ");
		}
	    });
	} catch (Exception e) {
	    ErrorReporter.getInstance().reportError(this.getClass().getName(), "applyFilter", e);
	}

    }

    /**
     * Registered with the manager in performFacebookLogin while duel is unlocked.
     */
    private final DuelManagerListener rankingUpdateListener = new DuelManagerListener() {

	@Override
	public void onEntriesLoaded(ArrayList<DuelPlayerEntry> globalEntries, ArrayList<DuelPlayerEntry> countryEntries,
		ArrayList<DuelPlayerEntry> friendsEntries) {
	    RankingScreen.this.globalEntries = globalEntries;
	    RankingScreen.this.countryEntries = countryEntries;
	    RankingScreen.this.friendsEntries = friendsEntries;
	    // This is a linear search for the current player's id. For example, with three friends and
	    // the player at index 1, the loop stops at 1 and the position is 2. If the player is
	    // absent, i ends at 3 and the position becomes 4. The loop also dereferences
	    // friendsEntries, so a null list would throw here.
	    int i = 0;
	    while (i < friendsEntries.size()) {
		if (!friendsEntries.get(i).getId().equals(duel.getPlayerId()))
		    i++;
		else
		    break;
	    }

	    playerPosition = i + 1;
	    // After every load, the global filter is selected as the default view.
	    globalFilterListener.onClick(globalFilterButton);

	}

	@Override
	public void onLoadFailed() {
	    // Only the spinner is hidden on failure. The adapter and the stored lists keep their
	    // previous values.
	    hideLoading();
	}

    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
	rootView = layoutInflater.inflate(R.layout.duel_ranking_fragment, container, false);
	super.onCreateView(layoutInflater, container, savedInstanceState);

	try {
	    DuelManager.init();
	    duel = DuelManager.getInstance();

	    baseActivity2.setDefaultLayoutFont(rootView.findViewById(R.id.Duel_Ranking_Root));
	    prefs = baseActivity2.getSharedPreferences("festloginp", 0);
	    rootView.findViewById(R.id.DuelRanking_Header_BackButton).setOnClickListener(backListener);
	    positionText = (TextView) rootView.findViewById(R.id.DuelRanking_Header_PositionValue);
	    positionText.setVisibility(View.GONE);
	    countryText = (TextView) rootView.findViewById(R.id.DuelRanking_Header_FilterCountry);
	    // A null or empty code is shown as "--". A code is upper-cased and padded, so "br" becomes
	    // " BR ". The same view serves as the country filter button.
	    String country = duel.getCountryCode();
	    if (country == null || country.isEmpty()) {
		country = "--";
	    }
	    countryText.setText(" " + country.toUpperCase() + " ");

	    friendsFilterButton = (TextView) rootView.findViewById(R.id.DuelRanking_Header_FilterFriends);
	    countryFilterButton = (TextView) rootView.findViewById(R.id.DuelRanking_Header_FilterCountry);
	    globalFilterButton = (TextView) rootView.findViewById(R.id.DuelRanking_Header_FilterGlobal);

	    friendsFilterButton.setOnClickListener(friendsFilterListener);
	    countryFilterButton.setOnClickListener(countryFilterListener);
	    globalFilterButton.setOnClickListener(globalFilterListener);

	    facebookButton = rootView.findViewById(R.id.DuelRanking_ButtonFacebook);
	    facebookButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    // The button is hidden at once, and facebookPending makes the next onResume return to
		    // MainScreen. init runs before facebookHelper is used.
		    setFacebookVisible(false);
		    facebookPending = true;
		    DuelManager.init();
		    MultiplayerManager.getInstance().login(baseActivity2);
		}
	    });
	    lockText = (TextView) rootView.findViewById(R.id.DuelRanking_LockText);

	    recyclerView = (RecyclerView) rootView.findViewById(R.id.DuelRanking_RecyclerView);
	    setupRecycler();

	} catch (Exception e) {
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

	    if (facebookPending) {
		// After a Facebook login attempt, this leaves for MainScreen. Otherwise it hides the
		// throbber when focused and starts loading or shows the lock state.
		onLoadData();
	    } else {
		BikeRaceApplication application = (BikeRaceApplication) baseActivity2.getApplication();
		if (baseActivity2.hasWindowFocus())
		    application.getSoundtrackController().play();
		performFacebookLogin();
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
	    duel.removeListener(rankingUpdateListener);
	    // The adapter is dropped on stop. Rows come back only when a filter is applied again,
	    // which a fresh load triggers through onEntriesLoaded.
	    recyclerView.setAdapter(null);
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
    public Dialog createDialog(final int id) {

	// Created but never attached to a dialog
	new ConfirmDialog.MessageDialogListener() {
	    @Override
	    public void onConfirm() {
		onLoadData();
	    }
	};

	Dialog dialog = null;

	// Only the failed-ranking dialog is built here. Other ids go to the base class. Any resulting
	// dialog removes itself by id when dismissed, so it is created anew the next time it is shown.
	if (id == BaseActivity.DialogType.DUEL_FAILED_TO_UPDATE_RANKING.ordinal()) {
	    dialog = new ConfirmDialog(baseActivity2, String.format(getString(R.string.Duel_Failed_To_Update_Ranking)),
		    String.format(getString(R.string.General_OK)), null);
	} else {
	    dialog = super.createDialog(id);
	}

	if (dialog != null) {
	    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
		    if (baseActivity2 != null) {
			baseActivity2.removeDialog(id);
		    }
		}
	    });
	}

	return dialog;
    }

    @Override
    public void onFacebookUserLoaded(Avatar fbUser) {
	// A non-null avatar is handed to the manager's facebookHelper. The ranking is then reloaded on
	// the UI thread whether or not an avatar arrived.
	if (fbUser != null) {
	    DuelManager.init();
	    DuelManager.getInstance().setAvatar(fbUser);
	}

	if (baseActivity2 != null) {
	    baseActivity2.runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    performFacebookLogin();
		}
	    });
	}
    }

    @Override
    public View getContentView() {
	return rootView.findViewById(R.id.Duel_Ranking_Root);
    }

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
    }

    @Override
    public BackgroundType getBackgroundType() {
	return BackgroundType.DUEL;
    }

    /**
     * This is a thin adapter over one entry list. A null list counts as zero rows. Each row
     * inflates duel_ranking_entry with the default font and the manager's view config.
     */
    public class RankingAdapter extends RecyclerView.Adapter {
	private List<DuelPlayerEntry> entries;

	public RankingAdapter(List<DuelPlayerEntry> entries) {
	    this.entries = entries;
	}

	@Override
	public int getItemCount() {
	    return entries != null ? entries.size() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
	    bindEntryHolder((RankingEntry) viewHolder, i);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
	    return createEntryHolder(viewGroup, i);
	}

	public RankingEntry createEntryHolder(ViewGroup viewGroup, int i) {
	    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.duel_ranking_entry, viewGroup, false);
	    baseActivity2.setDefaultLayoutFont(v);
	    RankingEntry ePvh = new RankingEntry(v, duel.getPlayerId());
	    return ePvh;
	}

	public void bindEntryHolder(RankingEntry viewHolder, int i) {
	    DuelPlayerEntry entry = entries.get(i);
	    viewHolder.bind(baseActivity2, entry, null);
	}
    }

    @Override
    public void onLoadData() {
	// backListener ignores its view argument, so passing null is enough to trigger a return to
	// MainScreen.
	backListener.onClick(null);
    }

    /**
     * The pressed button gets the active color and the other two get the inactive one. The
     * Facebook button is hidden on every filter change, and the friends filter may show it again
     * afterwards.
     */
    private void highlightFilter(View button) {
	if (baseActivity2 == null)
	    return;

	final int activeColor = 0x38ffd7ae;
	final int deactiveColor = 0x13ffd7ae;

	final int friendsColor = (button == friendsFilterButton) ? activeColor : deactiveColor;
	final int countryColor = (button == countryFilterButton) ? activeColor : deactiveColor;
	final int globalColor = (button == globalFilterButton) ? activeColor : deactiveColor;

	baseActivity2.runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		setFacebookVisible(false);
		friendsFilterButton.setBackgroundColor(friendsColor);
		countryFilterButton.setBackgroundColor(countryColor);
		globalFilterButton.setBackgroundColor(globalColor);
	    }
	});
    }

    private synchronized void performFacebookLogin() {
	// This is synchronized because both onResume and onFacebookUserLoaded call it. When unlocked,
	// it shows the spinner and waits for rankingUpdateListener. When locked, it fills the lock
	// message and selects the global filter, which only shows that message.
	if (duel.isUnlocked()) {
	    lockText.setVisibility(View.GONE);
	    showLoading();
	    duel.addListener(rankingUpdateListener);
	} else {
	    lockText.setVisibility(View.VISIBLE);
	    // The lock text's current content serves as the format string, with the required count
	    // inserted into it.
	    String text = String.format(lockText.getText().toString(), duel.stats.getRequiredCount());
	    lockText.setText(text);
	    globalFilterListener.onClick(globalFilterButton);
	}
    }

    private void setupRecycler() {
	// Sets up a vertical list of fixed size with no adapter yet. Up to 20 off-screen row views are
	// kept cached.
	LinearLayoutManager llm = new LinearLayoutManager(baseActivity2, LinearLayoutManager.VERTICAL, false);
	recyclerView.setLayoutManager(llm);
	recyclerView.setHasFixedSize(true);
	recyclerView.setAdapter(null);
	recyclerView.setItemViewCacheSize(20);
	recyclerView.setDrawingCacheEnabled(true);
	recyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
    }

    private void showLoading() {
	final View loadingView = rootView.findViewById(R.id.DuelRanking_Loading);
	if (loadingView != null && baseActivity2 != null) {
	    baseActivity2.runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    loadingView.setVisibility(View.VISIBLE);
		}
	    });
	}
    }

    private void hideLoading() {
	final View loadingView = rootView.findViewById(R.id.DuelRanking_Loading);
	if (loadingView != null && baseActivity2 != null) {
	    baseActivity2.runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    loadingView.setVisibility(View.GONE);
		}
	    });
	}
    }

    @Override
    public void showNoInternetError() {
    }

    @Override
    public void onGameStart() {
    }

    @Override
    public void onResumeGame() {
    }

    @Override
    public void closeDuel() {
	((DuelActivity) baseActivity2).showOutdatedDialog();
    }

    @Override
    public void onLoadingStarted() {
    }

    @Override
    public void onLoadingFinished() {
	// This is the only button hook with an effect: it ends the spinner. disableButtons does
	// nothing.
	hideLoading();
    }

    private boolean isFacebookUser() {
	// The player counts as a Facebook user only when the id stored under "afbid" equals the id of
	// a logged-in MultiplayerManager. If either side is missing, the result is false. For example,
	// a stored id with no logged-in manager gives null for bUser, and the result is false.
	String aUser = prefs.getString("afbid", null);
	MultiplayerManager mManager = MultiplayerManager.getInstance();

	String bUser = null;
	if (mManager.isLoggedIn()) {
	    bUser = mManager.getFacebookId();
	}

	return (aUser != null && aUser.equals(bUser));
    }

    private void setFacebookVisible(boolean isVisible) {
	int visibility = View.GONE;
	if (isVisible) {
	    visibility = View.VISIBLE;
	}
	facebookButton.setVisibility(visibility);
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

}
