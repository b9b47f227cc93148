/*
 * Builds a NotificationChannel from id, name and importance without registering it.
 */
package j2;

import android.app.NotificationChannel;

public class NotificationChannels {
    public static NotificationChannel createChannel(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
