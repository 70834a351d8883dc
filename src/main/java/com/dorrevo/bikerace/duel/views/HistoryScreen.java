/*
 * Builds a back button over an empty list in code, then asks DuelManager for the match history;
 * the reply adds one row per match on the UI thread. Tapping a row hands its matchId to
 * DuelActivity.startReplay(), and back or onLoadData() replaces this fragment with MainScreen in
 * Duel_Root. The fragment-listener methods it must provide mostly answer false or do nothing.
 */
package com.dorrevo.bikerace.duel.views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevo.bikerace.activities.BaseActivity;
import com.dorrevo.bikerace.activities.BaseFacebookFragment;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.activities.BitmapCache;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.duel.DuelManager2;
import com.eldatec.libs.pomelo.client.MessageHandler;
import com.eldatec.libs.pomelo.protocol.PomeloMessage;
import com.fastmotorrace.xgame.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The player's last duels; tapping one plays its replay. Back returns to the duel main screen.
 */
public class HistoryScreen extends BaseFacebookFragment implements DuelManager2.DuelFragmentListener {

    /**
     * Gains each matchId in reply order as its row is added.
     */
    private final ArrayList<String> matchIds = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout root = new RelativeLayout(getActivity());
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        root.addView(column);
        TextView back = new TextView(getActivity());
        back.setText("BACK");
        back.setPadding(20, 20, 20, 20);
        column.addView(back);
        final LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        column.addView(list);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through onLoadData(), which swaps in the main screen.
                onLoadData();
            }
        });
        // Set before the request so getContentView() has the root even before any reply.
        rootView = root;
        DuelManager.getInstance().requestHistory(new MessageHandler() {
            @Override
            public void onMessage(PomeloMessage message) {
                final JSONArray matches = message.getBodyJson().optJSONArray("matches");
                // No matches array, or a fragment already detached from its activity, leaves the
                // list empty.
                if (matches == null || getActivity() == null) return;
                // The reply handler may run off the UI thread, so views are built through
                // runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < matches.length(); i++) {
                            final JSONObject match = matches.optJSONObject(i);
                            matchIds.add(match.optString("matchId"));
                            // Each row plays its match's replay.
                            TextView row = new TextView(getActivity());
                            // Every row gets this same id.
                            row.setId(R.id.Duel_History_Match);
                            row.setPadding(20, 20, 20, 20);
                            // Row text: opponentName P2 and outcome win give "vs P2  win", with
                            // two spaces.
                            row.setText("vs " + match.optString("opponentName") + "  " + match.optString("outcome"));
                            row.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Plays the replay only when hosted by a DuelActivity;
                                    // elsewhere the tap does nothing.
                                    if (baseActivity2 instanceof DuelActivity) {
                                        ((DuelActivity) baseActivity2).startReplay(match.optString("matchId"));
                                    }
                                }
                            });
                            list.addView(row);
                        }
                    }
                });
            }
        });
        return root;
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public BitmapCache.BackgroundType getBackgroundType() {
        return BitmapCache.BackgroundType.DUEL;
    }

    /**
     * Back: the duel main screen.
     */
    @Override
    public void onLoadData() {
        // Does nothing when no activity is attached.
        if (baseActivity2 != null) {
            baseActivity2.setFragment(R.id.Duel_Root, new MainScreen());
        }
    }

    @Override
    public Dialog createDialog(int id) {
        // Builds the failed-replay dialog only while attached, as getString needs the activity;
        // any other id, or a detached fragment, goes to the base class.
        if (id == BaseActivity.DialogType.DUEL_FAILED_REPLAY.ordinal() && isAdded()) {
            return new ConfirmDialog(getActivity(), getString(R.string.Duel_Failed_Replay), getString(R.string.General_OK), null);
        }
        return super.createDialog(id);
    }

    @Override
    public boolean processInput(String input) {
        // Returning false leaves input unhandled by this screen.
        return false;
    }

    @Override
    public boolean isMultiplayerReady() {
        // This screen reports itself not ready for multiplayer, and isPaused below always answers
        // false.
        return false;
    }

    @Override
    public void onLoginStateChanged(boolean loggedIn) {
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
}
