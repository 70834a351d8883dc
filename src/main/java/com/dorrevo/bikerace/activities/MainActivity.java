/*
 * Hosts the game's menu screens as fragments in one root container. It passes most activity
 * callbacks (dialogs, links, background, content view, app open and close, window focus) to
 * whichever fragment is current, and falls back to base-class behaviour when there is none. Launch
 * intents and new intents take the same path: their extras are read, retention-notification opens
 * are tracked, LaunchRouter routes them, reminders are rescheduled and notifications are cleared.
 * A static flag makes the preload run once per process on a background thread from onResume. Of
 * the multiplayer view callbacks, only setEmptyVisible does anything: it refreshes the
 * notification badge.
 */
package com.dorrevo.bikerace.activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fastmotorrace.xgame.R;
import com.braranex.pluginads.controller.AdsController;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.achievements.AchievementManager;
import com.dorrevo.bikerace.ads.AdManager;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.multiplayer.MultiplayerGame;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.MultiplayerView;
import com.dorrevo.bikerace.reminders.ReminderScheduler;
import com.dorrevo.bikerace.views.NotificationBadge;
import com.dorrevo.facebook.Avatar;

import java.util.List;

public class MainActivity
    extends BaseFacebookActivity
    implements MultiplayerView
{
  /**
   * Names which menu fragment to show; onCreate takes one from the launch extras and builds it
   * with createScreen.
   */
  public enum MenuScreen {
    MAIN,
    MULTIPLAYER_MAIN,
    WORLD_SELECTION,
    OPTIONS,
    ;
  
    /**
     * Returns a fresh fragment on each call; MAIN has no case of its own and falls to the default,
     * MainMenuFragment.
     */
    public BaseFragment createScreen() {
      switch (this) {
        case MULTIPLAYER_MAIN: return new MultiplayerFragment();
        case WORLD_SELECTION: return new WorldSelectionFragment();
        case OPTIONS: return new OptionsFragment();
        default: return new MainMenuFragment();
      }
    }
  }

  /**
   * Set by initAds, which onCreate calls before anything else, so it is non-null by the time
   * window focus changes.
   */
  public AdsController adsController;
  
  /**
   * Static so it outlives activity instances: the preload in performFacebookLogin runs on the
   * first onResume in the process and is skipped for later instances and resumes.
   */
  private static boolean preloadPending = true;

  @Override
  protected void onFacebookUserLoaded(Avatar user) {
    Log.d("applog","temp: here a1");
    BaseFacebookFragment fragment = getFacebookFragment();
    if (fragment != null) fragment.onFacebookUserLoaded(user);
  }

  @Override
  protected boolean handleDialogAction(String message) {
    Log.d("applog","temp: here a_");
    BaseFragment fragment = getCurrentFragment();
    // With no current fragment the action is reported as not handled.
    return fragment != null ? fragment.processInput(message) : false;
  }

  @Override
  protected void onRemoteConfigLoaded(Bike.BikeType bikeToUnlock) {
  }

  @Override
  protected void onLinkReceived(String message) {
    Log.d("applog","temp: here b2");

    BaseFragment fragment = getCurrentFragment();
    if (fragment != null) fragment.onMessage(message);
  }

  @Override
  public void showMessage(String message) {
    Log.d("applog","temp: here b_2");

    // Failures while building or showing the toast are printed and dropped, so a message never
    // throws into the caller.
    try {
      Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
      toast.show();
    } catch (Exception e) { e.printStackTrace(); }    
  }

  @Override
  protected BitmapCache.BackgroundType createBackground() {
    Log.d("applog","temp: here j2");

    BaseFragment fragment = getCurrentFragment();
    // Before any fragment is attached, START is the background.
    return fragment != null ? fragment.getBackgroundType() : BitmapCache.BackgroundType.START;
  }

  @Override
  protected View getContentView() {
    Log.d("applog","temp: here k2");

    BaseFragment fragment = getCurrentFragment();
    return fragment != null ? fragment.getContentView() : null;
  }

  @Override
  public void onExitRequested() {
    Log.d("applog","temp: here l2");

    BaseFragment fragment = getCurrentFragment();
    // A current fragment takes over the exit request through onLoadData; only with none does the
    // quit dialog open, keyed by the QUIT ordinal.
    if (fragment != null) {
      fragment.onLoadData();
    }
    else openDialog(BaseActivity.DialogType.QUIT.ordinal());    
  }

  @Override
  protected void onAppOpen() {
    Log.d("applog","temp: here o2");

    BaseFragment fragment =  getCurrentFragment();
    // The base open handling is skipped only while a current fragment reports it is paused;
    // whenever a fragment exists it is also told to resume.
    boolean pause = fragment == null || (!fragment.isPaused());
    if (pause) super.onAppOpen();
    if (fragment != null) fragment.onResumeGame();
}

  @Override
  protected void onAppClose() {
    Log.d("applog","temp: here p3");

    BaseFragment fragment =  getCurrentFragment();
    // The base close handling is skipped when the fragment reports multiplayer ready; with no
    // fragment, pause is true and only super runs.
    boolean pause = fragment == null || (!fragment.isMultiplayerReady());
    if (pause) super.onAppClose();
    if (fragment != null) fragment.onGameStart();
  }

  @Override
  protected void onTrialFinished() {
    Log.d("applog","temp: here t3");

    // Super runs first, so the fragment's onStartFragment sees the state after the trial has
    // ended.
    super.onTrialFinished();
    BaseFragment fragment =  getCurrentFragment();
    if (fragment != null) fragment.onStartFragment();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Ads are set up before super.onCreate and outside the try, so a failure here is not caught by
    // the reporters below.
    initAds();
    Log.d("applog","temp: here onCreate");

    try {
      // Root status is read once, before super.onCreate, and reused below; relaunchRoot is called
      // first when this activity is not the task root.
      boolean matched = isTaskRoot();
      if (!matched) {
        relaunchRoot();
      }
      super.onCreate(savedInstanceState);
      Intent launchIntent = getIntent();
      ActivityExtras.ExtrasReader extras = new ActivityExtras.ExtrasReader(launchIntent.getExtras());
      
      if (extras.getRetentionNotification() != null) {
        ErrorReporter.getInstance().trackNotificationOpened(extras.getRetentionType(), extras.getRetentionNotification());
      }

      // Routing and notification clearing happen even when the activity is about to finish below.
      LaunchRouter.route(this, extras);
      
      clearNotifications();

      if (!matched) {
        String action = launchIntent.getAction();
        // A launcher MAIN intent reaching a non-root instance ends here: the instance finishes
        // without setting up any UI.
        if (launchIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
            && action != null && action.equals(Intent.ACTION_MAIN)) {
          if (GameConfig.isDebug()) {
            System.out.println("Main Activity is not the root.  Finishing Main Activity instead of launching.");
          }
          finish();
          return;
        }
      }

      setContentView(R.layout.start);
      // The fragment manager must be assigned before setFragment places the first screen in the
      // root container.
      fragmentManager = getFragmentManager();
      BaseFragment fragment = extras.getMainFragment().createScreen();
      setFragment(R.id.MainMenu_Root, fragment);      
      DuelManager.init();
      // A duel still held after init is stopped and disconnected; init is called again before each
      // access.
      if(DuelManager.current != null){
    	  DuelManager.init();
    	  DuelManager.current.running = false;
    	  DuelManager.init();
    	  DuelManager.current.disconnect();
      }
    } catch (Exception e) {
      ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", e);
    } catch (Error e) {
      ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", e);
      throw e;
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
	  Log.d("applog","temp: here create dialog");

    Dialog dialog = null;
    BaseFragment fragment = getCurrentFragment();
    // The current fragment gets the first chance to build the dialog; the base class is asked only
    // if it returns null.
    if (fragment != null) dialog = fragment.createDialog(id);
    if (dialog == null) dialog = super.onCreateDialog(id);
    return dialog;
  }

  @Override
  protected Dialog onCreateDialog(int id, Bundle args) {
    Log.d("applog","temp: here create dialog 2");

    Dialog dialog = null;
    BaseFragment fragment = getCurrentFragment();
    if (fragment != null) dialog = fragment.createDialog(id, args);
    if (dialog == null) dialog = super.onCreateDialog(id, args);
    return dialog;
  }

  @Override
  public void onNewIntent(Intent intent) {
    Log.d("applog","temp: here new intent");

    // Stored so that later getIntent calls return this intent rather than the original launch one.
    setIntent(intent);

    ActivityExtras.ExtrasReader extras = new ActivityExtras.ExtrasReader(intent.getExtras());

    if (extras.getRetentionNotification() != null) {
      ErrorReporter.getInstance().trackNotificationOpened(extras.getRetentionType(), extras.getRetentionNotification());
    }

    LaunchRouter.route(this, extras);
    
    clearNotifications();
    // Unlike onCreate, root status is read here after routing, when the intent arrives.
    if (!isTaskRoot()) {
      String action = intent.getAction();
      if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
          && action != null
          && action.equals(Intent.ACTION_MAIN)) {
        if (GameConfig.isDebug()) {
          System.out.println("Main Activity is not the root.  Finishing Main Activity instead of launching.");
        }
        finish();
        return;
      }
    }
    
    try {
      // A data URI whose host is newgame replaces the current screen with the multiplayer
      // fragment; any other host leaves the screen as it is.
      Uri data = intent.getData();
      String host = data.getHost();
      if (host.equals("newgame")) {
        MultiplayerFragment frag = new MultiplayerFragment();
        setFragment(R.id.MainMenu_Root, frag);
      }
    }catch(Exception e) {
      // intent without data or host: nothing to open
    }

  }

  @Override
  public void onResume() {
	  Log.d("applog","temp: here resume");

    try {
      super.onResume();
      // Music starts only when the window already has focus.
      if (hasWindowFocus()) {
        BikeRaceApplication application = (BikeRaceApplication)getApplication();
        application.getSoundtrackController().play();
      }
      // Starts the one-time background preload, then has the ad manager show an ad if one is
      // ready.
      performFacebookLogin();
      AdManager manager = AdManager.getInstance();
      manager.showIfReady();
    } catch (Exception e) {
      ErrorReporter.getInstance().reportError(getClass().getName(), "onResume", e);
    } catch (Error e) {
      ErrorReporter.getInstance().reportError(getClass().getName(), "onResume", e);
      throw e;
    }
  }

  /**
   * Ignores the flag and refreshes the badge on every call.
   */
  @Override
  public void setEmptyVisible(boolean flag) {
    refreshMultiplayerBadge();
  }

  /**
   * The remaining MultiplayerView callbacks do nothing in this activity.
   */
  @Override
  public void showGameList(List<MultiplayerGame> list, int page, int pageCount, boolean hasNext, boolean hasPrev) {
  }

  @Override
  public void setButtonsState(boolean enabled, boolean visible) {
  }

  @Override
  public void setRefreshing(boolean refreshing) {
  }

  @Override
  public void resetView() {
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
	Log.d("applog","temp: here window focus changed");

    // Runs on every focus change, gained or lost, before the base handling and before the fragment
    // is told.
    adsController.callShowInter();
    super.onWindowFocusChanged(hasFocus);
    BaseFragment fragment = getCurrentFragment();
    if (fragment != null) fragment.onLoginStateChanged(hasFocus);
  }

  private void clearNotifications() {
	  Log.d("applog","temp: here C1");

    // reschedule notifications when the application is loaded
    ReminderScheduler.scheduleLongTermReminders((BikeRaceApplication)getApplication());
    NotificationManager notificationManager = (NotificationManager)MainActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancelAll();
  }

  private void refreshMultiplayerBadge() {
	  Log.d("applog","temp: here D1");

    NotificationBadge badge = (NotificationBadge)findViewById(R.id.Multiplayer_Button_Notification_Containner);
    // The update is posted to the badge's queue, so it runs later on the UI thread instead of
    // inside this call.
    badge.post(new Runnable() {

      public void run() {
        MultiplayerManager manager = MultiplayerManager.getInstance();
        int count = manager.getNotificationCount();
        badge.setNumber(count);
        // The refresh flag is cleared only when at least one game is unread.
        if (manager.getUnreadCount() > 0) {
          manager.setShouldRefresh(false);
        }
      }

    });
  }

  private void performFacebookLogin() {
	  Log.d("applog","temp: here V1");

    if (preloadPending) {
      Thread thread = new Thread(new Runnable() {
        public void run() {
          try {
            BikeRaceApplication application = (BikeRaceApplication)getApplication();
            // Inside the Runnable, this is the Runnable, so the hash passed belongs to it and not
            // to the activity.
            application.initialize(getApplicationContext(), null, this.hashCode());
            application.getSoundtrackController().preload();
            AchievementManager.preload(getApplicationContext());
          } catch (Exception e) {
            ErrorReporter.getInstance().reportError(MainActivity.this.getClass().getName(), "preload", e);
          } catch (Error e) {
            ErrorReporter.getInstance().reportError(MainActivity.this.getClass().getName(), "preload", e);
          }
        }
      });
      // NORM_PRIORITY - 1 gives priority 4, one below normal, so loading yields to the UI thread.
      thread.setPriority(Thread.NORM_PRIORITY - 1);
      thread.start();
      // Cleared right after start on the calling thread, so a later resume never starts a second
      // preload, even while the first is still running.
      preloadPending = false;
    }
  }
  
  /**
   * Called from onCreate before super.onCreate; stores the controller singleton that
   * onWindowFocusChanged uses for interstitials.
   */
  public void initAds() {
	  adsController = AdsController.getInstance();
		adsController.initAds(this, "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID",
				"ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID", false);
		adsController.initInterAdmob();
	}
  
}
