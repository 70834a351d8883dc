package com.dorrevo.ui;

import com.fastmotorrace.xgame.R;

/**
 * The custom views' attribute arrays, in the index order the views read them.
 */
public class AttrHolder {

    public static class Styleables {
        public static final int[] OutlineTextView = R.styleable.OutlineTextView;
        public static final int[] ScaleOnTouchButton = R.styleable.ScaleOnTouchButton;
    }
}
