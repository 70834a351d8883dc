/*
 * Explains one of the World Cup currencies. It inflates the soft helper layout for ORDINARY and
 * the hard helper layout for every other value, including null. The go-to button runs the optional
 * callback and then dismisses, while the close button only dismisses.
 */
package com.dorrevo.bikerace.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.worldcup.WorldCupManager.WorldCupCurrency;

public class WorldCupHelperDialog extends BaseDialog {

	private View.OnClickListener callback;

	public WorldCupHelperDialog(Context context, WorldCupCurrency worldCupCurrency, View.OnClickListener gotoSeasonsListener) {
		super(context, R.style.CustomDialogTheme);
		// Field initializers run before this constructor body, so gotoListener and closeListener
		// are already set when they are attached below.
		this.callback = gotoSeasonsListener;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View dialogLayout = null;
		// Only ORDINARY selects the soft layout; every other currency value falls to the else
		// branch.
		if (worldCupCurrency == WorldCupCurrency.ORDINARY) {
			dialogLayout = inflater.inflate(R.layout.worldcup_currency_soft_helper, null);
		}
		else {
			dialogLayout = inflater.inflate(R.layout.worldcup_currency_hard_helper, null);
		}
		
		View closeButton = dialogLayout.findViewById(R.id.WorldCupHelperCurrency_close_buttton);
		closeButton.setOnClickListener(this.closeListener);
		
		View gotoButton = dialogLayout.findViewById(R.id.WorldCupHelperCurrency_goto_button);
	    gotoButton.setOnClickListener(this.gotoListener);
	    
	    this.applyStyle(context, dialogLayout);
		this.setContentView(dialogLayout);     
	}
	
	private View.OnClickListener gotoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A null callback is allowed; the go-to button then just closes the dialog.
			if (callback != null)
				callback.onClick(v);
			WorldCupHelperDialog.this.dismiss();
		}

	};
	
	private View.OnClickListener closeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			WorldCupHelperDialog.this.dismiss();
		}
		
	};
}
