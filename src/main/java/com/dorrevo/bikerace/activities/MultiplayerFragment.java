/*
 * Runs the multiplayer menu as a view of MultiplayerManager. onCreateView inflates the layout,
 * wires each button to a manager call, attaches the fragment and asks for a refresh. The
 * MultiplayerView methods below rebuild the game list and button states when called, and
 * onDestroyView detaches the fragment. Created games go straight to startMultiplayerMatch. The
 * groups list comes from RoomManager; its callbacks pass through runOnUiThread before touching
 * views, and opening a group reads the room again first.
 */
package com.dorrevo.bikerace.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.bikerace.c.GameRecord;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.multiplayer.BikeSelectorController;
import com.dorrevo.bikerace.multiplayer.FacebookLinkCreator;
import com.dorrevo.bikerace.multiplayer.GameListItem;
import com.dorrevo.bikerace.multiplayer.LeaderboardBuilder;
import com.dorrevo.bikerace.multiplayer.ListRow;
import com.dorrevo.bikerace.multiplayer.MultiplayerGame;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.MultiplayerToggleSegmentControl;
import com.dorrevo.bikerace.multiplayer.MultiplayerView;
import com.dorrevo.bikerace.multiplayer.RoomListItem;
import com.dorrevo.bikerace.multiplayer.RoomSortComparator;
import com.dorrevo.bikerace.multiplayer.rooms.Player;
import com.dorrevo.bikerace.multiplayer.rooms.Room;
import com.dorrevo.bikerace.multiplayer.rooms.RoomManager;
import com.dorrevo.bikerace.multiplayer.rooms.views.MRNewGroupActivity;
import com.dorrevo.bikerace.multiplayer.rooms.views.MRResultActivity;
import com.dorrevo.bikerace.multiplayer.rooms.views.MRRoomActivity;
import com.dorrevo.bikerace.views.MultiplayerGameItemView;
import com.fastmotorrace.xgame.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The multiplayer menu: Back returns to the main menu and New Group starts making a group. It
 * lists the player's games (newest first) with who won the last turn and whose turn it is; a
 * game on the player's turn is raced from its row, and Delete removes a game. New random game
 * finds an opponent, Play a friend signs in with Facebook (a failed sign-in says so) and opens the
 * find dialog (the player's link, and a friend's link to play), and the bike strip picks the bike
 * the games are raced on.
 */
public class MultiplayerFragment extends MultiplayerStartFragment implements MultiplayerView {

    /**
     * Swaps the main menu back into MainMenu_Root; a failure is reported to ErrorReporter and
     * leaves this screen in place instead of escaping the click.
     */
    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                baseActivity2.setFragment(R.id.MainMenu_Root, new MainMenuFragment());
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(getClass().getName(), "backListener", e);
            }
        }
    };

    private final View.OnClickListener newGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(baseActivity2, MRNewGroupActivity.class);
            baseActivity2.startActivityInternal(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
        }
    };

    /**
     * Whatever game the manager reports as created is raced at once.
     */
    private final MultiplayerManager.NewGameListener newGameListener = new MultiplayerManager.NewGameListener() {
        @Override
        public void onGameCreated(MultiplayerGame game) {
            startMultiplayerMatch(game, null);
        }
    };

    private final View.OnClickListener newRandomListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The manager is given newGameListener, so the race starts only when it reports the
            // created game.
            MultiplayerManager.getInstance().newRandomGame(newGameListener);
        }
    };

    /**
     * Signed in with Facebook, the find dialog opens with the player's link; otherwise the sign-in
     * comes first.
     */
    private final View.OnClickListener friendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final MultiplayerManager manager = MultiplayerManager.getInstance();
            if (manager.isLoggedIn()) {
                openFind();
            } else {
                // The callback is registered before login starts, so the result of this sign-in
                // reaches it.
                manager.setLoginCallback(new MultiplayerManager.LoginCallback() {
                    @Override
                    public boolean onLoginResult(boolean success) {
                        // On success the link and dialog follow at once. On failure the text is
                        // set through runOnUiThread, because showMessage changes views and the
                        // callback's thread is not fixed here.
                        if (success)
                            openFind();
                        else
                            baseActivity2.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMessage(getString(R.string.Multiplayer_LoginFailed));
                                }
                            });
                        return success;
                    }
                });
                manager.login(baseActivity2);
            }
        }
    };

    /**
     * The link is made from the player's own id and name and stored on the manager; only then is
     * the FIND dialog opened, so the link is already in place.
     */
    private void openFind() {
        final MultiplayerManager manager = MultiplayerManager.getInstance();
        FacebookLinkCreator.createLink(baseActivity2, manager.getUserId(), manager.getUserName(), new FacebookLinkCreator.LinkCallback() {
            @Override
            public void onLinkCreated(String link) {
                manager.setShareLink(link);
                baseActivity2.openDialog(BaseActivity.DialogType.FIND.ordinal());
            }
        });
    }

    private final View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reloading is left to the manager; this screen changes only when its MultiplayerView
            // methods are called.
            MultiplayerManager.getInstance().refresh();
        }
    };

    private final MultiplayerGameItemView.OnItemActionListener playListener = new MultiplayerGameItemView.OnItemActionListener() {
        @Override
        public void onItemAction(MultiplayerGameItemView view) {
            // The row's reference can yield null, and then the tap does nothing; the same check
            // guards poke, delete and bike.
            MultiplayerGame game = view.getMultiplayerDataReference().get();
            if (game != null)
                startMultiplayerMatch(game, null);
        }
    };

    private final MultiplayerGameItemView.OnItemActionListener pokeListener = new MultiplayerGameItemView.OnItemActionListener() {
        @Override
        public void onItemAction(MultiplayerGameItemView view) {
            MultiplayerGame game = view.getMultiplayerDataReference().get();
            if (game != null)
                MultiplayerManager.getInstance().poke(game);
        }
    };

    private final MultiplayerGameItemView.OnItemActionListener deleteListener = new MultiplayerGameItemView.OnItemActionListener() {
        @Override
        public void onItemAction(MultiplayerGameItemView view) {
            MultiplayerGame game = view.getMultiplayerDataReference().get();
            if (game != null)
                MultiplayerManager.getInstance().deleteGame(game);
        }
    };

    /** A tap on the opponent's bike picks it for the races, where the player has it. */
    private final MultiplayerGameItemView.OnItemActionListener bikeListener = new MultiplayerGameItemView.OnItemActionListener() {
        @Override
        public void onItemAction(MultiplayerGameItemView view) {
            MultiplayerGame game = view.getMultiplayerDataReference().get();
            // A game with no known opponent bike leaves the strip's choice unchanged.
            if (game != null && game.getOpponentBikeType() != null)
                bikeSelector.select(game.getOpponentBikeType());
        }
    };

    private BikeSelectorController bikeSelector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before the superclass's onCreateView runs. That call's return value
        // is dropped, and this method returns rootView.
        rootView = inflater.inflate(R.layout.multiplayer_main, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        rootView.findViewById(R.id.Multiplayer_BackButton).setOnClickListener(backListener);
        rootView.findViewById(R.id.Multiplayer_NewGroupButton).setOnClickListener(newGroupListener);
        // showGroups finds its views in rootView, so it must follow the inflate.
        showGroups();
        rootView.findViewById(R.id.Multiplayer_NewRandomButton).setOnClickListener(newRandomListener);
        rootView.findViewById(R.id.Multiplayer_FriendButton).setOnClickListener(friendListener);
        rootView.findViewById(R.id.Multiplayer_RefreshButton).setOnClickListener(refreshListener);
        bikeSelector = new BikeSelectorController((HorizontalScrollView) rootView.findViewById(R.id.Multiplayer_BikeStrip),
                getActivity());
        bikeSelector.refresh();
        multiplayerListener = this;
        // Attaching before the refresh lets that refresh's results reach this fragment;
        // onDestroyView undoes the attach.
        MultiplayerManager.getInstance().attachView(this);
        MultiplayerManager.getInstance().refresh();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistering first keeps the manager from calling into this fragment while its views
        // are torn down; the rootView checks below cover calls that still arrive.
        MultiplayerManager.getInstance().unregisterView(this);
        super.onDestroyView();
    }

    /**
     * A friend's link (bikerace://newgame?userId=...&userName=...) opens a game with that friend,
     * which the player races first.
     */
    @Override
    protected void onMessage(String message) {
        final android.net.Uri link = android.net.Uri.parse(message);
        final String friendId = link.getQueryParameter("userId");
        // A link without userId, or one naming the player, starts nothing, so the player is never
        // matched against themselves.
        if (friendId == null || friendId.equals(MultiplayerManager.getInstance().getUserId()))
            return;
        // newFriendGame returns the game directly, so it is called on a new thread, and
        // startMultiplayerMatch is then called from that thread, not the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing userName falls back to the id: a link with userId=42 and no name names
                // the opponent 42.
                String name = link.getQueryParameter("userName");
                MultiplayerGame game = MultiplayerManager.getInstance().newFriendGame(friendId, name != null ? name : friendId);
                if (game != null)
                    startMultiplayerMatch(game, null);
            }
        }).start();
    }

    /** Rows newest first, each with who won the last turn and whose turn it is. */
    @Override
    public void showGameList(List<MultiplayerGame> games, int pageSize, int currentPage, boolean selectFirst, boolean refresh) {
        // Calls that arrive after the view is gone or the fragment is detached are dropped.
        if (rootView == null || getActivity() == null)
            return;
        List<ListRow> rows = new ArrayList<ListRow>();
        // Games are wrapped as rows only so RoomSortComparator can sort them; each row's payload
        // gives the game back below.
        for (MultiplayerGame game : games)
            rows.add(new GameListItem(game));
        Collections.sort(rows, new RoomSortComparator(MultiplayerToggleSegmentControl.SortingType.RIGHT_OPTION));
        LinearLayout list = (LinearLayout) rootView.findViewById(R.id.Multiplayer_GameList);
        // The list is emptied and rebuilt on every call, so no row view is reused between
        // refreshes.
        list.removeAllViews();
        MultiplayerManager manager = MultiplayerManager.getInstance();
        for (ListRow row : rows) {
            MultiplayerGame game = (MultiplayerGame) row.getPayload();
            // Every row gets the same four listeners and the MIDDLE position; the listeners tell
            // rows apart by the game each view holds.
            MultiplayerGameItemView item = new MultiplayerGameItemView(getActivity(), playListener, pokeListener, deleteListener, bikeListener);
            item.bind(game, MultiplayerGameItemView.ItemPosition.MIDDLE, manager);
            list.addView(item);
            TextView state = new TextView(getActivity());
            state.setId(R.id.Multiplayer_GameState);
            state.setText(describe(game));
            list.addView(state);
        }
        // A missing record, or one whose wins are null, shows 0 wins.
        GameRecord record = manager.getRecord(manager.getUserId());
        ((TextView) rootView.findViewById(R.id.Multiplayer_Record)).setText(getString(R.string.Multiplayer_Record,
                record != null && record.getWins() != null ? record.getWins() : 0));
        // The leaderboard is built with an empty record map. Entries are joined with commas, and a
        // null name becomes the player's own: for a player named Me, entries (Ann, 3) and (null,
        // 5) give "Ann 3, Me 5".
        StringBuilder board = new StringBuilder();
        for (LeaderboardBuilder.LeaderboardEntry entry : LeaderboardBuilder.buildLeaderboard(manager, new HashMap<String, GameRecord>()))
            board.append(board.length() > 0 ? ", " : "").append(entry.name != null ? entry.name : manager.getPlayerName())
                    .append(' ').append(entry.score);
        ((TextView) rootView.findViewById(R.id.Multiplayer_Leaderboard)).setText(getString(R.string.Multiplayer_Leaderboard, board));
    }

    /** The winner of the last decided turn, as the game recorded it, then whose turn it is. */
    private String describe(MultiplayerGame game) {
        String name = game.getOpponentName();
        // The player's turn takes precedence over waiting; a game that is neither has no turn text
        // (null).
        String turn = game.isPlayerTurn() ? getString(R.string.Multiplayer_YourTurn, name)
                : game.isWaiting() ? getString(R.string.Multiplayer_TheirTurn, name) : null;
        GameRenderer.RaceResult last = game.getLastResult();
        // With no last result, only the turn text is returned, which may be null; setText then
        // shows an empty line.
        if (last == null)
            return turn;
        // Any result other than WIN or LOSE is worded as a tie.
        String result = getString(last == GameRenderer.RaceResult.WIN ? R.string.Multiplayer_YouWon
                : last == GameRenderer.RaceResult.LOSE ? R.string.Multiplayer_TheyWon : R.string.Multiplayer_Tie, name);
        // Both parts are joined with ". ": a won last turn on the player's turn gives the won
        // text, then ". ", then the your-turn text.
        return turn == null ? result : result + ". " + turn;
    }

    @Override
    public void setButtonsState(boolean noBet, boolean easyMatch) {
        // Only easyMatch is read; noBet has no effect on this screen.
        if (rootView != null)
            rootView.findViewById(R.id.Multiplayer_NewRandomButton).setEnabled(easyMatch);
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        // The refresh button is off while a refresh runs, so it cannot start a second one.
        if (rootView != null)
            rootView.findViewById(R.id.Multiplayer_RefreshButton).setEnabled(!isRefreshing);
    }

    @Override
    public void setEmptyVisible(boolean isVisible) {
        if (rootView != null)
            rootView.findViewById(R.id.Multiplayer_EmptyText).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMessage(String msg) {
        // Nothing in this class hides the message again, so it stays until the view is rebuilt.
        if (rootView != null) {
            TextView message = (TextView) rootView.findViewById(R.id.Multiplayer_Message);
            message.setText(msg);
            message.setVisibility(View.VISIBLE);
        }
    }

    /**
     * resetView, onLoadData, onLoginStateChanged, onGameStart and onResumeGame do nothing;
     * processInput declines every input, and isMultiplayerReady and isPaused always return false.
     */
    @Override
    public void resetView() {
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public boolean processInput(String menu) {
        return false;
    }

    @Override
    public BitmapCache.BackgroundType getBackgroundType() {
        return BitmapCache.BackgroundType.MULTIPLAYER;
    }

    @Override
    public void onLoadData() {
    }

    @Override
    public boolean isMultiplayerReady() {
        return false;
    }

    @Override
    public void onLoginStateChanged(boolean wasSuccess) {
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

    /**
     * The player's groups, sorted by the toggle (name, or latest run), each opening its room once
     * refreshed, or left after a confirmation; the status line tells loading, none or offline.
     */
    private void showGroups() {
        final TextView status = (TextView) rootView.findViewById(R.id.Multiplayer_GroupsStatus);
        final MultiplayerToggleSegmentControl sort = (MultiplayerToggleSegmentControl) rootView.findViewById(R.id.Multiplayer_GroupsSort);
        // Resource 0 is passed because getView inflates multiplayer_group_item itself and never
        // uses the adapter's resource.
        final ArrayAdapter<RoomListItem> groups = new ArrayAdapter<RoomListItem>(baseActivity2, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, but its click listeners are set again on every bind,
                // so it always opens or leaves the room now in that position.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.multiplayer_group_item, parent, false);
                final Room room = (Room) getItem(position).getPayload();
                TextView name = (TextView) row.findViewById(R.id.Multiplayer_GroupItem_Name);
                // Active groups get the formatted active label around the name; others show the
                // bare name.
                name.setText(room.isActive() ? getString(R.string.Multiplayer_GroupActive, room.getRoomName()) : room.getRoomName());
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGroup(room, status);
                    }
                });
                row.findViewById(R.id.Multiplayer_GroupItem_Leave).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leaveGroup(room, status);
                    }
                });
                return row;
            }
        };
        ((ListView) rootView.findViewById(R.id.Multiplayer_GroupsList)).setAdapter(groups);
        // Each fill empties the adapter and reads the player's rooms from RoomManager again,
        // rather than the list handed to onSuccess, then sorts them by the toggle's current
        // choice.
        final Runnable fill = new Runnable() {
            @Override
            public void run() {
                groups.clear();
                for (Room room : RoomManager.getInstance().getPlayer().getRooms()) {
                    groups.add(new RoomListItem(room));
                }
                groups.sort(new RoomSortComparator(sort.getSelectedSortingType()));
                // An empty list shows the none text; otherwise the status is cleared, which also
                // removes the loading text.
                status.setText(groups.isEmpty() ? getString(R.string.Multiplayer_GroupsNone) : "");
            }
        };
        // A new sort choice reruns fill, so the rows are read and sorted afresh.
        sort.setListener(new MultiplayerToggleSegmentControl.SortingListener() {
            @Override
            public void onSelectionChanged(MultiplayerToggleSegmentControl.SortingType sortingType) {
                fill.run();
            }
        });
        // The loading text stays until fill runs, or until the fetch fails and the offline text
        // replaces it.
        status.setText(R.string.Multiplayer_GroupsLoading);
        RoomManager.getInstance().fetchRooms(new Player.RoomListCallback() {
            @Override
            public void onSuccess(List<Room> rooms) {
                // fill changes the adapter, which updates the ListView, so it is posted to the UI
                // thread.
                baseActivity2.runOnUiThread(fill);
            }

            @Override
            public void onError() {
                showGroupsStatus(status, R.string.Multiplayer_GroupsOffline);
            }
        });
    }

    /**
     * Posts the text to the UI thread, so any RoomManager or Room callback can call it.
     */
    private void showGroupsStatus(final TextView status, final int text) {
        baseActivity2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                status.setText(text);
            }
        });
    }

    /**
     * Opens the group read again: the results of the season or round last seen there once it is
     * over, else the group's screen.
     */
    private void openGroup(final Room room, final TextView status) {
        // The choice of screen waits for the refresh; a failed refresh opens nothing and shows the
        // offline text.
        room.refresh(new Room.RefreshCallback() {
            @Override
            public void onSuccess(Room refreshed) {
                RoomManager roomManager = RoomManager.getInstance();
                String roomId = room.getRoomId();
                // Results are due when the room is finished, or when the season id or turn id
                // RoomManager stored for it differs from the room's: a stored turn T1 with the
                // room at T2 gives the results screen.
                boolean results = room.isFinished() || !room.getSeasonId().equals(roomManager.getSeasonIdOf(roomId))
                        || !room.getTurnId().equals(roomManager.getTurnIdOf(roomId));
                // Only the path to the room screen marks the room read here.
                if (!results) {
                    roomManager.markRoomRead(roomId);
                }
                Intent intent = new Intent().setClass(baseActivity2, results ? MRResultActivity.class : MRRoomActivity.class)
                        .putExtras(new ActivityExtras.ExtrasBuilder().setMRRoomId(roomId).getBundle());
                baseActivity2.startActivityInternal(intent, R.anim.hold, R.anim.hold);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                showGroupsStatus(status, R.string.Multiplayer_GroupsOffline);
            }
        });
    }

    private void leaveGroup(final Room room, final TextView status) {
        new ConfirmDialog(baseActivity2, getString(R.string.Multiplayer_LeaveGroupConfirm, room.getRoomName()),
                getString(R.string.Multiplayer_LeaveGroup), getString(R.string.Multiplayer_LeaveGroupCancel), new ConfirmDialog.MessageDialogListener() {
            @Override
            public void onConfirm() {
                RoomManager.getInstance().getPlayer().leaveRoom(room, new Player.LeaveRoomCallback() {
                    @Override
                    public void onSuccess() {
                        baseActivity2.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A left group disappears by running showGroups again, which sets
                                // a new adapter and fetches the rooms anew.
                                showGroups();
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        // A failed leave only shows the offline text, and the list keeps the
                        // group.
                        showGroupsStatus(status, R.string.Multiplayer_GroupsOffline);
                    }
                });
            }
        }, null).show();
    }
}
