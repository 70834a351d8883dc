/*
 * Base fragment for the game's screens that tracks its host BaseActivity. It re-reads the host on
 * resume and drops it on destroy or through releaseActivity. Subclasses supply the content view,
 * background type, input handling and game-state callbacks through the abstract methods.
 */
package com.dorrevo.bikerace.activities;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevo.bikerace.ErrorReporter;

public abstract class BaseFragment extends Fragment {

    /**
     * Null until onCreateView or onResume runs, and null again after onDestroy or releaseActivity.
     */
    protected BaseActivity baseActivity = null;

    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (baseActivity == null) {
            baseActivity = getBaseActivity();
        }

        return null;
    }

    private final BaseActivity getBaseActivity() {
        BaseActivity activity = null;
        try {
            // A host that is not a BaseActivity is reported and yields null.
            activity = (BaseActivity) getActivity();
        } catch (ClassCastException exception) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "getBaseActivity", exception);
        }

        return activity;
    }

    public abstract View getContentView();

    @Override
    public void onResume() {
        super.onResume();
        baseActivity = getBaseActivity();
        if (baseActivity != null) {
            // Every resume pushes the host's current login state back into its
            // onFacebookLoginResult.
            baseActivity.onFacebookLoginResult(baseActivity.isLoggedIn());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        baseActivity = null;
    }

    public void releaseActivity() {
        baseActivity = null;
    }

    public abstract boolean processInput(String menu);

    /**
     * The BitmapCache background this screen uses.
     */
    public abstract BitmapCache.BackgroundType getBackgroundType();

    protected void onStartFragment() {
    }

    ;

    public abstract void onLoadData();

    protected boolean isActivityReady() {
        // True only while a host is set and resumed and the fragment is added. A null host gives
        // false without being called.
        return (baseActivity != null) && baseActivity.isActivityResumed() && isAdded();
    }

    /**
     * Both createDialog overloads return null by default, meaning this fragment has no dialog for
     * that id.
     */
    public Dialog createDialog(int id) {
        return null;
    }

    public Dialog createDialog(int id, Bundle bundle) {
        return null;
    }

    public abstract boolean isMultiplayerReady();

    public abstract void onLoginStateChanged(boolean wasSuccess);

    protected void onMessage(String message) {
    }

    ;

    public abstract boolean isPaused();

    public abstract void onGameStart();

    public abstract void onResumeGame();

}
