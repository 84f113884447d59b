/*
 * Shows a splash screen, records the app open with Parse analytics, creates the two store manager
 * singletons, then after a delay moves on to MenuActivity. Static fields, shared by every
 * instance, hold pending push message text. When notificationFlag is set at creation time,
 * receiveNotification pops the newest message and posts it as a system notification that opens
 * MenuActivity.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.torrivik.lib.helpers.ParseStoreManager;
import com.torrivik.lib.helpers.StoreManager;
import com.parse.ParseAnalytics;

import java.util.Stack;

public class SplashActivity extends Activity {
    
    /**
     * Pushed message texts with the newest on top. Each receiveNotification call pops one, so the
     * stack must be non-empty whenever notificationFlag is true, or pop throws
     * EmptyStackException.
     */
    public static Stack<String> globalDataString = new Stack<String>();
    /**
     * Next notification ID, incremented after each post so messages pile up instead of replacing
     * one another; for example, the first post uses 0 and the next uses 1.
     */
    public static int pushMessageID = 0;
    public static boolean notificationFlag = false;
    private Handler mHandler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ParseAnalytics.trackAppOpened(getIntent());
        setContentView(R.layout.activity_splash);
        // Called only for the side effect of creating the singletons with this context; the
        // returned instances are not kept.
        StoreManager.getInstance(this);
        ParseStoreManager.getInstance(this);
        if(notificationFlag == true){
        	receiveNotification();
        }
        
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        final Activity activity = this;
        // After 3000 ms MenuActivity is opened and the splash is finished. onStop cancels the
        // launch, and a restart posts it again.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                Intent intent = new Intent(activity, MenuActivity.class);
                startActivity(intent);
                finish();
            }
        }, 3000);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Passing null removes every callback and message on this handler, not just one token.
        mHandler.removeCallbacksAndMessages(null);
    }
    
    public void receiveNotification(){
    	
    	String currentMessage = globalDataString.pop();
    	
		NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle();

		bts.bigText(currentMessage);
		bts.setSummaryText("Tap to open app, swipe to dismiss message");
		bts.build();
		
		
		NotificationCompat.Builder m = new NotificationCompat.Builder(this);
		String cname = this.getResources().getString(R.string.course_name);
		m.setContentTitle(cname)
		.setContentText(currentMessage)
		.setSmallIcon(R.drawable.app_icon)
		.setStyle(bts);
		
		
		Intent openApp = new Intent(this, MenuActivity.class);
		// Builds a back stack from MenuActivity's declared parent activities, so Back from the
		// opened screen follows that hierarchy.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
	    stackBuilder.addParentStack(MenuActivity.class);
	    stackBuilder.addNextIntent(openApp);
	    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every post and
	    // updates it rather than creating a new one.
	    PendingIntent resultPendingIntent =  stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    m.setContentIntent(resultPendingIntent);
	    
		Notification noti = m.build();

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(pushMessageID, noti);
		pushMessageID++;
		// Cleared so a later onCreate does not pop another message until the flag is set again.
		notificationFlag = false;   	
    	
    }
    
}
