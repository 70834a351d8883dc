/*
 * Inflates a layout into this relative layout and lays a small progress spinner over it, centred
 * and hidden at first. setLoading shows or hides that spinner. Each change of the enabled state
 * re-tints the background drawable with a multiply colour filter, or clears the filter, so a
 * disabled button looks dimmed.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fastmotorrace.xgame.R;

public class LoadingButton extends RelativeLayout
{

	private View progressBar;

	
	public LoadingButton(Context context)
	{
		this(context, null);
	}

	
	public LoadingButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.progress_button, this);		
		
		// The spinner is added after the inflated layout, so it draws above it. It starts GONE so
		// it takes no space until loading begins.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		progressBar.setVisibility(View.GONE);
		addView(progressBar, params);
		
		// Sets the tint for the initial enabled state. A view without a background is left
		// untinted.
		updateTint();
	}	
		
	

	public void setLoading(boolean isLoading)
	{
		if(isLoading)
		{
			progressBar.setVisibility(View.VISIBLE);
			// bringToFront moves the spinner to the top of the child order, so it stays visible
			// over any child added later.
			progressBar.bringToFront();
		}
		else
		{
			progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// The tint is recomputed after the super call so that isEnabled() inside updateTint
		// already reads the new state.
		updateTint();
	}
	
	// Greys out the background while the button is disabled
	private void updateTint()
	{
		if(getBackground() == null)
		{
			return;
		}
		if(!isEnabled())
		{
			getBackground().setColorFilter(-7829368,PorterDuff.Mode.MULTIPLY);
		}
		else
		{
			getBackground().setColorFilter(null);
		}
	}
}
