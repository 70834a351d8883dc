/*
 * Wraps a video button that shrinks while pressed and can run two endless animations: arrows
 * sliding sideways and the whole button wobbling. setButtonListener shows the button and wires up
 * the click and the press feedback. animateArrows and animateButton each replace any earlier
 * animation of their own kind. Running animations are cancelled when the view leaves the window
 * and started again when it returns.
 */
package com.dorrevo.bikerace.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;

public class SpRoadVideoButton extends RelativeLayout {
	
	private View container;
	private View arrowsView;
	private ObjectAnimator arrowsAnimation;
	private ObjectAnimator buttonAnimation;

	public SpRoadVideoButton(Context context, AttributeSet attrs, int defStyle)
	{
		this(context, attrs);
	}
	
	public SpRoadVideoButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.sp_road_video_view, this);
		container = v.findViewById(R.id.SpRoadBox_Container);
		arrowsView = (ImageView)v.findViewById(R.id.SpRoadBikeBoxVideo_Arrows);
	}
	
	public void setButtonListener(OnClickListener listener) {
		try 
		{
			container.setVisibility(View.VISIBLE);
			container.setOnClickListener(listener);
			// Returns false so the click listener still receives the touch; this listener only
			// changes the scale.
			container.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							container.setScaleX(0.9f);
							container.setScaleY(0.9f);
							break;
							
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							container.setScaleX(1.0f);
							container.setScaleY(1.0f);
							break;
							
						case MotionEvent.ACTION_MOVE:
							// The rectangle is in parent coordinates, so the touch point is
							// shifted by left and top. For a 100 px wide button at left 20, x =
							// 100 gives 120, which lies outside because the right edge is
							// exclusive, so the press scale is undone.
							Rect r = new Rect(container.getLeft(), container.getTop(), container.getRight(), container.getBottom());
							if (!r.contains(container.getLeft() + (int)event.getX(), container.getTop() + (int)event.getY())) {
								container.setScaleX(1.0f);
								container.setScaleY(1.0f);
							}
							break;
					}
					return false;
				}
			});
			
		} 
		catch (Exception e) 
		{
			ErrorReporter.getInstance().reportError(getClass().getName(), "setVideo", e);
			container.setVisibility(View.GONE);
		}
	}
	
	public void animateArrows() {
		if (arrowsView != null) {
			// The slide distance is a fixed fraction of the arrows' layout width; a width of 200
			// gives (int) 32.84 = 32 px.
			int translation = (int)(arrowsView.getLayoutParams().width * 0.1642f);
			
			if (arrowsAnimation != null) {
				// Cancelling first keeps at most one arrow animation running on the view.
				arrowsAnimation.cancel();
			}
			ObjectAnimator animation = ObjectAnimator.ofFloat(arrowsView, "translationX", 0, translation);
			animation.setDuration(700);
			// Each 700 ms pass jumps back to 0 and slides again, without end.
			animation.setRepeatMode(ValueAnimator.RESTART);
			animation.setRepeatCount(ValueAnimator.INFINITE);
			animation.setInterpolator(new com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.LINEAR));
			animation.start();
			arrowsAnimation = animation;
		}		
	}
	
	public void animateButton() {
		if (arrowsView != null) {
			if (buttonAnimation != null) {
				buttonAnimation.cancel();
			}
			// Rocks the container between -0.5 and 0.5 degrees, reversing every 100 ms.
			ObjectAnimator animation = ObjectAnimator.ofFloat(container, "rotation", -0.5f, 0.5f);
			animation.setDuration(100);
			animation.setRepeatMode(ValueAnimator.REVERSE);
			animation.setRepeatCount(ValueAnimator.INFINITE);
			animation.setInterpolator(new com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.BACK_IN_OUT));
			animation.start();
			buttonAnimation = animation;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A cancelled animator reports not started, so animations cancelled on detach restart
		// here, while ones still running are left alone.
		if (arrowsAnimation != null && !arrowsAnimation.isStarted()) {
			arrowsAnimation.start();
		}
		if (buttonAnimation != null && !buttonAnimation.isStarted()) {
			buttonAnimation.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (arrowsAnimation != null) {
			// Endless animators would otherwise keep running after the view leaves the window.
			arrowsAnimation.cancel();
		}
		if (buttonAnimation != null) {
			buttonAnimation.cancel();
		}
		super.onDetachedFromWindow();
	}
}
