/*
 * Reacts to any broadcast it receives, without checking the action, by reading the notifications
 * switch from the "shared preferences" file. When the switch is on, or was never set, it asks
 * NotificationScheduler to schedule the race notifications again.
 */
package com.rennenia.f1calendar.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import j2.NotificationScheduler;

public class BootReceiver extends BroadcastReceiver {

    /**
     * Same file name and key that AlarmService reads for its sound setting, so the settings stay
     * in one place.
     */
    private final String prefsName = "shared preferences";
    private final int prefsMode = Context.MODE_PRIVATE;
    private final String notificationsKey = "KEY_SETTINGS_NOTIFICATIONS";

    // Re-registers the race notifications unless the user turned them off
    public void rescheduleIfEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, prefsMode);
        boolean enabled = prefs.getBoolean(notificationsKey, true);
        if (enabled) {
            new NotificationScheduler(context).scheduleNotifications();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        rescheduleIfEnabled(context);

    }
}
