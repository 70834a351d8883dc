/*
 * One row of a multiplayer ranking list. bindData writes the abbreviated name, the win count and
 * the rank. It picks a highlighted row background for the local player and a distinct left badge
 * for ranks 1 to 3. setAvatarImage shows a player's bitmap, or falls back to the layout's default
 * avatar when given null. That default drawable is captured from the first row constructed and
 * shared by all rows through a static field.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.util.CollationKeyFactory;

public class MultiplayerRankingItemView extends RelativeLayout{
	private ImageView avatarImage = null;
	private TextView nameText = null;
	private TextView winCountText = null;
	private TextView rankText = null;
	private ImageView backgroundImage = null;
	private ImageView leftBackground = null;
	/**
	 * Because this is shared across rows, a row given a null bitmap returns to the layout's
	 * original picture even after an earlier bitmap replaced it.
	 */
	private static Drawable defaultAvatar;

	public MultiplayerRankingItemView(Context context, ItemStyle style) {
		super(context);
		LayoutInflater layoutInflater;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.multiplayer_ranking_item_view, this);
		avatarImage = (ImageView)findViewById(R.id.MultiplayerRankingItem_Avatar_Image);
		nameText = (TextView)findViewById(R.id.MultiplayerRankingItem_Name_Text);
		winCountText = (TextView)findViewById(R.id.MultiplayerRankingItem_Win_Count);
		rankText = (TextView)findViewById(R.id.MultiplayerRankingItem_Rank);
		backgroundImage = (ImageView)findViewById(R.id.MultiplayerRankingItem_Background_Image); 
		leftBackground = (ImageView)findViewById(R.id.MultiplayerRankingItem_LeftBackGround);
		// Only the first row constructed stores its drawable, and it does so before any bitmap is
		// set, so the cached value is the layout's own image.
		if ( defaultAvatar == null ) {
			defaultAvatar = avatarImage.getDrawable();
		}
	}

	public MultiplayerRankingItemView(Context context, AttributeSet attrs, int defStyle) {
		// The attributes and style are not passed on. The row is built exactly as by the
		// two-argument constructor with DEFAULT.
		this(context, ItemStyle.DEFAULT);
	}

	public void bindData(String name, int winCount, int rank, boolean isMe){
		nameText.setText( CollationKeyFactory.abbreviateLastName(name) + " ");
		winCountText.setText(Integer.toString(winCount) + " ");
		if(isMe){
			backgroundImage.setBackgroundResource(R.drawable.multi_barra_final);
		}else{
			backgroundImage.setBackgroundResource(R.drawable.players_bg_mid_new);
		}
		rankText.setText(rank + " ");
		
		// For example, rank 2 gets ranking_left_bg_2, while rank 7 or 0 falls through to the
		// generic ranking_left_bg.
		switch ( rank )  {
			case 1: leftBackground.setBackgroundResource(R.drawable.ranking_left_bg_1);
			break;
			case 2: leftBackground.setBackgroundResource(R.drawable.ranking_left_bg_2);
			break;
			case 3: leftBackground.setBackgroundResource(R.drawable.ranking_left_bg_3);
			break;
			default: leftBackground.setBackgroundResource(R.drawable.ranking_left_bg);
			break;
		}
	}

	public void setAvatarImage(Bitmap bitmap) {
		if ( bitmap != null ) {
			avatarImage.setImageBitmap(bitmap);
		} else {
			avatarImage.setImageDrawable(defaultAvatar);
		}
	}
	
	public enum ItemStyle{
		HEADER,DEFAULT,FOOTER
	}
}
