/*
 * Shows a popup with the current season's player ranking and a live countdown to the season's end.
 * The constructor inflates the layout and attaches an adapter of SeasonRankingItemView rows to the
 * list. It then asks the season for its ranking, and when the request returns it posts
 * updateRanking to the view's thread to fill the adapter. updateTimer writes the countdown and
 * reposts itself every second through the shared handler, and the dismiss listener clears that
 * handler to stop the loop.
 */
package com.dorrevo.bikerace.multiplayer.rooms.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.activities.TypefaceApplier;
import com.dorrevo.bikerace.dialogs.BaseDialog;
import com.dorrevo.bikerace.multiplayer.rooms.Player;
import com.dorrevo.bikerace.multiplayer.rooms.RankingEntry;
import com.dorrevo.bikerace.multiplayer.rooms.Season;
import com.dorrevo.time.Clock;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SeasonRankingDialog extends BaseDialog {
    private Season season;
    /**
     * Player whose id decides which ranking row is marked as the current user.
     */
    private Player room;

    private Handler handler;

    private TextView timeLeftView;
    private RankingAdapter<SeasonRankingItemView> adapter;

    /**
     * Appends one row per entry in list order, so an entry's index plus one becomes its displayed
     * rank; the third entry shows rank 3. Rows are added without clearing the adapter, so each
     * call adds to what is already listed.
     */
    private void updateRanking(List<RankingEntry> ranking) {
        for (int i = 0; i < ranking.size(); i++) {
            RankingEntry entry = ranking.get(i);
            String name = entry.getPlayer().getName();
            String playerId = entry.getPlayer().getId();

            int rank = i + 1;

            // Besides the entry's own name, id, points and rank delta, every row gets the fixed
            // values -1.0f and false. It also gets two computed flags: whether the player id
            // equals the room's id, and whether the season counts the player as champion.
            RankingItem item = new RankingItem(
                    name,
                    playerId,
                    rank,
                    entry.getPoints(),
                    -1.0f,
                    room.getId().equals(playerId),
                    season.isChampion(playerId),
                    false,
                    entry.getRankDelta());

            adapter.add(item);
        }

        // A single notify after the loop redraws the list once for the whole batch.
        adapter.notifyDataSetChanged();
    }

    public SeasonRankingDialog(Context context, final Season season, Player room) {
        super(context, R.style.CustomDialogTheme);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rootView = inflater.inflate(R.layout.multiplayer_room_season_ranking_popup, null);

        TypefaceApplier.applyFontsWithSpacing(context, rootView);

        timeLeftView = (TextView) rootView
                .findViewById(R.id.MR_SeasonRankPopup_TimeLeft);

        TextView titleView = (TextView) rootView
                .findViewById(R.id.MR_SeasonRankPopup_Title);
        titleView.setText(String.format("SEASON %d RANKING", season.getSeasonCount()));

        rootView.findViewById(R.id.MR_SaseonRankPopup_Close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        // The item view passed here is only a template; the adapter builds every displayed row
        // from it.
        adapter = new RankingAdapter<SeasonRankingItemView>(context, 0, new SeasonRankingItemView(context));

        this.season = season;
        this.room = room;

        ListView listView = (ListView) rootView
                .findViewById(R.id.MRRoomSeason_Ranking_ListView);
        listView.setClickable(false);
        listView.setFocusable(false);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);

        // Success and failure are handled alike: both show whatever season.getRanking() returns.
        // The update is posted through rootView so that it runs on the UI thread rather than on
        // the callback's thread.
        this.season.refresh(new Season.SeasonCallback() {
            @Override
            public void onSuccess() {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        updateRanking(season.getRanking());
                    }
                });
            }

            @Override
            public void onFailure() {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        updateRanking(season.getRanking());
                    }
                });
            }
        });

        setContentView(rootView);

        // The handler must exist before updateTimer runs, because updateTimer posts to it. season
        // and timeLeftView are assigned above for the same reason.
        handler = new Handler();
        updateTimer();

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removing every pending callback ends the once-a-second updateTimer loop so that
                // it stops when the dialog closes.
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    private void updateTimer() {
        long currTimestamp = Clock.now().getTime();
        long endsAt = season.getEndsAt();

        long timeDiff = endsAt - currTimestamp;

        // Each unit is the total in that unit minus what the next larger unit already covers. For
        // a timeDiff of 90061000 ms that gives 1 day, 25-24=1 hour, 1501-1500=1 minute and
        // 90061-90060=1 second.
        long days = TimeUnit.MILLISECONDS.toDays(timeDiff);

        long hours = TimeUnit.MILLISECONDS.toHours(timeDiff)
                - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(timeDiff));
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeDiff)
                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeDiff));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeDiff)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeDiff));

        // Leading units are dropped while they are zero, but once a larger unit appears, every
        // smaller one appears too: 45000 ms gives "ENDS IN 45s" and 3605000 ms gives "1h 0m 5s".
        String timeString = String.format(
                "SEASON %d ENDS IN %s%s%s%s",
                season.getSeasonCount(),
                days > 0 ? String.format("%dd ", days) : "",
                hours > 0 || days > 0 ? String.format("%dh ", hours) : "",
                hours > 0 || days > 0 || minutes > 0 ? String.format("%dm ", minutes) : "",
                String.format("%ds", seconds)
        );
        timeLeftView.setText(timeString);

        // Refresh the countdown every second until the dialog is dismissed
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTimer();
            }
        }, 1000);
    }
}
