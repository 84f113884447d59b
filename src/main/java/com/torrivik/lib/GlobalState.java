package com.torrivik.lib;

import android.app.Application;
import android.content.Context;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.PushService;

public class GlobalState extends Application {

    private static GlobalState instance = new GlobalState();
    
    public GlobalState() {
        // The framework constructs the Application, and this replaces the statically created
        // instance, so getContext returns the running application.
        instance = this;
    }
    
    public static Context getContext() {
        return instance;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

        String parseClientId = getString(R.string.parse_client_id);
        String parseAppId = getString(R.string.parse_app_id);
        // Parse, push and installation setup all run only when both the app id and the client id
        // resources are non-empty.
        if (!"".equals(parseClientId) && !"".equals(parseAppId)) {
            Parse.initialize(this, parseAppId, parseClientId);
            // Set the default callback so that the app is not dumped outside
            // the main app when a push notification is recieved
            
            PushService.subscribe(this, "", MenuActivity.class);
            PushService.setDefaultPushCallback(this, SplashActivity.class);
            
            // Set the installation so that push notifications can be sent from
            // parse.com
            ParseInstallation.getCurrentInstallation().saveInBackground();
        }
    }
}
