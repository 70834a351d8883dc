/*
 * Base for the game's full-screen dialogs: show() stretches the window over the whole screen and
 * opens it in immersive mode, and subclasses call applyStyle to put the game's fonts on their
 * inflated views.
 */
package com.dorrevo.bikerace.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.activities.TypefaceApplier;

public abstract class BaseDialog extends Dialog
{

  public BaseDialog(Context context, int theme)
  {
    super(context, theme);
  }

  protected final void applyStyle(Context context, View root)
  {
    TypefaceApplier.applyFonts(getContext(), root);
  }

  /**
   * Any exception while showing is logged and swallowed, so callers never see a failure and the
   * dialog may simply stay hidden.
   */
  @Override
  public void show()
  {
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    layoutParams.copyFrom(getWindow().getAttributes());
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    getWindow().setAttributes(layoutParams);

    try
    {

      /* Keep the dialog window unfocusable while it is being shown */
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

      super.show();

      hideSystemUi();

      /* Make the dialog window focusable again */
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
    catch (Exception e)
    {
      DebugLog.logDebug("BaseDialog", "Exception at show: " + e);
      e.printStackTrace();
    }
  }

  /**
   * Below API 19 nothing changes, so the system bars stay visible on older devices; from API 19
   * the sticky immersive flags hide both bars and let the content lay out beneath them.
   */
  protected void hideSystemUi()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      View v = this.getWindow().getDecorView();
      v.setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
  }
}
