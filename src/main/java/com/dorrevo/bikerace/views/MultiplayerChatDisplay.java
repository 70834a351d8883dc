/*
 * Shows up to two chat messages, each with a player's name, comment and avatar, inside an inflated
 * layout. setPlayers stores both player ids, asks the shared AvatarCache to load each avatar with
 * this view as listener, and shows or hides each player's container by whether that player has a
 * message. When an avatar arrives, onAvatarLoaded posts an AvatarUpdater to the view's queue. The
 * updater compares the avatar id with the stored ids and sets the matching image.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.facebook.manager.AvatarCache;
import com.dorrevo.facebook.Avatar;
import com.dorrevo.facebook.manager.AvatarListener;

import java.util.ArrayList;
import java.util.List;

public class MultiplayerChatDisplay extends RelativeLayout implements AvatarListener {

	protected View root = null;

	protected TextView firstComment = null;
	protected TextView firstName = null;
	protected TextView secondComment = null;
	protected TextView secondName = null;
	protected ImageView firstAvatar = null;
	protected ImageView secondAvatar = null;

	protected View firstContainer = null;
	protected View secondContainer = null;

	/**
	 * These are the ids of the players currently shown. Each loaded avatar's id is compared with
	 * them to choose the image view that receives it.
	 */
	protected String firstPlayerId = null;
	protected String secondPlayerId = null;

	public MultiplayerChatDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.multiplayer_chat, this);
        this.firstAvatar = (ImageView)findViewById(R.id.MultiplayerChat_FirstPlayer_Avatar);        
        this.firstName = (TextView)findViewById(R.id.MultiplayerChat_FirstPlayer_Name);
        this.firstComment = (TextView)findViewById(R.id.MultiplayerChat_FirstPlayer_Comment);        
        this.firstContainer = findViewById(R.id.MultiplayerChat_FirstPlayer_Container);
        
        this.secondAvatar = (ImageView)findViewById(R.id.MultiplayerChat_SecondPlayer_Avatar);
        this.secondName = (TextView)findViewById(R.id.MultiplayerChat_SecondPlayer_Name);        
        this.secondComment = (TextView)findViewById(R.id.MultiplayerChat_SecondPlayer_Comment);
        this.secondContainer = findViewById(R.id.MultiplayerChat_SecondPlayer_Container);
	}
	
	public void setPlayers(String firstId, String firstPlayer, String firstMessage, String secondId, String secondPlayer, String secondMessage) {
		
		// The ids are stored before any avatar load is started, so a callback that arrives during
		// the loop can already be matched.
		this.firstPlayerId = firstId;
		this.secondPlayerId = secondId;

		List<String> playersIds = new ArrayList<String>();
		playersIds.add(firstId);
		playersIds.add(secondId);
		// Both avatars are requested even when a player has no message, so an image may be set
		// inside a hidden container.
		for (String id : playersIds) AvatarCache.getInstance().loadAvatar(id, true, this, getContext());
		
		// A null or empty message hides that player's whole container and leaves its name and
		// comment text as an earlier call left them.
		if(firstMessage!=null && !firstMessage.isEmpty())
		{
			this.firstContainer.setVisibility(VISIBLE);
			this.firstName.setText(firstPlayer);
			this.firstComment.setText(firstMessage);
		}
		else{
			this.firstContainer.setVisibility(GONE);
		}

		if(secondMessage!=null && !secondMessage.isEmpty())
		{
			this.secondContainer.setVisibility(VISIBLE);
			this.secondName.setText(secondPlayer);
			this.secondComment.setText(secondMessage);
		}
		else{
			this.secondContainer.setVisibility(GONE);
		}
	}

	@Override
	public void onAvatarLoaded(Avatar avatar, boolean fromFacebook) {
		// post queues the image update on the view's UI thread rather than touching image views
		// inside the callback. A null avatar is ignored.
		if (avatar != null) this.post(new AvatarUpdater(avatar.getBitmap(), avatar.getId()));
	}		
	
	protected class AvatarUpdater implements Runnable {
		private Bitmap bitmap = null;
		private String playerId = null;

		public AvatarUpdater(Bitmap bitmap, String playerId) {
			this.bitmap = bitmap;
			this.playerId = playerId;
		}

		@Override
		public void run() {
			if (bitmap != null) {
				// An avatar whose id matches neither current id, for example after a later
				// setPlayers replaced them, is dropped. If both ids are equal, only the first
				// image is set.
				if (playerId.equals(firstPlayerId)) {
					MultiplayerChatDisplay.this.setAvatarFirst(bitmap);
				} else if (playerId.equals(secondPlayerId)) {
					MultiplayerChatDisplay.this.setAvatarSecond(bitmap);
				}
			}
		}
	}

	public void setAvatarFirst(Bitmap avatar)
	{
		this.firstAvatar.setImageBitmap(avatar);
	}
	
	public void setAvatarSecond(Bitmap avatar)
	{
		this.secondAvatar.setImageBitmap(avatar);
	}
}
