/*
 * Fragment base that repeats BaseFacebookActivity's need-login dialog and multiplayer login,
 * working through the host activity held in baseActivity2. The reference is refreshed in
 * onCreateView and onResume, and on resume the fragment also reports the current login state to
 * the host. onDestroy clears the reference, cancels any login task and releases AvatarCache.
 */
package com.dorrevo.bikerace.activities;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.dialogs.ConfirmDialog.MessageDialogListener;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.MultiplayerView;
import com.dorrevo.facebook.Avatar;
import com.dorrevo.facebook.manager.AvatarCache;
import com.dorrevo.facebook.manager.AvatarListener;

public abstract class BaseFacebookFragment extends BaseFragment {

    /**
     * The host as a BaseFacebookActivity, or null if the host is another type or the fragment has
     * been destroyed. It must be non-null when the dialog is built or a login starts.
     */
    protected BaseFacebookActivity baseActivity2 = null;
    private AvatarListener facebookCallback = null;
    private AsyncTask<Void, Void, Void> loginTask;
    protected MultiplayerView multiplayerListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The reference is filled only when empty. The method returns null, the same as providing
        // no view.
        if (baseActivity2 == null) {
            baseActivity2 = getBaseActivity();
        }

        return null;
    }

    public final BaseFacebookActivity getBaseActivity() {
        BaseFacebookActivity activity = null;
        try {
            // A host that is not a BaseFacebookActivity is reported and yields null instead of
            // throwing.
            activity = (BaseFacebookActivity) getActivity();
        } catch (ClassCastException exception) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "getBaseFacebookActivity", exception);
        }

        return activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {

            // The reference is cleared before the cleanup steps, so it is dropped even if they
            // throw.
            baseActivity2 = null;

            if (loginTask != null) {
                loginTask.cancel(true);
                loginTask = null;
            }

            if (facebookCallback != null) {
                AvatarCache.getInstance().removeAvatarListener(facebookCallback);
            }

            // Each destroyed fragment releases AvatarCache once.
            AvatarCache.getInstance().release();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onDestroy", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onDestroy", e);
            throw e;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is re-read on each resume so the reference matches the current host. A
        // non-Facebook host gives null and skips the notification.
        baseActivity2 = getBaseActivity();
        if (baseActivity2 != null) {
            baseActivity2.onFacebookLoginResult(baseActivity2.isLoggedIn());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Feeds BaseFacebookActivity.isLoginForced. Subclasses override it to mark a forced login.
     */
    protected boolean isLoginForced() {
        return false;
    }

    @Override
    public Dialog createDialog(int id) {
        Dialog dialog = null;
        // A detached fragment returns null, because getString needs an attached context.
        if (isAdded()) {
            if (id == BaseActivity.DialogType.NEED_FB_LOGIN.ordinal()) {
                dialog = new ConfirmDialog(baseActivity2, getString(R.string.CustomLevels_NeedToLoginDialog), getString(R.string.CustomLevels_NeedToLoginDialogButtonYes), getString(R.string.CustomLevels_NeedToLoginDialogButtonNo), dialogListener, null);
            }
        }

        return dialog;
    }

    //**********************************************
    //* Dialog
    //**********************************************

    private MessageDialogListener dialogListener = new MessageDialogListener() {

        @Override
        public void onConfirm() {
            MultiplayerManager manager = MultiplayerManager.getInstance();
            // Skipped when no manager exists or one is already running.
            if (manager != null && !manager.isRunning()) {
                performFacebookLogin();
            }
        }

    };

    private void performFacebookLogin() {
        final MultiplayerManager manager = MultiplayerManager.getInstance();

        new Thread() {
            @Override
            public void run() {
                try {
                    manager.attachView(multiplayerListener);
                    // baseActivity2 is read when the thread runs, not when it is created, so a
                    // destroy in between passes null.
                    manager.login(baseActivity2);
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportError(getClass().getName(), "peformFacebookLogin", e);
                } catch (Error e) {
                    ErrorReporter.getInstance().reportError(getClass().getName(), "peformFacebookLogin", e);
                    throw e;
                }
            }

            ;
        }.start();

    }

    /**
     * Empty hook for the loaded avatar.
     */
    public void onFacebookUserLoaded(Avatar me) {

    }
}
