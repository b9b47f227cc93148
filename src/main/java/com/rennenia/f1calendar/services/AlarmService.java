/*
 * Turns the title, date and name extras of an alarm intent into one high-priority notification
 * that opens RacesActivity for the current year. onStartCommand creates the "FNOTIFY" channel on
 * Android 8 and later, calls scheduleNotification, then stops the service three seconds later
 * through the handler made in onCreate. Any exception stops it at once. The "KEY_SETTINGS_SOUND"
 * setting is read twice: once when creating the channel and again when building the notification.
 * The service returns START_NOT_STICKY, so the system does not restart it after killing it.
 */
package com.rennenia.f1calendar.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.rennenia.f1.calendar.R;
import com.rennenia.f1calendar.activities.MainActivity;
import com.rennenia.f1calendar.activities.RacesActivity;

import j2.NotificationChannels;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmService extends Service {
    private Handler handler;

    private void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android keeps the sound of a channel that already exists, so the sound choice below
            // only takes effect the first time this channel is created.
            NotificationChannel channel = NotificationChannels.createChannel("FNOTIFY", "F Notification", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("F Notification service");
            SharedPreferences settingsPreferences = context.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
            boolean playSound = settingsPreferences.getBoolean("KEY_SETTINGS_SOUND", true);
            if (playSound) {
                // Raw resource URI built from the package name and a numeric resource id.
                Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131689472");
                channel.setSound(uri, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());
            } else {
                // A null sound makes the channel silent.
                channel.setSound(null, null);
            }
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    private void stopService() {
        stopSelf();
    }

    public static void scheduleNotification(Context context, Intent nIntent) throws ParseException {
        String dateDescription;
        Calendar current = Calendar.getInstance();
        int year = current.get(Calendar.YEAR);
        String title = nIntent.getStringExtra("title");
        String dateString = nIntent.getStringExtra("date");
        // A missing or empty title or date posts nothing and raises no error.
        if (title != null && dateString != null && year > 2000 && title.length() > 0 && dateString.length() > 0) {
            // The date extra must give year, weekday name, month name, day and 24-hour time in the
            // device's default locale; any mismatch throws ParseException, which onStartCommand
            // catches.
            SimpleDateFormat format = new SimpleDateFormat("yyyy EEE MMM dd HH:mm", Locale.getDefault());
            Date eventDate = format.parse(dateString);
            dateString.replace(year + " ", "");
            DateFormat mediumDate = DateFormat.getDateInstance(DateFormat.MEDIUM, context.getResources().getConfiguration().locale);
            DateFormat shortTimeDate = DateFormat.getTimeInstance(DateFormat.SHORT, context.getResources().getConfiguration().locale);
            // Produces text of the form name | medium date, the localized at-hour word, then short
            // time.
            dateDescription = nIntent.getStringExtra("name") + " | " + mediumDate.format(eventDate) + " " + context.getString(R.string.at_hour) + " " + shortTimeDate.format(eventDate);
            Uri notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/2131689472");
            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // setClass replaces the MainActivity target, so a tap opens RacesActivity, while the
            // flags set above are kept.
            resultIntent.setClass(context, RacesActivity.class);
            // The current calendar year is sent, not the year parsed from the date extra.
            resultIntent.putExtra("year", year);
            // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
            // PendingIntent whose extras are refreshed; FLAG_IMMUTABLE is added from API 23, where
            // it first exists.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "FNOTIFY").setContentIntent(contentIntent).setContentTitle(title).setTicker(dateDescription).setContentText(dateDescription).setSmallIcon(2131230918).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH);
            // On Android 8 and later the channel's sound governs, so this builder sound applies
            // only on older versions.
            if (context.getSharedPreferences("shared preferences", Context.MODE_PRIVATE).getBoolean("KEY_SETTINGS_SOUND", true)) {
                notificationBuilder.setSound(notificationSound, AudioManager.STREAM_ALARM);
                notificationBuilder.setOnlyAlertOnce(true);
            }

            // Math.random() is in [0, 1), so the id ranges from 1000 to 2000 and the posted id
            // from 2203 to 3203; random ids keep most notifications from replacing each other.
            int randomId = (int) ((Math.random() * 1001.0d) + 1000.0d);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(randomId + 1203, notificationBuilder.build());
        }
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, which runs on the main thread, so delayed tasks run there.
        this.handler = new Handler();
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override // android.app.Service
    public int onStartCommand(Intent notificationIntent, int flags, int startId) {
        // Without an intent there is nothing to show, so the base class return value is used.
        if (notificationIntent != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createNotificationChannel(this);
                }

                scheduleNotification(this, notificationIntent);
                // Delays stopSelf by three seconds after the notification is posted.
                this.handler.postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        AlarmService.this.stopService();
                    }
                }, 3000L);
                Log.d("F1_Debug", "Logien");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("F1_Debug", "Exception: " + e.getMessage() + "\n\n" + e.getStackTrace());
                // Stops at once when parsing or posting fails.
                stopService();
            }
        } else {
            Log.d("F1_Debug", "Intent is null");
            return super.onStartCommand(notificationIntent, flags, startId);
        }
        return START_NOT_STICKY;
    }
}
