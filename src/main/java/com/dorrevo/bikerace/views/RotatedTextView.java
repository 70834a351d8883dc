/*
 * Draws normal TextView content tilted 10 degrees counterclockwise about the view's top-left
 * corner. save and restore keep the rotation from affecting anything drawn afterwards.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class RotatedTextView extends TextView {
	public RotatedTextView(Context context) {
		super(context);
	}
	public RotatedTextView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(-10);
		super.onDraw(canvas);
		canvas.restore();

	}
}
