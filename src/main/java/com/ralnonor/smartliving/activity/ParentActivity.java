package com.ralnonor.smartliving.activity;

import android.app.Activity;

import com.ralnonor.smartliving.dialog.CustomProgressDialog;
import com.ralnonor.smartliving.dialog.NotificationDialog;

/**
 * Base of every screen: holds the message and progress dialogs that a screen shows.
 */
public class ParentActivity extends Activity
{
	protected NotificationDialog mNotificationDialog;
	protected CustomProgressDialog mCustomProgressDialog;
}
