/*
 * Builds a dialog that shows an account name, an optional avatar, an action button whose label
 * depends on the signout flag, and a top button that only closes the dialog. When the action
 * button is clicked, the caller's listener runs first and then the dialog dismisses itself, so
 * callers never need to close it.
 */
package com.dorrevo.bikerace.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;

public class UserAccountDialog extends BaseDialog {
	
	public UserAccountDialog(Context context, String name, Bitmap avatar, View.OnClickListener listener, boolean signout) {
		super(context, R.style.CustomDialogTheme);
		
		// The inflater is looked up by its service name string. The layout is inflated without a
		// parent, so it is attached to the dialog only by the setContentView call at the end.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inflater.inflate(R.layout.user_account_dialog, null);
		this.applyStyle(context,dialogLayout);
		
		ImageView avatarView = (ImageView)dialogLayout.findViewById(R.id.UserAccountDialog_Avatar);
		TextView  nameView = (TextView)dialogLayout.findViewById(R.id.UserAccountDialog_Name);

		View topButton = dialogLayout.findViewById(R.id.UserAccountDialog_CloseButton);		
		TextView actionsButton = (TextView)dialogLayout.findViewById(R.id.UserAccountDialog_ActionButton);
		
		nameView.setText(name);
		// With a null avatar, the image view keeps whatever image the layout gives it.
		if(avatar != null) {
			avatarView.setImageBitmap(avatar);			
		}

		if (signout) {
			actionsButton.setText(context.getResources().getString(R.string.UserAccountDialog_SignOut));
		} else {
			actionsButton.setText(context.getResources().getString(R.string.UserAccountDialog_SignIn));
		}
		
		// The listener is copied into a final local so the anonymous class can capture it. It is
		// called without a null check, so a null listener throws on the first click.
		final View.OnClickListener finalListener = listener;
		actionsButton.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v){
				finalListener.onClick(v);
				UserAccountDialog.this.dismiss();
			}
		});	
		
		// A transparent window background means only the inflated layout's own drawables are
		// visible around the content.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));		
		
		topButton.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v){
				UserAccountDialog.this.dismiss();
			}
		});
		
		this.setContentView(dialogLayout);
	}
}
