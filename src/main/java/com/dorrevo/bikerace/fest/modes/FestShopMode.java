/*
 * Builds the shop tab on the shared two-button layout. The first button shows the gem count of the
 * gempack1 pack and starts a billing purchase. The second plays a video ad whose reward goes to
 * the activity's grantVideoReward. The reward listener is registered under VIDEO_TAG before the ad
 * is requested. When no ad can be shown, the same tag removes it again and the activity tells the
 * player.
 */
package com.dorrevo.bikerace.fest.modes;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrevo.bikerace.activities.FestActivity;
import com.dorrevo.bikerace.ads.AdManager;
import com.dorrevo.bikerace.fest.FestManager2;
import com.fastmotorrace.xgame.R;

/**
 * The shop tab: the gem packs, bought through billing, and a video that refills the stamina.
 */
public class FestShopMode extends ModeScreen {

    /**
     * Registration and removal of the reward listener must use this same tag, or the removal
     * misses it.
     */
    private static final String VIDEO_TAG = "Tournaments_VideoStamina";

    public FestShopMode(FestActivity activity, ModeContext context) {
        super(activity, context);
    }

    @Override
    protected void bindViews() {
        TextView pack = (TextView) rootView.findViewById(R.id.Fest_Mode_Button);
        // The label's count comes from the gempack1 definition in FestData, while the purchase
        // uses the product id from the string resources.
        pack.setText(activity.getString(R.string.Shop_Item_Fest_GemNameTemplate,
                FestManager2.getInstance().getTournaments().getGemPack("gempack1").getGemCount()));
        pack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.requestPurchase(activity.getString(R.string.Shop_Item_Fest_0GemID), "Tournaments");
            }
        });
        TextView video = (TextView) rootView.findViewById(R.id.Fest_Mode_Button_2);
        video.setText(R.string.Fest_Shop_Video_Stamina);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager adManager = AdManager.getInstance();
                // Set before showVideoAd so that a reward given while the ad plays already finds
                // its listener.
                adManager.setOnRewardListener(new Runnable() {
                    @Override
                    public void run() {
                        activity.grantVideoReward();
                    }
                }, VIDEO_TAG);
                // This runnable runs when no video can be shown. It drops the reward listener set
                // above, then lets the activity say so.
                adManager.showVideoAd(activity, new Runnable() {
                    @Override
                    public void run() {
                        adManager.removeListeners(VIDEO_TAG);
                        activity.showNoVideoAd();
                    }
                });
            }
        });
    }

    @Override
    public void restoreState(Bundle data) {
    }

    @Override
    protected String getTitle() {
        return activity.getString(R.string.Fest_TabShop);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fest_mode_buttons;
    }

    @Override
    protected boolean isTabbed() {
        return true;
    }
}
