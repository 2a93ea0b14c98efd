package com.ralnonor.smartliving.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A spinning progress dialog with a message, which the user cannot cancel.
 */
public class CustomProgressDialog extends ProgressDialog
{
	public CustomProgressDialog(Activity context, String message)
	{
		super(context);
		setMessage(message);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
}
