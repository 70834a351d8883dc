package com.dorrevo.bikerace.social;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.flags.FeatureFlags;
import com.fastmotorrace.xgame.R;

/**
 * Builds the texts the player is offered to share after a race, and keeps in a private
 * preferences file the count of the player's crashes.
 */
public class ShareManager {
	private static final String PREFS_NAME = "com.dorrevo.bikerace.share";
	private static final String KEY_CRASHES = "crashes";
	/** Set to 1 in the remote config to word the level message the other way. */
	private static final String FLAG_ALTERNATIVE = "share_alternative_message";

	private final Context context;
	private final SharedPreferences prefs;

	public ShareManager(Context context) {
		this.context = context.getApplicationContext();
		prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void onCrash() {
		prefs.edit().putInt(KEY_CRASHES, prefs.getInt(KEY_CRASHES, 0) + 1).apply();
	}

	/**
	 * True when an app on the device takes a shared text.
	 */
	public boolean isAvailable() {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public static boolean useAlternative() {
		return FeatureFlags.getInstance().getFlag(FLAG_ALTERNATIVE) == 1;
	}

	/**
	 * Null while the player has no stars to tell of.
	 */
	public String buildMessage(GameProgress progress) {
		return buildLevelMessage(progress, R.string.Share_LevelMessage);
	}

	public String buildAlternativeMessage(GameProgress progress) {
		return buildLevelMessage(progress, R.string.Share_LevelMessageAlternative);
	}

	public String buildMultiplayerMessage(GameProgress progress, boolean lost) {
		return context.getString(lost ? R.string.Share_MultiplayerLostMessage : R.string.Share_MultiplayerWonMessage);
	}

	private String buildLevelMessage(GameProgress progress, int textId) {
		int stars = progress.getTotalStars();
		if (stars <= 0)
			return null;
		return context.getString(textId, stars);
	}
}
