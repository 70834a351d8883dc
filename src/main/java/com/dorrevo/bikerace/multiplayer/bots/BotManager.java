/*
 * Lets bots, the opponents whose id starts with "#", answer multiplayer games on their own.
 * queueResponses picks games whose bot turn is due and runs respondAsBot for each on one
 * background thread. respondAsBot downloads recorded races for the level and picks one faster or
 * slower than the owner's time to steer the bot's share of wins toward winChance. It then submits
 * that race, settles the turn and reports through the callback. scheduleDelayedResponse sets when
 * the bot next answers and schedules a notification for then, using settings reloaded after each
 * remote config update.
 */
package com.dorrevo.bikerace.multiplayer.bots;

import android.content.Context;
import android.os.Bundle;

import com.fastmotorrace.xgame.R;
import com.eldatec.libs.remoteconfig.UpdateListener;
import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameRenderer.RaceResult;
import com.dorrevo.bikerace.GameRenderer.PlayMode;
import com.dorrevo.bikerace.activities.ActivityExtras;
import com.dorrevo.bikerace.multiplayer.MultiplayerGame;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.notifications.NotificationScheduler;
import com.dorrevo.bikerace.c.GameRecord;
import com.dorrevo.time.Clock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BotManager {

    private Context context;
    private MultiplayerManager.Callback callback;
    private BotDownloader downloader;
    private ExecutorService executor;

    private AppRemoteConfig remoteConfig;

    /**
     * Delay per pair of turns: index n serves turns 2n and 2n+1, as computeDelay reads it.
     */
    private long[] responseDelays;
    private long minDelay;
    private long maxDelay;
    /**
     * Share of all wins the bot aims for. The constructor's refreshConfig call overwrites this
     * starting value.
     */
    private float winChance = 0.5f;

    private final UpdateListener updateListener = new UpdateListener() {

        @Override
        public void onUpdateUnnecessary() {}

        @Override
        public void onUpdateStarted() {}

        @Override
        public void onUpdateFinished() {
            // Reloads the delays and win chance whenever a remote config update completes.
            refreshConfig();
        }

        @Override
        public void onUpdateFailed() {}
    };

    public BotManager(Context context, MultiplayerManager.Callback callback, AppRemoteConfig remoteConfig) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.downloader = new BotDownloader(context);
        this.remoteConfig = remoteConfig;
        // Registers first so later updates are seen, then reads the current values.
        this.remoteConfig.addListener(updateListener);
        refreshConfig();
    }

    public static boolean isBotOpponent(MultiplayerGame game) {
        return isBotId(game.getOpponentId());
    }

    public static boolean isBotId(String id) {
        if (id == null)
            return false;

        return id.startsWith("#");
    }

    public void queueResponses(List<MultiplayerGame> games) {
        try {
            if (remoteConfig.isBotsEnabled()) {
                // A set, so a game listed twice is answered once, as judged by MultiplayerGame's
                // equality.
                Set<MultiplayerGame> gamesToBotResponse = new HashSet<>();
                for (MultiplayerGame game : games) {
                    if (isBotOpponent(game) && isReadyToRespond(game)) {
                        game.setResponding(false);
                        DebugLog.logDebug("BOT", "Queued response for bot " + game.getOpponentName());
                        gamesToBotResponse.add(game);
                    }
                }
                submitResponses(gamesToBotResponse);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
        }
    }

    public void stop() {
        try {
            if (executor != null) {
                // Interrupts running responses and drops queued ones. submitResponses makes a new
                // executor on its next call.
                executor.shutdownNow();
                executor = null;
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
        }
    }

    public BotDownloader getDownloader() {
        return downloader;
    }

    private void submitResponses(Set<MultiplayerGame> games) {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            // A single thread runs responses one at a time in submission order, so they never run
            // concurrently with each other.
            executor = Executors.newSingleThreadExecutor();
        }
        for (final MultiplayerGame game : games) {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    respondAsBot(game);
                }
            });
        }
    }

    private void respondAsBot(MultiplayerGame game) {
        try {
            PlayMode botState;
            RaceEntry selectedRace;

            String botId = game.getOpponentId();
            DebugLog.logDebug("BOT", "Started bot response: " + botId);

            // Works on a freshly built game for the same player and opponent. The original game
            // goes only to onGameUpdated.
            MultiplayerGame updatedGame = new MultiplayerGame(game.getPlayerId(), game.getOpponentId());
            updatedGame.setResponding(true);

            // One bike type is drawn per response and used for both submissions below.
            Bike.BikeType randomBikeType = randomRaceType();
            botState = getBotState(updatedGame);

            if (PlayMode.PLAYING_AGAINST.equals(botState)) {
                float myTime = updatedGame.getPlayerTime();
                RaceEntry[] races = downloader.fetchRaces(updatedGame.getWorld(), updatedGame.getLevel());
                selectedRace = selectRace(updatedGame, myTime, races);

                // Decided from the bot's side: WIN means the bot's recorded time beats the
                // owner's.
                RaceResult result = computeResult(selectedRace.time, myTime);

                updatedGame.submitRace(randomBikeType, selectedRace.time, selectedRace.path, null, botId);
                applyResult(result, updatedGame);
                // The decided turn opens the next, which the bot rides first below.
                updatedGame.nextTurn(botId);

                recordResult(game, updatedGame, result);

                DebugLog.logDebug("BOT",
                        "Playing against(Bot:" + botId +
                                " - World/Level:" + updatedGame.getWorld() + "/" + updatedGame.getLevel() +
                                " - Result:" + result.toString() +
                                ")");
            }

            // This branch is also reached directly when the bot was already due to ride first.
            if (PlayMode.PLAYING_FIRST.equals(getBotState(updatedGame))) {
                float myTime = updatedGame.getPlayerTime();
                RaceEntry[] races = downloader.fetchRaces(updatedGame.getWorld(), updatedGame.getLevel());
                selectedRace = selectRace(updatedGame, myTime, races);

                int world = updatedGame.getWorld();
                int currlevel = updatedGame.getLevel();
                updatedGame.submitRace(randomBikeType, selectedRace.time, selectedRace.path, null, botId);

                // SENT only reports the update: it triggers no onGameFinished and counts no win.
                RaceResult botResult = RaceResult.SENT;
                recordResult(game, updatedGame, botResult);
                DebugLog.logDebug("BOT",
                        "Playing first(Bot:" + botId +
                                " - World/Level:" + world + "/" + currlevel +
                                " - Date:" + updatedGame.getBotResponseDate() +
                                ")");
            }

            DebugLog.logDebug("BOT", "Completed bot response: " + botId);
        } catch (Exception e) {
            // Any failure ends this response after logging and reporting, and the executor goes on
            // to the remaining games.
            DebugLog.logDebugWithError("BOT", "Exception", e);
            ErrorReporter.getInstance().reportError(e);
        }
    }

    private void refreshConfig() {
        responseDelays = remoteConfig.getBotResponseDelays();
        minDelay = remoteConfig.getBotMinDelay();
        maxDelay = remoteConfig.getBotMaxDelay();
        winChance = remoteConfig.getBotWinChance();
    }

    private RaceEntry selectRace(MultiplayerGame updatedGame, float myTime, RaceEntry[] raceEntries) {

        long friendTotalWins = updatedGame.getPlayerWins();
        float botTotalWins = updatedGame.getOpponentWins();
        // With no wins on either side this is 0/0, which is NaN, so the comparison below is false
        // and the bot picks a slower race. With the owner at 3 wins and the bot at 1 it is 0.25,
        // below 0.5, so a faster race is picked.
        float chanceToBotWin = botTotalWins / (friendTotalWins + botTotalWins);
        // The bot picks a faster race while its share of wins is below winChance
        boolean chanceToBotWinRoll = winChance > chanceToBotWin;

        RaceEntry betterRace = null;
        List<RaceEntry> validRaces = new ArrayList<>(raceEntries.length);

        if (chanceToBotWinRoll) {
            for (RaceEntry raceEntry : raceEntries) {
                // Strictly faster or slower: a race with exactly the owner's time is in neither
                // list.
                if (raceEntry.time < myTime) {
                    validRaces.add(raceEntry);
                }
            }
        } else {
            for (RaceEntry raceEntry : raceEntries) {
                if (raceEntry.time > myTime) {
                    validRaces.add(raceEntry);
                }
            }
        }

        if (validRaces.size() > 0) {
            betterRace = validRaces.get(new Random().nextInt(validRaces.size()));
        } else {
            // With no race on the wanted side, any race is picked, so the outcome no longer
            // follows the roll.
            betterRace = raceEntries[new Random().nextInt(raceEntries.length)];
        }
        return betterRace;
    }

    private long computeDelay(MultiplayerGame game) {
        // Turns 0 and 1 use the first delay, turns 2 and 3 the second, and so on. max keeps a
        // negative turn number at index 0. The random fallback lies in [minDelay, maxDelay): with
        // 1000 and 5000 it gives 1000 to 4999.
        int index = Math.max(0, game.getTurnNumber() / 2);
        // Falls back to a random delay when all settings are exhausted
        return index < responseDelays.length
                ? responseDelays[index]
                : Math.abs(new Random().nextLong() % (maxDelay - minDelay)) + minDelay;
    }

    private void scheduleNotification(MultiplayerGame game) {
        MultiplayerGame updatedGame = new MultiplayerGame(game.getPlayerId(), game.getOpponentId());
        // Time left until the bot's response date, taken as the difference of the two getTime
        // values.
        long timeToScheduled = updatedGame.getBotResponseDate().getTime() - Clock.now().getTime();

        String opponentName = updatedGame.getOpponentName();
        if (opponentName != null && AppRemoteConfig.getInstance().isBotsEnabled()) {
            // The id comes from the opponent name's hash, so scheduling again for the same bot
            // name reuses that id.
            int notificationId = updatedGame.getOpponentName().hashCode();
            String message = context.getString(R.string.Bot_Challenge, opponentName);
            // The extras carry this game's id and the setOpenMulti flag for the intent the
            // notification opens.
            Bundle extras = new ActivityExtras.ExtrasBuilder()
                    .setMultiplayerGameId(game.getGameId())
                    .setOpenMulti()
                    .getBundle();
            HashMap<String, Object> customAttrs = new HashMap<>();
            customAttrs.put("notification_extra_intent_data", extras);
            NotificationScheduler.scheduleWithExtras(
                    notificationId,
                    message,
                    timeToScheduled,
                    customAttrs);
        }
    }

    public void scheduleDelayedResponse(MultiplayerGame game) {
        if (isBotOpponent(game)) {
            MultiplayerGame updatedGame = new MultiplayerGame(game.getPlayerId(), game.getOpponentId());
            // The delay is stored before scheduling, since scheduleNotification reads the response
            // date from a newly built game.
            updatedGame.setBotResponseDelay(computeDelay(updatedGame));
            scheduleNotification(game);
        }
    }

    private void recordResult(MultiplayerGame game, MultiplayerGame updatedGame, RaceResult result) {
        if (result != RaceResult.SENT) {
            // TIE also counts as finished; only SENT skips this.
            callback.onGameFinished(updatedGame);
        }
        callback.onGameUpdated(game);

        GameRecord gameRecord = null;
        // WIN is the bot's: the bot's (the opponent's) record gets one more win, and on LOSE the
        // owner's. A null count counts as 0. TIE and SENT change no record.
        if (result == RaceResult.WIN) {
            gameRecord = callback.getRecord(updatedGame.getOpponentId());
        } else if (result == RaceResult.LOSE) {
            gameRecord = callback.getRecord(updatedGame.getPlayerId());
        }

        if (gameRecord != null) {
            Integer typeWins = gameRecord.getWins();
            if (typeWins == null) {
                typeWins = 0;
            }

            callback.setWins(gameRecord.getId(), typeWins + 1);
        }
    }

    /**
     * Read on the bot's side of the game: READY (the bot has not ridden) with no replay of the
     * owner means the bot plays first. READY with a replay means it plays against. SHOW_RESULT is
     * WATCHING, and any other state gives null, which respondAsBot ignores.
     */
    private static PlayMode getBotState(MultiplayerGame owners) {
        MultiplayerGame g = new MultiplayerGame(owners.getMatch(), owners.getOpponentId());
        switch (g.getStatus()) {
            case READY:
                if (g.getOpponentSamples() == null) {
                    return PlayMode.PLAYING_FIRST;
                } else {
                    return PlayMode.PLAYING_AGAINST;
                }
            case SHOW_RESULT:
                return PlayMode.WATCHING;
            default:
                return null;
        }
    }

    private static void applyResult(RaceResult result, MultiplayerGame game) {
        if (result == RaceResult.WIN) {
            // WIN adds a win for the opponent, which is the bot, and LOSE adds one for the player.
            // TIE changes neither count.
            game.addOpponentWin();
        } else if (result == RaceResult.LOSE) {
            game.addPlayerWin();
        }
    }

    /**
     * A response is due only in READY or SHOW_RESULT on the bot's side, and only when
     * isBotResponseDue is true.
     */
    private static boolean isReadyToRespond(MultiplayerGame game) {
        final MultiplayerGame updatedGame = new MultiplayerGame(game.getPlayerId(), game.getOpponentId());
        MultiplayerGame.Status state = new MultiplayerGame(updatedGame.getMatch(), game.getOpponentId()).getStatus();
        return (state == MultiplayerGame.Status.READY || state == MultiplayerGame.Status.SHOW_RESULT)
                && updatedGame.isBotResponseDue();
    }

    /**
     * Results are from the bot's side. A negative time loses to any non-negative one, two negative
     * times tie, and equal non-negative times go to the bot. With the bot at 42.1 and the owner at
     * 40.0, the result is LOSE.
     */
    private static RaceResult computeResult(float aux, float myTime) {
        if (aux < 0 && myTime < 0) {
            return RaceResult.TIE;
        } else if (aux < 0 && myTime >= 0) {
            return RaceResult.LOSE;
        } else if (aux >= 0 && myTime < 0) {
            return RaceResult.WIN;
        } else if (aux <= myTime) {
            return RaceResult.WIN;
        } else {
            return RaceResult.LOSE;
        }
    }

    private static Bike.BikeType randomRaceType() {
        // Draws uniformly from Bike.normalTypes.
        return Bike.normalTypes.get(new Random().nextInt(Bike.normalTypes.size()));
    }
}
