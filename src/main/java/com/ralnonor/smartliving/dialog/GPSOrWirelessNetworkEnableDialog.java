/*
 * Asks the user whether to enable GPS or the wireless network. It shows a title and message given
 * by the caller in a custom layout with no title bar, and the back key or an outside touch cannot
 * dismiss it. Yes closes the dialog and launches the caller's intent for a result with the GPS
 * request code, so the host activity's onActivityResult receives the outcome. No only closes it.
 */
package com.ralnonor.smartliving.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.utility.SmartLivingConstants;

public class GPSOrWirelessNetworkEnableDialog  extends Dialog
{
	/**
	 * This must be an Activity, not a plain Context, because the yes button calls
	 * startActivityForResult and overridePendingTransition on it.
	 */
	private Activity context_;
	private Intent myIntent;
	private TextView btnOk;
	private TextView btnCancle;
	private TextView tvMessageTitle;
	private TextView tvMessageText;
	private String messageTitle = "";
	private String messageText = "";

	public GPSOrWirelessNetworkEnableDialog(Activity context, String messageTitle_, String messageText_,Intent in) 
	{
		super(context);
		this.context_ = context;
		this.messageTitle = messageTitle_;
		this.messageText = messageText_;
		this.myIntent = in;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// requestFeature has to run before setContentView, or the window throws. The transparent
		// background lets the layout's own shape show through.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		setContentView(R.layout.dialog_gps_or_wireless_network_enable);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
		btnOk=(TextView)findViewById(R.id.dialog_gps_or_wireless_network_enable_yes_bt);
		btnCancle=(TextView)findViewById(R.id.dialog_gps_or_wireless_network_enable_no_bt);
		tvMessageTitle=(TextView) findViewById(R.id.dialog_gps_or_wireless_network_enable_header_tv);
		tvMessageText=(TextView) findViewById(R.id.dialog_gps_or_wireless_network_enable_message_tv);
		
		tvMessageTitle.setText(messageTitle);
		tvMessageText.setText(messageText);
		
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v)
			{
				GPSOrWirelessNetworkEnableDialog.this.dismiss();
				// Launches a copy made with Intent's copy constructor, so the stored intent itself
				// is not handed to startActivityForResult.
				final Intent intent=new Intent(myIntent);
				context_.startActivityForResult(intent, SmartLivingConstants.REQUEST_FOR_GPS);
				context_.overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
			}
		});
		
		
		btnCancle.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				GPSOrWirelessNetworkEnableDialog.this.dismiss();
			}
		});
		
		
	}
}
