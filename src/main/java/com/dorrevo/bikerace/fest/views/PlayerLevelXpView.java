/*
 * Draws the player's level number and an XP bar whose segments are LinearLayout weights. The
 * yellow segment is the progress within the current level, the optional green segment is newly
 * earned XP, and emptySpace takes what remains. At max level the yellow segment gets weight 1 and
 * the max label is shown instead of a gain.
 */
package com.dorrevo.bikerace.fest.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.activities.TypefaceApplier;

public class PlayerLevelXpView extends RelativeLayout {

	private TextView levelText, expText;
	private ImageView yellowXpRound, greenXpRound, yellowXpSquare, greenXpSquare;
	private View emptySpace;
	
	public PlayerLevelXpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fest_player_xp, this);
		
		this.levelText = (TextView) this.findViewById(R.id.Fest_PlayerLevel_LevelTxt);
		this.expText = (TextView) this.findViewById(R.id.Fest_PlayerLevel_ExpTxt);
		this.yellowXpSquare = (ImageView) this.findViewById(R.id.Fest_PlayerLevel_YellowXpSquare);
		this.yellowXpRound = (ImageView) this.findViewById(R.id.Fest_PlayerLevel_YellowXpRound);
		this.greenXpSquare = (ImageView) this.findViewById(R.id.Fest_PlayerLevel_GreenXpSquare);
		this.greenXpRound = (ImageView) this.findViewById(R.id.Fest_PlayerLevel_GreenXpRound);
		this.emptySpace = this.findViewById(R.id.Fest_PlayerLevel_EmptySpace);

        TypefaceApplier.applyFontsWithSpacing(getContext(), this);

	}
	
	/**
	 * The weights are fractions of the XP span of this level. Example: floor 100, ceiling 300,
	 * total 150 and credits 40 give yellow (150-100)/200 = 0.25, green 40/200 = 0.2, empty
	 * 1-0.25-0.2 = 0.55, and the label " +40xp ".
	 */
	public void setLevelProgress(int level, int expFloor, int expCeiling, int totalExp, boolean maxLevel, int creditsEarned) {
		this.levelText.setText(Integer.toString(level));
		if (maxLevel) {
			// The casts require the bar segments to sit inside a LinearLayout in the inflated
			// layout; otherwise a ClassCastException is thrown.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.yellowXpSquare.getLayoutParams();
			params.weight = 1;
			this.yellowXpSquare.setLayoutParams(params);
			this.expText.setText(this.getContext().getString(R.string.Fest_PlayerLevel_Max));
			this.expText.setVisibility(View.VISIBLE);
		} else {
			// The span is held as a float so the divisions below are not integer divisions. If
			// expCeiling equals expFloor, the float divisions give infinite or NaN weights.
			float axisAmount = expCeiling - expFloor;
			float percent = (totalExp - expFloor) / axisAmount;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.yellowXpSquare.getLayoutParams();
			params.weight = percent;
			this.yellowXpSquare.setLayoutParams(params);
			float remainingPercent = 1 - percent;
			// With earned credits, the rounded end cap is shown on the green segment and hidden on
			// the yellow one; with none, the cap moves back to the yellow segment and the label is
			// hidden.
			if (creditsEarned > 0) {
				float creditsPercent = creditsEarned / axisAmount;
				params = (LinearLayout.LayoutParams)this.greenXpSquare.getLayoutParams();
				params.weight = creditsPercent;
				this.greenXpSquare.setLayoutParams(params);
				remainingPercent -= creditsPercent;
				this.expText.setText(new StringBuilder().append(" +").append(Integer.toString(creditsEarned)).append("xp ").toString());
				this.expText.setVisibility(View.VISIBLE);
				this.greenXpSquare.setVisibility(View.VISIBLE);
				this.greenXpRound.setVisibility(View.VISIBLE);
				this.yellowXpRound.setVisibility(View.GONE);
			} else {
				this.expText.setVisibility(View.GONE);
				this.greenXpSquare.setVisibility(View.GONE);
				this.greenXpRound.setVisibility(View.GONE);
				this.yellowXpRound.setVisibility(View.VISIBLE);
			}
			params = (LinearLayout.LayoutParams)this.emptySpace.getLayoutParams();
			params.weight = remainingPercent;
			this.emptySpace.setLayoutParams(params);
		}
	}

}
