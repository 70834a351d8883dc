/*
 * Shows a screen with two buttons that request an interstitial or a rewarded video through the
 * shared AdsController. onCreate inflates the layout, looks up both buttons, configures the
 * controller and starts both ad loads, and only then attaches this activity as the click listener.
 */
package com.braranex.pluginads;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.braranex.pluginads.controller.AdsController;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnInters, btnVideo;

    public AdsController adsController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initializeComponents();
        registerListener();

    }

    private void registerListener() {
        btnVideo.setOnClickListener(this);
        btnInters.setOnClickListener(this);
    }

    public void initializeComponents() {
        btnInters = findViewById(R.id.btn_inter);
        btnVideo = findViewById(R.id.btn_video);

        initAds();
    }

    public void initAds() {
        adsController = AdsController.getInstance();
        // Must run before the two init calls below, because they read the activity and ad unit ids
        // that this call stores.
        adsController.initAds(this, "", "", false);
        adsController.initInterAdmob();
        adsController.initVideoAdmob();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; a view with any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_inter:
                adsController.callShowInter();
                break;
            case R.id.btn_video:
                adsController.callShowVideo();
                break;
        }
    }
}
