/*
 * Shows one tournament track as its level thumbnail, with the player's score laid over the bottom
 * centre. bind also stores the track, and getTournamentTrack returns null until bind has been
 * called.
 */
package com.dorrevo.bikerace.fest.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevo.bikerace.fest.FestUtils;
import com.dorrevo.bikerace.fest.PlayerInfo2;
import com.dorrevo.bikerace.fest.TournamentEntry;
import com.dorrevo.bikerace.fest.TrackEntry;

/**
 * A tournament track's thumbnail with the player's score on it; the highlighted one is the
 * track to race next.
 */
public class TrackThumbnailView extends FrameLayout {

    private final ImageView image;
    private final TextView scoreText;
    private TournamentEntry track;

    public TrackThumbnailView(Context context) {
        this(context, null);
    }

    public TrackThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        scoreText = new TextView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the image so the score draws on top of it.
        addView(scoreText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void bind(PlayerInfo2 player, TournamentEntry track, boolean highlight) {
        this.track = track;
        image.setImageResource(FestUtils.levelThumbnail(track.getWorldId(), track.getLevel()));
        // With no player, or no saved entry for this track's id, the score stays blank.
        TrackEntry entry = player != null ? player.findOptionByKey(track.getId()) : null;
        // Only a positive score is shown: a score of 1250 reads "1250", while 0 leaves the text
        // empty.
        scoreText.setText(entry != null && entry.getScore() > 0 ? String.valueOf(entry.getScore()) : "");
        // The selected state marks the highlighted track for any state-dependent drawables.
        setSelected(highlight);
    }

    public TournamentEntry getTournamentTrack() {
        return track;
    }
}
