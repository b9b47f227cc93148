/*
 * Forwards every received broadcast, with all of its extras, to AlarmService, which turns them
 * into a notification.
 */
package com.rennenia.f1calendar.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rennenia.f1calendar.services.AlarmService;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, AlarmService.class).putExtras(intent));
    }
}
