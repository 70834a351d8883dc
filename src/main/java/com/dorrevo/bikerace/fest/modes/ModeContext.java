/*
 * Keeps the fest's stack of screens and switches the bottom-bar tab; only the top screen's view is
 * ever in the container. Opening a tab clears the stack to a new root, while detail screens (a
 * tournament, the catalog, part info) are pushed onto it and back pops them. Every switch pauses
 * the old top, swaps the container's single view, updates the title and resumes the new top. The
 * class also holds the registration listener that reloads the current tab, the billing manager
 * handed in once billing is ready, and the dialogs for missing gems and the tutorial.
 */
package com.dorrevo.bikerace.fest.modes;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.activities.FestActivity;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.fest.FestData;
import com.dorrevo.bikerace.fest.FestManager;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.fest.FestUtils;
import com.dorrevo.bikerace.fest.Tournament;
import com.dorrevo.bikerace.fest.garage.GarageScreen;
import com.dorrevo.bikerace.fest.garage.PartInfoMode;
import com.dorrevo.bikerace.fest.tournament.TournamentListMode;
import com.dorrevo.bikerace.fest.tournament.TournamentsMode;
import com.eldatec.libs.billing.BillingManager;
import com.fastmotorrace.xgame.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The fest screen's tab controller: keeps the stack of screens shown in the content container,
 * the top one visible.
 */
public class ModeContext {

    public enum Tab {
        GARAGE,
        TOURNAMENTS,
        MACHINE,
        SHOP
    }

    private final FestActivity activity;
    private final ViewGroup container;
    /**
     * push, peek and pop all use the head, so the head is the visible screen.
     */
    private final LinkedList<ModeScreen> screens = new LinkedList<ModeScreen>();
    /**
     * The launch extras, read once by openDefault and then cleared.
     */
    private Bundle extras;
    /**
     * The tab of the last opened screen; detail screens keep their caller's tab. It is null before
     * the first open.
     */
    private Tab tab;
    private BillingManager billingManager;

    /**
     * Each callback hides the loading overlay. Only a new registration reloads the current tab,
     * and an already used account shows the activity's dialog instead.
     */
    private final FestData.RegistrationListener registrationListener = new FestData.RegistrationListener() {
        @Override
        public void onRegistered() {
            activity.setLoadingVisible(false);
            reload();
        }

        @Override
        public void onAlreadyRegistered() {
            activity.setLoadingVisible(false);
            activity.showAccountUsed();
        }

        @Override
        public void onRegistrationFailed() {
            activity.setLoadingVisible(false);
        }
    };

    public ModeContext(FestActivity activity, ViewGroup container, Bundle extras) {
        this.activity = activity;
        this.container = container;
        this.extras = extras;
    }

    public FestData.RegistrationListener getRegistrationListener() {
        return registrationListener;
    }

    public void onBillingReady(BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    /**
     * Opens the screen asked for by the launch extras, else the tournaments.
     */
    public void openDefault() {
        // Clearing the field makes any later call open the plain list, even if the launch asked
        // for a tournament.
        Bundle data = extras;
        extras = null;
        openTournaments(data);
    }

    public void handleIntent(Bundle extras) {
        openTournaments(extras);
    }

    /**
     * Opens the tournament named by "tournament_id" over the list of tournaments, else the list.
     */
    public void openTournaments(Bundle data) {
        // With "tournament_id" set to an id the inventory knows, the list becomes the root and
        // that tournament's INFO screen is pushed over it, so back returns to the list. An unknown
        // id or no data opens the list alone.
        String tournamentId = data != null ? data.getString("tournament_id") : null;
        // The list always gets null data; only the tournament screen receives the bundle.
        open(Tab.TOURNAMENTS, new TournamentListMode(activity, this), null, true);
        if (tournamentId != null && FestManager2.getInstance().getInventory().getTournament(tournamentId) != null) {
            open(Tab.TOURNAMENTS, new TournamentsMode(tournamentId, TournamentsMode.Tab.INFO, activity, this), data, false);
        }
    }

    public void openGarage(Bundle data) {
        open(Tab.GARAGE, new GarageScreen(activity, this), data, true);
    }

    public void openMachine(Bundle data) {
        open(Tab.MACHINE, new FestMachineMode(activity, this), data, true);
    }

    public void openShop(Bundle data) {
        open(Tab.SHOP, new FestShopMode(activity, this), data, true);
    }

    /**
     * Stamina is refilled in the shop.
     */
    public void switchMode(boolean animated, int page) {
        openShop(null);
    }

    void openCatalog() {
        GarageScreen catalog = new GarageScreen(activity, this);
        // The filter holds every bike type in FestManager's bike definitions, with 0 as the second
        // argument.
        catalog.setCatalogFilter(new ArrayList<Bike.BikeType>(FestManager.getInstance().getBikeDefinitions().keySet()), 0);
        // Pushed under the current tab, so back returns to the screen that opened it.
        open(tab, catalog, null, false);
    }

    void openPartInfo(Bike.BikeType type) {
        open(tab, new PartInfoMode(type, activity, this), null, false);
    }

    /**
     * The old top is paused before the stack is cleared. Screens dropped by a root open are not
     * paused again, since only the top one had been resumed. The new screen is resumed last, after
     * its view is attached and the title shows it.
     */
    private void open(Tab newTab, ModeScreen screen, Bundle data, boolean root) {
        pauseTop();
        if (root) {
            screens.clear();
        }
        screens.push(screen);
        tab = newTab;
        activity.setActiveTab(newTab);
        // The container holds at most the top screen's view, so the previous one is detached here.
        container.removeAllViews();
        container.addView(screen.createView(data));
        updateTitle();
        screen.onResume();
    }

    private void pauseTop() {
        if (!screens.isEmpty()) {
            screens.peek().onPause();
        }
    }

    public void updateTitle() {
        if (!screens.isEmpty()) {
            activity.showTitle(screens.peek().getTitle(), screens.peek().getTitleColor());
        }
    }

    /**
     * Shows the screen below the top one; false when there is none.
     */
    boolean back() {
        // The root screen is never popped, so the stack always keeps at least one screen once
        // something has been opened.
        if (screens.size() < 2) {
            return false;
        }
        // The popped screen is paused and dropped, and its view leaves with removeAllViews.
        screens.pop().onPause();
        ModeScreen screen = screens.peek();
        container.removeAllViews();
        // The screen below reuses the view it already built, and restoreState is not called, so
        // its content stays as it was left.
        container.addView(screen.getRootView());
        updateTitle();
        screen.onResume();
        return true;
    }

    /**
     * Back from the activity: closes the top screen, and is true when nothing was left to close.
     */
    public boolean canGoBack() {
        // With the stack [tournament, list], back pops the tournament and this returns false, so
        // the activity stays open; with [list] alone it returns true.
        return !back();
    }

    /**
     * Opens the current tab's screen anew, reloading its data.
     */
    public void reload() {
        // Reload builds a new root for the tab, so detail screens are dropped. A null tab falls
        // through to the tournaments.
        if (tab == Tab.GARAGE) {
            openGarage(null);
        } else if (tab == Tab.MACHINE) {
            openMachine(null);
        } else if (tab == Tab.SHOP) {
            openShop(null);
        } else {
            openTournaments(null);
        }
    }

    public void refresh() {
        if (!screens.isEmpty()) {
            // Fills the existing top view again from current data, without building a new screen.
            screens.peek().restoreState(null);
            updateTitle();
        }
    }

    public void pause() {
        pauseTop();
    }

    public void resume() {
        if (!screens.isEmpty()) {
            screens.peek().onResume();
        }
    }

    /**
     * missing is the number of gems still lacking, shown in the text; confirming opens the shop
     * tab.
     */
    public void showNotEnoughGems(int missing) {
        new ConfirmDialog(activity, activity.getString(R.string.Fest_NotEnoughGems, missing),
                activity.getString(R.string.General_OK), new ConfirmDialog.MessageDialogListener() {
            @Override
            public void onConfirm() {
                openShop(null);
            }
        }).show();
    }

    /**
     * The tutorial dialogs are returned unshown, so the caller decides when to show them.
     */
    public Dialog createTutorialFirstStep() {
        return new ConfirmDialog(activity, activity.getString(R.string.Fest_Tutorial_FirstStep), activity.getString(R.string.General_OK), null);
    }

    public Dialog createTutorialSecondStep() {
        return new ConfirmDialog(activity, activity.getString(R.string.Fest_Tutorial_SecondStep), activity.getString(R.string.General_OK), null);
    }

    public Dialog createTutorialThirdStep() {
        return new ConfirmDialog(activity, activity.getString(R.string.Fest_Tutorial_ThirdStep), activity.getString(R.string.General_OK), null);
    }
}
