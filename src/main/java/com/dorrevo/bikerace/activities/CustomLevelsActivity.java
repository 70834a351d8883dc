package com.dorrevo.bikerace.activities;

import android.os.Bundle;

/**
 * The user-made levels: the level selection of world 999.
 */
public class CustomLevelsActivity extends LevelSelectionActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtras(new ActivityExtras.ExtrasBuilder().setWorldSelected(999).getBundle());
        super.onCreate(savedInstanceState);
    }
}
