/*
 * Shows a VIP subscription offer with three purchase buttons and a cancel button, and fills in the
 * texts from VipManager when it has prices. Every closing path goes through onBackPressed, so each
 * close is reported together with the source string passed to the constructor. The shown event and
 * each button click are reported with the same source. If wiring the buttons or reading the offer
 * data throws, the exception is logged and the dialog closes at once. The purchase buttons shrink
 * slightly while pressed, through a touch listener that leaves normal click handling in place.
 */
package com.dorrevo.bikerace.dialogs;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.activities.TypefaceApplier;
import com.dorrevo.bikerace.vip.VipManager;

public class VipDialog extends BaseDialog {

	/**
	 * The constructor always overwrites this default, even when it is given null.
	 */
	private String source = "Unknown";

	private TextView title = null;
	private TextView description = null;
	private TextView button1 = null;
	private TextView button2 = null;
	private TextView button3 = null;
	private View cancelButton = null;

	public VipDialog(Context context, final View.OnClickListener listener1, final View.OnClickListener listener2, final View.OnClickListener listener3, String source) {
		super(context, R.style.CustomDialogTheme);
		this.source = source;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inflater.inflate(R.layout.vip_dialog, null);
		this.title = (TextView)dialogLayout.findViewById(R.id.Vip_Dialog_Title);
		this.description = (TextView)dialogLayout.findViewById(R.id.Vip_Dialog_Description);
		this.button1 = (TextView)dialogLayout.findViewById(R.id.Vip_Dialog_Button1);
		this.button2 = (TextView)dialogLayout.findViewById(R.id.Vip_Dialog_Button2);
		this.button3 = (TextView)dialogLayout.findViewById(R.id.Vip_Dialog_Button3);
		this.cancelButton = (View)dialogLayout.findViewById(R.id.Vip_Dialog_CancelButton);
		// Fonts are applied to the whole inflated tree before it becomes the content view.
		TypefaceApplier.applyFontsWithSpacing(getContext(), dialogLayout);
		this.setContentView(dialogLayout);		
		
		// Buttons are bound before the offer texts. The shown event is tracked at the end of
		// bindButtons, so it is reported only if every listener was attached without throwing.
		try {
			bindButtons(listener1, listener2, listener3);
			bindVipInfo();
		} catch(Exception ex) {
			ErrorReporter.getInstance().reportError(getClass().getName(), "VipDialogConstructor", ex);
			// The dialog closes through onBackPressed rather than dismiss, so a failed
			// construction still reports a closed event.
			this.onBackPressed();
		}
	}
	
	private void bindVipInfo() {
		VipManager vip = VipManager.getInstance();
		// When the manager is missing or has no prices, the title, description and buttons keep
		// the texts defined in the layout.
		if (vip != null && vip.hasPrices()) {
			title.setText(vip.getOfferTitle());
			description.setText(vip.getOfferMessage());
			button1.setText(vip.getSubscription0Text());
			button2.setText(vip.getSubscription1Text());
			button3.setText(vip.getSubscription2Text());
		}
	}
	
	/**
	 * l1, l2 and l3 are called without null checks, so all three must be non-null. Each handler
	 * tracks the click, runs the caller's listener and only then closes the dialog.
	 */
	private void bindButtons(final View.OnClickListener l1, final View.OnClickListener l2, final View.OnClickListener l3) {
		button1.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {
				ErrorReporter.getInstance().trackVipButtonClick(source, "ButtonWeekly");
				l1.onClick(v);
				onBackPressed();
			}
		});
		button2.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {
				ErrorReporter.getInstance().trackVipButtonClick(source, "ButtonMonthly");
				l2.onClick(v);
				onBackPressed();
			}
		});
		button3.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {
				ErrorReporter.getInstance().trackVipButtonClick(source, "ButtonYearly");
				l3.onClick(v);
				onBackPressed();
			}
		});
		
		button1.setOnTouchListener(new ScaleTouchListener());
		button2.setOnTouchListener(new ScaleTouchListener());
		button3.setOnTouchListener(new ScaleTouchListener());
		
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// This is reported while the constructor runs, not when show() is later called on the
		// dialog.
		ErrorReporter.getInstance().trackVipDialogShown(source);
	}
	
	@Override
	public void onBackPressed() {
		// The closed event is tracked before the base class closes the dialog. Every close in this
		// class comes through here.
		ErrorReporter.getInstance().trackVipDialogClosed(source);
		super.onBackPressed();
	}
	
	/**
	 * Gives pressed feedback by scaling the view to 95% on touch-down and back to full size on
	 * release or when the finger drifts off the view.
	 */
	private class ScaleTouchListener implements View.OnTouchListener {
		public ScaleTouchListener() {
		}

		@Override
		public boolean onTouch(View view, MotionEvent ev) {
			switch(ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.setScaleX(0.95f);
				view.setScaleY(0.95f);
				break;
			// There is no break here, so ACTION_UP falls into the ACTION_MOVE bounds check. After
			// the reset above, that check can only set the scale to 1.0 again.
			case MotionEvent.ACTION_UP:
				view.setScaleX(1.0f);
				view.setScaleY(1.0f);
			case MotionEvent.ACTION_MOVE: {
					// The rect is in parent coordinates while the event point is view-local, so
					// left and top are added to compare like with like. Example: left 100, right
					// 300, getX() 250 gives 350, which is outside because Rect.contains excludes
					// the right edge, so the scale resets.
					Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
					if (!rect.contains(view.getLeft() + (int)ev.getX(), view.getTop() + (int)ev.getY())) {
						view.setScaleX(1.0f);
						view.setScaleY(1.0f);
					}
				}
			}
			// Returning false leaves the event unconsumed, so the view's own click handling still
			// fires on release.
			return false;
		}
	}
}
