/*
 * Builds the dialog shown for a locked world, in one of two forms chosen once in the constructor.
 * The VIP form has three subscription buttons; the standard form has multiplayer, random and
 * unlock buttons plus a notification badge. Both forms share the title, thumbnail, cancel button
 * and an unlock-conditions panel with two row slots. The first requirement present fills the top
 * slot, and each later one overwrites the bottom slot. Each setup method binds everything onto a
 * freshly inflated layout, applies fonts, and then sets that layout as the content view.
 */
package com.dorrevo.bikerace.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.activities.TypefaceApplier;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.track.WorldCatalog;
import com.dorrevo.bikerace.vip.VipManager;
import com.dorrevo.bikerace.views.NotificationBadge;

public class WorldDialog extends BaseDialog {

	/**
	 * These hold the dismissing wrappers built in bindWorldButtons. They are assigned only in the
	 * standard form and stay null in the VIP form.
	 */
	private View.OnClickListener multiplayerClick;
    private View.OnClickListener randomClick;
    private View.OnClickListener unlockClick;

	/**
	 * forceLayout selects the VIP form. In that form randomClick, multiplayerClick, unlockClick
	 * and showUnlock are ignored; in the standard form the weekly, monthly and yearly listeners
	 * and source are ignored.
	 */
	public WorldDialog(boolean forceLayout, final Context context, final int canUnlokWithGC, int gc, final int canUnlockWithPlayerwins, int playerwins, 
    		final int canUnlockWithMultiplayerGames, final int multiplayerGames, final int canUnlockWithMultiplayerFriends, final int multiplayerFriends, final boolean hasSilverBike, final boolean isSilverBikeLocked,
    		final boolean hasNinjaBike, final boolean isNinjaBikeLocked, final boolean hasLRHBike, final boolean isLRHBikeLocked, final int worldId, final boolean showUnlock, final View.OnClickListener randomClick, final View.OnClickListener multiplayerClick, View.OnClickListener unlockClick,
            final View.OnClickListener weeklyListener, final View.OnClickListener monthlyListener, final View.OnClickListener yearlyListener, String source) {
		super(context, R.style.CustomDialogTheme);
		
		if (forceLayout) {
			setupVipWorldLayout(context, worldId, canUnlokWithGC, gc, canUnlockWithPlayerwins, playerwins,
                    canUnlockWithMultiplayerGames, multiplayerGames, canUnlockWithMultiplayerFriends, multiplayerFriends,
                    hasSilverBike, isSilverBikeLocked, hasNinjaBike, isNinjaBikeLocked, hasLRHBike, isLRHBikeLocked,
                    weeklyListener, monthlyListener, yearlyListener, source);
		}
		else {
			setupWorldLayout(context, canUnlokWithGC, gc, canUnlockWithPlayerwins, playerwins, canUnlockWithMultiplayerGames,
                    multiplayerGames, canUnlockWithMultiplayerFriends, multiplayerFriends, hasSilverBike, isSilverBikeLocked,
                    hasNinjaBike, isNinjaBikeLocked, hasLRHBike, isLRHBikeLocked, worldId, showUnlock, randomClick, multiplayerClick, unlockClick);
		}
	}
	
	private void setupVipWorldLayout(Context context, final int worldId, final int canUnlokWithGC, int gc, final int canUnlockWithPlayerwins, int playerwins,
			final int canUnlockWithMultiplayerGames, final int multiplayerGames, final int canUnlockWithMultiplayerFriends, final int multiplayerFriends, 
			final boolean hasSilverBike, final boolean isSilverBikeLocked, final boolean hasNinjaBike, final boolean isNinjaBikeLocked, 
			final boolean hasLRHBike, final boolean isLRHBikeLocked, final View.OnClickListener weeklyListener, final View.OnClickListener monthlyListener, 
			final View.OnClickListener yearlyListener, String source) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The VIP form's layout is expected to hold the same title, thumbnail, condition and
		// cancel ids as the standard one, because the shared bind methods look them up.
		View dialogLayout = inflater.inflate(R.layout.vip_world_locked_dialog, null);
		
		bindTitle(context, dialogLayout, worldId);
		bindThumbnail(context, dialogLayout, worldId);
		bindConditions(context, dialogLayout, canUnlokWithGC, gc, 
				canUnlockWithPlayerwins, playerwins, 
				canUnlockWithMultiplayerGames, multiplayerGames, 
				canUnlockWithMultiplayerFriends, multiplayerFriends,
				hasSilverBike, isSilverBikeLocked, hasNinjaBike, 
				isNinjaBikeLocked, hasLRHBike, isLRHBikeLocked);
		// Unlike the standard form, the VIP form binds no world buttons and no badge.
		bindVipButtons(dialogLayout, weeklyListener, monthlyListener, yearlyListener, source);
		bindCancel(dialogLayout);
		
		TypefaceApplier.applyFontsWithSpacing(context, dialogLayout);
		setContentView(dialogLayout);
	}

	private void setupWorldLayout(Context context, final int canUnlokWithGC, int gc, final int canUnlockWithPlayerwins, int playerwins,
			final int canUnlockWithMultiplayerGames, final int multiplayerGames, final int canUnlockWithMultiplayerFriends, final int multiplayerFriends, 
			final boolean hasSilverBike, final boolean isSilverBikeLocked, final boolean hasNinjaBike, final boolean isNinjaBikeLocked, 
			final boolean hasLRHBike, final boolean isLRHBikeLocked, final int worldId, final boolean showUnlock, 
			final View.OnClickListener randomClick, final View.OnClickListener multiplayerClick, View.OnClickListener unlockClick) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inflater.inflate(R.layout.world_locked_dialog, null);
		
		bindTitle(context, dialogLayout, worldId);
		bindThumbnail(context, dialogLayout, worldId);
		bindConditions(context, dialogLayout, canUnlokWithGC, gc, 
				canUnlockWithPlayerwins, playerwins, 
				canUnlockWithMultiplayerGames, multiplayerGames, 
				canUnlockWithMultiplayerFriends, multiplayerFriends,
				hasSilverBike, isSilverBikeLocked, hasNinjaBike, 
				isNinjaBikeLocked, hasLRHBike, isLRHBikeLocked);
		bindWorldButtons(dialogLayout, multiplayerClick, randomClick, unlockClick, showUnlock);
		bindCancel(dialogLayout);
		// The badge is bound only in this form, since only this layout is looked up for the badge
		// id.
		bindBadge(dialogLayout);
		
		TypefaceApplier.applyFontsWithSpacing(context, dialogLayout);
		setContentView(dialogLayout);
	}
		
	private void bindTitle(Context context, View dialogLayout, final int worldId) {
		TextView title = (TextView)dialogLayout.findViewById(R.id.WLD_Dialog_Title);
		// The world name comes from WorldCatalog, but the surrounding sentence is a fixed English
		// format string rather than a string resource.
		title.setText(String.format("%s is locked", WorldCatalog.getWorldName(context, worldId)));
	}
	
	private void bindThumbnail(Context context, View dialogLayout, final int worldId) {
		ImageView background = (ImageView)dialogLayout.findViewById(R.id.WLD_Thumbnail_image);
		background.setImageResource(WorldCatalog.getWorldThumbnail(context, worldId));		
	}
	
	/**
	 * Fills the two condition slots in a fixed priority order: GC, player wins, multiplayer games,
	 * multiplayer friends, silver bike, ninja bike, hog bike. Numeric conditions count only when
	 * their threshold is above zero; bike conditions count when their has flag is true.
	 */
	private void bindConditions(Context context, View dialogLayout, final int canUnlokWithGC, int gc, 
			final int canUnlockWithPlayerwins, int playerwins, 
			final int canUnlockWithMultiplayerGames, final int multiplayerGames, 
			final int canUnlockWithMultiplayerFriends, final int multiplayerFriends,
			final boolean hasSilverBike, final boolean isSilverBikeLocked,
			final boolean hasNinjaBike, final boolean isNinjaBikeLocked,
			final boolean hasLRHBike, final boolean isLRHBikeLocked) {
		// Top condition slot
		View topLayout = dialogLayout.findViewById(R.id.WLD_Top_Condition_Layout);
		TextView topMessage = (TextView)dialogLayout.findViewById(R.id.WLD_Top_Condition_Message);
		TextView topCount = (TextView)dialogLayout.findViewById(R.id.WLD_Top_Condition_Count);
		View topCountLayout = dialogLayout.findViewById(R.id.WLD_Top_Condition_Count_Layout);
		View topCheck = dialogLayout.findViewById(R.id.WLD_Top_Condition_Check);
		View topStar = dialogLayout.findViewById(R.id.WLD_Top_Condition_Star);
		// The top row hides a separate count container when it is complete, so its count text
		// stays inside a layout that can disappear as a whole.
		ConditionRow topConditionRow = new ConditionRow(topMessage, topCount, topCountLayout, topCheck, topLayout);
		
		// Bottom condition slot
		View bottomLayout = dialogLayout.findViewById(R.id.WLD_Bottom_Layout);
		TextView bottomMessage = (TextView)dialogLayout.findViewById(R.id.WLD_Bottom_Condition_Message);
		TextView bottomCount = (TextView)dialogLayout.findViewById(R.id.WLD_Bottom_Condition_Count);
		View bottomCheck = dialogLayout.findViewById(R.id.WLD_Bottom_Condition_Check);
		// The bottom row passes its count text as its own count layout, so completing a bottom
		// condition hides the count text itself.
		ConditionRow bottomConditionRow = new ConditionRow(bottomMessage, bottomCount, bottomCount, bottomCheck, bottomLayout);
		
		Resources res = context.getResources();

		// Starts on the top slot and switches to the bottom slot after the first condition
		// written. Every later condition lands on the same bottom row. Example: GC 30, wins 5 and
		// a silver bike give GC on top, then wins on the bottom, which the silver bike then
		// overwrites.
		ConditionRow conditionRow = topConditionRow;
		if (canUnlokWithGC > 0) {
			// The star appears only when a GC condition exists, and that condition is always the
			// one placed in the top slot.
			topStar.setVisibility(View.VISIBLE);
			// Example: canUnlokWithGC 30 and gc 12 give "(12/30)", not complete. With gc 30 or
			// more the row is complete, so the count is hidden and the check is shown.
			conditionRow.update(String.format(res.getString(R.string.World_UnlockDialogBasicCondition), canUnlokWithGC), 
								String.format("(%d/%d)", gc, canUnlokWithGC), gc >= canUnlokWithGC);
			conditionRow = bottomConditionRow;
		}
		if (canUnlockWithPlayerwins > 0) {
			// The trailing argument is a plural suffix: a threshold of 1 gives an empty string and
			// 3 gives "s".
			conditionRow.update(String.format(res.getString(R.string.World_UnlockDialogExtraConditionMultiWins), canUnlockWithPlayerwins, (canUnlockWithPlayerwins > 1) ? "s" : ""), 
								String.format("(%d/%d)", playerwins, canUnlockWithPlayerwins), playerwins >= canUnlockWithPlayerwins);
			conditionRow = bottomConditionRow;
		}
		
		if (canUnlockWithMultiplayerGames > 0) {
			conditionRow.update(String.format(res.getString(R.string.World_UnlockDialogExtraConditionMultiGames), canUnlockWithMultiplayerGames, (canUnlockWithMultiplayerGames > 1) ? "s" : ""), 
								String.format("(%d/%d)", multiplayerGames, canUnlockWithMultiplayerGames), multiplayerGames >= canUnlockWithMultiplayerGames);
			conditionRow = bottomConditionRow;
		}
		
		if (canUnlockWithMultiplayerFriends > 0) {
			conditionRow.update(String.format(res.getString(R.string.World_UnlockDialogExtraConditionMultiFriends), canUnlockWithMultiplayerFriends, (canUnlockWithMultiplayerFriends > 1) ? "s" : ""), 
								String.format("(%d/%d)", multiplayerFriends, canUnlockWithMultiplayerFriends), multiplayerFriends >= canUnlockWithMultiplayerFriends);
			conditionRow = bottomConditionRow;
		}
		
		if (hasSilverBike) {
			// Bike conditions show a literal "Locked" or "Unlocked" in the count slot and count as
			// complete exactly when the bike is unlocked.
			conditionRow.update(String.format(res.getString(R.string.World_UnlockDialogExtraConditionSilverBike),
					isSilverBikeLocked?context.getString(R.string.World_Locked):context.getString(R.string.World_Unlocked)), isSilverBikeLocked?"Locked":"Unlocked", !isSilverBikeLocked);
			conditionRow = bottomConditionRow;
		}
		
		if (hasNinjaBike) {
			conditionRow.update(String.format(res.getString(R.string.World_UnlockDialogExtraConditionNinjaBike),
					isNinjaBikeLocked?context.getString(R.string.World_Locked):context.getString(R.string.World_Unlocked)), isNinjaBikeLocked?"Locked":"Unlocked", !isNinjaBikeLocked);
			conditionRow = bottomConditionRow;
		}
		
		// As the last condition, this one does not advance the slot.
		if (hasLRHBike) {
			conditionRow.update(String.format(res.getString(R.string.World_UnlockDialogExtraConditionHogBike),
					isLRHBikeLocked?context.getString(R.string.World_Locked):context.getString(R.string.World_Unlocked)), isLRHBikeLocked?"Locked":"Unlocked", !isLRHBikeLocked);
		}
	}
	
	/**
	 * Mirrors the VIP dialog's purchase buttons: each tracks the click with source, runs its
	 * listener without a null check, and then closes through onBackPressed. No shown event is
	 * tracked here.
	 */
	private void bindVipButtons(View dialogLayout, final View.OnClickListener weeklyListener, final View.OnClickListener monthlyListener, final View.OnClickListener yearlyListener, final String source) {
		TextView button1 = (TextView)dialogLayout.findViewById(R.id.Vip_WorldLockedDialog_Button1);
		TextView button2 = (TextView)dialogLayout.findViewById(R.id.Vip_WorldLockedDialog_Button2);
		TextView button3 = (TextView)dialogLayout.findViewById(R.id.Vip_WorldLockedDialog_Button3);
		
		button1.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {
				ErrorReporter.getInstance().trackVipButtonClick(source, "ButtonWeekly");
				weeklyListener.onClick(v);
				onBackPressed();
			}
		});
		button2.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {
				ErrorReporter.getInstance().trackVipButtonClick(source, "ButtonMonthly");
				monthlyListener.onClick(v);
				onBackPressed();
			}
		});
		button3.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {
				ErrorReporter.getInstance().trackVipButtonClick(source, "ButtonYearly");
				yearlyListener.onClick(v);
				onBackPressed();
			}
		});
		
		button1.setOnTouchListener(new ScaleTouchListener());
		button2.setOnTouchListener(new ScaleTouchListener());
		button3.setOnTouchListener(new ScaleTouchListener());
				
		// Prices are applied after the listeners; without prices the buttons keep their layout
		// text.
		this.bindVipPrices(button1, button2, button3);
	}
	
	private void bindVipPrices(TextView button1, TextView button2, TextView button3) {
		VipManager vip = VipManager.getInstance();
		if (vip != null && vip.hasPrices()) {
			button1.setText(vip.getSubscription0Text());
			button2.setText(vip.getSubscription1Text());
			button3.setText(vip.getSubscription2Text());
		}
	}
	
	/**
	 * Wraps each caller listener so the dialog dismisses first and the optional delegate runs
	 * afterwards; null delegates are skipped.
	 */
	private void bindWorldButtons(View dialogLayout, final View.OnClickListener multiplayerClick, final View.OnClickListener randomClick, final View.OnClickListener unlockClick, final boolean showUnlock) {		
		View multiplayerBtn = dialogLayout.findViewById(R.id.WLD_Multiplayer_Btn);
		View randomBtn = dialogLayout.findViewById(R.id.WLD_Random_Btn);
		View unlockBtn = dialogLayout.findViewById(R.id.WLD_Unlock_Btn);
		
		View multiplayerLocked = (View)dialogLayout.findViewById(R.id.WLD_Multiplayer_Locked);
		View randomLocked = (View)dialogLayout.findViewById(R.id.WLD_Random_Locked);
		
		this.multiplayerClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WorldDialog.this.dismiss();
				if (multiplayerClick != null)
					multiplayerClick.onClick(v);
			}
		};
		
		this.randomClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WorldDialog.this.dismiss();
				if (randomClick != null)
					randomClick.onClick(v);
			}
		};
		
		this.unlockClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WorldDialog.this.dismiss();
				if (unlockClick != null)
					unlockClick.onClick(v);
			}
		};
		
		// When multiplayer is disabled in the config or locked in the player's progress, the lock
		// overlays stay visible and this code attaches no click listeners to those two buttons.
		if (!GameConfig.isMultiplayerDisabled() && !GameProgress.getInstance().isMultiplayerLocked()) {
			multiplayerLocked.setVisibility(View.INVISIBLE);
			randomLocked.setVisibility(View.INVISIBLE);
			
			multiplayerBtn.setOnClickListener(this.multiplayerClick);
			randomBtn.setOnClickListener(this.randomClick);
		}
		
		// The unlock listener is attached even when the button is about to be hidden.
		unlockBtn.setOnClickListener(this.unlockClick);
		
		if (showUnlock == false) {
			// GONE, unlike the INVISIBLE used for the lock overlays, also frees the button's space
			// in the layout.
			unlockBtn.setVisibility(View.GONE);
		}
	}
	
	private void bindCancel(View dialogLayout) {
		View cancelButton = dialogLayout.findViewById(R.id.WLD_Dialog_Cancel);
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v){
				WorldDialog.this.dismiss();
			}
		});
	}
	
	private void bindBadge(View dialogLayout) {
		final NotificationBadge badge = (NotificationBadge)dialogLayout.findViewById(R.id.Multiplayer_Button_Notification_Containner);		
		// Posting defers the read until the badge's message queue runs it, so the count shown is
		// the one at that moment rather than at construction time.
		badge.post(new Runnable() {
			@Override
			public void run() {
				final int unreadMessages = MultiplayerManager.getInstance().getNotificationCount();
				badge.setNumber(unreadMessages);
			}
		});
	}
	
	/**
	 * Same pressed-scale behaviour as the VIP dialog: shrink to 95% on down, restore on up, and
	 * restore on a move that leaves the view's bounds.
	 */
	private class ScaleTouchListener implements View.OnTouchListener {
		public ScaleTouchListener() {
		}

		@Override
		public boolean onTouch(View view, MotionEvent ev) {
			switch(ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.setScaleX(0.95f);
				view.setScaleY(0.95f);
				break;
			// Falls through into the ACTION_MOVE bounds check, which after this reset can only set
			// the scale to 1.0 again.
			case MotionEvent.ACTION_UP:
				view.setScaleX(1.0f);
				view.setScaleY(1.0f);
			case MotionEvent.ACTION_MOVE: {
					Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
					if (!rect.contains(view.getLeft() + (int)ev.getX(), view.getTop() + (int)ev.getY())) {
						view.setScaleX(1.0f);
						view.setScaleY(1.0f);
					}
				}
			}
			// Not consuming the event lets the button's click listener still fire.
			return false;
		}
	}
	
	/**
	 * Groups the views of one condition slot so bindConditions can write to either slot through
	 * the same call.
	 */
	private class ConditionRow {
		TextView message;
		TextView count;
		View countLayout;
		View checkIcon;
		View layout;
		
		public ConditionRow(TextView message, TextView count, View countLayout, View checkIcon, View layout) {
			this.message = message;
			this.count = count;
			this.countLayout = countLayout;
			this.checkIcon = checkIcon;
			this.layout = layout;
		}
		
		/**
		 * Each update sets the count layout and check icon to match its own completed flag, so a
		 * later update replaces the state left by an earlier one.
		 */
		public void update(String message, String count, boolean completed) {
			if(completed) {
				countLayout.setVisibility(View.GONE);
				checkIcon.setVisibility(View.VISIBLE);
			} else {
				countLayout.setVisibility(View.VISIBLE);
				checkIcon.setVisibility(View.GONE);
			}
			this.message.setText(message);
			this.count.setText(count);
			// Only rows that receive an update are made visible here; a slot that is never used
			// keeps the visibility its layout gives it.
			layout.setVisibility(View.VISIBLE);
		}
	}
}
