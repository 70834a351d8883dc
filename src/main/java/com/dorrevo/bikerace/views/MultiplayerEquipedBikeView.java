/*
 * Shows one bike tile with a background, a title, a lock marker and the bike's picture, all driven
 * by three state fields. Every setter changes one or all of those fields and then redraws through
 * refreshViews. refreshViews picks the active or inactive background and the title visibility from
 * selected, shows the lock marker when locked, and loads the image resource that the bike type
 * supplies.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.activities.TypefaceApplier;
import com.dorrevo.bikerace.Bike.BikeType;

public class MultiplayerEquipedBikeView extends RelativeLayout
{

    private boolean selected;
    private boolean locked;
    private ImageView background;
    private ImageView bikeImage;
    private View lockView;
    private View titleView;
    /**
     * Starting with REGULAR lets a redraw caused by setIsSelected or setIslocked show an image
     * before any bike is set.
     */
    private BikeType bike = BikeType.REGULAR;
	    
	public MultiplayerEquipedBikeView(Context context)
	{
		super(context);
		inflateViews(context);
	}

	public MultiplayerEquipedBikeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		inflateViews(context);
	}
	
	private void inflateViews(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root returns this view, so the font pass below reaches every
		// inflated child.
		View v = inflater.inflate(R.layout.multiplayer_equipped_bike_view, this);
		
		titleView = findViewById(R.id.Multiplayer_EquippedBike_TextView);
		lockView = findViewById(R.id.Multiplayer_EquippedBike_Lock);
		background = (ImageView)findViewById(R.id.Multiplayer_EquippedBike_Background);
		bikeImage = (ImageView)findViewById(R.id.Multiplayer_EquippedBike_Bike);
		
		TypefaceApplier.applyFontsWithSpacing(context, v);
	}
	
	public void setBikeState(BikeType bikeType, boolean locked, boolean selected)
	{
		this.selected = selected;
		this.locked = locked;
		this.bike = bikeType;
		refreshViews();
	}
	
	public void setIslocked(boolean locked)
	{
		this.locked = locked;
        refreshViews();
	}
	
	public void setIsSelected(boolean selected)
	{
		this.selected = selected;
        refreshViews();
	}
	
	public void setBike(BikeType bikeType)
	{
		this.bike = bikeType;
        refreshViews();
	}
	
	private void refreshViews()
	{
        try
        {
            if(selected){
                background.setImageDrawable(getContext().getResources().getDrawable(R.drawable.equippedbike_bg_active));
                titleView.setVisibility(View.VISIBLE);
            }
            else{
                background.setImageDrawable(getContext().getResources().getDrawable(R.drawable.equippedbike_bg_innactive));
                // INVISIBLE rather than GONE keeps the title's space, so the tile's layout does
                // not shift when selection changes.
                titleView.setVisibility(View.INVISIBLE);
            }

            if(locked)
            {
                lockView.setVisibility(View.VISIBLE);
            }
            else{
                lockView.setVisibility(View.INVISIBLE);
            }
            // The drawable id comes from the BikeType value itself, so each type carries its own
            // picture.
            bikeImage.setImageDrawable(getContext().getResources().getDrawable(bike.getImageRes()));
        }
        catch (Exception e){

        }
	}

	public boolean getIsSelected() {
		return selected;
	}
	
}
