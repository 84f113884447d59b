/*
 * Stand-in for the Parse Android SDK (stubs/, README). Delivering pushes (GCM) is a device service
 * and is not rebuilt: here a subscription is only recorded on the installation.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {
    static Class<? extends Activity> defaultPushCallback;

    /** Subscribes this installation to the channel; saving the installation sends it. */
    public static void subscribe(Context c, String channel, Class<? extends Activity> cls) {
        // Ignores cls, the activity the Parse SDK opens for this channel.
        ParseInstallation.getCurrentInstallation().channels.add(channel);
    }

    /** Keeps the activity that a push opens. */
    public static void setDefaultPushCallback(Context c, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }
}
