/*
 * Builds one row of a festival track ranking. The constructor inflates either the big or the
 * regular row layout into this RelativeLayout and caches its child views, and callers then fill
 * the row through the setters for name, score, position and best time. The position setter also
 * picks the row background, so rows for places 1 to 3 look different from all others. Every setter
 * pads its text with a space on each side, and unknown values are drawn as dashes.
 */
package com.dorrevo.bikerace.fest.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.activities.TypefaceApplier;

import java.text.DecimalFormat;

public class FestTrackRankItemView extends RelativeLayout
{
  private TextView nameText;
  private TextView scoreText;
  private TextView positionText;
  private TextView timeText;
  private ImageView positionImage;
  private View container;
  /**
   * Guards inflateLayout so the layout is added to this view only once, since a second inflate
   * would append a duplicate set of children.
   */
  private boolean inflated = false;

  public FestTrackRankItemView(Context context, boolean big)
  {
    super(context);
    inflateLayout(big);
  }

  private void inflateLayout(boolean big)
  {
    if (inflated)
    {
      return;
    }

    inflated = true;

    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    if (big)
    {
      inflater.inflate(R.layout.fest_track_rank_item_big, this);
    }
    else
    {
      inflater.inflate(R.layout.fest_track_rank_item, this);
    }

    container = findViewById(R.id.FestPlayersRankItem_Container);

    nameText = (TextView) findViewById(R.id.FestPlayersRankItem_Name_Text);
    positionText = (TextView) findViewById(R.id.FestPlayerRankItem_Position_Text);
    positionImage = (ImageView) findViewById(R.id.FestPlayerRankItem_Position_Image);
    scoreText = (TextView) findViewById(R.id.FestPlayersRankItem_Score_Text);
    timeText = (TextView) findViewById(R.id.FestPlayersRankItem_Time_Text);

    TypefaceApplier.applyFontsWithSpacing(getContext(), this);
  }

  /**
   * When inPlus is true the name is drawn in the yellow ranking color, otherwise in the dark
   * color; the color is set on every call, so a reused row never keeps the previous one.
   */
  public void setName(String name, boolean inPlus)
  {
    nameText.setText(" " + name + " ");
    if (inPlus)
    {
      nameText.setTextColor(getContext().getResources()
        .getColor(R.color.yellow_ranking_fest_mode));
    }
    else
    {
      nameText.setTextColor(getContext().getResources()
        .getColor(R.color.dark_fest_mode));
    }
  }

  public void setScore(int score, boolean hasScore)
  {
    scoreText.setText(hasScore ? " " + score + " " : " -- ");
  }

  /**
   * With a position, values below 4 swap the number text for a medal image and a matching
   * background: 1 and 2 get their own pair, and any other value below 4 falls to the third-place
   * pair. From 4 upward, or when hasPosition is false, the number or "--" is shown as text on the
   * plain fourth-place background.
   */
  public void setPosition(int pos, boolean hasPosition)
  {
    if (hasPosition)
    {
      if (pos < 4)
      {
        positionText.setVisibility(View.GONE);
        positionImage.setVisibility(View.VISIBLE);

        if (pos == 1)
        {
          positionImage.setImageResource(R.drawable.fest_1st);
          container.setBackgroundResource(R.drawable.fest_cell_ranking_time_1st);
        }
        else if (pos == 2)
        {
          positionImage.setImageResource(R.drawable.fest_2nd);
          container.setBackgroundResource(R.drawable.fest_cell_ranking_time_2nd);
        }
        else
        {
          positionImage.setImageResource(R.drawable.fest_3rd);
          container.setBackgroundResource(R.drawable.fest_cell_ranking_time_3rd);
        }
      }
      else
      {
        positionText.setVisibility(View.VISIBLE);
        positionImage.setVisibility(View.GONE);
        positionText.setText(" " + pos + " ");
        container.setBackgroundResource(R.drawable.fest_cell_ranking_time_4th);
      }
    }
    else
    {
      positionText.setVisibility(View.VISIBLE);
      positionImage.setVisibility(View.GONE);
      positionText.setText(" -- ");
      container.setBackgroundResource(R.drawable.fest_cell_ranking_time_4th);
    }
  }

  /**
   * Only a positive time is formatted, with two decimals and an s suffix, so 7.5 becomes " 7.50s
   * "; zero or a negative time stays as dashes.
   */
  public void setBestTime(float bestTime)
  {
    String text = "--";
    if (bestTime > 0){
      text = new DecimalFormat("0.00").format(bestTime) + "s";
    }
    timeText.setText(" " + text + " ");
  }
}
