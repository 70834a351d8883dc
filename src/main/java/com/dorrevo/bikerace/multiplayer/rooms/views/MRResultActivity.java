/*
 * Shows the results of a multiplayer room's season or round once it has ended. onCreate compares
 * the season and turn IDs stored in RoomManager for the room with the room's current IDs, then
 * fetches the season or the round ranking, or goes back to the menu. The fetch callbacks set
 * resultKind and selectedResult, build RankingItem rows and fill the list and the winner header on
 * the UI thread. The OK and watch buttons read that state. In season view, watch first loads the
 * last round; in a round view it downloads ghosts and starts a replay. OK either returns from the
 * last round to the season, or refreshes the room and opens it.
 */
package com.dorrevo.bikerace.multiplayer.rooms.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fastmotorrace.xgame.R;
import com.dorrevo.facebook.Avatar;
import com.dorrevo.facebook.manager.AvatarCache;
import com.dorrevo.facebook.manager.AvatarListener;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.bikerace.activities.ActivityExtras;
import com.dorrevo.bikerace.activities.BaseActivity;
import com.dorrevo.bikerace.activities.BitmapCache;
import com.dorrevo.bikerace.activities.MainActivity;
import com.dorrevo.bikerace.activities.PlayActivity;
import com.dorrevo.bikerace.activities.TypefaceApplier;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.fest.Ghost;
import com.dorrevo.bikerace.multiplayer.MultiplayerHelper;
import com.dorrevo.bikerace.multiplayer.bots.BotManager;
import com.dorrevo.bikerace.multiplayer.rooms.GhostDownloader;
import com.dorrevo.bikerace.multiplayer.rooms.Participant;
import com.dorrevo.bikerace.multiplayer.rooms.Player;
import com.dorrevo.bikerace.multiplayer.rooms.Room;
import com.dorrevo.bikerace.multiplayer.rooms.RoomManager;
import com.dorrevo.bikerace.multiplayer.rooms.Season;
import com.dorrevo.bikerace.multiplayer.rooms.RankingEntry;
import com.dorrevo.bikerace.multiplayer.rooms.Turn;
import com.dorrevo.bikerace.track.WorldCatalog;
import com.dorrevo.bikerace.views.LoadingButton;
import com.dorrevo.time.Clock;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that displays everyone's score and ranking for the turn.
 */
public class MRResultActivity extends BaseActivity {
    /**
     * Which ranking is on screen. SEASON and ROUND are chosen from onCreate. LAST_SEASON_ROUND is
     * reached only from the season view through the watch button.
     */
    private enum RankingKind {
        SEASON,
        ROUND,
        LAST_SEASON_ROUND
    }

    @Override
    protected boolean handleDialogAction(String url) {
        return false;
    }

    @Override
    protected BitmapCache.BackgroundType createBackground() {
        return null;
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected void onExitRequested() {
        // Back from the last round of a season reloads the season ranking instead of leaving the
        // screen.
        if (resultKind == RankingKind.LAST_SEASON_ROUND) {
            loadSeasonRanking(seasonId);
        } else {
            openMainMenu();
        }
    }

    private LoadingButton okButton;
    private LoadingButton watchButton;
    private ListView rankingList;
    private RankingAdapter rankingAdapter;
    private View rankingLoading;
    private View rankingParent;

    private Room roomData;
    private Player seasonData;
    private RoomManager roomManager;

    private String roundId;
    private String seasonId;

    /**
     * Null until a loader runs. loadSeasonRanking and loadRoundRanking set it before fetching, and
     * loadLastTurnRanking sets it only when a fetched turn has best times.
     */
    private RankingKind resultKind;

    /* State for the current results being displayed */
    private Turn selectedResult;

    @Override
    public void onCreate(Bundle savedBundle) {
        try {
            super.onCreate(savedBundle);
            setContentView(R.layout.multiplayer_room_results);
            TypefaceApplier.applyFontsWithSpacing(this, getWindow().getDecorView().getRootView());
            // The loading overlay stays up until showRanking calls hideLoading.
            showLoading();

            Bundle extras = getIntent().getExtras();
            ActivityExtras.ExtrasReader extrasReader = new ActivityExtras.ExtrasReader(extras);
            String roomId = extrasReader.getRoomId();

            roomManager = RoomManager.getInstance();
            seasonData = roomManager.getPlayer();
            // Any exception thrown during this setup is caught at the end of onCreate, reported,
            // and the user is sent to the main menu.
            roomData = seasonData.findRoom(roomId);

            okButton = (LoadingButton) findViewById(R.id.MRResults_OkButton);
            rankingLoading = findViewById(R.id.MR_Room_TurnRankingLoading);
            rankingParent = findViewById(R.id.MRRoomTurn_Ranking_ListViewParent);
            watchButton = (LoadingButton) findViewById(R.id.MRResults_WatchButton);
            // The adapter starts with no items and is filled by showRanking.
            rankingAdapter = new RankingAdapter(this, 0, null);
            rankingList = (ListView) findViewById(R.id.MRRoomTurn_Ranking_ListView);
            rankingList.setClickable(false);
            rankingList.setFocusable(false);
            rankingList.setDividerHeight(0);
            rankingList.setAdapter(rankingAdapter);

            ImageView bandeira = (ImageView) findViewById(R.id.MRResults_Bandeira);
            bandeira.setImageBitmap(flipBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mr_results_flag), Orientation.HORIZONTAL));

            // These are the IDs RoomManager stored for this room. Comparing them with the room's
            // current values shows what has finished.
            seasonId = roomManager.getSeasonIdOf(roomId);
            roundId = roomManager.getTurnIdOf(roomId);

            String newSeasonId = roomData.getSeasonId();
            long newSeasonEnd = roomData.getSeasonEndsAt();
            String newTurnId = roomData.getTurnId();
            long newTurnEnd = roomData.getEndsAt().getTime();
            long now = Clock.now().getTime();

            // The season takes priority. It is shown when the stored season differs from the
            // room's, or when the season end is positive and not in the future; an end of 0 or
            // less is never treated as passed. The round test has no such guard: a differing turn
            // ID or an end time at or before now is enough. Example: stored season "S1" while the
            // room now reports "S2" loads the season ranking.
            if (seasonId != null && (!seasonId.equals(newSeasonId) || (newSeasonEnd > 0 && newSeasonEnd - now <= 0))) {
                loadSeasonRanking(seasonId);
            } else if (roundId != null && (!roundId.equals(newTurnId) || newTurnEnd - now <= 0)) {
                loadRoundRanking(seasonId, roundId);
            } else {
                // If neither season or round ranking is visible, return to the main menu
                openMainMenu();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From the last-round view, OK goes back to the season. Otherwise it shows the
                    // overlay while the room refreshes and opens.
                    if (resultKind == RankingKind.LAST_SEASON_ROUND) {
                        loadSeasonRanking(seasonId);
                    } else {
                        showLoading();
                        openRoom();
                    }
                }
            });
            watchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GhostDownloader.GhostDownloadListener ghostCallback = new GhostDownloader.GhostDownloadListener() {
                        @Override
                        public void onFailure() {
                            setButtonsIdle(watchButton);
                            showToast("Failed to dowload ghosts.");
                        }

                        @Override
                        public void onSuccess(Ghost[] ghosts) {
                            setButtonsIdle(watchButton);
                            // A replay starts only with at least one ghost and when
                            // roomManager.canWatch accepts the selected turn.
                            if (ghosts.length > 0 && roomManager.canWatch(roomData, selectedResult)) {
                                Bundle extras = new ActivityExtras.ExtrasBuilder()
                                        .setGameType(GameRenderer.GameType.MULTIPLAYER_ROOM_REPLAY)
                                        .setMRRoomId(roomId)
                                        .setMRTurnId(selectedResult.getId())
                                        .setMRSeasonId(seasonId)
                                        .getBundle();
                                Intent intent = new Intent();
                                intent.setClass(MRResultActivity.this, PlayActivity.class);
                                intent.putExtras(extras);
                                startActivityInternal(intent, R.anim.hold, R.anim.hold);
                            } else {
                                showToast("No ghosts available.");
                            }
                        }
                    };

                    // In season view this button is labelled LAST ROUND and downloads nothing. It
                    // loads the last turn, which switches resultKind to LAST_SEASON_ROUND, so a
                    // second press downloads ghosts for that turn. With no selected turn in the
                    // other views, a press does nothing.
                    if (resultKind == RankingKind.SEASON) {
                        setButtonsLoading(watchButton);
                        loadLastTurnRanking(seasonId);
                    } else if (selectedResult != null) {
                        setButtonsLoading(watchButton);
                        roomManager.downloadGhosts(roomId, ghostCallback, selectedResult);
                    }
                }
            });

            // Enables both buttons. A null sender leaves every spinner unchanged.
            setButtonsIdle(null);

        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
            openMainMenu();
        }
    }

    private void openMainMenu() {
        Bundle extras = new ActivityExtras.ExtrasBuilder().setCallingActivity(MainActivity.class)
                .setMainFragment(MainActivity.MenuScreen.MULTIPLAYER_MAIN).getBundle();

        Intent intent = new Intent();
        intent.setClass(MRResultActivity.this, MainActivity.class);
        intent.putExtras(extras);
        startActivityInternal(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
    }

    private void openRoom() {
        // The room is refreshed first. On success the stored season or turn is refreshed, the room
        // screen opens and this activity finishes, so back navigation does not return here.
        roomData.refresh(new Room.RefreshCallback() {
            @Override
            public void onSuccess(Room room) {
                refreshRoomState();

                Bundle extras = new ActivityExtras.ExtrasBuilder()
                        .setMRRoomId(room.getRoomId())
                        .getBundle();

                Intent intent = new Intent();
                intent.setClass(MRResultActivity.this, MRRoomActivity.class);
                intent.putExtras(extras);
                startActivityInternal(intent, R.anim.hold, R.anim.hold);
                overridePendingTransition(R.anim.hold, R.anim.hold);
                finish();
            }

            @Override
            public void onError(int errorNumber, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MRResultActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ConfirmDialog dialog = new ConfirmDialog(MRResultActivity.this, message, "OK",
                                        new ConfirmDialog.MessageDialogListener() {
                                            @Override
                                            public void onConfirm() {
                                                // The stored season or turn is refreshed before
                                                // leaving, as in the success path.
                                                refreshRoomState();
                                                openMainMenu();
                                            }
                                        });
                                dialog.show();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The season view refreshes the stored season. ROUND and LAST_SEASON_ROUND both refresh the
     * stored turn.
     */
    private void refreshRoomState() {
        if (resultKind == RankingKind.SEASON) {
            roomManager.refreshSeason(roomData.getRoomId());
        } else {
            roomManager.refreshTurn(roomData.getRoomId());
        }
    }

    private void loadSeasonRanking(String seasonId) {
        // The kind is set before the fetch, so an OK or back press during the download already
        // acts as SEASON.
        resultKind = RankingKind.SEASON;

        roomManager.fetchSeasonRanking(roomData.getRoomId(), seasonId, new RoomManager.SeasonRankingCallback() {
            @Override
            public void onFailure() {
                showToast("Failed to download the season ranking");
                openMainMenu();
            }

            @Override
            public void onSuccess(Season season) {
                // A season without scores skips the ranking and opens the room directly.
                if (season.hasScores()) {
                    List<RankingEntry> seasonEntries = season.getRanking();
                    MRResultActivity.this.selectedResult = season.getLastTurn();
                    showSeasonRanking(seasonEntries, season);
                } else {
                    openRoom();
                }
            }
        });
    }

    /**
     * Does not touch resultKind until success. If the turn has no best times, the season view and
     * its kind stay and only a toast appears. Failure and success both re-enable the buttons.
     */
    private void loadLastTurnRanking(String seasonId) {
        roomManager.fetchLastTurn(roomData.getRoomId(), seasonId, new RoomManager.TurnCallback() {
            @Override
            public void onFailure() {
                setButtonsIdle(watchButton);
                showToast(" Failed to download the last turn ");
            }

            @Override
            public void onSuccess(Turn turn) {
                setButtonsIdle(watchButton);
                if (turn.hasBestTimes()) {
                    MRResultActivity.this.resultKind = RankingKind.LAST_SEASON_ROUND;
                    MRResultActivity.this.selectedResult = turn;
                    showRoundRanking(turn.getRanking(), turn);
                } else {
                    showToast("No one ran in the last round");
                }
            }
        });
    }

    private void loadRoundRanking(String seasonId, String turnId) {
        // The kind is set before the fetch, as in loadSeasonRanking.
        resultKind = RankingKind.ROUND;

        roomManager.fetchRoundRanking(roomData.getRoomId(), seasonId, turnId, new RoomManager.TurnCallback() {
            @Override
            public void onFailure() {
                showToast("Failed to download the round ranking");
                openMainMenu();
            }

            @Override
            public void onSuccess(Turn turn) {
                // A round in which nobody set a time skips the ranking and opens the room.
                if (turn.hasBestTimes()) {
                    MRResultActivity.this.selectedResult = turn;
                    List<Participant> turnParticipants = turn.getRanking();
                    showRoundRanking(turnParticipants, turn);
                } else {
                    openRoom();
                }
            }
        });
    }

    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MRResultActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showSeasonRanking(List<RankingEntry> rankings, Season season) {
        final List<RankingItem> rankingItems = new ArrayList<>();
        // Display rank is list index + 1, so the order returned by getRanking is the order shown.
        // A time of -1 marks "no time" for season rows.
        for (int i = 0; i < rankings.size(); i++) {
            RankingEntry ranking = rankings.get(i);
            String name = ranking.getPlayer().getName();
            String userId = ranking.getPlayer().getId();
            int position = i + 1;
            float time = -1F;
            int points = ranking.getPoints();
            int seasonRank = ranking.getRankDelta();
            boolean local = seasonData.getId().equals(userId);
            boolean winner = i == 0;
            // The first entry's winner flag goes in the argument before the false.
            // showRoundRanking passes its winner flag in the argument after it, and the season
            // rank delta comes last.
            RankingItem item = new RankingItem(name, userId, position, points, time, local, winner, false, seasonRank);
            rankingItems.add(item);
        }

        showRanking(rankingItems, true, season.getSeasonCount());
    }

    private void showRoundRanking(List<Participant> participants, final Turn turn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View levelContainner = findViewById(R.id.MRResults_LevelContainner);
                TextView levelName = (TextView) findViewById(R.id.MRResults_LevelName);
                String levelKey = turn.getTrack();
                // The track key is split on "_" into world and level numbers, e.g. "3_7" gives
                // world 3, level 7. A key without "_" or with non-numeric parts throws inside this
                // runnable.
                int worldNumber = Integer.parseInt(levelKey.split("_")[0]);
                int levelNumber = Integer.parseInt(levelKey.split("_")[1]);
                levelName.setText(WorldCatalog.getWorldName(MRResultActivity.this, worldNumber) + " - " + Integer.toString(levelNumber) + " ");
                levelContainner.setVisibility(View.VISIBLE);
            }
        });

        List<RankingItem> rankingItems = new ArrayList<>();
        for (int i = 0; i < participants.size(); i++) {
            Participant participant = participants.get(i);
            float time = participant.getBestTime();
            // For rounds, the points column holds the points the participant won in the round.
            int points = participant.getPoints();
            String name = participant.getPlayer().getName();
            String userId = participant.getPlayer().getId();
            boolean local = seasonData.getId().equals(userId);
            boolean winner = i == 0;
            // Round rows pass 0 for the rank delta and put the winner flag in the later argument.
            RankingItem item = new RankingItem(name, userId, i + 1, points, time, local, false, winner, 0);
            rankingItems.add(item);
        }

        showRanking(rankingItems, false, turn.getTurnCount());

    }

    private void showRanking(final List<RankingItem> rankingItems, final boolean seasonResult, final int roundOrSeasonNumber) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rankingParent.setVisibility(View.VISIBLE);
                rankingLoading.setVisibility(View.GONE);
                // The adapter is detached while it is cleared and refilled, and the row template
                // is switched between season and round layouts before the items are added back.
                rankingAdapter.clear();
                rankingList.setAdapter(null);
                if (seasonResult) {
                    SeasonRankingItemView header = new SeasonRankingItemView(MRResultActivity.this);
                    rankingAdapter.setItemTemplate(header);
                } else {
                    TurnRankingItemView header = new TurnRankingItemView(MRResultActivity.this);
                    rankingAdapter.setItemTemplate(header);
                }
                for (int i = 0; i < rankingItems.size(); i++) {
                    RankingItem rankingItem = rankingItems.get(i);
                    rankingAdapter.add(rankingItem);
                }
                rankingList.setAdapter(rankingAdapter);
                rankingAdapter.notifyDataSetChanged();
                updateResultsHeader(rankingItems, seasonResult, roundOrSeasonNumber);
                hideLoading();
            }
        });
    }

    private void updateResultsHeader(List<RankingItem> rankings, boolean seasonResults, final int roundOrSeasonNumber) {
        // With an empty list the header keeps its previous contents.
        if (rankings.size() == 0)
            return;

        // If the local player is not in the list, position stays 20 and points and time stay -1,
        // so playerTime remains empty and the player row is hidden.
        int position = 20, playerPoints = -1;
        String playerTime = "";
        float time = -1F;
        final String title, header, subheader, winnerScore;
        int trophy;
        View levelContainer = findViewById(R.id.MRResults_LevelContainner);
        TextView okLabel = (TextView) findViewById(R.id.MRResults_WatchButton_Text);
        ImageView playerPhoto = (ImageView) findViewById(R.id.MRResults_WinnerPicture);
        TextView playerName = (TextView) findViewById(R.id.MRResults_WinnerName);
        TextView playerScore = (TextView) findViewById(R.id.MRResults_WinnerPoints);
        ImageView trophyImg = (ImageView) findViewById(R.id.MRResults_WinnerTropy);
        View playerResult = findViewById(R.id.MRResults_PlayerContainner);
        TextView playerPos = (TextView) findViewById(R.id.MRResults_PlayerPosition);
        TextView playerTJ = (TextView) findViewById(R.id.MRResults_PlayerTime);
        TextView txtTitle = (TextView) findViewById(R.id.MRResults_Title);
        TextView txtSubTitle = (TextView) findViewById(R.id.MRResults_Subtitle);

        RankingItem winner = rankings.get(0);

        String winnerName = winner.name;
        String winnerId = winner.userId;
        float winnerTime = winner.time;
        int winnerPoints = winner.points;

        for (RankingItem player : rankings) {
            if (player.userId.equals(this.seasonData.getId())) {
                position = player.position;
                playerPoints = player.points;
                time = player.time;
                break;
            }
        }

        if (seasonResults) {
            findViewById(R.id.MRResults_SeasonRankTopContainner).setVisibility(View.VISIBLE);
            findViewById(R.id.MRResults_TurnTopRankContainner).setVisibility(View.GONE);
            title = "Season Results";
            // For a season the player's value is their points, left empty when they are absent.
            playerTime = playerPoints >= 0 ? Integer.toString(playerPoints) : playerTime;
            winnerScore = Integer.toString(winnerPoints);
            levelContainer.setVisibility(View.GONE);
            trophy = R.drawable.trophy_1;
            header = "Season %d Ranking";
            subheader = String.valueOf(roundOrSeasonNumber);
        } else {
            findViewById(R.id.MRResults_TurnTopRankContainner).setVisibility(View.VISIBLE);
            findViewById(R.id.MRResults_SeasonRankTopContainner).setVisibility(View.GONE);
            // For a round the player's time is shown only when positive, rounded to two decimals:
            // 12.345 becomes "12.35 ".
            if (time > 0)
                playerTime = String.format("%.2f ", time);
            winnerScore = String.format("%.2f ", winnerTime);
            levelContainer.setVisibility(View.VISIBLE);
            header = "Round %d Ranking";
            subheader = String.valueOf(roundOrSeasonNumber);
            title = "Round Results";
            trophy = R.drawable.trophy_round;
        }

        loadWinnerPicture(winnerId, playerPhoto);

        playerName.setText(winnerName);
        trophyImg.setImageResource(trophy);
        playerScore.setText(winnerScore);
        playerPos.setText(formatPosition(position));
        playerTJ.setText(playerTime);


        txtTitle.setText(title);
        // The number is parsed back from its string into the format, e.g. season 4 gives "Season 4
        // Ranking".
        txtSubTitle.setText((String.format(header, Integer.valueOf(subheader))));

        // The player row is hidden when the local player is the winner, already shown in the
        // winner block, or has no score.
        playerResult.setVisibility(winnerId.equals(seasonData.getId()) || playerTime.isEmpty() ? View.GONE : View.VISIBLE);

        // The watch button's label depends on the kind: the season view offers the last round
        // instead of a replay.
        if (resultKind == RankingKind.SEASON) {
            okLabel.setText("LAST ROUND ");
        } else {
            okLabel.setText("WATCH ");
        }
    }

    private String formatPosition(int position) {
        // Indexed by the last digit: 1 gives "st", 2 "nd", 3 "rd", the rest "th". Positions ending
        // in 11 to 13 always take "th", so 22 gives "22nd", 112 "112th" and the default 20 "20th".
        String[] SUFFIXES = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        String suffix = "th";
        switch (position % 100) {
            case 11:
            case 12:
            case 13:
                suffix = "th";
                break;
            default:
                suffix = SUFFIXES[position % 10];
        }

        return String.format("%d%s", position, suffix);
    }

    private void loadWinnerPicture(String id, final ImageView img) {
        final AvatarCache avatarCache = AvatarCache.getInstance();

        // Guests and bots get no picture lookup, so the image view keeps its previous bitmap.
        if (!MultiplayerHelper.isGuestPlayer(id) && !BotManager.isBotId(id)) {
            final Avatar cachedAvatar = avatarCache.getAvatar(id, true);
            // A cached bitmap is used at once. Otherwise the avatar loads asynchronously and the
            // result is posted to the ImageView, so setImageBitmap runs on that view's thread. A
            // null avatar leaves the image unchanged.
            if (cachedAvatar == null || cachedAvatar.getBitmap() == null) {
                avatarCache.loadAvatar(id, true, new AvatarListener() {
                    @Override
                    public void onAvatarLoaded(final Avatar avatar, boolean cached) {
                        img.post(new Runnable() {
                            @Override
                            public void run() {
                                if (avatar != null) {
                                    img.setImageBitmap(avatar.getBitmap());
                                }
                            }
                        });
                    }
                }, this);
            } else {
                img.setImageBitmap(cachedAvatar.getBitmap());
            }
        }
    }

    private enum Orientation {
        VERTICAL,
        HORIZONTAL;
    }

    /**
     * Mirrors by scaling one axis by -1 and drawing into a new filtered bitmap. A null orientation
     * returns the source bitmap itself. Here it mirrors the results flag horizontally.
     */
    public static Bitmap flipBitmap(Bitmap src, Orientation orientation) {
        Matrix matrix = new Matrix();
        if (orientation == Orientation.VERTICAL) {
            matrix.preScale(1.0f, -1.0f);
        } else if (orientation == Orientation.HORIZONTAL) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return src;
        }

        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return dst;
    }

    private void showLoading() {
        View loading = findViewById(R.id.MRResults_Loading);
        BitmapCache bitmapCache = BitmapCache.getInstance();
        // The acquired background is released in hideLoading.
        loading.setBackgroundDrawable(bitmapCache.acquire(BitmapCache.BackgroundType.LOADING));
        loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        View loading = findViewById(R.id.MRResults_Loading);
        // Only a visible overlay is torn down, so the background is released once for each
        // showLoading.
        if (loading.getVisibility() != View.VISIBLE) {
            return;
        }
        loading.setVisibility(View.GONE);
        loading.setBackgroundResource(0);
        recycleViews(loading);
        BitmapCache.getInstance().release(BitmapCache.BackgroundType.LOADING);
    }

    private void setButtonsLoading(LoadingButton sender) {
        if (sender != null) {
            sender.setLoading(true);
        }
        // Every button is disabled, but only the sender shows a spinner. This runs directly
        // because it is called only from click handlers.
        LoadingButton[] allButtons = new LoadingButton[]{okButton, watchButton};
        for (LoadingButton btn : allButtons) {
            btn.setEnabled(false);
        }
    }

    private void setButtonsIdle(final LoadingButton sender) {
        // Posted to the UI thread because the download and fetch callbacks call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sender != null) {
                    sender.setLoading(false);
                }
                LoadingButton[] allButtons = new LoadingButton[]{okButton, watchButton};
                for (LoadingButton btn : allButtons) {
                    btn.setEnabled(true);
                }
            }
        });
    }
}
