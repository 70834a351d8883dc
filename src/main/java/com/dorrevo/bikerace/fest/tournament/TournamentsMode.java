/*
 * Hosts one tournament as two horizontally snapping pages, the info page first and then the
 * results, and picks which of the two to show. restoreState arms a dialog for the end time, shows
 * the player's level and calls loadTournament. That method asks the session for a fresh
 * tournament, or reuses the cached one when the last request was under 30 seconds ago. Session
 * callbacks come back through the listener methods, which defer their work with
 * ActionCallback.Action.post and then either rebuild the pages through populateTracks or show an
 * error dialog that reloads the context.
 */
package com.dorrevo.bikerace.fest.tournament;

import android.os.Bundle;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.activities.FestActivity;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.fest.FestData;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.fest.FestSession;
import com.dorrevo.bikerace.fest.Tournament;
import com.dorrevo.bikerace.fest.modes.ActionCallback;
import com.dorrevo.bikerace.fest.modes.ModeContext;
import com.dorrevo.bikerace.fest.modes.ModeScreen;
import com.dorrevo.bikerace.fest.modes.tournament.TournamentResultMode;
import com.dorrevo.bikerace.views.CustomSnappingHorizontalScrollView;
import com.dorrevo.time.Clock;

public class TournamentsMode extends ModeScreen implements FestSession.TournamentListener, FestSession.TournamentUpdateListener {

    public static enum Tab { INFO, RESULTS }
    
    public TournamentsMode(String targetTournamentId, Tab tab, FestActivity activity, ModeContext context) {
        super(activity, context);
        // Each sub screen gets the same tournament id; the info page also gets this container, so
        // its refresh button can call loadTournament.
        final TournamentInfoMode info = new TournamentInfoMode(targetTournamentId, activity, context, this);
        final TournamentResultMode results = new TournamentResultMode(targetTournamentId, activity, context);

        // The order matters: populateTracks adds pages in array order, so the info page is page 0
        // and the results page is page 1.
        this.subModes[0] = info;
        this.subModes[1] = results;
        this.tournament = FestManager2.getInstance().getInventory().getTournament(targetTournamentId);
        // A tournament whose end time has already passed always opens on the results tab, whatever
        // tab was asked for.
        this.ended = this.tournament.getEndTime() < Clock.now().getTime();
        if (this.ended) {
            this.tab = Tab.RESULTS;
        } else {
            this.tab = tab;
        }
    }

    @Override
    public void onTournamentsChanged() {
        new ActionCallback.Action() {
            @Override
            public void perform() {
                // A change in the tournament list marks this tournament as ended and asks for a
                // fresh copy; this screen is the listener for the reply.
                ended = true; 
                activity.setLoadingVisible(true);
                FestManager2.getInstance().getInventory().requestTournamentUpdate(tournament.getId(), TournamentsMode.this, true);
            }
        }.post();
    }

    @Override
    public void onTournamentUpdated(final String tournamentId) {
        new ActionCallback.Action() {
            @Override
            public void perform() {
                // The tournament is cleared from the session before the pages are filled again
                // from the sub screens.
                FestManager2.getInstance().getInventory().clearTournament(tournamentId);
                activity.setLoadingVisible(false);
                populateTracks();
            }
        }.post();
    }
    
    @Override
    public void onTournamentLoadFailed() {
        new ActionCallback.Action() {
            @Override
            public void perform() {
                activity.setLoadingVisible(false);
                new ConfirmDialog(
                        activity,
                        activity.getString(R.string.Fest_Tournament_Failed_To_Retrieve_Details),
                        activity.getString(R.string.General_OK),
                        new ConfirmDialog.MessageDialogListener() {

                            @Override
                            public void onConfirm() {
                                new ActionCallback.Action() {
                                    @Override
                                    public void perform() {
                                        // Confirming the failure dialog reloads the whole mode
                                        // context rather than just retrying the request.
                                        context.reload();
                                    }
                                }.post();
                            }
                        })
                .show();
            }
        }.post();
    }
    
    @Override
    public void onTournamentUpdateFailed(String tournamentId) {
        new ActionCallback.Action() {
            @Override
            public void perform() {
                activity.setLoadingVisible(false);
                new ConfirmDialog(
                        activity,
                        activity.getString(R.string.Fest_Tournament_Failed_To_Retrieve_Details),
                        activity.getString(R.string.General_OK),
                        new ConfirmDialog.MessageDialogListener() {

                            @Override
                            public void onConfirm() {
                                // Same as the load failure path, but here the reload is run on the
                                // UI thread through runOnUiThread instead of through Action.post.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        context.reload();
                                    }
                                });
                            }
                        })
                .show();
            }
        }.post();
    }
    
    @Override
    protected void bindViews() {
        scrollView = (CustomSnappingHorizontalScrollView) 
                rootView.findViewById(R.id.Fest_Mode_Container_Mode_Container);
    }

    @Override
    public void onResume() {
        for (ModeScreen subMode: subModes) {
            subMode.onResume();
        }
    }

    @Override
    public void restoreState(Bundle data) {
        if (!ended) {
            // Arms the finished dialog for the end time. Example: if the end time is 90,000 ms
            // away it fires after 90 seconds; if the end time has already passed it is posted at
            // once.
            long delay = tournament.getEndTime() - Clock.now().getTime();
            if (delay > 0) {
                scrollView.postDelayed(finishedDialogRunnable, delay);
            } else {
                scrollView.post(finishedDialogRunnable);
            }
        }
        
        // The loading indicator is forced on only for the first restore of this screen; later
        // restores rely on loadTournament to set it.
        activity.setLoadingVisible(firstLoad);
        firstLoad = false;
        
        int level = 0;
        // Only an active tournament shows the player's score as the level; otherwise the level
        // shown is 0.
        if (tournament.isActive()) {
            FestData data2 = FestManager2.getInstance().getTournaments();
            level = tournament.getPlayerByName(data2.getPlayerId()).getScore();
        }
        activity.showLevelXp(level);
            
        loadTournament(data);
    }
    
    public void loadTournament(Bundle data) {
        // limit updates to at most every 30 seconds
        if (Clock.now().getTime() > lastRefreshTime + 30000) {
            lastRefreshTime = Clock.now().getTime();
            // The bundle is kept only when a request is sent; on the cached path the earlier
            // savedState is reused when the pages are restored.
            this.savedState = data;
            activity.setLoadingVisible(true);
            FestManager2.getInstance().getInventory().requestTournamentUpdate(tournament.getId(), this, true);
        } else {
            activity.setLoadingVisible(true);
            // On the cached path no request is made; after a 3 second wait the indicator is hidden
            // and the pages are filled from the data already held.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.setLoadingVisible(false);
                    populateTracks();
                }
            }, 3000);
        }
    }

    final void populateTracks() {
        // The first time, the pages are created from the sub screens; after that the existing
        // pages are restored from savedState, so pages are never added twice.
        if (scrollView.getNumItems() <= 0) {
            for (ModeScreen subMode : subModes) {
                scrollView.addPage(subMode.createView(null));
            }
        } else {
            for (ModeScreen subMode : subModes) {
                subMode.restoreState(savedState);
            }
        }
        final Runnable tabSwitch = new Runnable() {
            @Override
            public void run() {
                new ActionCallback.Action() {
                    @Override
                    public void perform() {
                        if (tab == Tab.INFO) {
                            scrollView.snapToInfoPage();
                        } else {
                            scrollView.snapToResultsPage();
                        }
                    }
                }.post();
            }
        };
        // The snap to the chosen tab is delayed by 500 ms and then deferred again through an
        // Action.
        scrollView.postDelayed(tabSwitch, 500);
    }
    
    @Override
    public void onPause() {
        // Stops a pending finished dialog from showing while the screen is paused; restoreState
        // arms it again.
        scrollView.removeCallbacks(finishedDialogRunnable);
        for (ModeScreen subMode: subModes) {
            subMode.onPause();
        }
    }

    @Override
    protected String getTitle() {
        return activity.getString(R.string.Fest_Mode_Tournament_TournamentInfo); 
    }

    @Override
    public int getLayoutId() {
        return R.layout.fest_mode_tournaments_container;
    }
    
    @Override
    public boolean isTabbed() {
        return false;
    }
    
    private long lastRefreshTime = -1L;
    /**
     * Starts true, but the constructor sets it from the end time; onTournamentsChanged sets it
     * back to true.
     */
    boolean ended = true;
    private boolean firstLoad = true;
    /**
     * Tells the player the tournament has finished; confirming the dialog calls reload().
     */
    private Runnable finishedDialogRunnable = new Runnable() {
        @Override
        public void run() {
            new ConfirmDialog(
                    activity,
                    activity.getString(R.string.Fest_Mode_Tournament_Finished_Dialog),
                    activity.getString(R.string.General_OK),
                    new ConfirmDialog.MessageDialogListener() {
                        @Override
                        public void onConfirm() {
                            reload();
                        }
                    })
            .show();
        }
    };
    
    Tournament tournament;
    private Tab tab;
    private CustomSnappingHorizontalScrollView scrollView;
    
    /**
     * Holds the info page at index 0 and the results page at index 1; onResume and onPause pass
     * their calls on to both.
     */
    private ModeScreen[] subModes = new ModeScreen[2];
    private Bundle savedState = null;

}
