/*
 * Shows a rating of zero to three stars, configured from XML attributes for count, size, theme,
 * small stars and inset spacing. The constructor reads the attributes, inflates three star images
 * and sizes them either from an explicit size or, when none is given, from the view's height once
 * onSizeChanged runs. setVisibility is pushed down to the container and to each star. resizeStars
 * hides the view while the new layout parameters apply, then restores the earlier visibility in a
 * posted task.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fastmotorrace.xgame.R;

public class ThreeStarsView extends RelativeLayout
{
    protected int starCount = 0;
    /**
     * A negative value, the default when the attribute is absent, means the stars are sized from
     * the view height instead.
     */
    protected float starWidth = 0f;
    protected float starHeight = 0f;
    protected boolean hidden = false;
    protected boolean darkTheme = false;
    protected boolean smallStars = false;
    protected boolean inset = false;
    protected View container = null;
	protected ImageView star1 = null;
	protected ImageView star2 = null;
	protected ImageView star3 = null;
	
    public ThreeStarsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        readAttributes(attrs);
        
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.three_stars_view, this);
        
        container = findViewById(R.id.ThreeStars_Container);
        star1 = (ImageView)findViewById(R.id.ThreeStars_Star1);
        star2 = (ImageView)findViewById(R.id.ThreeStars_Star2);
        star3 = (ImageView)findViewById(R.id.ThreeStars_Star3);
        
        // Set before the resize, whose posted restore brings back the visibility it found.
        setVisibility(hidden ? View.GONE : View.VISIBLE);
        
        if (starWidth > 0f && starHeight > 0f)
        {
        	resizeStars(starWidth, starHeight);
        }
        
        setStarRating(starCount);
    }
    
    public ThreeStarsView(Context context, AttributeSet attrs, int defStyle)
    {
        this(context, attrs);
    }
    
    private void readAttributes(AttributeSet attrs)
    {
    	TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.ThreeStarsView);
		// Attributes are read by position in the generated styleable array, so these indices must
		// match that array's order.
		starCount = t.getInteger(1, 0);
		starWidth = t.getDimension(3, -1f);
		starHeight = t.getDimension(2, -1f);
		hidden = t.getBoolean(4, false);
		darkTheme = t.getBoolean(5, false);
		smallStars = t.getBoolean(6, false);
		inset = t.getBoolean(0, false);
		t.recycle();
    }
    
    @Override
    public void setVisibility(int visibility)
    {
    	super.setVisibility(visibility);
    	// The children are set too, so they always match the view; this relies on the container
    	// and stars having been found first.
    	container.setVisibility(visibility);
    	star1.setVisibility(visibility);
    	star2.setVisibility(visibility);
    	star3.setVisibility(visibility);
    }
    
    // Without an explicit star size, size the stars from the view height
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	    	
    	if (starWidth < 0f && starHeight < 0f)
    	{
	    	// Each star becomes a square with side h, and the view is made four star widths wide,
	    	// so h = 40 gives 40 x 40 stars in a 160 px wide view.
	    	float newViewWidth = h;
	    	
	    	resizeStars(newViewWidth, newViewWidth);
	    	// Because of this cast, the view must sit inside a LinearLayout whenever no explicit
	    	// star size is set.
	    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)getLayoutParams();
	    	lp.width = (4 * h);
	    	setLayoutParams(lp);
	    	// A layout is requested again in a posted task, after this size pass has finished.
	    	post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
	    	});
    	}
    }

	public void resizeStars(float newWidth, float newHeight)
	{
		// Adding 0.5 before truncating rounds to the nearest pixel, so 39.6 becomes 40.
		int width = (int)(newWidth + 0.5f);
		int height = (int)(newHeight + 0.5f);
    	// Without inset, the outer stars get a top margin of a quarter of the height; with inset
    	// they get side margins of an eighth instead. For 40 px stars that is a 10 px top margin
    	// or 5 px side margins. The middle star keeps its own margins.
    	int yMargin = inset ? 0 : (height/4);
    	int xMargin = inset ? (height/8) : 0;
    	final int previousVisibility = getVisibility();
    	// The view stays invisible until the posted task restores previousVisibility after the new
    	// sizes apply.
    	setVisibility(View.INVISIBLE);

    	LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)star1.getLayoutParams();
    	lp1.setMargins(xMargin, yMargin, xMargin, 0);
    	lp1.width = width;
    	lp1.height = height;
    	star1.setLayoutParams(lp1);

    	LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)star2.getLayoutParams();
    	lp2.width = width;
    	lp2.height = height;
    	star2.setLayoutParams(lp2);

    	LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams)star3.getLayoutParams();
    	lp3.setMargins(xMargin, yMargin, xMargin, 0);
    	lp3.width = width;
    	lp3.height = height;
    	star3.setLayoutParams(lp3);
    	
    	post(new Runnable() {
			@Override
			public void run() {
				setVisibility(previousVisibility);
				requestLayout();
			}
    	});
	}
    
	public void setStarRating(int starCount) 
	{
		// Counts out of range are ignored and keep the previous rating.
		if (starCount > 3 || starCount < 0)
		{
			return;
		}
		
		// Filled stars are placed from the left. The smallStars option changes only the filled
		// image, and the theme changes only the empty one.
		int darkBackgroundStarId = R.drawable.star_fill;
		int lightBackgroundStarId = darkTheme ? R.drawable.star_empty_dark : R.drawable.star_empty_light;
		
		if (smallStars)
		{
			darkBackgroundStarId = R.drawable.star_fill_small;
		}
		
		if (starCount == 3)
		{
			star1.setImageResource(darkBackgroundStarId);
			star2.setImageResource(darkBackgroundStarId);
			star3.setImageResource(darkBackgroundStarId);
		}
		else if (starCount == 2)
		{
			star1.setImageResource(darkBackgroundStarId);
			star2.setImageResource(darkBackgroundStarId);
			star3.setImageResource(lightBackgroundStarId);
		}
		else if (starCount == 1)
		{
			star1.setImageResource(darkBackgroundStarId);
			star2.setImageResource(lightBackgroundStarId);
			star3.setImageResource(lightBackgroundStarId);
		}
		else
		{
			// A count of zero lands here and shows three empty stars.
			star1.setImageResource(lightBackgroundStarId);
			star2.setImageResource(lightBackgroundStarId);
			star3.setImageResource(lightBackgroundStarId);
		}
		
		this.starCount = starCount;
	}
}
