/*
 * Wraps the progress_dialog layout in a RelativeLayout and shows a caller's text through
 * setMessage.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;

public class ProgressMessageView extends RelativeLayout {

	private TextView messageView = null;
	public void setMessage(String message) {
		messageView.setText(message);
	}
	
	public ProgressMessageView(Context context) {
		super(context);
		
		initView(context);
	}
	

	public ProgressMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public ProgressMessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context);
	}
	
	/**
	 * Every constructor calls this, so messageView is set before setMessage is used. The layout is
	 * inflated with this view as parent, so its children attach here.
	 */
	private void initView(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.progress_dialog, this);
		messageView = (TextView)findViewById(R.id.ProgressDialog_Text);
	}

}
