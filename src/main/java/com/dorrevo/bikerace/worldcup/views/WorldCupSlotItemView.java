/*
 * Shows one world-cup item as a slot row. The constructor inflates the row layout into this view
 * and caches its child views. setup then fills them from a WorldCupItem, using TimeFormatter
 * lookups for the part name and image, the flag and the country. It also reveals as many of the
 * five stars as the item's level. setup relies on the cached views, so it only works after
 * construction.
 */
package com.dorrevo.bikerace.worldcup.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.worldcup.TimeFormatter;
import com.dorrevo.bikerace.worldcup.WorldCupItem;

public class WorldCupSlotItemView extends RelativeLayout {
    private ImageView flagView;
    private TextView countryNameView;
    private ImageView partImageView;
    private TextView partTypeView;
    /**
     * The five slots are filled in order from Star1 to Star5 in initViews, and setStars depends on
     * that order and on the length of five.
     */
    private ImageView[] starViews = new ImageView[5];

    public WorldCupSlotItemView(Context context) {
        super(context);
        initViews();
    }

    public WorldCupSlotItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WorldCupSlotItemView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        String service = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(service);
        // Inflating with this view as root attaches the layout's children directly under this
        // RelativeLayout, which is why the findViewById calls below on this view find them.
        inflater.inflate(R.layout.worldcup_machine_item_view, this);

        flagView = (ImageView) findViewById(R.id.WorldCupShop_Slot_ItemView_Flag);
        countryNameView = (TextView) findViewById(R.id.WorldCupShop_Slot_ItemView_CountryName);
        partImageView = (ImageView) findViewById(R.id.WorldCupShop_Slot_ItemView_PartImage);
        partTypeView = (TextView) findViewById(R.id.WorldCupShop_Slot_ItemView_PartType);
        starViews[0] = (ImageView) findViewById(R.id.WorldCupShop_Slot_ItemView_Star1);
        starViews[1] = (ImageView) findViewById(R.id.WorldCupShop_Slot_ItemView_Star2);
        starViews[2] = (ImageView) findViewById(R.id.WorldCupShop_Slot_ItemView_Star3);
        starViews[3] = (ImageView) findViewById(R.id.WorldCupShop_Slot_ItemView_Star4);
        starViews[4] = (ImageView) findViewById(R.id.WorldCupShop_Slot_ItemView_Star5);
    }

    public void setup(WorldCupItem item) {
        Context ctx = this.getContext();

        // The bike type alone decides the flag and the country name, while the part name and image
        // are looked up from the whole item.
        Bike.BikeType type = item.getBikeType();
        partTypeView.setText(TimeFormatter.getPartTypeName(ctx, item));
        partImageView.setImageResource(TimeFormatter.getPartImageResource(item, true));
        flagView.setImageResource(TimeFormatter.getFlagResource(type));
        countryNameView.setText(TimeFormatter.getCountryName(ctx, type));
        setStars(item.getLevel());
    }

    /**
     * Star i is visible when i is at most level, so level 3 shows stars 1 to 3 and hides 4 and 5.
     * A level of 0 or less hides all stars, and a level above 5 shows all five. GONE takes the
     * hidden stars out of the layout rather than leaving blank space.
     */
    private void setStars(int level) {
        for(int i=1;i<=5;++i){
            starViews[i-1].setVisibility(i <= level ? VISIBLE : GONE);
        }
    }
}
