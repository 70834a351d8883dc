/*
 * Two-option segmented toggle that inflates its layout into this LinearLayout. Clicking either
 * TextView, or calling setSelected, stores the choice and swaps the four preloaded background
 * drawables so one side shows active and the other inactive. It then reports the choice to the
 * listener, if one is set. The control starts on LEFT_OPTION.
 */
package com.dorrevo.bikerace.multiplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;

public class MultiplayerToggleSegmentControl extends LinearLayout {
    public enum SortingType {
        LEFT_OPTION,
        RIGHT_OPTION
    }

    public interface SortingListener {
        void onSelectionChanged(SortingType sortingType);
    }

    private TextView leftButton;
    private TextView rightButton;

    private SortingListener selectionListener;

    private Drawable activeLeftDrawable;
    private Drawable activeRightDrawable;
    private Drawable inactiveLeftDrawable;
    private Drawable inactiveRightDrawable;

    /**
     * Both click listeners keep the same order: record the option, repaint, then notify. A
     * listener that reads getSelectedSortingType therefore sees the new value with the backgrounds
     * already updated.
     */
    private OnClickListener leftClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedSortingType = SortingType.LEFT_OPTION;
            updateButtonStates();
            notifySelectionListener();
        }
    };

    private OnClickListener rightClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedSortingType = SortingType.RIGHT_OPTION;
            updateButtonStates();
            notifySelectionListener();
        }
    };

    /**
     * Although declared below the listeners, this initializer runs right after the superclass
     * constructor and before initViews, so the first updateButtonStates paints the left option
     * active.
     */
    private SortingType selectedSortingType = SortingType.LEFT_OPTION;

    public MultiplayerToggleSegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MultiplayerToggleSegmentControl(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The inflated layout must contain both segment TextViews under these ids; otherwise
     * findViewById yields null and the listener setup fails.
     */
    private void initViews(Context context) {
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infalInflater.inflate(R.layout.multiplayer_main_listviewheader, this);

        leftButton = (TextView) findViewById(R.id.Multiplayer_Segment_Button_Left);
        rightButton = (TextView) findViewById(R.id.Multiplayer_Segment_Button_Right);

        leftButton.setOnClickListener(leftClickListener);
        rightButton.setOnClickListener(rightClickListener);

        activeLeftDrawable = getResources().getDrawable(R.drawable.select_active_left);
        activeRightDrawable = getResources().getDrawable(R.drawable.select_active_right);
        inactiveLeftDrawable = getResources().getDrawable(R.drawable.select_innactive_left);
        inactiveRightDrawable = getResources().getDrawable(R.drawable.select_innactive_right);

        // Paints the initial state without notifying, so a listener gets no callback until a click
        // or a setSelected call.
        updateButtonStates();
    }

    private void updateButtonStates() {
        if(selectedSortingType == SortingType.LEFT_OPTION) {
            leftButton.setBackgroundDrawable(activeLeftDrawable);
            rightButton.setBackgroundDrawable(inactiveRightDrawable);
        } else {
            leftButton.setBackgroundDrawable(inactiveLeftDrawable);
            rightButton.setBackgroundDrawable(activeRightDrawable);
        }
    }

    private void notifySelectionListener() {
        if(selectionListener != null) {
            selectionListener.onSelectionChanged(this.selectedSortingType);
        }
    }

    /**
     * Notifies the listener even when the type equals the current one.
     */
    public void setSelected(SortingType type) {
        this.selectedSortingType = type;
        updateButtonStates();
        notifySelectionListener();
    }

    /**
     * Setting the listener does not report the current selection. A new listener replaces the
     * previous one, and null turns notifications off.
     */
    public void setListener(SortingListener listener) {
        this.selectionListener = listener;
    }

    public SortingType getSelectedSortingType() {
        return selectedSortingType;
    }
}
