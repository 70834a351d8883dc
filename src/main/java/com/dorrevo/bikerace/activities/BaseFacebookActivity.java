/*
 * Base activity that connects Facebook login state to the game's multiplayer and reward
 * singletons. It also hosts one Facebook-aware fragment alongside BaseActivity's ordinary fragment
 * handling. onCreate initialises AvatarCache and registers loginListener. When a login succeeds, a
 * background task loads the user's avatar, and the avatar callback passes the user id to
 * RewardManager and the avatar to MultiplayerManager before calling the overridable hooks.
 * Confirming the need-login dialog starts MultiplayerManager.login on a new thread, and onDestroy
 * cancels the task, unregisters both listeners and releases the cache.
 */
package com.dorrevo.bikerace.activities;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.dialogs.ConfirmDialog.MessageDialogListener;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.MultiplayerView;
import com.dorrevo.bikerace.rewards.RewardManager;
import com.dorrevo.facebook.Avatar;
import com.dorrevo.facebook.manager.AvatarCache;
import com.dorrevo.facebook.manager.AvatarListener;
import com.dorrevo.facebook.manager.FacebookListener;

public abstract class BaseFacebookActivity extends BaseActivity {
    
    /**
     * The Facebook fragment currently shown, or null. It is set to null whenever an ordinary
     * fragment is installed through setFragmentInternal.
     */
    private BaseFacebookFragment currentFragment;
    /**
     * Avatar callback created by the login task, kept in a field so onDestroy can unregister it
     * from AvatarCache.
     */
    private AvatarListener facebookCallback = null;
    /**
     * One task is created per successful login, and a later login replaces the reference.
     * onDestroy cancels only whichever task is current.
     */
    private AsyncTask<Void, Void, Void> loginTask;
    /**
     * Passed as-is to MultiplayerManager.attachView before each login. It is protected so
     * subclasses can supply it, and it starts as null.
     */
    protected MultiplayerView multiplayerListener;
    
    /**
     * Registered with AvatarCache in onCreate. It is removed in onPause when the activity is
     * finishing, and again in onDestroy.
     */
    private FacebookListener loginListener = new FacebookListener() {

        @Override
        public void onFinishedLogout() {
            DebugLog.logDebug("FacebookManagerListener", "onFinishedLogout()");
            // The multiplayer session is logged out before the subclass hook sees the logout.
            MultiplayerManager.getInstance().logout();
            onFacebookLogout();
        }

        @Override
        public void onFinishedLogin(final boolean wasSuccessful, final boolean wasForced) {
            DebugLog.logDebug("FacebookManagerListener", "onFinishedLogin: wasSuccessfull: " + wasSuccessful + "; wasForced: " + wasForced);

            // A failed login skips the avatar load and reports failure at once, marking the
            // multiplayer login as failed with the forced flag as received.
            if (wasSuccessful) {

                Bike.BikeType bikeType = AppRemoteConfig.getInstance().getBikeType();
                GameProgress gameProgress = GameProgress.getInstance();
                // The remotely configured bike is applied only if GameProgress already reports it
                // unlocked, and the subclass is then told through onRemoteConfigLoaded. A null
                // bike type skips both steps.
                if (bikeType != null && gameProgress.isBikeUnlocked(bikeType)) {
                    GameProgress.getInstance().unlockBike(bikeType);
                    onRemoteConfigLoaded(bikeType);
                }

                // The avatar load starts off the UI thread. The AvatarListener below then reports
                // the outcome to MultiplayerManager and the hooks.
                loginTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {

                        try {

                            if (wasSuccessful) {
                                facebookCallback = new AvatarListener() {
                                    @Override
                                    public void onAvatarLoaded(Avatar avatar, boolean fromFacebook) {
                                        // An avatar that is missing, or delivered with
                                        // fromFacebook false, counts as a failed login and follows
                                        // the same path as an unsuccessful login.
                                        if (avatar == null || !fromFacebook) {
                                            MultiplayerManager.getInstance().setLoginFailed(wasForced);
                                            onFacebookLoginResult(false);
                                        } else {
                                            // Order: set the reward user id, clear the reward
                                            // callback, hand the avatar to MultiplayerManager with
                                            // the current fragment's forced flag, and only then
                                            // call the subclass hook.
                                            RewardManager.getInstance().setUserId(avatar.getId());
                                            RewardManager.getInstance().setCallback(null);
                                            MultiplayerManager.getInstance().setFacebookUser(avatar, isLoginForced());
                                            onFacebookUserLoaded(avatar);
                                        }
                                    }
                                };

                                // The callback is stored in the field before loadAvatar is called,
                                // so onDestroy can remove it even while the load is still pending.
                                AvatarCache.getInstance().loadAvatar(false, facebookCallback, null);
                            }

                        } catch (Exception e) {
                            // Any exception while starting the load is reported as a failed login
                            // instead of escaping the task.
                            MultiplayerManager.getInstance().setLoginFailed(wasForced);
                            onFacebookLoginResult(false);
                        }

                        return null;
                    }
                };

                loginTask.execute();
            } else {
                MultiplayerManager.getInstance().setLoginFailed(wasForced);
                onFacebookLoginResult(false);
            }
        }
    };

    /**
     * Hook called with the loaded avatar after MultiplayerManager has received it. Empty by
     * default.
     */
    protected void onFacebookUserLoaded(Avatar me) {

    }
    
    /**
     * Login outcome hook. It is called with false on every failure path in this class, and
     * fragments call it on resume with the current logged-in state.
     */
    protected void onFacebookLoginResult(boolean wasSuccessful) {
        
    }
    
    /**
     * Hook run after MultiplayerManager.logout. Empty by default.
     */
    protected void onFacebookLogout() {
        
    }
    
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Exceptions during cache setup are reported and swallowed so the activity still starts.
        // Errors are reported and then rethrown.
        try {
            AvatarCache.getInstance().init();
            AvatarCache.getInstance().addListener(loginListener);
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", e);
            throw e;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {

            if (loginTask != null) {
                // Cancelling with interruption stops a pending avatar load. The field is then
                // cleared so the task is not cancelled a second time.
                loginTask.cancel(true);
                loginTask = null;
            }

            if (facebookCallback != null) {
                AvatarCache.getInstance().removeAvatarListener(facebookCallback);
            }

            if (loginListener != null) {
                AvatarCache.getInstance().removeListener(loginListener);
            }

            // The cache is released only after both listeners have been removed from it.
            AvatarCache.getInstance().release();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onDestroy", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onDestroy", e);
            throw e;
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();

        try {
            // Only a finishing activity drops the login listener here, so a merely paused activity
            // keeps receiving login results.
            if (isFinishing()) {
                AvatarCache.getInstance().removeListener(loginListener);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onPause", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onPause", e);
            throw e;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // The Facebook fragment receives the result first, then AvatarCache receives the same
            // request code, result code and data.
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }

            AvatarCache.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onActivityResult", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onActivityResult", e);
            throw e;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // A dialog built by the base class wins. An unknown id falls through to the need-login
        // check, and any other id yields null.
        Dialog dialog = super.onCreateDialog(id);
        if (dialog != null) {
            return dialog;
        }

        if (id == DialogType.NEED_FB_LOGIN.ordinal()) {
            dialog = new ConfirmDialog(this, getString(R.string.CustomLevels_NeedToLoginDialog), getString(R.string.CustomLevels_NeedToLoginDialogButtonYes), getString(R.string.CustomLevels_NeedToLoginDialogButtonNo), dialogListener, null);
        }

        return dialog;
    }

    /**
     * Delegates to the current Facebook fragment, and gives false when none is shown.
     */
    protected boolean isLoginForced() {
        if (currentFragment != null) {
            return currentFragment.isLoginForced();
        } else {
            return false;
        }
    }

    @Override
    public void setFragment(int resId, BaseFragment fragment) {
        // A fragment passed with the static type BaseFragment but actually a BaseFacebookFragment
        // is detected here, so it is still tracked in currentFragment.
        BaseFacebookFragment facebookFragment = null;
        if (fragment instanceof BaseFacebookFragment) {
            facebookFragment = (BaseFacebookFragment)fragment;
        }

        // facebook fragments are not passed on to super.setFragment
        setFragmentInternal(resId, facebookFragment != null ? null : fragment, facebookFragment);
    }

    /**
     * This overload is chosen at compile time when the argument's declared type is
     * BaseFacebookFragment.
     */
    public void setFragment(int containerResId, BaseFacebookFragment newFragment) {
        setFragmentInternal(containerResId, null, newFragment);
    }

    private void setFragmentInternal(int containerResId, BaseFragment fragment, BaseFacebookFragment facebookFragment) {
        // Both being null means a null fragment was passed. It is reported, and the fragments
        // already shown stay in place.
        if (fragment == null && facebookFragment == null) {
            ErrorReporter.getInstance().reportMessage(getClass().getName(), "BaseFacebookActivity -> setFragment: null fragment");
            return;
        }

        try {
            // This class's fragment is removed first, then the base class's, so the new fragment
            // is not stacked on an old one of either kind.
            removeCurrentFragment();

            super.removeCurrentFragment();

            if (fragment != null) {
                super.setFragment(containerResId, fragment);
            } else {
                // Facebook fragments are added directly and put on the back stack.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(containerResId, facebookFragment);
                ft.addToBackStack(null);
                ft.commit();
            }

            // This is null for an ordinary fragment, which stops tracking any earlier Facebook
            // fragment.
            currentFragment = facebookFragment;
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "setFragment", e);
            // On failure nothing is tracked, so getCurrentFragment falls back to the base class.
            currentFragment = null;
        }
    }

    @Override
    protected void removeCurrentFragment() {
        try {
            if (currentFragment != null) {
                // The field is cleared below even if this transaction throws, so a failed removal
                // is not attempted again.
                fragmentManager.beginTransaction().remove(currentFragment).commit();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "removeCurrentFragment", e);
        }

        currentFragment = null;
    }

    public BaseFacebookFragment getFacebookFragment() {
        return currentFragment;
    }

    @Override
    public BaseFragment getCurrentFragment() {
        // The Facebook fragment takes priority over the base class's fragment.
        return (currentFragment != null) ? currentFragment : super.getCurrentFragment();
    }

    /**
     * Runs attachView and then login on a new thread so the UI thread is not blocked. Failures
     * reach only ErrorReporter.
     */
    private void performFacebookLogin() {
        final MultiplayerManager manager = MultiplayerManager.getInstance();

        new Thread() {
            @Override
            public void run() {
                try {
                    manager.attachView(multiplayerListener);
                    manager.login(BaseFacebookActivity.this);
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportError(getClass().getName(), "peformFacebookLogin", e);
                } catch (Error e) {
                    ErrorReporter.getInstance().reportError(getClass().getName(), "peformFacebookLogin", e);
                    throw e;
                }
            };
        }.start();

    }

    /**
     * Called after a successful login when remote config names a bike that GameProgress reports as
     * unlocked.
     */
    protected abstract void onRemoteConfigLoaded(Bike.BikeType bikeType);
    //**********************************************
    //* Dialog
    //**********************************************

    private MessageDialogListener dialogListener = new MessageDialogListener() {

        @Override
        public void onConfirm() {
            MultiplayerManager manager = MultiplayerManager.getInstance();
            // Login starts only when a manager exists and is not already running, so repeated
            // confirms during a session do nothing.
            if (manager != null && !manager.isRunning()) {
                performFacebookLogin();
            }
        }
    };
}
