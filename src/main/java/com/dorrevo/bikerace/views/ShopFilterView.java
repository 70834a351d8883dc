/*
 * Shows a slide-up filter panel for the shop, with one off choice and three category choices, and
 * reports changes to a FilterListener. A click on the panel toggles it by animating its y position
 * by 78% of its height. The expanded flag flips only when that animation ends, and the animating
 * flag blocks further toggles until then. Picking a different choice updates the button selection,
 * the panel background and label, toggles the panel, then notifies the listener. Picking the
 * current choice does nothing.
 */
package com.dorrevo.bikerace.views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;

public class ShopFilterView extends LinearLayout
{
	/**
	 * Fraction of the container height moved per slide; a 200 px container moves 200 * 0.78 = 156
	 * px on each toggle.
	 */
	private static float slideRatio = 0.78f;
	/**
	 * Slide duration in milliseconds, used for both directions.
	 */
	private static int animationDuration = 250;
	
	/**
	 * Callbacks fire only when the choice actually changes, after the view has already updated its
	 * own selection and label.
	 */
	public interface FilterListener
	{
		public void onFilterCleared();
		public void onTournamentsSelected();
		public void onWorldTourSelected();
		public void onRegularSelected();
	}
	
	private enum FilterType
	{
		NONE,
		TOURNAMENTS,
		WORLDTOUR,
		REGULAR
	}
	
	private View container;
	private TextView filterLabel;
	private TextView offButton;
	private TextView tournamentsButton;
	private TextView worldTourButton;
	private TextView regularButton;
	private Drawable offBackground;
	private Drawable onBackground;
	
	private FilterListener listener;
	/**
	 * Each button handler compares against this, so repeated taps on the current choice are
	 * ignored.
	 */
	private FilterType currentFilter;
	
	private OnClickListener offClickListener = new OnClickListener()
	{
		public void onClick(View view)
		{
			if (currentFilter != FilterType.NONE)
			{
				currentFilter = FilterType.NONE;
				setButtonPressedBackground(currentFilter);
				setFilterActive(false);
				// Goes through the same guarded toggle as a panel click, so nothing moves while a
				// slide is still running; passing null is fine because that handler never reads
				// its view argument.
				containerClickListener.onClick(null);
				if (listener != null)
				{
					// Called last, so the listener sees the view already showing the cleared
					// state.
					listener.onFilterCleared();
				}
			}
		}
	};
	
	private OnClickListener tournamentsClickListener = new OnClickListener()
	{
		public void onClick(View view)
		{
			if (currentFilter != FilterType.TOURNAMENTS)
			{
				currentFilter = FilterType.TOURNAMENTS;
				setButtonPressedBackground(currentFilter);
				// The three category handlers differ only in the filter value and the callback;
				// each of them turns the green FILTER ON state on.
				setFilterActive(true);
				containerClickListener.onClick(null);
				if (listener != null)
				{
					listener.onTournamentsSelected();
				}
			}
		}
	};
	
	private OnClickListener worldTourClickListener = new OnClickListener()
	{
		public void onClick(View view)
		{
			if (currentFilter != FilterType.WORLDTOUR)
			{
				currentFilter = FilterType.WORLDTOUR;
				setButtonPressedBackground(currentFilter);
				setFilterActive(true);
				containerClickListener.onClick(null);
				if (listener != null)
				{
					listener.onWorldTourSelected();
				}
			}
		}
	};
	
	private OnClickListener regularClickListener = new OnClickListener()
	{
		public void onClick(View view)
		{
			if (currentFilter != FilterType.REGULAR)
			{
				currentFilter = FilterType.REGULAR;
				setButtonPressedBackground(currentFilter);
				setFilterActive(true);
				containerClickListener.onClick(null);
				if (listener != null)
				{
					listener.onRegularSelected();
				}
			}
		}
	};
	
	/**
	 * Ignores toggles while a slide runs; otherwise it starts the opposite slide, and expanded
	 * changes only in onAnimationEnd.
	 */
	private OnClickListener containerClickListener = new OnClickListener()
	{
		public void onClick(View view)
		{
			synchronized(expanded)
			{
				if (!animating)
				{
					if (expanded)
					{
						hideContainer();
					}
					else
					{
						showContainer();
					}
				}
			}
		}
	};
	
	private boolean animating = false;
	private Boolean expanded = false;
	private Animator.AnimatorListener animatorListener;
	
	public ShopFilterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}
	
	public ShopFilterView(Context context, AttributeSet attrs, int defStyle)
	{
		this(context, attrs);
	}
	
	private void initViews(Context context)
	{
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.shop_filter, this);
		
		// One listener is shared by both slides: it marks the slide as running and flips expanded
		// when the slide finishes.
		animatorListener = new Animator.AnimatorListener()
		{	
			@Override
			public void onAnimationStart(Animator animation)
			{
				animating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation)
			{		
			}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Flipping here, rather than when the slide starts, keeps expanded matching where
				// the container actually ends up.
				expanded = !expanded;
				animating = false;
			}
			
			@Override
			public void onAnimationCancel(Animator animation)
			{
				// Only clears animating; expanded is left unchanged here.
				animating = false;
			}
		};
		
		container = findViewById(R.id.ShopFilter_Container);
		filterLabel = (TextView)findViewById(R.id.ShopFilter_Button_Label);
		offButton = (TextView)findViewById(R.id.ShopFilter_Button_Off);
		tournamentsButton = (TextView)findViewById(R.id.ShopFilter_Button_Tournaments);
		worldTourButton = (TextView)findViewById(R.id.ShopFilter_Button_WorldTour);
		regularButton = (TextView)findViewById(R.id.ShopFilter_Button_Regular);
		
		offButton.setOnClickListener(offClickListener);
		tournamentsButton.setOnClickListener(tournamentsClickListener);
		worldTourButton.setOnClickListener(worldTourClickListener);
		regularButton.setOnClickListener(regularClickListener);
		container.setOnClickListener(containerClickListener);
		
		offBackground = getResources().getDrawable(R.drawable.filter_background);
		onBackground = getResources().getDrawable(R.drawable.filter_background_green);
		
		currentFilter = FilterType.NONE;
		listener = null;
		
		// Starts with the filter off, so the off button shows as selected.
		setButtonPressedBackground(currentFilter);
	}
	
	public void setListener(FilterListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Only moves the button selection back to off. The panel background and label keep their last
	 * state, and the listener is not told.
	 */
	public void resetFilter()
	{
		currentFilter = FilterType.NONE;
		setButtonPressedBackground(currentFilter);
	}
	
	/**
	 * Switches between the green background with a white FILTER ON label and the plain background
	 * with a custom black FILTER OFF label.
	 */
	private void setFilterActive(boolean active)
	{
		if (active)
		{
			container.setBackgroundDrawable(onBackground);
			filterLabel.setText(" FILTER ON ");
			filterLabel.setTextColor(Color.WHITE);
		}
		else
		{
			container.setBackgroundDrawable(offBackground);
			filterLabel.setText(" FILTER OFF ");
			filterLabel.setTextColor(getResources().getColor(R.color.custom_black));
		}
	}
	
	/**
	 * Exactly one of the four buttons ends up selected, the one matching filterType.
	 */
	private void setButtonPressedBackground(FilterType filterType)
	{
		offButton.setSelected(filterType == FilterType.NONE);
		tournamentsButton.setSelected(filterType == FilterType.TOURNAMENTS);
		worldTourButton.setSelected(filterType == FilterType.WORLDTOUR);
		regularButton.setSelected(filterType == FilterType.REGULAR);
	}
	
	private void hideContainer()
	{
		// A positive yBy moves the container down by the slide fraction of its current height.
		// showContainer moves it up by the same amount, so a pair of toggles returns it to where
		// it started.
		container.animate().yBy(container.getHeight() * slideRatio).setDuration(animationDuration).setListener(animatorListener).start();
	}
	
	private void showContainer()
	{
		container.animate().yBy(-1.0f * container.getHeight() * slideRatio).setDuration(animationDuration).setListener(animatorListener).start();
	}
	
	/**
	 * Only opens the panel. When it is already expanded the call does nothing, and while collapsed
	 * it still passes through the animating guard.
	 */
	public void toggleContainer()
	{
		synchronized (expanded)
		{
			if (!expanded)
			{
				containerClickListener.onClick(null);
			}
		}
	} 
}
