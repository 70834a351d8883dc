/*
 * Presents a bike unlock, built either straight from a bike type or from an achievement that
 * yields the bike and a list of its unlock entries. Both constructors inflate the same layout,
 * look up its views, wire the buttons and set up a transparent full-screen window. show() then
 * binds the bike's image and name and starts five entrance animations, and it only shows the
 * dialog if every step succeeded. A shared listener counts the running animations and, after the
 * last one ends, reveals the overlay and hides the animated icons.
 */
package com.dorrevo.bikerace.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.Bike.BikeType;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.achievements.Achievement;
import com.dorrevo.bikerace.achievements.BikeUnlockInfo;
import com.dorrevo.bikerace.views.AchievementView;

public class BikeUnlockDialog extends BaseDialog
{
  /**
   * Every view field below is filled by bindViews and is null if the layout lacks that view; the
   * helpers used at show time check each one before touching it.
   */
  private View rootView = null;

  private ImageView bikeImage = null;
  private View lockView = null;

  private View leftIcon = null;
  private View rightIcon = null;
  private View topIcon = null;
  private View bottomIcon = null;
  private View overlayView = null;

  private View detailsPanel = null;

  private ViewGroup abilityList = null;
  private ImageView iconImage = null;
  private TextView nameText = null;
  private View closeButton = null;
  private View confirmButton = null;
  private View secondaryButton = null;

  /**
   * The bike handed to both callbacks; when it is null, show() dismisses without displaying
   * anything.
   */
  private BikeType item = null;

  public BikeUnlockDialog(Context context, BikeType item, UnlockCallback confirm, UnlockCallback secondary)
  {
    super(context, R.style.CustomDialogTheme);
    this.item = item;

    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    rootView = li.inflate(R.layout.bike_unlock, null);

    bindViews();

    // Only the bike-type path hides the details panel; the achievement path keeps it and fills its
    // ability list instead.
    detailsPanel.setVisibility(View.GONE);

    bindClicks(confirm, secondary);
    setupWindow(context);
  }

  public BikeUnlockDialog(Context context, BikeUnlockInfo achievement, UnlockCallback confirm, UnlockCallback secondary)
  {
    super(context, R.style.CustomDialogTheme);
    // The bike comes from AchievementManager; if that yields null, the dialog is still built, but
    // show() will refuse to display it.
    this.item = achievement.getBikeType();

    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    rootView = li.inflate(R.layout.bike_unlock, null);

    bindViews();

    bindClicks(confirm, secondary);

    bindAbilities(achievement);

    setupWindow(context);
  }

  private void bindViews()
  {
    lockView = rootView.findViewById(R.id.BikeUnlock_Lock);
    bikeImage = (ImageView) rootView.findViewById(R.id.BikeUnlock_Bike);

    leftIcon = rootView.findViewById(R.id.BikeUnlock_Smoke);
    rightIcon = rootView.findViewById(R.id.BikeUnlock_Stars);
    topIcon = rootView.findViewById(R.id.BikeUnlock_LightRaySmall);
    bottomIcon = rootView.findViewById(R.id.BikeUnlock_LightRayBig);
    overlayView = rootView.findViewById(R.id.BikeUnlock_Overlay);

    abilityList = (ViewGroup) rootView.findViewById(R.id.BikeUnlock_AbilityList);
    detailsPanel = rootView.findViewById(R.id.BikeUnlock_Details);
    iconImage = (ImageView) rootView.findViewById(R.id.BikeUnlock_Icon);
    nameText = (TextView) rootView.findViewById(R.id.BikeUnlock_Name);

    closeButton = rootView.findViewById(R.id.BikeUnlock_CloseButton);
    confirmButton = rootView.findViewById(R.id.BikeUnlock_ConfirmButton);
    secondaryButton = rootView.findViewById(R.id.BikeUnlock_SecondaryButton);
  }

  /**
   * Confirm and secondary first dismiss and then run their callback on a new background thread, so
   * a callback must not touch views directly and may still be running after the dialog is gone.
   * Close only dismisses.
   */
  private void bindClicks(final UnlockCallback confirm, final UnlockCallback secondary)
  {
    closeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        BikeUnlockDialog.this.dismiss();
      }
    });

    confirmButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        BikeUnlockDialog.this.dismiss();

        if (confirm != null)
        {
          new Thread(new Runnable()
          {
            @Override
            public void run()
            {
              confirm.onUnlock(item);
            }
          }).start();
        }
      }
    });

    secondaryButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        BikeUnlockDialog.this.dismiss();

        if (secondary != null)
        {
          new Thread(new Runnable()
          {
            @Override
            public void run()
            {
              secondary.onUnlock(item);
            }
          }).start();
        }
      }
    });
  }

  /**
   * A null achievement leaves the list as inflated. Otherwise the old rows are cleared and one
   * AchievementView is added per entry, and all of them are drawn as locked while the achievement
   * is not completed.
   */
  private void bindAbilities(BikeUnlockInfo achievement)
  {
    if (achievement != null)
    {

      abilityList.removeAllViews();
      boolean locked = !achievement.isCompleted();

      for (Achievement e : achievement.getEntries())
      {
        abilityList.addView(new AchievementView(getContext(), e, locked, false));
      }
    }
  }

  /**
   * Fonts are applied before setContentView; the window is then given a transparent background and
   * set to full screen, filling the display.
   */
  private void setupWindow(Context context)
  {
    applyStyle(context, rootView);
    setContentView(rootView);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
    getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  /**
   * All five animations share one listener so it can tell when the last one ends. Any exception
   * while loading or starting them makes this return false, which stops show() and dismisses the
   * dialog.
   */
  private boolean startAnimations()
  {
    try
    {
      UnlockAnimationListener listener = new UnlockAnimationListener();

      Animation bikeAnim = AnimationUtils.loadAnimation(getContext(),
        R.anim.unlock_bike);
      bikeAnim.setAnimationListener(listener);
      bikeImage.startAnimation(bikeAnim);

      Animation leftAnim = AnimationUtils.loadAnimation(getContext(),
        R.anim.unlock_smoke);
      leftAnim.setAnimationListener(listener);
      leftIcon.startAnimation(leftAnim);

      Animation rightAnim = AnimationUtils.loadAnimation(getContext(),
        R.anim.unlock_stars);
      rightAnim.setAnimationListener(listener);
      rightIcon.startAnimation(rightAnim);

      Animation upAnim = AnimationUtils.loadAnimation(getContext(),
        R.anim.unlock_lightray_small);
      upAnim.setAnimationListener(listener);
      topIcon.startAnimation(upAnim);

      Animation downAnim = AnimationUtils.loadAnimation(getContext(),
        R.anim.unlock_lightray_big);
      downAnim.setAnimationListener(listener);
      bottomIcon.startAnimation(downAnim);
    }
    catch (Exception e)
    {
      if (GameConfig.isDebug())
      {
        e.printStackTrace();
      }
      return false;
    }

    return true;
  }

  /**
   * Succeeds only when the item data binds, the animations start and the lock view exists. Each
   * failure returns at once, so a missing image, for example, leaves the animations unstarted.
   */
  private boolean prepare()
  {
    if (!bindItemData())
    {
      return false;
    }

    if (!startAnimations())
    {
      return false;
    }

    if (lockView != null)
    {
      lockView.setVisibility(View.VISIBLE);
      return true;
    }

    return false;
  }

  /**
   * Runs when the animations end and hides the lock and all the moving icons; any exception
   * dismisses the dialog rather than leaving it half changed.
   */
  private void hideIcons()
  {
    try
    {
      if (lockView != null)
      {
        lockView.setVisibility(View.GONE);
      }

      if (bikeImage != null)
      {
        bikeImage.setVisibility(View.GONE);
      }

      if (leftIcon != null)
      {
        leftIcon.setVisibility(View.GONE);
      }

      if (rightIcon != null)
      {
        rightIcon.setVisibility(View.GONE);
      }

      if (topIcon != null)
      {
        topIcon.setVisibility(View.GONE);
      }

      if (bottomIcon != null)
      {
        bottomIcon.setVisibility(View.GONE);
      }
    }
    catch (Exception e)
    {
      if (GameConfig.isDebug())
      {
        e.printStackTrace();
      }
      dismiss();
    }
  }

  private void showOverlay()
  {
    if (overlayView != null)
    {
      overlayView.setVisibility(View.VISIBLE);
    }
  }

  private void hideOverlay()
  {
    if (overlayView != null)
    {
      overlayView.setVisibility(View.GONE);
    }
  }

  /**
   * The overlay is hidden just before showing so that it appears only once the animations finish;
   * any failed preparation dismisses instead of showing.
   */
  @Override
  public void show()
  {
    if (item == null)
    {
      dismiss();
      return;
    }

    if (prepare())
    {
      hideOverlay();
      super.show();
    }
    else
    {
      dismiss();
    }
  }

  /**
   * The bike must have a non-zero image resource and a non-empty name, otherwise this returns
   * false and sets nothing; the large bike image and the small icon get the same resource.
   */
  private boolean bindItemData()
  {
    try
    {
      int image = item.getImageRes();
      String name = item.getName(getContext());

      if (image != 0 && !"".equals(name) && name != null)
      {
        if (bikeImage != null)
        {
          bikeImage.setImageResource(image);
        }

        if (iconImage != null)
        {
          iconImage.setImageResource(image);
        }

        if (nameText != null)
        {
          nameText.setText(name);
        }

        return true;
      }

      return false;
    }
    catch (Exception e)
    {
      if (GameConfig.isDebug())
      {
        e.printStackTrace();
      }

      return false;
    }
  }

  public interface UnlockCallback
  {
    void onUnlock(BikeType bike);
  }

  /**
   * runningAnimations goes up on each start and down on each end; the reveal happens when it
   * reaches zero or below, that is, after the last of the started animations has ended.
   */
  private class UnlockAnimationListener implements Animation.AnimationListener
  {
    private int runningAnimations = 0;

    @Override
    public void onAnimationEnd(Animation animation)
    {
      runningAnimations--;

      // once the last animation finishes, show the overlay and hide the icons
      if (runningAnimations <= 0)
      {
        showOverlay();
        hideIcons();
      }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
      runningAnimations++;
    }
  }
}
