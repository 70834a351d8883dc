/*
 * Fills the tournaments tab with one card for each tournament in FestManager2's inventory, bound
 * to its status, and handles taps on them. A tap on an available tournament replaces the cards
 * with the garage bikes. A bike's play button selects that bike, asks to enter the tournament,
 * reloads the tournament list and then opens that tournament over the list. A failure anywhere in
 * that chain shows a dialog and reloads the tab. Every answer from that chain reaches the views
 * through a posted ActionCallback action.
 */
package com.dorrevo.bikerace.fest.tournament;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevo.bikerace.activities.FestActivity;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.fest.FestBikeLevel;
import com.dorrevo.bikerace.fest.FestData;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.fest.FestSession;
import com.dorrevo.bikerace.fest.Tournament;
import com.dorrevo.bikerace.fest.modes.ActionCallback;
import com.dorrevo.bikerace.fest.modes.ModeContext;
import com.dorrevo.bikerace.fest.modes.ModeScreen;
import com.dorrevo.bikerace.fest.views.BikeSelectionCardView;
import com.dorrevo.bikerace.fest.views.TournamentCardView;
import com.fastmotorrace.xgame.R;

/**
 * The tournaments tab: a card for each tournament the player may join, races or has to claim.
 * Joining picks a garage bike first.
 */
public class TournamentListMode extends ModeScreen implements TournamentCardView.OnTournamentCardClickListener {

    /**
     * Found in bindViews, so both are null until createView has run.
     */
    private ViewGroup list;
    private TextView emptyText;

    public TournamentListMode(FestActivity activity, ModeContext context) {
        super(activity, context);
    }

    @Override
    protected void bindViews() {
        list = (ViewGroup) rootView.findViewById(R.id.Fest_TournamentList_Container);
        emptyText = (TextView) rootView.findViewById(R.id.Fest_TournamentList_Empty);
    }

    @Override
    public void restoreState(Bundle data) {
        FestSession session = FestManager2.getInstance().getInventory();
        // Cleared first because refresh calls restoreState again, which would otherwise add the
        // cards twice.
        list.removeAllViews();
        Tournament[] tournaments = session.getTournaments();
        // With no tournaments, the empty text is shown over an empty list; with any tournament it
        // is gone.
        emptyText.setVisibility(tournaments.length == 0 ? View.VISIBLE : View.GONE);
        for (Tournament tournament : tournaments) {
            TournamentCardView card = new TournamentCardView(activity, null);
            // Every card gets the same view id.
            card.setId(R.id.Fest_TournamentList_Card);
            // Every card is bound with RequirementState.MET and this screen passed for both
            // listener arguments.
            card.bind(tournament, session.getStatus(tournament.getId()), FestManager2.getInstance().getBlends(), this, this,
                    TournamentCardView.RequirementState.MET);
            list.addView(card);
        }
    }

    @Override
    public void onCardClick(TournamentCardView view) {
        // AVAILABLE leads to the bike picker. Any other status opens the tournament through
        // ModeContext, which rebuilds the list as the root and pushes the tournament if the
        // inventory knows its id.
        if (view.getType() == FestSession.Value.AVAILABLE) {
            pickBike(view.getTournamentId());
        } else {
            Bundle data = new Bundle();
            data.putString("tournament_id", view.getTournamentId());
            context.openTournaments(data);
        }
    }

    /**
     * The garage's bikes, each with its play button, which joins the tournament with it.
     */
    private void pickBike(final String tournamentId) {
        // The picker lives inside this screen's list and no screen is pushed, so the stack stays
        // as it was; a refresh or reload brings the cards back.
        list.removeAllViews();
        activity.showTitle(activity.getString(R.string.Fest_Tournament_Pick_Bike), activity.getResources().getColor(android.R.color.white));
        for (FestBikeLevel bike : FestManager2.getInstance().getTournaments().getBikes()) {
            BikeSelectionCardView card = new BikeSelectionCardView(activity, null);
            card.setup(bike);
            card.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    join(tournamentId, ((BikeSelectionCardView) v).getBike());
                }
            });
            list.addView(card);
        }
    }

    private void join(final String tournamentId, FestBikeLevel bike) {
        activity.setLoadingVisible(true);
        // The bike is selected before the entry request and stays selected if joining fails.
        FestManager2.getInstance().getTournaments().selectBike(bike.getName());
        FestManager2.getInstance().requestTournamentEntryById(tournamentId, new FestData.RegistrationListener() {
            @Override
            public void onRegistered() {
                // The list is fetched again so the inventory knows the new tournament, because
                // openTournaments only pushes a tournament the inventory can find.
                FestManager2.getInstance().getInventory().requestTournaments(new FestSession.TournamentListener() {
                    @Override
                    public void onTournamentsChanged() {
                        new ActionCallback.Action() {
                            @Override
                            public void perform() {
                                activity.setLoadingVisible(false);
                                activity.refreshTopBar();
                                Bundle data = new Bundle();
                                data.putString("tournament_id", tournamentId);
                                // Opens the list as the root, with the joined tournament on top of
                                // it.
                                context.openTournaments(data);
                            }
                        }.post();
                    }

                    @Override
                    public void onTournamentLoadFailed() {
                        failed();
                    }
                });
            }

            @Override
            public void onAlreadyRegistered() {
                // An already registered answer is treated as a failed join here.
                failed();
            }

            @Override
            public void onRegistrationFailed() {
                failed();
            }
        });
    }

    private void failed() {
        new ActionCallback.Action() {
            @Override
            public void perform() {
                activity.setLoadingVisible(false);
                new ConfirmDialog(activity, activity.getString(R.string.Fest_Tournament_Join_Failed),
                        activity.getString(R.string.General_OK), null).show();
                // Reloads the current tab, which replaces the picker with a new card list.
                reload();
            }
        }.post();
    }

    @Override
    protected String getTitle() {
        return activity.getString(R.string.Fest_TabTournaments);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fest_mode_tournament_list;
    }

    @Override
    protected boolean isTabbed() {
        return true;
    }
}
