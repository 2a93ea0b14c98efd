/*
 * Turns an alarm broadcast into a status-bar reminder. On each receive it builds a notification
 * with the default sound that opens the schedule list screen when tapped and clears itself once
 * tapped. Because it always posts under the same id, a new reminder replaces any earlier one still
 * showing.
 */
package com.ralnonor.smartliving.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.activity.MyRxScheduleListShowActivity;

public class AlarmReceiver extends BroadcastReceiver{
	 
	private static final int MY_NOTIFICATION_ID=1;
	NotificationManager notificationManager;
	Notification myNotification;
 
 @Override
 public void onReceive(Context context, Intent intent) 
 {
			Intent myIntent = new Intent(context,MyRxScheduleListShowActivity.class);
		    // With request code 0 and the same target activity, the system matches and reuses one
		    // pending intent across alarms instead of creating a new one each time.
		    PendingIntent pendingIntent = PendingIntent.getActivity(context,0, myIntent,Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		    
		    myNotification = new NotificationCompat.Builder(context)
		            .setContentTitle("Medicine Reminder Notification!")
		            .setContentText("Take Your Medicine...")
		            .setTicker("Notification!")
		            .setWhen(System.currentTimeMillis())
		            .setContentIntent(pendingIntent)
		            .setDefaults(Notification.DEFAULT_SOUND)
		            .setAutoCancel(true)
		            .setSmallIcon(R.drawable.ic_launcher)
		            .build();
		            
		    
			    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(MY_NOTIFICATION_ID, myNotification);
 }
}
