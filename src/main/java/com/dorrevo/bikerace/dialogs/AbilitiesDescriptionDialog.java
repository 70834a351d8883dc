/*
 * Shows a dialog describing one bike ability. The constructor inflates the layout, fills the title
 * and the description from fixed arrays, makes only that ability's panel visible, wires both
 * buttons to dismiss, and then applies fonts and sets the content view. All three binding helpers
 * index by ability.ordinal(), so the order of the arrays and of the view list must follow the
 * declaration order of BikeAbility.
 */
package com.dorrevo.bikerace.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.activities.TypefaceApplier;
import com.dorrevo.bikerace.fest.BikeAbility;

public class AbilitiesDescriptionDialog extends BaseDialog
{
  private View dialogView;

  public AbilitiesDescriptionDialog(Context context, BikeAbility ability)
  {
    super(context, R.style.CustomDialogTheme);

    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    dialogView = li.inflate(R.layout.abilities_description_dialog, null);

    View btnClose = (View) dialogView.findViewById(R.id.AbilitiesDescription_Close_Button);
    View btnCancel = (View) dialogView.findViewById(R.id.AbilitiesDescription_Cancel_Button);

    bindName(ability);
    bindDescription(ability);

    showSelectedAbility(ability);


    // The close and cancel buttons behave the same: both only dismiss, and nothing is reported
    // back to the caller.
    btnClose.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        AbilitiesDescriptionDialog.this.dismiss();
      }
    });

    btnCancel.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        AbilitiesDescriptionDialog.this.dismiss();
      }
    });

    TypefaceApplier.applyFontsWithSpacing(getContext(), dialogView);
    setContentView(dialogView);
  }

  private void bindName(BikeAbility ability)
  {

    // Nine entries, one per ability ordinal; an ordinal of 9 or more throws
    // ArrayIndexOutOfBoundsException, so a new BikeAbility constant needs an entry here at the
    // same index.
    String[] abilitiesNames = {
      " ACROBATIC ",
      " GHOST ",
      " REVERSE ",
      " HOG ",
      " TRACTION ",
      " EXTRA CHANCE ",
      " TURBO ",
      " ZOMBIE ",
      " LOW GRAVITY "
    };

    TextView name = (TextView) dialogView.findViewById(R.id.AbilitiesDescription_Name);
    name.setText(abilitiesNames[ability.ordinal()]);
  }

  private void bindDescription(BikeAbility ability)
  {

    // Indexed exactly like abilitiesNames, so entry 3 here describes the same ability as name 3
    // there.
    String[] abilitiesDescriptions = {
      " This bike rotates faster ",
      " This biker can go through walls ",
      " This bike can accelerate backwards ",
      " Longer distance between tires ",
      " This bike has traction on both wheels ",
      " This bike has an extra life ",
      " This bike goes faster ",
      " This biker has a hard head ",
      " This bike falls slower "
    };

    TextView descr = (TextView) dialogView.findViewById(R.id.AbilitiesDescription_Description);
    descr.setText(abilitiesDescriptions[ability.ordinal()]);

  }

  /**
   * Every panel is hidden first, so afterwards exactly one is visible, the one at the ability's
   * ordinal, whatever state the layout started in.
   */
  private void showSelectedAbility(BikeAbility ability)
  {

    View[] abilityItemsViews = {
      (View) dialogView.findViewById(R.id.AbilitiesDescription_Acrobatic),
      (View) dialogView.findViewById(R.id.AbilitiesDescription_Ghost),
      (View) dialogView.findViewById(R.id.AbilitiesDescription_Reverse),
      (View) dialogView.findViewById(R.id.AbilitiesDescription_Hog),
      (View) dialogView.findViewById(R.id.AbilitiesDescription_Allwheel),
      (View) dialogView.findViewById(R.id.AbilitiesDescription_Extrachance),
      (View) dialogView.findViewById(R.id.AbilitiesDescription_Turbo),
      (View) dialogView.findViewById(R.id.AbilitiesDescription_Unbreakable),
      (View) dialogView.findViewById(R.id.AbilitiesDescription_Lowgravity)
    };

    //Hide all descriptions
    for (View abilityItemView : abilityItemsViews) {
      abilityItemView.setVisibility(View.GONE);
    }

    //Show selected description
    abilityItemsViews[ability.ordinal()].setVisibility(View.VISIBLE);
  }
}
