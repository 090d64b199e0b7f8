/*
 * Posts and cancels a single ongoing status-bar notification, always under id 0, so each new post
 * replaces the last one and a cancel removes it. Below Honeycomb the notification is built with
 * the legacy Notification constructor and setLatestEventInfo; from API 11 up it is built through
 * NotificationCompat.Builder. In both paths a tap relaunches the class of the stored context with
 * the boolean extra "is" set to true. Each constructor call stores the new object in the static
 * instance field, so that field holds the most recently created one.
 */
package net.Zallevia.Sperryrfg.CLocationRadio.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import net.Zallevia.Sperryrfg.CLocationRadio.R;

public class NotificationExtend
{
	/**
	 * Each constructor call overwrites this, so it holds the most recently created object, or null
	 * until the first one is made.
	 */
	public static NotificationExtend instance = null;
	private Context context = null;

	public NotificationExtend(Context context)
	{
		this.context = context;
		instance = this;
	}

	@SuppressWarnings("deprecation")
	public void showNotification(String str)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The API level decides which of the two builds below is used. Both end with the same
		// flags, lights and id.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			// The notification text is the notification_str1 resource followed by the given
			// string. For example, "Now playing: " + "Jazz".
			Notification n = new Notification(R.drawable.push_icon, context.getResources().getString(R.string.notification_str1) + str, System.currentTimeMillis());
			// An ongoing, no-clear notification cannot be removed by the user's clear action, so
			// only cancelNotification takes it away.
			n.flags |= Notification.FLAG_ONGOING_EVENT;
			n.flags |= Notification.FLAG_NO_CLEAR;
			n.flags |= Notification.FLAG_SHOW_LIGHTS;
			n.defaults = Notification.DEFAULT_LIGHTS;
			n.ledARGB = Color.BLUE;
			// The light stays on for 5000 ms per blink cycle, in blue.
			n.ledOnMS = 5000; // Set led blink
			
			// ---------------old version code---------------
			CharSequence contentTitle = context.getResources().getString(R.string.app_name);
			CharSequence contentText = context.getResources().getString(R.string.notification_str1) + str;
			
			try {
				// The intent targets the runtime class of the stored context, so a tap opens that
				// class again.
				Intent notificationIntent = new Intent(context, context.getClass());
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// RESET_TASK_IF_NEEDED with NEW_TASK brings an existing task to the front instead
				// of stacking a new one.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				// The boolean extra "is" = true rides along with the intent, so the opened
				// component can read it.
				bundle.putBoolean("is", true);
				notificationIntent.putExtras(bundle);
				// CLEAR_TOP finishes any activities above an existing instance of the target.
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 0 and flags 0 are the same on every call, so the system can hand
				// back an existing matching PendingIntent.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				n.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				// Id 0 is shared with the other branch and with cancelNotification.
				nm.notify(0, n);
			} catch (Exception e) {
				  e.printStackTrace();
			}
		}
		else
		{
			//-------api 11 and above, built through the support library---------
			try {
	            // Build the main notification object
	            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
	                   .setSmallIcon(R.drawable.push_icon)
	                   .setContentTitle(context.getResources().getString(R.string.app_name))
	                   .setContentText(context.getResources().getString(R.string.notification_str1) + str);
	 
	            // Intent to reopen the activity of this context
	            final Intent notificationIntent = new Intent(context, context.getClass());
	            // These flags and the extra match the legacy branch, so a tap behaves the same on
	            // every API level.
	            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
	    		Bundle bundle = new Bundle();
	    		bundle.putBoolean("is", true);
	    		notificationIntent.putExtras(bundle);
	            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 
	            // Same request code and flags as the legacy branch.
	            PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	            builder.setContentIntent(intent);
	            
	            // The flags and lights are set on the built object, not through the builder, the
	            // same way as in the legacy branch.
	            Notification mNotification = builder.getNotification();
	            mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
	            mNotification.flags |= Notification.FLAG_NO_CLEAR;
	            mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
	            
	            // Build the notification and notify it using the Notification Manager
	            mNotification.defaults = Notification.DEFAULT_LIGHTS;
	            mNotification.ledARGB = Color.BLUE;
	            mNotification.ledOnMS = 5000;
	            // Posting under id 0 replaces any notification this class shown before.
	            nm.notify(0, mNotification);
            }
            catch(Exception e){
            }
		}
	}

	public void cancelNotification()
	{
		try
		{
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancelling id 0 removes whichever branch's notification is showing. A failure is
			// only printed.
			nm.cancel(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
