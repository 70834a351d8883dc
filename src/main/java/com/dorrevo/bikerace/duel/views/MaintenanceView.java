/*
 * Popup view for a maintenance notice: it inflates the duel overlay popup into itself, fills the
 * title and content, and shows only the OK button, whose tap calls the callback's onMainMenu.
 */
package com.dorrevo.bikerace.duel.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.duel.MainMenuCallback;

public class MaintenanceView
  extends RelativeLayout
{
  private Context context;
  private String titleText;
  private String contentText;
  private TextView title;
  private TextView content;
  private TextView buttonYes;
  private TextView buttonNo;
  private TextView buttonOk;
  
  public MaintenanceView(Context context, String title, String content, final MainMenuCallback callback)
  {
    super(context);
    this.context = context;
    // Texts are stored before initViews, which reads these fields to fill the labels.
    titleText = title;
    contentText = content;
    
    initViews();
    
    // 4 is INVISIBLE, so the yes and no buttons keep their layout space; 0 is VISIBLE.
    buttonYes.setVisibility(View.INVISIBLE);
    buttonNo.setVisibility(View.INVISIBLE);
    buttonOk.setVisibility(View.VISIBLE);
    
    buttonOk.setOnClickListener(new OnClickListener()
    {
      public void onClick(View v)
      {
        callback.onMainMenu();
      }
    });
  }
  
  private void initViews() {
    LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    // Passing this as root attaches the layout to the view, so the returned view is this view and
    // the lookups search its children.
    View view = inflater.inflate(R.layout.duel_overlay_popup, this);
    
    title = ((TextView)view.findViewById(R.id.Duel_Overlay_Popup_Title));
    content = ((TextView)view.findViewById(R.id.Duel_Overlay_Popup_Content));
    buttonYes = ((TextView)view.findViewById(R.id.Duel_Overlay_Popup_ButtonYes));
    buttonNo = ((TextView)view.findViewById(R.id.Duel_Overlay_Popup_ButtonNo));
    buttonOk = ((TextView)view.findViewById(R.id.Duel_Overlay_Popup_ButtonOk));
    
    title.setText(titleText);
    content.setText(contentText);
  }
}
