/*
 * Inflates the shared activity_base layout in onCreate and caches the inflater, the body container
 * and the four footer image views in protected fields, so subclasses can add their content to the
 * body and set up the footer once super.onCreate has returned.
 */
package com.ralnonor.smartliving.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnonor.smartliving.R;

/**
 * A screen made of a body, which subclasses fill, above a footer of four icons.
 */
public class BaseActivity extends ParentActivity
{
	/**
	 * Null until super.onCreate has run, so a subclass must call it before touching any of these
	 * fields.
	 */
	protected LayoutInflater mLayoutInflater;
	protected LinearLayout mBodyLinearLayout;
	protected ImageView mFooterLeftImageView;
	protected ImageView mFooterTitleImageView;
	protected ImageView mFooterRightImageView;
	protected ImageView mFooterNotificationImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Has to come before the findViewById calls below, which search this layout and would
		// return null without it.
		setContentView(R.layout.activity_base);

		mLayoutInflater = getLayoutInflater();
		mBodyLinearLayout = (LinearLayout) findViewById(R.id.activity_base_body_ll);
		mFooterLeftImageView = (ImageView) findViewById(R.id.activity_base_footer_left_iv);
		mFooterTitleImageView = (ImageView) findViewById(R.id.activity_base_footer_title_iv);
		mFooterRightImageView = (ImageView) findViewById(R.id.activity_base_footer_right_iv);
		mFooterNotificationImageView = (ImageView) findViewById(R.id.activity_base_footer_notification_iv);
	}
}
