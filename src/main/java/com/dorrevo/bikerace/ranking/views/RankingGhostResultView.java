/*
 * Shows the result of racing a recorded ghost: the ghost owner's best time, the player's own best
 * time, and buttons for commenting, multiplayer, replay and racing the ghost again. The
 * constructor inflates the layout and caches its child views once. Both show methods then rewrite
 * the same views with text, visibility and click handlers, so the method called last decides what
 * appears. Clicks go to listeners supplied by the caller, with the ghost file, times and bike type
 * captured at the time of the call.
 */
package com.dorrevo.bikerace.ranking.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.multiplayer.MultiplayerHelper;
import com.dorrevo.bikerace.ranking.RankingManager;
import com.dorrevo.bikerace.util.GhostDatabaseHelper;
import com.dorrevo.bikerace.util.TimeUtils;

public class RankingGhostResultView extends LinearLayout
{
    private TextView playerBestTimeView = null;
    private TextView yourBestTimeView = null;
    private TextView sendCommentView = null;
    private View multiplayerView = null;
    private View replayView = null;
    private View playView = null;

    /**
     * Inflates the layout directly into this LinearLayout and caches its children; every later
     * method writes only to these cached references.
     */
    public RankingGhostResultView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.ranking_ghost_result, this);

        playerBestTimeView = (TextView) findViewById(R.id.RankingGhostResult_PlayerBestTime);
        yourBestTimeView = (TextView) findViewById(R.id.RankingGhostResult_YourBestTime);
        sendCommentView = (TextView) findViewById(R.id.RankingGhostResult_SendComment);
        multiplayerView = findViewById(R.id.RankingGhostResult_Multiplayer);
        replayView = findViewById(R.id.RankingGhostResult_Replay);
        playView = findViewById(R.id.RankingGhostResult_Play);
    }

    /**
     * Receives a request to comment on a ranking player, together with a time.
     */
    public interface CommentListener{
        void onSendComment(final String playerId, final float bestTime);
    }

    /**
     * Receives a request to race the ghost stored in filename, with both times and the bike type
     * needed to set up that race.
     */
    public interface GhostPlayListener{
        void onPlayGhost(final String filename, final float ghostTime, final float playerTime, final Bike.BikeType bikeType);
    }


    /**
     * Fills the views for one ghost result and installs new click handlers, replacing any set by
     * an earlier call. The owner line is visible only when playerId differs from the current
     * ranking player. The comment button is shown only to a logged-in viewer looking at a
     * non-guest Facebook friend.
     */
    public void showGhostResult(final String playerId, boolean isLoggedIn, final String filename, boolean isFacebookFriend, final float ghostTime, final Bike.BikeType bikeType,
                                final float playerTime, OnClickListener listener, final CommentListener commentListener, OnClickListener onMulttyplayerListener,
                                OnClickListener onReplayListener, final GhostPlayListener playListener)
    {
        // The owner's name comes from the ghost file name, not from playerId, and ghostTime is
        // formatted with TimeUtils.formatDecimal.
        playerBestTimeView.setText(getResources().getString(R.string.Play_PlayerBestTime, GhostDatabaseHelper.getPlayerName(filename),
                                                            TimeUtils.formatDecimal(ghostTime, false)));

        if (isLoggedIn)
        {
            if (!playerId.equals(RankingManager.getInstance().getCurrentPlayer())){
                playerBestTimeView.setVisibility(View.VISIBLE);
                if (!MultiplayerHelper.isGuestPlayer(playerId)){
                    if (isFacebookFriend){
                        sendCommentView.setVisibility(View.VISIBLE);
                        sendCommentView.setText(getResources().getString(R.string.RankingFacebookSendComment));
                    }else{
                        sendCommentView.setVisibility(View.GONE);
                    }
                }
                else{
                    sendCommentView.setVisibility(View.GONE);
                }
            }else{
                // For the viewer's own ghost, the owner line is hidden with INVISIBLE, so it keeps
                // its space. Only the comment text changes; its visibility stays as an earlier
                // call left it.
                playerBestTimeView.setVisibility(View.INVISIBLE);

                String sendCommentText = getResources().getString(R.string.RankingFacebookSendComment2);
                sendCommentView.setText(sendCommentText);
            }
        }else{
            if (!playerId.equals(RankingManager.getInstance().getCurrentPlayer())){
                playerBestTimeView.setVisibility(View.VISIBLE);
            }else{
                playerBestTimeView.setVisibility(View.INVISIBLE);
            }
            sendCommentView.setVisibility(View.GONE);
        }

        // A playerTime of zero or less gives the viewer no time to show, so the line is set to a
        // single space.
        if (playerTime > 0)
            yourBestTimeView.setText(getResources().getString(R.string.Play_YourBestTime,
                    TimeUtils.formatDecimal(playerTime, false)));
        else
            yourBestTimeView.setText(" ");

        // The handler passes playerTime, not ghostTime, as the time for the comment.
        sendCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentListener.onSendComment(playerId, playerTime);
            }
        });

        multiplayerView.setOnClickListener(onMulttyplayerListener);

        replayView.setOnClickListener(onReplayListener);

        // The values captured here are reused on every click; only a new call changes them.
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playListener.onPlayGhost(filename, ghostTime, playerTime, bikeType);
            }
        });

    }

    /**
     * Reuses the same views to confirm a ghost report. The owner line becomes a thank-you, and the
     * second line states whether the ghost was valid. The comment and replay buttons are removed
     * with GONE, while the multiplayer and play buttons stay active.
     */
    public void showReportThanks(final String filename, final float ghostTime, final Bike.BikeType bikeType,
                                 final float playerTime, OnClickListener onMulttyplayerListener,
                                 final GhostPlayListener playListener,
                                 boolean validGhost)
    {
        playerBestTimeView.setVisibility(View.VISIBLE);
        playerBestTimeView.setText(getResources().getString(R.string.ReportGhostReportThanks));
        if (validGhost){
            yourBestTimeView.setText(getResources().getString(R.string.ReportGhostValid));
        }else{
            yourBestTimeView.setText(getResources().getString(R.string.ReportGhostInvalid));
        }

        sendCommentView.setVisibility(View.GONE);
        replayView.setVisibility(View.GONE);

        multiplayerView.setOnClickListener(onMulttyplayerListener);

        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playListener.onPlayGhost(filename, ghostTime, playerTime, bikeType);
            }
        });
    }

}
