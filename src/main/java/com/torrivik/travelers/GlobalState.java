/*
 * Application subclass that exposes itself through a static context accessor. At startup it
 * initialises Parse and push handling only when both Parse key resources are non-empty.
 */
package com.torrivik.travelers;

import android.app.Application;
import android.content.Context;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.PushService;

public class GlobalState extends Application
{
	private static GlobalState  instance = new GlobalState();
	public static Context getContext()
	{
		return instance;
	}

	public GlobalState()
	{
		// Each construction overwrites instance with itself, replacing the one made by the field
		// initializer.
		instance = this;
	}


	@Override
	public void onCreate()
	{
		super.onCreate();

		String clientId = getString(R.string.parse_client_id);
		String appId = getString(R.string.parse_app_id);
		if (!"".equals(clientId) && !"".equals(appId))
		{
			Parse.initialize(this, appId, clientId);
			PushService.subscribe(this, "", MenuActivity.class);
			PushService.setDefaultPushCallback(this, SplashActivity.class);
			ParseInstallation.getCurrentInstallation().saveInBackground();
		}
	}
}
