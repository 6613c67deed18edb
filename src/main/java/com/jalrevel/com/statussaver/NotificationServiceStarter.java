package com.jalrevel.com.statussaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Simple BroadcastReceiver that sets up the notification alarm when it receives a broadcast.
 */

public final class NotificationServiceStarter extends BroadcastReceiver {
    /**
     * Every broadcast delivered here re-arms the alarm. The intent's action is not checked.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        NotificationEventReceiver.setupAlarm(context);
    }

}
