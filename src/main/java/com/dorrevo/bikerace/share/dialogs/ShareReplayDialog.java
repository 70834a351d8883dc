/*
 * Small transparent popup anchored to a view, offering two actions for a ranking entry. Share
 * dismisses it and then calls shareListener; race dismisses it and then passes the entry and the
 * clicked view to the item listener. The constructor measures the layout to place the window
 * centred horizontally on the anchor, starting at its vertical middle, without dimming what lies
 * behind.
 */
package com.dorrevo.bikerace.share.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.activities.TypefaceApplier;
import com.dorrevo.bikerace.ranking.RankingEntry;
import com.dorrevo.bikerace.ranking.views.RankingSinglePlayerView;

public class ShareReplayDialog extends Dialog {
	
	public ShareReplayDialog(final Context context, View view, final RankingEntry entry, final View.OnClickListener shareListener, final RankingSinglePlayerView.ItemAnimationListener listener) {
		super(context);
		
		final ShareReplayDialog dialogReference = this;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.share_replay_dialog, null);
		View shareButton = layout.findViewById(R.id.ShareDialog_Button);
		TextView raceButton = (TextView) layout.findViewById(R.id.RaceDialog_Button);
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogReference.dismiss();
				shareListener.onClick(v);
			}
		});
		
		raceButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogReference.dismiss();
				listener.onItemSelected(entry, v);				
			}
		});

		// Must come before setContentView; Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		TypefaceApplier.applyFontsWithSpacing(this.getContext(), layout);

		this.setContentView(layout);
		
		int[] loc = new int[2];
		// Anchor position within its window; its sizes come from its last measure pass.
		view.getLocationInWindow(loc);
		
		WindowManager.LayoutParams wmlp = this.getWindow().getAttributes();

		// Measured with unspecified specs, so the width is the layout's natural width. E.g. anchor
		// x 100, width 200, layout 300 wide: x = 100 - 150 + 100 = 50, putting both centres at
		// 200.
		layout.measure(0, 0);
		int halfLenLayout = layout.getMeasuredWidth() / 2;
		
		int halfLenView = view.getMeasuredWidth() / 2; 
		int halfHeightView = view.getMeasuredHeight() / 2;

		// Center the dialog horizontally below the middle of the anchor view
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		wmlp.x = loc[0] - halfLenLayout + halfLenView;
		wmlp.y = loc[1] + halfHeightView; 
		
		// No dim and a transparent background, so only the layout itself is drawn over the screen.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}
}
