/*
 * Shows a tournament's result screen: the ranking list, a ten-slot prize bar with filled chests
 * and place markers, and an open-chest button that starts a reward claim. A claim goes through
 * FestSession and comes back on tournamentListener, which the constructor registers. On success it
 * runs an optional level-up animation, then the box reveal, which can open a RetryDialog that
 * offers a box-paid or video-based retry. The claiming and achievedTop1 fields are shared between
 * the click handler and the listener callbacks. findViews must run before onRefresh because
 * onRefresh writes into the cached views.
 */
package com.dorrevo.bikerace.fest.modes.tournament;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.HolidayEvents;
import com.dorrevo.bikerace.achievements.AchievementManager;
import com.dorrevo.bikerace.activities.ActivityExtras;
import com.dorrevo.bikerace.activities.FestActivity;
import com.dorrevo.bikerace.ads.AdManager;
import com.dorrevo.bikerace.Bike.BikeType;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.fest.FestData;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.fest.FestSession;
import com.dorrevo.bikerace.fest.PlayerInfo2;
import com.dorrevo.bikerace.fest.RankEntry;
import com.dorrevo.bikerace.fest.RewardEntry;
import com.dorrevo.bikerace.fest.Tournament;
import com.dorrevo.bikerace.fest.TrackEntry;
import com.dorrevo.bikerace.fest.dialogs.PopupDialog;
import com.dorrevo.bikerace.fest.modes.ActionCallback.Action;
import com.dorrevo.bikerace.fest.modes.ModeContext;
import com.dorrevo.bikerace.fest.modes.ModeScreen;
import com.dorrevo.bikerace.fest.views.PlayerLevelUpAnimationView;
import com.dorrevo.bikerace.fest.views.PlayersRankView;
import com.dorrevo.bikerace.fest.views.SelectionBoxAnimation;
import com.dorrevo.bikerace.GameRenderer.GameType;

import java.util.LinkedList;
import java.util.List;

public class TournamentResultMode extends ModeScreen {

  /**
   * Text views for the ten place markers; index j here matches index j in circleContainerIds and
   * boxIds, and updateResultViews relies on that alignment for slot j.
   */
  private static final int[] circleTextIds = {
      R.id.Fest_Mode_Result_Circle_Text_1,
      R.id.Fest_Mode_Result_Circle_Text_2,
      R.id.Fest_Mode_Result_Circle_Text_3,
      R.id.Fest_Mode_Result_Circle_Text_4,
      R.id.Fest_Mode_Result_Circle_Text_5,
      R.id.Fest_Mode_Result_Circle_Text_6,
      R.id.Fest_Mode_Result_Circle_Text_7,
      R.id.Fest_Mode_Result_Circle_Text_8,
      R.id.Fest_Mode_Result_Circle_Text_9,
      R.id.Fest_Mode_Result_Circle_Text_10
  };

  private static final int[] circleContainerIds = {
      R.id.Fest_Mode_Result_Circle_Container_1,
      R.id.Fest_Mode_Result_Circle_Container_2,
      R.id.Fest_Mode_Result_Circle_Container_3,
      R.id.Fest_Mode_Result_Circle_Container_4,
      R.id.Fest_Mode_Result_Circle_Container_5,
      R.id.Fest_Mode_Result_Circle_Container_6,
      R.id.Fest_Mode_Result_Circle_Container_7,
      R.id.Fest_Mode_Result_Circle_Container_8,
      R.id.Fest_Mode_Result_Circle_Container_9,
      R.id.Fest_Mode_Result_Circle_Container_10
  };

  private static final int[] boxIds = {
      R.id.Fest_Mode_Result_Box_1,
      R.id.Fest_Mode_Result_Box_2,
      R.id.Fest_Mode_Result_Box_3,
      R.id.Fest_Mode_Result_Box_4,
      R.id.Fest_Mode_Result_Box_5,
      R.id.Fest_Mode_Result_Box_6,
      R.id.Fest_Mode_Result_Box_7,
      R.id.Fest_Mode_Result_Box_8,
      R.id.Fest_Mode_Result_Box_9,
      R.id.Fest_Mode_Result_Box_10
  };

  /**
   * The number of prize slots. Progress fractions are multiplied by it and truncated, so a
   * progress of 0.35 becomes 3 filled boxes.
   */
  private static final int BOX_COUNT = boxIds.length;
  private PlayersRankView trackRank;
  private TextView resultTitle;
  private TextView resultSubtitle;
  private TextView numberBoxInfoText;
  private View openChestButton;
  private View prizeBarFill;
  /**
   * Looked up in the constructor and may be null; onRefresh closes the screen in that case.
   */
  private Tournament tournament;

  /**
   * Set when a claim starts and the player holds first place. onRewardReady reads it to unlock the
   * achievement, and both failure callbacks clear it so a later claim cannot inherit it.
   */
  private boolean achievedTop1 = false;

  /**
   * Reads the player's rank entry from the screen's tournament. It raises the flag
   * only for place 1 while the SUPER_BOWL holiday event is active, so the achievement can fire
   * only under that event.
   */
  private void markTop1Achievement(Tournament current) {
    FestData fd = FestManager2.getInstance().getTournaments();
    RankEntry e = tournament.getPlayerByName(fd.getPlayerId());
    if (e != null && e.getPlace() == 1) {
      if (HolidayEvents.isEventActive(activity, BikeType.SUPER_BOWL)) achievedTop1 = true;
    }
  }

	/**
	 * Receives the three possible outcomes of claimReward. Besides being registered as the
	 * session's reward listener in the constructor, it is passed directly into every claimReward
	 * call.
	 */
	private FestSession.ClaimListener tournamentListener = new FestSession.ClaimListener() {
    @Override
    public void onRewardClaimed(final RewardEntry p,
                              final RewardEntry op,
                              final BikeType bp,
                              final boolean levelUp,
                              final int box, final int maxBoxes,
                              final boolean single,
                              final int rank,
                              final int ratio,
                              final boolean rewardedPlay) {
      // The pending claim is cleared first, so the inventory is no longer holding it when the
      // animations below start.
      FestManager2.getInstance().getInventory().resetClaim();

      final FestManager2 fm = FestManager2.getInstance();
      final FestData fd = fm.getTournaments();
      final String id = fd.getPlayerId();

      // The reveal level is the truncated box count for the player's progress, for example 0.55
      // gives 5. It stays 1 when the player has no rank entry.
      int targetLevel = 1;
      RankEntry entry = tournament.getPlayerByName(id);
      if (entry != null) {
        targetLevel = (int)(BOX_COUNT * entry.getProgress());
      }

      final int levelToShow = targetLevel;

      if (p != null && (p.getType() == RewardEntry.Type.BIKE || bp != null)) {
        // Look up the rewarded bike
        fm.getBlends().getDefinition(p.getItem());
      }

      // Carries the reward data until the level-up animation is dismissed, so the box reveal
      // always comes after it.
      final PlayerLevelUpAnimationView.OnLevelUpDismissedListener listener = new LevelUpAnimationListener(p, op, bp, levelToShow, single, rank, ratio, rewardedPlay);

      // Installed before the level-up is shown. When the track data updates, the top bar
      // refreshes, and on a level-up the event records maxBoxes from this reward next to the box
      // count FestData now holds.
      fd.load(new FestData.LoadListener() {
        @Override
        public void onLoaded() {
          activity.refreshTopBar();
          activity.showLevelXp(0);
          if (levelUp) {
            ErrorReporter eReporter = ErrorReporter.getInstance();
            eReporter.trackEvent(ErrorReporter.EventType.LEVEL_UP, maxBoxes, fd.getGems());
            eReporter.trackMetric(ErrorReporter.MetricType.LEVEL_UP, fd.getPlayerLevel());
          }
        }

        @Override
        public void onFailed() {}

        @Override
        public void onError() {}
      });

      // Both branches end in listener.onDismissed: with a level-up it fires when the animation is
      // dismissed, and without one it fires at once, so the reveal path is the same either way.
      new Action() {
        @Override
        public void perform() {
          if (levelUp) {
            activity.showLevelUp(box, maxBoxes, listener);
          } else {
            listener.onDismissed();
          }
        }
      }.post();

      // Consumes the flag set by markTop1Achievement so the unlock happens once per reward.
      if (achievedTop1) {
        Context ctx = activity;
        AchievementManager.getInstance(ctx).completeAchievements("AchievTournamentsTop1");
        achievedTop1 = false;
      }
    }

		@Override
		public void onClaimFailed() {
			// Reset so that the refresh after the dialog can make the open-chest button visible
			// again.
			claiming = false;
			new Action() {
				@Override
				public void perform() {
          FestManager2.getInstance().getInventory().resetClaim();
          if (activity != null) {
						activity.setLoadingVisible(false);
						activity.hideSelectionBox();
						
						(new ConfirmDialog(activity, activity.getString(R.string.Fest_Tournament_Failed_Claim_Reward), activity.getString(R.string.General_OK), new ConfirmDialog.MessageDialogListener() {
							@Override
							public void onConfirm() {
                // Animations and overlays are cleared before onRefresh, so the rebuilt screen is
                // not hidden behind the failed reveal.
                new Action() {
                  @Override
                  public void perform() {
                    activity.hideAnimations();
                    clearOverlays();
                    restoreState(null);
                  }
                }.post();
							}
						})).show();
					}
				}
			}.post();      
      // Cleared whatever happens in the Action, so a failed claim never unlocks the achievement.
      achievedTop1 = false;
		}
		@Override
		public void onClaimNotAvailable() {
		  claiming = false;
		  new Action() {
        @Override
        public void perform() {
          FestManager2.getInstance().getInventory().resetClaim();
          if (activity != null) {
            activity.setLoadingVisible(false);
            activity.hideSelectionBox();
            
            (new ConfirmDialog(activity, activity.getString(R.string.Fest_Tournament_Failed_Claim_NotAvailable), activity.getString(R.string.General_OK), new ConfirmDialog.MessageDialogListener() {
              @Override
              public void onConfirm() {
                new Action() {
                  @Override
                  public void perform() {
                    restoreState(null);
                  }
                }.post();
              }
            })).show();
          }
        }
      }.post();
      achievedTop1 = false;
		}
	};
		
	/**
	 * Holds a copy of the onRewardReady arguments so the reveal can be shown later from the
	 * level-up dismissal callback.
	 */
	private class LevelUpAnimationListener implements PlayerLevelUpAnimationView.OnLevelUpDismissedListener {
	  RewardEntry p;
	  RewardEntry op;
	  BikeType bp;
	  int level;
	  boolean single;
	  int rank;
	  int ratio;
	  boolean rewardedPlay;
	  
	  public LevelUpAnimationListener(
	      RewardEntry p, RewardEntry op, 
	      BikeType bp, int level, 
	      boolean single, int rank, int ratio, boolean rewardedPlay) {
      this.p = p;
      this.op = op;
      this.bp = bp;
      this.level = level;
      this.single = single;
      this.rank = rank;
      this.ratio = ratio;
      this.rewardedPlay = rewardedPlay;
	  }
	  
	  @Override
    public void onDismissed() {
      // rank and ratio are passed as the required and current box counts. The dialog is handed to
      // the reveal as its ClickListenerSetter, so the reveal decides when the retry popup opens.
      RetryDialog retryDialog = new RetryDialog(rank, ratio, rewardedPlay);
      SelectionBoxAnimation.ClickListenerSetter clickSetter = retryDialog;
      SelectionBoxAnimation.DismissListener dl = new SelectionBoxAnimation.DismissListener() {
        @Override
        public void onDismiss() {
          // When the reveal is dismissed, the screen's overlays are removed.
          TournamentResultMode.this.clearOverlays();
        }
      };
  
      activity.setLoadingVisible(false);
  
      // With no primary reward, op is revealed with the fourth argument true; otherwise p is
      // revealed with it false. BIKE rewards are looked up with findBike and shown without bp,
      // while other types are looked up with findBikeVariant and also receive bp.
      if (p == null) {
        if (op.getType() == RewardEntry.Type.BIKE) {
          activity.showSelectionBox(FestManager2.getInstance().getBlends().getDefinition(op.getItem()), level, true, single, dl, clickSetter);
        } else {
          activity.showSelectionBoxFor(FestManager2.getInstance().getBlends().getPartDefinition("", op.getItem(), op.getQuantity()), bp, level, true, single, dl, clickSetter);
        }
      } else {
        if (p.getType() == RewardEntry.Type.BIKE) {
          activity.showSelectionBox(FestManager2.getInstance().getBlends().getDefinition(p.getItem()), level, false, single, dl, clickSetter);
        } else {
          activity.showSelectionBoxFor(FestManager2.getInstance().getBlends().getPartDefinition("", p.getItem(), p.getQuantity()), bp, level, false, single, dl, clickSetter);
        }
      }
    }
  }

	private TextView[] circleTexts;
	private View[] circleContainers;
	private ImageView[] boxImages;
	private boolean claiming = false;
	private ModeContext callback;
	
	/**
	 * The listener is registered before the tournament is fetched. If the id is not found, back is
	 * pressed but the object still finishes constructing with tournament null, and onRefresh then
	 * closes the screen.
	 */
	public TournamentResultMode(String tournamentId, FestActivity activity, ModeContext callback) {
		super(activity, callback);
		circleTexts = new TextView[circleTextIds.length];
		circleContainers = new View[circleContainerIds.length];
		boxImages = new ImageView[boxIds.length];

		this.callback = callback;
    
		FestSession session = FestManager2.getInstance().getInventory();
		session.setClaimListener(tournamentListener);
		tournament = session.getTournament(tournamentId);
		
		if (tournament == null) {
			// Not found? Go back
			activity.onBackPressed();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fest_mode_tournaments_result;
	}
	
	@Override
	protected void bindViews() {
		
		trackRank = (PlayersRankView)rootView.findViewById(R.id.Fest_Mode_Tournaments_Track_Rank);
		
		resultTitle = (TextView)rootView.findViewById(R.id.Fest_Mode_Result_Title);
		resultSubtitle = (TextView)rootView.findViewById(R.id.Fest_Mode_Result_Subtitle);
		
		numberBoxInfoText = (TextView)rootView.findViewById(R.id.Fest_Mode_Result_Number_Box_Info_Text);

		openChestButton = rootView.findViewById(R.id.Fest_Mode_Result_Open_Chest_Button);
		openChestButton.setOnClickListener(openChestListener);

		prizeBarFill = rootView.findViewById(R.id.Fest_Mode_Result_Prize_Bar_Fill);

		// The three loops fill the cached arrays in id-array order, which keeps marker text,
		// container and chest image at the same index for each slot.
		for (int i = 0; i < circleTextIds.length; ++i) {
			circleTexts[i] = (TextView)rootView.findViewById(circleTextIds[i]);
		}

		for (int i = 0; i < circleContainerIds.length; ++i) {
			circleContainers[i] = rootView.findViewById(circleContainerIds[i]);
		}

		for (int i = 0; i < boxIds.length; ++i) {
			boxImages[i] = (ImageView)rootView.findViewById(boxIds[i]);
		}

	}

	@Override
	protected boolean isTabbed() {
		return false;
	}
	
	@Override
	public String getTitle() {
		return activity.getString(R.string.Fest_Mode_Tournament_Result);
	}
	
	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {

	}
	
	@Override
	public void restoreState(Bundle extras) {
		if (tournament == null) {
			close();
		} else {
			String rankingTitle = activity.getString(R.string.Fest_Tournament_Result_Ranking_Title);
			RankEntry[] ranks = tournament.getPlayers();
			PlayerInfo2[] players = tournament.getDivisions();
			
			trackRank.showTournamentRanking(rankingTitle, players, ranks, false);

			if (tournament.isClaimable() && !claiming) {
				openChestButton.setVisibility(View.VISIBLE);
			} else {
				openChestButton.setVisibility(View.INVISIBLE);
			}
			
    	updateResultViews();
		}
	}

	/**
	 * Draws the prize bar from the player's own progress, then builds a slot-to-place list for all
	 * eligible ranks, lets the player's own place overwrite its slot, and finally shows or hides
	 * each marker.
	 */
	private void updateResultViews () {
    FestManager2 fm = FestManager2.getInstance();
    FestData tm = fm.getTournaments(); 
    String playerId = tm.getPlayerId();
    
    RankEntry me = tournament.getPlayerByName(playerId);
    // With no rank entry the bar shows one box, since 0.1 times 10 truncates to 1.
    float progress = 0.1f;

    if (me != null) {
      progress = me.getProgress();
    }

    // Show prize bar
    LinearLayout.LayoutParams prizeBarFillParams = (LinearLayout.LayoutParams)prizeBarFill.getLayoutParams();
    // The fill's share of the bar follows progress through its layout weight.
    prizeBarFillParams.weight = progress;
    prizeBarFill.setLayoutParams(prizeBarFillParams);
    // The label uses the same truncated count as the chest images below.
    numberBoxInfoText.setText(activity.getString(R.string.Fest_Box_Of_10, (int)(BOX_COUNT * progress)));
    
    // Title
    if (me != null && isPlayerInTop(me.getPlayerId())) {
      // You are on position X!
      resultTitle.setText(R.string.Fest_Tournament_Result_You_Are_Currently_In);
      resultSubtitle.setText(activity.getString(R.string.Fest_Tournament_Result_Place, ordinalSuffix(me.getPlace())));
    } else {
      // You were not raced :(
      resultTitle.setText(R.string.Fest_Tournament_Result_You_Are_Not_Raced);
      resultSubtitle.setText(activity.getString(R.string.Fest_Tournament_Result_Place_Not_Raced));
    }
    
    // Fill the chests up to the current level, leave the rest empty
    int currentLevel = (int)(progress * BOX_COUNT);
    // Chests at indexes below the level are filled and the rest are empty; progress 0.35 fills
    // indexes 0 to 2.
    for (int j = BOX_COUNT - 1; j >= 0; --j) {
      if (j < currentLevel) {
        boxImages[j].setImageResource(R.drawable.prize_chest_blue);
      } else {
        boxImages[j].setImageResource(R.drawable.fest_prize_chest_empty);
      }
    }
    
    // Set all slots as having no reward
    List<Integer> slotPlaces = new LinkedList<Integer>();
    // Each slot starts at -1, which means no marker for that slot.
    for (int i = BOX_COUNT; i > 0; --i) {
      slotPlaces.add(-1);
    }

    // Assign all rewards to each slot
    for(int i = 0, l = tournament.getPlayers().length; i < l; ++i) {
      // Places are one-based, so index i reads place i+1, and the list is walked from best to
      // worst place.
      RankEntry r = tournament.getPlayerById(i+1);
      if (r == null) continue;

      if (!r.isEligible()) {
        continue;
      }

      // A slot is the truncated box count minus one, clamped at zero: progress 0.45 gives slot 3,
      // and 0.05 gives -1, which becomes 0.
      int slot = (int)(r.getProgress() * BOX_COUNT) - 1;
      if (slot <= 0) slot = 0;

      // Only a free slot is taken, so when two places map to the same slot the better place keeps
      // it. The remove followed by add at the same index replaces the entry.
      if (slotPlaces.get(slot).intValue() == -1) {
        // Free slot
        slotPlaces.remove(slot);
        slotPlaces.add(slot, i+1);
      }
    }

    // Now select my place, it should override whatever, but if it doesn't match the slot, move it anyway
    if (me != null) {
      int myPlace = me.getPlace();

      // Same slot formula as above, but without the free check, so the player's place always
      // replaces whatever another place put there.
      int slot = (int)(me.getProgress() * BOX_COUNT) - 1;
      if (slot <= 0) slot = 0;
      slotPlaces.remove(slot);
      slotPlaces.add(slot, myPlace);
    }

    // Now display!
    for(int j = 0; j < BOX_COUNT; ++j) {
      // Assigned slots get a background chosen by place and an ordinal label; unassigned slots are
      // hidden but keep their space.
      if (slotPlaces.get(j).intValue() != -1) {
        int prize = slotPlaces.get(j).intValue();
        circleContainers[j].setVisibility(View.VISIBLE);
        circleContainers[j].setBackgroundResource(getPrizeBarResource(prize));
        circleTexts[j].setText(ordinalSuffix(prize));
      } else {
        circleContainers[j].setVisibility(View.INVISIBLE);
      }
    }

	}

  /**
   * True when the player is in this tournament and at least one of their track entries has a
   * non-zero status. It is false when the player is missing or every status is zero.
   */
  private boolean isPlayerInTop(String playerId) {
    // See if it's on the top
    PlayerInfo2 p = tournament.getDivisionByName(playerId);
    if (p != null) {
      TrackEntry[] tracks = p.getOptions();
      for(TrackEntry t : tracks) {
        if (t.getStatus() != 0) return true;
      }
    }
    return false;
  }

  private String ordinalSuffix(int value) {
    String[] suffix = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
    String suffixValue;
    // Remainders 11 to 13 use th before the last-digit table is consulted: 1 gives 1st, 12 gives
    // 12th, 22 gives 22nd, and 111 gives 111th.
    switch(value % 100) {
    case 11:
    case 12:
    case 13:
      suffixValue = "th";
      break;
    default:
      suffixValue = suffix[value % 10];
      break;
    }
    return String.valueOf(value) + suffixValue;
  }

	/**
	 * Places 1 to 3 have their own bar drawables; every other place, including 0 or negative
	 * values, gets the fourth-place one.
	 */
	private int getPrizeBarResource(int index) {
	  switch (index) {
    case 1:
      return R.drawable.fest_prize_bar_1st;
    case 2:
      return R.drawable.fest_prize_bar_2nd;
    case 3:
      return R.drawable.fest_prize_bar_3rd;
    default:
      return R.drawable.fest_prize_bar_4th;
    }
	}
	
	private View.OnClickListener openChestListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Set and the button hidden before any request goes out, so a second tap cannot start
      // another claim, and onRefresh keeps the button hidden while the flag is set.
      claiming = true;
      openChestButton.setVisibility(View.INVISIBLE);
      
      final FestSession session = FestManager2.getInstance().getInventory();
      activity.setLoadingVisible(true);

      // Without a current reward, the session is updated first and the claim is made only after
      // the update succeeds.
      if (tournament.getCurrentReward() == null) {
        // Should pull data before claiming
        session.requestTournamentUpdate(tournament.getId(), new FestSession.TournamentUpdateListener() {
          @Override
          public void onTournamentUpdated(String tournamentId) {
            markTop1Achievement(tournament);
            session.claimReward(tournament.getId(), tournamentListener, false, false);
          }
          
          @Override
          public void onTournamentUpdateFailed(String tournamentId) {
            // On a failed update the player is told the reward is not available, and OK refreshes
            // the screen.
            claiming = false;
            new Action() {
              @Override
              public void perform() {
            if (activity != null) {              
              activity.setLoadingVisible(false);
              (new ConfirmDialog(activity, activity.getString(R.string.Fest_Tournament_Failed_Claim_NotAvailable), activity.getString(R.string.General_OK), new ConfirmDialog.MessageDialogListener() {
                @Override
                public void onConfirm() {
                  new Action() {
                    @Override
                    public void perform() {
                      restoreState(null);
                    }
                  }.post();
                }
              })).show();
            }
              }
            }.post();
          }
        }, false);
      } else {
        // The reward is already known, so the claim goes out immediately with the same arguments
        // as the post-update path.
        markTop1Achievement(tournament);
        session.claimReward(tournament.getId(), tournamentListener, false, false);
      }
    }
	};
	
	/**
	 * Builds the empty-chest popup shown from the box reveal. requiredBoxes comes from the rank
	 * argument and currentBoxes from the ratio argument.
	 */
	private class RetryDialog implements SelectionBoxAnimation.ClickListenerSetter {
	  int requiredBoxes;
	  int currentBoxes;
	  boolean allowVideoRetry;
    PopupDialog dialog;
	  
    public RetryDialog(int rank, int currentBoxCount, boolean allowRetry) {
      requiredBoxes = rank;
      currentBoxes = currentBoxCount;
      allowVideoRetry = allowRetry;
    }
    
    @Override
    public void setListener(final View.OnClickListener retryClicks) {
      final FestSession session = FestManager2.getInstance().getInventory();
      final AdManager adManager = AdManager.getInstance();
      
      View.OnClickListener onRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {          
          // The box count is read again at click time because it may have changed since the dialog
          // opened. With 3 required and 1 held, onNeedBoxes receives 2.
          currentBoxes = FestManager2.getInstance().getTournaments().getGems();
          
          if (currentBoxes >= requiredBoxes) {
            RetryDialog.this.dialog.dismiss();
            // Claims again with the third flag true, unlike the original claim from the open-chest
            // button.
            session.claimReward(tournament.getId(), tournamentListener, true, false);
          } else {
            // You do not have enough boxes!
            callback.showNotEnoughGems(requiredBoxes - currentBoxes);
          }
        }
      };

      View.OnClickListener onVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Success claims the retry reward and failure marks a retry as pending; both record the
          // same tracking event.
          Runnable success = new Runnable() {
            @Override
            public void run() {
              FestManager2.getInstance().getInventory().retryClaim(tournament.getId(), true, true);
              adManager.removeListeners("Tournaments_VideoRetryReward");
            }
          };
          Runnable failure = new Runnable() {
            @Override
            public void run() {
              FestManager2.getInstance().getInventory().setRetryPending(true);
              adManager.removeListeners("Tournaments_VideoRetryReward");
            }
          };

          // The extras carry the tournament id, the activity to return to and the game type into
          // the rewarded-video flow.
          Bundle extras = new ActivityExtras.ExtrasBuilder().setTournamentId(tournament.getId()).setReturnToActivity(activity.getClass()).setGameType(GameType.TOURNAMENT).setIsRewardedVideoAd(true).getBundle();
          
          RetryDialog.this.dialog.dismiss();
          adManager.setOnRewardListener(success, "Tournaments_VideoRetryReward");
          adManager.showVideoAd(activity, failure);
        }
      };      
      
      PopupDialog.Builder builder = new PopupDialog.Builder(activity);
      builder.setTexts(activity.getString(R.string.Fest_Chest_Empty_Title), null, activity.getString(R.string.Fest_Chest_Empty_Retry));
      // Only one kind of retry button is offered, under id 1. The video button appears when the
      // reward allows video and a rewarded ad is available; otherwise the box-paid button is
      // labelled with requiredBoxes.
      if (allowVideoRetry && adManager.getAdsController().isVideoAdReadyToShow("Tournaments_VideoRetryReward", true)) {
        builder.addButton(1, false, false, String.format(activity.getString(R.string.Fest_Collect_Retry_Try_Again), ""), onVideoClickListener, true);
      } else {
        builder.addButton(1, false, true, String.format(activity.getString(R.string.Fest_Collect_Retry_Try_Again),String.valueOf(requiredBoxes)), onRetryClickListener, true);
      }
      // Both the cancel button and dismissing the popup call the retryClicks listener supplied by
      // the reveal.
      builder.addButton(2, false, false, "CANCEL", retryClicks, false);
      builder.setBackListener(retryClicks);
      dialog = builder.create();
      
      dialog.setButtonHighlighted(1, false);
      
      dialog.show();
    }
	}

}
