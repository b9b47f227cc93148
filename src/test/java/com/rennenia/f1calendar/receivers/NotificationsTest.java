/*
 * Covers the alarm path from scheduling through the receiver and AlarmService to the posted
 * notification, the sound setting of the FNOTIFY channel, and boot-time scheduling that obeys the
 * notifications setting and falls back to inexact alarms.
 */
package com.rennenia.f1calendar.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.rennenia.f1calendar.TestSupport;
import com.rennenia.f1calendar.activities.RacesActivity;
import com.rennenia.f1calendar.services.AlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import j2.NotificationScheduler;
import preferences.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Now is rounded down to a whole minute and then 60 minutes are added: at 1,000,030,000 ms
     * this gives 16,667 + 60 = 16,727 minutes, or 1,003,620,000 ms; whole minutes keep the HH:mm
     * date text exact, and the race stays in the future.
     */
    private final long start = (System.currentTimeMillis() / 60000 + 60) * 60000;

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private NotificationManager notificationManager() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void schedulesOneExactAlarmPerComingRace() {
        // Exact alarms are allowed, so both coming races get WINDOW_EXACT.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Two hours before start puts this race about an hour in the past, so the scheduler must
        // skip it.
        TestSupport.storeRace(app, start - 7200000L, "Past Grand Prix", "Past");
        TestSupport.storeRace(app, start, "Bahrain Grand Prix", "Sakhir");
        TestSupport.storeRace(app, start + 86400000L, "Saudi Arabian Grand Prix", "Jeddah");
        new NotificationScheduler(app).scheduleNotifications();

        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // The shadow's alarm order is not relied on; each alarm is matched to its race by
            // trigger time.
            boolean first = alarm.getTriggerAtMs() == start;
            assertEquals(first ? start : start + 86400000L, alarm.getTriggerAtMs());
            assertEquals(first ? "Bahrain Grand Prix" : "Saudi Arabian Grand Prix", intent.getStringExtra("title"));
            assertEquals(first ? "Sakhir" : "Jeddah", intent.getStringExtra("name"));
            // formatFullDate must produce the same text as this pattern in the default zone and
            // locale.
            assertEquals(new SimpleDateFormat("yyyy EEE MMM dd HH:mm").format(new Date(alarm.getTriggerAtMs())),
                    intent.getStringExtra("date"));
            assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        }
    }

    @Test
    public void anAlarmPostsTheRaceNotificationWithSound() {
        TestSupport.storeRace(app, start, "Bahrain Grand Prix", "Sakhir");
        new NotificationScheduler(app).scheduleNotifications();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        // Idling the main looper delivers the fired broadcast, whose receiver then starts
        // AlarmService.
        shadowOf(Looper.getMainLooper()).idle();

        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), serviceIntent.getComponent().getClassName());
        // Robolectric only records started services, so the test creates and starts the service
        // itself.
        Robolectric.buildService(AlarmService.class, serviceIntent).create().startCommand(0, 1);

        Notification notification = shadowOf(notificationManager()).getAllNotifications().get(0);
        assertEquals("Bahrain Grand Prix", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Date date = new Date(start);
        // The text is the city, a bar, the medium date, and the short time joined by "at".
        assertEquals("Sakhir | " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " at "
                        + DateFormat.getTimeInstance(DateFormat.SHORT).format(date),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RacesActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping the notification opens the race list for the current calendar year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), tap.getIntExtra("year", -1));
        // No sound setting is stored, so the channel keeps a sound.
        assertNotNull(notificationManager().getNotificationChannel("FNOTIFY").getSound());
    }

    @Test
    public void theChannelIsSilentWithSoundOff() {
        PreferenceUtils.getPreferences(app).edit().putBoolean("KEY_SETTINGS_SOUND", false).commit();
        // These extras take the form the scheduler gives them and are sent straight to the
        // service, without an alarm.
        Intent intent = new Intent(app, AlarmService.class).putExtra("title", "Bahrain Grand Prix")
                .putExtra("name", "Sakhir").putExtra("date", "2026 Sun Mar 01 15:00");
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
        assertEquals(1, shadowOf(notificationManager()).size());
        // With KEY_SETTINGS_SOUND false, the notification still posts but its channel carries no
        // sound.
        assertNull(notificationManager().getNotificationChannel("FNOTIFY").getSound());
    }

    @Test
    public void bootSchedulesUnlessNotificationsAreOff() {
        // There is no exact-alarm permission, so any alarm that is set must be inexact.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        TestSupport.storeRace(app, start, "Bahrain Grand Prix", "Sakhir");
        PreferenceUtils.getPreferences(app).edit().putBoolean("KEY_SETTINGS_NOTIFICATIONS", false).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With notifications switched off, the boot broadcast arms nothing.
        assertEquals(0, alarms().size());

        // Removing the key restores the default, under which boot scheduling runs.
        PreferenceUtils.getPreferences(app).edit().remove("KEY_SETTINGS_NOTIFICATIONS").commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, alarms().size());
        assertTrue(alarms().get(0).getWindowLengthMs() != ShadowAlarmManager.WINDOW_EXACT);
    }
}
