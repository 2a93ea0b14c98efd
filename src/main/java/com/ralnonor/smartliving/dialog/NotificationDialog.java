/*
 * Keeps the title, message and button text passed to the constructor and applies them when the
 * dialog is created, on a transparent window without a title bar. Back and outside touches don't
 * cancel it, so the button, which dismisses it, is the way the user closes it.
 */
package com.ralnonor.smartliving.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralnonor.smartliving.R;

/**
 * Shows a title and a message with one button that closes the dialog.
 */
public class NotificationDialog extends Dialog
{
	private TextView btnOk;
	private TextView tvMessageTitle;
	private TextView tvMessageText;
	/**
	 * Replaced by the constructor arguments before onCreate reads them.
	 */
	private String messageTitle = "";
	private String messageText = "";
	private String buttonText = "";

	public NotificationDialog(Activity context, String messageTitle_, String messageText_, String buttonText_)
	{
		super(context);
		this.messageTitle = messageTitle_;
		this.messageText = messageText_;
		this.buttonText = buttonText_;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// requestFeature has to run before setContentView, or the window throws an
		// AndroidRuntimeException.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		setContentView(R.layout.dialog_notification);
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		// These ids must exist in dialog_notification; they resolve only after setContentView.
		btnOk = (TextView) findViewById(R.id.dialog_notification_ok_bt);
		tvMessageTitle = (TextView) findViewById(R.id.dialog_notification_header_tv);
		tvMessageText = (TextView) findViewById(R.id.dialog_notification_message_tv);

		tvMessageTitle.setText(messageTitle);
		tvMessageText.setText(messageText);
		btnOk.setText(buttonText);

		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NotificationDialog.this.dismiss();
			}
		});
	}
}
