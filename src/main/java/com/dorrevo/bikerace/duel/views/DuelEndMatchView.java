/*
 * A RelativeLayout that shows the end of a duel. It fills in both racers' flag, name, trophies and
 * time, the outcome label, the trophy change and the coin prize from a DuelMatchResult, then runs
 * a timed series of entrance animations. setMatchResult is the entry point: it writes the values,
 * stores the league bonus and rank, and calls playResultAnimations. That method starts five
 * animation groups in the same frame, and they are ordered on screen only by fixed start delays.
 * After the slide-ins end, the losing side is greyed and dimmed to half alpha, while the winner
 * gets two endlessly rotating light layers that keep running until stopAnimations is called.
 */
package com.dorrevo.bikerace.duel.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import com.daasuu.ei.EasingInterpolator;
import com.daasuu.ei.Ease;
import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ScreenSize;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.duel.DuelManager2;
import com.dorrevo.bikerace.duel.model.DuelLeague;
import com.dorrevo.bikerace.duel.match.DuelMatchResult;
import com.dorrevo.bikerace.duel.model.DuelResult.Outcome;
import com.dorrevo.engine.graphics.BitmapUtil;

public class DuelEndMatchView extends RelativeLayout
{
	/**
	 * Kept for resource, flag and league-icon lookups after construction.
	 */
	private final Context context;

	private ImageView playerFlag;
	private TextView playerName;
	private TextView playerTrophyValue;
	private TextView playerTimeValue;
	
	private ImageView opponentFlag;
	private TextView opponentName;
	private TextView opponentTrophyValue;
	private TextView opponentTimeValue;
	
	private ImageView resultLabel;
	private TextView resultTrophyValue;
	private TextView resultCoinValue;
	private TextView leagueBonusValue;
	
	private View resultCoinIcon;
	private View resultTrophyIcon;
	
	private ImageView playerBike;
	private ImageView playerBikeLightRay;
	private ImageView playerBikeLightCloud;

	private ImageView opponentBike;
	private ImageView opponentBikeLightRay;
	private ImageView opponentBikeLightCloud;
	
	/**
	 * Despite the names, these hold the winner's light-ray rotation and set (playerBike*) and
	 * light-cloud rotation and set (opponentBike*), whichever side won; stopAnimations ends them.
	 */
	private ObjectAnimator playerBikeSpin;
	private AnimatorSet playerBikeSpinSet;
	private ObjectAnimator opponentBikeSpin;
	private AnimatorSet opponentBikeSpinSet;
	
	/**
	 * Copied from the match in setMatchResult before the animations start, and read by
	 * animateLeagueReveal.
	 */
	private int leagueRank = 0;
	private int leagueBonus = 0;
	
	private ImageView leagueIcon;
	private ImageView leagueBox;
	/**
	 * The box and its filter share one scale animation. Label order matters: indices 0 and 1 are
	 * cast to TextView for tinting.
	 */
	private View[] leagueBoxViews;
	private View[] leagueLabelViews;

	private ScreenSize screenScale;

	/**
	 * The layout is inflated into this view first, so every findViewById below resolves against
	 * its children. leagueBox and leagueBonusValue are the same view objects that also appear in
	 * the two arrays.
	 */
	public DuelEndMatchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.context = context;

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.duel_end_match, this);

		playerFlag = (ImageView) findViewById(R.id.Duel_EndMatch_PlayerFlag);
		playerName = (TextView) findViewById(R.id.Duel_EndMatch_PlayerName);
		playerTrophyValue = (TextView) findViewById(R.id.Duel_EndMatch_PlayerTrophyValue);
		playerTimeValue = (TextView) findViewById(R.id.Duel_EndMatch_PlayerTimeValue);
		
		opponentFlag = (ImageView) findViewById(R.id.Duel_EndMatch_OpponentFlag);
		opponentName = (TextView) findViewById(R.id.Duel_EndMatch_OpponentName);
		opponentTrophyValue = (TextView) findViewById(R.id.Duel_EndMatch_OpponentTrophyValue);
		opponentTimeValue = (TextView) findViewById(R.id.Duel_EndMatch_OpponentTimeValue);
		
		resultLabel = (ImageView) findViewById(R.id.Duel_EndMatch_ResultLabel);
		resultTrophyValue = (TextView) findViewById(R.id.Duel_EndMatch_ResultTrophyValue);
		resultCoinValue = (TextView) findViewById(R.id.Duel_EndMatch_ResultCoinValue);
		leagueBonusValue = (TextView) findViewById(R.id.Duel_EndMatch_LeagueBonusValue);
		
		playerBike = (ImageView) findViewById(R.id.Duel_EndMatch_PlayerBike);
		playerBikeLightRay = (ImageView) findViewById(R.id.Duel_EndMatch_PlayerBikeLightRay);
		playerBikeLightCloud = (ImageView) findViewById(R.id.Duel_EndMatch_PlayerBikeLightCloud);
		
		opponentBike = (ImageView) findViewById(R.id.Duel_EndMatch_OpponentBike);
		opponentBikeLightRay = (ImageView) findViewById(R.id.Duel_EndMatch_OpponentBikeLightRay);
		opponentBikeLightCloud = (ImageView) findViewById(R.id.Duel_EndMatch_OpponentBikeLightCloud);
		
		leagueIcon = (ImageView) findViewById(R.id.Duel_EndMatch_LeagueIcon);
		leagueBox = (ImageView) findViewById(R.id.Duel_EndMatch_LeagueBox);
		leagueBoxViews = new View[]
				{
					findViewById(R.id.Duel_EndMatch_LeagueBox), 
					findViewById(R.id.Duel_EndMatch_LeagueBoxFilter)
				};
		leagueLabelViews = new View[]
				{
					findViewById(R.id.Duel_EndMatch_LeagueLabelLeft), 
					findViewById(R.id.Duel_EndMatch_LeagueLabelRight),
					findViewById(R.id.Duel_EndMatch_LeagueBonusValue),
					findViewById(R.id.Duel_EndMatch_LeagueCoinIcon)
				};
		
		// Every slide-in offset in the animation methods is computed through this one ScreenSize.
		screenScale = new ScreenSize(context);
	}

	/**
	 * Touches views, so it must run on the UI thread. Calling it again restarts the entrance
	 * animations on the same views.
	 */
	public void setMatchResult(DuelMatchResult match)
	{
		playerFlag.setImageDrawable(DuelManager2.getFlagDrawable(context, match.getPlayerCountry()));
		playerName.setText(match.getPlayerName());
		// Concatenating with the empty string turns the int into its decimal text.
		playerTrophyValue.setText(""+match.getPlayerTrophies());
		playerTimeValue.setText(formatTime(match.getPlayerTime()));
		
		opponentFlag.setImageDrawable(DuelManager2.getFlagDrawable(context, match.getOpponentCountry()));
		opponentName.setText(match.getOpponentName());
		opponentTrophyValue.setText(""+match.getOpponentTrophies());
		opponentTimeValue.setText(formatTime(match.getOpponentTime()));
		
		resultLabel.setImageDrawable(resultDrawable(match.getResult()));
		resultTrophyValue.setText(formatSigned(match.getTrophyDelta()));
		
		// The reported coin prize includes the league bonus, so the bonus is subtracted here and
		// shown on its own line. For example, prize 150 and bonus 50 show "+100 ". Prize 30 and
		// bonus 50 clamp to "+0 " instead of going negative.
		int coinPrize = match.getCoinPrize();
		if (match.getLeagueBonus() > 0)
		{
			coinPrize = Math.max(0, coinPrize-match.getLeagueBonus());
		}
		resultCoinValue.setText(formatSigned(coinPrize));
		
		// These must be stored before playResultAnimations, because animateLeagueReveal reads the
		// fields rather than the match.
		leagueBonus = match.getLeagueBonus();
		leagueRank = match.getLeagueRank();
		
		playResultAnimations(match.getResult());
	}
	
	/**
	 * A negative time marks a racer who did not finish and shows " FAIL ". Otherwise 61.5f gives
	 * "61.500s". String.format uses the default locale, so the decimal separator can be a comma.
	 */
	private String formatTime(float time)
	{
		String result = " FAIL ";  
		if (time >= 0)
		{
			result = String.format("%.3fs", time);
		}
		return result;
	}
	/**
	 * WON and LOST pick their own labels, and every other outcome falls back to the draw label. A
	 * null outcome throws NullPointerException at the switch.
	 */
	private Drawable resultDrawable(Outcome result)
	{
		int resultLabel = R.drawable.duel_label_draw;
		switch(result)
		{
		case WON:
			resultLabel = R.drawable.duel_label_victory;
			break;
		case LOST:
			resultLabel = R.drawable.duel_label_defeat;
			break;
		default:
			resultLabel = R.drawable.duel_label_draw;
			break;
		}
		Resources res = context.getResources();
		return res.getDrawable(resultLabel);
	}
	
	/**
	 * Non-negative values get a plus sign: 0 gives "+0 " and -12 gives "-12 ". The trailing space
	 * is part of the shown text.
	 */
	private String formatSigned(int value)
	{
		return (value >= 0 ? "+":"") + Integer.toString(value) + " ";
	}
	
	/**
	 * GONE, unlike INVISIBLE, also removes the league views from layout, so the rest of the screen
	 * closes up around them.
	 */
	private void setLeagueVisible(boolean visible)
	{
		int visibility = visible ? View.VISIBLE : View.GONE;
		
		leagueIcon.setVisibility(visibility);
		for (int i=0; i < leagueBoxViews.length; i += 1)
		{
			leagueBoxViews[i].setVisibility(visibility);
		}
		for (int i=0; i < leagueLabelViews.length; i += 1)
		{
			leagueLabelViews[i].setVisibility(visibility);
		}
	}
	
	/**
	 * Shared by every listener below: the alpha a losing element is dimmed to, and how long that
	 * fade lasts in milliseconds.
	 */
	final float alphaHalf = 0.5f;
	final int animDuration = 400;
	
	/**
	 * All groups start now. Approximate timeline: bikes slide for 1200ms, trophies for 1000ms,
	 * times settle by 2250ms, result label from 3000ms, trophy and coin values from 3100ms and
	 * 3300ms, league reveal from 3500ms.
	 */
	private void playResultAnimations(final Outcome outcome)
	{
		animatePlayerBikes(outcome);
		animateTrophies(outcome);
		animateTimes(outcome);
		animateResultValues();
		animateLeagueReveal(outcome);
	}

	private void animatePlayerBikes(final Outcome outcome)
	{
		final View playerBikeContainer = findViewById(R.id.Duel_EndMatch_PlayerBikeContainer);
		final View opponentBikeContainer = findViewById(R.id.Duel_EndMatch_OpponentBikeContainer);

		// Attached only to the opponent container below. Both containers slide for 1200ms, so its
		// end marks both arrivals. On a draw nothing is dimmed.
		Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() 
		{
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (outcome == Outcome.WON)
				{
					opponentBikeContainer.animate().alpha(alphaHalf).setDuration(animDuration).start();
				}
				else if (outcome == Outcome.LOST)
				{
					playerBikeContainer.animate().alpha(alphaHalf).setDuration(animDuration).start();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		};

		// Player starts offset to the left (negative) and opponent to the right, so both slide
		// toward their layout positions.
		float offsetX = screenScale.scaleWidth(0.5f);
		playerBikeContainer.setTranslationX(-offsetX);
		opponentBikeContainer.setTranslationX(offsetX);
		playerBikeContainer.animate().translationX(0).setDuration(1200).start();
		opponentBikeContainer.animate().translationX(0).setDuration(1200).setListener(animatorListener).start();
		
		ImageView winnerBike = null;
		ImageView winnerLighRay = null;
		ImageView winnerLigthCloud = null;
		// The loser's bike is swapped for a greyscale copy immediately, while its container is
		// dimmed only after the slide ends.
		if(outcome == Outcome.WON)
		{
			opponentBike.setImageDrawable(loadDesaturatedDrawable(R.drawable.duel_endmatch_opponent_bike));
			winnerBike = playerBike;
			winnerLighRay = playerBikeLightRay;
			winnerLigthCloud = playerBikeLightCloud;
		}
		else if(outcome == Outcome.LOST)
		{
			playerBike.setImageDrawable(loadDesaturatedDrawable(R.drawable.duel_endmatch_player_bike));
			winnerBike = opponentBike;
			winnerLighRay = opponentBikeLightRay;
			winnerLigthCloud = opponentBikeLightCloud;
		}
		
		// winnerBike stays null only for an outcome other than WON or LOST, which is handled by
		// the else branch.
		if(winnerBike != null)
		{
			// The lights start at zero scale and are made visible only now, so they appear to grow
			// out of the bike.
			winnerLighRay.setScaleX(0);
			winnerLighRay.setScaleY(0);
			winnerLigthCloud.setScaleX(0);
			winnerLigthCloud.setScaleY(0);
			
			winnerLighRay.setVisibility(View.VISIBLE);
			winnerLigthCloud.setVisibility(View.VISIBLE);
			
			// The chained assignment keeps the endless rotation in a field, because it never ends
			// by itself and stopAnimations has to reach it.
			ObjectAnimator rotateLighRay = playerBikeSpin = ObjectAnimator.ofFloat(winnerLighRay, "rotation",  0f, 360f);
			rotateLighRay.setDuration(3000);
			rotateLighRay.setRepeatMode(ObjectAnimator.RESTART);
			rotateLighRay.setRepeatCount(ObjectAnimator.INFINITE);
			rotateLighRay.setInterpolator(new EasingInterpolator(Ease.LINEAR));
			
			// With a single value, ObjectAnimator animates from the view's current scale (0, set
			// above) to 1 over 2000ms.
			ObjectAnimator lightRayScaleXUp = ObjectAnimator.ofFloat(winnerLighRay, "scaleX",  1.0f).setDuration(2000);	
			ObjectAnimator  lightRayScaleYUp = ObjectAnimator.ofFloat(winnerLighRay, "scaleY",  1.0f).setDuration(2000);
			
			playerBikeSpinSet = new AnimatorSet();
			playerBikeSpinSet.playTogether(rotateLighRay, lightRayScaleXUp, lightRayScaleYUp);
			// The delay applies to the whole set, so rotation and growth both begin 500ms after
			// the bikes start sliding.
			playerBikeSpinSet.setStartDelay(500);
			
			// Turns the opposite way to the ray at the same linear 3000ms per turn, so the two
			// layers counter-rotate.
			ObjectAnimator rotateLigthCloud = opponentBikeSpin = ObjectAnimator.ofFloat(winnerLigthCloud, "rotation",  0f, -360f);
			rotateLigthCloud.setDuration(3000);
			rotateLigthCloud.setRepeatMode(ObjectAnimator.RESTART);
			rotateLigthCloud.setRepeatCount(ObjectAnimator.INFINITE);
			rotateLigthCloud.setInterpolator(new EasingInterpolator(Ease.LINEAR));
			
			ObjectAnimator lightCloudScaleXUp = ObjectAnimator.ofFloat(winnerLigthCloud, "scaleX",  1.0f).setDuration(2000);
			ObjectAnimator  lightCloudScaleYUp = ObjectAnimator.ofFloat(winnerLigthCloud, "scaleY",  1.0f).setDuration(2000);
			
			opponentBikeSpinSet = new AnimatorSet();
			opponentBikeSpinSet.playTogether(rotateLigthCloud, lightCloudScaleXUp, lightCloudScaleYUp);
			opponentBikeSpinSet.setStartDelay(500);
			
			playerBikeSpinSet.start();
			opponentBikeSpinSet.start();
		}
		else
		{
			playerBike.setImageDrawable(loadDesaturatedDrawable(R.drawable.duel_endmatch_player_bike));
			opponentBike.setImageDrawable(loadDesaturatedDrawable(R.drawable.duel_endmatch_opponent_bike));
		}		
	}

	/**
	 * Besides the trophy slide-ins, this also schedules the outcome label pop-in.
	 */
	private void animateTrophies(final Outcome outcome)
	{
		final View playerTrophy = findViewById(R.id.Duel_EndMatch_PlayerTrophy);
		final View playerTrophyValueView = findViewById(R.id.Duel_EndMatch_PlayerTrophyValue);
		final View opponentTrophy = findViewById(R.id.Duel_EndMatch_OpponentTrophy);
		final View opponentTrophyValueView = findViewById(R.id.Duel_EndMatch_OpponentTrophyValue);
		
		// Attached to the last of the four trophy slides. They all last 1000ms, so it fires when
		// the row is in place. The loser's trophy, value, flag and name then fade to half alpha.
		Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() 
		{
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (outcome == Outcome.WON)
				{
					opponentTrophy.animate().alpha(alphaHalf).setDuration(animDuration).start();
					opponentTrophyValueView.animate().alpha(alphaHalf).setDuration(animDuration).start();
					opponentFlag.animate().alpha(alphaHalf).setDuration(animDuration).start();
					opponentName.animate().alpha(alphaHalf).setDuration(animDuration).start();
				}
				else if(outcome == Outcome.LOST)
				{
					playerTrophy.animate().alpha(alphaHalf).setDuration(animDuration).start();
					playerTrophyValueView.animate().alpha(alphaHalf).setDuration(animDuration).start();
					playerFlag.animate().alpha(alphaHalf).setDuration(animDuration).start();
					playerName.animate().alpha(alphaHalf).setDuration(animDuration).start();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		};
		
		// Starts transparent at a tenth of its size. The 3000ms delay lets it pop in after every
		// slide, and ELASTIC_OUT makes it overshoot and settle. ViewPropertyAnimator starts on its
		// own on the next frame, so no start() call is needed.
		resultLabel.setAlpha(0.0f);
		resultLabel.setScaleX(0.1f);
		resultLabel.setScaleY(0.1f);

		resultLabel.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setStartDelay(3000)
		.setDuration(1800).setInterpolator(new EasingInterpolator(Ease.ELASTIC_OUT));
		
		// A smaller offset than the bikes, so the trophies only nudge in from either side.
		float offsetX = this.screenScale.scaleWidth(0.1f);
		playerTrophy.setTranslationX(-offsetX);
		playerTrophyValueView.setTranslationX(-offsetX);
		opponentTrophy.setTranslationX(offsetX);
		opponentTrophyValueView.setTranslationX(offsetX);
		playerTrophy.animate().translationX(0).setDuration(1000).start();
		playerTrophyValueView.animate().translationX(0).setDuration(1000).start();
		opponentTrophy.animate().translationX(0).setDuration(1000).start();
		opponentTrophyValueView.animate().translationX(0).setDuration(1000).setListener( animatorListener ).start();		
	}

	/**
	 * Each time icon and value slides in sideways for 1000ms, pauses 500ms, then drops vertically
	 * over 750ms, so it finishes at about 2250ms. The versus label appears meanwhile.
	 */
	private void animateTimes(final Outcome outcome)
	{
		float offsetX = this.screenScale.scaleWidth(0.55f);
		float offsetY = this.screenScale.scaleHeight(0.1f);

		final View playerTimeIcon = findViewById(R.id.Duel_EndMatch_PlayerTimeIcon);
		final View playerTimeValueView = findViewById(R.id.Duel_EndMatch_PlayerTimeValue);
		
		playerTimeIcon.setTranslationX(-offsetX);
		playerTimeIcon.setTranslationY(offsetY);
		playerTimeValueView.setTranslationX(-offsetX);
		playerTimeValueView.setTranslationY(offsetY);
	
		ObjectAnimator playerTimeIconComingFromLeft = new ObjectAnimator();
		playerTimeIconComingFromLeft = ObjectAnimator.ofFloat(playerTimeIcon, "translationX", 0).setDuration(1000);
		ObjectAnimator playerTimeIconComingFromTop = new ObjectAnimator();
		playerTimeIconComingFromTop = ObjectAnimator.ofFloat(playerTimeIcon, "translationY",  0).setDuration(750);
		
		// Because the set plays sequentially, this delay counts from the end of the horizontal
		// slide, not from the start.
		playerTimeIconComingFromTop.setStartDelay(500);
		playerTimeIconComingFromTop.setInterpolator(new EasingInterpolator(Ease.CUBIC_IN_OUT));
		
		final AnimatorSet playerTimeIconSet = new AnimatorSet();
		playerTimeIconSet.playSequentially(playerTimeIconComingFromLeft, playerTimeIconComingFromTop);
		
		ObjectAnimator playerTimeValueComingFromLeft = new ObjectAnimator();
		playerTimeValueComingFromLeft = ObjectAnimator.ofFloat(playerTimeValueView, "translationX", 0).setDuration(1000);
		ObjectAnimator playerTimeValueComingFromTop = new ObjectAnimator();
		playerTimeValueComingFromTop = ObjectAnimator.ofFloat(playerTimeValueView, "translationY", 0).setDuration(750);
		
		playerTimeValueComingFromTop.setStartDelay(500);
		playerTimeValueComingFromTop.setInterpolator(new EasingInterpolator(Ease.CUBIC_IN_OUT));
		
		AnimatorSet playerTimeValueSet = new AnimatorSet();
		playerTimeValueSet.playSequentially(playerTimeValueComingFromLeft, playerTimeValueComingFromTop);
		// Listens on the value set, which ends together with the icon set of the same timing. Only
		// a loss dims the player's time.
		playerTimeValueSet.addListener(new Animator.AnimatorListener() 
		{
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				if(outcome == Outcome.LOST)
				{
					playerTimeIcon.animate().alpha(alphaHalf).setDuration(animDuration).start();
					playerTimeValueView.animate().alpha(alphaHalf).setDuration(animDuration).start();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		
		final View opponentTimeIcon = findViewById(R.id.Duel_EndMatch_OpponentTimeIcon);
		final View opponentTimeValue = findViewById(R.id.Duel_EndMatch_OpponentTimeValue);
		
		opponentTimeIcon.setTranslationX(offsetX);
		opponentTimeIcon.setTranslationY(offsetY);
		opponentTimeValue.setTranslationX(offsetX);
		opponentTimeValue.setTranslationY(offsetY);
	
		ObjectAnimator opponentTimeIconComingFromRight = new ObjectAnimator();
		opponentTimeIconComingFromRight = ObjectAnimator.ofFloat(opponentTimeIcon, "translationX", 0).setDuration(1000);
		ObjectAnimator opponentTimeIconComingFromTop = new ObjectAnimator();
		opponentTimeIconComingFromTop = ObjectAnimator.ofFloat(opponentTimeIcon, "translationY", 0).setDuration(750);
		
		opponentTimeIconComingFromTop.setStartDelay(500);
		opponentTimeIconComingFromTop.setInterpolator(new EasingInterpolator(Ease.CUBIC_IN_OUT));
		
		final AnimatorSet opponentTimeIconSet = new AnimatorSet();
		opponentTimeIconSet.playSequentially(opponentTimeIconComingFromRight, opponentTimeIconComingFromTop);
		
		ObjectAnimator opponentTimeValueComingFromRight = new ObjectAnimator();
		opponentTimeValueComingFromRight = ObjectAnimator.ofFloat(opponentTimeValue, "translationX", 0).setDuration(1000);
		ObjectAnimator opponentTimeValueComingFromTop = new ObjectAnimator();
		opponentTimeValueComingFromTop = ObjectAnimator.ofFloat(opponentTimeValue, "translationY", 0).setDuration(750);
		
		opponentTimeValueComingFromTop.setStartDelay(500);
		opponentTimeValueComingFromTop.setInterpolator(new EasingInterpolator(Ease.CUBIC_IN_OUT));
		
		AnimatorSet opponentTimeValueSet = new AnimatorSet();
		opponentTimeValueSet.playSequentially(opponentTimeValueComingFromRight, opponentTimeValueComingFromTop);
		// Mirror of the player side: the opponent's time dims only when the player won.
		opponentTimeValueSet.addListener(new Animator.AnimatorListener() 
		{
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				if(outcome == Outcome.WON)
				{
					opponentTimeIcon.animate().alpha(alphaHalf).setDuration(animDuration).start();
					opponentTimeValue.animate().alpha(alphaHalf).setDuration(animDuration).start();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		
		final View versusLabel = findViewById(R.id.Duel_EndMatch_VersusLabel);
		// Starts at the same vertical offset as the times, so it drops with them after popping in.
		versusLabel.setTranslationY(offsetY);
		versusLabel.setAlpha(0.0f);
		versusLabel.setScaleX(0.1f);
		versusLabel.setScaleY(0.1f);
		// Three chained steps. First it pops from 0.1 to 1.5 scale over 1000ms. It then waits
		// 500ms and drops 675ms into place, about 2175ms in. Finally it settles to 0.9 scale at
		// half alpha.
		versusLabel.animate().alpha(1.0f).scaleX(1.5f).scaleY(1.5f).setDuration(1000).setInterpolator(new EasingInterpolator(Ease.ELASTIC_OUT)).setListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				versusLabel.animate().translationY(0).setDuration(675).setStartDelay(500).setInterpolator(new EasingInterpolator(Ease.CUBIC_IN_OUT)).setListener(new Animator.AnimatorListener() 
				{
					@Override
					public void onAnimationStart(Animator animation) {}
					
					@Override
					public void onAnimationRepeat(Animator animation) {}
					@Override
					public void onAnimationEnd(Animator animation)
					{
						versusLabel.animate().alpha(alphaHalf).scaleX(0.9f).scaleY(0.9f).setDuration(750).setInterpolator(new EasingInterpolator(Ease.ELASTIC_OUT));
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {}
				});
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		
		// Each set is started explicitly. The ViewPropertyAnimator chains above start themselves.
		playerTimeIconSet.start();
		playerTimeValueSet.start();
		opponentTimeIconSet.start();
		opponentTimeValueSet.start();
	}

	/**
	 * Keeps the trophy and coin rows hidden below their positions, then fades and slides them up
	 * over 900ms. The coin row starts 200ms after the trophy row.
	 */
	private void animateResultValues()
	{
		final View resultTrophyValueView = findViewById(R.id.Duel_EndMatch_ResultTrophyValue);
		// Assigned here rather than in the constructor, so hideResultValues can only use these
		// fields after setMatchResult has run.
		resultTrophyIcon = findViewById(R.id.Duel_EndMatch_ResultTrophyIcon);
		
		final View resultCoinValueView = findViewById(R.id.Duel_EndMatch_ResultCoinValue);
		resultCoinIcon = findViewById(R.id.Duel_EndMatch_ResultCoinIcon);
		
		resultTrophyValueView.setAlpha(0.0f);
		resultTrophyIcon.setAlpha(0.0f);
		resultCoinValueView.setAlpha(0.0f);
		resultCoinIcon.setAlpha(0.0f);
		
		float offsetY = this.screenScale.scaleHeight(0.12f);
		resultTrophyValueView.setTranslationY(offsetY);
		resultTrophyIcon.setTranslationY(offsetY);
		resultCoinValueView.setTranslationY(offsetY);
		resultCoinIcon.setTranslationY(offsetY);
		
		resultTrophyValueView.animate().alpha(1.0f).translationY(0).setDuration(900).setStartDelay(3100).start();
		resultTrophyIcon.animate().alpha(1.0f).translationY(0).setDuration(900).setStartDelay(3100).start();

		resultCoinValueView.animate().alpha(1.0f).translationY(0).setDuration(900).setStartDelay(3300).start();
		resultCoinIcon.animate().alpha(1.0f).translationY(0).setDuration(900).setStartDelay(3300).start();
	}

	private void animateLeagueReveal(Outcome outcome)
	{
		// The league box is only shown for a won match that earned a league bonus
		if (leagueBonus <= 0 || outcome != Outcome.WON)
		{
			setLeagueVisible(false);
			return;
		}
		
		DuelManager.getInstance();
		List<?> leagues = DuelManager.getDuelConfig().getLeagues();
		// leagueRank is treated as 1-based: rank 1 picks the first configured league.
		DuelLeague league = (DuelLeague) leagues.get(leagueRank-1);
		
		Drawable icon = league.getIcon(context);
		String boxColorHex = league.getColor();
		// The mask is wrapped so it can be tinted. SRC_IN keeps the mask's shape and alpha but
		// fills it with the league colour.
		Drawable boxDrawable = getResources().getDrawable(R.drawable.duel_league_box_mask);
		boxDrawable = DrawableCompat.wrap(boxDrawable);
		// The league colour string must be a format Color.parseColor accepts, or it throws
		// IllegalArgumentException.
		int boxColor = Color.parseColor(boxColorHex);
		DrawableCompat.setTint(boxDrawable, boxColor);
		DrawableCompat.setTintMode(boxDrawable, PorterDuff.Mode.SRC_IN);
		
		TextView labelLeft = (TextView)leagueLabelViews[0];
		TextView labelRight = (TextView)leagueLabelViews[1];
		labelLeft.setTextColor(boxColor);
		labelRight.setTextColor(boxColor);
		
		leagueIcon.setImageDrawable(icon);
		leagueBox.setImageDrawable(boxDrawable);
		leagueBonusValue.setText(formatSigned(leagueBonus));
		
		leagueIcon.setAlpha(0.0f);
		leagueIcon.setScaleX(1.25f);
		leagueIcon.setScaleY(1.25f);
		// Shrinks from 1.25 to full size while fading in, starting 3500ms after setMatchResult.
		leagueIcon.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setStartDelay(3500).setDuration(1000).setInterpolator(new EasingInterpolator(Ease.ELASTIC_OUT));
		
		// The pivot is the top centre, so the box unrolls downward and widens from the middle. For
		// example, a 200px width gives a pivot of 100px.
		float boxWidth = getResources().getDimension(R.dimen.Duel_EndMatch_LeagueBox_Width);
		for (int i=0; i < leagueBoxViews.length; i += 1)
		{
			View view = leagueBoxViews[i];
			view.setPivotY(0);
			view.setPivotX(boxWidth/2.0f);
			view.setScaleX(0.2f);
			view.setScaleY(0.0f);
		}
		
		// Each box view grows to full height over 400ms starting at 4000ms, then to full width
		// over 200ms, so it is complete at about 4600ms.
		for (int i=0; i < leagueBoxViews.length; i += 1)
		{
			View view = leagueBoxViews[i];
			
			ObjectAnimator scaleYUp = new ObjectAnimator();
			scaleYUp = ObjectAnimator.ofFloat(view, "scaleY", 1.0f).setDuration(400);
			scaleYUp.setStartDelay(4000);
			scaleYUp.setInterpolator(new EasingInterpolator(Ease.QUAD_OUT));
			
			ObjectAnimator scaleXUp = new ObjectAnimator();
			scaleXUp = ObjectAnimator.ofFloat(view, "scaleX", 1.0f).setDuration(200);
			scaleXUp.setInterpolator(new EasingInterpolator(Ease.QUAD_OUT));
			
			AnimatorSet set = new AnimatorSet();
			set.playSequentially(
					scaleYUp,
					scaleXUp
					);
			
			set.start();
		}
		
		// The labels, bonus value and coin icon fade in from 4500ms, while the box is still
		// widening.
		for (int i=0; i < leagueLabelViews.length; i += 1)
		{
			View view = leagueLabelViews[i];
			view.setAlpha(0.0f);
			view.animate().alpha(1.0f).setDuration(400).setStartDelay(4500).start();
		}
	}
	
	/**
	 * Ids of zero or below return null. The decoded bitmap is copied as mutable ARGB_8888, and a
	 * zero-saturation colour matrix filter then draws it in greyscale.
	 */
	private Drawable loadDesaturatedDrawable(int id)
	{
		if(id <= 0)
		{
			return null;
		}
		
		Bitmap source = BitmapUtil.decodeBitmap(getResources(), id);
		Bitmap mutable = source.copy(Bitmap.Config.ARGB_8888, true);
		
		Drawable result = new BitmapDrawable(mutable);
		
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		result.setColorFilter(filter);
		return result;
	}
	
	// Hides the trophy and coin results
	public void hideResultValues()
	{	
		// INVISIBLE keeps the space these views take in the layout. This relies on setMatchResult
		// having run first, because the two icon fields are assigned during its animations.
		resultCoinValue.setVisibility(View.INVISIBLE);
		resultTrophyValue.setVisibility(View.INVISIBLE);
		resultCoinIcon.setVisibility(View.INVISIBLE);
		resultTrophyIcon.setVisibility(View.INVISIBLE);
	}
	
	// Stops the looping light animations behind the winner's bike
	public void stopAnimations()
	{
		// The repeat count is made finite before end(), which moves the rotation to its final
		// value. cancel() then stops it and the field is cleared, so a second call skips this
		// block.
		if (playerBikeSpin != null)
		{
			playerBikeSpin.setRepeatCount(1);
			playerBikeSpin.end();
			playerBikeSpin.cancel();
			playerBikeSpin = null;
		}
		// Ending the set also stops its scale-up animators. Clearing the field lets the next match
		// create a fresh set.
		if (playerBikeSpinSet != null)
		{
			playerBikeSpinSet.end();
			playerBikeSpinSet.cancel();
			playerBikeSpinSet = null;
		}
		if (opponentBikeSpin != null)
		{
			opponentBikeSpin.setRepeatCount(1);
			opponentBikeSpin.end();
			opponentBikeSpin.cancel();
			opponentBikeSpin = null;
		}
		if (opponentBikeSpinSet != null)
		{
			opponentBikeSpinSet.end();
			opponentBikeSpinSet.cancel();
			opponentBikeSpinSet = null;
		}
	}

}
