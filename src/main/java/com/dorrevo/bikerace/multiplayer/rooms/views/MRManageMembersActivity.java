/*
 * Lets the user pick players from a sectioned, searchable list and then, depending on the mode,
 * creates a room and adds them, adds them to an existing room, or removes them from it. The list
 * comes from restoreBackground and later gains ranking players through rankingListener.
 * MemberAdapter keeps every row in allItems and shows the filtered, sorted subset in visibleItems,
 * which getView renders. Ticking a row flips its selected flag, which moves it between the two
 * sections when the list is re-sorted, and showStartupDialog refreshes the counter. The next
 * button checks the member limit and then chains the asynchronous room calls, each ending by
 * opening another activity.
 */
package com.dorrevo.bikerace.multiplayer.rooms.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.activities.ActivityExtras;
import com.dorrevo.bikerace.activities.BitmapCache;
import com.dorrevo.bikerace.activities.BaseActivity;
import com.dorrevo.bikerace.activities.MainActivity;
import com.dorrevo.bikerace.activities.TypefaceApplier;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.multiplayer.MultiplayerHelper;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.RowItem;
import com.dorrevo.bikerace.multiplayer.RowItem.RowType;
import com.dorrevo.bikerace.multiplayer.bots.BotManager;
import com.dorrevo.bikerace.multiplayer.rooms.Membership;
import com.dorrevo.bikerace.multiplayer.rooms.Player;
import com.dorrevo.bikerace.multiplayer.rooms.Room;
import com.dorrevo.bikerace.multiplayer.rooms.RoomManager;
import com.dorrevo.bikerace.ranking.RankingManager;
import com.dorrevo.bikerace.views.LoadingButton;
import com.dorrevo.facebook.Avatar;
import com.dorrevo.facebook.manager.AvatarCache;
import com.dorrevo.facebook.manager.AvatarListener;
import com.dorrevo.facebook.manager.AvatarRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MRManageMembersActivity extends BaseActivity {
	
	/**
	 * Mode read from the launching intent; it decides which players are listed, the button label,
	 * the counter's meaning and what the next button does.
	 */
	public enum MRManageMemberType {
		CREATE,
		ADD,
		KICK
	}

	/**
	 * Per-row avatar state: the member it was loaded for, the row count at that time, whether the
	 * image arrived, and the pending cache request so it can be cancelled when the row is reused.
	 */
	private static class AvatarTag {
		public String memberId = "";
		public int itemCount = -1;
		public boolean avatarLoaded = false;
		public Object avatarCallback = null;
	}

	/**
	 * A player row; isSelectable returns false here and true for SectionItem, and the whole file
	 * uses that flag to tell members from headers.
	 */
	public class MemberItem implements RowItem {
		public MemberItem(String name, String memberId) {
			this.name = name;
			this.memberId = memberId;
			this.type = RowType.BOTTOM_ITEM;
		}
		
		public MemberItem(String name, String memberId, RowType type) {
			this.name = name;
			this.memberId = memberId;
			this.type = type;
			
		}
		
		public 	String  name;
		public 	String 	memberId;
		boolean selected;
		RowType type;
		
		@Override
		public RowType getRowType() {
			return type;
		}
		
		/**
		 * The row type is what the comparator compares against headers, so flipping it moves the
		 * member between the top and bottom sections on the next sort.
		 */
		public void setSelected(boolean selected) {
			this.selected = selected;
			if(selected) {
				type = RowType.TOP_ITEM;
			} else {
				type = RowType.BOTTOM_ITEM;
			}
		}

		@Override
		public boolean isSelectable() {
			return false;
		}

		@Override
		public boolean isEnabled() {
			return true;
		}
	}
	
	/**
	 * Section header row; hasItems is recomputed by updateSectionHeaders and drives both isEnabled
	 * and whether getView draws an empty placeholder.
	 */
	private class SectionItem implements RowItem {
		private final String 	title;
		private final RowType 	type;
		public boolean 			hasItems = true;
	    public SectionItem(String title, RowType type) {
	    	this.title = title;
	    	this.type = type;
	    }
	    public String getTitle() {
	    	return title;
	    }
		@Override
		public RowType getRowType() {
			return type;
		}
		@Override
		public boolean isSelectable() {
			return true;
		}
		@Override
		public boolean isEnabled() {
			return this.hasItems;
		}
	}

	/**
	 * visibleItems is the caller's list itself and is mutated in place by filter and sort, while
	 * allItems is the full copy that filtering draws from.
	 */
	public class MemberAdapter extends ArrayAdapter {

		private ArrayList<RowItem> allItems;
		private List<RowItem> visibleItems;

		public MemberAdapter(Context context, int resourceId, List<RowItem> items) {
			super(context, resourceId);
			visibleItems = items;
			//we need to make a new list, otherwise both visibleItems and allItems will point to the same list
			allItems = new ArrayList<RowItem>(items);
			sortAndRefresh();
		}
		
		/**
		 * Reads allItems rather than the visible rows, so a selection still counts while a search
		 * is active; keys are member ids, so each id appears once.
		 */
		public Map<String, String> getSelectedMembers() {
			Map<String, String> selectedFriends = new HashMap<String, String>();
			
			for (RowItem rowItem : allItems) {
				if(!rowItem.isSelectable()) {
					MemberItem memberItem = (MemberItem)rowItem;
					if(memberItem.selected) {
						selectedFriends.put(memberItem.memberId, memberItem.name);
					}
				}
			}
			return selectedFriends;
		}
		
		@Override
		public void addAll(Collection items) {
			allItems.addAll(items);
		}
		
		@Override
		public int getCount() {
			return visibleItems.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		public RowItem getItemAt(int position) {
			return visibleItems.get(position);
		}

		/**
		 * An empty query restores every row; otherwise headers are always kept, and a member stays
		 * when its lower-cased name contains the query or it is selected. For example, the query
		 * "bo" keeps "Bob" and "Robot" plus any selected member.
		 */
		public void filter(String query) {
			synchronized (visibleItems) {
				query = query.toLowerCase(Locale.getDefault());
				visibleItems.clear();
				if (query.length() == 0) {
					visibleItems.addAll(allItems);
				} else {
					for (RowItem item : allItems) {
						if(!item.isSelectable()) {
							MemberItem friend = (MemberItem)item;
							if (friend.name.toLowerCase(Locale.getDefault()).contains(query) || friend.selected) {
								visibleItems.add(friend);
							}
						} else {
							visibleItems.add(item);//section headers
						}
					}
				}
			}
			sortAndRefresh();
		}
		
		/**
		 * Sorting has to come before updateSectionHeaders, which assumes each header is directly
		 * followed by its own members.
		 */
		public void sortAndRefresh() {
			Collections.sort(visibleItems, memberComparator);
			updateSectionHeaders();
			notifyDataSetChanged();
		}
		
		/**
		 * Walks the sorted rows; each header counts the members up to the next header. For
		 * example, [SELECTED, BIKE RACE FRIENDS, m1, m2] gives SELECTED a count of 0, so hasItems
		 * is false, and the second header a count of 2.
		 */
		private void updateSectionHeaders() {
			synchronized (visibleItems) {
				Iterator<RowItem> it = visibleItems.iterator();
				RowItem currentItem = it.next();
				RowItem nextItem = null;
				while (currentItem != null && currentItem.isSelectable()) {
					nextItem = null;
					int itemCount = 0;
					while(it.hasNext()) {
						nextItem = it.next();
						if(nextItem.isSelectable()) {
							break;
						} else {
							itemCount++;
						}
					}
					((SectionItem)currentItem).hasItems = true;
					if(itemCount == 0) {
						((SectionItem)currentItem).hasItems = false;
					}
					currentItem = nextItem;
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowItem rowItem = getItemAt(position);

			if (!rowItem.isSelectable()) {
				MemberView view = null;

				// A recycled header view is a plain View, so the cast throws; the exception is
				// swallowed and view stays null, so a fresh MemberView is built.
				try {
					view = (MemberView)convertView;
				} catch (Exception e) {
				}

				// Drawing Friend Row
				MemberItem item = (MemberItem)rowItem;

				if (view == null) {
					// The listener looks up the row by the index passed here; recycled rows get
					// their current index through setIndex below.
					MemberView row = new MemberView(getContext(), item, item.selected, position, new MemberView.MemberViewListener() {
						
						@Override
						public void onSelectionChanged(boolean selected,
								int friendIndex) {
							final RowItem rowItem = getItemAt(friendIndex);
							if(!rowItem.isSelectable()) {
								MemberItem item = (MemberItem)rowItem;
								// Selecting updates the counter and re-sorts at once; clearing the
								// search text fires the TextWatcher, which reruns filter with an
								// empty query so every row shows again.
								item.setSelected(selected);
								showStartupDialog();
								sortAndRefresh();
								if(searchView != null) {
									searchView.setText(""); //clear out search query to see the list of changes
								}
							}
						}
					});
					
					MRManageMembersActivity.this.setDefaultLayoutFont(row);
					view = row;
				} else {
					MemberView row = view;
					row.setFriend(item);
					row.setSelected(item.selected);
					row.setIndex(position);
					row.update();
				}

				if (view.getTag() == null) {
					view.setTag(new AvatarTag());
				}
				final AvatarTag avatarTag = (AvatarTag)view.getTag();
				if (avatarTag.memberId == item.memberId && avatarTag.itemCount == getCount() && avatarTag.avatarLoaded) {
					// No need to reload the avatar
					return view;
				}
				AvatarCache avatarCache = AvatarCache.getInstance();
				// Cancels the load started for the member this recycled row showed before, so a
				// late image can't land on the wrong row.
				if (avatarTag.avatarCallback != null) {
					avatarCache.cancel((AvatarRequest)((AvatarTag)view.getTag()).avatarCallback);
				}
				avatarTag.memberId = item.memberId;
				avatarTag.itemCount = getCount();
				avatarTag.avatarLoaded = false;
				view.setTag(avatarTag);

				// Default value
				view.setAvatarImage(null);
				// avatarsEnabled is false during a fling, so rows drawn mid-fling keep the blank
				// avatar.
				if (!avatarsEnabled) {
					return view;
				}
				try {
					// the local player and bots get no avatar download
					if (!MultiplayerHelper.isGuestPlayer(item.memberId) && !BotManager.isBotId(item.memberId)) {
						Avatar avatar = avatarCache.getAvatar(item.memberId, true);
						// Cache miss: loads asynchronously and posts the result onto the row view,
						// so the image and tag are updated on the UI thread.
						if (avatar == null || avatar.getBitmap() == null) {
							final MemberView rowView = view;
							avatarTag.avatarCallback = new AvatarListener() {
								
								@Override
								public void onAvatarLoaded(final Avatar avatar, boolean needToFinish) {
									rowView.post(new Runnable() {
										@Override
										public void run() {
											if (avatar != null) {
												rowView.setAvatarImage(avatar.getBitmap());
												AvatarTag tag = (AvatarTag)rowView.getTag();
												tag.avatarLoaded = true;
												rowView.setTag(tag);
											}
										}
									});
								}
							};
							avatarCache.loadAvatar(item.memberId, true, (AvatarListener)avatarTag.avatarCallback, getContext());
						}
						else {
							view.setAvatarImage(avatar.getBitmap());
							avatarTag.avatarLoaded = true;
						}
					}
				} catch (Exception ex) {
					ErrorReporter.getInstance().reportError(getClass().getName(), "getView", ex);
				} catch (Error err) {
					ErrorReporter.getInstance().reportError(getClass().getName(), "getView", err);
					throw err;
				}
				view.setTag(avatarTag);
				return view;
			} else {
				SectionItem sectionItem = (SectionItem)rowItem;
				Context context = getContext();
				// Section header View
				View view = null;


				// A header with no members is drawn as an empty View, so an empty section shows no
				// title.
				if(!sectionItem.hasItems) {
					view = new View(context);
				} else {
					LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.multiplayer_room_friends_section_header_view, null);
					TextView sectionTitle = (TextView)view.findViewById(R.id.MR_SectionHeader_Title);
					
					if (sectionTitle != null) {
						sectionTitle.setText(sectionItem.getTitle());
					}
					
					sectionTitle.setBackgroundResource(0);
					
					MRManageMembersActivity.this.setDefaultLayoutFont(view);
				}
				return view;
			}
		}

		/**
		 * Together with isEnabled these make no row clickable through the ListView; selection is
		 * handled only by the MemberView listener.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int arg0) {
			return false;
		}
	}

	private EditText 		searchView;
	private MemberAdapter 	adapter;
	private TextView 		countView;

	private String roomName;

	private Room room;
	
	private MRManageMemberType mode;
	
	private LoadingButton nextButton;
	
	/**
	 * The button stays disabled for as long as a request is outstanding, so the next action can't
	 * be sent twice.
	 */
	protected void setLoading(boolean loading) {
		nextButton.setEnabled(!loading);
		nextButton.setLoading(loading);
	}


	
	/**
	 * In CREATE mode back returns to MRNewGroupActivity; in the other modes it reopens the room
	 * with the force-update flag set.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mode == MRManageMemberType.CREATE) {
				checkStartupDialog();
			} else {
				openRoom(true);
			}
		}
	};
	
	@Override
	protected void onExitRequested() {
		backClickListener.onClick(null);
	}

	/**
	 * Hides the keyboard and disables the button before any request. KICK removes the selected
	 * members directly; otherwise applyBackground checks the limit, and then ADD adds to the
	 * existing room while CREATE first creates a room. Over the limit, the button is re-enabled
	 * and the max-members dialog is shown.
	 */
	private View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
			
			setLoading(true);
			if(mode == MRManageMemberType.KICK) {
				returnToMainActivity();
			} else if(applyBackground()) {
				if(mode == MRManageMemberType.ADD) {
					flushHttpCache();
				} else {
					installHttpCache();
				}
			} else {
				setLoading(false);
				openDialog(DialogType.MAX_MEMBERS.ordinal());
			}
		}
	};
		

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// -1: no scroll state seen yet
		private int lastScrollState = -1;
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == lastScrollState) {
				return;
			}
			lastScrollState = scrollState;
			if (scrollState == SCROLL_STATE_FLING) {
				avatarsEnabled = false;
			}
			else {
				avatarsEnabled = true;
			}
		}
	};
	
	/**
	 * Read by getView; written only by the scroll listener.
	 */
	public boolean avatarsEnabled = true;
	
	/**
	 * Shared by every sort the adapter does.
	 */
	private Comparator<RowItem> memberComparator = new Comparator<RowItem>() {
		@Override
		public int compare(RowItem lhs, RowItem rhs) {
			return compareItems(lhs, rhs);
		}
		
		public int compareItems(RowItem lhs, RowItem rhs) {
			// When a header is involved, order comes from RowType ordinals, so the layout of
			// headers and members depends on the declaration order of RowType.
			if(lhs.isSelectable() || rhs.isSelectable()) {
				return compareTypes(lhs.getRowType(), rhs.getRowType());
			}

			MemberItem lhsItem = (MemberItem)lhs;
			MemberItem rhsItem = (MemberItem)rhs;
			
			// Among members, selected ones come first, then names are compared ignoring case, with
			// ties broken case-sensitively. For example, "Alice" sorts before "alice" because 'A'
			// is 65 and 'a' is 97.
			if (lhsItem.selected == rhsItem.selected) {
				int comparison = String.CASE_INSENSITIVE_ORDER.compare(lhsItem.name, rhsItem.name);
				if(comparison == 0) {
					comparison = lhsItem.name.compareTo(rhsItem.name);
				}
				return comparison;
			} else if(lhsItem.selected && !rhsItem.selected) {
				return -1;
			} else {
				return 1;
			}
		}
		
		private int compareTypes(RowType lhs, RowType rhs) {
			Integer lhsInt = Integer.valueOf(lhs.ordinal());
			Integer rhsInt = Integer.valueOf(rhs.ordinal());
			return lhsInt.compareTo(rhsInt);
		}
	};
	
	/**
	 * Always starts with the two headers. KICK lists the room's REGULAR memberships, CREATE lists
	 * every friend with a non-null id and name, and ADD lists only friends who are not already in
	 * the room.
	 */
	private ArrayList<RowItem> restoreBackground() {
		ArrayList<RowItem> items = new ArrayList<RowItem>();
		items.add(new SectionItem("SELECTED", RowType.TOP_HEADER));
		items.add(new SectionItem("BIKE RACE FRIENDS", RowType.BOTTOM_HEADER));
		
		
		if(mode == MRManageMemberType.KICK) {
			for (Membership membership : room.getMemberships()) {
				if(membership.getType() == Membership.MembershipType.REGULAR) {
					items.add(new MemberItem(membership.getPlayer().getName(), 
							 membership.getUserId()));
				}
			}
		} else if(mode == MRManageMemberType.CREATE) {
			MultiplayerManager mpManager = MultiplayerManager.getInstance();
			Map<String, String> friends = mpManager.getFriends();

			for (String fbId : friends.keySet()) {
				if(fbId != null && friends.get(fbId) != null) {
					items.add(new MemberItem(friends.get(fbId), 
							fbId));
				}
			}
		} else {
			MultiplayerManager mpManager = MultiplayerManager.getInstance();
			Map<String, String> friends = mpManager.getFriends();
			
			for (String fbId : friends.keySet()) {
				if(fbId != null && friends.get(fbId) != null) {
					if(!isMemberOfRoom(fbId)) {
						items.add(new MemberItem(friends.get(fbId), 
								fbId));
					}
				}
			}
		}

		return items;
	}
	
	/**
	 * Compares each membership's player id with the given id and returns at the first match.
	 */
	private boolean isMemberOfRoom(String fbId) {
		List<Membership> members = room.getMemberships();
		for (Membership membership : members) {
			if(membership.getPlayer().getId().equals(fbId)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Adds ranked players who are absent from the friends map as extra rows, skipping room members
	 * in ADD mode and adding none in KICK mode. The adapter lists are
	 * changed only inside runOnUiThread, on the thread where getView reads them, and filter("")
	 * then rebuilds and re-sorts the visible rows.
	 */
	RankingManager.RankingListener rankingListener = new RankingManager.RankingListener() {
		@Override
		public void onRankingsUpdated(Map<String, RankingManager.RankingInfo> middleRank) {
			Map<String, String> friends = MultiplayerManager.getInstance().getFriends();
		
			final List<RowItem> items = new LinkedList<RowItem>();
			
			for (String userId : middleRank.keySet()) {
				if(userId != null && middleRank.get(userId) != null && friends.get(userId) == null
						&& mode != MRManageMemberType.KICK && (mode != MRManageMemberType.ADD || !isMemberOfRoom(userId))) {
					MemberItem item = new  MemberItem(middleRank.get(userId).name, userId);
					items.add(item);
				}
			}
			
			MRManageMembersActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.addAll(items);
					adapter.notifyDataSetChanged();
					adapter.filter("");
				}
			});
		}
	};
		@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiplayer_room_invite_friends);
		TypefaceApplier.applyFonts(this, getWindow().getDecorView().getRootView());
		
		Bundle extras = getIntent().getExtras();
		ActivityExtras.ExtrasReader extrasReader = new ActivityExtras.ExtrasReader(extras);
		String roomId = extrasReader.getRoomId();
		roomName = extrasReader.getRoomName();
		mode = extrasReader.getMemberType();
	
		// The room is looked up by the id from the extras; CREATE mode replaces it with the newly
		// created room in installHttpCache.
		room = RoomManager.getInstance().getPlayer().findRoom(roomId);
		countView = (TextView)findViewById(R.id.MR_Invite_Friends_CountView);
		
		// The item list is built after mode and room are set, because restoreBackground depends on
		// both.
		adapter = new MemberAdapter(this, 0, restoreBackground());
		
		ListView list = (ListView)findViewById(R.id.MR_Invite_Friends_ListView);
		list.setClickable(true);
		list.setAdapter(adapter);
		list.setDividerHeight(0);
		
		RankingManager.getInstance().addListener(rankingListener);

		findViewById(R.id.MR_Invite_Friends_ButtonBack).setOnClickListener(backClickListener);
		
		nextButton = (LoadingButton) findViewById(R.id.MR_Invite_Friends_ButtonNext);
		nextButton.setOnClickListener(nextClickListener);
		
		TextView nextText = (TextView)findViewById(R.id.MR_Invite_Friends_ButtonNextText);
		TextView titleText = (TextView)findViewById(R.id.MR_Invite_Friends_Title);
		if(mode == MRManageMemberType.KICK) {
			nextText.setText("KICK");
			titleText.setText("KICK MEMBERS");
		} else if(mode == MRManageMemberType.ADD) {
			nextText.setText("ADD");
		}
		
		searchView = (EditText)findViewById(R.id.MR_Invite_Friends_SearchView);
		searchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				String query = searchView.getText().toString().toLowerCase(Locale.getDefault());
				adapter.filter(query);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
		// Runs after nextButton and countView exist; with nothing selected yet it shows the
		// starting count and leaves the next button disabled.
		showStartupDialog();
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
	}

	/**
	 * The ranking listener added in onCreate goes with the screen.
	 */
	@Override
	public void onDestroy() {
		RankingManager.getInstance().removeListener(rankingListener);
		super.onDestroy();
	}

	@Override
	protected BitmapCache.BackgroundType createBackground() {
		return null;
	}

	@Override
	protected boolean handleDialogAction(String tag) {
		return false;
	}

	@Override
	protected View getContentView() {
		return null;
	}

	/**
	 * The base class gets the first chance at the id; only MAX_MEMBERS is built here, with the
	 * configured limit in the text, and any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		if (dialog != null)	return dialog;

		ConfirmDialog confirmDialog = null;
		if (id == DialogType.MAX_MEMBERS.ordinal()) {
			int maxMembers = RoomManager.getInstance().getConfig().getMaxParticipants();
			confirmDialog = new ConfirmDialog(this, String.format("You can't have a group with more than %d members", maxMembers), "OK", null);
		}

		return confirmDialog;
	}

	/**
	 * Updates the counter text and enables next only when at least one member is selected. In
	 * CREATE mode the creator adds one; in ADD mode the current memberships are added. For
	 * example, a limit of 10, a room with 3 members and 2 selected show "5/10".
	 */
	private void showStartupDialog() {
		int selected = adapter.getSelectedMembers().size();
		int maxMembers;
		int currentMembers;
		if(mode == MRManageMemberType.KICK) {
			// all rows minus the two section headers
			maxMembers = adapter.allItems.size() - 2;
			currentMembers = selected;
		} else {
			maxMembers = RoomManager.getInstance().getConfig().getMaxParticipants();
			if(mode == MRManageMemberType.CREATE) {
				currentMembers = selected + 1;
			} else {
				currentMembers = room.getMemberships().size() + selected;
			}
		}

		countView.setText(String.format("%d/%d", currentMembers, maxMembers));
		nextButton.setEnabled(selected > 0);
	}
	
	/**
	 * Returns whether the resulting group fits the configured limit. For example, with a limit of
	 * 8, CREATE with 7 selected gives 7 + 1 = 8, which passes, while 8 selected gives 9, which
	 * fails.
	 */
	public boolean applyBackground() {
		int members;
		int availableMembers = RoomManager.getInstance().getConfig().getMaxParticipants();
		if(mode == MRManageMemberType.CREATE) {
			members = adapter.getSelectedMembers().size() + 1;
		} else {
			members = adapter.getSelectedMembers().size() + room.getMemberships().size();
		}
		
		return members <= availableMembers;
	}


	private void checkStartupDialog() {
		Intent intent = new Intent();

		intent.setClass(this, MRNewGroupActivity.class);
		startActivityAndFinish(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
	}


	/**
	 * useGift is passed on as the force-update-landing-info extra; the current activity finishes
	 * so it is not left on the back stack.
	 */
	private void openRoom(boolean useGift) {
		ActivityExtras.ExtrasBuilder	builder = new ActivityExtras.ExtrasBuilder().setMRRoomId(room.getRoomId()).setMRForceUpdateLandingInfo(useGift);
		
		Bundle extras = builder.getBundle();
		Intent intent = new Intent();
		intent.setClass(this, MRRoomActivity.class);
		intent.putExtras(extras);
		startActivityInternal(intent, R.anim.hold, R.anim.hold);
		overridePendingTransition(R.anim.hold, R.anim.hold);
		finish();
	}
	
	/**
	 * Opens MainActivity on the multiplayer main menu with this room's id and finishes the current
	 * activity.
	 */
	private void showGiftCardDialog() {
		ActivityExtras.ExtrasBuilder builder = new ActivityExtras.ExtrasBuilder().setMRRoomId(room.getRoomId()).setMainFragment(MainActivity.MenuScreen.MULTIPLAYER_MAIN);
		Bundle extras = builder.getBundle();
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.putExtras(extras);
		startActivityInternal(intent, R.anim.hold, R.anim.hold);
		overridePendingTransition(R.anim.fade_in_transiction, R.anim.fade_out_transiction);
		finish();
	}
	
	/**
	 * Used after a room is created: it refreshes the room and then opens it without the
	 * force-update flag. On error it shows the server message, and confirming goes to
	 * MainActivity.
	 */
	private void clearBackground() {
		room.refresh(new Room.RefreshCallback() {
			@Override
			public void onSuccess(Room room) {
				openRoom(false);
			}

			@Override
			public void onError(int code, final String message) {
				MRManageMembersActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MRManageMembersActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ConfirmDialog confirmDialog = new ConfirmDialog(MRManageMembersActivity.this, 
										message, "OK", new ConfirmDialog.MessageDialogListener() {

									@Override
									public void onConfirm() {
										showGiftCardDialog();
									}
								});
								confirmDialog.show();
							}

						});
					}
				});
			}
		});
	}

	/**
	 * Starts a Facebook or anonymous sign-in when the player is not signed in, then creates the
	 * room named in the extras. On success the new room is stored in the field before
	 * flushHttpCache, which reads room.
	 */
	private void installHttpCache() {
		MultiplayerManager mpManager = MultiplayerManager.getInstance();
		final Player player = RoomManager.getInstance().getPlayer();
		if (!player.isSignedIn()) {
			if (mpManager.isLoggedIn()) mpManager.signIn(mpManager.getFacebookId(), AvatarCache.getInstance().getAccessToken(), true);
			else mpManager.loginAnonymously();
		}
		
		final Player.RoomCallback roomCallback = new Player.RoomCallback() {
					@Override
					public void onSuccess(Room room) {
						MRManageMembersActivity.this.room = room;
						flushHttpCache();
					}

					@Override
					public void onError() {
						runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								setLoading(false);
								Toast.makeText(MRManageMembersActivity.this, " Failed to create a group ", Toast.LENGTH_LONG).show();
							};
						});
					}
				};
		// The room is asked for once the player is registered, which the server needs first.
		player.createPlayer(new Player.CreatePlayerCallback() {
			@Override
			public void onSuccess() {
				player.createRoom(roomName, roomCallback);
			}

			@Override
			public void onError() {
				roomCallback.onError();
			}
		});
	}

	/**
	 * Sends the selected id-to-name map. On success, CREATE goes on to refresh the new room, while
	 * ADD shows a toast and opens the room; on failure the button is re-enabled.
	 */
	private void flushHttpCache() {
		room.addMemberships(adapter.getSelectedMembers(), new Room.MembershipsAddCallback() {
			
			@Override
			public void onSuccess(List<Membership> memberships) {
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						if(mode == MRManageMemberType.CREATE) {
							clearBackground();
						} else {
							Toast.makeText(MRManageMembersActivity.this, "Members added", Toast.LENGTH_LONG).show();
							openRoom(true);
						}
					};
				});
			}
			
			@Override
			public void onError() {
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						setLoading(false);
						Toast.makeText(MRManageMembersActivity.this, "Failed to add members", Toast.LENGTH_LONG).show();
					};
				});
			}
		});
	}

	/**
	 * Removes the memberships of the selected members from the room; on success the room is reopened
	 * with the force-update flag, and on failure the button is re-enabled and a toast is shown.
	 */
	private void returnToMainActivity() {		
		ArrayList<String> membershipIds = new ArrayList<String>();
		for (Membership membership : room.getMemberships()) {
			if (adapter.getSelectedMembers().containsKey(membership.getUserId())) {
				membershipIds.add(membership.getId());
			}
		}
		room.removeMemberships(membershipIds, new Room.RemoveMembershipsCallback() {
			
			@Override
			public void onSuccess() {
				openRoom(true);
			}
			
			@Override
			public void onError() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setLoading(false);
						Toast.makeText(MRManageMembersActivity.this, "Failed to remove Members", Toast.LENGTH_LONG).show();
					};
				});
			}
		});
	}
	
}
