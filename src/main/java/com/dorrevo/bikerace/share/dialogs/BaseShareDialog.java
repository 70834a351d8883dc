/*
 * Base dialog that lists share targets as buttons and hands the chosen one to a subclass. The
 * constructor inflates the layout, sets the title, makes cancel dismiss, adds one ShareButton per
 * target with separators between them, applies the app fonts and sets the content. A tap calls
 * onShareTargetSelected and then dismisses.
 */
package com.dorrevo.bikerace.share.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.activities.TypefaceApplier;
import com.dorrevo.bikerace.dialogs.BaseDialog;
import com.dorrevo.bikerace.share.ShareTarget;

import java.util.List;

public abstract class BaseShareDialog extends BaseDialog {

	protected List<ShareTarget> targets;

	public BaseShareDialog(Context context, String title, List<ShareTarget> targets) {
		super(context, R.style.CustomDialogTheme);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.invite_friends_dialog, null);
		View cancelButton = layout.findViewById(R.id.Gift_Dialog_Cancel);
		LinearLayout shareTargetContainer = (LinearLayout)layout.findViewById(R.id.ShareDialog_Networks);
		TextView titleText = (TextView)layout.findViewById(R.id.ShareDialog_Title);
		
		this.targets = targets;
		titleText.setText(title);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Emptied first so only the generated buttons and separators remain.
		shareTargetContainer.removeAllViews();

		// Each button is followed by a separator, and the one after the last is removed below:
		// three targets give five children.
		for(final ShareTarget target : targets) {
			ShareButton button = new ShareButton(this.getContext(), target);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The subclass handler runs before the dialog is dismissed.
					onShareTargetSelected(target);
					dismiss();
				}
			});

			shareTargetContainer.addView(button);
			shareTargetContainer.addView(createSeparator());
		}
		
		// Drop the separator after the last button
		shareTargetContainer.removeViewAt(shareTargetContainer.getChildCount() - 1);

		TypefaceApplier.applyFontsWithSpacing(this.getContext(), layout);

		this.setContentView(layout);
		this.setCanceledOnTouchOutside(true);
	}
	
	private View createSeparator() {
		// Black full-width line whose height and top margin come from dimension resources, cut to
		// whole pixels by the int cast.
		View separatorView = new View(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				(int)getContext().getResources().getDimension(R.dimen.MultiplayerInviteDialog_InviteSeparatorHeight));
		layoutParams.setMargins(0, (int)getContext().getResources().getDimension(R.dimen.MultiplayerInviteDialog_InviteDefaultMarginTop), 0, 0);
		separatorView.setLayoutParams(layoutParams);
		
		separatorView.setBackgroundColor(Color.parseColor("#000000"));
		
		return separatorView;
	}
	
	/**
	 * Receives the tapped target; the dialog dismisses right after it returns.
	 */
	protected abstract void onShareTargetSelected(ShareTarget target);
}
