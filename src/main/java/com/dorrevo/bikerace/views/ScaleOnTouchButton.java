/*
 * Makes a layout shrink while pressed. A touch listener, attached during construction, scales the
 * view to pressedScale on down. It scales back to 1 on up, or when a move leaves the view's
 * bounds. pressedScale defaults to 0.92 and can be overridden by the first ScaleOnTouchButton
 * styleable attribute.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorrevo.ui.AttrHolder;
import com.dorrevo.bikerace.ErrorReporter;

public class ScaleOnTouchButton extends RelativeLayout {
    private float pressedScale = 0.92f;

    public ScaleOnTouchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ScaleOnTouchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        setOnTouchListener(new TouchListener());

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrHolder.Styleables.ScaleOnTouchButton, 0, 0);

            try {
                // If the read fails, the exception is logged and the default is kept; finally
                // recycles the array in both cases.
                pressedScale = a.getFloat(0, pressedScale);
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(getClass().getName(), "init", e);
            } finally {
                a.recycle();
            }
        }
    }

    private class TouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    v.setScaleX(pressedScale);
                    v.setScaleY(pressedScale);
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    v.setScaleX(1);
                    v.setScaleY(1);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {

                    // The bounds are in parent coordinates, so the view-local touch point is
                    // shifted by left and top. A view at left 100 and width 50, touched at x 60,
                    // tests 160, which is outside, so the scale resets. Moving back inside does
                    // not shrink it again.
                    Rect rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        v.setScaleX(1);
                        v.setScaleY(1);
                    }
                    break;
                }
            }

            // Returning false leaves the event to the view's own touch handling.
            return false;
        }
    }
}
