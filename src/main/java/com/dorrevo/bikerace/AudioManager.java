package com.dorrevo.bikerace;

import android.content.Context;
import android.media.SoundPool;

import com.fastmotorrace.xgame.R;

/**
 * The race's sounds through a SoundPool: a looping engine whose pitch follows the throttle, and
 * the crash, finish and Halloween effects. Nothing plays while the sound effects are off in the
 * player's settings.
 */
public class AudioManager {
	private static final float IDLE_RATE = 1.0F;
	private static final float ACCELERATING_RATE = 1.6F;
	private static final float AIRBORNE_RATE = 0.3F;
	/** Per second, how fast the engine's pitch follows its target. */
	private static final float RATE_FOLLOW = 3.0F;

	private SoundPool soundPool = null;
	private int engineSound;
	private int crashSound;
	private int finishSound;
	private int halloweenSound;
	private int engineStream = 0;
	private float engineRate = IDLE_RATE;

	/**
	 * Loads the sounds the first time; later calls keep them.
	 */
	public synchronized void load(Context context) {
		if (soundPool != null)
			return;
		soundPool = new SoundPool.Builder().setMaxStreams(4).build();
		engineSound = soundPool.load(context, R.raw.engine, 1);
		crashSound = soundPool.load(context, R.raw.crash, 1);
		finishSound = soundPool.load(context, R.raw.finish, 1);
		halloweenSound = soundPool.load(context, R.raw.halloween, 1);
	}

	public synchronized void release() {
		if (soundPool == null)
			return;
		soundPool.release();
		soundPool = null;
		engineStream = 0;
	}

	public synchronized void stopAll() {
		if (soundPool == null)
			return;
		soundPool.autoPause();
		stopEngine();
	}

	public void playCrash() {
		play(crashSound);
	}

	public void playFinish() {
		play(finishSound);
	}

	public void playHalloween() {
		play(halloweenSound);
	}

	/**
	 * The engine revs up while the bike accelerates, higher still with the front wheel in the air,
	 * and falls back to idle otherwise. A crashed bike's engine is silent.
	 */
	public synchronized void updateEngine(Bike bike, boolean frontGrounded, float dt) {
		if (soundPool == null)
			return;
		if (!isEnabled() || bike == null || bike.isCrashed()) {
			stopEngine();
			return;
		}
		float target = bike.getState() == Bike.BikeState.ACCELERATING ? ACCELERATING_RATE : IDLE_RATE;
		if (!frontGrounded)
			target += AIRBORNE_RATE;
		engineRate += (target - engineRate) * Math.min(1.0F, RATE_FOLLOW * dt);
		if (engineStream == 0) {
			engineStream = soundPool.play(engineSound, 1.0F, 1.0F, 0, -1, engineRate);
		}
		else {
			soundPool.setRate(engineStream, engineRate);
		}
	}

	/**
	 * A replay carries no engine of the player's, so the engine loop stops.
	 */
	public synchronized void updateReplay() {
		if (soundPool != null)
			stopEngine();
	}

	private synchronized void play(int sound) {
		if (soundPool == null || !isEnabled())
			return;
		soundPool.play(sound, 1.0F, 1.0F, 1, 0, 1.0F);
	}

	private void stopEngine() {
		if (engineStream != 0)
			soundPool.stop(engineStream);
		engineStream = 0;
		engineRate = IDLE_RATE;
	}

	private boolean isEnabled() {
		return GameProgress.getInstance().isSoundFxEnabled();
	}
}
