/*
 * Turns each race event into an Android Message and queues it on the host's Handler, so the host
 * handles it on that Handler's thread rather than on the thread that raised it. Each public method
 * builds a Bundle of its values under the KEY_ names, or no Bundle at all, and passes the MSG_ id
 * and the Bundle to the private post. Only post touches the Handler, and it drops the event when
 * the Handler is null. The shorter overloads fill the later flags with false and the strings with
 * null before calling the full form, so the host finds every key of a given id present.
 */
package com.dorrevo.bikerace;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Posts the race's events from the GL thread to the Handler of the activity that hosts the race.
 * Each event is a Message whose what is one of the MSG_ ids; its values are in the Message's data
 * Bundle under the KEY_ names. Nothing is posted while there is no handler, as between
 * GameRenderer's releaseResources and resetGame.
 */
public class GameMessenger {
	/**
	 * The host tells events apart only by these ids, which become the Message's what. Each id must
	 * stay distinct and match the numbers the host switches on. Ids 1 to 29 are used, one for each
	 * public show or update method; overloads of the same method share one id.
	 */
	public static final int MSG_ERROR = 1;
	public static final int MSG_MESSAGE = 2;
	public static final int MSG_COUNTDOWN = 3;
	public static final int MSG_START = 4;
	public static final int MSG_PAUSE_MENU = 5;
	public static final int MSG_RACE_CONTROLS = 6;
	public static final int MSG_LEVEL_INTRO = 7;
	public static final int MSG_LEVEL_COMPLETE = 8;
	public static final int MSG_SKIP_HINT = 9;
	public static final int MSG_CRASH_HINT = 10;
	public static final int MSG_TRIAL_ENDED = 11;
	public static final int MSG_TOURNAMENT_RESULT = 12;
	public static final int MSG_TOURNAMENT_REPLAY_END = 13;
	public static final int MSG_TOURNAMENT_REPLAY_CONTROLS = 14;
	public static final int MSG_RANKING_RESULT = 15;
	public static final int MSG_RANKING_SUMMARY = 16;
	public static final int MSG_RANKING_CONTROLS = 17;
	public static final int MSG_ROOM_RESULT = 18;
	public static final int MSG_REPLAY_MESSAGE = 19;
	public static final int MSG_DUEL_REPLAY_INTRO = 20;
	public static final int MSG_DUEL_REPLAY_RESULT = 21;
	public static final int MSG_MULTIPLAYER_RESULT = 22;
	public static final int MSG_GIFT_CARD = 23;
	public static final int MSG_MULTIPLAYER_UNLOCKED = 24;
	public static final int MSG_TOURNAMENT_UNLOCKED = 25;
	public static final int MSG_FEST_UNLOCKED = 26;
	public static final int MSG_RATING_PROMPT = 27;
	public static final int MSG_VIP_OFFER = 28;
	public static final int MSG_SHARE_PROMPT = 29;

	/**
	 * Keys are shared between ids, and a key keeps one value type wherever it is used: KEY_TIME
	 * and KEY_BEST_TIME are always floats, KEY_BIKE is always a serialized Bike.BikeType and
	 * KEY_MESSAGE is always a string. The host must read each key with the matching getter,
	 * because a Bundle read under the wrong type returns that getter's default instead of the
	 * value.
	 */
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_SUBTITLE = "subtitle";
	public static final String KEY_REMAINING = "remaining";
	public static final String KEY_GAME_TYPE = "gameType";
	public static final String KEY_SINGLE_PLAYER = "singlePlayer";
	public static final String KEY_COUNTDOWN = "countdown";
	public static final String KEY_HAS_MESSAGES = "hasMessages";
	public static final String KEY_TUTORIAL = "tutorial";
	public static final String KEY_AUTO_START = "autoStart";
	public static final String KEY_REPLAY = "replay";
	public static final String KEY_RETRY = "retry";
	public static final String KEY_WORLD = "world";
	public static final String KEY_LEVEL = "level";
	/** 0-based, as showLevelIntro is given them. */
	public static final String KEY_WORLD_INDEX = "worldIndex";
	public static final String KEY_LEVEL_INDEX = "levelIndex";
	public static final String KEY_BIKE = "bike";
	public static final String KEY_TIME = "time";
	public static final String KEY_STARS = "stars";
	public static final String KEY_STAR_PROGRESS = "starProgress";
	public static final String KEY_BEST_TIME = "bestTime";
	public static final String KEY_PREVIOUS_BEST_TIME = "previousBestTime";
	public static final String KEY_LAST_TIME = "lastTime";
	public static final String KEY_USER_WORLD = "userWorld";
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_SENDING = "sending";
	public static final String KEY_PRACTICE = "practice";
	public static final String KEY_FAILED = "failed";
	public static final String KEY_PLAYER_ID = "playerId";
	public static final String KEY_PLAYER_NAME = "playerName";
	public static final String KEY_FRIEND = "friend";
	public static final String KEY_REACHED_FINISH = "reachedFinish";
	public static final String KEY_LEVEL_ID = "levelId";
	public static final String KEY_OPPONENT_ID = "opponentId";
	public static final String KEY_OPPONENT_NAME = "opponentName";
	public static final String KEY_PLAYER_START_TIME = "playerStartTime";
	public static final String KEY_OPPONENT_START_TIME = "opponentStartTime";
	public static final String KEY_PLAYER_SCORE = "playerScore";
	public static final String KEY_OPPONENT_SCORE = "opponentScore";
	public static final String KEY_REWARD = "reward";
	public static final String KEY_GAME_ID = "gameId";
	public static final String KEY_PLAYER_TIME = "playerTime";
	public static final String KEY_OPPONENT_TIME = "opponentTime";
	public static final String KEY_PLAYER_WINS = "playerWins";
	public static final String KEY_OPPONENT_WINS = "opponentWins";
	public static final String KEY_WATCHING = "watching";
	public static final String KEY_RESULT = "result";
	public static final String KEY_VALID = "valid";
	public static final String KEY_SHARE_SMS = "shareSms";

	/**
	 * obtainMessage takes a Message from the shared pool with this Handler as its target.
	 * sendMessage then queues it behind the messages already waiting, so events from one thread
	 * arrive in the order they were posted. A null data leaves the Message without a Bundle; the
	 * host's getData then returns an empty Bundle, whose getters all return their defaults.
	 */
	private static void post(Handler handler, int what, Bundle data) {
		if (handler == null)
			return;
		Message message = handler.obtainMessage(what);
		if (data != null)
			message.setData(data);
		handler.sendMessage(message);
	}

	/**
	 * For the events that carry no values.
	 */
	private static void post(Handler handler, int what) {
		post(handler, what, null);
	}

	public static void showError(Handler handler) {
		post(handler, MSG_ERROR);
	}

	public static void showMessage(Handler handler, String message) {
		Bundle data = new Bundle();
		data.putString(KEY_MESSAGE, message);
		post(handler, MSG_MESSAGE, data);
	}

	/**
	 * remaining is in ms and may be negative once the event or season is over.
	 */
	public static void updateCountdown(Handler handler, long remaining) {
		Bundle data = new Bundle();
		// Stored as a long, so the host must read it with getLong; reading it with getInt returns
		// 0.
		data.putLong(KEY_REMAINING, remaining);
		post(handler, MSG_COUNTDOWN, data);
	}

	public static void showStartMessage(Handler handler, String message, float bestTime, boolean singlePlayer) {
		// Behaves as the full form with no countdown, no subtitle, no unread messages and no
		// tutorial.
		showStartMessage(handler, message, bestTime, singlePlayer, false, null, false, false);
	}

	public static void showStartMessage(Handler handler, String message, float bestTime, boolean singlePlayer,
			boolean countdown, String subtitle) {
		// Passes hasMessages and tutorial as false.
		showStartMessage(handler, message, bestTime, singlePlayer, countdown, subtitle, false, false);
	}

	/**
	 * A null message keeps the one on screen. A negative bestTime means there is none. countdown
	 * shows the event or season countdown, subtitle is a second line, hasMessages marks unread
	 * chat messages of a multiplayer game, and tutorial asks for the tutorial overlay.
	 */
	public static void showStartMessage(Handler handler, String message, float bestTime, boolean singlePlayer,
			boolean countdown, String subtitle, boolean hasMessages, boolean tutorial) {
		// Every key is put even when its value is null or false, so the host never has to treat a
		// missing key differently from a default value.
		Bundle data = new Bundle();
		data.putString(KEY_MESSAGE, message);
		data.putFloat(KEY_BEST_TIME, bestTime);
		data.putBoolean(KEY_SINGLE_PLAYER, singlePlayer);
		data.putBoolean(KEY_COUNTDOWN, countdown);
		data.putString(KEY_SUBTITLE, subtitle);
		data.putBoolean(KEY_HAS_MESSAGES, hasMessages);
		data.putBoolean(KEY_TUTORIAL, tutorial);
		post(handler, MSG_START, data);
	}

	/**
	 * gameType is a GameRenderer.GameType; the host reads it back with getSerializable.
	 */
	public static void showPauseMenu(Handler handler, Enum<?> gameType, int world, int level, Bike.BikeType bike) {
		// Passes autoStart as false.
		showPauseMenu(handler, gameType, world, level, bike, false);
	}

	public static void showPauseMenu(Handler handler, Enum<?> gameType, int world, int level, Bike.BikeType bike,
			boolean autoStart) {
		Bundle data = new Bundle();
		// putSerializable keeps the enum constant itself. The host must cast the result of
		// getSerializable back to the same enum type, and a cast to a different enum type fails.
		data.putSerializable(KEY_GAME_TYPE, gameType);
		data.putInt(KEY_WORLD, world);
		data.putInt(KEY_LEVEL, level);
		data.putSerializable(KEY_BIKE, bike);
		data.putBoolean(KEY_AUTO_START, autoStart);
		post(handler, MSG_PAUSE_MENU, data);
	}

	public static void showRaceControls(Handler handler, boolean replay, boolean retry) {
		// Passes countdown as false.
		showRaceControls(handler, replay, retry, false);
	}

	/**
	 * replay shows the controls of a replay, retry those of a mode with free retries, countdown the
	 * event or season countdown.
	 */
	public static void showRaceControls(Handler handler, boolean replay, boolean retry, boolean countdown) {
		Bundle data = new Bundle();
		data.putBoolean(KEY_REPLAY, replay);
		data.putBoolean(KEY_RETRY, retry);
		data.putBoolean(KEY_COUNTDOWN, countdown);
		post(handler, MSG_RACE_CONTROLS, data);
	}

	public static void showLevelIntro(Handler handler, int worldIndex, int levelIndex, Bike.BikeType bike) {
		// The intro stores the position under KEY_WORLD_INDEX and KEY_LEVEL_INDEX, not under the
		// KEY_WORLD and KEY_LEVEL used by the pause menu and the level-complete event, so the host
		// must read each event's position under that event's own keys.
		Bundle data = new Bundle();
		data.putInt(KEY_WORLD_INDEX, worldIndex);
		data.putInt(KEY_LEVEL_INDEX, levelIndex);
		data.putSerializable(KEY_BIKE, bike);
		post(handler, MSG_LEVEL_INTRO, data);
	}

	public static void showLevelComplete(Handler handler, int world, int level, Bike.BikeType bike, float time,
			int stars, float starProgress, float previousBestTime, float lastTime, boolean userWorld) {
		// Ten values go into one Bundle. time, previousBestTime and lastTime are separate float
		// keys, and nothing here checks them, or the stars against starProgress, before posting.
		Bundle data = new Bundle();
		data.putInt(KEY_WORLD, world);
		data.putInt(KEY_LEVEL, level);
		data.putSerializable(KEY_BIKE, bike);
		data.putFloat(KEY_TIME, time);
		data.putInt(KEY_STARS, stars);
		data.putFloat(KEY_STAR_PROGRESS, starProgress);
		data.putFloat(KEY_PREVIOUS_BEST_TIME, previousBestTime);
		data.putFloat(KEY_LAST_TIME, lastTime);
		data.putBoolean(KEY_USER_WORLD, userWorld);
		post(handler, MSG_LEVEL_COMPLETE, data);
	}

	/**
	 * The hint and trial events carry only their id.
	 */
	public static void showSkipHint(Handler handler) {
		post(handler, MSG_SKIP_HINT);
	}

	public static void showCrashHint(Handler handler) {
		post(handler, MSG_CRASH_HINT);
	}

	public static void showTrialEnded(Handler handler) {
		post(handler, MSG_TRIAL_ENDED);
	}

	public static void showTournamentResult(Handler handler, String id, String name, float time, boolean sending,
			boolean practice) {
		// Passes failed as false.
		showTournamentResult(handler, id, name, time, sending, practice, false);
	}

	/**
	 * sending: the result of the race is on its way; failed: sending it failed.
	 */
	public static void showTournamentResult(Handler handler, String id, String name, float time, boolean sending,
			boolean practice, boolean failed) {
		// sending and failed are put exactly as given, with no check between the two.
		Bundle data = new Bundle();
		data.putString(KEY_ID, id);
		data.putString(KEY_NAME, name);
		data.putFloat(KEY_TIME, time);
		data.putBoolean(KEY_SENDING, sending);
		data.putBoolean(KEY_PRACTICE, practice);
		data.putBoolean(KEY_FAILED, failed);
		post(handler, MSG_TOURNAMENT_RESULT, data);
	}

	public static void showTournamentReplayEnd(Handler handler) {
		post(handler, MSG_TOURNAMENT_REPLAY_END);
	}

	public static void showTournamentReplayControls(Handler handler) {
		post(handler, MSG_TOURNAMENT_REPLAY_CONTROLS);
	}

	public static void showRankingResult(Handler handler, String playerId, String playerName, float time,
			Bike.BikeType bike, float bestTime, boolean friend) {
		// Uses the KEY_PLAYER_ names, not KEY_ID and KEY_NAME as the tournament result does,
		// although both events carry an id, a name and a time.
		Bundle data = new Bundle();
		data.putString(KEY_PLAYER_ID, playerId);
		data.putString(KEY_PLAYER_NAME, playerName);
		data.putFloat(KEY_TIME, time);
		data.putSerializable(KEY_BIKE, bike);
		data.putFloat(KEY_BEST_TIME, bestTime);
		data.putBoolean(KEY_FRIEND, friend);
		post(handler, MSG_RANKING_RESULT, data);
	}

	public static void showRankingSummary(Handler handler, String playerName, float time, Bike.BikeType bike,
			float bestTime, boolean reachedFinish) {
		// Unlike the ranking result, this event carries no player id, only the name, and it adds
		// reachedFinish.
		Bundle data = new Bundle();
		data.putString(KEY_PLAYER_NAME, playerName);
		data.putFloat(KEY_TIME, time);
		data.putSerializable(KEY_BIKE, bike);
		data.putFloat(KEY_BEST_TIME, bestTime);
		data.putBoolean(KEY_REACHED_FINISH, reachedFinish);
		post(handler, MSG_RANKING_SUMMARY, data);
	}

	public static void showRankingControls(Handler handler) {
		post(handler, MSG_RANKING_CONTROLS);
	}

	/**
	 * A negative time means the run did not finish.
	 */
	public static void showRoomResult(Handler handler, String id, float time) {
		// The time is put unchanged, so a run that did not finish arrives as, for example, -1, and
		// the host checks the sign itself.
		Bundle data = new Bundle();
		data.putString(KEY_ID, id);
		data.putFloat(KEY_TIME, time);
		post(handler, MSG_ROOM_RESULT, data);
	}

	public static void showReplayMessage(Handler handler, String message, boolean hasMessages) {
		// Uses the same KEY_MESSAGE and KEY_HAS_MESSAGES keys as the start message, under its own
		// id.
		Bundle data = new Bundle();
		data.putString(KEY_MESSAGE, message);
		data.putBoolean(KEY_HAS_MESSAGES, hasMessages);
		post(handler, MSG_REPLAY_MESSAGE, data);
	}

	public static void showDuelReplayIntro(Handler handler) {
		post(handler, MSG_DUEL_REPLAY_INTRO);
	}

	public static void showDuelReplayResult(Handler handler, String levelId, String playerName, String opponentName,
			String opponentId, double playerStartTime, int playerScore, int opponentScore, int reward,
			double opponentStartTime) {
		// The parameters are not in the order of their keys: opponentStartTime comes last, after
		// reward, so callers passing values by position must follow this signature exactly. The
		// start times are doubles, put with putDouble, while the scores and the reward are ints.
		Bundle data = new Bundle();
		data.putString(KEY_LEVEL_ID, levelId);
		data.putString(KEY_PLAYER_NAME, playerName);
		data.putString(KEY_OPPONENT_NAME, opponentName);
		data.putString(KEY_OPPONENT_ID, opponentId);
		data.putDouble(KEY_PLAYER_START_TIME, playerStartTime);
		data.putInt(KEY_PLAYER_SCORE, playerScore);
		data.putInt(KEY_OPPONENT_SCORE, opponentScore);
		data.putInt(KEY_REWARD, reward);
		data.putDouble(KEY_OPPONENT_START_TIME, opponentStartTime);
		post(handler, MSG_DUEL_REPLAY_RESULT, data);
	}

	/**
	 * Negative times are crashes. result is a GameRenderer.RaceResult; the host reads it back with
	 * getSerializable.
	 */
	public static void showMultiplayerResult(Handler handler, String gameId, String playerName, float playerTime,
			int playerWins, String opponentId, String opponentName, float opponentTime, int opponentWins,
			boolean watching, Enum<?> result, boolean valid, boolean shareSms) {
		// Thirteen values are put, each under its own key. result goes in with putSerializable, as
		// gameType does in the pause menu.
		Bundle data = new Bundle();
		data.putString(KEY_GAME_ID, gameId);
		data.putString(KEY_PLAYER_NAME, playerName);
		data.putFloat(KEY_PLAYER_TIME, playerTime);
		data.putInt(KEY_PLAYER_WINS, playerWins);
		data.putString(KEY_OPPONENT_ID, opponentId);
		data.putString(KEY_OPPONENT_NAME, opponentName);
		data.putFloat(KEY_OPPONENT_TIME, opponentTime);
		data.putInt(KEY_OPPONENT_WINS, opponentWins);
		data.putBoolean(KEY_WATCHING, watching);
		data.putSerializable(KEY_RESULT, result);
		data.putBoolean(KEY_VALID, valid);
		data.putBoolean(KEY_SHARE_SMS, shareSms);
		post(handler, MSG_MULTIPLAYER_RESULT, data);
	}

	/**
	 * These unlock, offer and prompt events carry only their id, except the share prompt.
	 */
	public static void showGiftCard(Handler handler) {
		post(handler, MSG_GIFT_CARD);
	}

	public static void showMultiplayerUnlocked(Handler handler) {
		post(handler, MSG_MULTIPLAYER_UNLOCKED);
	}

	public static void showTournamentUnlocked(Handler handler) {
		post(handler, MSG_TOURNAMENT_UNLOCKED);
	}

	public static void showFestUnlocked(Handler handler) {
		post(handler, MSG_FEST_UNLOCKED);
	}

	public static void showRatingPrompt(Handler handler) {
		post(handler, MSG_RATING_PROMPT);
	}

	public static void showVipOffer(Handler handler) {
		post(handler, MSG_VIP_OFFER);
	}

	public static void showSharePrompt(Handler handler, String message) {
		// The only prompt that carries text.
		Bundle data = new Bundle();
		data.putString(KEY_MESSAGE, message);
		post(handler, MSG_SHARE_PROMPT, data);
	}
}
