/*
 * Shows the result of a tournament track: the ranking, the player's practice time, retries left,
 * and play and retry buttons. While results load it shows spinning wheels instead. Callers wire
 * the buttons through setPlayOnClickListener and setRetryOnClickListener, then switch between
 * showLoading and showResult. showResult reads the tournament from FestManager2 and hides the
 * ranking or retry count when that data is missing. The view unregisters itself from AvatarCache
 * whenever it stops being visible and when it leaves the window.
 */
package com.dorrevo.bikerace.fest.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.facebook.manager.AvatarCache;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.fest.PlayerInfo2;
import com.dorrevo.bikerace.fest.Tournament;
import com.dorrevo.bikerace.fest.TournamentEntry;
import com.dorrevo.bikerace.fest.TrackEntry;
import com.dorrevo.bikerace.util.TimeUtils;

public class TournamentResultView extends RelativeLayout {

	protected View container = null;
	protected ImageView headerImage = null;

	protected ImageView playButton = null;
	protected View retryContainer = null;

	protected PlayersRankView rankView = null;
	protected View loadingContainer = null;

	protected TextView retryLabel = null;
	protected View retryLabelContainer = null;

	protected View practiceContainer = null;
	protected TextView practiceTime = null;

	/**
	 * Applies style attributes before inflating the layout; the child views found here are used
	 * without null checks by all later methods.
	 */
	public TournamentResultView(Context context, AttributeSet attrs) {
		super(context, attrs);

		applyStyle(attrs);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.tournament_result, this);

		container = findViewById(R.id.TournamentResult_Container);

		playButton = (ImageView) findViewById(R.id.TournamentResult_Play);
		retryContainer = findViewById(R.id.TournamentResult_Retry_Container);

		rankView = (PlayersRankView) findViewById(R.id.TournamentResult_Rank);
		loadingContainer = findViewById(R.id.TournamentResult_Loading_Container);

		retryLabel = (TextView) findViewById(R.id.TournamentResult_Retry_Label);
		retryLabelContainer = findViewById(R.id.TournamentResult_Retry_Label_Container);

		practiceContainer = findViewById(R.id.TournamentResult_Practice_Container);
		practiceTime = (TextView) findViewById(R.id.TournamentResult_Practice_Time);

	}

	/**
	 * defStyle is not used; construction matches the two-argument form.
	 */
	public TournamentResultView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
	}

	public void setPlayOnClickListener(OnClickListener l) {
		playButton.setOnClickListener(l);
	}

	public void setRetryOnClickListener(OnClickListener l) {
		retryContainer.setOnClickListener(l);
	}

	/**
	 * The inner container is given the same visibility, so hiding this view also hides the
	 * inflated content.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		container.setVisibility(visibility);
	}

	/**
	 * Clickability is switched along with visibility, and showRetry reverses both.
	 */
	public void hideRetry() {
		retryContainer.setClickable(false);
		retryContainer.setVisibility(View.GONE);
	}

	public void showRetry() {
		retryContainer.setClickable(true);
		retryContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Stops the loading wheels and shows the buttons. The practice time appears only in
	 * fullTournamentMode, and the retry count only outside it when the player has an entry for
	 * this track.
	 */
	public void showResult(String tournamentId, String trackId, float finalTime, boolean fullTournamentMode) {
		setVisibility(View.VISIBLE);
		stopLoadingAnimation();
		loadingContainer.setVisibility(View.INVISIBLE);
		retryContainer.setVisibility(View.VISIBLE);
		retryContainer.setClickable(true);
		playButton.setVisibility(View.VISIBLE);

		rankView.setVisibility(View.VISIBLE);

		if (fullTournamentMode) {
			practiceContainer.setVisibility(View.VISIBLE);
			setTimeText(finalTime);
		} else {
			practiceContainer.setVisibility(View.INVISIBLE);
		}

		Tournament t = FestManager2.getInstance().getInventory().getTournament(tournamentId);
		if (t != null) {
			TournamentEntry te = t.getGroupByName(trackId);
			if (te != null) {
				// Ranking uses the tournament's player list together with this track's rankings;
				// with no entry for the track the ranking is hidden.
				rankView.showBigRanking(t.getDivisions(), te.getRankings());
			} else {
				rankView.setVisibility(View.GONE);
			}

			TrackEntry trackEntry = null;
			PlayerInfo2 playerInfo2 = t.getDivisionByName(FestManager2.getInstance().getTournaments().getPlayerId());
			if (playerInfo2 != null) {
				trackEntry = playerInfo2.findOptionByKey(trackId);
			}

			if (trackEntry != null && !fullTournamentMode) {
				retryLabelContainer.setVisibility(View.VISIBLE);
				// Retries left is total minus used: total 5 and used 2 shows " 3 ".
				int retriesLeft = trackEntry.getTotal() - trackEntry.getUsed();
				retryLabel.setText(" " + retriesLeft + " ");
			} else {
				retryLabelContainer.setVisibility(View.INVISIBLE);
			}
		} else {
			rankView.setVisibility(View.GONE);
			retryLabelContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The play button stays visible while loading; the retry label is hidden in unlimited mode.
	 */
	public void showLoading(boolean unlimitedMode) {
		setVisibility(View.VISIBLE);
		rankView.setVisibility(View.INVISIBLE);
		retryContainer.setVisibility(View.INVISIBLE);
		loadingContainer.setVisibility(View.VISIBLE);
		practiceContainer.setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.VISIBLE);

		retryLabelContainer.setVisibility(unlimitedMode ? View.INVISIBLE : View.VISIBLE);

		startLoadingAnimation();
	}

	public void startLoadingAnimation() {
		View wheelLeft = findViewById(R.id.loading_wheel_left);
		View wheelRight = findViewById(R.id.loading_wheel_right);

		// One Animation instance drives both wheels, so they rotate in step.
		Animation anim = AnimationUtils.loadAnimation(TournamentResultView.this.getContext(),
				R.anim.wheel_rotation);
		wheelLeft.startAnimation(anim);
		wheelRight.startAnimation(anim);

		loadingContainer.setVisibility(VISIBLE);
	}

	public void stopLoadingAnimation() {
		View wheelLeft = findViewById(R.id.loading_wheel_left);
		View wheelRight = findViewById(R.id.loading_wheel_right);
		wheelLeft.clearAnimation();
		wheelRight.clearAnimation();

		loadingContainer.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Any exception from unregister is ignored here, while onDetachedFromWindow lets it
		// propagate.
		if (visibility != VISIBLE) {
			try {
				AvatarCache.getInstance().unregister(TournamentResultView.this);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AvatarCache.getInstance().unregister(TournamentResultView.this);
	}

	private void applyStyle(AttributeSet attrs) {
		Context context = getContext();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LevelItemView);

		a.recycle();
	}

	/**
	 * A negative time shows " Fail " and exactly 0 shows " --- ". Any other value is formatted by
	 * TimeUtils.formatDecimal with an "s" suffix.
	 */
	private void setTimeText(float time) {
		String value = null;
		if (time < 0) {
			value = " Fail ";
		} else if (time == 0.0f) {
			value = " --- ";
		} else {
			value = " " + TimeUtils.formatDecimal(time, true) + "s ";
		}
		practiceTime.setText(value);
	}

}
