package com.dorrevo.bikerace.activities;

import com.fastmotorrace.xgame.R;

/**
 * The World Cup's own shop, reached from the main menu's World Cup button.
 */
public class WorldCupShopActivity extends ShopActivity {

    @Override
    protected int getTitleId() {
        return R.string.WorldCupShop_Title;
    }
}
