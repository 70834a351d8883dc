package com.dorrevo.bikerace.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.multiplayer.MultiplayerToggleSegmentControl;
import com.dorrevo.bikerace.multiplayer.RoomListItem;
import com.dorrevo.bikerace.multiplayer.RoomSortComparator;
import com.dorrevo.bikerace.multiplayer.rooms.Player;
import com.dorrevo.bikerace.multiplayer.rooms.Room;
import com.dorrevo.bikerace.multiplayer.rooms.RoomManager;
import com.dorrevo.bikerace.multiplayer.rooms.views.MRResultActivity;
import com.dorrevo.bikerace.multiplayer.rooms.views.MRRoomActivity;
import com.dorrevo.bikerace.multiplayer.rooms.views.MRNewGroupActivity;
import com.fastmotorrace.xgame.R;

/**
 * The multiplayer menu: Back returns to the main menu and New Group starts making a group.
 */
public class MultiplayerFragment extends MultiplayerStartFragment {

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.multiplayer_main, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        rootView.findViewById(R.id.Multiplayer_BackButton).setOnClickListener(backListener);
        rootView.findViewById(R.id.Multiplayer_NewGroupButton).setOnClickListener(newGroupListener);
        showGroups();
        return rootView;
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
        final ArrayAdapter<RoomListItem> groups = new ArrayAdapter<RoomListItem>(baseActivity2, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.multiplayer_group_item, parent, false);
                final Room room = (Room) getItem(position).getPayload();
                TextView name = (TextView) row.findViewById(R.id.Multiplayer_GroupItem_Name);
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
        final Runnable fill = new Runnable() {
            @Override
            public void run() {
                groups.clear();
                for (Room room : RoomManager.getInstance().getPlayer().getRooms()) {
                    groups.add(new RoomListItem(room));
                }
                groups.sort(new RoomSortComparator(sort.getSelectedSortingType()));
                status.setText(groups.isEmpty() ? getString(R.string.Multiplayer_GroupsNone) : "");
            }
        };
        sort.setListener(new MultiplayerToggleSegmentControl.SortingListener() {
            @Override
            public void onSelectionChanged(MultiplayerToggleSegmentControl.SortingType sortingType) {
                fill.run();
            }
        });
        status.setText(R.string.Multiplayer_GroupsLoading);
        RoomManager.getInstance().fetchRooms(new Player.RoomListCallback() {
            @Override
            public void onSuccess(List<Room> rooms) {
                baseActivity2.runOnUiThread(fill);
            }

            @Override
            public void onError() {
                showGroupsStatus(status, R.string.Multiplayer_GroupsOffline);
            }
        });
    }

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
        room.refresh(new Room.RefreshCallback() {
            @Override
            public void onSuccess(Room refreshed) {
                RoomManager roomManager = RoomManager.getInstance();
                String roomId = room.getRoomId();
                boolean results = room.isFinished() || !room.getSeasonId().equals(roomManager.getSeasonIdOf(roomId))
                        || !room.getTurnId().equals(roomManager.getTurnIdOf(roomId));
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
                                showGroups();
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        showGroupsStatus(status, R.string.Multiplayer_GroupsOffline);
                    }
                });
            }
        }, null).show();
    }
}
