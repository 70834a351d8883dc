/*
 * Lists where each of 26 easter eggs is hidden, built from a fixed table of world, level and egg
 * number. Each row resolves its world name and asks LocationRules whether that egg is unlocked,
 * and the adapter draws it with a reused EasterEggView. Rows cannot be clicked, and tapping the
 * root view cancels the dialog.
 */
package com.dorrevo.bikerace.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.eastereggs.LocationRules;
import com.dorrevo.bikerace.track.WorldCatalog;
import com.dorrevo.bikerace.views.EasterEggView;

public class EasterEggLocationDialog extends BaseDialog
{
  private LocationAdapter adapter;
  private ListView listView;

  /**
   * position holds the egg number, not the list index; from index 12 on they differ, so list index
   * 12 holds egg 17.
   */
  private static class EasterEggLocation
  {
    public int position;
    public String label;
    public boolean unlocked;

    public EasterEggLocation(int track, int level, int position, Context context)
    {
      this.position = position;
      this.label = WorldCatalog.getWorldName(context, track);
      this.unlocked = LocationRules.getInstance().isUnlocked(track, level, position, true);

      // the level number is appended for world 19
      if (track == 19)
      {
        // World 19 holds eight eggs, one per level, so the level is what tells its rows apart:
        // track 19 at level 3 gives the world name followed by " Lvl. 3".
        this.label += " Lvl. " + level;
      }
    }
  }

  private class LocationAdapter extends ArrayAdapter<EasterEggLocation>
  {

    /**
     * Adds the given array in order, so list index equals array index.
     */
    public LocationAdapter(Context context, int resource, EasterEggLocation[] locations)
    {
      super(context, resource);
      for (int i = 0; i < locations.length; i++)
      {
        add(locations[i]);
      }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // The cast assumes convertView is an EasterEggView made by this adapter, which holds because
      // the list has only this one row type.
      EasterEggView p = (EasterEggView)convertView;
      EasterEggLocation location = getItem(position);

      if (p==null)
      {
        p = new EasterEggView(getContext());
        applyStyle(getContext(), p);
        p.setTag(new ViewHolder());
      }

      final ViewHolder holder = (ViewHolder)p.getTag();

      // The holder remembers which egg the reused view last showed, so binding is skipped when the
      // same egg comes back. A fresh view starts at -1, which matches no egg number, so its first
      // use always binds.
      if (holder.boundPosition != location.position)
      {
        p.bind(location.label, location.unlocked, position);
        holder.boundPosition = location.position;
      }

      return p;
    }

    @Override
    public boolean hasStableIds()
    {
      return true;
    }

    /**
     * Returning false for every row, together with areAllItemsEnabled returning false, makes the
     * rows non-selectable.
     */
    @Override
    public boolean isEnabled(int position)
    {
      return false;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
      return false;
    }
  }

  private static class ViewHolder
  {
    public int boundPosition = -1;
  }

  public EasterEggLocationDialog(Context context)
  {
    super(context, R.style.CustomDialogTheme);

    if (context == null)
    {
      throw new IllegalArgumentException("Context cannot be null!");
    }

    LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View dialogView = li.inflate(R.layout.easter_egg_location_dialog, null);
    // Tapping the root cancels the dialog; the list below is made non-clickable and non-focusable.
    dialogView.findViewById(R.id.EasterEggLocationDialog_Root).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancel();
      }
    });

    adapter = new LocationAdapter(getContext(), 0, createLocations());

    listView = (ListView) dialogView.findViewById(R.id.EasterEggLocationDialog_List);

    listView.setClickable(false);
    listView.setFocusable(false);
    listView.setDividerHeight(0);

    listView.setAdapter(adapter);

    applyStyle(getContext(), dialogView);

    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setContentView(dialogView);
  }

  private EasterEggLocation[] createLocations()
  {
    // The array size must match the 26 assignments below, because a longer array would leave null
    // entries that getView reads fields from.
    EasterEggLocation[] locations = new EasterEggLocation[26];
    Context lc = getContext();

    locations[0] = new EasterEggLocation(1, 5, 1, lc);
    locations[1] = new EasterEggLocation(2, 6, 2, lc);
    locations[2] = new EasterEggLocation(3, 8, 3, lc);
    locations[3] = new EasterEggLocation(4, 6, 4, lc);
    locations[4] = new EasterEggLocation(5, 4, 5, lc);
    locations[5] = new EasterEggLocation(6, 3, 6, lc);
    locations[6] = new EasterEggLocation(7, 8, 7, lc);
    locations[7] = new EasterEggLocation(8, 8, 8, lc);
    locations[8] = new EasterEggLocation(9, 8, 9, lc);
    locations[9] = new EasterEggLocation(10, 3, 10, lc);
    locations[10] = new EasterEggLocation(11, 6, 11, lc);
    locations[11] = new EasterEggLocation(12, 4, 12, lc);
    locations[12] = new EasterEggLocation(13, 8, 17, lc);
    locations[13] = new EasterEggLocation(14, 5, 18, lc);
    locations[14] = new EasterEggLocation(18, 6, 13, lc);
    locations[15] = new EasterEggLocation(17, 7, 14, lc);
    locations[16] = new EasterEggLocation(16, 8, 15, lc);
    locations[17] = new EasterEggLocation(15, 4, 16, lc);
    locations[18] = new EasterEggLocation(19, 1, 19, lc);
    locations[19] = new EasterEggLocation(19, 2, 20, lc);
    locations[20] = new EasterEggLocation(19, 3, 21, lc);
    locations[21] = new EasterEggLocation(19, 4, 22, lc);
    locations[22] = new EasterEggLocation(19, 5, 23, lc);
    locations[23] = new EasterEggLocation(19, 6, 24, lc);
    locations[24] = new EasterEggLocation(19, 7, 25, lc);
    locations[25] = new EasterEggLocation(19, 8, 26, lc);

    return locations;
  }
}
