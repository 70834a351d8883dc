package com.dorrevo.bikerace.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevo.bikerace.ErrorReporter;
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
}
