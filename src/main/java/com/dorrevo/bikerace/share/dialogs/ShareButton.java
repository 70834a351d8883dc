/*
 * Compound view showing an icon and a channel name for one share target, inflated from a layout
 * into itself. Every constructor goes through initView, but only the one taking a ShareTarget
 * fills it in; the others stay blank until setSource. refresh copies the target's icon and name,
 * and a failure while loading them is printed and leaves what was shown.
 */
package com.dorrevo.bikerace.share.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.share.ShareTarget;

public class ShareButton extends LinearLayout {

	private ImageView iconView;
	private TextView nameView;
	private ShareTarget source;
	
	public ShareButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The XML constructors pass a null source; attrs reach only the superclass.
		this.initView(context, null);
	}

	public ShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context, null);
	}

	public ShareButton(Context context) {
		super(context);
		this.initView(context, null);
	}

	public ShareButton(Context context, ShareTarget source) {
		super(context);
		this.initView(context, source);
	}
	
	private void initView(Context context, ShareTarget source) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.invite_dialog_button, this);
		
		nameView = (TextView)this.findViewById(R.id.ShareButton_Name);
		iconView = (ImageView)this.findViewById(R.id.ShareButton_Icon);
		
		this.source = source;
		
		this.refresh();
	}

	public void setSource(ShareTarget source) {
		this.source = source;
		this.refresh();
	}
	
	private void refresh() {
		// A null source leaves the views as they are, so setSource(null) does not clear what is
		// shown.
		if (source != null) {
			try {
				Drawable d = this.getResources().getDrawable(source.getIconResId());
				// Set as the background rather than the image, so the icon stretches to the view's
				// bounds.
				this.iconView.setBackgroundDrawable(d);
	
				this.nameView.setText(source.getChannelName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
