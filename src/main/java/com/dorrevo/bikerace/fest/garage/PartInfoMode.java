/*
 * Shows a non-tabbed info page for one bike part: bindViews hands the bike type to the layout's
 * PartInfoView, then looks up that type's definition from the blends, and the page title is read
 * from that definition's name.
 */
package com.dorrevo.bikerace.fest.garage;

import android.os.Bundle;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.activities.FestActivity;
import com.dorrevo.bikerace.Bike.BikeType;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.fest.modes.ModeScreen;
import com.dorrevo.bikerace.fest.modes.ModeContext;
import com.dorrevo.bikerace.fest.FestBikeLevel.FestDefinition;
import com.dorrevo.bikerace.fest.views.PartInfoView;

public class PartInfoMode extends ModeScreen {

    public PartInfoMode(BikeType moto, FestActivity activity, ModeContext context) {
        super(activity, context);
        this.moto = moto;
    }
    
    @Override
    protected void bindViews() {
        ((PartInfoView) rootView.findViewById(R.id.Fest_Mode_Garage_Moto_Part_Info)).setup(moto);
        // The definition is stored here and read by getTitle, so the title is only available after
        // bindViews has run.
        part = FestManager2.getInstance().getBlends().getDefinition(moto);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public String getTitle() {
        return part.getName();
    }

    @Override
    public void restoreState(Bundle data) {
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.fest_mode_garage_moto_part_info;
    }

    @Override
    protected boolean isTabbed() {
        return false;
    }

    /**
     * Bike type given to the constructor; it is used both to set up the info view and to look up
     * the definition.
     */
    private BikeType moto;
    private FestDefinition part;
    
}
