/*
 * Shows a count badge inflated from a layout. The number is kept only as the text of an inner
 * TextView. setNumber writes that text and then calls updateBadge, which reads it back to choose
 * visibility and a square size based on digit count. The constructor runs updateBadge once on
 * whatever text the layout starts with.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;

public class NotificationBadge extends RelativeLayout {

    private TextView numberView;

    public NotificationBadge(Context context, AttributeSet attrs) {
        super(context, attrs);

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.notification_badge, this);
        numberView = (TextView) findViewById(R.id.Notification_Badge_Number);

        updateBadge();
    }

    private void updateBadge() {
        int size = numberView.getText().length();
        int number = Integer.parseInt(numberView.getText().toString());

        //If has at least 1 notification, set it visible, if not hide it
        if (size != 0 && number != 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }

        //Set dimensions based on the number of digits
        int dimenId;
        // The digit count picks the side length: setNumber(42) gives the text "42", so size is 2
        // and Size2 is used. One digit, or four or more, falls to Size1.
        switch (size) {
            case 2:
                dimenId = R.dimen.Notification_Badge_Size2;
                break;
            case 3:
                dimenId = R.dimen.Notification_Badge_Size3;
                break;
            default:
                dimenId = R.dimen.Notification_Badge_Size1;
                break;
        }
        //Apply the dimensions
        numberView.getLayoutParams().width = (int) getContext().getResources().getDimension(dimenId);
        numberView.getLayoutParams().height = (int) getContext().getResources().getDimension(dimenId);
        numberView.requestLayout();
    }

    public void setNumber(int num) {
        numberView.setText(Integer.toString(num));
        updateBadge();
    }
}
