/*
 * Runs the duel matchmaking wait screen. It registers a listener with the matchmaker, plays
 * looping wheel, light-ray and background animations, and shows an estimated-time countdown. When
 * a match is found it sends a ready message and registers room handlers on the shared duel client.
 * Those handlers drop messages for any other room id; the start message logs stats, bumps a stored
 * match counter and hands the local start time to the activity. Cancel, errors, pause and leaving
 * all go through cancelMatch and exitDuel, which remove the client handlers and swap in the main
 * screen at most once. The flags matchStarted, exited and matchCanceled, set by the handlers,
 * decide what onPause and onResume do.
 */
package com.dorrevo.bikerace.duel.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;
import com.fastmotorrace.xgame.R;
import com.eldatec.libs.pomelo.client.MessageHandler;
import com.eldatec.libs.pomelo.protocol.PomeloMessage;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.ScreenSize;
import com.dorrevo.bikerace.activities.BaseActivity;
import com.dorrevo.bikerace.activities.BaseFacebookFragment;
import com.dorrevo.bikerace.activities.BitmapCache;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.duel.DuelClient;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.duel.MainMenuCallback;
import com.dorrevo.bikerace.duel.matchmaking.MatchFoundListener;
import com.dorrevo.bikerace.duel.matchmaking.MatchState;
import com.dorrevo.bikerace.duel.model.DuelMatch;
import com.dorrevo.bikerace.duel.model.DuelStats;
import com.dorrevo.bikerace.duel.DuelManager2.DuelFragmentListener;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.util.TimeUtils;
import com.dorrevo.engine.storage.PrefsCommitter;

import org.json.JSONObject;

public class DuelFindingMatchFragment
  extends BaseFacebookFragment
  implements DuelFragmentListener
{
  private ImageView background;
  private ImageView background2;
  TextView countdownText;
  private TextView countdownRef;
  /**
   * Seconds left on the estimated-time countdown. It is set by onEstimatedTime, and each
   * one-second tick lowers it by one while it is still at least one.
   */
  float countdownValue;
  DuelClient duelClient;
  DuelActivity duelActivity;
  DuelMatch match;
  MatchState matchState;
  ScreenSize helper;
  MaintenanceView noConnectionView;
  /**
   * Starts true in onCreateView, becomes false when a sync-up message arrives, and turns true
   * again on a cancel message. While a match is found, cancelMatch only acts when this is true.
   */
  boolean matchCanceled;
  private ImageView lightRay;
  private View line;
  private ImageView wheelLeft;
  private ImageView wheelRight;
  private ObjectAnimator wheelSpinLeft;
  private ObjectAnimator wheelSpinRight;
  private TextView forText;
  private TextView searchingText;
  private TextView opponentText;
  private TextView forTextRef;
  private TextView searchingTextRef;
  private TextView opponentTextRef;
  /**
   * The Y fields hold layout positions read after the first layout pass. The gap between a text
   * and its Ref twin is how far that text slides down.
   */
  float forTextY;
  float searchingTextY;
  float opponentTextY;
  float forTextRefY;
  float searchingTextRefY;
  float opponentTextRefY;
  float countdownY;
  float countdownRefY;
  private View timerIcon;
  private View secondsText;
  private View estimatedTimeText;
  private View cancelButton;
  /**
   * Set when the view is built. closedAt minus openedAt, divided by 1000, gives the search
   * duration in seconds that is logged on cancel or failure.
   */
  public long openedAt;
  public long closedAt;
  private SharedPreferences prefs = null;
  /**
   * Posts the countdown ticks. It is bound to the thread that constructs the fragment.
   */
  final Handler handler = new Handler();
  private boolean matchStarted = false;
  /**
   * Server start time in seconds, on the same scale as realtimeMillis divided by 1000.
   */
  double startTime;
  /**
   * Set when the user leaves through cancel or the error view, so onPause neither marks the duel
   * interrupted nor disconnects.
   */
  private boolean exited = false;
  /**
   * Makes replaceWithNextScreen run only once, even though several paths call exitDuel.
   */
  private boolean navigated = false;
  
  /**
   * Handles the room's start message: it records stats and the match counter, then tells the
   * activity when to begin.
   */
  private MessageHandler matchStartedHandler = new MessageHandler()
  {
    @Override
    public void onMessage(PomeloMessage message)
    {
      
    	try
      {
        DuelManager manager = DuelManager.getInstance();
        
        // Messages for any room other than the current match are logged and ignored.
        String roomId = message.getBodyJson().getString("roomId");
        if (!manager.isCurrentRoom(roomId))
        {
          DebugLog.logDebug("PHYSICS", "onMatchStarted: onMessage: roomId mismatch: id_started: " + manager.getCurrentMatch().getMatchId() + " id_received: " + roomId);
          return;
        }
        // From here on, onPause no longer disconnects, and onResume sends the user to the main
        // screen.
        matchStarted = true;
        
        DuelStats stats = DuelManager.getMatchmaker().stats;
        
        
        startTime = message.getBodyJson().getDouble("startTime");
        double maxMatchTime = message.getBodyJson().getDouble("maxMatchTime");
        match.setMultiplier(maxMatchTime);
        
        // Seconds until the start on the local clock. Example: startTime 1000.5 and realtimeMillis
        // 998000 give 998.0, so dt is 2.5.
        double dt = startTime-(double)TimeUtils.realtimeMillis()/1000.0;
        
        // The counter is read before logging, so the log carries the count of earlier matches; it
        // is then incremented and stored.
        int currMatchCounter = prefs.getInt("match_count_key", 0);
        
        ErrorReporter.getInstance().logDuelMatchStarted(match.getMatchId(), currMatchCounter, match.getLevel().levelId, match.getPlayerScore(), match.getOpponentScore(), match.getPlayerTrophies(), match.getOpponentTrophies(), stats.getLevelData(), stats.getWins(), stats.getLosses());
        
        currMatchCounter++;
        prefs.edit().putInt("match_count_key", currMatchCounter).apply();
        PrefsCommitter.commit(prefs);
        
        // Converts back to a local millisecond deadline. Continuing the example, 2500 + 998000
        // gives 1000500.
        long nextTime = (long)(1000.0*dt)+TimeUtils.realtimeMillis();
        
        duelActivity.onMatchFound(nextTime, match);
      }
      catch (Exception e)
      {
        ErrorReporter.getInstance().reportError(getClass().getName(), "onMessage", e);
        e.printStackTrace();
        exitDuel();
      }
    }
  };
  
  /**
   * Only removes the sync-up and start handlers. The finish and timeout handlers call it.
   */
  public void performFacebookLogin()
  {
    duelClient.removeHandler("onSyncUpTime");
    duelClient.removeHandler("onMatchStarted");
  }
  
  /**
   * Removes every room handler and then navigates away. The null check covers an onCreateView that
   * threw before the client was assigned.
   */
  private void exitDuel()
  {
    if (duelClient != null)
    {
      duelClient.removeHandler("matchFound");
      duelClient.removeHandler("onMatchStarted");
      duelClient.removeHandler("onMatchFinished");
      duelClient.removeHandler("onMatchTimeout");
      duelClient.removeHandler("onMatchCanceled");
      duelClient.removeHandler("onSyncUpTime");
    }
    replaceWithNextScreen();
  }
  
  /**
   * Handles the room's finish message, which only unregisters handlers.
   */
  private MessageHandler matchFinishedHandler = new MessageHandler()
  {
    @Override
    public void onMessage(PomeloMessage message)
    {
      try
      {
        DuelManager manager = DuelManager.getInstance();
        
        String roomId = message.getBodyJson().getString("roomId");
        if (!manager.isCurrentRoom(roomId))
        {
          DebugLog.logDebug("PHYSICS", "onMatchFinished: onMessage: roomId mismatch: id_started: " + manager.getCurrentMatch().getMatchId() + " id_received: " + roomId);
          return;
        }
        performFacebookLogin();
      }
      catch (Exception e)
      {
        ErrorReporter.getInstance().reportError(getClass().getName(), "onMatchFinished", e);
        e.printStackTrace();
      }
    }
  };
  
  /**
   * Handles a timeout for the current room the same way as a finish.
   */
  private MessageHandler matchTimeoutHandler = new MessageHandler()
  {
    @Override
    public void onMessage(PomeloMessage message)
    {
    	try
      {
        DuelManager manager = DuelManager.getInstance();
        
        String roomId = message.getBodyJson().getString("roomId");
        if (!manager.isCurrentRoom(roomId))
        {
          DebugLog.logDebug("PHYSICS", "onMatchTimeOut: onMessage: roomId mismatch: id_started: " + manager.getCurrentMatch().getMatchId() + " id_received: " + roomId);
          return;
        }
        performFacebookLogin();
      }
      catch (Exception e)
      {
        ErrorReporter.getInstance().reportError(getClass().getName(), "onMatchTimeout", e);
        e.printStackTrace();
      }
    }
  };
  
  /**
   * A cancel message has no room check. It drops the room handlers and hands matchFoundListener
   * back to the matchmaker, so a new match can arrive.
   */
  private MessageHandler matchCanceledHandler = new MessageHandler()
  {
    @Override
    public void onMessage(PomeloMessage message)
    {
      DebugLog.logDebug("playerReady", "Match canceled.");
      // Setting this lets cancelMatch act again even though the match state may still report a
      // match found.
      matchCanceled = true;
      duelClient.removeHandler("onMatchStarted");
      duelClient.removeHandler("onMatchFinished");
      duelClient.removeHandler("onMatchTimeout");
      
      duelClient.removeHandler("onMatchCanceled");
      duelClient.removeHandler("onSyncUpTime");
      
      // Search again for an opponent
      DuelManager.getInstance();
      DuelManager.getMatchmaker().setMatchListener(matchFoundListener);
    }
  };
  
  /**
   * Answers the server's sync-up message by sending back the local clock in seconds next to the
   * server's uptime value, for the current room.
   */
  private MessageHandler syncUpTimeHandler = new MessageHandler()
  {
    @Override
    public void onMessage(PomeloMessage message)
    {
      try
      {
        JSONObject json = new JSONObject();
        
        DuelManager manager = DuelManager.getInstance();
        String roomId = message.getBodyJson().getString("roomId");
        if (!manager.isCurrentRoom(roomId))
        {
          DebugLog.logDebug("PHYSICS", "onMatchSyncUpTime: onMessage: roomId mismatch: id_started: " + manager.getCurrentMatch().getMatchId() + " id_received: " + roomId);
          return;
        }
        double u = (double)TimeUtils.realtimeMillis()/1000.0;
        json.put("uid", DuelManager.getInstance().getPlayerId());
        json.put("uUpTime", u);
        json.put("sUpTime", message.getBodyJson().get("uptime"));
        json.put("roomId", match.getMatchId());
        
        
        
        DebugLog.logDebug("PHYSICS", "uUpTime = " + u);
        DebugLog.logDebug("PHYSICS", "sUpTime = " + message.getBodyJson().get("uptime"));
        // Debug output only: the local seconds minus the server uptime read as a long.
        DebugLog.logDebug("PHYSICS", "time difference = " + (u - (double)message.getBodyJson().getLong("uptime")));
        // After sync-up, cancelMatch does nothing while the match state reports a match found.
        matchCanceled = false;
        duelClient.send("game.gameHandler.syncUptime", json);
      }
      catch (Exception e)
      {
        ErrorReporter.getInstance().reportError(getClass().getName(), "onSyncUpTime", e);
        e.printStackTrace();
      }
    }
  };
  
  /**
   * Matchmaker callbacks: the estimated wait, a found match, or a search error.
   */
  private MatchFoundListener matchFoundListener = new MatchFoundListener()
  {
    @Override
    public void onEstimatedTime(float estimatedSeconds)
    {
      DuelFindingMatchFragment.this.countdownValue = estimatedSeconds;
      // Saves the countdown's resting positions so each shown number drops from the same place.
      countdownY = countdownText.getY();
      countdownRefY = countdownRef.getY();
      
      // Ticks the countdown once per second until it runs out or the fragment is detached
      handler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          // Ends the loop once the value is negative or the fragment has no activity.
          if (countdownValue < 0.0F)
          {
            return;
          }
          if (getActivity() == null)
          {
            return;
          }
          getActivity().runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              // Example: an estimate of 5.7 shows 4, 3, 2 and 1, then 0.7 shows 0, which hides the
              // countdown. After that, values below one change nothing.
              if (countdownValue >= 1.0F) {
                showCountdown((int)(countdownValue -= 1.0F));
              }
            }
          });
          // Reposts itself one second later. The first tick runs 100 ms after the estimate
          // arrives.
          handler.postDelayed(this, 1000L);
        }
      }, 100L);
    }
    
    // Sends playerReady for the found room, stores the match as the current one, and registers the
    // room handlers.
    @Override
    public void onMatchFound(DuelMatch duelMatch)
    {
      JSONObject json = new JSONObject();
      
      try
      {
       
        duelClient.removeHandler("matchFound");
        
        // duelActivity is null once replaceWithNextScreen has run, so a late match just leaves.
        if (duelActivity == null)
        {
          exitDuel();
        }
        else
        {
          json.put("uid", DuelManager.getInstance().getPlayerId());
          json.put("roomId", duelMatch.getMatchId());
          duelClient.send("game.gameHandler.playerReady", json);
          
          // The match is stored before the handlers are added because they read match and the
          // manager's current room.
          match = duelMatch;
          DuelManager manager = DuelManager.getInstance();
          manager.setCurrentMatch(match);
          duelClient.addHandler("onMatchStarted", matchStartedHandler);
          duelClient.addHandler("onMatchFinished", matchFinishedHandler);
          duelClient.addHandler("onMatchTimeout", matchTimeoutHandler);
          duelClient.addHandler("onMatchCanceled", matchCanceledHandler);
          duelClient.addHandler("onSyncUpTime", syncUpTimeHandler);
        }
      }
      catch (Exception e)
      {
        ErrorReporter.getInstance().reportError(getClass().getName(), "onMatchFound", e);
        e.printStackTrace();
      }
    }
    
    // Logs the failed search with its duration in seconds and opens an error dialog.
    @Override
    public void onMatchError(String errorMessage, int statusCode)
    {
      closedAt = TimeUtils.realtimeMillis();
      float duration = (float)(closedAt-openedAt)/1000.0F;
      DuelManager.getInstance();
      DuelStats stats = DuelManager.getMatchmaker().stats;
      ErrorReporter.getInstance().logDuelSearchFailed(stats.getLeague(), stats.getTrophies(), stats.getLevelData(), stats.getWins(), stats.getLosses(), duration);
      
      if (baseActivity2 != null) {
        // Status 403 gets the match-in-progress dialog; every other status gets the generic
        // failure dialog.
        if (statusCode == 403) {
          baseActivity2.openDialog(BaseActivity.DialogType.DUEL_FAILED_MATCH_IN_PROGRESS.ordinal());
        } else {
          baseActivity2.openDialog(BaseActivity.DialogType.DUEL_FAILED_TO_FIND_MATCH.ordinal());
        }
      }
    }
  };
  
  /**
   * The cancel button goes through onLoadData, which cancels matchmaking and leaves.
   */
  private View.OnClickListener cancelClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      onLoadData();
    }
  };
  
  /**
   * Called from the no-connection view's main-menu action. It removes that view, marks the exit
   * and cancels on the UI thread.
   */
  final MainMenuCallback errorDialogListener = new MainMenuCallback()
  {
    @Override
    public void onMainMenu()
    {
      if (baseActivity2 != null) {
        baseActivity2.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            ((ViewGroup)rootView).removeView(noConnectionView);
            exited = true;
            cancelMatch();
            noConnectionView = null;
            replaceWithNextScreen();
          }
        });
      }
    }
  };
  
  /**
   * Sets exited before posting the cancel, so a pause during the transition does not mark the duel
   * interrupted.
   */
  @Override
  public void onLoadData()
  {
    if (baseActivity2 != null)
    {
      exited = true;
      baseActivity2.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          cancelMatch();
        }
      });
    }
  }
  
  @Override
  public View getContentView()
  {
    if (rootView != null) {
      return rootView.findViewById(R.id.Duel_FindingMatch_Root);
    }
    return null;
  }
  
  @Override
  public BitmapCache.BackgroundType getBackgroundType()
  {
    return BitmapCache.BackgroundType.LOADING;
  }
  
  /**
   * rootView is inflated before super.onCreateView runs. Any Exception leaves the duel; an Error
   * is reported and rethrown.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    rootView = inflater.inflate(R.layout.duel_finding_match_fragment, container, false);
    super.onCreateView(inflater, container, savedInstanceState);
    try
    {
      countdownText = ((TextView)rootView.findViewById(R.id.Duel_FindingMatch_Countdown));
      countdownText.setVisibility(View.INVISIBLE);
      timerIcon = rootView.findViewById(R.id.Duel_FindingMatch_TimerIcon);
      secondsText = rootView.findViewById(R.id.Duel_FindingMatch_Seconds_Text);
      estimatedTimeText = rootView.findViewById(R.id.Duel_FindingMatch_EstimatedTime_Text);
      wheelLeft = ((ImageView)rootView.findViewById(R.id.Duel_FindingMatch_WheelL));
      wheelRight = ((ImageView)rootView.findViewById(R.id.Duel_FindingMatch_WheelR));
      lightRay = ((ImageView)rootView.findViewById(R.id.Duel_FindingMatch_LightRay));
      background = ((ImageView)rootView.findViewById(R.id.Duel_FindingMatch_Background));
      background2 = ((ImageView)rootView.findViewById(R.id.Duel_FindingMatch_Background2));
      countdownRef = ((TextView)rootView.findViewById(R.id.Duel_FindingMatch_Countdown_Ref));
      searchingText = ((TextView)rootView.findViewById(R.id.Duel_FindingMatch_Searching_Text));
      forText = ((TextView)rootView.findViewById(R.id.Duel_FindingMatch_For_Text));
      opponentText = ((TextView)rootView.findViewById(R.id.Duel_FindingMatch_Opponent_Text));
      searchingTextRef = ((TextView)rootView.findViewById(R.id.Duel_FindingMatch_Searching_Text_Ref));
      forTextRef = ((TextView)rootView.findViewById(R.id.Duel_FindingMatch_For_Text_Ref));
      opponentTextRef = ((TextView)rootView.findViewById(R.id.Duel_FindingMatch_Opponent_Text_Ref));
      line = rootView.findViewById(R.id.Duel_FindingMatch_Line);
      
     
      
      DuelManager.getInstance();
      duelClient = DuelManager.client;
      
      // The fragment must be hosted by DuelActivity, or this cast throws and the catch leaves the
      // duel.
      duelActivity = ((DuelActivity)getActivity());
      
      // Mode 0 is a private preferences file; it holds the match counter.
      prefs=duelActivity.getSharedPreferences("com.dorrevo.bikerace.duel.player", 0);
      helper = new ScreenSize(baseActivity2);
      
      // Starts true, so cancelMatch works before any sync-up has been received.
      matchCanceled = true;
      
      cancelButton = rootView.findViewById(R.id.Duel_FindingMatch_Cancel);
      cancelButton.setOnClickListener(cancelClickListener);
      
      DuelManager.getInstance();
      DuelManager.getMatchmaker().setMatchListener(matchFoundListener);
      
      // Text positions are only valid after layout. The listener removes itself, so the slide-in
      // runs once.
      rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
      {
        
        @Override
        public void onGlobalLayout()
        {
          forTextY = forText.getY();
          searchingTextY = searchingText.getY();
          opponentTextY = opponentText.getY();
          
          forTextRefY = forTextRef.getY();
          searchingTextRefY = searchingTextRef.getY();
          opponentTextRefY = opponentTextRef.getY();
          
          animateTextsIn();
          rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
      });
      
      DuelManager.getInstance();
      matchState = DuelManager.getMatchmaker().getMatchState();
      startWheelSpin();
      
      startLightRayAnimation();
      startBackgroundScroll();
      animateLineIn();
      
      logMatchInfo();
      
      openedAt = TimeUtils.realtimeMillis();
      
      baseActivity2.setDefaultLayoutFont(rootView);
    }
    catch (Exception e)
    {
      ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", e);
      exitDuel();
    }
    catch (Error err)
    {
      ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", err);
      throw err;
    }
    return rootView;
  }
  
  public void logMatchInfo()
  {
    DuelManager.getInstance();
    DuelStats stats = DuelManager.getMatchmaker().stats;
    
    ErrorReporter.getInstance().logDuelSearchStarted(stats.getLeague(), stats.getTrophies(), stats.getLevelData(), stats.getWins(), stats.getLosses());
  }
  
  /**
   * Two copies of the background loop side by side every two seconds. The first slides from 0 to
   * -1 parent width while the second slides from 1 to 0, so the motion never shows a gap.
   */
  private void startBackgroundScroll()
  {
    TranslateAnimation backgroundAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
    backgroundAnimation.setDuration(2000L);
    backgroundAnimation.setRepeatCount(Animation.INFINITE);
    backgroundAnimation.setFillAfter(true);
    backgroundAnimation.setInterpolator(new LinearInterpolator());
    
    TranslateAnimation backgroundAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
    backgroundAnimation2.setDuration(2000L);
    backgroundAnimation2.setFillAfter(true);
    backgroundAnimation2.setRepeatCount(Animation.INFINITE);
    backgroundAnimation2.setInterpolator(new LinearInterpolator());
    
    background.setVisibility(View.VISIBLE);
    background2.setVisibility(View.VISIBLE);
    background2.startAnimation(backgroundAnimation2);
    background.startAnimation(backgroundAnimation);
  }
  
  private void animateLineIn()
  {
    // The line grows from 1% to full width over one second.
    line.setScaleX(0.01F);
    line.animate().scaleX(1.0F).setDuration(1000L).start();
  }
  
  /**
   * Each wheel turns once per second, forever. The animators are kept in fields so onDestroyView
   * can cancel them.
   */
  private void startWheelSpin()
  {
    ObjectAnimator rotation = wheelSpinLeft = ObjectAnimator.ofFloat(wheelLeft, "rotation", new float[] { 0.0F, 360.0F });
    rotation.setDuration(1000L);
    rotation.setRepeatCount(ValueAnimator.INFINITE);
    rotation.setInterpolator(new LinearInterpolator());
    rotation.start();
    
    ObjectAnimator rotation2 = wheelSpinRight = ObjectAnimator.ofFloat(wheelRight, "rotation", new float[] { 0.0F, 360.0F });
    rotation2.setDuration(1000L);
    rotation2.setRepeatCount(ValueAnimator.INFINITE);
    rotation2.setInterpolator(new LinearInterpolator());
    rotation2.start();
  }
  
  /**
   * The light ray spins about its centre once per second while its scale pulses between 1 and 0.5
   * and its alpha between 1 and 0.4. The scale and alpha reverse on each repeat.
   */
  private void startLightRayAnimation()
  {
    AnimationSet patternAnimSet = new AnimationSet(true);
    patternAnimSet.setFillEnabled(true);
    patternAnimSet.setRepeatCount(Animation.INFINITE);
    patternAnimSet.setInterpolator(new LinearInterpolator());
    patternAnimSet.setDuration(1000L);
    
    RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    rotateAnimation.setDuration(1000L);
    rotateAnimation.setRepeatCount(Animation.INFINITE);
    rotateAnimation.setInterpolator(new LinearInterpolator());
    patternAnimSet.addAnimation(rotateAnimation);
    
    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    scaleAnimation.setDuration(1000L);
    scaleAnimation.setRepeatCount(Animation.INFINITE);
    scaleAnimation.setRepeatMode(Animation.REVERSE);
    scaleAnimation.setInterpolator(new LinearInterpolator());
    patternAnimSet.addAnimation(scaleAnimation);
    
    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.4F);
    alphaAnimation.setDuration(1000L);
    alphaAnimation.setRepeatCount(Animation.INFINITE);
    alphaAnimation.setRepeatMode(Animation.REVERSE);
    alphaAnimation.setInterpolator(new LinearInterpolator());
    patternAnimSet.addAnimation(alphaAnimation);
    
    lightRay.startAnimation(patternAnimSet);
  }
  
  public void showCountdown(int currentCount)
  {
    // Resetting Y before each number makes it drop again. Example: countdownY 100 and
    // countdownRefY 160 give a 60 px elastic drop.
    countdownText.setY(countdownY);
    countdownText.setVisibility(View.VISIBLE);
    if (currentCount <= 0)
    {
      hideCountdown();
      
    }
    else
    {
      countdownText.setText(" " + currentCount + " ");
      countdownText.animate().translationYBy(Math.abs(countdownY - countdownRefY)).setDuration(800L).setInterpolator(new EasingInterpolator(Ease.ELASTIC_OUT)).start();
    }
  }
  
  /**
   * Fades the countdown, its icon and its labels over 200 ms. The views stay in the layout at zero
   * alpha.
   */
  private void hideCountdown()
  {
    countdownText.animate().alpha(0.0F).setDuration(200L).start();
    timerIcon.animate().alpha(0.0F).setDuration(200L).start();
    secondsText.animate().alpha(0.0F).setDuration(200L).start();
    estimatedTimeText.animate().alpha(0.0F).setDuration(200L).start();
    
    countdownRef.animate().alpha(0.0F).setDuration(200L).start();
  }
  
  /**
   * The three texts drop by their distance to their Ref twins, staggered at 0, 250 and 500 ms.
   */
  public void animateTextsIn()
  {
    forText.animate().translationYBy(Math.abs(forTextY - forTextRefY)).setDuration(1000L).setStartDelay(250L).setInterpolator(new EasingInterpolator(Ease.ELASTIC_OUT)).start();
    
    searchingText.animate().translationYBy(Math.abs(searchingTextY - searchingTextRefY)).setDuration(1000L).setInterpolator(new EasingInterpolator(Ease.ELASTIC_OUT)).start();
    
    opponentText.animate().translationYBy(Math.abs(opponentTextY - opponentTextRefY)).setDuration(1000L).setStartDelay(500L).setInterpolator(new EasingInterpolator(Ease.ELASTIC_OUT)).start();
  }
  
  /**
   * Acts only when no match is found yet, or after a cancel message. Otherwise it does nothing,
   * because the match is already under way.
   */
  public void cancelMatch()
  {
    try
    {
      if ((!matchState.isMatchFound()) || (matchCanceled))
      {
        // The button is disabled first so a second tap cannot log or cancel again.
        cancelButton.setEnabled(false);
        logCancelMatch();
        
        DuelManager.getInstance().cancelMatchmaking();
        exitDuel();
      }
    }
    catch (Exception e)
    {
      ErrorReporter.getInstance().reportError(getClass().getName(), "cancelMatch", e);
      exitDuel();
    }
  }
  
  /**
   * Nulling duelActivity makes later onMatchFound and onResume calls leave instead of continuing.
   */
  private void replaceWithNextScreen()
  {
    if (!navigated)
    {
      navigated = true;
      MainScreen mainScreenFragment = new MainScreen();
      duelActivity = null;
      baseActivity2.setFragment(R.id.Duel_Root, mainScreenFragment);
    }
  }
  
  /**
   * Logs the canceled search with its duration in seconds and the player's stats.
   */
  public void logCancelMatch()
  {
    closedAt = TimeUtils.realtimeMillis();
    float duration = (float)(closedAt-openedAt)/1000.0F;
    DuelManager.getInstance();
    DuelStats stats = DuelManager.getMatchmaker().stats;
    
    ErrorReporter.getInstance().logDuelSearchCanceled(stats.getLeague(), stats.getTrophies(), stats.getLevelData(), stats.getWins(), stats.getLosses(), duration);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    DuelManager.getInstance().setInBackground(false);
    
    // The interrupted flag set by onPause makes a returning user leave the search instead of
    // resuming it; back from the match's race, the main screen follows too.
    if (DuelManager.getInstance().isInterrupted() || matchStarted) {
      exitDuel();
    }
    // A null activity is reported. exitDuel then does nothing more if navigation already happened.
    if (duelActivity == null)
    {
      ErrorReporter.getInstance().reportMessage(getClass().getName(), "duelActivity is null");
      exitDuel();
    }
  }
  
  /**
   * Stops the endless wheel animators before the view goes away.
   */
  @Override
  public void onDestroyView()
  {
    if (wheelSpinLeft != null) wheelSpinLeft.cancel();
    if (wheelSpinRight != null) wheelSpinRight.cancel();
    super.onDestroyView();
  }
  
  /**
   * Pausing cancels a search that is still running. Unless the match started or the user chose to
   * leave, the duel is marked interrupted and disconnected, and the next onResume acts on that.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    cancelMatch();
    
    if ((!matchStarted) && (!exited))
    {
      DuelManager.getInstance().setInterrupted(true);
      DuelManager.getInstance().disconnect();
    }
  }
  
  /**
   * Listener callbacks that this screen does not use.
   */
  @Override
  public void onGameStart() {}
  
  @Override
  public void onResumeGame() {}
  
  @Override
  public boolean isPaused()
  {
    return false;
  }
  
  @Override
  public boolean isMultiplayerReady()
  {
    return false;
  }
  
  @Override
  public void onLoginStateChanged(boolean isLoggedIn) {}
  
  @Override
  public boolean processInput(String key)
  {
    return false;
  }
  
  /**
   * Adds the no-connection view once; its main-menu action runs errorDialogListener.
   */
  @Override
  public void showNoInternetError()
  {
    baseActivity2.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        setLoading(false);
        if ((noConnectionView == null) && (baseActivity2 != null))
        {
          noConnectionView = new MaintenanceView(baseActivity2, "No Internet Connection", "Please, reconnect to the Internet and try again", errorDialogListener);
          
          ((ViewGroup)rootView).addView(noConnectionView);
        }
      }
    });
  }
  
  @Override
  public void onLoadingStarted()
  {
    setLoading(true);
  }
  
  @Override
  public void onLoadingFinished() {}
  
  private void setLoading(boolean loading) {}
  
  /**
   * Assumes the host activity is a DuelActivity.
   */
  @Override
  public void closeDuel()
  {
    ((DuelActivity)baseActivity2).showOutdatedDialog();
  }
  
  /**
   * Both failure dialogs confirm through onLoadData, which cancels and leaves. Other ids fall back
   * to the parent class.
   */
  @Override
  public Dialog createDialog(final int id)
  {
    ConfirmDialog.MessageDialogListener listener = new ConfirmDialog.MessageDialogListener()
    {
      @Override
      public void onConfirm()
      {
        onLoadData();
      }
    };
    Dialog dialog = null;
    if ((baseActivity2 != null) && (isAdded())) {
      if (id == BaseActivity.DialogType.DUEL_FAILED_MATCH_IN_PROGRESS.ordinal()) {
        dialog = new ConfirmDialog(baseActivity2, String.format(getString(R.string.Duel_Failed_Match_In_Progress)), String.format(getString(R.string.General_OK)), listener);
      } else if (id == BaseActivity.DialogType.DUEL_FAILED_TO_FIND_MATCH.ordinal()) {
        dialog = new ConfirmDialog(baseActivity2, String.format(getString(R.string.Duel_Failed_To_Find_Match)), String.format(getString(R.string.General_OK)), listener);
      } else {
        dialog = super.createDialog(id);
      }
    }
    if (dialog != null) {
      // Removing the dialog on dismiss lets the same id be built fresh the next time it opens.
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
          if (baseActivity2 != null) {
            baseActivity2.removeDialog(id);
          }
        }
      });
    }
    return dialog;
  }
}
