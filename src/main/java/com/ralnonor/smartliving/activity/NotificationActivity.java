package com.ralnonor.smartliving.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.utility.CommonUtils;

/**
 * Shows the notification layout inside the body provided by BaseActivity, with only the left
 * footer button active.
 */
public class NotificationActivity extends BaseActivity {
    @Override
    protected void onDestroy() {
        // Uinbind the view from memory
        CommonUtils.unbindDrawables(findViewById(R.id.activity_notification_parent_vll));
        super.onDestroy();
        // Call the Garbage Collector
        System.gc();
    }// onDestroy ends
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inflate layout from activity_notification.xml and
        // add it as a child to the body layout
        LinearLayout childLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.activity_notification, null);
        // The layout is inflated with a null parent, so its root layout params from XML are
        // dropped; these params set fill-parent size instead. The root must have a background, or
        // getBackground() below returns null. Alpha 225 of 255 leaves it about 88% opaque.
        WindowManager.LayoutParams childLayoutParam = new WindowManager.LayoutParams();
        // Set height to fill layout
        childLayoutParam.height = WindowManager.LayoutParams.FILL_PARENT;
        // Set width to fill layout
        childLayoutParam.width = WindowManager.LayoutParams.FILL_PARENT;
        // Add child layout into the body layout file
        mBodyLinearLayout.addView(childLayout, childLayoutParam);
        // Set alpha
        childLayout.getBackground().setAlpha(225);
        // The right and notification footer icons are hidden; only the left one gets a click
        // action.
        mFooterRightImageView.setVisibility(View.GONE);
        mFooterNotificationImageView.setVisibility(View.GONE);
        // *************************
        mFooterTitleImageView.setImageResource(R.drawable.ic_launcher);
        // *************************
        mFooterLeftImageView.setImageResource(R.drawable.ic_launcher);
        /**
         * Handling Click
         */
		/*
		 * Left ImageView Click Listener In Footer Menu Execute When User Wants To go Previews Screen Finish the Current
		 * Screen
		 */
        mFooterLeftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish the current activity
                finish();
                // Called right after finish() so the screen closes with the right-slide animation.
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            }
        });// Left ImageView click listener ends
    }// Parent Class ( OnCreate ) ends
}// class ends
