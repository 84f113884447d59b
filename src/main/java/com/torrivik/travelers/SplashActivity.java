package com.torrivik.travelers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.parse.ParseAnalytics;

import java.util.Stack;

/**
 * Shows the splash layout for 3 seconds, then opens the menu. It also posts any pending push
 * message as a notification.
 */
public class SplashActivity extends Activity {
	
	//Stack to hold notification data
	public static Stack<String> globalDataString = new Stack<String>();
	//ID for notification
	public static int pushMessageID = 0;
	//Flag for received notification
	public static boolean notificationFlag = false;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    ParseAnalytics.trackAppOpened(getIntent());
	    
	    
	    setContentView(R.layout.activity_splash);
	    
	    // The flag is expected to be set only after a message has been pushed, because pop on an
	    // empty stack throws.
	    if(notificationFlag)
	    {
	    	receiveNotification();
	    }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		final Activity activity = this;
		// The splash screen is finished after launching the menu so Back does not return to it.
		// onStop cancels the launch, and a restart posts it again.
		mHandler.postDelayed(new Runnable() {
			public void run() {				
				startActivity(new Intent(activity, MenuActivity.class));
				SplashActivity.this.finish();				
			}			
		}, 3000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Receive push notification and set up notification
	 * 
	 */
	public void receiveNotification()
	 {
		// Only the newest message is shown. Older entries stay on the stack.
		String currentMessage = globalDataString.pop();
		NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle();
		
		//Generate big text style notification
		bts.bigText(currentMessage);
		
		//Generate summary text for notification style
		bts.setSummaryText("Tap to open app, swipe to dismiss message");
		bts.build();
		
		//Generate notification builder
		NotificationCompat.Builder m = new NotificationCompat.Builder(this);
		//Get course name from resources
		String cname = getResources().getString(R.string.course_name);
		
		//Apply settings to notification
		m.setContentTitle(cname).setContentText(currentMessage).setSmallIcon(R.drawable.app_icon).setStyle(bts);
		
		//Set up intent to open app
		Intent openApp = new Intent(this, MenuActivity.class);
		
		//Set up stack
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// The back stack is built so that Back from the opened menu follows the menu's declared
		// parent chain.
		stackBuilder.addParentStack(MenuActivity.class);
		stackBuilder.addNextIntent(openApp);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		//Set intent on notification builder
		m.setContentIntent(resultPendingIntent);
		//Build notification
		Notification noti = m.build();
		//Get notification service
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		//Fire notification
		mNotificationManager.notify(pushMessageID, noti);
		
		//Increment ID and reset global flags
		pushMessageID++;
		notificationFlag = false;
	}

}
