package com.torrivik.travelers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a push message as the push service broadcasts it (its JSON in the com.parse.Data extra),
 * queues its alert text for the running application's splash screen and opens that splash, which
 * posts it as a notification.
 */
public class PushReceiver extends BroadcastReceiver
{
	/**
	 * Action and extra name as the push service broadcasts them. StartApp builds its test pushes
	 * from these constants.
	 */
	public static final String ACTION_PUSH = "com.parse.push.intent.RECEIVE";
	public static final String EXTRA_DATA = "com.parse.Data";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// Only the alert field is used. A message without it throws JSONException, and no
			// splash is opened.
			String alert = new JSONObject(intent.getStringExtra(EXTRA_DATA)).getString("alert");
			Intent splash;
			// The library's own app (its GlobalState) has its own splash and queue
			if (context.getApplicationContext() instanceof com.torrivik.lib.GlobalState)
			{
				// Queue and flag are set before the splash starts, so it finds the alert when it
				// opens.
				com.torrivik.lib.SplashActivity.globalDataString.push(alert);
				com.torrivik.lib.SplashActivity.notificationFlag = true;
				splash = new Intent(context, com.torrivik.lib.SplashActivity.class);
			}
			else
			{
				SplashActivity.globalDataString.push(alert);
				SplashActivity.notificationFlag = true;
				splash = new Intent(context, SplashActivity.class);
			}
			// Needed because a receiver's context is not an activity and has no task to start
			// into.
			splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(splash);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
