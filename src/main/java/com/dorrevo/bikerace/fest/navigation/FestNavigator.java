/*
 * Queues actions that need the player registered on the tournaments server, and runs them once
 * registration is settled. addCallbacks adds to the pending list and calls refresh. If FestData
 * already has a player id, refresh runs the queue at once; otherwise it starts one registration
 * request, and the registering flag stops a second from starting while it is in flight. The
 * pending list is the lock for both the list and the flag. The class also opens the fest menu with
 * tutorial and account-reset buttons.
 */
package com.dorrevo.bikerace.fest.navigation;

import android.view.View;

import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.activities.FestActivity;
import com.dorrevo.bikerace.fest.FestData;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.fest.dialogs.PopupDialog;
import com.dorrevo.facebook.Avatar;
import com.fastmotorrace.xgame.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Leads the player into the fest: registers them on the tournaments server before the actions
 * that need it, runs the tutorial and opens the fest menu.
 */
public class FestNavigator {

    private final FestActivity activity;
    /**
     * Guarded by its own monitor, together with registering.
     */
    private final List<FestData.ActionCallbacks> pending = new ArrayList<FestData.ActionCallbacks>();
    /**
     * True from the start of a request until finish or onAlreadyRegistered clears it.
     */
    private boolean registering;
    private Avatar avatar;

    public FestNavigator(FestActivity activity) {
        this.activity = activity;
    }

    public void openMenu() {
        new PopupDialog.Builder(activity)
                .setTexts(activity.getString(R.string.Fest_Menu_Title), null, null)
                .addButton(1, true, false, activity.getString(R.string.Fest_Menu_Tutorial), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showTutorialFirstStep();
                    }
                }, false)
                .addButton(2, true, false, activity.getString(R.string.Fest_Menu_ResetAccount), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showResetAccount();
                    }
                }, false)
                .create()
                .show();
    }

    /**
     * The callbacks run once the player is registered: at once when they already are.
     */
    public void addCallbacks(FestData.ActionCallbacks callbacks) {
        synchronized (pending) {
            pending.add(callbacks);
        }
        // May run the callbacks just added, before this method returns.
        refresh();
    }

    /**
     * Registers the player when actions wait for it, and runs them when it is done.
     */
    public void refresh() {
        final FestData data = FestManager2.getInstance().getTournaments();
        synchronized (pending) {
            // Callbacks added while a request is running wait for it, because finish takes the
            // whole list, including them.
            if (pending.isEmpty() || registering) {
                return;
            }
            // Java monitors are reentrant, so finish takes this same lock again; on this path the
            // callbacks run while refresh still holds it.
            if (data.getPlayerId() != null) {
                finish(0);
                return;
            }
            registering = true;
        }
        GameProgress progress = GameProgress.getInstance();
        // The request is sent outside the lock, with the ids from GameProgress and null as the
        // third argument.
        data.requestTournamentEntry(progress.getPlayerId(), progress.getFacebookId(), null, new FestData.RegistrationListener() {
            @Override
            public void onRegistered() {
                finish(0);
            }

            @Override
            public void onAlreadyRegistered() {
                // the account-used dialog alone: its buttons lead on, and the waiting actions don't run
                synchronized (pending) {
                    // The callbacks stay queued. The next refresh sends a new request, or runs
                    // them if a player id has been set by then.
                    registering = false;
                }
                activity.showAccountUsed();
            }

            @Override
            public void onRegistrationFailed() {
                finish(1);
            }
        });
    }

    /**
     * 0 success, 1 failure.
     */
    private void finish(int result) {
        // The list is copied and cleared under the lock. A callback that adds new callbacks puts
        // them in the emptied list, so they go through refresh again and are not run twice.
        List<FestData.ActionCallbacks> done;
        synchronized (pending) {
            registering = false;
            done = new ArrayList<FestData.ActionCallbacks>(pending);
            pending.clear();
        }
        for (FestData.ActionCallbacks callbacks : done) {
            // Any result other than 0 counts as failure.
            if (result == 0) {
                callbacks.onSuccess();
            } else {
                callbacks.onFailure();
            }
        }
    }

    public boolean isActive() {
        return FestManager2.getInstance().getPreferences().isTutorialRunning();
    }

    public void startRaceTutorial() {
        activity.showTutorialFirstStep();
    }

    public void onAvatarLoaded(Avatar avatar) {
        this.avatar = avatar;
    }

    public void handleLoginResult() {
        activity.unlockInput();
    }
}
