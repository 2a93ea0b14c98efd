package com.ralnonor.smartliving.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.utility.SessionManager;

public class CustomToggleButton extends RelativeLayout implements View.OnClickListener
{
	View background_oval_off;
	View background_oval_on;
	View toggleCircle;
	TextView textView;
	/** FrameLayout defined in button_custom_toggle.xml, for super view clicks. */
	FrameLayout layout;

	private ObjectAnimator _oaLeft;
	private ObjectAnimator _oaRight;
	
	private OnStateChangeListener onStateChangeListener;
	
	Context mContext=null;
	int dimen;
	
	private Boolean _crossfadeRunning = false;
	private String _prefName;

	public CustomToggleButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mContext=context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.button_custom_toggle, this, true);

		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomToggleButton);
		String bgDrawableOff = a.getString(R.styleable.CustomToggleButton_bgDrawableOff);
		String bgDrawableOn = a.getString(R.styleable.CustomToggleButton_bgDrawableOn);
		_prefName = a.getString(R.styleable.CustomToggleButton_prefName);
		String text = a.getString(R.styleable.CustomToggleButton_text);
		String color = a.getString(R.styleable.CustomToggleButton_textColor);
		a.recycle();

		background_oval_off = findViewById(R.id.background_oval_off);	
		background_oval_on = findViewById(R.id.background_oval_on);	
		toggleCircle = findViewById(R.id.toggleCircle);
		textView = (TextView) findViewById(R.id.text);
		layout = (FrameLayout) findViewById(R.id.layout);
		
		/* Set properties read from XML attributes */

		if (bgDrawableOff != null)
		{
			int offResource = getResources().getIdentifier(bgDrawableOff, "drawable", context.getPackageName());
			background_oval_off.setBackground(getResources().getDrawable(offResource));
		}
		if (bgDrawableOn != null)
		{
			int onResource = getResources().getIdentifier(bgDrawableOn, "drawable", context.getPackageName());
			background_oval_on.setBackground(getResources().getDrawable(onResource));
		}
		textView.setText(text);
		
		if (color != null)
			textView.setTextColor(Color.parseColor(color));

		layout.setOnClickListener(this);

		/* Set animations */
		
		dimen = getResources().getDimensionPixelSize(R.dimen.button_custom_toggle_width);
		_oaLeft = ObjectAnimator.ofFloat(toggleCircle, "x", dimen/2, 0).setDuration(250);
		_oaRight = ObjectAnimator.ofFloat(toggleCircle, "x", 0, dimen/2).setDuration(250);
		
		setState(); /* Set ON or OFF based on saved preference */
	}
	
	public void setOnStateChangeListener(OnStateChangeListener stateChangeListener)
	{
		this.onStateChangeListener = stateChangeListener;
	}

	public CustomToggleButton(Context context)
	{
		this(context, null);
		mContext=context;
	}
	
	/** Get the persisted state for this toggle option and set ON or OFF accordingly. Call on page/window load. */
	public void setState()
	{
		if (!isInEditMode())
		{
			if (SessionManager.getBooleanSetting(mContext, _prefName, false))
			{
				toggleCircle.setX(dimen/2);
				_crossfadeViews(background_oval_off, background_oval_on, 1);
			}
			else
			{
				toggleCircle.setX(0);
				_crossfadeViews(background_oval_on, background_oval_off, 1);
			}
		}
	}

	/**
	 * Obscures begin by putting opaque end on top of it (in the same place), animates it to transparent at
	 * varying speeds, then hides begin afterwards. Ensure begin still has full opacity so that end remains
	 * hidden when it starts fading.
	 */
	private void _crossfadeViews(final View begin, final View end, int duration)
	{
		_crossfadeRunning = true;
		
		/* Makes the view transparent, sets it visible and animates it to opaque so it appears on top */
		end.setAlpha(0);
		end.setVisibility(View.VISIBLE);
		end.animate().alpha(1).setDuration(duration).setListener(null);
		
		/* Animates view to transparent, ensuring it begins with full opacity so that it remains obscured by end */
		begin.animate().alpha(0).setDuration(duration).setListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				begin.setVisibility(View.GONE);
				_crossfadeRunning = false;
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		/* Run if neither animation is running */
		if (!_oaLeft.isRunning() && !_oaRight.isRunning() && !_crossfadeRunning)
		{			
			boolean pref = SessionManager.getBooleanSetting(mContext, _prefName, false);
			
			if (pref) /* True, is currently on. Turn off. */
			{
				_oaLeft.start();
				_crossfadeViews(background_oval_on, background_oval_off, 110);
			}
			else
			{
				_oaRight.start();
				_crossfadeViews(background_oval_off, background_oval_on, 400);
			}

			/* Store the inverted state in preferences */
			SessionManager.setBooleanSetting(mContext, _prefName, !pref);
			if (onStateChangeListener != null)
				onStateChangeListener.onStateChanged(!pref);
		}
	}
	
	public interface OnStateChangeListener 
	{
		void onStateChanged(boolean value);
	}

}
