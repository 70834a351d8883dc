/*
 * Base of every fest screen. ModeContext calls createView once when the screen is opened, onResume
 * and onPause as it becomes top or gets covered, and restoreState again on refresh. Subclasses
 * supply the layout, the binding of its views, the title, and how data fills those views. The
 * helpers route navigation through the context, so a screen never touches the stack itself.
 */
package com.dorrevo.bikerace.fest.modes;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameRenderer.GameType;
import com.dorrevo.bikerace.activities.FestActivity;
import com.dorrevo.bikerace.fest.FestBikeLevel;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.fest.Tournament;
import com.dorrevo.bikerace.fest.TournamentEntry;

/**
 * A screen of the fest, shown in the content area of FestActivity by its ModeContext.
 */
public abstract class ModeScreen {

    protected final FestActivity activity;
    protected final ModeContext context;
    /**
     * Null until createView inflates the layout. bindViews and restoreState in subclasses read
     * their views from it.
     */
    protected View rootView;

    public ModeScreen(FestActivity activity, ModeContext context) {
        this.activity = activity;
        this.context = context;
    }

    protected abstract void bindViews();

    public abstract void restoreState(Bundle data);

    protected abstract String getTitle();

    protected abstract int getLayoutId();

    /**
     * True when the screen belongs to a tab of the bottom bar.
     */
    protected abstract boolean isTabbed();

    public void onResume() {
    }

    public void onPause() {
    }

    public int getTitleColor() {
        return Color.WHITE;
    }

    /**
     * Inflates the layout, binds its views and fills them from data.
     */
    public View createView(Bundle data) {
        // The order is required: bindViews finds views in the new layout, and restoreState fills
        // them afterwards. The layout is inflated without a parent, because ModeContext adds it to
        // the container itself.
        rootView = activity.getLayoutInflater().inflate(getLayoutId(), null);
        bindViews();
        restoreState(data);
        return rootView;
    }

    public View getRootView() {
        return rootView;
    }

    protected void reload() {
        context.reload();
    }

    protected void close() {
        // Nothing happens when this is the root screen, because back then returns false.
        context.back();
    }

    protected void clearOverlays() {
        activity.hideAnimations();
        activity.setLoadingVisible(false);
    }

    protected void showEmptyState() {
        activity.setLoadingVisible(false);
        // rootView is null before createView, so only the overlay is hidden then.
        if (rootView != null) {
            rootView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Races the track of the tournament; an ended tournament is raced as practice.
     */
    protected void launchTrack(String tournamentId, String trackId, boolean ended) {
        // An unknown tournament or track name launches nothing and shows no message.
        Tournament tournament = FestManager2.getInstance().getInventory().getTournament(tournamentId);
        TournamentEntry track = tournament != null ? tournament.getGroupByName(trackId) : null;
        if (track != null) {
            // An ended tournament is raced as TOURNAMENT_PRACTICE; otherwise it is raced as
            // TOURNAMENT.
            activity.launchRace(tournamentId, track, ended ? GameType.TOURNAMENT_PRACTICE : GameType.TOURNAMENT);
        }
    }

    protected void showTournaments() {
        context.openTournaments(null);
    }

    protected void showCatalog() {
        context.openCatalog();
    }

    protected void showCatalogBike(Bike.BikeType type) {
        context.openPartInfo(type);
    }

    protected void showBikeInfo(Bike.BikeType type) {
        context.openPartInfo(type);
    }

    protected void showBikeInfo(FestBikeLevel bike) {
        context.openPartInfo(bike.getBike());
    }

    protected void showBikePowerUp(FestBikeLevel bike) {
        context.openPartInfo(bike.getBike());
    }
}
