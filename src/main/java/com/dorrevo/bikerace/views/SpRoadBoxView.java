/*
 * Shows a bike offer box with the bike's image, name, amount and price, filled in by setBike from
 * a bike type. Any exception while filling the box is reported through ErrorReporter, and the
 * whole box is hidden instead. The other setters then update single fields, the image or the text
 * color.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.worldcup.WorldCupUtils;

public class SpRoadBoxView extends RelativeLayout {
	
	private View container;
	private TextView titleView;
	private ImageView imageView;
	private TextView bikeNameView;
	private TextView amountView;
	private TextView priceView;
	private TextView slashView;

	public SpRoadBoxView(Context context, AttributeSet attrs, int defStyle)
	{
		this(context, attrs);
	}
	
	public SpRoadBoxView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.sp_road_box_view, this);
		container = v.findViewById(R.id.SpRoadBox_Container);
		titleView = (TextView)v.findViewById(R.id.SpRoadBox_Title);
		imageView = (ImageView)v.findViewById(R.id.SpRoadBox_Image);
		bikeNameView = (TextView)v.findViewById(R.id.SpRoadBox_BikeName);
		amountView = (TextView)v.findViewById(R.id.SpRoadBox_Amount);
	}
	
	public void setBike(Context context, Bike.BikeType bikeType, int amount, int price)
	{
		try 
		{
			// The price and slash views are looked up here and not in the constructor, so setColor
			// and setPrice need setBike to have run first.
			slashView = (TextView)findViewById(R.id.SpRoadBox_Slash);
			priceView = (TextView)findViewById(R.id.SpRoadBox_Price);
			String bikeNameString = "";
			if (bikeType.isWorldCup()) {
				bikeNameString = " " + WorldCupUtils.getBikeName(context, bikeType) + " ";
			} else if (bikeType.isFestival()) { 
				DebugLog.logDebug("SpRoad", "Tried to show tournaments bike");
			} else {
				bikeNameString = " " + bikeType.getName(context) + " ";
			}
			bikeNameView.setText(bikeNameString);
			imageView.setImageDrawable(context.getResources().getDrawable(bikeType.getImageRes()));
			imageView.setOnClickListener(null);
			// The amount is followed by two spaces and the price is padded by one space on each
			// side, so 5 and 300 show as "5  " and " 300 ".
			amountView.setText(amount + "  ");
			priceView.setText(" " + price + " ");
			
			// The box is shown only after every field is set, so a failure above leaves it hidden
			// by the catch.
			container.setVisibility(View.VISIBLE);
		} 
		catch (Exception e) 
		{
			ErrorReporter.getInstance().reportError(getClass().getName(), "setBike", e);
			container.setVisibility(View.GONE);
		}
	}
	
	public void setBikeImage(Context context, Bike.BikeType bikeType)
	{
		// Runs outside any try block, so a bad image resource throws to the caller instead of
		// hiding the box.
		imageView.setImageDrawable(context.getResources().getDrawable(bikeType.getImageRes()));
	}
	
	public void setColor(int color)
	{
		titleView.setTextColor(color);
		bikeNameView.setTextColor(color);
		amountView.setTextColor(color);
		priceView.setTextColor(color);
		slashView.setTextColor(color);
	}
	
	public void setAmount(int amount) {
		amountView.setText(amount + "  ");
	}
	
	public void setPrice(int price) {
		priceView.setText(" " + price + " ");
	}
}
