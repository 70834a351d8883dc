/*
 * Matches a multiplayer racer with an opponent, picking a queue from the player's two scores and
 * using SQS-backed queues built from remote config. findMatch first gives flagged new users a bot
 * opponent while a stored bot allowance lasts, and otherwise asks matchRandomPlayer to search the
 * queues from the chosen index downward. Each outcome except the daily-limit one enqueues the
 * player through the shared finder and reports through MatchCallback. SharedPreferences hold the
 * bot allowance, the daily match count and the time of the last count reset. queues and finder are
 * rebuilt together whenever the remote config updates.
 */
package com.dorrevo.bikerace.multiplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.services.sqs.AmazonSQS;
import com.eldatec.libs.remoteconfig.UpdateListener;
import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.activities.CheatPreferences;
import com.dorrevo.bikerace.multiplayer.bots.BotDownloader;
import com.dorrevo.bikerace.multiplayer.bots.BotEntry;
import com.dorrevo.bikerace.vip.VipManager;
import com.dorrevo.engine.storage.PrefsCommitter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MultiplayerQueue {
  private static String LOG_TAG = "MULTIPLAYER_QUEUE";
  /**
   * Replaced together with queues in rebuildQueues, so finder's queue index i always refers to
   * queues[i].
   */
  private SqsMessageQueue finder;
  private QueueSlot[] queues;

  private SharedPreferences prefs;
  private BotDownloader botPlayerProvider;
  private AppRemoteConfig remoteConfig;
  private AmazonSQS sqsClient;
  private Context context;
  /**
   * Fixed once at construction; it decides whether the bot path in findMatch is considered at all.
   */
  private boolean isNewUser;

  public static class QueueBounds {
    private int maxX;
    private int maxY;

    public QueueBounds(int maxX, int maxY) {
      this.maxX = maxX;
      this.maxY = maxY;
    }

    /**
     * The limits are exclusive: x equal to maxX already counts as exceeding, so (10, 0) exceeds
     * bounds (10, 20).
     */
    boolean exceedsBounds(int x, int y) {
      return x >= this.maxX || y >= this.maxY;
    }
  }

  public static class QueueSlot {
    public String    name;
    public QueueBounds bounds;

    public QueueSlot(String name, QueueBounds bounds) {
      this.name = name;
      this.bounds = bounds;
    }
  }

  /**
   * rebuildQueues must run before findMatch can be used, since findQueueIndex and the callbacks
   * index into queues.
   */
  MultiplayerQueue(Context context, AmazonSQS sqsClient, AppRemoteConfig remoteConfig, BotDownloader botPlayerProvider) {
    prefs = context.getSharedPreferences("mrq", Context.MODE_PRIVATE);

    this.botPlayerProvider = botPlayerProvider;
    this.remoteConfig = remoteConfig;
    this.sqsClient = sqsClient;
    this.context = context;
    initNewUserFlag();

    remoteConfig.addListener(new UpdateListener() {
      @Override
      public void onUpdateFinished() {
        rebuildQueues();
      }

      @Override
      public void onUpdateFailed() {

      }

      @Override
      public void onUpdateUnnecessary() {
      }

      @Override
      public void onUpdateStarted() {
      }
    });

    rebuildQueues();
  }

  private void initNewUserFlag() {
    // Used only the first time; the value is then stored, so a user judged new stays new on later
    // runs even after their match count grows.
    boolean fallback = ErrorReporter.getInstance().getMatchCount() == 0;
    final SharedPreferences sharedPrefs = context.getSharedPreferences("com.topfregames.bikerace.MultiplayerRandom", 0);
    isNewUser = sharedPrefs.getBoolean("IS_NOVO_USUARIO", fallback);
    SharedPreferences.Editor edit = sharedPrefs.edit();
    edit.putBoolean("IS_NOVO_USUARIO", isNewUser);
    edit.apply();
    PrefsCommitter.commit(sharedPrefs);
  }

  private void rebuildQueues() {
    this.queues = remoteConfig.getMultiplayerQueues();
    // Names are copied in the same order as queues so the finder's indexes line up with queues.
    String[] names = new String[queues.length];
    for (int i = 0; i < names.length; i++)
      names[i] = queues[i].name;
    this.finder = new SqsMessageQueue(sqsClient, names);
  }

  void findMatch(final String playerId, final int x, final int y, final boolean bypassQuota, final MatchCallback callback) {
    final int queueIndex = findQueueIndex(x, y);
    // With no stored value, the allowance starts at the remote config's bot match limit.
    final int botsLeft = prefs.getInt("br", remoteConfig.getBotMatchLimit());

    // New users are matched against bots while their bot allowance lasts
    if (remoteConfig.isBotMatchEnabled() && botsLeft > 0 && isNewUser) {
      // The bot is picked on a new thread, so callbacks on this path run off the caller's thread,
      // including the fallback to matchRandomPlayer.
      new Thread(new Runnable() {
        @Override
        public void run() {
          DebugLog.logDebug(LOG_TAG, "GETTING BOT PLAYER");
          BotEntry bot = botPlayerProvider.pickRandomBot();
          if (bot != null) {
            // The allowance is spent only when a bot was actually found; the player is still
            // enqueued so real players can find them.
            prefs.edit().putInt("br", botsLeft - 1).apply();
            PrefsCommitter.commit(prefs);
            finder.sendMessage(playerId, queueIndex);
            DebugLog.logDebug(LOG_TAG, String.format("Added %s to queue %s", playerId, queues[queueIndex].name));
            ErrorReporter.getInstance().logQueueEntry(x, y);
            callback.onPlayerFound(bot.data, bot.name);
          }
          else {
            matchRandomPlayer(playerId, queueIndex, x, y, bypassQuota, callback);
          }
        }
      }).start();
    }
    else
      matchRandomPlayer(playerId, queueIndex, x, y, bypassQuota, callback);
  }

  private void matchRandomPlayer(final String playerId, final int queueIndex, final int x, final int y, boolean bypassQuota, final MatchCallback callback) {
    // bypassQuota skips the daily check entirely; only a found random player increments the count,
    // not an empty search.
    if (bypassQuota || hasDailyQuota()) {
      searchRandomPlayer(queueIndex, playerId, new MatchCallback() {
        @Override
        public void onPlayerFound(String foundId, String auxData) {
          finder.sendMessage(playerId, queueIndex);
          DebugLog.logDebug(LOG_TAG, String.format("Added %s to queue %s", playerId, queues[queueIndex].name));
          incrementDailyCount();
          ErrorReporter.getInstance().logQueueEntry(x, y);
          // auxData is null for real players; only the bot path passes data.
          callback.onPlayerFound(foundId, null);
        }

        @Override
        public void onNoPlayerAvailable() {
          DebugLog.logDebug(LOG_TAG, "No Random player Available");
          finder.sendMessage(playerId, queueIndex);
          DebugLog.logDebug(LOG_TAG, String.format("Added %s to queue %s", playerId, queues[queueIndex].name));
          ErrorReporter.getInstance().logNoRandomPlayer(queues[queueIndex].name);
          callback.onNoPlayerAvailable();
        }

        @Override
        public void onDailyLimitExceeded() {
          DebugLog.logDebug(LOG_TAG, "DailyLimitExceeded");
          callback.onDailyLimitExceeded();
        }
      });
    } else
      callback.onDailyLimitExceeded();
  }

  // Searches the queues from the given index down to 0 for a waiting player
  private void searchRandomPlayer(int queueIndex, final String playerId, final MatchCallback callback) {
    if (queueIndex < 0) {
      callback.onNoPlayerAvailable();
      return;
    }
    DebugLog.logDebug(LOG_TAG, String.format("Trying to find a rondom player on queue %s", queues[queueIndex].name));
    final int i = queueIndex;
    // A non-empty remoteId ends the search with that player; an empty reply that differs from
    // playerId moves to the next lower queue, so starting at 2 tries 2, 1, 0 and then reports
    // onNoPlayerAvailable.
    finder.receiveMessage(playerId, queueIndex, new SqsMessageQueue.MessageCallback() {
      @Override
      public void onMessage(String remoteId, int foundQueueIndex) {
        if (remoteId == null || "".equals(remoteId)) {
          if (playerId.equals(remoteId)) {
            searchRandomPlayer(i, playerId, callback);
          } else {
            searchRandomPlayer(i - 1, playerId, callback);
          }
        }
        else {
          DebugLog.logDebug(LOG_TAG, String.format("Found a random player id:%s on queue:%s", remoteId, queues[foundQueueIndex].name));
          callback.onPlayerFound(remoteId, null);
        }
      }
    });
  }

  /**
   * Scans from the highest queue down to 1 and returns the first whose bounds the scores reach.
   * With bounds (10,10) at 1 and (20,20) at 2, scores (15,5) give 1. Queue 0 is the fallback and
   * its bounds are never checked.
   */
  private int findQueueIndex(int x, int y) {
    for (int i = queues.length - 1; i > 0; i--) {
      if (queues[i].bounds.exceedsBounds(x, y)) return i;
    }
    return 0;
  }

  private void incrementDailyCount() {
    resetDailyCounterIfNeeded();
    prefs.edit().putInt("c", (prefs.getInt("c", 0) + 1)).apply();
    PrefsCommitter.commit(prefs);
  }

  /**
   * Subscribers always have quota. Others with a limit of 3 and a count of 3 get false.
   */
  boolean hasDailyQuota() {
    if (!VipManager.getInstance().isSubscriber()) {
      resetDailyCounterIfNeeded();
      return prefs.getInt("c", 0) < getDailyLimit();
    } else
      return true;
  }

  /**
   * The last reset time is rounded down to local midnight of its day, and the count resets once
   * more than 24 hours have passed since then. A reset stored at 13:00 Monday is rounded to Monday
   * 00:00 and is followed by another just after Tuesday 00:00. With no stored time the default of
   * 0 makes the first call reset.
   */
  private void resetDailyCounterIfNeeded() {
    Calendar cal = new GregorianCalendar();
    cal.setTime(new Date(getLastResetTime()));
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    long now = new Date().getTime();
    if (now - cal.getTimeInMillis() > 24*60*60*1000) {
      // The untruncated current time is stored, and the truncation happens on the next read.
      prefs.edit().putLong("d", now).putInt("c", 0).apply();
      PrefsCommitter.commit(prefs);
    }
  }

  private long getLastResetTime() {
    return prefs.getLong("d", 0L);
  }

  private static int getDailyLimit() {
    // A positive cheat index replaces the default limit of 3.
    int cheat = CheatPreferences.getInstance().getCheatIndex();
    if(cheat > 0)
      return cheat;
    return 3;
  }

  public interface MatchCallback {
    void onPlayerFound(String playerId, String auxData);
    void onNoPlayerAvailable();
    void onDailyLimitExceeded();
  }
}
