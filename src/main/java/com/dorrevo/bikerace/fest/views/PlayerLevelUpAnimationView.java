/*
 * Shows a level-up overlay as a chain of animations, each started by the end listener of the one
 * before. The order is strip and image scale-in, image slide, badge fade and spin, level number
 * pulse, earned container, gas-refilled text, continue text, then a repeating continue pulse. Call
 * showLevel first: it sets the digit images and the earned text and hides every part, so each part
 * appears only when the chain reaches it. show starts the chain, and a tap is accepted only after
 * the continue text has faded in. hide stops the looping animations, clears isShowing so the pulse
 * loop ends, and notifies the listener given to show.
 */
package com.dorrevo.bikerace.fest.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.activities.TypefaceApplier;

public class PlayerLevelUpAnimationView extends RelativeLayout {
	
	/**
	 * Callback that hide calls after a tap has dismissed the overlay; it is stored on each call to
	 * show.
	 */
	public interface OnLevelUpDismissedListener {
		void onDismissed();
	}
	
	private ImageView unitDigit, tenthDigit;
	private View strip, levelNumber, levelUpImage;
	private ImageView levelBadge;
	private TextView earnedText;
	private View earnedContainer;
	private TextView gasRefilledText, continueText;
	
	/**
	 * The animation objects are built once in the constructor and reused on every show, so each
	 * chain link is fixed by the listener attached there.
	 */
	private Animation stripScaleIn, levelUpImageScaleIn, levelUpImageSlide, continueFade;
	private AnimationSet levelNumberPulse, levelBadgeFadeRotate, continuePulse;
	private Animation gasRefilledFade;
	private Animation earnedContainerFade;
	
	private OnLevelUpDismissedListener dismissListener;
	/**
	 * Set to true by show and to false by hide; continuePulseLoopListener reads it to decide
	 * whether to start the pulse again.
	 */
	private boolean isShowing;
	
	public PlayerLevelUpAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fest_player_level_up, this);
		
		this.strip = this.findViewById(R.id.Fest_PlayerLevelUp_Strip);
		this.levelUpImage = this.findViewById(R.id.Fest_PlayerLevelUp_LevelUpImage);
		this.tenthDigit = (ImageView) this.findViewById(R.id.Fest_PlayerLevelUp_LevelTenthTxt);
		this.unitDigit = (ImageView) this.findViewById(R.id.Fest_PlayerLevelUp_LevelUnitTxt);
		this.levelBadge = (ImageView) this.findViewById(R.id.Fest_PlayerLevelUp_LevelBadge);
		this.levelNumber = this.findViewById(R.id.Fest_PlayerLevelUp_LevelNumber);
		this.earnedText = (TextView) this.findViewById(R.id.Fest_PlayerLevelUp_EarnedText);
		this.earnedContainer = this.findViewById(R.id.Fest_PlayerLevelUp_EarnedContainer);
		this.gasRefilledText = (TextView) this.findViewById(R.id.Fest_PlayerLevelUp_GasRefilledText);
		this.continueText = (TextView) this.findViewById(R.id.Fest_PlayerLevelUp_ContinueText);
		
        TypefaceApplier.applyFontsWithSpacing(getContext(), this);
		
		// X stays at full scale while Y grows from 0 to 1 around the vertical centre, so the strip
		// opens from a line to full height in 250 ms.
		this.stripScaleIn = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		this.stripScaleIn.setDuration(250);
		this.stripScaleIn.setAnimationListener(stripScaleEndListener);

		
		this.levelUpImageScaleIn = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		this.levelUpImageScaleIn.setDuration(250);
		
		// Moves the image left by 15% of its own width with no vertical move; fillAfter keeps it
		// at the shifted spot instead of snapping back when the 250 ms slide ends.
		this.levelUpImageSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.15f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		this.levelUpImageSlide.setDuration(250);
		this.levelUpImageSlide.setAnimationListener(badgeSlideEndListener);
		this.levelUpImageSlide.setFillAfter(true);
		
		// false means the children do not share an interpolator, so the rotation below keeps its
		// own linear interpolator while the fade uses its default.
		this.levelBadgeFadeRotate = new AnimationSet(false);
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(350);
		// The chain listener sits on the 350 ms fade, not on the set, because the infinitely
		// repeating rotation means the set itself never ends.
		fadeIn.setAnimationListener(levelNumberFadeEndListener);
		Animation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// An identity interpolator gives a constant spin speed, so each 6000 ms turn joins the
		// next without slowing; that is one full turn every 6 seconds for as long as the overlay
		// shows.
		rotate.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				return input;
			}
		});
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(6000);
		rotate.setStartOffset(0);
		this.levelBadgeFadeRotate.addAnimation(fadeIn);
		this.levelBadgeFadeRotate.addAnimation(rotate);
		
		// Both children share the set's interpolator and run together for 500 ms: the number fades
		// in while shrinking from 2.2 times its size to normal.
		this.levelNumberPulse = new AnimationSet(true);
		Animation pulseFade = new AlphaAnimation(0, 1);
		pulseFade.setDuration(500);
		Animation pulse = new ScaleAnimation(2.2f, 1, 2.2f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		pulse.setDuration(500);
		this.levelNumberPulse.addAnimation(pulseFade);
		this.levelNumberPulse.addAnimation(pulse);
		this.levelNumberPulse.setAnimationListener(earnedContainerEndListener);
		
		this.earnedContainerFade = new AlphaAnimation(0, 1);
		this.earnedContainerFade.setDuration(250);
		this.earnedContainerFade.setAnimationListener(gasRefilledEndListener);
		
		this.gasRefilledFade = new AlphaAnimation(0, 1);
		this.gasRefilledFade.setDuration(250);
		this.gasRefilledFade.setAnimationListener(continueFadeInListener);
		
		this.continueFade = new AlphaAnimation(0, 1);
		this.continueFade.setDuration(250);
		this.continueFade.setAnimationListener(continuePulseStartListener);
		
		this.continuePulse = new AnimationSet(true);
		// The pulse dims the text from 1 to 0.7 over 300 ms, then backIn starts at 300 ms and
		// restores it, so one cycle lasts 600 ms.
		Animation fadeOut = new AlphaAnimation(1, 0.7f);
		fadeOut.setDuration(300);
		Animation backIn = new AlphaAnimation(0.7f, 1);
		backIn.setStartOffset(300);
		backIn.setDuration(300);
		this.continuePulse.addAnimation(fadeOut);
		this.continuePulse.addAnimation(backIn);
		this.continuePulse.setAnimationListener(continuePulseLoopListener);
	}
	
	private final AnimationListener stripScaleEndListener = new AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// The strip and the image scale-in both last 250 ms and start together in show, so the
			// slide begins about when the image has finished growing.
			levelUpImage.startAnimation(levelUpImageSlide);
			
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}
	};
	
	private final AnimationListener badgeSlideEndListener = new AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// The badge must be made visible here because showLevel left it INVISIBLE, and an
			// animation on an invisible view is not seen.
			levelBadge.setVisibility(View.VISIBLE);
			levelBadge.startAnimation(levelBadgeFadeRotate);
			
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}
	};
	
	private final AnimationListener levelNumberFadeEndListener = new AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs when the badge fade ends at 350 ms; the badge keeps spinning while the number
			// pulses in.
			levelNumber.setVisibility(View.VISIBLE);
			levelNumber.startAnimation(levelNumberPulse);
			
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}
	};
	
	private final AnimationListener earnedContainerEndListener = new AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			earnedContainer.setVisibility(View.VISIBLE);
			earnedContainer.startAnimation(earnedContainerFade);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}
	};
	
	private final AnimationListener gasRefilledEndListener = new AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			gasRefilledText.setVisibility(View.VISIBLE);
			gasRefilledText.startAnimation(gasRefilledFade);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}
	};
	
	private final AnimationListener continueFadeInListener = new AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			continueText.setVisibility(View.VISIBLE);
			continueText.startAnimation(continueFade);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}
	};
	
	private final AnimationListener continuePulseStartListener = new AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			continueText.startAnimation(continuePulse);
			// Tap dismissal is enabled only now; show clears the click listener, so taps during
			// the intro do nothing.
			PlayerLevelUpAnimationView.this.setOnClickListener(dismissClickListener);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}
	};
	
	private final AnimationListener continuePulseLoopListener = new AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// After hide sets isShowing to false, this check stops the 600 ms pulse from being
			// restarted.
			if (isShowing) {
				continueText.startAnimation(continuePulse);
			}
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}
	};

	
	/**
	 * Maps 0 to 9 to digit drawables. Any other value falls through to the platform's transparent
	 * colour, so that ImageView draws nothing.
	 */
	private static int digitDrawable(int digit) {
		switch (digit) {
		case 0: return R.drawable.txt_0;
		case 1: return R.drawable.txt_1;
		case 2: return R.drawable.txt_2;
		case 3: return R.drawable.txt_3;
		case 4: return R.drawable.txt_4;
		case 5: return R.drawable.txt_5;
		case 6: return R.drawable.txt_6;
		case 7: return R.drawable.txt_7;
		case 8: return R.drawable.txt_8;
		case 9: return R.drawable.txt_9;
		default: return android.R.color.transparent; 
		}
	}

	public void showLevel(int newLevel, int creditsEarned) {
		// For level 27 the units digit is 27 % 10 = 7 and the tens digit is 27 / 10 = 2. For level
		// 5, 5 / 10 = 0, so the tens view is GONE and the units digit stands alone. For 123 the
		// tens value is 12, which maps to the transparent resource.
		this.unitDigit.setImageResource(PlayerLevelUpAnimationView.digitDrawable(newLevel % 10));
		if (newLevel / 10 > 0) {
			this.tenthDigit.setVisibility(View.VISIBLE);
			this.tenthDigit.setImageResource(PlayerLevelUpAnimationView.digitDrawable(newLevel / 10));
		} else {
			this.tenthDigit.setVisibility(View.GONE);
		}
		// creditsEarned is formatted into the string resource's placeholder.
		this.earnedText.setText(this.getContext().getString(R.string.Fest_PlayerLevelUp_GemsEarned, creditsEarned));
		
		// Everything starts INVISIBLE rather than GONE, so each part keeps its layout space and
		// nothing shifts as parts appear.
		this.strip.setVisibility(View.INVISIBLE);
		this.levelUpImage.setVisibility(View.INVISIBLE);
		this.levelBadge.setVisibility(View.INVISIBLE);
		this.levelNumber.setVisibility(View.INVISIBLE);
		this.earnedContainer.setVisibility(View.INVISIBLE);
		this.gasRefilledText.setVisibility(View.INVISIBLE);
		this.continueText.setVisibility(View.INVISIBLE);
	}

	public void show(OnLevelUpDismissedListener listener) {
		// Drops the dismiss listener from any earlier show, so the new intro cannot be tapped away
		// before the continue text appears.
		this.setOnClickListener(null);
		this.isShowing = true;
		this.setVisibility(View.VISIBLE);
		this.strip.startAnimation(this.stripScaleIn);
		this.strip.setVisibility(View.VISIBLE);
		this.levelUpImage.startAnimation(this.levelUpImageScaleIn);
		this.levelUpImage.setVisibility(View.VISIBLE);
		dismissListener = listener;
	}
	
	private View.OnClickListener dismissClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hide();
		}
	};
	
	/**
	 * Hides the view and stops taps first, then clears isShowing and the animations.
	 * clearAnimation on the badge and the continue text stops the infinite rotation and the pulse.
	 * The listener is called last, once the overlay is already in its dismissed state.
	 */
	private void hide() {
		this.setVisibility(View.GONE);
		this.setOnClickListener(null);
		this.isShowing = false;
		this.levelBadge.clearAnimation();
		this.continueText.clearAnimation();
		if (this.dismissListener != null) {
			this.dismissListener.onDismissed();
		}
	}

}
