/*
 * Fills one of the layout's ListViews with ranking rows sorted by ascending position. showRanking
 * uses the normal list; showBigRanking and showTournamentRanking switch the listView field to the
 * big or tournament list and hide the one shown before. Each call stores the players array, and
 * the adapters use it to turn player ids into names. Each row compares its id with the
 * FestManager2 profile id to flag the current player.
 */
package com.dorrevo.bikerace.fest.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.fest.PlayerInfo2;
import com.dorrevo.bikerace.fest.RankEntry;
import com.dorrevo.bikerace.fest.RankedPlayer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlayersRankView extends LinearLayout {

	private TextView titleText;
	private ListView listView;
	
	/**
	 * Replaced on every show call; getMemberName reads it while rows are drawn, so names follow
	 * the most recent call.
	 */
	private PlayerInfo2[] players;
	
	public PlayersRankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fest_players_rank, this);
		this.titleText = (TextView) this.findViewById(R.id.Fest_Rank_Title);
		this.listView = (ListView) this.findViewById(R.id.Fest_Rank_ListView);
	}

	public void showRanking(String title, PlayerInfo2[] players, RankedPlayer[] playersRanked) {
		this.titleText.setText(title);
		this.players = players;
		
		// A new adapter is built on every call, so earlier rows are dropped rather than merged.
		PlayerRankAdapter adapter = new PlayerRankAdapter(this.getContext(), 0, false);
		// Arrays.asList is backed by the array, so sorting the list also reorders the caller's
		// playersRanked array.
		List<RankedPlayer> ranked = Arrays.asList(playersRanked);
		Collections.sort(ranked, this.rankComparator);
		
		for (RankedPlayer p : ranked) {
			adapter.add(p);
		}
		this.listView.setAdapter(adapter);
	}
	
	/**
	 * After this call listView points at the big list, so a later showRanking fills the big list,
	 * not the normal one.
	 */
	public void showBigRanking(PlayerInfo2[] players, RankedPlayer[] playersRanked) {
		this.titleText.setVisibility(View.GONE);

		if (this.listView != null) {
			this.listView.setVisibility(View.GONE);
		}
		
		this.listView = (ListView) this.findViewById(R.id.Fest_Rank_ListView_big);
		this.listView.setVisibility(View.VISIBLE);
		this.players = players;
		
		PlayerRankAdapter adapter = new PlayerRankAdapter(this.getContext(), 0, true);
		List<RankedPlayer> ranked = Arrays.asList(playersRanked);
		Collections.sort(ranked, this.rankComparator);
		
		for (RankedPlayer p : ranked) {
			adapter.add(p);
		}
		this.listView.setAdapter(adapter);
	}
	
	public void showTournamentRanking(String title, PlayerInfo2[] players, RankEntry[] playersRanked, boolean bigMode) {
		if (this.listView != null) {
			this.listView.setVisibility(View.GONE);
		}

		// If the layout has no tournament list, findViewById returns null, listView becomes null
		// and nothing is filled.
		this.listView = (ListView) this.findViewById(R.id.Fest_Rank_ListView_tour);
		if (this.listView != null) {
			this.listView.setVisibility(View.VISIBLE);
			this.titleText.setText(title);
			this.players = players;
			
			TournamentRankAdapter adapter = new TournamentRankAdapter(this.getContext(), 0, bigMode);
			List<RankEntry> ranked = Arrays.asList(playersRanked);
			Collections.sort(ranked, this.tournamentComparator);
			
			for (RankEntry p : ranked) {
				adapter.add(p);
			}
			this.listView.setAdapter(adapter);
		}
	}
	
	private class PlayerRankAdapter extends ArrayAdapter<RankedPlayer> {

		boolean bigMode;

		public PlayerRankAdapter(Context context, int textViewResourceId, boolean bigMode) {
			super(context, textViewResourceId);
			this.bigMode = bigMode;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String playerId = FestManager2.getInstance().getProfile().getId();
			
			// The cast relies on every recycled row coming from this adapter, which only creates
			// FestTrackRankItemView rows.
			FestTrackRankItemView view = (FestTrackRankItemView) convertView;
			RankedPlayer info = this.getItem(position);
			if (view == null) {
				view = new FestTrackRankItemView(this.getContext(), bigMode);
			}
			view.setName(getMemberName(info.getPlayerId()), info.getPlayerId().equals(playerId));
			view.setScore(info.getExpGained(), info.isGhost());
			view.setPosition(info.getPosition(), info.isGhost());
			view.setBestTime(info.getBestTime());
			return view;
		}
	}
	
	private class TournamentRankAdapter extends ArrayAdapter<RankEntry> {

		private boolean bigMode;
		
		public TournamentRankAdapter(Context context,
				int textViewResourceId, boolean bigMode) {
			super(context, textViewResourceId);
			this.bigMode = bigMode;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String playerId = FestManager2.getInstance().getProfile().getId();

			PlayerRankItemView view = (PlayerRankItemView) convertView;
			RankEntry info = this.getItem(position);
			if (view == null) {
				view = new PlayerRankItemView(this.getContext(), null);
			}

			// a ghost entry sharing its race time with another ghost entry
			boolean ghost = info.isGhost();
			boolean duplicatedRaceTime = false;
			if (ghost) {
				// Compares this row against every other row, so drawing all n rows costs on the
				// order of n squared comparisons.
				for (int i=0, len=this.getCount(); i<len; i++) {
					if (i != position) {
						RankEntry other = this.getItem(i);
						if (other.isGhost() && info.getRaceTime() == other.getRaceTime()) {
							duplicatedRaceTime = true;
							break;
						}
					}
				}
			}
			// The time column is shown only in big mode when two ghost rows tie on race time; in
			// every other case the row shows experience.
			if (bigMode && duplicatedRaceTime) {
				view.showTimeMode();
			} else {
				view.showExpMode();
			}

			view.bind(
					getMemberName(info.getPlayerId()),
					info.getPlayerId().equals(playerId),
					info.getRaceTime(),    // race time
					true,
					info.getVehicleIndex(),    // vehicle index
					info.isGhost(),
					info.getPosition(),    // ranking position
					info.isGhost(),
					info.getScore(),    // score
					info.isGhost()
					);
			
			return view;
		}
		
	}
	
	/**
	 * Returns the name of the first player whose id matches; a null id, no players array, or no
	 * match all give the default member name from resources.
	 */
	private String getMemberName(String playerId) {
		Resources res = this.getContext().getResources();
		String defaultName = res.getString(R.string.Fest_Tournament_Member_Default_Name);
		if (playerId == null || this.players == null) {
			return defaultName;
		} else {
			for (int i=0, len=this.players.length; i<len; i++) {
				if (playerId.equals(this.players[i].getId())) {
					return this.players[i].getName();
				}
			}
		}
		return defaultName;
	}
	
	private Comparator<RankEntry> tournamentComparator = new Comparator<RankEntry>() {
		@Override
		public int compare(RankEntry rhs, RankEntry lhs) {
			return compareTournamentPlayers(rhs, lhs);
		}

		public int compareTournamentPlayers(RankEntry rhsPlayer, RankEntry lhsPlayer) {
			// Subtracting positions sorts ascending, so position 1 comes before position 3 (1 - 3
			// = -2).
			return rhsPlayer.getPosition() - lhsPlayer.getPosition();
		}
	};
	
	private Comparator<RankedPlayer> rankComparator = new Comparator<RankedPlayer>() {
		@Override
		public int compare(RankedPlayer rhs, RankedPlayer lhs) {
			return compareRankedPlayers(rhs, lhs);
		}

		public int compareRankedPlayers(RankedPlayer rhsPlayer, RankedPlayer lhsPlayer) {
			// Same ascending order by position as the tournament comparator, applied to
			// RankedPlayer rows.
			return rhsPlayer.getPosition() - lhsPlayer.getPosition();
		}
	};
	
}
