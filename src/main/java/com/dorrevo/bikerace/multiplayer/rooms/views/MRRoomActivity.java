/*
 * Shows one multiplayer room: a browsable list of rounds, each with its track image and ranking,
 * and a status line whose countdowns decide which of the race, watch and extend-window buttons are
 * usable. onCreate wires the views and listeners, and jumps straight to results if the room is
 * already finished. onResume creates a fresh Handler and calls restoreBackground, which starts a
 * self-repeating one-second tick (returnToMainActivity) that re-runs clearBackground. When the
 * latest round's end time passes, clearBackground requests a single room refresh through
 * installHttpCache and flushHttpCache. The flags reloading, refreshScheduled and buttonsLocked
 * coordinate these asynchronous callbacks, and every screen change away from here removes pending
 * handler callbacks so the tick stops.
 */
package com.dorrevo.bikerace.multiplayer.rooms.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.bikerace.activities.BitmapCache;
import com.dorrevo.bikerace.activities.BaseActivity;
import com.dorrevo.bikerace.activities.MainActivity;
import com.dorrevo.bikerace.activities.PlayActivity;
import com.dorrevo.bikerace.activities.TypefaceApplier;
import com.dorrevo.bikerace.activities.ActivityExtras.ExtrasBuilder;
import com.dorrevo.bikerace.activities.ActivityExtras.ExtrasReader;
import com.dorrevo.bikerace.ads.AdManager;
import com.dorrevo.bikerace.dialogs.BaseDialog;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.fest.FestUtils;
import com.dorrevo.bikerace.fest.Ghost;
import com.dorrevo.bikerace.multiplayer.rooms.GhostDownloader;
import com.dorrevo.bikerace.multiplayer.rooms.Membership;
import com.dorrevo.bikerace.multiplayer.rooms.Participant;
import com.dorrevo.bikerace.multiplayer.rooms.Player;
import com.dorrevo.bikerace.multiplayer.rooms.Room;
import com.dorrevo.bikerace.multiplayer.rooms.RoomAttempt;
import com.dorrevo.bikerace.multiplayer.rooms.RoomChatDialog;
import com.dorrevo.bikerace.multiplayer.rooms.RoomManager;
import com.dorrevo.bikerace.multiplayer.rooms.Season;
import com.dorrevo.bikerace.multiplayer.rooms.Turn;
import com.dorrevo.bikerace.multiplayer.rooms.chat.ChatMessage;
import com.dorrevo.bikerace.multiplayer.rooms.chat.ChatRoom;
import com.dorrevo.bikerace.track.WorldCatalog;
import com.dorrevo.bikerace.views.LoadingButton;
import com.dorrevo.bikerace.views.NotificationBadge;
import android.graphics.BitmapFactory;
import com.dorrevo.time.Clock;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MRRoomActivity extends BaseActivity
{
    private Room room;
    private RoomManager roomManager;
    /**
     * The local player from RoomManager; its id is compared with each participant's user id to
     * mark the player's own ranking row.
     */
    private Player roomList;
    /**
     * Index into the season's turn list. restoreBackground resets it to the last turn, and the
     * arrow buttons clamp it to the range 0 to size - 1, which applyBackground and showCurrentTurn
     * rely on when they call get(selectedTurn).
     */
    private int selectedTurn;
    private TextView groupNameLabel;
    private TextView turnTrackName;
    private View rankingListParent;
    private TextView turnLabel;
    private View seasonRankButton;
    private TextView seasonPositionLabel;
    /**
     * Parsed from the selected turn's level id in showCurrentTurn; used by the rewarded-video
     * bundles and by race-start reporting, so they always reflect the last round shown.
     */
    private int trackId;
    private int roundId;
    /**
     * Set when clearBackground finds the round expired and cleared only when a refresh succeeds,
     * so the one-second tick cannot request a new refresh on every tick while one is pending.
     */
    private boolean refreshScheduled;
    /**
     * True while a room.refresh is in flight; flushHttpCache ignores new requests while it is set,
     * and for the latest turn applyBackground shows only the loading indicator. On errors it is
     * cleared only when the user picks a dialog button.
     */
    private boolean reloading;
    private RankingAdapter<TurnRankingItemView> rankingAdapter;
    private Handler handler;
    /**
     * Read from the intent extras; when set, onCreate forces a room refresh before anything else
     * is shown.
     */
    private boolean autoRefresh;
    private TextView turnRankingLabel;
    private TextView turnTrackLabel;
    private View nextTurnButton;
    private View previousTurnButton;
    private View turnRankingEmptyLabel;
    private View turnRankingLoading;
    private View turnRankingContainer;
    private View turnTrackContainer;
    private TextView raceButtonTimeLeft;
    private LoadingButton watchButton;
    /**
     * Lets an empty latest-turn ranking be told apart from one that is still loading; set by
     * either result of the RoomManager ranking update.
     */
    private boolean rankingLoaded = false;


    private ChatRoom chatManager;
    /**
     * Taken from the intent extras and consumed once in onResume, which shows the ad-unavailable
     * dialog and then clears it so the dialog does not return on the next resume.
     */
    private boolean videoAdUnavailable = false;

    @Override
    protected void onExitRequested() {
        goToMainMenu();
    }

    /**
     * Success and failure both mark the ranking as loaded and redraw it, so the latest turn never
     * stays stuck on its loading indicator, and both mark the room as read.
     */
    private RoomManager.RoomManagerListener roomManagerListener = new RoomManager.RoomManagerListener()
    {
        @Override
        public void onRankingUpdated()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    rankingLoaded = true;
                    applyBackground();
                    roomManager.markRoomRead(room.getRoomId());
                }
            });
        }

        @Override
        public void onRankingUpdateFailed()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    rankingLoaded = true;
                    applyBackground();
                    showToast("Failed to update ranking");
                    roomManager.markRoomRead(room.getRoomId());
                }
            });
        }
    };

    /**
     * Memberships are loaded before the manage popup opens; the loaded list is not used here, only
     * the outcome. The dialog id is the DialogType ordinal that onCreateDialog matches.
     */
    private Room.MembershipsLoadCallback membersListener = new Room.MembershipsLoadCallback()
    {
        @Override
        public void onSuccess(List<Membership> p_members)
        {
            unlockButtons(manageMembersButton);
            openDialog(DialogType.MANAGE_POPUP.ordinal());
        }

        @Override
        public void onError()
        {
            unlockButtons(manageMembersButton);
            showToast("Updating members failed");
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            goToMainMenu();
        }
    };


    /**
     * Handed to ManageMembersDialog; opens the member-management screen in ADD mode, while
     * kickClickListener below does the same in KICK mode.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showBikeLocked(MRManageMembersActivity.MRManageMemberType.ADD);
        }
    };

    private LoadingButton extendWindowButton;
    private LoadingButton manageMembersButton;
    private View.OnClickListener kickClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            showBikeLocked(MRManageMembersActivity.MRManageMemberType.KICK);
        }
    };
    private LoadingButton raceButton;
    private TextView extendWindowTime;

    /**
     * Each received message refreshes the last-message preview and the unread badge; sent messages
     * need no update here.
     */
    ChatRoom.ChatMessageListener chatListener = new ChatRoom.ChatMessageListener() {
        @Override
        public void onMessageSent(ChatMessage msg, String roomId) {

        }

        @Override
        public void onMessageReceived(ChatMessage msg, String roomId) {
            showGiftCardDialog();
        }
    };

    /**
     * Rebuilds the ranking list for selectedTurn and picks which of the list, the empty label or
     * the loading indicator is visible. For the latest turn during a reload, only the indicator
     * shows. Otherwise, if there are standings, each participant is added in list order. If there
     * are none, the empty label shows once loading is known to be done: rankingLoaded for the
     * latest turn, isHistoryLoaded for older ones. Until then the indicator shows. selectedTurn
     * must be a valid index.
     */
    private void applyBackground()
    {
        boolean pickingLatestTurn = isLatestTurn();
        if (pickingLatestTurn && reloading)
        {
            rankingListParent.setVisibility(View.GONE);
            turnRankingEmptyLabel.setVisibility(View.GONE);
            turnRankingLoading.setVisibility(View.VISIBLE);
        } else
        {
            Turn turn = room.getSeason().getTurns().get(selectedTurn);
            List<Participant> standings = turn.getRanking();
            rankingListParent.setVisibility(View.VISIBLE);
            turnRankingEmptyLabel.setVisibility(View.GONE);
            turnRankingLoading.setVisibility(View.GONE);

            // Invalidate items for current turn.
            rankingAdapter.clear();
            Season currentSeason = room.getSeason();
            if (standings != null && standings.size() > 0)
            {
                for (int i = 0; i < standings.size(); i++)
                {
                    Participant participant = standings.get(i);
                    float time = participant.getBestTime();
                    String name = participant.getPlayer().getName();
                    String uid = participant.getPlayer().getId();
                    // Rank is the position in the standings list plus one, so the standings [a, b,
                    // c] become ranks 1, 2 and 3. The boolean flags the player's own row, and
                    // season and turn points are looked up by the same uid.
                    RankingItem item = new RankingItem(name,uid, i + 1, participant.getPoints(), time, roomList.getId().equals(uid),
                            currentSeason.isChampion(uid), turn.isChampion(uid), 0);
                    rankingAdapter.add(item);
                }
            } else
            {
                rankingListParent.setVisibility(View.GONE);
                // No ranking results.
                if (isLatestTurn())
                {
                    if (rankingLoaded)
                    {
                        turnRankingEmptyLabel.setVisibility(View.VISIBLE);
                    }else
                    {
                        turnRankingLoading.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(room.getSeason().isTurnsLoaded()){
                        turnRankingEmptyLabel.setVisibility(View.VISIBLE);
                    }else{
                        turnRankingLoading.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Needed after clear and add so the ListView redraws with the new items.
            rankingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Any exception during setup, including from the room lookup or view casts, is logged and
        // sends the user back to the multiplayer main menu instead of leaving a half-built screen.
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.multiplayer_room_main);

            // The adapter must exist before setAdapter below, and applyBackground later fills it.
            rankingAdapter = new RankingAdapter<TurnRankingItemView>(this, 0, new TurnRankingItemView(getApplicationContext()));

            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            ListView rankingList = (ListView) findViewById(R.id.MRRoomTurn_Ranking_ListView);
            rankingListParent = findViewById(R.id.MRRoomTurn_Ranking_ListViewParent);
            rankingList.setClickable(false);
            rankingList.setFocusable(false);
            rankingList.setDividerHeight(0);
            rankingList.setAdapter(rankingAdapter);

            Bundle extras = getIntent().getExtras();
            ExtrasReader extrasReader = new ExtrasReader(extras);
            final String roomId = extrasReader.getRoomId();
            autoRefresh = extrasReader.getForceUpdateLandingInfo();

            roomManager = RoomManager.getInstance();
            roomManager.addListener(roomManagerListener);
            roomList = roomManager.getPlayer();
            room = roomList.findRoom(roomId);
            turnLabel = (TextView) findViewById(R.id.MR_Room_TurnLabel);
            turnRankingEmptyLabel = findViewById(R.id.MR_Room_TurnRankingEmptyLabel);
            turnRankingLabel = (TextView) findViewById(R.id.MR_Room_TurnRankingLabel);
            turnRankingContainer = findViewById(R.id.MR_Room_TurnRankingContainer);

            turnTrackLabel = (TextView) findViewById(R.id.MR_Room_TurnTrackLabel);
            turnTrackContainer = findViewById(R.id.MR_Room_TurnTrackContainer);
            nextTurnButton = findViewById(R.id.MR_Room_NextTurnButton);
            previousTurnButton = findViewById(R.id.MR_Room_PreviousTurnButton);
            turnRankingLoading = findViewById(R.id.MR_Room_TurnRankingLoading);
            raceButton = (LoadingButton) findViewById(R.id.MR_Room_Race_Button);
            watchButton = (LoadingButton) findViewById(R.id.MR_Room_Watch_Button);
            extendWindowButton = (LoadingButton) findViewById(R.id.MR_Room_Extend_Window_Button);
            raceButtonTimeLeft = (TextView) findViewById(R.id.MR_Room_Race_Button_TimeLeft);
            extendWindowTime = (TextView) findViewById(R.id.MR_Room_Extend_Window_Button_Time);

            // A finished room goes straight to results. The early return leaves the buttons below
            // without listeners, which is fine only because this screen is left at once.
            if(room.isFinished())
            {
                goToResults();
                return;
            }

            // Locks every action button with a spinner on this one, then downloads ghosts for the
            // selected turn. A replay starts only if RoomManager reports ghosts for the turn and
            // at least one ghost arrived; otherwise a toast appears.
            watchButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    lockButtons(watchButton);
                    GhostDownloader.GhostDownloadListener listener = new GhostDownloader.GhostDownloadListener()
                    {
                        @Override
                        public void onSuccess(Ghost[] ghosts)
                        {
                            unlockButtons(watchButton);
                            // selectedTurn is read again when the download ends, so it is the turn
                            // shown at that moment, which may differ from the one requested if the
                            // user changed rounds meanwhile.
                            Turn turn = room.getSeason().getTurns().get(selectedTurn);
                            if (roomManager.canWatch(room, turn) && ghosts.length > 0)
                            {
                                startRace(GameRenderer.GameType.MULTIPLAYER_ROOM_REPLAY);
                            } else
                            {
                                // No ghosts.
                                showToast("No ghosts available.");
                            }
                        }

                        @Override
                        public void onFailure()
                        {
                            unlockButtons(watchButton);
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(getApplicationContext(), "Failed to dowload ghosts.",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    };
                    roomManager.downloadGhosts(roomId, listener, room.getSeason().getTurns().get(selectedTurn));
                }
            });

            // Starts a race attempt. On success the race opens in MULTIPLAYER_ROOM mode. On error
            // code -1 a Cancel/Retry dialog appears, and Retry locks the buttons again and
            // restarts the same attempt. Any other code shows a plain OK dialog.
            raceButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    lockButtons(raceButton);
                    final RoomAttempt attempt = room.getAttempt();
                    RoomAttempt.AttemptCallback callback = new RoomAttempt.AttemptCallback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            unlockButtons(raceButton);
                            startRace(GameRenderer.GameType.MULTIPLAYER_ROOM);
                        }

                        @Override
                        public void onError(final int errorCode, final String msg)
                        {
                            unlockButtons(raceButton);
                            // Inside the Runnable and listener below, "this" would refer to those
                            // objects, so the callback is captured here for Retry to reuse.
                            final RoomAttempt.AttemptCallback self = this;
                            Runnable r;
                            if (errorCode == -1)
                            {
                                r = new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        new ConfirmDialog(MRRoomActivity.this, msg, "Cancel", "Retry", null, new ConfirmDialog.MessageDialogListener()
                                        {
                                            @Override
                                            public void onConfirm()
                                            {
                                                lockButtons(raceButton);
                                                attempt.startSession(self);
                                            }
                                        }).show();
                                    }
                                };

                            } else
                            {
                                r = new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        new ConfirmDialog(MRRoomActivity.this, msg, "OK", null).show();
                                    }
                                };

                            }
                            // Dialogs must be built on the UI thread, so the chosen Runnable is
                            // posted rather than run in place.
                            runOnUiThread(r);
                        }
                    };
                    attempt.startSession(callback);
                }
            });

            // Starts the rewarded-video flow; the window is extended only after a reward, and the
            // buttons unlock when the ad closes.
            extendWindowButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    lockButtons(extendWindowButton);
                    checkStartupDialog();
                }
            });

            // Requests the previous turns in the background and redraws on either result.
            // Meanwhile the index moves back at once and the current data is drawn, so
            // showCurrentTurn usually runs twice. At index 0 the clamp keeps it at 0.
            previousTurnButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    room.getSeason().loadTurns(new Season.SeasonCallback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showCurrentTurn();
                                }
                            });
                        }

                        @Override
                        public void onFailure()
                        {

                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showCurrentTurn();
                                }
                            });
                        }
                    });
                    selectedTurn--;

                    if (selectedTurn < 0)
                    {
                        selectedTurn = 0;
                    }
                    showCurrentTurn();
                }
            });

            // Moves forward without loading anything; with 5 turns, pressing at index 4 gives 5,
            // which is clamped back to 4.
            nextTurnButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    selectedTurn++;
                    int totalTurns = room.getSeason().getTurns().size();
                    if (selectedTurn >= totalTurns)
                    {
                        selectedTurn = totalTurns - 1;
                    }
                    showCurrentTurn();
                }
            });

            findViewById(R.id.MR_Room_BackButton).setOnClickListener(backClickListener);

            groupNameLabel = (TextView) findViewById(R.id.MR_Room_Group_Name);
            // Locale.US keeps the upper-casing the same whatever the device locale; in a Turkish
            // locale, for example, "i" would otherwise become a dotted capital I.
            groupNameLabel.setText(room.getRoomName().toUpperCase(Locale.US));
            seasonRankButton = findViewById(R.id.MR_Room_SeasonRankButton);
            seasonRankButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Disabled until onCreateDialog builds the ranking dialog and enables it
                    // again, which blocks double taps.
                    seasonRankButton.setEnabled(false);
                    openDialog(DialogType.SEASON_RANKING.ordinal());
                }
            });

            manageMembersButton = (LoadingButton) findViewById(R.id.MR_Room_ManageMembersButton);
            manageMembersButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    lockButtons(manageMembersButton);
                    // Buttons stay locked until membersListener reports a result, which unlocks
                    // them and either opens the popup or shows a toast.
                    room.loadMemberships(membersListener);
                }
            });

            // Players who cannot manage members never see the button.
            if (!room.isCurrentUserOwner())
            {
                manageMembersButton.setVisibility(View.GONE);
            }

            seasonPositionLabel = (TextView) findViewById(R.id.MR_Room_SeasonPosition);
            if (autoRefresh)
            {
                flushHttpCache();
            }

            TypefaceApplier.applyFontsWithSpacing(this, getWindow().getDecorView().getRootView());
            chatManager = ChatRoom.getInstance();

            // The extend-window request is cleared from the intent's extras before it is acted on,
            // so reading the same intent again does not start the flow a second time.
            if (extrasReader.getShowVideoExtraTime())
            {
                getIntent().putExtras(new ExtrasBuilder(extras).setMRShowVideoExtraTime(false).getBundle());
                checkStartupDialog();
            }

            videoAdUnavailable = extrasReader.getFailedToShowVideo();

        } catch (Exception e)
        {
            ErrorReporter.getInstance().reportError(e);
            goToMainMenu();
        }
    }

    /**
     * Posts to the UI thread to show the player's season position as an ordinal, or "Not ranked"
     * when the position is negative. It then jumps to the latest turn, draws it and starts the
     * one-second tick. The tick needs handler, so this must run after onResume has set it.
     */
    private void restoreBackground(){
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                int position = room.getSeason().getPlayerPosition();
                if (position >= 0)
                {
                    seasonPositionLabel.setText(formatOrdinal(position) + " ");
                } else
                {
                    seasonPositionLabel.setText("Not ranked ");
                }
                selectedTurn = room.getSeason().getTurns().size() - 1;
                showCurrentTurn();
                returnToMainActivity();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try {

            // Shown once per flag; the flag comes from the failure bundle that checkStartupDialog
            // passes to AdManager.
            if (videoAdUnavailable)
            {
                videoAdUnavailable = false;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        new ConfirmDialog(MRRoomActivity.this, getString(R.string.VideoAd_Unavailable), getString(R.string.General_OK), null).show();
                    }
                });
            }

            // Pending ticks from an earlier resume are removed before a new Handler replaces the
            // old one, so only one tick chain runs.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            handler = new Handler();
            restoreBackground();

            View chatButton = findViewById(R.id.MR_Room_ChatButton);
            // With chat supported, the screen joins this room's chat, listens for messages and
            // fills the preview. The button opens the chat dialog only while connected, and
            // closing the dialog refreshes the preview. Otherwise the button only shows a toast.
            if (chatManager.isSupported()) {
                chatManager.join(room.getRoomId());
                chatManager.addListener(chatListener);
                showGiftCardDialog();
                chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog dialog = new RoomChatDialog(MRRoomActivity.this, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                showGiftCardDialog();
                            }
                        });

                        if (chatManager.isConnected()) {
                            dialog.show();
                        } else {
                            showToast("Connection failed. Check your internet connection");
                        }
                    }
                });
            } else {
                chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showToast("Chat is not supported yet in your android version");
                    }
                });
            }
        } catch (Exception e){
            ErrorReporter.getInstance().reportError(e);
            goToMainMenu();
        }
    }

    /**
     * Asks the attempt for more playable time. On success the buttons unlock and every pending
     * handler callback is removed, which also stops the one-second tick. On error code -1 a
     * Cancel/Retry dialog appears, and Retry locks again and repeats this request. Other codes
     * show an OK dialog.
     */
    private void showStartupDialog(){
        room.getAttempt().extendPlayableWindow(new RoomAttempt.AttemptCallback()
        {
            @Override
            public void onSuccess()
            {
                unlockButtons(extendWindowButton);
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }

            @Override
            public void onError(final int errorCode, final String msg)
            {
                unlockButtons(extendWindowButton);
                Runnable r;
                if (errorCode == -1)
                {
                    r = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            new ConfirmDialog(MRRoomActivity.this, msg, "Cancel", "Retry", null, new ConfirmDialog.MessageDialogListener()
                            {
                                @Override
                                public void onConfirm()
                                {
                                    lockButtons(extendWindowButton);
                                    showStartupDialog();
                                }
                            }).show();
                        }
                    };

                } else
                {
                    r = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            new ConfirmDialog(MRRoomActivity.this, msg, "OK", null).show();
                        }
                    };

                }
                runOnUiThread(r);
            }
        });
    }

    /**
     * Registers the reward handler under the "Multiplayer_Room_ExtraTime" key before the video is
     * shown, then hands AdManager two bundles. The second also names this activity as the return
     * target and sets the video-ad-unavailable flag, which onCreate reads into videoAdUnavailable.
     * Both the reward and close handlers remove the key first, so a stale handler is never kept.
     */
    private void checkStartupDialog(){

        AdManager adManager = AdManager.getInstance();
        Runnable onAdReward = new Runnable()
        {
            @Override
            public void run()
            {
                // After a reward, the extension request runs with the buttons still locked;
                // showStartupDialog unlocks them when it finishes.
                AdManager.getInstance().removeListeners("Multiplayer_Room_ExtraTime");
                showStartupDialog();
            }
        };

        Runnable onAdClose = new Runnable()
        {
            @Override
            public void run()
            {
                AdManager.getInstance().removeListeners("Multiplayer_Room_ExtraTime");
                unlockButtons(extendWindowButton);
            }
        };

        Bundle bundle = new ExtrasBuilder().setGameType(GameRenderer.GameType.MULTIPLAYER_ROOM)
                                           .setMRRoomId(room.getRoomId())
                                           .setTrackId(trackId)
                                           .setRoundId(roundId)
                                           .setRestartLevel(false)
                                           .setMRShowVideoExtraTime(false)
                                           .setMultiplayerRoom(true)
                                           .getBundle();

        Bundle bundleFail = new ExtrasBuilder().setGameType(GameRenderer.GameType.MULTIPLAYER_ROOM)
                .setReturnToActivity(MRRoomActivity.class)
                .setMRRoomId(room.getRoomId())
                .setTrackId(trackId)
                .setRoundId(roundId)
                .setRestartLevel(false)
                .setMRShowVideoExtraTime(false)
                .setMultiplayerRoom(true)
                .setFailedToShowVideo(true)
                .getBundle();

        adManager.setOnRewardListener(onAdReward, "Multiplayer_Room_ExtraTime");
        adManager.setOnVideoClosedListener(onAdClose, "Multiplayer_Room_ExtraTime");
        adManager.showVideo(this, bundle, bundleFail);
    }

    /**
     * Fills the chat preview from the newest message, keeping only the sender name's first word,
     * so "Rider One" shows as "Rider.  ". With no messages both texts are blanked. The badge shows
     * the chat's unread count. Runs on the UI thread because chat callbacks call it.
     */
    private void showGiftCardDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView chatTitle = (TextView) findViewById(R.id.MR_Room_ChatTitle);
                TextView chatContent = (TextView) findViewById(R.id.MR_Room_ChatText);

                List<ChatMessage> messages = chatManager.getMessages();
                if(messages.size() > 0){
                    ChatMessage msg = messages.get(messages.size() - 1);
                    String playerName = msg.getSenderName().split(" ")[0];
                    chatTitle.setText(playerName + ".  " );
                    chatContent.setText(msg.getText());
                }else{
                    chatTitle.setText("");
                    chatContent.setText("");
                }

                //Set message number
                NotificationBadge NB = (NotificationBadge)findViewById(R.id.MR_Room_ChatBadge);
                int unseenCount = chatManager.getUnreadCount();
                NB.setNumber(unseenCount);
            }
        });
    }

    private boolean buttonsLocked = false;
    /**
     * Disables all four action buttons, and shows the spinner only on the button passed in; null
     * locks without a spinner, as room refreshes do. buttonsLocked is set inside the posted
     * Runnable, so it turns true only once that Runnable runs.
     */
    private void lockButtons(final LoadingButton button)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                buttonsLocked = true;
                if (button != null)
                {
                    button.setLoading(true);
                }

                LoadingButton buttons[] = {raceButton, watchButton, extendWindowButton, manageMembersButton};
                for (LoadingButton b : buttons)
                {
                    b.setEnabled(false);
                }
            }
        });
    }
    /**
     * Clears buttonsLocked at once, then enables all four buttons on the UI thread.
     * clearBackground then disables race or watch again where the current attempt state does not
     * allow them.
     */
    private void unlockButtons(final LoadingButton button)
    {
        buttonsLocked = false;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (button != null)
                {
                    button.setLoading(false);
                }
                LoadingButton buttons[] = {raceButton, watchButton, extendWindowButton, manageMembersButton};
                for (LoadingButton b : buttons)
                {
                    b.setEnabled(true);
                }
                clearBackground();
            }
        });
    }
    private void showToast(final String msg)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(MRRoomActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    // Updates the round status label, the attempt timers and the race/watch buttons.
    private void clearBackground()
    {
        String statusText;
        boolean raceButton;
        boolean watchButton;
        boolean invalidateBackground;
        // Past rounds are over by definition: only watching is offered, and no timers or extend
        // button are shown.
        if (!isLatestTurn())
        {
            extendWindowButton.setVisibility(View.GONE);
            raceButtonTimeLeft.setVisibility(View.GONE);
            statusText = "FINISHED";
            invalidateBackground = false;
            raceButton = false;
            watchButton = true;
        } else
        {
            extendWindowButton.setVisibility(View.GONE);
            raceButtonTimeLeft.setVisibility(View.VISIBLE);
            RoomAttempt attempt = room.getAttempt();
            RoomAttempt.AttemptState currentState = attempt.getState();

            // Remaining round time in milliseconds, split into hours, minutes and seconds; for
            // example 3,725,000 ms shows "ENDS IN 01:02:05".
            long endsAtDate = room.getEndsAt().getTime();
            long currentDate = Clock.now().getTime();
            long roundEndsIn = endsAtDate - currentDate;
            if (roundEndsIn <= 0)
            {
                statusText = "FINISHED";
                // An expired latest round triggers a room refresh at the end of this method.
                invalidateBackground = true;
            } else
            {
                statusText = String.format("ENDS IN %02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(roundEndsIn),
                        TimeUnit.MILLISECONDS.toMinutes(roundEndsIn) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(roundEndsIn)),
                        TimeUnit.MILLISECONDS.toSeconds(roundEndsIn) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(roundEndsIn)));
                invalidateBackground = false;
            }

            if (currentState == RoomAttempt.AttemptState.ACTIVE)
            {
                // leftTime is milliseconds until the active attempt ends; 725,000 ms formats as
                // "12m 5s LEFT" in the branch below.
                long leftTime = attempt.getPlayableWindowEndTime() - Clock.now().getTime();
                String timeLeftText;
                if (leftTime <= TimeUnit.MINUTES.toMillis(10))
                {
                    timeLeftText = String.format("%ds LEFT", TimeUnit.MILLISECONDS.toSeconds(leftTime));
                } else
                {
                    timeLeftText = String.format("%dm %ds LEFT", TimeUnit.MILLISECONDS.toMinutes(leftTime)
                            , TimeUnit.MILLISECONDS.toSeconds(leftTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(leftTime)));

                }
                raceButtonTimeLeft.setText(timeLeftText);

                raceButton = true;
                watchButton = true;
            } else if (currentState == RoomAttempt.AttemptState.READY)
            {

                // Integer division truncates, so a 90-second duration shows "FOR 1 MIN".
                raceButtonTimeLeft.setText(String.format("FOR %d MIN", attempt.getPlayableWindowDuration() / 60));
                raceButton = true;
                watchButton = true;
            } else if (currentState == RoomAttempt.AttemptState.WAITING)
            {
                // Racing is blocked until waitUntil; the countdown uses the same
                // hour/minute/second split as the round timer. The extend button appears only when
                // the attempt allows it, labelled with the duration in minutes.
                long timeToWait = attempt.getSessionEndTime() - Clock.now().getTime();
                String timeLeftText = String.format("WAIT %02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(timeToWait),
                        TimeUnit.MILLISECONDS.toMinutes(timeToWait) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeToWait)),
                        TimeUnit.MILLISECONDS.toSeconds(timeToWait) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeToWait)));
                raceButtonTimeLeft.setText(timeLeftText);
                if (attempt.canExtend())
                {
                    extendWindowTime.setText(String.format("+%d MIN ", attempt.getPlayableWindowDuration() / 60));
                    extendWindowButton.setVisibility(View.VISIBLE);
                }
                raceButton = false;
                watchButton = true;
            } else if (currentState == RoomAttempt.AttemptState.INVALID)
            {
                // INVALID still allows racing but hides the timers and disables watching.
                extendWindowButton.setVisibility(View.GONE);
                raceButtonTimeLeft.setVisibility(View.GONE);
                raceButton = true;
                watchButton = false;
            } else
            {
                raceButton = true;
                watchButton = true;
            }
        }

        Season season = room.getSeason();
        // For season 3, selectedTurn 1 and 7 total rounds this reads "SEASON 3 - ROUND 2/7"
        // followed by the status on a second line.
        String text = String.format("SEASON %d - ROUND %d/%d\n%s",
                season.getSeasonCount(), selectedTurn + 1, season.getNumberOfTurns(),
                statusText);

        this.turnLabel.setText(text);

        // While an operation holds the buttons locked, the one-second tick must not enable them
        // again.
        if (!buttonsLocked)
        {
            this.raceButton.setEnabled(raceButton);
            this.watchButton.setEnabled(watchButton);
        }

        // Stops the tick before requesting the refresh; restoreBackground starts it again after a
        // successful refresh.
        if (invalidateBackground)
        {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            installHttpCache();
        }
    }

    /**
     * Lets an expired round request only one refresh until that refresh succeeds.
     */
    private void installHttpCache()
    {
        if (!refreshScheduled)
        {
            refreshScheduled = true;
            flushHttpCache();
        }
    }

    /**
     * Refreshes the room unless a refresh is already running, locking all buttons without a
     * spinner. On success both flags reset, the buttons unlock, and the screen either goes to
     * results or redraws through restoreBackground. On failure the buttons stay locked and
     * reloading stays true until the user answers the dialog.
     */
    private void flushHttpCache()
    {
        if (!reloading)
        {
            reloading = true;
            lockButtons(null);
            room.refresh(new Room.RefreshCallback()
            {

                // The parameter hides the room field, so isFinished is checked on the room object
                // the refresh callback returned.
                @Override
                public void onSuccess(Room room)
                {
                    refreshScheduled = false;
                    reloading = false;
                    unlockButtons(null);
                    if(room.isFinished()){
                        goToResults();
                    }else{
                        restoreBackground();
                    }                }

                @Override
                public void onError(final int errorCode, final String msg)
                {
                    Runnable r = null;
                    // Code -1 offers Cancel, which leaves for the main menu, or Retry, which
                    // clears reloading first so the guard in flushHttpCache lets the new request
                    // through. Any other code only offers OK, which leaves for the main menu.
                    if (errorCode == -1)
                    {
                        r = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                new ConfirmDialog(MRRoomActivity.this, msg, "Cancel", "Retry", new ConfirmDialog.MessageDialogListener()
                                {
                                    @Override
                                    public void onConfirm()
                                    {
                                        reloading = false;
                                        goToMainMenu();
                                    }
                                }, new ConfirmDialog.MessageDialogListener()
                                {
                                    @Override
                                    public void onConfirm()
                                    {
                                        reloading = false;
                                        flushHttpCache();
                                    }
                                }).show();
                            }
                        };

                    } else
                    {
                        r = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                new ConfirmDialog(MRRoomActivity.this, msg, "OK", new ConfirmDialog.MessageDialogListener()
                                {
                                    @Override
                                    public void onConfirm()
                                    {
                                        reloading = false;
                                        goToMainMenu();
                                    }
                                }).show();

                            }
                        };
                    }
                    runOnUiThread(r);

                }
            });
        }
    }
    
    // Refreshes the status once now and then every second.
    private void returnToMainActivity()
    {
        clearBackground();
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                returnToMainActivity();
            }
        };
        handler.postDelayed(r, (long) (1000));
    }

    /**
     * With 4 turns only index 3 counts as latest. An empty turn list would need selectedTurn ==
     * -1.
     */
    private boolean isLatestTurn()
    {
        int totalTurns = room.getSeason().getTurns().size();
        return (selectedTurn == totalTurns - 1);
    }

    /**
     * Hides the arrows at the ends with INVISIBLE, which keeps their layout space. It then parses
     * the track and round from the turn's level id, loads the shared thumbnail, tints the latest
     * turn with the "today" background and labels the round. Finally it redraws the ranking and
     * the status line.
     */
    private void showCurrentTurn()
    {
        // Setup
        int totalTurns = room.getSeason().getTurns().size();
        if (selectedTurn == 0)
        {
            this.previousTurnButton.setVisibility(View.INVISIBLE);
        } else
        {
            this.previousTurnButton.setVisibility(View.VISIBLE);
        }

        if (selectedTurn >= totalTurns - 1)
        {
            this.nextTurnButton.setVisibility(View.INVISIBLE);
        } else
        {
            this.nextTurnButton.setVisibility(View.VISIBLE);
        }

        String levelWithRound = room.getSeason().getTurns().get(selectedTurn).getTrack();

        // The level id holds the track and the round separated by "_"; "12_3" gives trackId 12 and
        // roundId 3.
        this.trackId = Integer.parseInt(levelWithRound.split("_")[0]);
        this.roundId = Integer.parseInt(levelWithRound.split("_")[1]);

        String levelName = WorldCatalog.getWorldName(this, trackId);
        turnTrackName = (TextView) findViewById(R.id.MR_Room_Turn_Track_Name);
        turnTrackName.setText(levelName + " - " + Integer.toString(this.roundId) + " ");

        // One bitmap serves both the blurred page background and the track thumbnail.
        Bitmap levelImage = BitmapFactory.decodeResource(getResources(), FestUtils.levelThumbnail(trackId, roundId));
        BluredImageView backgroundPhoto = (BluredImageView) findViewById(R.id.MR_Room_Backgournd);
        backgroundPhoto.setImageBitmap(levelImage);

        ImageView thumbnailPhoto = (ImageView) findViewById(R.id.MR_Room_Turn_Track_Image);
        thumbnailPhoto.setImageBitmap(levelImage);

        if (selectedTurn == totalTurns - 1) {
            this.turnRankingContainer.setBackgroundResource(R.drawable.label_today_bg);
            this.turnTrackContainer.setBackgroundResource(R.drawable.label_today_bg);
        } else {
            this.turnRankingContainer.setBackgroundResource(R.drawable.label_day_bg);
            this.turnTrackContainer.setBackgroundResource(R.drawable.label_day_bg);
        }

        String turnRankingLabelText = String.format("ROUND %d RANKING", selectedTurn + 1);
        String turnTrackLabelText = String.format("ROUND %d TRACK", selectedTurn + 1);
        this.turnRankingLabel.setText(turnRankingLabelText);
        this.turnTrackLabel.setText(turnTrackLabelText);

        applyBackground();
        clearBackground();
    }

    @Override
    protected BitmapCache.BackgroundType createBackground()
    {
        return null;
    }

    @Override
    protected View getContentView()
    {
        return null;
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // A dialog built by the base class for the same id takes priority; ids not handled here
        // produce null.
        Dialog connectionDialog = super.onCreateDialog(id);
        if (connectionDialog != null)
            return connectionDialog;

        BaseDialog dialog = null;
        if (id == DialogType.SEASON_RANKING.ordinal())
        {
            dialog = new SeasonRankingDialog(this, room.getSeason(), roomManager.getPlayer());
            // Enabled again here because its click handler disabled it to block repeated taps.
            seasonRankButton.setEnabled(true);

        } else if (id == DialogType.MANAGE_POPUP.ordinal())
        {
            // Closing the members dialog refreshes the room so membership changes show up.
            ManageMembersDialog managementDialog = new ManageMembersDialog(this, addClickListener, kickClickListener, room, new ManageMembersDialog.ManageMembersDismissListener()
            {
                @Override
                public void onDismissed()
                {
                    flushHttpCache();
                }
            });
            manageMembersButton.setLoading(false);
            manageMembersButton.setEnabled(true);
            dialog = managementDialog;
        }
        return dialog;
    }

    @Override
    protected boolean handleDialogAction(String action) {
        return false;
    }

    /**
     * Numbers ending in 11, 12 or 13 take "th". Otherwise the last digit picks the suffix, so 1
     * gives "1st", 22 gives "22nd", 111 gives "111th" and 0 gives "0th". The only caller passes
     * non-negative positions, which keeps n % 10 a valid index.
     */
    private String formatOrdinal(int n)
    {
        String[] suffixes = new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        switch (n % 100)
        {
            case 11:
            case 12:
            case 13:
                return n + "th";
            default:
                return n + suffixes[n % 10];

        }
    }

    /**
     * The room manager's listener added in onCreate goes with the screen; while it is only stopped
     * (a race), the ranking that the race brings still reaches it.
     */
    @Override
    public void onDestroy()
    {
        RoomManager.getInstance().removeListener(roomManagerListener);
        super.onDestroy();
    }

    @Override
    public void onStop()
    {
        try
        {
            super.onStop();
            // Stops the tick and leaves the chat room while the screen is hidden; onResume creates
            // a new handler and joins again. Errors here are only logged.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            if(chatManager != null){
                chatManager.disconnect();
                chatManager.removeListener(chatListener);
            }
        } catch (Exception e)
        {
            ErrorReporter.getInstance().reportError(e);
        }
    }

    /**
     * Opens the main activity on its multiplayer screen with a fade, then removes pending
     * callbacks so the tick stops.
     */
    private void goToMainMenu()
    {
        Bundle bundle = new ExtrasBuilder().setCallingActivity(MainActivity.class)
                .setMainFragment(MainActivity.MenuScreen.MULTIPLAYER_MAIN)
                .getBundle();
        Intent it = new Intent();
        it.setClass(this, MainActivity.class);
        it.putExtras(bundle);
        startActivityInternal(it, R.anim.fade_in_transiction, R.anim.fade_out_transiction);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Opens the member-management screen for this room in ADD or KICK mode and stops the tick.
     */
    private void showBikeLocked(MRManageMembersActivity.MRManageMemberType memberType){
        Intent intent = new Intent();
        intent.setClass(this, MRManageMembersActivity.class);
        intent.putExtras(new ExtrasBuilder().setMRRoomId(room.getRoomId()).setMemberType(memberType).getBundle());
        startActivityInternal(intent, R.anim.hold, R.anim.hold);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Opens the results screen for this room and stops the tick.
     */
    private void goToResults(){
        Bundle bundle = new ExtrasBuilder().setMRRoomId(room.getRoomId()).getBundle();

        Intent it = new Intent();
        it.setClass(this, MRResultActivity.class);
        it.putExtras(bundle);
        startActivityInternal(it, R.anim.hold, R.anim.hold);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Launches the race or replay for the selected turn, passing its turn id and the room's race
     * mode. The race-start report uses trackId and roundId, which the last showCurrentTurn set
     * from that same turn.
     */
    private void startRace(GameRenderer.GameType screen){
        Turn turn = room.getSeason().getTurns().get(selectedTurn);
        Bundle bundle = new ExtrasBuilder().setGameType(screen)
                .setMRRoomId(room.getRoomId())
                .setMRTurnId(turn.getId())
                .getBundle();

        Intent it = new Intent();
        it.setClass(this, PlayActivity.class);
        it.putExtras(bundle);
        startActivityInternal(it, R.anim.hold, R.anim.hold);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        ErrorReporter.getInstance().onMultiplayerRaceStarted(trackId, roundId, GameProgress.getInstance().getLevel());
    }
}
