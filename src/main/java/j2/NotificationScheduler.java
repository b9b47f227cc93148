/*
 * Reads every stored race, skips those already started, and arms an exact alarm when the app may
 * use one, otherwise an inexact alarm that the system may defer.
 */
package j2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.calendar.CalendarEvent;
import app.races.SeasonDatabase;
import com.rennenia.f1calendar.receivers.AlarmBroadcastReceiver;
import powersaver.BatterySettings;

/**
 * Sets one alarm at the start of each stored race that has not started; AlarmBroadcastReceiver
 * hands it on to AlarmService, which posts the notification.
 */
public class NotificationScheduler {
    private final Context context;

    public NotificationScheduler(Context context) {
        this.context = context;
    }

    public void scheduleNotifications() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Checked once per run, so all alarms set in one run are of the same kind.
        boolean exact = BatterySettings.hasExactAlarmPermission(context);
        long now = System.currentTimeMillis();
        // -1 asks for races without a year filter, the same call the tests use to inspect the
        // whole table.
        for (CalendarEvent race : new SeasonDatabase(context).getSeasonsByYear(-1)) {
            long start = race.getDate().getTime();
            // A race starting exactly now still gets an alarm; one that began even a millisecond
            // earlier gets none.
            if (start < now) {
                continue;
            }
            Intent intent = new Intent(context, AlarmBroadcastReceiver.class)
                    .putExtra("title", race.getTitle())
                    .putExtra("name", race.getDescription())
                    .putExtra("date", race.formatFullDate(context));
            // One PendingIntent per race id, so each race keeps its own alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) race.getId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (exact) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, start, pendingIntent);
            } else {
                // Without exact-alarm permission, the plain set lets the system deliver the alarm
                // late, for instance while the device is idle.
                alarmManager.set(AlarmManager.RTC_WAKEUP, start, pendingIntent);
            }
        }
    }
}
