/*
 * Builds the info page of one tournament: a world title, up to four track thumbnails and a player
 * ranking. The tournament is looked up by id from the shared FestSession when the screen is built,
 * and bindViews caches the views from the layout. restoreState then either shows the empty state
 * or fills the views, and may launch a track whose world and level were stored in the bundle.
 * Tapping a thumbnail launches its track. The refresh button hands control back to the parent
 * TournamentsMode, which owns the update requests and their throttling.
 */
package com.dorrevo.bikerace.fest.tournament;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.activities.FestActivity;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.fest.FestSession;
import com.dorrevo.bikerace.fest.PlayerInfo2;
import com.dorrevo.bikerace.fest.RankEntry;
import com.dorrevo.bikerace.fest.TrackEntry;
import com.dorrevo.bikerace.fest.Tournament;
import com.dorrevo.bikerace.fest.TournamentEntry;
import com.dorrevo.bikerace.fest.modes.ModeContext;
import com.dorrevo.bikerace.fest.modes.ModeScreen;
import com.dorrevo.bikerace.fest.views.PlayersRankView;
import com.dorrevo.bikerace.fest.views.TrackThumbnailView;
import com.dorrevo.bikerace.track.WorldCatalog;

public class TournamentInfoMode extends ModeScreen {
    
    public TournamentInfoMode(String targetTournamentId, FestActivity activity, ModeContext context, TournamentsMode parent) {
        super(activity, context);
        // The field `tournaments` is already set here, because field initializers run before the
        // constructor body after `super` returns; if the id is unknown the result can be null,
        // which restoreState treats as the empty state.
        this.tournament = tournaments.getTournament(targetTournamentId);
        this.parent = parent;
    }

    @Override
    protected void bindViews() {
        refreshButton = rootView.findViewById(R.id.Fest_Mode_Tournament_Container_Refresh_Btn);
        refreshButton.setOnClickListener(refreshListener);
        rankView = (PlayersRankView) rootView.findViewById(R.id.Fest_Mode_Tournaments_Track_Rank);

        titleView = (TextView) rootView.findViewById(R.id.Fest_Mode_Tournaments_Info_Title);

        infoParent = rootView.findViewById(R.id.Fest_Mode_Tournaments_Info_Parent);

        handView = rootView.findViewById(R.id.Fest_TrackThumbnail_Hand);

        // Binds each slot in trackIds to a thumbnail view and shares one click listener among
        // them; trackViews has the same length, so the indices line up.
        for (int i = 0; i < trackIds.length; i++) {
            trackViews[i] = (TrackThumbnailView) rootView.findViewById(trackIds[i]);
            trackViews[i].setOnClickListener(trackClickListener);
        }
    }

    private void populateTournament() {
        try {
            final String playerId = FestManager2.getInstance().getTournaments().getPlayerId();
            final String rankingTitle = activity.getString(R.string.Fest_Tournament_Info_Ranking_Title);
            // The page title is the world name of the first track entry, so this expects the
            // tournament to have at least one entry.
            titleView.setText(WorldCatalog.getWorldName(activity, tournament.getGroups()[0].getWorldId()));
            
            final TournamentEntry[] trackEntries = tournament.getGroups();
            final PlayerInfo2[] players = tournament.getDivisions();
            final RankEntry[] rankings = tournament.getPlayers();
            // This player's record is looked up by the id from the tournaments data; its options
            // give the score on each track.
            final PlayerInfo2 player = tournament.getDivisionByName(playerId);
            
            int idx = -1;
            // Binds only as many thumbnails as there are both views and entries, so with 3 entries
            // the fourth view stays unbound.
            for (int i = 0; i < Math.min(trackViews.length, trackEntries.length); i++) {
                // Marks the first track the player has not scored on yet, and only while the
                // tournament is running. Example: with the player's scores for tracks A,B,C,D at
                // 120,0,0,50, idx becomes 1 and only the second thumbnail is bound with true. Once
                // idx is set, the `idx < 0` test fails for every later track, and the break only
                // leaves the inner loop over options.
                if (!tournament.hasEnded()) {
                    for (TrackEntry te: player.getOptions()) {
                        if (te.getTrackId().equals(trackEntries[i].getId())) {
                            if (idx < 0 && te.getScore() <= 0) {
                                idx = i;
                                break;
                            }
                        }
                    }
                }
                trackViews[i].bind(player, trackEntries[i], (i == idx));
            }
            rankView.showTournamentRanking(rankingTitle, players, rankings, true);
        } catch (Exception e) {
            if (GameConfig.isDebug()) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onResume() {
    }

    @Override
    public void restoreState(Bundle data) {
        if (tournament == null) {
            showEmptyState();
        } else {
            populateTournament();
            if (data != null) {
                // A pending track launch is passed in as world and level numbers, with -1 meaning
                // absent.
                int trackWorld = data.getInt("tournament_track_world", -1);
                int trackLevel = data.getInt("tournament_track_level", -1);
                // The keys are removed from the bundle as soon as they are read, so restoring
                // again with the same bundle will not launch the track a second time.
                data.remove("tournament_track_world");
                data.remove("tournament_track_level");
                // Both values must be positive to count; the track is launched from the first
                // entry that matches both world and level, and if none matches nothing happens.
                if (trackWorld > 0 && trackLevel > 0) {
                    for (TournamentEntry t: tournament.getGroups()) {
                        if (t.getWorldId() == trackWorld && t.getLevel() == trackLevel) {
                            launchTrack(tournament.getId(), t.getId(), false);
                            break;
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void onPause() {
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.Fest_Mode_Tournament_TournamentInfo);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.fest_mode_tournaments_info;
    }

    @Override
    public boolean isTabbed() {
        return false;
    }

    private static final int[] trackIds = {
            R.id.Fest_Mode_Tournaments_Track_1,
            R.id.Fest_Mode_Tournaments_Track_2,
            R.id.Fest_Mode_Tournaments_Track_3,
            R.id.Fest_Mode_Tournaments_Track_4,
    };

    /**
     * One slot per id in trackIds; the slots are filled in bindViews.
     */
    private TrackThumbnailView[] trackViews = new TrackThumbnailView[trackIds.length];
    private PlayersRankView rankView;
    private TextView titleView;
    private View refreshButton;
    private View infoParent;
    private View handView;
    
    private View.OnClickListener trackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TournamentEntry targetTrack = null;
            // Only thumbnail views carry a tournament track; a thumbnail with no track bound gives
            // null and the tap is ignored.
            if (v instanceof TrackThumbnailView) {
                TrackThumbnailView thumbnail = ((TrackThumbnailView) v); 
                targetTrack = thumbnail.getTournamentTrack();
            }
            if (targetTrack != null) {
                // Whether the tournament has ended is passed through to launchTrack, unlike the
                // restore path, which always passes false.
                launchTrack(tournament.getId(), targetTrack.getId(), tournament.hasEnded());
            }
        }
    };
    
    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes a null bundle, so the parent does not restore a pending track launch, and its
            // 30 second throttle still applies.
            parent.loadTournament(null);
        }
    };
    
    private Tournament tournament;
    /**
     * The shared session is read once, when the screen is built, and is used only to look up the
     * tournament.
     */
    private FestSession tournaments = FestManager2.getInstance().getInventory();
    private TournamentsMode parent;
    
}
